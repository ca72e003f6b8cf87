/*
 * Draws one bubble onto a Compose DrawScope. Bubbles whose bounding box lies wholly off the canvas
 * are skipped, and the rest get one of three detail tiers by BubbleSize. The three largest sizes
 * get a four-stop gradient, two highlights and a double rim; MEDIUM gets three stops, one
 * highlight and a thin rim; SMALL and TINY get two stops and one white dot. Every layer's opacity
 * is scaled by the bubble's alpha, and later layers paint over the base fill drawn first.
 */
package com.cyvolia.bubbles.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.cyvolia.bubbles.model.Bubble
import com.cyvolia.bubbles.model.BubbleSize

/**
 * Renders bubbles with level-of-detail optimization for better performance.
 * Simple bubbles = quick rendering, larger bubbles = better quality.
 */
object BubbleRenderer {
    
    /**
     * Renders a bubble with appropriate quality based on its size.
     */
    fun DrawScope.renderOptimizedBubble(bubble: Bubble) {
        // This is a member extension of the object, so callers need BubbleRenderer in scope, e.g.
        // with(BubbleRenderer), inside a draw block. The radius comes from the size tier, so all
        // bubbles of one size share it.
        val center = bubble.position
        val radius = bubble.size.radius
        
        // Skip if bubble is off-screen (culling optimization)
        if (!isBubbleVisible(center, radius)) return
        
        when (bubble.size) {
            BubbleSize.MASSIVE, BubbleSize.HUGE, BubbleSize.LARGE -> {
                drawHighQualityBubble(bubble)
            }
            BubbleSize.MEDIUM -> {
                drawMediumQualityBubble(bubble)
            }
            BubbleSize.SMALL, BubbleSize.TINY -> {
                drawSimpleBubble(bubble)
            }
        }
    }
    
    /**
     * Tests the bubble's bounding square, so partly visible bubbles are still drawn. Example:
     * center.x = -30 with radius 20 gives -10 < 0, so that bubble is skipped.
     */
    private fun DrawScope.isBubbleVisible(center: Offset, radius: Float): Boolean {
        return !(center.x + radius < 0 || 
                 center.x - radius > size.width ||
                 center.y + radius < 0 || 
                 center.y - radius > size.height)
    }
    
    private fun DrawScope.drawHighQualityBubble(bubble: Bubble) {
        val center = bubble.position
        val radius = bubble.size.radius
        
        // Base gradient
        val baseGradient = Brush.radialGradient(
            colors = listOf(
                bubble.color.copy(alpha = bubble.alpha * 0.15f),
                bubble.color.copy(alpha = bubble.alpha * 0.3f),
                bubble.color.copy(alpha = bubble.alpha * 0.6f),
                bubble.color.copy(alpha = bubble.alpha * 0.85f)
            ),
            center = center,
            radius = radius
        )
        drawCircle(baseGradient, radius, center)
        
        // Highlight
        addPrimaryHighlight(center, radius, bubble.alpha)
        
        // Secondary highlight
        addSecondaryHighlight(center, radius, bubble.alpha)
        
        // Rim effects
        addRimEffects(center, radius, bubble.color, bubble.alpha)
    }
    
    /**
     * This tier is the high tier without the secondary highlight and inner rim. Its rim is 1 px
     * wide whatever the radius, since DrawScope widths are in pixels.
     */
    private fun DrawScope.drawMediumQualityBubble(bubble: Bubble) {
        val center = bubble.position
        val radius = bubble.size.radius
        
        // Simplified gradient
        val gradient = Brush.radialGradient(
            colors = listOf(
                bubble.color.copy(alpha = bubble.alpha * 0.2f),
                bubble.color.copy(alpha = bubble.alpha * 0.5f),
                bubble.color.copy(alpha = bubble.alpha * 0.8f)
            ),
            center = center,
            radius = radius
        )
        drawCircle(gradient, radius, center)
        
        // Simple highlight
        addPrimaryHighlight(center, radius, bubble.alpha)
        
        // Basic rim
        drawCircle(
            color = bubble.color.copy(alpha = bubble.alpha * 0.5f),
            radius = radius,
            center = center,
            style = Stroke(width = 1f)
        )
    }
    
    private fun DrawScope.drawSimpleBubble(bubble: Bubble) {
        val center = bubble.position
        val radius = bubble.size.radius
        
        // Single-color gradient
        val gradient = Brush.radialGradient(
            colors = listOf(
                bubble.color.copy(alpha = bubble.alpha * 0.3f),
                bubble.color.copy(alpha = bubble.alpha * 0.7f)
            ),
            center = center,
            radius = radius
        )
        // After this base fill comes a flat white dot, offset up-left by 0.3 radius with a 0.3
        // radius. It reaches about 0.72 radius from the center, so it stays inside the bubble.
        drawCircle(gradient, radius, center)
        
        // Just one highlight dot
        drawCircle(
            color = Color.White.copy(alpha = 0.4f * bubble.alpha),
            radius = radius * 0.3f,
            center = Offset(
                center.x - radius * 0.3f,
                center.y - radius * 0.3f
            )
        )
    }
    
    private fun DrawScope.addPrimaryHighlight(center: Offset, radius: Float, alpha: Float) {
        // The center moves up-left by 0.35 radius on each axis. With the 0.45 radius, the far edge
        // sits about 0.35·√2 + 0.45 ≈ 0.95 radius out, still inside the bubble.
        val highlightCenter = Offset(
            center.x - radius * 0.35f,
            center.y - radius * 0.35f
        )
        val highlightRadius = radius * 0.45f
        
        // Ending in Transparent lets the highlight fade with no hard edge.
        val highlightGradient = Brush.radialGradient(
            colors = listOf(
                Color.White.copy(alpha = alpha * 0.8f),
                Color.White.copy(alpha = alpha * 0.3f),
                Color.Transparent
            ),
            center = highlightCenter,
            radius = highlightRadius
        )
        
        drawCircle(
            brush = highlightGradient,
            radius = highlightRadius,
            center = highlightCenter
        )
    }
    
    private fun DrawScope.addSecondaryHighlight(center: Offset, radius: Float, alpha: Float) {
        // This point lies about 0.63 radius from the center, above and to the right of the primary
        // highlight; the 0.12 radius dot reaches about 0.75 radius.
        val smallHighlightCenter = Offset(
            center.x + radius * 0.2f,
            center.y - radius * 0.6f
        )
        
        drawCircle(
            color = Color.White.copy(alpha = alpha * 0.25f),
            radius = radius * 0.12f,
            center = smallHighlightCenter
        )
    }
    
    /**
     * Strokes are centered on the path, so the 1.5 px outer rim extends 0.75 px past the radius;
     * the white inner rim at 0.95 radius sits just inside it.
     */
    private fun DrawScope.addRimEffects(center: Offset, radius: Float, color: Color, alpha: Float) {
        // Outer rim
        drawCircle(
            color = color.copy(alpha = alpha * 0.6f),
            radius = radius,
            center = center,
            style = Stroke(width = 1.5f)
        )
        
        // Inner rim
        drawCircle(
            color = Color.White.copy(alpha = alpha * 0.15f),
            radius = radius * 0.95f,
            center = center,
            style = Stroke(width = 0.8f)
        )
    }
}
