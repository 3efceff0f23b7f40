package com.draratix.android;

/**
 * Not final, so reads see the latest assignment rather than a compile-time inlined constant.
 */
public final class R$color {
    public static int colorPrimaryId = 2131099845;
    public static int colorSecondaryId = 2131099846;
}
