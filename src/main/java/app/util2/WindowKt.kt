/*
 * Sets FLAG_KEEP_SCREEN_ON on a window and ignores a null window.
 */
package app.util2

import android.view.Window
import android.view.WindowManager

fun keepScreenOn(window: Window?) {
    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
