/*
 * Tests ErrorHandler's logging level and detail for exceptions, its game-state check, its bubble
 * cap under memory pressure, and its slow-operation warning. Logs are read from Robolectric's
 * ShadowLog under the BubbleGame tag.
 */
package com.cyvolia.bubbles.utils

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {
    private val logs get() = ShadowLog.getLogsForTag("BubbleGame")

    @Test
    fun exceptionsAreLoggedWithTheStackTraceOnlyWhenCritical() {
        val failure = IllegalStateException("boom")
        // Not critical: a warning with the message only.
        ErrorHandler.handleException("spawn", failure)
        ErrorHandler.handleException("loop", failure, isCritical = true)
        val (warning, error) = logs
        assertEquals(Log.WARN to "Error in spawn: boom", warning.type to warning.msg)
        assertNull(warning.throwable)
        // Critical: an error that carries the exception.
        assertEquals(Log.ERROR, error.type)
        assertEquals(failure, error.throwable)
    }

    @Test
    fun gameStateNeedsAPositiveSizeAndAtMostTheMaximumOfBubbles() {
        // Width and height must be above zero and the count at most the maximum.
        assertFalse(ErrorHandler.validateGameState(0, 800, 0, 45))
        assertFalse(ErrorHandler.validateGameState(500, -1, 0, 45))
        assertFalse(ErrorHandler.validateGameState(500, 800, 46, 45))
        assertTrue(ErrorHandler.validateGameState(1, 1, 45, 45))
    }

    @Test
    fun memoryPressureCapsTheBubbleCount() {
        // The result here is the smaller of the two numbers.
        assertEquals(45, ErrorHandler.handleMemoryPressure(60, 45))
        assertEquals(30, ErrorHandler.handleMemoryPressure(30, 45))
    }

    @Test
    fun slowOperationsAreWarnedOnlyAboveTheThreshold() {
        // Taking exactly the threshold logs nothing; only longer times warn.
        ErrorHandler.logPerformanceWarning("tap", 50, 50)
        assertTrue(logs.isEmpty())
        ErrorHandler.logPerformanceWarning("tap", 51, 50)
        assertEquals("tap took 51ms (threshold: 50ms)", logs.single().msg)
    }
}
