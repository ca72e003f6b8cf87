/*
 * Creates, moves and hit-tests bubbles without holding a list of its own: callers pass the current
 * list in and get back a new list or a single bubble. spawnBubble places a weighted-size bubble
 * just off the top, left or right edge with a random color and an inward velocity. updateBubbles
 * advances positions by elapsed time and drops bubbles that have left the screen. checkCollision
 * returns the bubble latest in the list under a touch. Invalid sizes, bad time steps or exceptions
 * make each method return null or the unchanged input.
 */
package com.cyvolia.bubbles.engine

import android.util.Log
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.cyvolia.bubbles.config.GameConfig
import com.cyvolia.bubbles.model.Bubble
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random

class BubbleEngine {
    
    companion object {
        private const val TAG = "BubbleEngine"
        /**
         * These bounds equal GameConfig's constants and are inclusive at both ends, so a 0x0 size
         * fails the check.
         */
        private const val MAX_SCREEN_SIZE: Int = 10_000
        private const val MIN_SCREEN_SIZE: Int = 100
    }

    private val random: Random = Random

    fun spawnBubble(screenWidth: Int, screenHeight: Int): Bubble? {
        if (!isValidScreenSize(screenWidth, screenHeight)) {
            Log.w(TAG, "Invalid screen dimensions: ${screenWidth}x${screenHeight}")
            return null
        }

        return try {
            val size = GameConfig.getWeightedBubbleSize()
            // 0 is top, 1 is left and 2 is right; no bubble enters from the bottom.
            val spawnSide = random.nextInt(3)
            
            // Add speed variation for organic movement
            val speedVariation = 1.0f + (random.nextFloat() - 0.5f) * GameConfig.getSpeedVariation()
            val adjustedSpeed = size.speed * speedVariation
            
            val (startPos, velocity) = when (spawnSide) {
                // Top
                0 -> {
                    val x = random.nextFloat() * screenWidth
                    // Starting one radius outside the edge lets the bubble slide into view, and
                    // updateBubbles keeps it because its margin is two radii.
                    val y = -size.radius
                    // Sideways drift lies between -2 and 2 per baseline frame.
                    val vx = (random.nextFloat() - 0.5f) * GameConfig.BUBBLE_DRIFT_RANGE
                    val vy = adjustedSpeed
                    Pair(Offset(x, y), Offset(vx, vy))
                }
                
                // Left
                1 -> {
                    val x = -size.radius
                    val y = random.nextFloat() * screenHeight
                    val vx = adjustedSpeed
                    val vy = (random.nextFloat() - 0.5f) * GameConfig.BUBBLE_DRIFT_RANGE
                    Pair(Offset(x, y), Offset(vx, vy))
                }
                
                // Right
                else -> {
                    val x = screenWidth + size.radius
                    val y = random.nextFloat() * screenHeight
                    val vx = -adjustedSpeed
                    val vy = (random.nextFloat() - 0.5f) * GameConfig.BUBBLE_DRIFT_RANGE
                    Pair(Offset(x, y), Offset(vx, vy))
                }
            }

            val color = generateBubbleColor()
            // Alpha lies in 0.8 up to 1.0.
            val alpha = random.nextFloat() * 0.2f + 0.8f

            Bubble(
                position = startPos,
                velocity = velocity,
                size = size,
                color = color,
                alpha = alpha,
                speedMultiplier = speedVariation
            )
            
        } catch (e: Exception) {
            Log.e(TAG, "Error spawning bubble: ${e.message}")
            null
        }
    }

    fun updateBubbles(
        bubbles: List<Bubble>,
        deltaTime: Long,
        screenWidth: Int,
        screenHeight: Int
    ): List<Bubble> {
        if (!isValidScreenSize(screenWidth, screenHeight)) {
            Log.w(TAG, "Invalid screen size in updateBubbles: ${screenWidth}x${screenHeight}")
            return bubbles
        }

        if (deltaTime < 0) {
            Log.w(TAG, "Negative deltaTime: $deltaTime")
            return bubbles
        }

        // Entries past MAX_BUBBLES are dropped, keeping the first 45 in list order.
        val limitedBubbles = if (bubbles.size > GameConfig.MAX_BUBBLES) {
            Log.w(TAG, "Bubble limit exceeded: ${bubbles.size}, limiting to ${GameConfig.MAX_BUBBLES}")
            bubbles.take(GameConfig.MAX_BUBBLES)
        } else {
            bubbles
        }

        return try {
            // The clamp means a 500 ms stall moves bubbles as if only 100 ms had passed, which
            // avoids large jumps.
            val deltaSeconds = (deltaTime.toFloat() / 1000f)
                .coerceIn(0f, 0.1f)

            limitedBubbles.mapNotNull { bubble ->
                try {
                    // Difficulty 0 is passed, so the factor is speedMultiplier times 2.0. For
                    // example, velocity.x 3 with speedMultiplier 1.0 over a 16 ms step moves 3 *
                    // 0.016 * 60 * 2.0 = 5.76 px.
                    val adjustedSpeedMultiplier = bubble.speedMultiplier * 
                                                GameConfig.getBubbleSpeedMultiplier(0)
                    
                    // Velocities are per frame at a 60 fps baseline
                    val newPosition = Offset(
                        bubble.position.x + (bubble.velocity.x * deltaSeconds * 60f * adjustedSpeedMultiplier),
                        bubble.position.y + (bubble.velocity.y * deltaSeconds * 60f * adjustedSpeedMultiplier)
                    )

                    // A NaN or infinite position drops that bubble instead of keeping it in the
                    // list.
                    if (!newPosition.isValid()) {
                        Log.w(TAG, "Invalid bubble position calculated: $newPosition")
                        return@mapNotNull null
                    }

                    // A margin of two radii keeps freshly spawned bubbles, which sit one radius
                    // outside; a bubble that passes beyond this band is removed.
                    val margin = bubble.size.radius * 2
                    val isOnScreen = newPosition.x > -margin && 
                                   newPosition.x < screenWidth + margin &&
                                   newPosition.y > -margin && 
                                   newPosition.y < screenHeight + margin

                    if (isOnScreen) {
                        // copy leaves the input bubble untouched, so callers get a new list.
                        bubble.copy(position = newPosition)
                    } else {
                        null
                    }
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Error updating bubble ${bubble.id}: ${e.message}")
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in updateBubbles: ${e.message}")
            bubbles
        }
    }

    fun checkCollision(touchPosition: Offset, bubbles: List<Bubble>): Bubble? {
        if (!touchPosition.isValid()) {
            Log.w(TAG, "Invalid touch position: $touchPosition")
            return null
        }

        return try {
            // Searching from the end means that where bubbles overlap, the one later in the list
            // wins.
            bubbles
                .reversed()
                .firstOrNull { bubble ->
                    try {
                        val distanceFromCenter = sqrt(
                            (touchPosition.x - bubble.position.x).pow(2) +
                            (touchPosition.y - bubble.position.y).pow(2)
                        )

                        // The edge is inclusive. A bubble at (100, 100) with radius 40 is hit by a
                        // touch at (124, 132), exactly 40 away, but missed at (130, 130), about
                        // 42.4 away.
                        distanceFromCenter <= bubble.size.radius
                        
                    } catch (e: Exception) {
                        Log.e(TAG, "Error calculating collision for bubble ${bubble.id}: ${e.message}")
                        false
                    }
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error in checkCollision: ${e.message}")
            null
        }
    }

    private fun isValidScreenSize(width: Int, height: Int): Boolean {
        return width in MIN_SCREEN_SIZE..MAX_SCREEN_SIZE && 
               height in MIN_SCREEN_SIZE..MAX_SCREEN_SIZE
    }

    /**
     * Treats an offset as usable only when both coordinates are neither NaN nor infinite.
     */
    private val Offset.isValid: Boolean
        get() = !x.isNaN() && !y.isNaN() && x.isFinite() && y.isFinite()

    fun getMaxBubbles(): Int = GameConfig.MAX_BUBBLES

    private fun generateBubbleColor(): Color {
        return try {
            val colors = listOf(
                Color(0xFF87CEEB),
                Color(0xFFFFB6C1),
                Color(0xFF98FB98),
                Color(0xFFDDA0DD),
                Color(0xFFF0E68C),
                Color(0xFFFFE4B5),
                Color(0xFFB0E0E6),
                Color(0xFFFFA07A),
                Color(0xFF20B2AA),
                Color(0xFFDC143C),
            )
            
            // Uniform pick among the ten fixed colors; the fallback below is the first entry of
            // the list.
            colors.random()
        } catch (e: Exception) {
            Log.e(TAG, "Error generating bubble color: ${e.message}")
            Color(0xFF87CEEB)
        }
    }
}
