/*
 * Preview that renders an empty BubblesTheme for the IDE preview pane.
 */
@file:JvmName("MainActivityKt")

package com.cyvolia.bubbles

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.cyvolia.bubbles.ui.theme.BubblesTheme

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    BubblesTheme {

    }
}
