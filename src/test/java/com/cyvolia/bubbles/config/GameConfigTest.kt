/*
 * Checks the difficulty curves and the weighted size choice in GameConfig, the second by sampling.
 */
package com.cyvolia.bubbles.config

import com.cyvolia.bubbles.model.BubbleSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameConfigTest {
    @Test
    fun spawnIntervalShrinksAndSpeedGrowsWithDifficulty() {
        // Level 0 spawns every 300 to 800 ms.
        assertEquals(300L to 800L, GameConfig.getSpawnInterval(0))
        val (min, max) = GameConfig.getSpawnInterval(3)
        // At level 3 both bounds are 0.76 of level 0's: 228 and 608 ms.
        assertEquals(228.0, min.toDouble(), 1.0)
        assertEquals(608.0, max.toDouble(), 1.0)
        // Speed multiplier grows by 0.3 a level: 2.0 at 0, 2.9 at 3.
        assertEquals(2.0f, GameConfig.getBubbleSpeedMultiplier(0), 1e-6f)
        assertEquals(2.9f, GameConfig.getBubbleSpeedMultiplier(3), 1e-6f)
        assertEquals(0.6f, GameConfig.getSpeedVariation(), 1e-6f)
    }

    @Test
    fun weightedSizesFollowTheirWeights() {
        // 6000 draws make the heaviest size expected 2000 times, with 200 of slack.
        val counts = List(6000) { GameConfig.getWeightedBubbleSize() }.groupingBy { it }.eachCount()
        assertEquals(BubbleSize.values().toSet(), counts.keys)
        // Weights 1, 2, 3, 6, 8, 10 out of 30.
        assertTrue(counts.getValue(BubbleSize.TINY) < counts.getValue(BubbleSize.MEDIUM))
        assertTrue(counts.getValue(BubbleSize.LARGE) < counts.getValue(BubbleSize.MASSIVE))
        assertEquals(2000.0, counts.getValue(BubbleSize.MASSIVE).toDouble(), 200.0)
    }
}
