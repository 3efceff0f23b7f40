package com.draratix.android;

/**
 * As with the ids, each value equals the hex in its name: layout7f0d0104 holds 0x7f0d0104, which
 * is 2131558660.
 */
public final class R$layout {
    public static int layout7f0d0104 = 2131558660;
    public static int layout7f0d0107 = 2131558663;
    public static int layout7f0d0108 = 2131558664;
    public static int layout7f0d0109 = 2131558665;
    public static int layout7f0d010c = 2131558668;
    public static int layout7f0d010d = 2131558669;
    public static int layout7f0d010e = 2131558670;
    public static int layout7f0d010f = 2131558671;
}
