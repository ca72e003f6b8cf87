/*
 * Recycles Bubble objects up to maxPoolSize. release queues a bubble while the counter is below
 * the cap. acquire polls one and copies it with the requested motion and look, or builds a new
 * Bubble when the queue is empty. poolSize counts the queued entries alongside the
 * ConcurrentLinkedQueue, and poolStats reports that count against the cap.
 */
package com.cyvolia.bubbles.pool

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.cyvolia.bubbles.model.Bubble
import com.cyvolia.bubbles.model.BubbleSize
import java.util.concurrent.ConcurrentLinkedQueue

class BubblePool(private val maxPoolSize: Int = 50) {
    private val pool = ConcurrentLinkedQueue<Bubble>()
    /**
     * acquire, release and clear keep this count in step with poll, offer and clear on the queue.
     */
    private var poolSize = 0

    fun acquire(
        position: Offset,
        velocity: Offset,
        size: BubbleSize,
        color: Color,
        alpha: Float = 1f
    ): Bubble {
        // A reused bubble keeps every field that is not overwritten here, and gets a fresh
        // createdTime.
        return pool.poll()?.let {
            poolSize--
            it.copy(
                position = position,
                velocity = velocity,
                size = size,
                color = color,
                alpha = alpha,
                createdTime = System.currentTimeMillis()
            )
        } ?: Bubble(
            position = position,
            velocity = velocity,
            size = size,
            color = color,
            alpha = alpha
        )
    }

    fun release(bubble: Bubble) {
        // Past the cap the bubble is dropped: with the default of 50, a release while 50 are
        // already queued is ignored.
        if (poolSize < maxPoolSize) {
            pool.offer(bubble)
            poolSize++
        }
    }

    fun clear() {
        pool.clear()
        poolSize = 0
    }

    /**
     * For example, 25 queued out of the default 50 reports 50% utilization.
     */
    val poolStats: PoolStats
        get() = PoolStats(
            currentSize = poolSize,
            maxSize = maxPoolSize,
            utilizationPercentage = (poolSize.toFloat() / maxPoolSize) * 100f
        )
}
