/*
 * Gives empty start and stop tracking handlers, so implementers only need onProgressChanged.
 */
package com.zendalor.core.ui.widget

import android.widget.SeekBar

interface SimpleOnSeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
