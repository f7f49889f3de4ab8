/*
 * Paints a two-layer brand glow into any DrawScope that invokes it. Each call builds two radial
 * gradient brushes from the scope's current size, then fills the whole area with each in turn, so
 * the glow rescales when the size changes.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.quarolix.android.app.ui.theme.KoraColors

/** Paints two radial glows: mint from the top-right, blue from the left edge. */
class BrandGlowDraw(
    private val colors: KoraColors,
    private val mintAlpha: Float,
    private val blueAlpha: Float,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // The mint centre sits at 85% of the width and 6% of the height above the top edge. On a
        // 400×800 scope it lands at (340, -48) with radius 420 and fades to transparent.
        val mint =
            Brush.radialGradient(
                colors = listOf(colors.brandMint.copy(alpha = mintAlpha), Color.Transparent),
                center = Offset(scope.size.width * 0.85f, -scope.size.height * 0.06f),
                radius = scope.size.width * 1.05f,
            )
        scope.drawRect(mint)
        val blue =
            Brush.radialGradient(
                colors = listOf(colors.brandBlue.copy(alpha = blueAlpha), Color.Transparent),
                center = Offset(-scope.size.width * 0.1f, scope.size.height * 0.08f),
                radius = scope.size.width * 1.05f,
            )
        // Drawn second, so the blue glow lies over the mint wherever the two overlap.
        scope.drawRect(blue)
    }
}
