/*
 * Keeps rolling windows of the latest 100 frame times and used-heap readings, and publishes a
 * derived metrics snapshot through a StateFlow after each recording. recordFrameTime and
 * recordMemoryUsage append under the frameTimes lock and then call updateMetrics. updateMetrics
 * averages both windows into FPS, frame time, heap share and a health flag. reset empties the
 * windows and publishes the defaults, while logPerformanceSummary only reads the latest snapshot.
 * Observers collect performanceMetrics and never touch the lists directly.
 */
package com.cyvolia.bubbles.performance

import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PerformanceMonitor {
    private const val TAG = "PerformanceMonitor"
    /**
     * Window length for both lists: when the 101st sample arrives, the oldest one is removed.
     */
    private const val PERFORMANCE_SAMPLE_SIZE = 100
    private const val TARGET_FPS = 60f
    private const val MEMORY_WARNING_THRESHOLD = 0.8f

    private val frameTimes = mutableListOf<Long>()
    private val memoryUsage = mutableListOf<Long>()
    private val _performanceMetrics = MutableStateFlow(PerformanceMetrics())
    val performanceMetrics: StateFlow<PerformanceMetrics> = _performanceMetrics.asStateFlow()

    fun recordFrameTime(frameTimeMs: Long) {
        synchronized(frameTimes) {
            frameTimes.add(frameTimeMs)
            if (frameTimes.size > PERFORMANCE_SAMPLE_SIZE) {
                frameTimes.removeAt(0)
            }
            updateMetrics()
        }
    }

    fun recordMemoryUsage() {
        val runtime = Runtime.getRuntime()
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        // This is a 0..1 fraction, unlike the 0..100 value that updateMetrics publishes; for
        // example, 600 MB used of a 700 MB maximum gives about 0.857, which passes 0.8 and logs as
        // 85%.
        val memoryUsagePercentage = usedMemory.toFloat() / maxMemory

        // The frameTimes lock guards both lists, as updateMetrics reads them both.
        synchronized(frameTimes) {
            memoryUsage.add(usedMemory)
            if (memoryUsage.size > PERFORMANCE_SAMPLE_SIZE) {
                memoryUsage.removeAt(0)
            }

            // The warning uses this instant reading, not the window average.
            if (memoryUsagePercentage > MEMORY_WARNING_THRESHOLD) {
                Log.w(TAG, "High memory usage: ${(memoryUsagePercentage * 100).toInt()}%")
            }

            updateMetrics()
        }
    }

    /**
     * Reads both sample lists; called while holding the frameTimes lock that guards them.
     */
    private fun updateMetrics() {
        val averageFrameTime = if (frameTimes.isNotEmpty()) {
            frameTimes.average().toFloat()
        } else 0f

        // For example, frame times of 16 and 17 ms average 16.5, giving about 60.6 FPS; an empty
        // window yields 0 FPS.
        val currentFPS = if (averageFrameTime > 0) 1000f / averageFrameTime else 0f

        val averageMemory = if (memoryUsage.isNotEmpty()) {
            memoryUsage.average().toLong()
        } else 0L

        // The maximum heap is read again here, so the published share uses the current limit.
        val maxMemory = Runtime.getRuntime().maxMemory()
        val memoryUsagePercentage = if (averageMemory > 0) {
            (averageMemory.toFloat() / maxMemory) * 100f
        } else 0f

        // Consider performance good if FPS is close to target and memory usage is not too high
        val isPerformanceGood = currentFPS >= TARGET_FPS * 0.9f && 
                               memoryUsagePercentage < 70f

        // The flag needs at least 54 FPS (0.9 of 60) and an average heap share under 70 percent,
        // so memory readings with no frames recorded publish false, even though the default
        // snapshot says true.
        _performanceMetrics.value = PerformanceMetrics(
            currentFPS = currentFPS,
            averageFrameTime = averageFrameTime,
            memoryUsagePercentage = memoryUsagePercentage,
            isPerformanceGood = isPerformanceGood
        )
    }

    /**
     * Both lists are cleared under the frameTimes lock, then the metrics fall back to defaults with
     * isPerformanceGood true.
     */
    fun reset() {
        synchronized(frameTimes) {
            frameTimes.clear()
            memoryUsage.clear()
        }
        // The defaults are published after the lock is released.
        _performanceMetrics.value = PerformanceMetrics()
    }

    fun logPerformanceSummary() {
        // Only the last published snapshot is logged, and toInt truncates each figure.
        val metrics = _performanceMetrics.value
        Log.i(TAG, """
            Performance Summary:
            - FPS: ${metrics.currentFPS.toInt()}
            - Avg Frame Time: ${metrics.averageFrameTime.toInt()}ms
            - Memory Usage: ${metrics.memoryUsagePercentage.toInt()}%
            - Performance Good: ${metrics.isPerformanceGood}
        """.trimIndent())
    }
}
