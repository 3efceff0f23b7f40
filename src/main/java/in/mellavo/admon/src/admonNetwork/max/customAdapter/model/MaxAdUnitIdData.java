/*
 * Pairs a request id, fixed at construction, with a loaded flag that setAdLoaded can flip later,
 * so one object follows one request from send to load.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.model;

/**
 * The internal-flow request that PS Custom Network is serving for one MAX ad unit: its request id
 * and whether one of the networks loaded an ad for it.
 */
public class MaxAdUnitIdData {
    private final int requestId;
    private boolean adLoaded;

    public MaxAdUnitIdData(int requestId, boolean adLoaded) {
        this.requestId = requestId;
        this.adLoaded = adLoaded;
    }

    public int getRequestId() {
        return requestId;
    }

    public boolean getAdLoaded() {
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }
}
