/*
 * Defines the app's text styles as a data class in which every property has a default. KoraType()
 * with no arguments yields the full set, and copy() can replace single styles. The four
 * headline-style entries use SpaceGrotesk, the code style uses monospace, and the rest use the
 * default font.
 */
package com.quarolix.android.app.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Line heights follow size times a ratio: body 16 × 1.55 = 24.8 sp, small 13 × 1.45 = 18.85 sp,
 * heading 22 × 1.25 = 27.5 sp. Eyebrow's ratio of 1.0 makes its line box equal its 11.5 sp size.
 * Letter spacing in em scales with size, so -0.03 em on the 40 sp display is -1.2 sp.
 */
data class KoraType(
    val display: TextStyle = TextStyle(
        fontFamily = SpaceGrotesk,
        fontWeight = FontWeight.Bold,
        fontSize = 40.sp,
        lineHeight = 44.sp,
        letterSpacing = (-0.03).em,
    ),
    val title: TextStyle = TextStyle(
        fontFamily = SpaceGrotesk,
        fontWeight = FontWeight.SemiBold,
        fontSize = 28.sp,
        lineHeight = 32.sp,
        letterSpacing = (-0.02).em,
    ),
    val heading: TextStyle = TextStyle(
        fontFamily = SpaceGrotesk,
        fontWeight = FontWeight.SemiBold,
        fontSize = 22.sp,
        lineHeight = 27.5.sp,
        letterSpacing = (-0.02).em,
    ),
    val eyebrow: TextStyle = TextStyle(
        fontFamily = SpaceGrotesk,
        fontWeight = FontWeight.Bold,
        fontSize = 11.5.sp,
        lineHeight = 11.5.sp,
        letterSpacing = 0.1.em,
    ),
    val body: TextStyle = TextStyle(
        fontSize = 16.sp,
        lineHeight = 24.8.sp,
    ),
    val label: TextStyle = TextStyle(
        fontSize = 15.sp,
        lineHeight = 19.5.sp,
        fontWeight = FontWeight.SemiBold,
    ),
    val small: TextStyle = TextStyle(
        fontSize = 13.sp,
        lineHeight = 18.85.sp,
    ),
    val code: TextStyle = TextStyle(
        fontFamily = FontFamily.Monospace,
        fontSize = 13.sp,
        lineHeight = 19.5.sp,
    ),
)
