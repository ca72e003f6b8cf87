/*
 * Plays the game end to end through the real MainActivity, reading the GameViewModel's state flows
 * after each step instead of the screen where it can. Time moves only when a test calls advance,
 * which runs Robolectric's main looper forward and then lets Compose settle, so every movement,
 * spawn and frame count below is measured in that clock. Taps go to the root node at game
 * coordinates, and topmostBubbleBelowHud picks a target that the HUD and later bubbles cannot
 * steal. The sound check reaches the private SoundPool through reflection.
 */
package com.cyvolia.bubbles

import android.media.SoundPool
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.cyvolia.bubbles.audio.AudioManager
import com.cyvolia.bubbles.model.Bubble
import com.cyvolia.bubbles.performance.PerformanceMonitor
import com.cyvolia.bubbles.ui.AnimatedBackground
import com.cyvolia.bubbles.viewmodel.GameViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Plays the game from MainActivity's launch, with the app's clock on Robolectric's. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.cyvolia.bubbles"])
class GameplayTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up again on each use from the activity's ViewModelStore, so it is the instance the
     * screen uses as long as the activity gets it from that store under the default key.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[GameViewModel::class.java]
    /**
     * Re-read on every access, so after advance or tap it shows the newest state, not a copy.
     */
    private val state get() = viewModel.gameState.value
    private val bubbles get() = viewModel.bubbles.value

    /**
     * idleFor moves the main looper's clock by ms and runs every task due by then; waitForIdle
     * then lets recomposition finish before the test reads state.
     */
    private fun advance(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.waitForIdle()
    }

    private fun start() {
        rule.onNodeWithText("Start").performClick()
        rule.waitForIdle()
    }

    /**
     * The point is relative to the root node, and the tests pass bubble positions to it unchanged.
     */
    private fun tap(at: Offset) {
        rule.onRoot().performTouchInput { click(at) }
        rule.waitForIdle()
    }

    /** A bubble whose centre is on screen below the HUD, with no later bubble near it. */
    private fun topmostBubbleBelowHud(): Bubble {
        // Polls up to 50 times, 50 ms apart, so at most 2.5 s more of play before giving up.
        repeat(50) {
            // The index limits the neighbour check to later bubbles, since a tap on overlapping
            // bubbles pops the latest one; y from 150 keeps the point clear of the HUD, and the 20
            // px margin keeps later bubbles away from the centre.
            bubbles.withIndex().firstOrNull { (i, b) ->
                b.position.y in 150f..state.screenHeight.toFloat() &&
                    b.position.x in 0f..state.screenWidth.toFloat() &&
                    bubbles.drop(i + 1).none { (it.position - b.position).getDistance() <= it.size.radius + 20f }
            }?.let { return it.value }
            advance(50)
        }
        error("no bubble to tap")
    }

    /**
     * Depends on the private field names audioManager in GameViewModel and soundPool in
     * AudioManager; the cast fails if the pool is null.
     */
    private fun soundPool(): SoundPool {
        val audio = GameViewModel::class.java.getDeclaredField("audioManager")
            .apply { isAccessible = true }.get(viewModel)
        return AudioManager::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(audio) as SoundPool
    }

    @Test
    fun startSpawnsBubblesOffAnEdgeThatMoveInwards() {
        // single fails unless Start creates exactly one bubble at once.
        start()
        assertTrue(state.isPlaying)
        val first = bubbles.single()
        val r = first.size.radius
        val w = state.screenWidth.toFloat()
        // A new bubble sits one radius beyond the top, left or right edge, so it starts wholly off
        // screen.
        assertTrue(first.position.y == -r || first.position.x == -r || first.position.x == w + r)
        advance(100)
        // The same bubble is found by id, since the list may gain bubbles or reorder.
        val step = bubbles.first { it.id == first.id }.position - first.position
        assertTrue(
            when {
                first.position.y < 0 -> step.y > 0
                first.position.x < 0 -> step.x > 0
                else -> step.x < 0
            }
        )
        // Three seconds of spawning must leave at least one bubble and no more than the 45 the
        // engine keeps.
        advance(3000)
        assertTrue(bubbles.size in 1..45)

        val time = state.gameTimeSeconds
        // A second Start while playing keeps game time running from where it was and leaves
        // bubbles on the field.
        start()
        assertTrue(state.isPlaying && state.gameTimeSeconds >= time && bubbles.isNotEmpty())
    }

    @Test
    fun screenSizeInPixelsReachesGameState() {
        val config = rule.activity.resources.configuration
        val density = rule.activity.resources.displayMetrics.density
        assertEquals((config.screenWidthDp * density).toInt(), state.screenWidth)
        assertEquals((config.screenHeightDp * density).toInt(), state.screenHeight)
    }

    @Test
    fun tapPopsTheBubbleCountsAndPlaysTheSound() {
        start()
        // 2.5 s of play gives several bubbles to choose from.
        advance(2500)
        val target = topmostBubbleBelowHud()
        val count = bubbles.size
        tap(target.position)
        assertTrue(bubbles.none { it.id == target.id })
        assertEquals(count - 1, bubbles.size)
        rule.onNodeWithText("Pops: 1").assertExists()
        // Resolves the raw resource pop_sound by name; the shadow pool records which resource ids
        // were played.
        val popSound = rule.activity.resources.getIdentifier("pop_sound", "raw", rule.activity.packageName)
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(popSound))

        advance(100)
        // Scans a 10 px grid below y 150 for the first point outside every bubble; first throws if
        // the field covers them all.
        val empty = (0..state.screenWidth step 10).flatMap { x ->
            (150..state.screenHeight step 10).map { y -> Offset(x.toFloat(), y.toFloat()) }
        }.first { p -> bubbles.none { (it.position - p).getDistance() <= it.size.radius } }
        tap(empty)
        // Any pop, right or wrong, would raise the count.
        assertEquals(1, state.popCount)
    }

    @Test
    fun pauseFreezesTheFieldAndResumeGoesOnFromWhereItStood() {
        start()
        advance(2500)
        val target = topmostBubbleBelowHud()
        rule.onNodeWithText("Pause").performClick()
        rule.waitForIdle()
        assertTrue(state.isPaused)
        val frozen = bubbles
        val pausedAt = state.gameTimeSeconds
        // Two seconds of looper time while paused must change neither positions nor list.
        advance(2000)
        assertEquals(frozen, bubbles)
        tap(target.position)
        assertEquals(frozen, bubbles)
        assertEquals(0, state.popCount)

        rule.onNodeWithText("Resume").performClick()
        rule.waitForIdle()
        // One 16 ms frame after Resume gives the bubble a little motion to measure.
        advance(16)
        assertFalse(state.isPaused)
        val from = frozen.first { it.id == target.id }
        val to = bubbles.first { it.id == target.id }
        // Milliseconds of motion at the bubble's speed (px per baseline frame, 60 frames a second,
        // speed multiplier 2.0); the paused 2 s would show as the 100 ms clamp.
        val pxPerMs = from.velocity.getDistance() * from.speedMultiplier * 2f * 60f / 1000f
        // Distance moved divided by pixels per millisecond gives the time the engine counted for
        // the step.
        val movedMs = (to.position - from.position).getDistance() / pxPerMs
        // Under 50 ms shows the paused 2 s was not counted, since it would have moved the bubble
        // the full 100 ms clamp.
        assertTrue("moved as if $movedMs ms passed", movedMs > 0f && movedMs < 50f)
        // Game time stayed where it was at the pause, within 0.05 s.
        assertEquals(pausedAt, state.gameTimeSeconds, 0.05f)
    }

    @Test
    fun leavingPausesTheGameAndDestroyingStopsIt() {
        start()
        advance(1000)
        // Kept before destruction, since the getter would then look in the destroyed activity's
        // store.
        val viewModel = viewModel
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertTrue(viewModel.gameState.value.isPaused)
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertFalse(viewModel.gameState.value.isPlaying)
        assertTrue(viewModel.bubbles.value.isEmpty())
    }

    @Test
    fun frameRateCountsTheWholeFrame() {
        start()
        advance(2000)
        // Frames start at least 16 ms apart, so 62.5 FPS at most; Robolectric's clock moves about
        // 15 ms inside each frame, which counted alone would give 66.7.
        listOf(viewModel.getCurrentFPS(), PerformanceMonitor.performanceMetrics.value.currentFPS)
            .forEach { assertTrue("$it FPS", it in 54f..62.51f) }
        // At least 54 FPS counts as good, as GameTimerTest shows.
        assertTrue(viewModel.isPerformanceGood())
    }

    @Test
    fun backgroundFollowsGameTime() {
        start()
        advance(6000)
        // Game time follows the 6 s of looper time within 0.2 s.
        assertEquals(6f, state.gameTimeSeconds, 0.2f)
        // The background colours at the reached time differ from those at zero.
        assertNotEquals(AnimatedBackground.getAnimatedColors(0f), AnimatedBackground.getAnimatedColors(state.gameTimeSeconds))
    }
}
