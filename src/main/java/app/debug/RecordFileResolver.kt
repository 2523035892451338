package app.debug

import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.jsonToStringList
import java.io.File

/**
 * 文件解析工具类
 * 
 * 功能：
 * 1. 优先级解析本地文件（resPath > srcPath）
 * 2. 支持 JSON 数组格式的路径字符串
 */
class RecordFileResolver {

    companion object {

        /**
         * 解析本地文件
         * 
         * 功能：
         * 1. 优先使用 resPath，为空则用 srcPath
         * 2. 解析 JSON 数组格式，取第一个文件
         * 3. 验证文件是否存在且为文件类型
         *
         * @param data 记录实体
         * @return 本地文件，不存在返回 null
         */
        fun resolveLocalFile(data: RecordEntity): File? {
            var resPath = data.resPath
            // Falls back only when resPath is null or empty. A non-empty resPath whose list parses
            // empty returns null without trying srcPath.
            if (resPath.isNullOrEmpty()) {
                resPath = data.srcPath
            }
            
            var file: File? = null
            if (!resPath.isNullOrEmpty()) {
                val list = jsonToStringList(resPath)
                if (!list.isNullOrEmpty()) {
                    // Only the first path counts; later entries are ignored.
                    val filePath = list[0]
                    file = File(filePath)
                }
            }
            
            // Directories and missing paths both return null.
            if (file != null && file.isFile && file.exists()) {
                return file
            }
            
            return null
        }

        /**
         * 获取旧版 drawable 图标 ID
         *
         * @param data 记录实体
         * @return 始终返回 null
         */
        fun getLegacyIconId(data: RecordEntity): Int? {
            data.type
            return null
        }
    }
}
