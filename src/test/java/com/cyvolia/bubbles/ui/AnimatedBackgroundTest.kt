package com.cyvolia.bubbles.ui

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class AnimatedBackgroundTest {
    private fun top(seconds: Float) = AnimatedBackground.getAnimatedColors(seconds).first()

    private fun assertColor(expected: Color, actual: Color) {
        assertEquals(expected.red, actual.red, 0.005f)
        assertEquals(expected.green, actual.green, 0.005f)
        assertEquals(expected.blue, actual.blue, 0.005f)
    }

    @Test
    fun palettesLast30SecondsBlendHalfWayAndWrapAfter150() {
        val first = Color(0xFFE6E6FA)
        val second = Color(0xFFFFE5F1)
        val fifth = Color(0xFFE3F2FD)
        assertEquals(4, AnimatedBackground.getAnimatedColors(0f).size)
        assertColor(first, top(0f))
        assertColor(second, top(30f))
        assertColor(fifth, top(120f))
        // The smooth step is one half at mid-window.
        assertColor(Color((0xE6 + 0xFF) / 510f, (0xE6 + 0xE5) / 510f, (0xFA + 0xF1) / 510f), top(15f))
        // The fifth palette blends back into the first, and the cycle repeats.
        assertColor(Color((0xE3 + 0xE6) / 510f, (0xF2 + 0xE6) / 510f, (0xFD + 0xFA) / 510f), top(135f))
        assertColor(top(10f), top(160f))
        // A quarter through, the smooth step gives 0.15625, not 0.25.
        assertEquals(0.9019608f + (1f - 0.9019608f) * 0.15625f, top(7.5f).red, 0.005f)
    }
}
