/*
 * Packs three small drawing and semantics callbacks into one function object keyed by an integer,
 * and reuses a single Long as either a packed color or a packed offset depending on the branch.
 * The caller must pass the receiver type that its branch casts to (DrawScope, CacheDrawScope or
 * SemanticsConfiguration), or the cast throws.
 */
package com.quarolix.android.app.ui.kit

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandleInfoKey
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsConfiguration

// DrawScope / CacheDrawScope / SemanticsConfiguration 三個形狀的委派，依 `$primitive` 分派：
// 0 以 `color` 繪製四角星路徑，1 繪製以 `color` 著色的游標握把，
// 其餘將 `color` 的打包值作為位置寫入游標握把語意。
internal class DrawLambda(
    private val `$primitive`: Int,
    private val color: Long,
) : Function1<Any?, Any> {
    override operator fun invoke(p1: Any?): Any {
        when (`$primitive`) {
            0 -> {
                val drawWithContent = p1 as DrawScope
                // The star is laid out on a 24-unit grid scaled to the shorter side. For a 48×96
                // area, s is 2 and cx is 24, so the tips land at (24,0), (48,24), (24,48) and
                // (0,24), inside the top-left square.
                val s = drawWithContent.size.minDimension / 24f
                val path = Path()
                val cx = s * 12f
                path.moveTo(cx, 0f)
                // The control points lie on the centre side of each straight tip-to-tip line, so
                // every edge bows inward.
                path.cubicTo(s * 13f, s * 7f, s * 17f, s * 11f, s * 24f, cx)
                path.cubicTo(s * 17f, s * 13f, s * 13f, s * 17f, cx, s * 24f)
                path.cubicTo(s * 11f, s * 17f, s * 7f, s * 13f, 0f, cx)
                path.cubicTo(s * 7f, s * 11f, s * 11f, s * 7f, cx, 0f)
                path.close()
                drawWithContent.drawPath(path, Color(color.toULong()))
            }
            1 -> {
                val onDrawWithContent = p1 as CacheDrawScope
                // 握把尺寸取快取寬度的一半
                val size = onDrawWithContent.size.width / 2f
                val handleDrawable =
                    PickVisualMedia.createHandleImage(
                        onDrawWithContent,
                        size,
                    )
                // SrcIn tints only the opaque pixels of the handle image with the color.
                val colorFilter = BlendModeColorFilter(Color(color.toULong()), BlendMode.SrcIn)
                // This branch returns the DrawResult from onDrawWithContent instead of Unit.
                // Content is drawn first, so the handle appears on top of it.
                return onDrawWithContent.onDrawWithContent {
                    drawContent()
                    drawHandleImage(handleDrawable, size, colorFilter)
                }
            }
            else -> {
                val semantics = p1 as SemanticsConfiguration
                semantics[SelectionHandleInfoKey] =
                    SelectionHandleInfo(
                        handle = Handle.Cursor,
                        position = Offset(color),
                        anchor = SelectionHandleAnchor.Middle,
                        visible = true,
                    )
            }
        }
        return Unit
    }
}
