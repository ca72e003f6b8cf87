/*
 * Logs errors and game health checks under one tag and provides simple bounds checks. These
 * methods only log and return values. None of them throw or change game state, so callers must act
 * on the returned Boolean or count themselves.
 */
package com.cyvolia.bubbles.utils

import android.util.Log

/**
 * Utility class for centralized error handling and recovery
 */
object ErrorHandler {
    private const val TAG = "BubbleGame"

    /**
     * Handle a potential crash scenario gracefully
     */
    fun handleException(context: String, exception: Exception, isCritical: Boolean = false) {
        // A null exception message appears as the text "null" in this string.
        val message = "Error in $context: ${exception.message}"

        // Critical errors are logged at error level with the stack trace; others are logged as
        // warnings with only the message.
        if (isCritical) {
            Log.e(TAG, message, exception)
        } else {
            Log.w(TAG, message)
        }
    }

    /**
     * Validate that critical game state is valid
     */
    fun validateGameState(
        screenWidth: Int,
        screenHeight: Int,
        bubbleCount: Int,
        maxBubbles: Int
    ): Boolean {
        return when {
            // Dimensions are checked first, so zero width combined with too many bubbles logs only
            // the dimension warning.
            screenWidth <= 0 || screenHeight <= 0 -> {
                Log.w(TAG, "Invalid screen dimensions: ${screenWidth}x${screenHeight}")
                false
            }

            // Equal counts pass; only a count strictly above maxBubbles fails.
            bubbleCount > maxBubbles -> {
                Log.w(TAG, "Bubble count ($bubbleCount) exceeds maximum ($maxBubbles)")
                false
            }

            else -> true
        }
    }

    /**
     * Handle memory pressure by suggesting cleanup
     */
    fun handleMemoryPressure(currentBubbles: Int, maxBubbles: Int): Int {
        // Returns the count to keep, capped at maxBubbles. For example, 120 with a max of 100
        // returns 100, while 80 returns 80.
        return if (currentBubbles > maxBubbles) {
            Log.w(TAG, "Memory pressure: reducing bubbles from $currentBubbles to $maxBubbles")
            maxBubbles
        } else {
            currentBubbles
        }
    }

    /**
     * Log performance warnings
     */
    fun logPerformanceWarning(operation: String, timeMs: Long, thresholdMs: Long) {
        // The check is strictly greater, so a time equal to the threshold logs nothing.
        if (timeMs > thresholdMs) {
            Log.w(TAG, "$operation took ${timeMs}ms (threshold: ${thresholdMs}ms)")
        }
    }
}
