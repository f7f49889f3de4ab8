/*
 * Three corner-radius sizes as plain floats, rising from xs to md.
 */
package com.quarolix.android.app.ui.theme;

/** Radius ladder. */
public abstract class KoraRadius {

    public static final float xs = 8;
    public static final float sm = 14;
    public static final float md = 20;
}
