/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's InneractiveUnitController (com.fyber.inneractive.sdk.external): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.external;

/** Base of the unit controllers a spot can hold; the spot sets itself here when the controller is added. */
public abstract class InneractiveUnitController {
    protected InneractiveAdSpot adSpot;

    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
