/*
 * Storage keys for the launch count and the first launch time.
 */
package com.zendalor.constants

interface MMKVKey_Launch {

    companion object {
        //启动相关
        //启动次数
        const val KEY_LAUNCH_COUNT = "key_launch_count"
        const val KEY_FIRST_LAUNCH_TIME = "key_first_launch_time"
    }
}
