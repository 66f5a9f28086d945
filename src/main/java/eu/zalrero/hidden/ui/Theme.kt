/*
 * Picks colors from the system dark-mode flag in two separate ways. tg() returns one of two fixed
 * TgColors palettes for direct reads, while HiddenTheme builds a Material 3 color scheme and wraps
 * content in MaterialTheme. Each path calls isSystemInDarkTheme itself, and both follow that same
 * flag.
 */
package eu.zalrero.hidden.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The arguments are positional, so each color's role comes from TgColors' parameter order, and
 * reordering an entry moves that color to another role.
 */
private val LightTg = TgColors(
    Color(0xFF517DA2),
    Color(0xFFCFDDC1),
    Color(0xFFEFFDDE),
    Color(0xFFFFFFFF),
    Color(0xFF000000),
    Color(0xFFA0ACB6),
    Color(0xFF5DAE5A),
    Color(0xFF3390EC),
    Color(0x55000000),
    Color(0xFFFFFFFF),
)

private val DarkTg = TgColors(
    Color(0xFF17212B),
    Color(0xFF0E1621),
    Color(0xFF2B5278),
    Color(0xFF182533),
    Color(0xFFFFFFFF),
    Color(0xFF6D7F8F),
    Color(0xFF7DA8D3),
    Color(0xFF5EB5F7),
    Color(0x66000000),
    Color(0xFF17212B),
)

/** Read the palette for the current system theme. */
@Composable
fun tg(): TgColors = if (isSystemInDarkTheme()) DarkTg else LightTg

/** Per-user name accents. */
val NameColors = listOf(
    Color(0xFFE17076),
    Color(0xFF7BC862),
    Color(0xFFE5A64E),
    Color(0xFF65AADD),
    Color(0xFFA695E7),
    Color(0xFFEE7AAE),
    Color(0xFF6EC9CB),
    Color(0xFFFAA774),
)

@Composable
fun HiddenTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()

    val scheme = if (dark) {
        darkColorScheme(
            primary = Color(0xFF5EB5F7),
            onPrimary = Color.White,
            background = Color(0xFF17212B),
            surface = Color(0xFF17212B),
            surfaceVariant = Color(0xFF242F3D),
            surfaceContainerHigh = Color(0xFF242F3D),
        )
    } else {
        // The light scheme overrides fewer roles than the dark one, so surfaceVariant and
        // surfaceContainerHigh keep the Material defaults here.
        lightColorScheme(
            primary = Color(0xFF3390EC),
            onPrimary = Color.White,
            background = Color(0xFFF1F2F6),
            surface = Color.White,
        )
    }

    MaterialTheme(colorScheme = scheme, content = content)
}
