package com.cyvolia.bubbles.model

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import java.util.UUID

/**
 * Represents a single bubble with position, physics, and visual properties
 */
data class Bubble(
    val id: String = UUID.randomUUID().toString(),
    val position: Offset,
    val velocity: Offset,
    val size: BubbleSize,
    val color: Color,
    val alpha: Float = 1.0f,
    val speedMultiplier: Float = 1.0f,
    val createdTime: Long = System.currentTimeMillis()
)
