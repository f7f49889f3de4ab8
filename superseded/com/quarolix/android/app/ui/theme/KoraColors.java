/*
 * Holds one complete palette of 24 packed colour values plus a dark-mode flag, all set once
 * through the constructor and never changed. getGradient derives a two-stop gradient from two of
 * those colours. equals, hashCode and toString all cover the same 25 fields in constructor order,
 * so two palettes built from the same arguments compare equal, hash alike and print alike.
 */
package com.quarolix.android.app.ui.theme;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.LinearGradient;

import kotlin.collections.ArraysKt;

/**
 * The Kora palette. Colours are stored as the packed {@code long}
 * value used by {@link Color}.
 */
public final class KoraColors {

    // Surfaces
    public final long bg;
    public final long bgSoft;
    public final long panel;
    public final long panel2;
    public final long glass;
    public final long glass2;

    // Lines
    public final long border;
    public final long borderStrong;

    // Foreground
    public final long text;
    public final long textDim;
    public final long muted;

    // Link and brand hues
    public final long link;
    public final long brandBlue;
    /**
     * Also the first stop of getGradient.
     */
    public final long brandMint;

    // Brand
    public final long primary;
    /**
     * Also the last stop of getGradient, after brandMint.
     */
    public final long primary600;
    public final long onPrimary;
    public final long accent;

    // Content on the gradient
    public final long onGrad;

    // Severity
    public final long warn;
    public final long danger;

    // Logo
    public final long logoNight;
    public final long glow;

    // The mark colour on the logo
    public final long onMark;

    /**
     * The only field that is not a colour; it still takes part in equals, hashCode and toString.
     */
    public final boolean isDark;

    /**
     * Every parameter but the last is a long, so two swapped colours still compile; call sites
     * must keep this exact order. Each argument is stored as is, with no checks.
     */
    public KoraColors(long bg, long bgSoft, long panel, long panel2, long glass, long glass2,
                      long border, long borderStrong, long text, long textDim, long muted,
                      long link, long brandBlue, long brandMint, long primary, long primary600,
                      long onPrimary, long accent, long onGrad, long warn, long danger,
                      long logoNight, long glow, long onMark, boolean isDark) {
        this.bg = bg;
        this.bgSoft = bgSoft;
        this.panel = panel;
        this.panel2 = panel2;
        this.glass = glass;
        this.glass2 = glass2;
        this.border = border;
        this.borderStrong = borderStrong;
        this.text = text;
        this.textDim = textDim;
        this.muted = muted;
        this.link = link;
        this.brandBlue = brandBlue;
        this.brandMint = brandMint;
        this.primary = primary;
        this.primary600 = primary600;
        this.onPrimary = onPrimary;
        this.accent = accent;
        this.onGrad = onGrad;
        this.warn = warn;
        this.danger = danger;
        this.logoNight = logoNight;
        this.glow = glow;
        this.onMark = onMark;
        this.isDark = isDark;
    }

    /** The shared gradient from brandMint to primary. */
    public LinearGradient getGradient() {
        // Returns a new gradient object on every call, built from a two-element list with
        // brandMint first and primary second, so changing either field changes the gradient.
        return new LinearGradient(ArraysKt.asList(new Color[]{
                new Color(brandMint),
                new Color(primary)
        }));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // A null argument fails this instanceof test and returns false before any field is read.
        if (!(other instanceof KoraColors)) return false;
        KoraColors o = (KoraColors) other;
        // Compares the packed colour values field by field and stops at the first mismatch; isDark
        // is compared last.
        return Color.equals_impl0(bg, o.bg)
                && Color.equals_impl0(bgSoft, o.bgSoft)
                && Color.equals_impl0(panel, o.panel)
                && Color.equals_impl0(panel2, o.panel2)
                && Color.equals_impl0(glass, o.glass)
                && Color.equals_impl0(glass2, o.glass2)
                && Color.equals_impl0(border, o.border)
                && Color.equals_impl0(borderStrong, o.borderStrong)
                && Color.equals_impl0(text, o.text)
                && Color.equals_impl0(textDim, o.textDim)
                && Color.equals_impl0(muted, o.muted)
                && Color.equals_impl0(link, o.link)
                && Color.equals_impl0(brandBlue, o.brandBlue)
                && Color.equals_impl0(brandMint, o.brandMint)
                && Color.equals_impl0(primary, o.primary)
                && Color.equals_impl0(primary600, o.primary600)
                && Color.equals_impl0(onPrimary, o.onPrimary)
                && Color.equals_impl0(accent, o.accent)
                && Color.equals_impl0(onGrad, o.onGrad)
                && Color.equals_impl0(warn, o.warn)
                && Color.equals_impl0(danger, o.danger)
                && Color.equals_impl0(logoNight, o.logoNight)
                && Color.equals_impl0(glow, o.glow)
                && Color.equals_impl0(onMark, o.onMark)
                && isDark == o.isDark;
    }

    @Override
    public int hashCode() {
        // Combines the same 25 fields that equals compares, in the same order, so equal palettes
        // always hash alike. Each step multiplies by 31 and adds the next field's hash: if bg
        // hashed to 1 and bgSoft to 2, the result after the second field is 31 × 1 + 2 = 33. Int
        // overflow just wraps.
        int result = Long.hashCode(bg);
        result = 31 * result + Long.hashCode(bgSoft);
        result = 31 * result + Long.hashCode(panel);
        result = 31 * result + Long.hashCode(panel2);
        result = 31 * result + Long.hashCode(glass);
        result = 31 * result + Long.hashCode(glass2);
        result = 31 * result + Long.hashCode(border);
        result = 31 * result + Long.hashCode(borderStrong);
        result = 31 * result + Long.hashCode(text);
        result = 31 * result + Long.hashCode(textDim);
        result = 31 * result + Long.hashCode(muted);
        result = 31 * result + Long.hashCode(link);
        result = 31 * result + Long.hashCode(brandBlue);
        result = 31 * result + Long.hashCode(brandMint);
        result = 31 * result + Long.hashCode(primary);
        result = 31 * result + Long.hashCode(primary600);
        result = 31 * result + Long.hashCode(onPrimary);
        result = 31 * result + Long.hashCode(accent);
        result = 31 * result + Long.hashCode(onGrad);
        result = 31 * result + Long.hashCode(warn);
        result = 31 * result + Long.hashCode(danger);
        result = 31 * result + Long.hashCode(logoNight);
        result = 31 * result + Long.hashCode(glow);
        result = 31 * result + Long.hashCode(onMark);
        result = 31 * result + Boolean.hashCode(isDark);
        return result;
    }

    @Override
    public String toString() {
        // Each colour is formatted with Color.toString_impl, so the output shows readable colours
        // rather than raw packed longs, in constructor order.
        return "KoraColors(bg=" + Color.toString_impl(bg)
                + ", bgSoft=" + Color.toString_impl(bgSoft)
                + ", panel=" + Color.toString_impl(panel)
                + ", panel2=" + Color.toString_impl(panel2)
                + ", glass=" + Color.toString_impl(glass)
                + ", glass2=" + Color.toString_impl(glass2)
                + ", border=" + Color.toString_impl(border)
                + ", borderStrong=" + Color.toString_impl(borderStrong)
                + ", text=" + Color.toString_impl(text)
                + ", textDim=" + Color.toString_impl(textDim)
                + ", muted=" + Color.toString_impl(muted)
                + ", link=" + Color.toString_impl(link)
                + ", brandBlue=" + Color.toString_impl(brandBlue)
                + ", brandMint=" + Color.toString_impl(brandMint)
                + ", primary=" + Color.toString_impl(primary)
                + ", primary600=" + Color.toString_impl(primary600)
                + ", onPrimary=" + Color.toString_impl(onPrimary)
                + ", accent=" + Color.toString_impl(accent)
                + ", onGrad=" + Color.toString_impl(onGrad)
                + ", warn=" + Color.toString_impl(warn)
                + ", danger=" + Color.toString_impl(danger)
                + ", logoNight=" + Color.toString_impl(logoNight)
                + ", glow=" + Color.toString_impl(glow)
                + ", onMark=" + Color.toString_impl(onMark)
                + ", isDark=" + isDark
                + ")";
    }
}
