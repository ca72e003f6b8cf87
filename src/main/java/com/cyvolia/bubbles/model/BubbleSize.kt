package com.cyvolia.bubbles.model

/**
 * Defines the 6 bubble size configurations with specific radius and speed values
 */
enum class BubbleSize(val radius: Float, val speed: Float) {
    /**
     * Larger radius always pairs with lower speed across the six sizes.
     */
    TINY(20f, 3.5f),
    SMALL(35f, 2.8f), 
    MEDIUM(55f, 2.2f),
    LARGE(80f, 1.8f),
    HUGE(110f, 1.4f),
    MASSIVE(140f, 1.0f)
}
