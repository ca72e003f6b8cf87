package com.cyvolia.bubbles.input

import android.util.Log
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Handles touch input events with <50ms response time target
 */
class TouchInputHandler {
    
    companion object {
        private const val TOUCH_RESPONSE_TARGET_MS = 50L
        private const val DEBOUNCE_TIME_MS = 50L
        private const val MIN_TOUCH_DISTANCE = 10f // pixels
    }
    
    private var lastTouchTime = 0L
    private var lastTouchPosition = Offset.Zero
    private val touchMutex = Mutex()
    
    /**
     * Processes touch input with debouncing and position filtering
     * @param touchPosition The position of the touch
     * @param screenWidth Screen width for bounds checking
     * @param screenHeight Screen height for bounds checking  
     * @param onValidTouch Callback for valid touch processing
     * @return True if touch was processed, false if debounced/filtered
     */
    suspend fun processTouchInput(
        touchPosition: Offset,
        screenWidth: Float,
        screenHeight: Float,
        onValidTouch: (Offset) -> Unit
    ): Boolean {
        // The mutex keeps the read and update of lastTouchTime and lastTouchPosition atomic across
        // concurrent callers; onValidTouch runs while the lock is held.
        return touchMutex.withLock {
            val currentTime = System.currentTimeMillis()
            
            // Position bounds checking
            if (!isValidTouchPosition(touchPosition, screenWidth, screenHeight)) {
                return@withLock false
            }
            
            // Debouncing check
            if (shouldDebounceTouch(currentTime, touchPosition)) {
                return@withLock false
            }
            
            // Update tracking state
            lastTouchTime = currentTime
            // Only accepted touches update this state, so filtered touches never extend the
            // debounce window.
            lastTouchPosition = touchPosition
            
            // Measure processing time
            val startProcessing = System.currentTimeMillis()
            
            // Process the valid touch
            onValidTouch(touchPosition)
            
            // Verify we met the response time target
            val processingTime = System.currentTimeMillis() - startProcessing
            // Exceeding the target is only logged; the touch still counts as processed.
            if (processingTime > TOUCH_RESPONSE_TARGET_MS) {
                Log.w(
                    "TouchInputHandler", 
                    "Touch processing took ${processingTime}ms (target: ${TOUCH_RESPONSE_TARGET_MS}ms)"
                )
            }
            
            true
        }
    }
    
    /**
     * Checks if touch position is within valid screen bounds
     */
    private fun isValidTouchPosition(
        position: Offset, 
        screenWidth: Float, 
        screenHeight: Float
    ): Boolean {
        // Edges are inclusive, so a touch exactly at width or height is accepted.
        return position.x >= 0 && position.x <= screenWidth &&
               position.y >= 0 && position.y <= screenHeight
    }
    
    /**
     * Implements touch debouncing to prevent rapid-fire touches
     */
    private fun shouldDebounceTouch(currentTime: Long, touchPosition: Offset): Boolean {
        val timeSinceLastTouch = currentTime - lastTouchTime
        
        // Only touches within the debounce window are candidates for filtering
        if (timeSinceLastTouch >= DEBOUNCE_TIME_MS) {
            // Both timestamps come from currentTimeMillis, so a 50 ms gap or more always passes
            // regardless of position.
            return false
        }
        
        // Distance-based debouncing (allow rapid touches if they're spread out)
        val distance = kotlin.math.sqrt(
            (touchPosition.x - lastTouchPosition.x) * (touchPosition.x - lastTouchPosition.x) +
            (touchPosition.y - lastTouchPosition.y) * (touchPosition.y - lastTouchPosition.y)
        )
        
        // A touch inside the window is dropped only if it lands under 10 px from the last accepted
        // one; e.g. 6 px away after 30 ms is dropped, 12 px away is kept.
        return distance < MIN_TOUCH_DISTANCE
    }
    
    /**
     * Resets debouncing state
     */
    fun resetTouchState() {
        // With lastTouchTime at zero, the next touch is far outside the debounce window and is
        // always accepted.
        lastTouchTime = 0L
        lastTouchPosition = Offset.Zero
    }
    
    /**
     * Gets time since last touch
     */
    fun getTimeSinceLastTouch(): Long = System.currentTimeMillis() - lastTouchTime
    
    /**
     * Gets the last touch position
     */
    fun getLastTouchPosition(): Offset = lastTouchPosition
}
