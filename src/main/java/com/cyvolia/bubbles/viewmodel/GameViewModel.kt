package com.cyvolia.bubbles.viewmodel

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyvolia.bubbles.audio.AudioManager
import com.cyvolia.bubbles.config.GameConfig
import com.cyvolia.bubbles.engine.BubbleEngine
import com.cyvolia.bubbles.model.Bubble
import com.cyvolia.bubbles.model.GameState
import com.cyvolia.bubbles.performance.PerformanceMonitor
import com.cyvolia.bubbles.utils.ErrorHandler
import com.cyvolia.bubbles.utils.GameTimer
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Keeps the game state and bubble list as two flows the UI observes, and runs two coroutines in
 * viewModelScope: a frame loop that moves bubbles and advances time, and a spawn loop that adds
 * bubbles. Each loop checks isPlaying and isPaused on every pass and ends once they say the game
 * is not running.
 */
class GameViewModel(application: Application) : AndroidViewModel(application) {
    
    private val bubbleEngine = BubbleEngine()
    private val audioManager = AudioManager(application)
    
    /**
     * Only this class writes to the flows and outsiders get read-only views; every change replaces
     * the value with a copy of the state.
     */
    private val _gameState = MutableStateFlow(GameState())
    val gameState: StateFlow<GameState> = _gameState.asStateFlow()
    
    /**
     * The list is always replaced with a new list (filter, plus or the engine's result) and never
     * changed in place.
     */
    private val _bubbles = MutableStateFlow<List<Bubble>>(emptyList())
    val bubbles: StateFlow<List<Bubble>> = _bubbles.asStateFlow()
    
    private var lastUpdateTime = System.currentTimeMillis()
    /**
     * This is the wall-clock time at which gameTimeSeconds would be zero, and the elapsed time is
     * currentTime minus it.
     */
    private var gameStartTime = 0L
    /**
     * These handles let pause, stop and onCleared cancel the loops; starting a loop first cancels
     * its old job, so at most one of each runs.
     */
    private var gameLoopJob: Job? = null
    private var bubbleSpawnJob: Job? = null
    private val random = Random.Default
    
    companion object {
        private const val TARGET_FPS = 60
        /**
         * Integer division gives 16.
         */
        private const val FRAME_TIME_MS = 1000L / TARGET_FPS // ~16ms per frame
    }
    
    init {
        // Sounds load once here, before any tap can call playPopSound.
        audioManager.preloadSounds()
    }
    
    fun startGame() {
        // A call made while a game is running does nothing, so the loops are not restarted and the
        // time is not cleared.
        if (_gameState.value.isPlaying) return
        
        // Only the time is cleared. popCount and the screen size carry over, and the time must be
        // zero before startGameLoop because the loop derives gameStartTime from it.
        _gameState.value = _gameState.value.copy(
            isPlaying = true,
            isPaused = false,
            gameTimeSeconds = 0f
        )
        
        startGameLoop()
        startBubbleSpawning()
    }
    
    fun pauseGame() {
        if (_gameState.value.isPlaying && !_gameState.value.isPaused) {
            // The flag is set before the jobs are cancelled, so a loop pass already under way
            // fails its while check.
            _gameState.value = _gameState.value.copy(isPaused = true)
            audioManager.pauseAudio()
            gameLoopJob?.cancel()
            bubbleSpawnJob?.cancel()
        }
    }
    
    fun resumeGame() {
        if (_gameState.value.isPlaying && _gameState.value.isPaused) {
            // isPaused has to be false before the loops start, or their while conditions fail at
            // once and they end without running a frame.
            _gameState.value = _gameState.value.copy(isPaused = false)
            audioManager.resumeAudio()
            startGameLoop()
            startBubbleSpawning()
        }
    }
    
    fun stopGame() {
        // The bubbles are cleared, but popCount and gameTimeSeconds stay until the next startGame.
        _gameState.value = _gameState.value.copy(isPlaying = false, isPaused = false)
        gameLoopJob?.cancel()
        bubbleSpawnJob?.cancel()
        _bubbles.value = emptyList()
    }
    
    fun onBubbleTapped(position: Offset) {
        if (!_gameState.value.isPlaying || _gameState.value.isPaused) return
        
        try {
            val processingStartTime = System.currentTimeMillis()
            
            val currentBubbles = _bubbles.value
            // The engine returns at most one bubble for the tap; null is a miss, and then nothing
            // changes.
            val poppedBubble = bubbleEngine.checkCollision(position, currentBubbles)
            
            if (poppedBubble != null) {
                // Remove popped bubble
                _bubbles.value = currentBubbles.filter { it.id != poppedBubble.id }
                
                // Update pop count
                _gameState.value = _gameState.value.copy(popCount = _gameState.value.popCount + 1)
                
                // Play sound
                audioManager.playPopSound()
                
                // Performance monitoring
                val processingTime = System.currentTimeMillis() - processingStartTime
                // The measured time covers only the collision check, the removal, the count update
                // and the sound call.
                ErrorHandler.logPerformanceWarning("Bubble tap processing", processingTime, GameConfig.TOUCH_RESPONSE_TARGET_MS) // 50ms threshold
            }
        } catch (e: Exception) {
            // Exceptions are logged here and not passed on, so a failed tap leaves the game
            // running.
            ErrorHandler.handleException("onBubbleTapped", e)
        }
    }
    
    fun updateScreenSize(width: Int, height: Int) {
        try {
            // Validate screen dimensions
            if (!ErrorHandler.validateGameState(width, height, _bubbles.value.size, bubbleEngine.getMaxBubbles())) {
                // When validation fails, the previous size stays; while it is still 0, both loops
                // skip moving and spawning.
                return
            }
            
            _gameState.value = _gameState.value.copy(
                screenWidth = width,
                screenHeight = height
            )
        } catch (e: Exception) {
            ErrorHandler.handleException("updateScreenSize", e)
        }
    }
    
    /**
     * Get current frame rate for performance monitoring
     */
    fun getCurrentFPS(): Float {
        // GameTimer takes the frame times the game loop records on each pass.
        return GameTimer.getCurrentFPS()
    }
    
    /**
     * Check if performance is within acceptable limits
     */
    fun isPerformanceGood(): Boolean {
        return GameTimer.isPerformanceGood()
    }
    
    private fun startGameLoop() {
        gameLoopJob?.cancel()
        gameLoopJob = viewModelScope.launch {
            // lastUpdateTime is reset when the loop starts, so after a resume the first deltaTime
            // does not include the time spent paused and bubbles do not jump. gameStartTime is set
            // so that the elapsed time goes on from gameTimeSeconds: 0 for a new game (startGame
            // clears it), where it stood for a resume.
            lastUpdateTime = System.currentTimeMillis()
            // Example: gameTimeSeconds 12.5 with the clock at 100000 gives gameStartTime 87500, so
            // a frame at 100016 reports 12.516.
            gameStartTime = lastUpdateTime - (_gameState.value.gameTimeSeconds * 1000).toLong()
            
            // Reset performance tracking
            GameTimer.resetPerformanceTracking()
            // The stats restart on every loop start, so a pause gap never appears as a long frame.
            PerformanceMonitor.reset()
            
            while (_gameState.value.isPlaying && !_gameState.value.isPaused) {
                val frameStartTime = System.currentTimeMillis()
                
                val currentTime = System.currentTimeMillis()
                val deltaTime = currentTime - lastUpdateTime
                lastUpdateTime = currentTime
                
                // Update elapsed time
                val elapsedTime = (currentTime - gameStartTime) / 1000f
                
                // Update bubble positions
                if (_gameState.value.screenWidth > 0 && _gameState.value.screenHeight > 0) {
                    // deltaTime is in milliseconds since the previous frame. Until a screen size
                    // is known, positions are not updated, but the time still advances.
                    val updatedBubbles = bubbleEngine.updateBubbles(
                        _bubbles.value,
                        deltaTime,
                        _gameState.value.screenWidth,
                        _gameState.value.screenHeight
                    )
                    _bubbles.value = updatedBubbles
                }
                
                // Update game state
                _gameState.value = _gameState.value.copy(gameTimeSeconds = elapsedTime)
                
                // Performance monitoring
                val frameEndTime = System.currentTimeMillis()
                // frameTime covers only this frame's work, while deltaTime also includes the
                // previous frame's wait; the recorders get deltaTime and the pacing gets
                // frameTime.
                val frameTime = frameEndTime - frameStartTime
                
                GameTimer.recordFrameTime(deltaTime)
                PerformanceMonitor.recordFrameTime(deltaTime)
                
                // Record memory usage periodically (every ~1 second)
                if (System.currentTimeMillis() % 1000 < 50) { // Within 50ms of 1-second mark
                    // This runs only while the clock's millisecond part is under 50. For example,
                    // 12345020 % 1000 = 20 records, and 12345600 does not.
                    PerformanceMonitor.recordMemoryUsage()
                }
                
                // The pacing gets the work time so GameTimer can decide how long to wait before
                // the next frame.
                GameTimer.maintainFrameRate(frameTime)
            }
            
            // Log performance summary when game stops
            PerformanceMonitor.logPerformanceSummary()
        }
    }
    
    private fun startBubbleSpawning() {
        bubbleSpawnJob?.cancel()
        bubbleSpawnJob = viewModelScope.launch {
            while (_gameState.value.isPlaying && !_gameState.value.isPaused) {
                // Only spawn if under limit
                if (_bubbles.value.size < bubbleEngine.getMaxBubbles()) {
                    // The size is read fresh on each pass, so a later updateScreenSize call takes
                    // effect on the next spawn.
                    val screenWidth = _gameState.value.screenWidth
                    val screenHeight = _gameState.value.screenHeight
                    
                    // Ensure screen dimensions are valid before spawning
                    if (screenWidth > 0 && screenHeight > 0) {
                        // A null result adds nothing.
                        val newBubble = bubbleEngine.spawnBubble(screenWidth, screenHeight)
                        newBubble?.let {
                            _bubbles.value = _bubbles.value + it
                        }
                    }
             
                }
                // nextLong excludes the upper bound. The wait also happens when nothing was
                // spawned, so a full screen or a missing size is checked again after it.
                val delayTime = random.nextLong(GameConfig.MIN_SPAWN_INTERVAL_MS, GameConfig.MAX_SPAWN_INTERVAL_MS) // Random delay between spawns (300-800ms)
                // delay suspends and is cancellable, so cancelling the job from pause or stop ends
                // the spawn loop here.
                delay(delayTime)
            }
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        gameLoopJob?.cancel()
        bubbleSpawnJob?.cancel()
        // The jobs are cancelled first, and then the audio is released, because the view model is
        // not used again.
        audioManager.release()
    }
}
