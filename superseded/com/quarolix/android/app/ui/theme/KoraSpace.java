/*
 * Seven spacing steps as plain floats; the first four rise by 4 each, then 24, 32 and 48.
 */
package com.quarolix.android.app.ui.theme;

/** Spacing scale. */
public abstract class KoraSpace {

    public static final float s1 = 4;
    public static final float s2 = 8;
    public static final float s3 = 12;
    public static final float s4 = 16;
    public static final float s5 = 24;
    public static final float s6 = 32;
    public static final float s7 = 48;
}
