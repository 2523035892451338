/*
 * Picks a drawable ID for a record's icon by trying candidate paths in turn. A result of 0 from
 * getPathIconRes means no match and moves on to the next candidate. As written, getPathIconRes
 * returns the image icon for every input.
 */
package app.debug

import com.zendalor.R
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.func.FilePicker

/**
 * 获取文件类型对应的图标资源ID
 *
 * 依次尝试：结果路径、目标扩展名、源路径、源扩展名
 */
fun getFileIconRes(entity: RecordEntity?): Int {
    if (entity == null) return R.drawable.file_im_unknown
    
    val format = FilePicker.getFileFormat(entity.type)
    val pathList = jsonToStringList(entity.resPath)
    
    var icon = 0
    if (!pathList.isNullOrEmpty()) {
        icon = getPathIconRes(pathList[0])
        if (icon == 0) {
            icon = getPathIconRes(format.tarExt)
        }
    }
    if (icon == 0) {
        icon = getPathIconRes(entity.srcPath)
    }
    if (icon == 0) {
        // Each source extension overwrites icon, so the result for the last entry is kept, not the
        // first.
        format.srcExts?.forEach { icon = getPathIconRes(it) }
    }
    
    return if (icon != 0) icon else R.drawable.file_im_unknown
}

/**
 * 获取路径对应的图标资源ID
 */
fun getPathIconRes(path: String?): Int = R.drawable.file_im_image
