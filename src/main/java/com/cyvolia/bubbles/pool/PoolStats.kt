/*
 * Read-only view of pool occupancy: the queued count, the cap and their ratio as a percentage.
 */
package com.cyvolia.bubbles.pool

data class PoolStats(
    val currentSize: Int,
    val maxSize: Int,
    val utilizationPercentage: Float
)
