package com.lib.service.data

/**
 * 统计事件：position1/2/3 为事件位置（如 click/tab/home），其余为可选的附加字段
 */
class WlbEvent @JvmOverloads constructor(
    var position1: String? = null,
    var position2: String? = null,
    var position3: String? = null,
    var size: String? = null,
    var from: String? = null,
    var btnText: String? = null,
    var vipType: String? = null,
    var custom3: String? = null,
    var wallpaperId: String? = null,
) {
    /**
     * 事件 id：非空的 position1_position2_position3
     */
    val actionId: String
        get() = listOfNotNull(position1, position2, position3).filter { it.isNotEmpty() }.joinToString("_")
}
