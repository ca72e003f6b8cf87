/*
 * Tests TouchInputHandler's bounds check and its debounce, which drops a touch close to the last
 * accepted one in both time and distance. Each touch runs in runBlocking and stores accepted
 * offsets in taken; time moves on Robolectric's main looper clock, which the debounce windows here
 * are measured against.
 */
package com.cyvolia.bubbles.input

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.cyvolia.bubbles"])
class TouchInputHandlerTest {
    private val handler = TouchInputHandler()
    private val taken = mutableListOf<Offset>()

    private fun touch(x: Float, y: Float) = runBlocking {
        handler.processTouchInput(Offset(x, y), 300f, 400f) { taken += it }
    }

    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun touchesOutsideTheBoundsAreRefusedAndTheEdgesTaken() {
        // Both bounds are inclusive: the point at width and height is taken, anything past them is
        // refused.
        assertFalse(touch(-1f, 10f))
        assertFalse(touch(10f, 400.5f))
        assertTrue(touch(300f, 400f))
        assertEquals(listOf(Offset(300f, 400f)), taken)
    }

    @Test
    fun aRepeatWithin50MsAndUnder10PxIsDropped() {
        assertTrue(touch(100f, 100f))
        // 30 ms after the last accepted touch, so inside the 50 ms window.
        later(30)
        // 6 px away within the window is dropped.
        assertFalse(touch(106f, 100f))
        // 10 px away is accepted, so the distance rule drops only under 10 px.
        assertTrue(touch(110f, 100f))
        later(50)
        // 50 ms after the touch at 110 the same point is accepted again.
        assertTrue(touch(110f, 100f))
        assertEquals(3, taken.size)
    }

    @Test
    fun resetLetsTheNextTouchThrough() {
        assertTrue(touch(100f, 100f))
        // resetTouchState forgets the last touch, so an identical one right away is taken.
        handler.resetTouchState()
        assertTrue(touch(100f, 100f))
    }
}
