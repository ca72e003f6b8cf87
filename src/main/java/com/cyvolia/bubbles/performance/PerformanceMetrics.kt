/*
 * Immutable snapshot of frame and memory figures; the defaults stand for no samples.
 */
package com.cyvolia.bubbles.performance

data class PerformanceMetrics(
    val currentFPS: Float = 0f,
    val averageFrameTime: Float = 0f,
    val memoryUsagePercentage: Float = 0f,
    val isPerformanceGood: Boolean = true
)
