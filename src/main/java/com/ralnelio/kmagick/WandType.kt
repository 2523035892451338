/*
 * Enum giving each wand kind a fixed internal integer id.
 */
package com.ralnelio.kmagick

enum class WandType(internal val id: Int) {
    PixelWand(0),
    DrawingWand(1),
    MagickWand(2)
}
