package com.cyvolia.bubbles.utils

import kotlinx.coroutines.delay

/**
 * Utility class for game timing and frame rate management
 */
object GameTimer {

    private const val TARGET_FPS = 60
    /**
     * Integer division: 1000 / 60 = 16 ms, so a full frame runs slightly faster than 60 FPS.
     */
    private const val TARGET_FRAME_TIME_MS = 1000L / TARGET_FPS
    private const val PERFORMANCE_SAMPLE_SIZE = 60 // Track last 60 frames for FPS calculation

    private val frameTimes = mutableListOf<Long>()

    /**
     * Delay for the rest of the target frame time after the current frame's processing
     * @param frameProcessingTime Time taken to process current frame
     */
    suspend fun maintainFrameRate(frameProcessingTime: Long) {
        // A frame that took 16 ms or more gets no delay, so slow frames are never made up.
        val delayTime = TARGET_FRAME_TIME_MS - frameProcessingTime
        if (delayTime > 0) {
            delay(delayTime)
        }
    }

    /**
     * Record frame time for performance monitoring
     * @param frameTime Time from the previous frame's start to this one's, in milliseconds
     */
    fun recordFrameTime(frameTime: Long) {
        // The list is shared across callers, so every read and write holds its lock.
        synchronized(frameTimes) {
            frameTimes.add(frameTime)
            if (frameTimes.size > PERFORMANCE_SAMPLE_SIZE) {
                // Drops the oldest sample, keeping a rolling window of at most 60 frames.
                frameTimes.removeAt(0)
            }
        }
    }

    /**
     * Get current FPS based on recent frame times
     * @return Current FPS or 0 if insufficient data
     */
    fun getCurrentFPS(): Float {
        synchronized(frameTimes) {
            if (frameTimes.isEmpty()) return 0f

            val avgFrameTime = frameTimes.average()
            // Example: an average of 20 ms gives 50 FPS; all-zero samples give 0 rather than
            // dividing by zero.
            return if (avgFrameTime > 0) 1000f / avgFrameTime.toFloat() else 0f
        }
    }

    /**
     * Check if performance is acceptable
     * @return True if current FPS is at least 90% of target
     */
    fun isPerformanceGood(): Boolean {
        val currentFPS = getCurrentFPS()
        // Needs at least 54 FPS, about 18.5 ms per frame; an empty window reports 0 and counts as
        // poor.
        return currentFPS >= (TARGET_FPS * 0.9f)
    }

    /**
     * Reset performance tracking data
     */
    fun resetPerformanceTracking() {
        synchronized(frameTimes) {
            frameTimes.clear()
        }
    }
}
