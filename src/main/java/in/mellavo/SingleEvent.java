/*
 * Holds the jigsaw event's end time and piece count in static fields that load fills and the other
 * methods read. Call load before shouldSetJigsawNotification: until then the end time is 0, so the
 * event counts as over and no notif is due.
 */
package in.mellavo;

import org.json.JSONObject;

/**
 * Static store for the single (jigsaw) event state, filled from single_event.json, which the game
 * saves while the event runs.
 */
public class SingleEvent {
    // the jigsaw is complete at this many pieces
    private static final int JIGSAW_TOTAL_PIECES = 30;

    /**
     * Seconds since the epoch, compared with Util.getCurrentTimestamp.
     */
    private static int eventEndTimestamp;
    private static int numJigsawPiecesCollected;

    public static int getNumJigsawPiecesCollected() {
        return numJigsawPiecesCollected;
    }

    /**
     * A jigsaw notif is due while the event is still running and the jigsaw is not complete.
     */
    public static boolean shouldSetJigsawNotification() {
        // Example: with 29 pieces and the end still ahead a notif is due; at 30 pieces, or once
        // the end time is reached, none is.
        return Util.getCurrentTimestamp() < eventEndTimestamp && numJigsawPiecesCollected < JIGSAW_TOTAL_PIECES;
    }

    /**
     * Each key is optional, and a missing key keeps the value from an earlier load. Returns false
     * when there is no saved file or it is not valid JSON.
     */
    public static boolean load() {
        try {
            String data = GameSpecific.loadFromLocalStorage("single_event.json");
            JSONObject eventObj = new JSONObject(data);
            if (eventObj.has("eventEndTimeStamp")) {
                eventEndTimestamp = eventObj.getInt("eventEndTimeStamp");
            }
            if (eventObj.has("numJigsawPiecesCollected")) {
                numJigsawPiecesCollected = eventObj.getInt("numJigsawPiecesCollected");
            }
            return true;
        } catch (Exception e) {
            // no single event data saved yet
        }
        return false;
    }
}
