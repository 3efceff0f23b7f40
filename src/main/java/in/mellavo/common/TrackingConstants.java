/*
 * Holds tracking category names shared by callers of the tracking counters.
 */
package in.mellavo.common;

public class TrackingConstants {
    public static final String TRACKING_CATEGORY_FUN = "fun";
}
