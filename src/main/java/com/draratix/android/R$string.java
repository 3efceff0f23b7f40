package com.draratix.android;

/**
 * Each name and value must match: string7f12019d holds 0x7f12019d, which is 2131886493.
 */
public final class R$string {
    public static int string7f12019d = 2131886493;
    public static int string7f12019e = 2131886494;
    public static int string7f1201a1 = 2131886497;
    public static int string7f1201a5 = 2131886501;
    public static int string7f1201ab = 2131886507;
    public static int string7f1201ac = 2131886508;
    public static int string7f1201ae = 2131886510;
}
