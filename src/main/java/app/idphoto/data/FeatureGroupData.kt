/*
 * Holds one category's feature list, an item type and a resource-use flag; features defaults to a
 * new empty ArrayList.
 */
package app.idphoto.data

import com.zendalor.core.bean.FeaturesInfoEntity

/**
 * 功能分组数据
 */
data class FeatureGroupData(
    val category: String?,
    val itemType: Int = 0,
    val useRes: Boolean = false,
    val features: MutableList<FeaturesInfoEntity>? = ArrayList()
) {

    fun getList(): MutableList<FeaturesInfoEntity>? = features

    fun isResourceUsed(): Boolean = useRes
}
