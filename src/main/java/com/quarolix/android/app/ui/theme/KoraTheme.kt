/*
 * Builds the app theme from two hand-written palettes and one set of text styles. KoraTheme picks
 * the dark or light KoraColors from isDark, which defaults to the system dark-mode setting. It
 * maps some of those colors and some KoraType styles onto a Material 3 color scheme and
 * Typography. It then provides the palette and styles through LocalKoraColors and LocalKoraType
 * before calling MaterialTheme. Content can therefore read either the Kora values directly or
 * their Material equivalents, and both come from the same values.
 */
package com.quarolix.android.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.quarolix.android.R

/**
 * The arguments are positional, so each one's place decides which KoraColors property it fills.
 * Because most are of type Color, swapping two of them still compiles.
 */
val DarkKoraColors = KoraColors(
    Color(0xFF070B17),
    Color(0xFF0D1329),
    Color(0xFF111936),
    Color(0xFF182247),
    Color(0x0AFFFFFF),
    Color(0x12FFFFFF),
    Color(0x17FFFFFF),
    Color(0x29FFFFFF),
    Color(0xFFEEF2FF),
    Color(0xFFA6B1D4),
    Color(0xFF8D99C0),
    Color(0xFF9DB8FF),
    Color(0xFF3D66E0),
    Color(0xFF3BEAB3),
    Color(0xFF5B8CFF),
    Color(0xFF4A78F0),
    Color(0xFF071022),
    Color(0xFF3BEAB3),
    Color(0xFF071022),
    Color(0xFFF5B042),
    Color(0xFFFF6B6B),
    Color(0xFF020B23),
    Color(0x473BEAB3),
    Color(0xFF3BEAB3),
    true,
)

/**
 * This palette must keep the same argument order as DarkKoraColors, since both fill the same
 * KoraColors properties.
 */
val LightKoraColors = KoraColors(
    Color(0xFFF5F7FD),
    Color(0xFFEBEFF9),
    Color(0xFFFFFFFF),
    Color(0xFFE2E8F6),
    Color(0x0A0B1330),
    Color(0x120B1330),
    Color(0x1A0B1330),
    Color(0x2E0B1330),
    Color(0xFF0B1330),
    Color(0xFF3A4568),
    Color(0xFF56618A),
    Color(0xFF2F58D6),
    Color(0xFF3D66E0),
    Color(0xFF3BEAB3),
    Color(0xFF2F58D6),
    Color(0xFF2849B5),
    Color(0xFFFFFFFF),
    Color(0xFF076B4F),
    Color(0xFF071022),
    Color(0xFF8A5100),
    Color(0xFFB52633),
    Color(0xFF020B23),
    Color(0x2E076B4F),
    Color(0xFF076B4F),
    false,
)

// Space Grotesk, bundled in res/font; used by the headline-style KoraType styles.
val SpaceGrotesk = FontFamily(
    Font(R.font.space_grotesk_semibold, FontWeight.SemiBold),
    Font(R.font.space_grotesk_bold, FontWeight.Bold),
)

/**
 * This default applies when a composable reads the palette outside any KoraTheme. Being static, a
 * change in the provided value recomposes the whole provided subtree.
 */
val LocalKoraColors = staticCompositionLocalOf { DarkKoraColors }
/**
 * The default here is built from the same constructor defaults as the value KoraTheme provides.
 */
val LocalKoraType = staticCompositionLocalOf { KoraType() }

@Composable
fun KoraTheme(
    isDark: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colors = if (isDark) DarkKoraColors else LightKoraColors
    // A new instance is built on each recomposition, but as a data class made only of defaults it
    // compares equal to the last one.
    val type = KoraType()

    // Both branches pass identical arguments. Material roles not listed here fall back to the dark
    // or light builder's own defaults.
    val colorScheme = if (isDark) {
        darkColorScheme(
            primary = colors.primary,
            onPrimary = colors.onPrimary,
            background = colors.bg,
            onBackground = colors.text,
            surface = colors.panel,
            onSurface = colors.text,
            surfaceVariant = colors.panel2,
            onSurfaceVariant = colors.textDim,
            inverseSurface = colors.text,
            inverseOnSurface = colors.bg,
            error = colors.danger,
            outline = colors.borderStrong,
        )
    } else {
        lightColorScheme(
            primary = colors.primary,
            onPrimary = colors.onPrimary,
            background = colors.bg,
            onBackground = colors.text,
            surface = colors.panel,
            onSurface = colors.text,
            surfaceVariant = colors.panel2,
            onSurfaceVariant = colors.textDim,
            inverseSurface = colors.text,
            inverseOnSurface = colors.bg,
            error = colors.danger,
            outline = colors.borderStrong,
        )
    }

    // Only some slots are filled: body serves both bodyLarge and bodyMedium, and label serves both
    // titleMedium and labelLarge. The display, eyebrow and code styles have no Material slot.
    val typography = Typography(
        headlineMedium = type.title,
        titleLarge = type.heading,
        titleMedium = type.label,
        bodyLarge = type.body,
        bodyMedium = type.body,
        bodySmall = type.small,
        labelLarge = type.label,
    )

    // The locals wrap MaterialTheme, so content sees the same palette through LocalKoraColors and
    // MaterialTheme.colorScheme.
    CompositionLocalProvider(
        LocalKoraColors provides colors,
        LocalKoraType provides type,
    ) {
        MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
    }
}
