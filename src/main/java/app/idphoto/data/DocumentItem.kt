/*
 * Wraps one RecordEntity, which may be null, with an unselected flag; setEntity swaps the record.
 */
package app.idphoto.data

import app.model.SelectableItem
import com.zendalor.core.dao.RecordEntity

/**
 * 证件照项目数据类 - 基于SelectableItem
 *
 * 封装一个具体的证件照记录，包含对应的数据实体和选择状态
 *
 */
data class DocumentItem(
    private var data: RecordEntity?
) : SelectableItem(false) {

    fun getEntity(): RecordEntity? = data

    fun setEntity(entity: RecordEntity?) {
        data = entity
    }
}
