/*
 * Storage key under which the user's tool list is saved.
 */
package com.zendalor.constants

interface MMKVKey_Tool {

    companion object {
        //保存用户的工具列表的功能
        const val KEY_TOOL_INFO = "key_tool_info"
    }
}
