/*
 * Draws the game scene on a full-size Compose canvas and reports taps. GameCanvas paints a
 * time-driven vertical gradient background, then draws every bubble on top of it as layered
 * translucent circles. Colors for the background come from AnimatedBackground.getAnimatedColors
 * for the given game time. Taps inside the canvas are passed on as raw positions, so the caller
 * decides which bubble, if any, was hit.
 */
package com.cyvolia.bubbles.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput

import com.cyvolia.bubbles.model.Bubble

/**
 * Main game canvas that renders the animated background and bubbles
 */
@Composable
fun GameCanvas(
    bubbles: List<Bubble>,
    onBubbleTapped: (Offset) -> Unit,
    gameTimeSeconds: Float = 0f,
    modifier: Modifier = Modifier
) {
    // The background is drawn before the bubbles so that the bubbles always appear over it.
    Canvas(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // With Unit as the key, the tap detector is started once and is not restarted when
                // bubbles or the game time change.
                detectTapGestures { tapPosition ->
                    if (tapPosition.x >= 0 && tapPosition.x <= size.width &&
                        tapPosition.y >= 0 && tapPosition.y <= size.height
                    ) {
                        // The bounds check includes the edges, so a tap exactly at size.width is
                        // still forwarded.
                        onBubbleTapped(tapPosition)
                    }
                }
            }
    ) {
        // Draw animated background first
        drawBackground(gameTimeSeconds)

        // Draw bubbles
        clipRect {
            // List order is paint order, so later bubbles cover earlier ones where they overlap;
            // clipRect with defaults cuts drawing at the canvas edges.
            bubbles.forEach { bubble ->
                drawBubble(bubble)
            }
        }
    }
}

/**
 * Draw an individual bubble with beautiful gradient and glass effects
 */
private fun DrawScope.drawBubble(bubble: Bubble) {
    // Culling skips a bubble only when its bounding square lies wholly outside the canvas: with
    // radius 20 at x = -25, -25 + 20 = -5 < 0, so it is skipped, while at x = -15 it is drawn
    // partly.
    val bubbleRadius = bubble.size.radius
    val bubblePosition = bubble.position
    // Check if bubble is visible
    if (bubblePosition.x + bubbleRadius < 0 ||
        bubblePosition.x - bubbleRadius > size.width ||
        bubblePosition.y + bubbleRadius < 0 ||
        bubblePosition.y - bubbleRadius > size.height) return

    // Main bubble with radial gradient for 3D effect
    val bubbleGradient = Brush.radialGradient(
        colors = listOf(
            bubble.color.copy(alpha = bubble.alpha * 0.2f),
            bubble.color.copy(alpha = bubble.alpha * 0.4f),
            bubble.color.copy(alpha = bubble.alpha * 0.7f),
            bubble.color.copy(alpha = bubble.alpha * 0.9f)
        ),
        center = bubblePosition,
        radius = bubbleRadius
    )

    // Draw main bubble
    drawCircle(
        brush = bubbleGradient,
        radius = bubbleRadius,
        center = bubblePosition
    )

    // Add realistic glass reflection
    val highlightOffset = Offset(
        x = bubblePosition.x - bubbleRadius * 0.35f,
        y = bubblePosition.y - bubbleRadius * 0.35f
    )
    // For r = 40 at (100, 100) the highlight centre is (86, 86) with radius 18; 14·√2 + 18 ≈ 37.8
    // < 40, so it stays inside the bubble.
    val highlightRadius = bubbleRadius * 0.45f

    // Fading to transparent at its radius gives the highlight a soft edge instead of a hard disc.
    val highlightGradient = Brush.radialGradient(
        colors = listOf(
            Color.White.copy(alpha = bubble.alpha * 0.8f),
            Color.White.copy(alpha = bubble.alpha * 0.4f),
            Color.White.copy(alpha = bubble.alpha * 0.1f),
            Color.Transparent
        ),
        center = highlightOffset,
        radius = highlightRadius
    )

    // Each later circle paints over the earlier ones: fill, highlight, small highlight, then both
    // rim strokes.
    drawCircle(
        brush = highlightGradient,
        radius = highlightRadius,
        center = highlightOffset
    )

    // Add secondary small highlight for extra realism
    val smallHighlightOffset = Offset(
        x = bubblePosition.x + bubbleRadius * 0.2f,
        y = bubblePosition.y - bubbleRadius * 0.6f
    )
    // The centre sits 0.63r from the bubble centre, so with radius 0.15r this dot reaches only
    // about 0.78r.
    val smallHighlightRadius = bubbleRadius * 0.15f

    // Every alpha here is scaled by bubble.alpha, so a bubble at alpha 0 leaves nothing visible.
    drawCircle(
        color = Color.White.copy(alpha = bubble.alpha * 0.3f),
        radius = smallHighlightRadius,
        center = smallHighlightOffset
    )

    // Subtle rim lighting
    drawCircle(
        color = bubble.color.copy(alpha = bubble.alpha * 0.6f),
        radius = bubbleRadius,
        center = bubblePosition,
        style = Stroke(width = 1.5f)
    )

    // Inner subtle stroke for extra glass effect
    drawCircle(
        color = Color.White.copy(alpha = bubble.alpha * 0.2f),
        radius = bubbleRadius * 0.95f,
        center = bubblePosition,
        style = Stroke(width = 1.0f)
    )
}

/**
 * Draw animated background gradient
 */
private fun DrawScope.drawBackground(gameTimeSeconds: Float) {
    val backgroundColors = AnimatedBackground.getAnimatedColors(gameTimeSeconds)

    // The gradient runs from the top to the full canvas height.
    val backgroundGradient = Brush.verticalGradient(
        colors = backgroundColors,
        startY = 0f,
        endY = size.height
    )

    // The background fills the whole canvas.
    drawRect(
        brush = backgroundGradient,
        topLeft = Offset.Zero,
        size = Size(size.width, size.height)
    )
}
