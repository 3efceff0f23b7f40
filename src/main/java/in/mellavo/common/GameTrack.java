/*
 * Passes five caller fields to Track.trackCounter, with the counter value fixed at "1" and the
 * remaining fields empty.
 */
package in.mellavo.common;

/**
 * Tracking counters built from a category and up to four fields.
 */
public class GameTrack {

    public static void trackCounterWithCategory(String category, String action, String label, String value, String valueActual) {
        Track.trackCounter(category, action, label, value, valueActual, "", "", "1", "");
    }
}
