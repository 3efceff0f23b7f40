package com.draratix.android;

/**
 * Each value equals the hex digits in its field name: id7f0a01f6 is 0x7f0a01f6, which is
 * 2131362294. When editing, change the name and the value together so they still match. Entries
 * are listed in ascending value order. No field is final, so readers get the latest assignment
 * rather than a constant inlined at compile time.
 */
public final class R$id {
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
}
