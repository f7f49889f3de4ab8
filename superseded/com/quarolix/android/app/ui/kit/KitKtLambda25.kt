/*
 * Draw callbacks that cast their argument to DrawScope and, by classId, draw a top border line,
 * the four corner brackets of a scan frame, or a ring mark, all colored from KoraColors. The width
 * is read from the high 32 bits of the packed size, and dp lengths are converted with toPx, so
 * every shape scales with the canvas and the screen density.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath_androidKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.quarolix.android.app.ui.CommonKt
import com.quarolix.android.app.ui.theme.KoraColors

class KitKtLambda25(
    val colors: KoraColors,
    val classId: Int,
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (classId) {
            // The line runs from (0,0) to (width,0) with a 1 dp stroke; for a 300×40 px canvas it
            // spans (0,0) to (300,0).
            0 -> {
                // Top border line; offsets are packed as two float bit patterns (x high, y low) in one Long.
                val scope = p1 as DrawScope
                scope.drawLine_NGM6Ib0(
                    colors.border,
                    (0.0f.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL),
                    (Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()).toRawBits().toLong() shl 32) or
                        (0.0f.toRawBits().toLong() and 0xffffffffL),
                    scope.toPx_0680j_4(1f),
                )
            }
            // Each bracket is an arm of length len along one edge, a quadratic curve of the given
            // radius around the corner, and an arm along the other edge; at density 1 the top-left
            // one goes (0,46) → (0,12) → curve → (12,0) → (46,0).
            1 -> {
                // Four rounded corner brackets of the scan frame, sized from the canvas width.
                val scope = p1 as DrawScope
                val arm = scope.toPx_0680j_4(4f)
                val `len` = scope.toPx_0680j_4(46f)
                val radius = scope.toPx_0680j_4(12f)
                // Only the width is read, so the bottom corners sit at y = s; on a canvas that is
                // not square they follow the width, not the height.
                val s = Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt())
                val c = colors.brandMint
                CommonKt.`ScanFrame$lambda$0$0$0$0$corner`(
                    scope,
                    c,
                    arm,
                    AndroidPath_androidKt.Path().apply {
                        moveTo(0.0f, `len`)
                        lineTo(0.0f, radius)
                        quadraticTo(
                            0.0f,
                            0.0f,
                            radius,
                            0.0f,
                        )
                        lineTo(`len`, 0.0f)
                    },
                )
                CommonKt.`ScanFrame$lambda$0$0$0$0$corner`(
                    scope,
                    c,
                    arm,
                    AndroidPath_androidKt.Path().apply {
                        // The top-right bracket mirrors the top-left one across x = s/2.
                        moveTo(s - `len`, 0.0f)
                        lineTo(s - radius, 0.0f)
                        quadraticTo(
                            s,
                            0.0f,
                            s,
                            radius,
                        )
                        lineTo(s, `len`)
                    },
                )
                CommonKt.`ScanFrame$lambda$0$0$0$0$corner`(
                    scope,
                    c,
                    arm,
                    AndroidPath_androidKt.Path().apply {
                        // The bottom-right bracket runs up the right edge and then along the
                        // bottom edge at y = s.
                        moveTo(s, s - `len`)
                        lineTo(s, s - radius)
                        quadraticTo(
                            s,
                            s,
                            s - radius,
                            s,
                        )
                        lineTo(s - `len`, s)
                    },
                )
                CommonKt.`ScanFrame$lambda$0$0$0$0$corner`(
                    scope,
                    c,
                    arm,
                    AndroidPath_androidKt.Path().apply {
                        moveTo(`len`, s)
                        lineTo(radius, s)
                        quadraticTo(
                            0.0f,
                            s,
                            0.0f,
                            s - radius,
                        )
                        lineTo(0.0f, s - `len`)
                    },
                )
            }
            else -> {
                // Ring mark; the light theme draws a translucent halo underneath.
                val scope = p1 as DrawScope
                // r scales a 120-unit design to the smaller canvas side: for 240 px, r = 2, giving
                // a 108 px circle radius, a 24 px halo stroke and a 10 px ring stroke.
                val `r` = Size.getMinDimension_impl(scope.getSize_NH_jbRc()) / 120.0f
                val circleRadius = 54.0f * `r`
                val glowStroke = 12.0f * `r`
                val dashStroke = 5.0f * `r`
                // Only the light theme draws the halo, in brandMint at 35% alpha, and it is drawn
                // first so the ring covers it.
                if (!colors.isDark) {
                    DrawScope.`drawCircle_VaOC9Bg$default`(
                        scope,
                        Color.`copy_wmQWz5c$default`(colors.brandMint, 0.35f),
                        circleRadius,
                        0L,
                        Stroke(glowStroke, 0.0f, 0, 0, 30),
                        108,
                    )
                }
                // The ring is drawn in onMark at the same radius as the halo but with the thinner
                // stroke.
                DrawScope.`drawCircle_VaOC9Bg$default`(
                    scope,
                    colors.onMark,
                    circleRadius,
                    0L,
                    Stroke(dashStroke, 0.0f, 0, 0, 30),
                    108,
                )
            }
        }
    }
}
