/*
 * Tests PerformanceMonitor, a shared object whose metrics flow reports FPS and average frame time
 * over the last 100 frames along with memory use. Each test resets it first, as earlier tests
 * leave state behind, and one test records from two threads at once.
 */
package com.cyvolia.bubbles.performance

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PerformanceMonitorTest {
    private val metrics get() = PerformanceMonitor.performanceMetrics.value

    @Test
    fun metricsFollowTheLast100FramesAndMemory() {
        PerformanceMonitor.reset()
        // 100 frames of 20 ms: 1000 / 20 is 50 FPS, below the good line.
        repeat(100) { PerformanceMonitor.recordFrameTime(20) }
        assertEquals(50f, metrics.currentFPS, 0.01f)
        assertFalse(metrics.isPerformanceGood)
        // 100 newer frames replace the whole window, so the average is exactly 16 ms.
        repeat(100) { PerformanceMonitor.recordFrameTime(16) }
        assertEquals(16f, metrics.averageFrameTime, 0.01f)
        assertTrue(metrics.isPerformanceGood)

        PerformanceMonitor.recordMemoryUsage()
        assertTrue(metrics.memoryUsagePercentage > 0f && metrics.memoryUsagePercentage < 100f)
        PerformanceMonitor.logPerformanceSummary()
        // 1000 / 16 is 62.5, which the summary shows as 62.
        assertTrue(ShadowLog.getLogsForTag("PerformanceMonitor").last().msg.contains("FPS: 62"))

        PerformanceMonitor.reset()
        // Reset brings back the default metrics.
        assertEquals(PerformanceMetrics(), metrics)
    }

    @Test
    fun framesAndMemoryRecordedFromTwoThreadsAtOnce() {
        PerformanceMonitor.reset()
        val pool = Executors.newFixedThreadPool(2)
        // Frames and memory readings race on two threads; each get waits at most 60 s.
        val frames = pool.submit { repeat(20_000) { PerformanceMonitor.recordFrameTime(16) } }
        val memory = pool.submit { repeat(20_000) { PerformanceMonitor.recordMemoryUsage() } }
        frames.get(60, TimeUnit.SECONDS)
        memory.get(60, TimeUnit.SECONDS)
        pool.shutdown()
        // With every frame at 16 ms, the average stays 16 after the race.
        assertEquals(16f, metrics.averageFrameTime, 0.01f)
    }
}
