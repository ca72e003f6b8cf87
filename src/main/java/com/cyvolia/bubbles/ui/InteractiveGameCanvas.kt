/*
 * Renders a bubble game screen in Compose: first a vertical gradient background driven by
 * gameTimeSeconds, then each bubble drawn by BubbleRenderer inside a clip. The interactive canvas
 * passes each tap, together with the canvas pixel size, to a remembered TouchInputHandler in a
 * coroutine; that handler decides whether to call onBubbleTapped. The static canvas only draws.
 * Both canvases use the private drawBackground helper first, so bubbles always paint over the
 * background.
 */
package com.cyvolia.bubbles.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import com.cyvolia.bubbles.input.TouchInputHandler
import com.cyvolia.bubbles.model.Bubble
import kotlinx.coroutines.launch

@Composable
fun InteractiveGameCanvas(
    bubbles: List<Bubble>,
    onBubbleTapped: (Offset) -> Unit,
    isGameActive: Boolean = true,
    gameTimeSeconds: Float = 0f,
    modifier: Modifier = Modifier
) {
    // remember keeps one handler across recompositions, so its touch state carries over from tap
    // to tap until it is reset.
    val touchHandler = remember { TouchInputHandler() }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    
    // Reset touch state once the game becomes inactive
    LaunchedEffect(isGameActive) {
        if (!isGameActive) {
            touchHandler.resetTouchState()
        }
    }
    
    Canvas(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(isGameActive) {
                // pointerInput is keyed on isGameActive, so this block restarts whenever the flag
                // changes. While the game is inactive, no tap detector is installed and taps do
                // nothing.
                if (isGameActive) {
                    detectTapGestures { offset ->
                        scope.launch {
                            // Here size is the pointer input area's IntSize in pixels, the same
                            // space as the tap offset. The tap is only handed over; any check
                            // happens inside the handler.
                            touchHandler.processTouchInput(
                                touchPosition = offset,
                                screenWidth = size.width.toFloat(),
                                screenHeight = size.height.toFloat(),
                                onValidTouch = onBubbleTapped
                            )
                        }
                    }
                }
            }
    ) {
        // Draw animated background
        drawBackground(gameTimeSeconds)
        
        // Draw all bubbles with optimized rendering
        if (isGameActive) {
            // clipRect with no arguments clips to the whole canvas, so bubbles that reach past an
            // edge are cut off there.
            clipRect {
                bubbles.forEach { bubble ->
                    with(BubbleRenderer) { renderOptimizedBubble(bubble) }
                }
            }
        }
    }
}

/**
 * Draws the animated background gradient.
 */
private fun DrawScope.drawBackground(gameTimeSeconds: Float) {
    // The colors depend only on gameTimeSeconds, so the gradient changes only when the caller
    // passes a new time.
    val animatedColors = AnimatedBackground.getAnimatedColors(gameTimeSeconds)
    
    // Draw vertical gradient background  
    val backgroundGradient = Brush.verticalGradient(
        colors = animatedColors,
        startY = 0f,
        endY = size.height
    )
    
    // Fills the full draw area from the top-left corner, giving a complete backdrop before any
    // bubbles are drawn.
    drawRect(
        brush = backgroundGradient,
        topLeft = Offset.Zero,
        size = Size(size.width, size.height)
    )
}

/**
 * Static version of the game canvas for when we don't need interactivity.
 */
@Composable
fun StaticGameCanvas(
    bubbles: List<Bubble>,
    gameTimeSeconds: Float = 0f,
    modifier: Modifier = Modifier
) {
    // Bubbles here are always drawn, whereas the interactive canvas skips them while the game is
    // inactive.
    Canvas(
        modifier = modifier.fillMaxSize()
    ) {
        // Draw animated background
        drawBackground(gameTimeSeconds)
        
        // Draw all bubbles (no interactivity)  
        clipRect {
            bubbles.forEach { bubble ->
                with(BubbleRenderer) { renderOptimizedBubble(bubble) }
            }
        }
    }
}
