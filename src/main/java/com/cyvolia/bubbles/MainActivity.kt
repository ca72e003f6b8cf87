/*
 * Starts the app as one Compose activity; the window is set up (screen kept awake, system bars
 * hidden) before enableEdgeToEdge and setContent run.
 */
package com.cyvolia.bubbles

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.cyvolia.bubbles.ui.GameScreen
import com.cyvolia.bubbles.ui.theme.BubblesTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreenMode()
        enableEdgeToEdge()
        setContent {
            BubblesTheme { GameScreen() }
        }
    }
    
    private fun setupFullscreenMode() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        // Lets content draw behind the bar areas instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        
        // A swipe from a screen edge shows the bars briefly over the content, and they hide again
        // afterwards.
        windowInsetsController.systemBarsBehavior = 
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

/**
 * Preview that renders an empty BubblesTheme for the IDE preview pane.
 */
@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    BubblesTheme {

    }
}
