package brush

/**
 * One step of the brush screen: the image shown at that step and the URL it was uploaded to
 * (null until uploaded).
 */
class BrushItem(val imagePath: String?) {
    var resultPath: String? = null
}
