package app.debug

import android.net.Uri
import com.zendalor.core.func.FilePickData
import com.lib.base.util.FileUtils
import app.util.JsonUtils
import java.io.File

/**
 * 获取文件名数据
 *
 * @return 文件名数据
 */
fun Uri.fileAsPickData(): FilePickData = FilePickData(this, fileName = FileUtils.getFileName(toString()))

/**
 * 创建文件名数据
 *
 * @return [FilePickData]
 */
fun File.asPickData(): FilePickData = FilePickData(
    uri = Uri.fromFile(this),
    filePath = absolutePath,
    fileName = name,
    fileSize = length(),
    updatedTime = lastModified()
)

/**
 * 将 [File] 转换为 [FilePickData] 列表
 *
 * @return [FilePickData]
 */
fun List<File>.asPickDataList(): List<FilePickData> = map(File::asPickData)

/**
 * JSON 序列化
 *
 * @return JSON 字符串
 */
fun List<SizedFilePickData>?.toJson(): String = JsonUtils.convert2Json(this, true)

/**
 * JSON 序列化
 *
 * @return JSON 字符串
 */
fun Array<SizedFilePickData>?.toJson(): String = JsonUtils.convert2Json(this, true)
