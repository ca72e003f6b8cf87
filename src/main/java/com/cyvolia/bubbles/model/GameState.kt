package com.cyvolia.bubbles.model

/**
 * Represents the current game state including pause status, pop count, screen size and game time
 */
data class GameState(
    val isPlaying: Boolean = false,
    val isPaused: Boolean = false,
    val popCount: Int = 0,
    val screenWidth: Int = 0,
    val screenHeight: Int = 0,
    val gameTimeSeconds: Float = 0f
)
