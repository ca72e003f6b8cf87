package com.cyvolia.bubbles.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Heads-up display over the canvas: the pop count, Start and a Pause/Resume toggle. It has no
 * pointer handling of its own, so taps outside the buttons reach the canvas beneath.
 */
@Composable
fun GameHUD(
    popCount: Int,
    isPaused: Boolean,
    isPlaying: Boolean,
    onPauseToggle: () -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = "Pops: $popCount", style = MaterialTheme.typography.titleLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onReset) {
                Text("Start")
            }
            // Disabled while no game is playing, so the toggle then does nothing.
            Button(onClick = onPauseToggle, enabled = isPlaying) {
                Text(if (isPaused) "Resume" else "Pause")
            }
        }
    }
}
