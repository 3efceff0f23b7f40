/* Stand-in for the Odeeo SDK's AdPosition (io.odeeo.sdk): a plain local replacement written from this app's calls; no network. */
package io.odeeo.sdk;

public final class AdPosition {
    private AdPosition() {}

    public enum IconPosition {
        BottomRight,
        CenterLeft,
        CenterRight,
        TopCenter,
        TopLeft,
        TopRight
    }
}
