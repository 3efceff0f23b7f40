/*
 * Sends one counter per event; the int value becomes text by concatenation, so 5 becomes "5", and
 * the label and remaining fields stay empty.
 */
package in.mellavo.common;

/**
 * Named stats events, sent as tracking counters.
 */
public class Stats {

    /**
     * The event name is the tracking category, data its action and value the counter value.
     */
    public static void send_event_ext(String eventName, String data, int value) {
        Track.trackCounter(eventName, data, "", "", "", "", "", "" + value, "");
    }
}
