/*
 * Tests BubblePool: released bubbles are kept up to the pool size and handed back first in, first
 * out, with new fields but their id and speed multiplier, and a new bubble is made when the pool
 * is empty or cleared.
 */
package com.cyvolia.bubbles.pool

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.cyvolia.bubbles.model.Bubble
import com.cyvolia.bubbles.model.BubbleSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BubblePoolTest {
    /**
     * A size of 2 lets a third release show the cap.
     */
    private val pool = BubblePool(maxPoolSize = 2)
    /**
     * createdTime 0 and speed 1.5 mark what a reuse keeps and what it renews.
     */
    private fun old() = Bubble(position = Offset.Zero, velocity = Offset.Zero, size = BubbleSize.TINY,
        color = Color.Red, speedMultiplier = 1.5f, createdTime = 0L)
    private fun acquire() = pool.acquire(Offset(1f, 2f), Offset(3f, 4f), BubbleSize.HUGE, Color.Blue, 0.9f)

    @Test
    fun acquireReusesAReleasedBubbleWithNewFieldsAndAFreshCreatedTime() {
        val released = old()
        pool.release(released)
        val reused = acquire()
        assertEquals(released.id, reused.id)
        // Position, velocity, size, colour and alpha come from acquire; the speed multiplier is
        // kept from the released bubble.
        assertEquals(listOf(Offset(1f, 2f), Offset(3f, 4f), BubbleSize.HUGE, Color.Blue, 0.9f, 1.5f),
            listOf(reused.position, reused.velocity, reused.size, reused.color, reused.alpha, reused.speedMultiplier))
        assertTrue(reused.createdTime > 0L)
        // The pool is now empty, so this acquire makes a bubble with a new id.
        assertNotEquals(released.id, acquire().id)
    }

    @Test
    fun releaseKeepsAtMostThePoolSizeAndClearEmptiesIt() {
        val bubbles = List(3) { old() }
        bubbles.forEach(pool::release)
        // The third release is not kept; utilization is 2 of 2.
        assertEquals(PoolStats(currentSize = 2, maxSize = 2, utilizationPercentage = 100f), pool.poolStats)
        // The first two released come back in release order.
        assertEquals(bubbles.take(2).map { it.id }, List(2) { acquire().id })
        pool.release(bubbles[2])
        // One of two slots full is 50.
        assertEquals(50f, pool.poolStats.utilizationPercentage)
        pool.clear()
        assertEquals(0, pool.poolStats.currentSize)
        // After clear, the released bubble is gone and acquire makes a new one.
        assertNotEquals(bubbles[2].id, acquire().id)
    }
}
