/*
 * Storage keys for trial state, feature usage, privacy consent, guide display and mine info.
 */
package com.zendalor.constants

interface MMKVKey_Main {

    companion object {
        const val KEY_TRIAL_SWITCH = "key_trial_switch"
        const val KEY_TRIAL_TIME = "key_trial_time"
        const val KEY_TRIAL_START_TIME = "key_trial_start_time"
        const val KEY_FUNC_USED = "key_func_used"

        //隐私相关
        //隐私权限通过
        const val PERMISSION_PRIVACY_SUCCESS = "permission_privacy_success"

        //主页相关
        // 启动页是否显示
        const val KEY_GUIDE_SHOW = "key_guide_show"
        const val KEY_MINE_INFO = "key_mine_info"
    }
}
