/*
 * Tests BubbleEngine's three steps one at a time: spawning off a screen edge, moving and pruning
 * bubbles by elapsed time, and hit-testing a tap against a list. Bubbles here are built directly
 * so positions, velocities and order are exact.
 */
package com.cyvolia.bubbles.engine

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.cyvolia.bubbles.model.Bubble
import com.cyvolia.bubbles.model.BubbleSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BubbleEngineTest {
    /**
     * A fresh engine per test, since JUnit makes a new instance for each method.
     */
    private val engine = BubbleEngine()

    /**
     * Defaults to TINY, radius 20, standing still.
     */
    private fun bubble(x: Float, y: Float, vx: Float = 0f, vy: Float = 0f, size: BubbleSize = BubbleSize.TINY) =
        Bubble(position = Offset(x, y), velocity = Offset(vx, vy), size = size, color = Color.Red)

    @Test
    fun spawnRefusesSizesOutside100To10000AndEntersOneRadiusBeyondTopLeftOrRight() {
        // Width and height must each be 100 to 10000, both ends included.
        assertNull(engine.spawnBubble(99, 500))
        assertNull(engine.spawnBubble(500, 10_001))
        assertNotNull(engine.spawnBubble(100, 10_000))

        // Same width as the spawn calls below, to check the right-edge position.
        val width = 500f
        val sides = mutableSetOf<String>()
        val colors = mutableSetOf<Color>()
        // 300 spawns are enough to reach every side and every colour.
        repeat(300) {
            val b = engine.spawnBubble(500, 800)!!
            val r = b.size.radius
            val side = when {
                // Each side's velocity points inward.
                b.position.y == -r -> "top".also { assertTrue(b.velocity.y > 0) }
                b.position.x == -r -> "left".also { assertTrue(b.velocity.x > 0) }
                b.position.x == width + r -> "right".also { assertTrue(b.velocity.x < 0) }
                else -> error("not one radius off an edge: ${b.position}")
            }
            sides += side
            colors += b.color
            assertTrue(b.alpha in 0.8f..1.0f)
        }
        assertEquals(setOf("top", "left", "right"), sides)
        // Spawn colours come from a set of ten.
        assertEquals(10, colors.size)
    }

    @Test
    fun updateMovesByElapsedTimeClampedTo100Ms() {
        val start = bubble(100f, 100f, vx = 3f)
        // 3 px a baseline frame, 60 frames a second, speed multiplier 2.0.
        assertEquals(105.76f, engine.updateBubbles(listOf(start), 16, 500, 800)[0].position.x, 0.001f)
        // 500 ms is clamped to 100 ms: 360 px a second times 0.1 s is 36 px, x 136.
        assertEquals(136f, engine.updateBubbles(listOf(start), 500, 500, 800)[0].position.x, 0.001f)
    }

    @Test
    fun updateReturnsItsInputForNegativeTimeOrBadSize() {
        val bubbles = listOf(bubble(100f, 100f, vx = 3f))
        // A negative time or a width under 100 returns the same list object, unmoved.
        assertSame(bubbles, engine.updateBubbles(bubbles, -1, 500, 800))
        assertSame(bubbles, engine.updateBubbles(bubbles, 16, 50, 800))
    }

    @Test
    fun updateDropsBubblesTwoRadiiPastAnEdgeAndKeepsTheFirst45() {
        // TINY has radius 20: the band ends 40 px beyond each edge.
        val entering = bubble(-20f, 100f, vx = 1f)
        // 539 is 39 px past the right edge at 500, still inside the 40 px band.
        val inBand = bubble(520f + 19f, 100f)
        // At exactly two radii past the left edge the bubble is dropped, so the band's end is
        // excluded.
        val left = bubble(-40f, 100f)
        // 841 is 41 px past the bottom at 800, beyond the band.
        val below = bubble(100f, 841f)
        assertEquals(
            listOf(entering.id, inBand.id),
            engine.updateBubbles(listOf(entering, inBand, left, below), 0, 500, 800).map { it.id }
        )

        val many = List(50) { bubble(100f, 100f) }
        // Fifty survivors are cut to the first 45 in order.
        assertEquals(many.take(45).map { it.id }, engine.updateBubbles(many, 16, 500, 800).map { it.id })
    }

    @Test
    fun collisionCountsTheEdgeAndPicksTheLatestOfOverlappingBubbles() {
        val lower = bubble(100f, 100f)
        val upper = bubble(105f, 100f)
        // The tap is 20 px from the centre, exactly the radius, and still hits.
        assertSame(lower, engine.checkCollision(Offset(112f, 116f), listOf(lower)))
        // About 21.2 px away, just outside the radius.
        assertNull(engine.checkCollision(Offset(115f, 115f), listOf(lower)))
        // When both bubbles contain the point, the later one in the list wins.
        assertSame(upper, engine.checkCollision(Offset(100f, 100f), listOf(lower, upper)))
        // A NaN coordinate never hits.
        assertNull(engine.checkCollision(Offset(Float.NaN, 100f), listOf(lower)))
    }
}
