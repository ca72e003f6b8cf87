package com.cyvolia.bubbles.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyvolia.bubbles.viewmodel.GameViewModel

/**
 * Main game screen that combines the canvas rendering and HUD.
 * 
 * This screen manages:
 * - Screen size detection
 * - Real-time canvas rendering of bubbles
 * - HUD display with pop count and controls
 * - Touch input handling
 * - Lifecycle management (pause on background, stop on destroy)
 */
@Composable
fun GameScreen(
    viewModel: GameViewModel = viewModel(),
    modifier: Modifier = Modifier
) {
    // Both flows are collected separately, so the HUD and canvas recompose when either the game
    // state or the bubble list changes.
    val gameState by viewModel.gameState.collectAsState()
    val bubbles by viewModel.bubbles.collectAsState()
    
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    
    // Update screen size when configuration changes
    LaunchedEffect(configuration.screenWidthDp, configuration.screenHeightDp) {
        // Size comes from the configuration in dp converted to pixels and truncated with toInt;
        // for example 411dp at density 2.625 gives 1078.875, reported as 1078.
        val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }.toInt()
        val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }.toInt()
        viewModel.updateScreenSize(screenWidthPx, screenHeightPx)
    }
    
    // Handle lifecycle events
    val lifecycleOwner = LocalLifecycleOwner.current
    
    // Keyed on the lifecycle owner, so a new owner removes the old observer and registers a fresh
    // one; removing it in onDispose keeps a left screen from pausing or stopping the game.
    DisposableEffect(lifecycleOwner) {
        // The lambda reads gameState through the delegated property on each event, so it sees the
        // latest collected state rather than the value at registration.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    // Pause game when app goes to background
                    if (gameState.isPlaying && !gameState.isPaused) {
                        viewModel.pauseGame()
                    }
                }
                // stopGame runs from the host's destroy event, so a configuration change that
                // destroys the activity also stops the game.
                Lifecycle.Event.ON_DESTROY -> {
                    // Clean up resources
                    viewModel.stopGame()
                }
                else -> {}
            }
        }
        
        lifecycleOwner.lifecycle.addObserver(observer)
        
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Full-screen game canvas
        InteractiveGameCanvas(
            bubbles = bubbles,
            onBubbleTapped = viewModel::onBubbleTapped,
            isGameActive = gameState.isPlaying && !gameState.isPaused,
            gameTimeSeconds = gameState.gameTimeSeconds,
            modifier = Modifier.fillMaxSize()
        )
        
        // HUD overlay
        GameHUD(
            popCount = gameState.popCount,
            isPaused = gameState.isPaused,
            isPlaying = gameState.isPlaying,
            onPauseToggle = {
                if (gameState.isPaused) {
                    // The toggle branches on the last collected isPaused, so it always flips
                    // relative to what the HUD is showing.
                    viewModel.resumeGame()
                } else {
                    viewModel.pauseGame()
                }
            },
            onReset = viewModel::startGame,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Preview version of the game screen for development and testing
 */
@Composable
fun GameScreenPreview(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Static canvas for preview
        StaticGameCanvas(
            bubbles = emptyList(),
            gameTimeSeconds = 0f,
            modifier = Modifier.fillMaxSize()
        )
        
        // Static HUD for preview
        GameHUD(
            popCount = 0,
            isPaused = false,
            isPlaying = false,
            onPauseToggle = { },
            onReset = { },
            modifier = Modifier.fillMaxSize()
        )
    }
}
