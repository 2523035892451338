/*
 * Registers with ARouter as its SerializationService, which ARouter uses to turn objects passed
 * through routes into JSON and back. Every method delegates to JsonUtils, and init needs no setup.
 */
package com.zendalor.core.route.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import java.lang.reflect.Type
import app.util.JsonUtils

@Route(path = "/ar/service/serial", name = "序列化服务")
class SerializationServiceImpl : SerializationService {
    override fun init(context: Context?) {
    }

    @Deprecated("Deprecated in Java")
    override fun <T : Any?> json2Object(input: String?, clazz: Class<T>?): T? {
        return JsonUtils.fromJson(input, clazz)
    }

    override fun object2Json(instance: Any?): String {
        return JsonUtils.convert2Json(instance)
    }

    /**
     * Takes a reflect Type rather than a Class, so parameterized types can be parsed as well as
     * plain classes.
     */
    override fun <T : Any?> parseObject(input: String?, clazz: Type?): T? {
        return JsonUtils.parseJson(input, clazz)
    }

}
