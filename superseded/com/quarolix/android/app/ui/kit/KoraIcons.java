/*
 * Builds a fixed set of stroke-only icons once, when the class loads, by handing SVG path strings
 * to icon, which turns each string into nodes and appends one black, 2-wide stroked path per
 * string to a 24 by 24 vector. circle produces path strings for round parts, so shapes like the
 * ring in Globe, Info and Alert are built the same way as hand-written paths.
 */
package com.quarolix.android.app.ui.kit;

import androidx.compose.runtime.NestedContentMap;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.VectorPath;
import androidx.compose.ui.internal.InlineClassHelperKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

/**
 * The shell's stroke icons, built as [ImageVector]s; every path carries
 * no fill and is stroked round with a 2dp stroke at 24dp.
 */
public abstract class KoraIcons {

    /**
     * Makes one builder per call and appends the paths in argument order, so later strings are
     * drawn over earlier ones; with no strings the built vector holds no paths.
     */
    public static ImageVector icon(String name, String... paths) {
        // The viewport matches the 24 by 24 default size, so path coordinates map one to one onto
        // the icon's own units.
        ImageVector.Builder builder = new ImageVector.Builder(name, 24f, 24f, 24f, 24f, 0L, 0, false, 224);
        for (String p : paths) {
            List nodes;
            // A null string is not parsed and still adds a path, one with no nodes that draws
            // nothing.
            if (p != null) {
                // Parse the SVG path data into path nodes.
                NestedContentMap parser = new NestedContentMap(26);
                // The parser keeps its output in contentMap; a missing list is created and an
                // existing one cleared, so only this string's nodes are collected.
                ArrayList parsed = (ArrayList) parser.contentMap;
                if (parsed == null) {
                    parsed = new ArrayList<>();
                    parser.contentMap = parsed;
                } else {
                    parsed.clear();
                }
                // Appends the parsed nodes to the list in place, which is why the list is read
                // back from contentMap afterwards.
                parser.pathStringToNodes(p, parsed);
                ArrayList result = (ArrayList) parser.contentMap;
                nodes = result != null ? result : EmptyList.INSTANCE;
            } else {
                nodes = EmptyList.INSTANCE;
            }
            // The check runs before every append; build() at the end is what consumes the builder,
            // so it must stay after the loop.
            if (builder.isConsumed) {
                InlineClassHelperKt.throwIllegalStateException("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
            }
            // The last group is the one currently open; nothing here pushes a group, so every path
            // lands in the root group.
            ArrayList groups = builder.nodes;
            ((ImageVector.Builder.GroupParams) groups.get(groups.size() - 1)).children
                    .add(new VectorPath("", nodes, 0, null, 1.0f, new SolidColor(Color.Black), 1.0f, 2.0f,
                            1, 1, 4.0f, 0.0f, 1.0f, 0.0f));
        }
        return builder.build();
    }

    /** SVG path data for a circle, drawn as two half-circle arcs. */
    public static String circle(float cx, float cy, float r) {
        return "M" + (cx - r) + "," + cy + "a" + r + "," + r + " 0 1,0 " + (2 * r) + ",0"
                + "a" + r + "," + r + " 0 1,0 " + (-2 * r) + ",0";
    }

    public static final ImageVector Power = icon(
            "Power", "M12 3v8", "M6.3 7.5a8 8 0 1 0 11.4 0");
    public static final ImageVector Globe = icon(
            "Globe", circle(12f, 12f, 9f), "M3 12h18",
            "M12 3a14 14 0 0 1 0 18a14 14 0 0 1 0-18");
    public static final ImageVector Ticket = icon(
            "Ticket", "M4 7h16v3a2 2 0 0 0 0 4v3H4v-3a2 2 0 0 0 0-4z");
    public static final ImageVector Pin = icon(
            "Pin", "M12 21s-6-5.6-6-11a6 6 0 0 1 12 0c0 5.4-6 11-6 11z",
            circle(12f, 10f, 2.2f));
    /**
     * Chevron and Back mirror each other about x = 12: the points 9 and 15 swap places.
     */
    public static final ImageVector Chevron = icon("Chevron", "M9 6l6 6-6 6");
    public static final ImageVector Back = icon("Back", "M15 6l-6 6 6 6");
    /**
     * The "h.01" segment is 0.01 long, so the 2-wide stroke shows it as a dot under the bar.
     */
    public static final ImageVector Info = icon(
            "Info", circle(12f, 12f, 9f), "M12 11v5", "M12 8h.01");
    public static final ImageVector Alert = icon(
            "Alert", circle(12f, 12f, 9f), "M12 7.5v5.5", "M12 16.5h.01");
    public static final ImageVector Wifi = icon(
            "Wifi", "M2 8.5a15 15 0 0 1 20 0", "M5 12a10.5 10.5 0 0 1 14 0",
            "M8.5 15.5a5.5 5.5 0 0 1 7 0", "M12 19h.01");
    public static final ImageVector WifiOff = icon(
            "WifiOff", "M3 3l18 18", "M8.5 15.5a5.5 5.5 0 0 1 7 0",
            "M5 12a10.5 10.5 0 0 1 5.2-2.8", "M2 8.5a15 15 0 0 1 4.3-2.9",
            "M13.8 9.2A10.5 10.5 0 0 1 19 12", "M10.5 4.1A15 15 0 0 1 22 8.5", "M12 19h.01");
    public static final ImageVector Scan = icon(
            "Scan", "M4 8V5a1 1 0 0 1 1-1h3", "M16 4h3a1 1 0 0 1 1 1v3",
            "M20 16v3a1 1 0 0 1-1 1h-3", "M8 20H5a1 1 0 0 1-1-1v-3", "M8 12h8");
    public static final ImageVector Picture = icon(
            "Picture", "M5 4h14a1 1 0 0 1 1 1v14a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1V5a1 1 0 0 1 1-1z",
            circle(9f, 9f, 1.5f), "M20 15l-5-5L5 20");
    public static final ImageVector Share = icon(
            "Share", "M12 15V3", "M7 8l5-5 5 5", "M5 13v6a1 1 0 0 0 1 1h12a1 1 0 0 0 1-1v-6");
    public static final ImageVector External = icon(
            "External", "M14 4h6v6", "M20 4l-9 9", "M18 14v5a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1V7a1 1 0 0 1 1-1h5");
}
