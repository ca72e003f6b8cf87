/*
 * Tests GameTimer's frame pacing under coroutine virtual time and its FPS and good-performance
 * figures over a 60-frame window. GameTimer is a shared object, so tracking is reset before each
 * test.
 */
package com.cyvolia.bubbles.utils

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class GameTimerTest {
    @Before
    fun reset() = GameTimer.resetPerformanceTracking()

    private fun record(frames: Int, ms: Long) = repeat(frames) { GameTimer.recordFrameTime(ms) }

    @Test
    fun pacesFramesTo16Ms() = runTest {
        // A 10 ms frame waits 6 ms more to reach 16; a 20 ms frame does not wait.
        GameTimer.maintainFrameRate(10)
        assertEquals(6, currentTime)
        GameTimer.maintainFrameRate(20)
        assertEquals(6, currentTime)
    }

    @Test
    fun fpsComesFromTheLast60FramesAndIsGoodFrom54() {
        // No frames recorded gives 0 FPS, which is not good.
        assertEquals(0f, GameTimer.getCurrentFPS())
        assertFalse(GameTimer.isPerformanceGood())

        // 60 frames of 20 ms: 1000 / 20 is 50 FPS.
        record(60, 20)
        assertEquals(50f, GameTimer.getCurrentFPS(), 0.01f)
        assertFalse(GameTimer.isPerformanceGood())
        // 60 newer frames push all the slow ones out of the window.
        record(60, 16)
        // 1000 / 16 is 62.5.
        assertEquals(62.5f, GameTimer.getCurrentFPS(), 0.01f)
        // 29 of 18 ms and 31 of 19 ms average 54.006 FPS; one more of 19 ms, 53.96.
        record(29, 18)
        record(31, 19)
        assertTrue(GameTimer.isPerformanceGood())
        record(1, 19)
        assertFalse(GameTimer.isPerformanceGood())

        GameTimer.resetPerformanceTracking()
        assertEquals(0f, GameTimer.getCurrentFPS())
    }
}
