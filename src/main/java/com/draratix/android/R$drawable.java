package com.draratix.android;

/**
 * A mutable static int, so every reader sees its current assignment.
 */
public final class R$drawable {
    public static int drawableIconId = 2131231328;
}
