/*
 * Names of the storage groups: launch, home, main, tool and debug.
 */
package com.zendalor.constants

interface MMKVName {

    companion object {
        const val LAUNCH = "launch"
        const val HOME = "home"
        const val MAIN = "main"
        const val TOOL = "tool"
        const val DEBUG = "debug"
    }
}
