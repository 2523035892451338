/*
 * Simulates progress that rises by random steps on the main thread. Constructing the object calls
 * tick at once, before any listener can be set. Each tick advances progress, reports it with the
 * maximum of 1000, and posts a delayed message to the handler. The handler calls tick again 800 ms
 * later, so the loop runs by itself.
 */
package com.zendalor.core.func

import android.os.Handler
import android.os.Looper
import android.os.Message
import kotlin.math.min
import kotlin.random.Random

class RandomProgress {
    private var progress = 0
    var listener: RandomProgressListener? = null

    private val messageWhat = 0x90
    private val delayMillis = 800L
    private var stepMid = 0
    private val stepSmall = 1
    private val stepLarge = 2
    private val maxProgress = 1000 - 0
    /**
     * Every update is clamped to 980, so progress never exceeds maxProgress and tick keeps
     * rescheduling until reset clears the handler.
     */
    private val progressCap = maxProgress - 20
    private val stepSize = 70

    private var currentStep = stepMid


    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == messageWhat) {
                tick()
            }
        }
    }

    init {
        tick()
    }

    // Advances the progress by a random amount whose range depends on the current quarter
    fun updateProgress() {
        if (progress > maxProgress) {
            progress = maxProgress
            return
        }
        // Up to 250, progress grows by 0 to 209 per tick; up to 750, by 0 to 69; beyond that, by 0
        // to 34.
        currentStep = when {
            progress <= maxProgress * 1 / 4 -> stepSmall
            progress <= maxProgress * 3 / 4 -> stepMid
            else -> stepLarge
        }
        progress = when (currentStep) {
            stepSmall -> min(progress + Random.nextInt(stepSize * 3), progressCap)
            stepLarge -> min(progress + Random.nextInt(stepSize / 2), progressCap)
            else -> min(progress + Random.nextInt(stepSize), progressCap)
        }
        if (progress > maxProgress) {
            progress = maxProgress
        }
    }

    fun reset() {
        progress = 0
        handler.removeCallbacksAndMessages(null)
    }

    fun tick() {
        updateProgress()
        listener?.onProgressChanged(progress, maxProgress)

        if (progress <= maxProgress) {
            // Removing any pending tick first keeps an extra direct call to tick from leaving two
            // loops running.
            handler.removeMessages(messageWhat)
            handler.sendEmptyMessageDelayed(messageWhat, delayMillis)
        }
    }

    interface RandomProgressListener {
        fun onProgressChanged(progress: Int, max: Int)
    }
}
