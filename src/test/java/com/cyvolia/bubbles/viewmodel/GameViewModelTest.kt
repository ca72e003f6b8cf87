/*
 * Tests GameViewModel built directly on the application context, with no activity or lifecycle,
 * driving it through its public calls and reading gameState and bubbles.
 */
package com.cyvolia.bubbles.viewmodel

import androidx.test.core.app.ApplicationProvider
import com.cyvolia.bubbles.utils.GameTimer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {
    private val viewModel = GameViewModel(ApplicationProvider.getApplicationContext())
    private val state get() = viewModel.gameState.value

    @Test
    fun screenSizesOfZeroOrLessAreRefused() {
        // A zero or negative width or height is ignored, so 500 by 800 remains.
        viewModel.updateScreenSize(500, 800)
        viewModel.updateScreenSize(0, 900)
        viewModel.updateScreenSize(600, -1)
        assertEquals(500 to 800, state.screenWidth to state.screenHeight)
    }

    @Test
    fun tapsPopNothingUnlessPlayingAndStopClearsTheBubbles() {
        viewModel.updateScreenSize(500, 800)
        // single fails unless starting creates exactly one bubble at once.
        viewModel.startGame()
        val bubble = viewModel.bubbles.value.single()
        viewModel.pauseGame()
        // A tap on a paused game leaves the bubble in place.
        viewModel.onBubbleTapped(bubble.position)
        assertEquals(listOf(bubble), viewModel.bubbles.value)

        viewModel.stopGame()
        assertFalse(state.isPlaying)
        assertTrue(viewModel.bubbles.value.isEmpty())
        // After stopGame a tap pops nothing and the count stays zero.
        viewModel.onBubbleTapped(bubble.position)
        assertEquals(0, state.popCount)
    }

    @Test
    fun performanceFiguresComeFromTheGameTimer() {
        // GameTimer is shared by all tests, so it is reset before frames are recorded.
        GameTimer.resetPerformanceTracking()
        repeat(60) { GameTimer.recordFrameTime(20) }
        // The ViewModel's FPS is GameTimer's: 60 frames of 20 ms give 50.
        assertEquals(50f, viewModel.getCurrentFPS(), 0.01f)
        assertFalse(viewModel.isPerformanceGood())
    }
}
