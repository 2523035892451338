/*
 * Holds the settings of an H5 page: status bar, title bar, background, common parameters, extras
 * and header, both kept as JSON text. It can be built three ways: field by field, from link
 * parameters through the map constructor, or by chaining the fluent setters on create(). It also
 * travels between components as a Parcelable. The extras helpers parse the JSON text into an
 * InfoMap and serialize it back after each change.
 */
package com.lib.service.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import app.util.AppContext
import app.util.JsonUtils
import json.InfoMap

/**
 * H5 页面配置：状态栏、标题栏、背景、公共参数、额外参数 (extras, JSON) 与请求头 (header, JSON)。
 * 可链式设置：WebConfig.create().showTitleBar(true).title(R.string.xxx)
 */
class WebConfig(
    var immersiveStatusBar: Boolean = true,
    var statusBarColor: String = "",
    var statusBarFontDark: Boolean = true,
    var showTitleBar: Boolean = false,
    var title: String? = null,
    var autoTitle: Boolean = false,
    var forbidSysLongClick: Boolean = false,
    var appendCommonParams: Boolean = true,
    var bgTransparent: Boolean = true,
    var extras: String = "",
    var header: String = "",
    var disablePullRefresh: Boolean = true,
    var pageFrom: String? = null,
) : Parcelable {

    /**
     * 由链接参数生成配置：同名参数覆盖默认值，布尔值取 "1" 或 "true"
     */
    constructor(params: Map<String, String>?) : this() {
        // A null map keeps every default.
        params ?: return
        // Only these nine keys are read. extras, header, disablePullRefresh and pageFrom keep
        // their defaults whatever the map holds.
        params["immersiveStatusBar"]?.let { immersiveStatusBar = toBoolean(it) }
        params["statusBarColor"]?.let { statusBarColor = it }
        params["statusBarFontDark"]?.let { statusBarFontDark = toBoolean(it) }
        params["showTitleBar"]?.let { showTitleBar = toBoolean(it) }
        params["title"]?.let { title = it }
        params["autoTitle"]?.let { autoTitle = toBoolean(it) }
        params["forbidSysLongClick"]?.let { forbidSysLongClick = toBoolean(it) }
        params["appendCommonParams"]?.let { appendCommonParams = toBoolean(it) }
        params["bgTransparent"]?.let { bgTransparent = toBoolean(it) }
    }

    fun immersiveStatusBar(value: Boolean) = apply { immersiveStatusBar = value }

    fun statusBarColor(value: String) = apply { statusBarColor = value }

    fun statusBarFontDark(value: Boolean) = apply { statusBarFontDark = value }

    fun showTitleBar(value: Boolean) = apply { showTitleBar = value }

    fun title(value: String?) = apply { title = value }

    /**
     * The resource is resolved right away through the app context, so only the resulting string is
     * stored and parcelled.
     */
    fun title(@StringRes resId: Int) = apply { title = AppContext.getContext().getString(resId) }

    fun autoTitle(value: Boolean) = apply { autoTitle = value }

    fun appendCommonParams(value: Boolean) = apply { appendCommonParams = value }

    fun bgTransparent(value: Boolean) = apply { bgTransparent = value }

    /**
     * 替换全部额外参数
     */
    fun extras(values: InfoMap?) = apply { extras = values?.toString() ?: "" }

    /**
     * 追加一个额外参数
     */
    fun extras(key: String, value: String?) = apply {
        // Read-modify-write: the current extras are parsed first, so existing keys survive. For
        // example, extras {"a":"1"} plus extras("b","2") becomes a map holding both a and b.
        val map = extraMap()
        map.put(key, value)
        extras = map.toString()
    }

    /**
     * Parses extras on every call. It returns null when JsonUtils.toMap gives null or the key is
     * absent.
     */
    fun getExtra(key: String): String? = JsonUtils.toMap(extras)?.get(key)

    /**
     * Empty extras, or a fromJson result of null, give a fresh map. In the null case, the next
     * extras(key, value) call replaces the old text with just the new key.
     */
    private fun extraMap(): InfoMap =
        if (extras.isEmpty()) InfoMap() else JsonUtils.fromJson(extras, InfoMap::class.java) ?: InfoMap()

    override fun toString(): String {
        return "WebConfig(immersiveStatusBar=$immersiveStatusBar, statusBarColor='$statusBarColor', " +
                "statusBarFontDark=$statusBarFontDark, showTitleBar=$showTitleBar, title=$title, " +
                "autoTitle=$autoTitle, forbidSysLongClick=$forbidSysLongClick, " +
                "appendCommonParams=$appendCommonParams, bgTransparent=$bgTransparent, extras='$extras', " +
                "header='$header', disablePullRefresh=$disablePullRefresh, pageFrom=$pageFrom)"
    }

    /**
     * Booleans are written as 1/0. The write order must match the read order in
     * CREATOR.createFromParcel exactly, because Parcel values have no names; adding a field means
     * adding it at the same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (immersiveStatusBar) 1 else 0)
        dest.writeString(statusBarColor)
        dest.writeInt(if (statusBarFontDark) 1 else 0)
        dest.writeInt(if (showTitleBar) 1 else 0)
        dest.writeString(title)
        dest.writeInt(if (autoTitle) 1 else 0)
        dest.writeInt(if (forbidSysLongClick) 1 else 0)
        dest.writeInt(if (appendCommonParams) 1 else 0)
        dest.writeInt(if (bgTransparent) 1 else 0)
        dest.writeString(extras)
        dest.writeString(header)
        dest.writeInt(if (disablePullRefresh) 1 else 0)
        dest.writeString(pageFrom)
    }

    override fun describeContents(): Int = 0

    companion object {

        /**
         * Same as the no-arg constructor, with every field at its default.
         */
        @JvmStatic
        fun create(): WebConfig = WebConfig()

        /**
         * 普通网页配置（每次取用都是新的实例）
         */
        @JvmStatic
        val MomentWeb: WebConfig
            get() = create()

        /**
         * These helpers treat a null config as false, even where the field's default is true, as
         * immersiveStatusBar's is.
         */
        @JvmStatic
        fun isImmersiveStatusBar(config: WebConfig?): Boolean = config != null && config.immersiveStatusBar

        @JvmStatic
        fun isStatusBarFontDark(config: WebConfig?): Boolean = config != null && config.statusBarFontDark

        @JvmStatic
        fun isBgTransparent(config: WebConfig?): Boolean = config != null && config.bgTransparent

        /**
         * Only "1" or "true" in any case count as true. For example, "TRUE" gives true, while
         * "yes", "0" or "" give false.
         */
        private fun toBoolean(value: String): Boolean = value == "1" || value.equals("true", true)

        @JvmField
        val CREATOR: Parcelable.Creator<WebConfig> = object : Parcelable.Creator<WebConfig> {
            // Reads in writeToParcel's order. An int of 1 is true. Null strings fall back to ""
            // for the non-null fields, while title and pageFrom may stay null.
            override fun createFromParcel(source: Parcel): WebConfig = WebConfig(
                immersiveStatusBar = source.readInt() == 1,
                statusBarColor = source.readString() ?: "",
                statusBarFontDark = source.readInt() == 1,
                showTitleBar = source.readInt() == 1,
                title = source.readString(),
                autoTitle = source.readInt() == 1,
                forbidSysLongClick = source.readInt() == 1,
                appendCommonParams = source.readInt() == 1,
                bgTransparent = source.readInt() == 1,
                extras = source.readString() ?: "",
                header = source.readString() ?: "",
                disablePullRefresh = source.readInt() == 1,
                pageFrom = source.readString(),
            )

            // Required by Parcelable.Creator; it returns an array of nulls of the given size.
            override fun newArray(size: Int): Array<WebConfig?> = arrayOfNulls(size)
        }
    }
}
