/*
 * Describes a photo's size twice, as print dimensions and as pixel dimensions, each with its own
 * unit string, and formats each pair for display.
 */
package app.idphoto.data

/**
 * 照片尺寸相关信息。
 */
data class PhotoSpec(
    var printingWidth: Int, // 打印尺寸宽度
    var printingHeight: Int, // 打印尺寸高度
    var printingSizeUnit: String = "mm", // 打印尺寸单位

    var pixelWidth: Int, // 像素尺寸宽度
    var pixelHeight: Int, // 像素尺寸高度
    var pixelSizeUnit: String = "px", // 像素尺寸单位
) {
    companion object {
        /**
         * This is a 25*35 mm print at 295*413 px, which works out to about 300 pixels per inch.
         */
        val DEFAULT = PhotoSpec(25, 35, pixelWidth = 295, pixelHeight = 413)
    }

    /**
     * 获取像素尺寸的描述。
     */
    fun formatPixelSize(): String {
        // No separators are added: DEFAULT gives 295*413px here and 25*35mm below.
        return "$pixelWidth*$pixelHeight$pixelSizeUnit"
    }

    /**
     * 获取打印尺寸的描述。
     */
    fun formatPrintingSize(): String {
        return "$printingWidth*$printingHeight$printingSizeUnit"
    }

    override fun toString(): String {
        return "IDPhotoInfoData(printingWidth=$printingWidth, printingHeight=$printingHeight, printingSizeUnit=$printingSizeUnit, pixelWidth=$pixelWidth, pixelHeight=$pixelHeight, pixelSizeUnit=$pixelSizeUnit)"
    }

}
