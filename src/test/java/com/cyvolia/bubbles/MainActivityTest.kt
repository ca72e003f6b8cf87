/*
 * Launches MainActivity under Robolectric and checks that its window keeps the screen on, that
 * system bars return only transiently on a swipe, and that the HUD shows its starting text.
 */
package com.cyvolia.bubbles

import android.view.WindowManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchKeepsTheScreenOnHidesTheBarsAndShowsTheHud() {
        val flags = rule.activity.window.attributes.flags
        // The flag is one bit in the window's attribute flags, so the test masks it out.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val window = rule.activity.window
        assertEquals(
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            WindowCompat.getInsetsController(window, window.decorView).systemBarsBehavior
        )
        // Pop count starts at zero before any game.
        rule.onNodeWithText("Pops: 0").assertExists()
        rule.onNodeWithText("Start").assertExists()
    }
}
