/*
 * Collects the game's tuning constants in one object and derives difficulty-dependent values from
 * them. Spawn intervals shrink and bubble speed grows linearly with a difficulty level. Bubble
 * sizes are drawn by weighted random choice over the six spawn-weight constants.
 */
package com.cyvolia.bubbles.config

import com.cyvolia.bubbles.model.BubbleSize
import kotlin.random.Random

object GameConfig {
    
    // Screen and performance thresholds
    const val MAX_SCREEN_SIZE: Int = 10000
    const val MIN_SCREEN_SIZE: Int = 100

    const val TARGET_FPS: Int = 60
    /**
     * About one frame at 60 fps: 1000 / 60 is 16.67, kept as 16 ms.
     */
    const val FRAME_TIME_MS: Long = 16
    const val PERFORMANCE_SAMPLE_SIZE: Int = 60
    
    // Bubble management limits
    const val MAX_BUBBLES: Int = 45
    
    // Touch handling and timing
    const val TOUCH_DEBOUNCE_TIME_MS: Long = 30
    const val TOUCH_RESPONSE_TARGET_MS: Long = 50
    const val MIN_TOUCH_DISTANCE: Float = 8f
    
    // Spawning configuration
    const val MIN_SPAWN_INTERVAL_MS: Long = 300
    const val MAX_SPAWN_INTERVAL_MS: Long = 800
    const val DIFFICULTY_RAMP_INTERVAL_MS: Long = 30000
    const val SPAWN_RATE_INCREASE_PER_LEVEL: Float = 0.8f
    const val MAX_DIFFICULTY_LEVEL: Int = 3
    
    // Physics and movement
    const val BUBBLE_SPEED_MULTIPLIER: Float = 2.0f
    const val BUBBLE_DRIFT_RANGE: Float = 4f
    const val SPEED_VARIATION_RANGE: Float = 0.6f
    
    // Rendering
    const val BUBBLE_ALPHA_MIN: Float = 0.75f
    const val BUBBLE_ALPHA_MAX: Float = 0.95f
    const val ANIMATION_DURATION_MS: Long = 150
    
    // Audio configuration
    const val MAX_AUDIO_STREAMS: Int = 8
    const val AUDIO_FADE_DURATION_MS: Long = 100
    
    // Memory management
    const val MEMORY_WARNING_THRESHOLD: Float = 0.80f
    
    // Bubble spawning weights
    const val TINY_SPAWN_WEIGHT: Int = 1
    const val SMALL_SPAWN_WEIGHT: Int = 2
    const val MEDIUM_SPAWN_WEIGHT: Int = 3
    const val LARGE_SPAWN_WEIGHT: Int = 6
    const val HUGE_SPAWN_WEIGHT: Int = 8
    const val MASSIVE_SPAWN_WEIGHT: Int = 10
    
    const val BUBBLE_MARGIN_MULTIPLIER: Float = 1.5f
    
    /**
     * Calculate spawn interval based on difficulty level
     */
    fun getSpawnInterval(difficultyLevel: Int): Pair<Long, Long> {
        // Each level cuts both bounds by 8 percent. Level 0 keeps 300..800 ms; level 3 gives a
        // multiplier near 0.76, roughly 228..608 ms, and toLong truncates fractions.
        val rateMultiplier = 1.0f - (difficultyLevel * SPAWN_RATE_INCREASE_PER_LEVEL * 0.1f)
        return Pair(
            (MIN_SPAWN_INTERVAL_MS * rateMultiplier).toLong(),
            (MAX_SPAWN_INTERVAL_MS * rateMultiplier).toLong()
        )
    }
    
    /**
     * Calculate bubble speed multiplier based on difficulty level
     */
    fun getBubbleSpeedMultiplier(difficultyLevel: Int): Float {
        // Linear in level: 2.0 at level 0 and 2.9 at level 3.
        return BUBBLE_SPEED_MULTIPLIER + (difficultyLevel * 0.3f)
    }
    
    /**
     * Speed variation range used for bubble diversity
     */
    fun getSpeedVariation(): Float {
        return SPEED_VARIATION_RANGE
    }
    
    /**
     * Calculate weighted random bubble size based on spawn weights
     */
    fun getWeightedBubbleSize(): BubbleSize {
        val totalWeight = TINY_SPAWN_WEIGHT + SMALL_SPAWN_WEIGHT + MEDIUM_SPAWN_WEIGHT + 
                         LARGE_SPAWN_WEIGHT + HUGE_SPAWN_WEIGHT + MASSIVE_SPAWN_WEIGHT
        
        // randomValue lies in 0..29, and each size owns a slice of that range as long as its
        // weight.
        val randomValue = Random.nextInt(totalWeight)
        var cumulativeWeight = 0
        
        val sizeWeights = listOf(
            BubbleSize.TINY to TINY_SPAWN_WEIGHT,
            BubbleSize.SMALL to SMALL_SPAWN_WEIGHT,
            BubbleSize.MEDIUM to MEDIUM_SPAWN_WEIGHT,
            BubbleSize.LARGE to LARGE_SPAWN_WEIGHT,
            BubbleSize.HUGE to HUGE_SPAWN_WEIGHT,
            BubbleSize.MASSIVE to MASSIVE_SPAWN_WEIGHT
        )

        // Running sums are 1, 3, 6, 12, 20, 30; for example randomValue 5 is first below 6 and
        // yields MEDIUM, while 25 falls through to MASSIVE.
        for ((size, weight) in sizeWeights) {
            cumulativeWeight += weight
            if (randomValue < cumulativeWeight) {
                return size
            }
        }
        
        // Reached only if the loop finishes, which cannot happen while randomValue stays below the
        // summed total.
        return BubbleSize.MEDIUM
    }
    
}
