package com.lib.account.data

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.lib.base.annotation.NotProguard
import json.InfoMap

/**
 * 升级 VIP 信息：服务端下发的字段原样保存，原样交给 H5
 */
@NotProguard
@JsonAdapter(UpgradeVip.Adapter::class)
class UpgradeVip(private val info: InfoMap = InfoMap()) {

    fun toJsonObject(): InfoMap = info

    class Adapter : TypeAdapter<UpgradeVip>() {
        private val gson = Gson()

        override fun write(out: JsonWriter, value: UpgradeVip?) {
            if (value == null) {
                out.nullValue()
            } else {
                gson.toJson(value.info, InfoMap::class.java, out)
            }
        }

        override fun read(input: JsonReader): UpgradeVip? {
            val info: InfoMap? = gson.fromJson(input, InfoMap::class.java)
            return info?.let { UpgradeVip(it) }
        }
    }
}
