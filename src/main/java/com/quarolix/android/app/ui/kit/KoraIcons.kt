/*
 * Builds the shell's line icons as vector images from SVG path text. icon turns each string it is
 * given into a separate stroked path on a 24 by 24 canvas, and circle produces path text for a
 * full circle so round parts can sit in the same argument list as plain paths. Each icon is built
 * once, when the object is first used, and is then held as a property.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * The shell's stroke icons, built as [ImageVector]s; every path carries
 * no fill and is stroked round with a 2dp stroke at 24dp.
 */
object KoraIcons {

    /** Builds one icon from SVG path strings, each its own stroked path. */
    fun icon(name: String, vararg paths: String): ImageVector {
        // The viewport and the default size are both 24, so one path unit is one dp when the icon
        // is drawn at its default size.
        val builder = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        // Each string becomes its own path, so round caps and joins apply to the ends of every
        // stroke, including short ones like the single dot in Info.
        for (p in paths) {
            // The stroke colour is fixed to black in the vector itself, and no path gets a fill.
            builder.addPath(
                pathData = addPathNodes(p),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        return builder.build()
    }

    /** SVG path data for a circle, drawn as two half-circle arcs. */
    fun circle(cx: Float, cy: Float, r: Float): String =
        "M" + (cx - r) + "," + cy + "a" + r + "," + r + " 0 1,0 " + (2 * r) + ",0" +
            "a" + r + "," + r + " 0 1,0 " + (-2 * r) + ",0"

    /**
     * Two paths: the upright bar, then an arc that leaves a gap at the top where the bar sits.
     */
    val Power = icon(
            "Power", "M12 3v8", "M6.3 7.5a8 8 0 1 0 11.4 0")
    /**
     * circle(12f, 12f, 9f) yields "M3.0,12.0a9.0,9.0 0 1,0 18.0,0a9.0,9.0 0 1,0 -18.0,0": start at
     * the left edge, arc 18 units right, then arc 18 units back.
     */
    val Globe = icon(
            "Globe", circle(12f, 12f, 9f), "M3 12h18",
            "M12 3a14 14 0 0 1 0 18a14 14 0 0 1 0-18")
    val Ticket = icon(
            "Ticket", "M4 7h16v3a2 2 0 0 0 0 4v3H4v-3a2 2 0 0 0 0-4z")
    /**
     * The hole is circle(12f, 10f, 2.2f), which starts at x 9.8 and spans 4.4 units.
     */
    val Pin = icon(
            "Pin", "M12 21s-6-5.6-6-11a6 6 0 0 1 12 0c0 5.4-6 11-6 11z",
            circle(12f, 10f, 2.2f))
    val Chevron = icon("Chevron", "M9 6l6 6-6 6")
    /**
     * Mirrors Chevron: the same three points, pointing left instead of right.
     */
    val Back = icon("Back", "M15 6l-6 6 6 6")
    val Info = icon(
            "Info", circle(12f, 12f, 9f), "M12 11v5", "M12 8h.01")
    val Alert = icon(
            "Alert", circle(12f, 12f, 9f), "M12 7.5v5.5", "M12 16.5h.01")
    val Wifi = icon(
            "Wifi", "M2 8.5a15 15 0 0 1 20 0", "M5 12a10.5 10.5 0 0 1 14 0",
            "M8.5 15.5a5.5 5.5 0 0 1 7 0", "M12 19h.01")
    /**
     * Draws the Wifi arcs broken around a diagonal slash.
     */
    val WifiOff = icon(
            "WifiOff", "M3 3l18 18", "M8.5 15.5a5.5 5.5 0 0 1 7 0",
            "M5 12a10.5 10.5 0 0 1 5.2-2.8", "M2 8.5a15 15 0 0 1 4.3-2.9",
            "M13.8 9.2A10.5 10.5 0 0 1 19 12", "M10.5 4.1A15 15 0 0 1 22 8.5", "M12 19h.01")
    val Scan = icon(
            "Scan", "M4 8V5a1 1 0 0 1 1-1h3", "M16 4h3a1 1 0 0 1 1 1v3",
            "M20 16v3a1 1 0 0 1-1 1h-3", "M8 20H5a1 1 0 0 1-1-1v-3", "M8 12h8")
    val Picture = icon(
            "Picture", "M5 4h14a1 1 0 0 1 1 1v14a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1V5a1 1 0 0 1 1-1z",
            circle(9f, 9f, 1.5f), "M20 15l-5-5L5 20")
    val Share = icon(
            "Share", "M12 15V3", "M7 8l5-5 5 5", "M5 13v6a1 1 0 0 0 1 1h12a1 1 0 0 0 1-1v-6")
    val External = icon(
            "External", "M14 4h6v6", "M20 4l-9 9", "M18 14v5a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1V7a1 1 0 0 1 1-1h5")
}
