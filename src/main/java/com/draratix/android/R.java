package com.draratix.android;

/**
 * The SDK's resource table: the nested classes the hex-named pieces were split into, plus the
 * named entries its code reads, pinned in res/values/public.xml.
 */
public final class R {
/**
 * Not final, so reads see the latest assignment rather than a compile-time inlined constant.
 */
public static final class color {
    public static int colorPrimaryId = 2131099845;
    public static int colorSecondaryId = 2131099846;
}

/**
 * A mutable static int, so every reader sees its current assignment.
 */
public static final class drawable {
    public static int drawableIconId = 2131231328;
}

/**
 * Each value equals the hex digits in its field name: id7f0a01f6 is 0x7f0a01f6, which is
 * 2131362294. When editing, change the name and the value together so they still match. Entries
 * are listed in ascending value order. No field is final, so readers get the latest assignment
 * rather than a constant inlined at compile time.
 */
public static final class id {
    public static int id7f0a01f6 = 2131362294;
    public static int id7f0a0204 = 2131362308;
    public static int id7f0a0219 = 2131362329;
    public static int id7f0a021a = 2131362330;
    public static int id7f0a021b = 2131362331;
    public static int id7f0a021c = 2131362332;
    public static int id7f0a021d = 2131362333;
    public static int id7f0a021e = 2131362334;
    public static int id7f0a021f = 2131362335;
    public static int id7f0a0220 = 2131362336;
    public static int id7f0a0221 = 2131362337;
    public static int id7f0a0222 = 2131362338;
    public static int id7f0a0223 = 2131362339;
    public static int id7f0a0224 = 2131362340;
    public static int id7f0a0226 = 2131362342;
    public static int id7f0a0227 = 2131362343;
    public static int id7f0a0228 = 2131362344;
    public static int id7f0a0229 = 2131362345;
    public static int id7f0a022a = 2131362346;
    public static int id7f0a022b = 2131362347;
    public static int id7f0a022c = 2131362348;
    public static int id7f0a022f = 2131362351;
    public static int id7f0a0230 = 2131362352;
    public static int id7f0a0231 = 2131362353;
    public static int id7f0a0232 = 2131362354;
    public static int id7f0a0233 = 2131362355;
    public static int id7f0a0234 = 2131362356;
    public static int id7f0a0235 = 2131362357;
    public static int id7f0a0236 = 2131362358;
    public static int id7f0a0237 = 2131362359;
    public static int id7f0a0238 = 2131362360;
    public static int id7f0a0239 = 2131362361;
    public static int id7f0a023a = 2131362362;
    public static int id7f0a023b = 2131362363;
    public static int id7f0a023c = 2131362364;
    public static int id7f0a023d = 2131362365;
    public static int id7f0a023e = 2131362366;
    public static int id7f0a023f = 2131362367;
    public static int id7f0a0240 = 2131362368;
    public static int id7f0a0242 = 2131362370;
    public static int id7f0a0246 = 2131362374;
    public static int id7f0a0247 = 2131362375;
    public static int id7f0a04ac = 2131362988;
    public static int id7f0a04bd = 2131363005;
    public static int id7f0a05fd = 2131363325;
    public static int id7f0a05fe = 2131363326;

    /** Named entries the SDK's code reads, pinned in res/values/public.xml. */
    public static int webview = 2131363584;
    public static int custom_close = 2131363585;
}

/**
 * As with the ids, each value equals the hex in its name: layout7f0d0104 holds 0x7f0d0104, which
 * is 2131558660.
 */
public static final class layout {
    public static int layout7f0d0104 = 2131558660;
    public static int layout7f0d0107 = 2131558663;
    public static int layout7f0d0108 = 2131558664;
    public static int layout7f0d0109 = 2131558665;
    public static int layout7f0d010c = 2131558668;
    public static int layout7f0d010d = 2131558669;
    public static int layout7f0d010e = 2131558670;
    public static int layout7f0d010f = 2131558671;
}

/**
 * Each name and value must match: string7f12019d holds 0x7f12019d, which is 2131886493.
 */
public static final class string {
    public static int string7f12019d = 2131886493;
    public static int string7f12019e = 2131886494;
    public static int string7f1201a1 = 2131886497;
    public static int string7f1201a5 = 2131886501;
    public static int string7f1201ab = 2131886507;
    public static int string7f1201ac = 2131886508;
    public static int string7f1201ae = 2131886510;

    /** Named entries the SDK's code reads, pinned in res/values/public.xml. */
    public static int ok = 2131887104;
    public static int cancel = 2131887105;
    public static int draratix_gaid_fallback = 2131887106;
    public static int draratix_saved_image = 2131887107;
    public static int draratix_unable_to_save_image = 2131887108;
}

/** The banner view's XML attributes: Q lists them, R and S index it. */
public static final class styleable {
    public static int[] Q = {2130771968, 2130771969};
    public static int R = 0;
    public static int S = 1;
}
}
