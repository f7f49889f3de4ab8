package com.quarolix.android.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The Kora palette. Argument order matches field order.
 */
data class KoraColors(
    // Surfaces
    val bg: Color,
    val bgSoft: Color,
    val panel: Color,
    val panel2: Color,
    val glass: Color,
    val glass2: Color,

    // Lines
    val border: Color,
    val borderStrong: Color,

    // Foreground
    val text: Color,
    val textDim: Color,
    val muted: Color,

    // Link and brand hues
    val link: Color,
    val brandBlue: Color,
    val brandMint: Color,

    // Brand
    val primary: Color,
    val primary600: Color,
    val onPrimary: Color,
    val accent: Color,

    // Content on the gradient
    val onGrad: Color,

    // Severity
    val warn: Color,
    val danger: Color,

    // Logo
    val logoNight: Color,
    val glow: Color,

    // The mark colour on the logo
    val onMark: Color,

    val isDark: Boolean,
) {
    /** The shared gradient from brandMint to primary. */
    val gradient: Brush
        get() = Brush.linearGradient(listOf(brandMint, primary))
}
