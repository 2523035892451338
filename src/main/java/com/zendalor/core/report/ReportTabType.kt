/*
 * Names the string constants for the cold and hot launch tab types.
 */
package com.zendalor.core.report

interface ReportTabType {

    companion object {
        //冷启动
        const val COLD_LAUNCH = "coldlaunch"
        //热启动
        const val HOT_LAUNCH = "hotlaunch"
    }
}
