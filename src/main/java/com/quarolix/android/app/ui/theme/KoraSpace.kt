package com.quarolix.android.app.ui.theme

import androidx.compose.ui.unit.dp

/** Spacing scale. */
object KoraSpace {
    // A 4dp grid: 4, 8, 12, 16, then 24, 32 and 48 for larger gaps.
    val s1 = 4.dp
    val s2 = 8.dp
    val s3 = 12.dp
    val s4 = 16.dp
    val s5 = 24.dp
    val s6 = 32.dp
    /**
     * s7 (48dp) is the top inset of the redeem screen.
     */
    val s7 = 48.dp
}
