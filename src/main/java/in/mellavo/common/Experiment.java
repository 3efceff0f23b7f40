/*
 * Holds one lazily created instance whose variant map is filled from experiments.json in local
 * storage. After setContext has stored a context, get reloads the file on every call.
 * getChosenVariant reads whatever the last successful load left, so it answers "0" until get has
 * run once.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

/**
 * The experiment variants chosen for this user, as the game stores them in local storage: a JSON
 * object from experiment name to variant number.
 */
public class Experiment {
    private static final String EXPERIMENTS_FILE = "experiments.json";
    // An experiment the user is not part of reads as variant 0, the control.
    private static final String DEFAULT_VARIANT = "0";

    private static Experiment experiment;
    private static Context context;
    /**
     * Static and never set back to false, so once one load succeeds it stays true even if later
     * loads fail.
     */
    private static boolean loaded = false;

    private JSONObject chosenVariants = new JSONObject();

    private Experiment() {
    }

    /**
     * setContext must be called first. Every call reloads from storage; loaded stays false until a
     * load succeeds.
     */
    public static Experiment get() throws Exception {
        if (context == null) {
            throw new Exception("Experiment context must be initialized before asking for experiment object.");
        }
        if (experiment == null) {
            experiment = new Experiment();
        }
        experiment.load();
        return experiment;
    }

    public static void setContext(Context context) {
        Experiment.context = context;
    }

    public static boolean getLoaded() {
        return loaded;
    }

    /**
     * The variant number, as a string, chosen for the named experiment, or "0" when experiments
     * are not loaded or the user has no variant for it.
     */
    public static String getChosenVariant(String name) {
        if (experiment == null || name == null) {
            return DEFAULT_VARIANT;
        }
        // opt returns the stored JSON value of any type, and toString turns it into text, so a
        // variant stored as 2 comes back as "2".
        Object variant = experiment.chosenVariants.opt(name);
        // JSONObject.NULL holds an explicit JSON null, so such an entry is treated like a missing
        // name.
        if (variant == null || variant == JSONObject.NULL) {
            return DEFAULT_VARIANT;
        }
        return variant.toString();
    }

    private boolean load() {
        try {
            String data = GameSpecific.loadFromLocalStorage(EXPERIMENTS_FILE);
            // Storage text that is missing or is not a JSON object throws here, before
            // chosenVariants or loaded change.
            chosenVariants = new JSONObject(data);
            loaded = true;
            return true;
        } catch (Exception e) {
            // no experiments saved yet: the previous variants stay
            return false;
        }
    }
}
