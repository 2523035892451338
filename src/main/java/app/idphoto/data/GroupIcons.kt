package app.idphoto.data

import com.zendalor.R

/**
 * 分组图标映射定义
 */
object GroupIcons {
    
    /**
     * 根据类型和名称获取对应的图标资源ID
     */
    @Suppress("SameParameterValue")
    @JvmStatic
    fun getGroupIcon(type: String?, name: String?): Int = R.drawable.ic_group_default
}
