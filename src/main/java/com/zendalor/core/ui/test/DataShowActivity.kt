/*
 * Debug screen that serializes HomeInfoManager's home info to JSON and shows it in a single
 * TextView, built once in onCreate after the layout is set.
 */
package com.zendalor.core.ui.test

import android.os.Bundle
import android.widget.TextView
import com.zendalor.R
import com.zendalor.core.storage.HomeInfoManager
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.ktx.lazyActivityView
import app.util.JsonUtils

/**
 * 调试用
 */
class DataShowActivity : ImmersiveActivity() {

    private val textView by lazyActivityView<TextView>(R.id.tv_data)

    private fun getFormattedData(): String {
        val data = HomeInfoManager.getHomeInfo()
        var originStr = JsonUtils.toJson(data)
        // Null or empty JSON leaves the view blank.
        if (originStr.isNullOrEmpty())
            return ""

        // Adds a newline after each brace, bracket and comma, e.g. {"a":1,"b":[2]} becomes
        // {\n"a":1,\n"b":[\n2]\n}\n after the five replacements run in order.
        originStr = originStr.replace("{", "{\n")
        originStr = originStr.replace("}", "}\n")
        originStr = originStr.replace("[", "[\n")
        originStr = originStr.replace("]", "]\n")
        originStr = originStr.replace(",", ",\n")
        return originStr
    }

    private fun showData() {
        val dataStr = getFormattedData()
        textView.text = dataStr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_show)
        // Runs after setContentView so the tv_data view is part of the inflated layout when the
        // text is set.
        showData()
    }

}
