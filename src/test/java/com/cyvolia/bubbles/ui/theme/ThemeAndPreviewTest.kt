/*
 * Composes BubblesTheme into the launched activity with each flag pair and reads the colour scheme
 * and typography it provides, then composes both previews to see that they render the HUD.
 */
package com.cyvolia.bubbles.ui.theme

import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.cyvolia.bubbles.GreetingPreview
import com.cyvolia.bubbles.MainActivity
import com.cyvolia.bubbles.ui.GameScreenPreview
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeAndPreviewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * setContent replaces the activity's screen; seen is set during composition, so it throws if
     * composition never ran.
     */
    private fun themed(darkTheme: Boolean, dynamicColor: Boolean): Pair<ColorScheme, Typography> {
        lateinit var seen: Pair<ColorScheme, Typography>
        rule.activity.setContent {
            BubblesTheme(darkTheme = darkTheme, dynamicColor = dynamicColor) {
                seen = MaterialTheme.colorScheme to MaterialTheme.typography
            }
        }
        rule.waitForIdle()
        return seen
    }

    @Test
    fun dynamicColoursWhereThePlatformHasThemElseTheFixedScheme() {
        val (dynamic, typography) = themed(darkTheme = true, dynamicColor = true)
        // With dynamic colour the primary colour comes from the platform's dark dynamic scheme.
        assertEquals(dynamicDarkColorScheme(rule.activity).primary, dynamic.primary)
        assertEquals(Typography.bodyLarge, typography.bodyLarge)
        // Without it, dark takes Purple80 as primary and light takes Purple40.
        assertEquals(Purple80, themed(darkTheme = true, dynamicColor = false).first.primary)
        assertEquals(Purple40, themed(darkTheme = false, dynamicColor = false).first.primary)
    }

    @Test
    fun previewsRender() {
        // Both previews go into one content block, so the text checks find nodes from either.
        rule.activity.setContent {
            GreetingPreview()
            GameScreenPreview()
        }
        rule.onNodeWithText("Pops: 0").assertExists()
        // The preview's HUD shows Pause, so it draws an unpaused state.
        rule.onNodeWithText("Pause").assertExists()
    }
}
