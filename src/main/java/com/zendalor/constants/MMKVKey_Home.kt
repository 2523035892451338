/*
 * Storage keys for the home group: the last remote-config fetch time and the cached home data.
 */
package com.zendalor.constants

interface MMKVKey_Home {

    companion object {
        //首页-上次拉取远端配置的时间
        const val KEY_FETCH_REMOTE_CONFIG_TIME = "key_fetch_remote_config_time"

        //首页的接口数据
        const val KEY_HOME_INFO_ENTITY = "key_home_info_entity"
    }
}
