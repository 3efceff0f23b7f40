package in.mellavo;

import android.app.Application;

/**
 * The game-specific base of the app's Application. This game adds nothing of its own; the shared
 * set-up (multidex, Adjust, activity hooks) is in common.GameApplication.
 */
public class GameSpecificApplication extends Application {
}
