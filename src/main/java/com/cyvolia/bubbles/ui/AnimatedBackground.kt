/*
 * Turns elapsed time in seconds into a list of background colors that drift through five fixed
 * pastel palettes. Each palette blends into the next over 30 seconds, and the cycle wraps back to
 * the first palette after the fifth. getAnimatedColors picks the current and next palette from the
 * time. interpolateColor then blends each matching pair channel by channel, easing the fraction
 * through smoothStep before the linear lerp.
 */
package com.cyvolia.bubbles.ui

import androidx.compose.ui.graphics.Color

/**
 * Provides animated color palettes that transition smoothly over time.
 */
object AnimatedBackground {
    
    // Soft, calming color palettes
    private val colorPalettes = listOf(
        listOf(
            Color(0xFFE6E6FA),
            Color(0xFFF0F8FF),
            Color(0xFFF0FFF0),
            Color(0xFFF5F5DC)
        ),
        listOf(
            Color(0xFFFFE5F1),
            Color(0xFFFFF0F5),
            Color(0xFFFFF8DC),
            Color(0xFFFFFACD)
        ),
        listOf(
            Color(0xFFE0F7FA),
            Color(0xFFE1F5FE),
            Color(0xFFF0F8FF),
            Color(0xFFE8F5E8)
        ),
        listOf(
            Color(0xFFF3E5F5),
            Color(0xFFE8F5E8),
            Color(0xFFF1F8E9),
            Color(0xFFFFF3E0)
        ),
        listOf(
            Color(0xFFE3F2FD),
            Color(0xFFF3E5F5),
            Color(0xFFE8EAF6),
            Color(0xFFE0F2F1)
        )
    )
    
    /**
     * Example: at 45 s, 45/30 = 1.5, so palette 1 blends toward palette 2 with progress 15/30 =
     * 0.5. At each 30 s boundary the progress drops to 0 as the index advances, so the output
     * equals the palette just reached and nothing jumps.
     */
    fun getAnimatedColors(gameTimeSeconds: Float): List<Color> {
        val paletteIndex = (gameTimeSeconds / 30f % colorPalettes.size).toInt()
        val nextPaletteIndex = (paletteIndex + 1) % colorPalettes.size
        val transitionProgress = (gameTimeSeconds % 30f) / 30f
        
        val currentPalette = colorPalettes[paletteIndex]
        val nextPalette = colorPalettes[nextPaletteIndex]
        
        return currentPalette.mapIndexed { index, color ->
            val nextColor = nextPalette.getOrElse(index) { color }
            interpolateColor(color, nextColor, transitionProgress)
        }
    }
    
    private fun interpolateColor(color1: Color, color2: Color, progress: Float): Color {
        // Smooth step function for more natural transitions
        val smoothProgress = smoothStep(progress)
        
        return Color(
            red = lerp(color1.red, color2.red, smoothProgress),
            green = lerp(color1.green, color2.green, smoothProgress),
            blue = lerp(color1.blue, color2.blue, smoothProgress),
            alpha = lerp(color1.alpha, color2.alpha, smoothProgress)
        )
    }
    
    private fun lerp(start: Float, end: Float, progress: Float): Float {
        return start + (end - start) * progress
    }
    
    // Eases in and out: 3x^2 - 2x^3
    private fun smoothStep(x: Float): Float {
        // The slope is zero at 0 and 1, so each blend starts and ends gently; 0.25 maps to
        // 0.15625, and 0.5 stays 0.5.
        return x * x * (3f - 2f * x)
    }
}
