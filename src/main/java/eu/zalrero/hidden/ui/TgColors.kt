package eu.zalrero.hidden.ui

import androidx.compose.ui.graphics.Color

/** Colors used by the chat screen. */
data class TgColors(
    val header: Color,
    val chatBg: Color,
    val mine: Color,
    val other: Color,
    val text: Color,
    val meta: Color,
    val metaMine: Color,
    val accent: Color,
    val pill: Color,
    val inputBg: Color,
)
