/*
 * Corner radii in three steps: 8, 14 and 20 dp.
 */
package com.quarolix.android.app.ui.theme

import androidx.compose.ui.unit.dp

/** Radius ladder. */
object KoraRadius {
    val xs = 8.dp
    val sm = 14.dp
    val md = 20.dp
}
