/*
 * Holds four layout resource ids as plain ints that are written through the setters and read back
 * through the getters. Nothing here checks the values, so an unset id stays 0.
 */
package in.mellavo.admon.src.audio.model;

/**
 * Resource ids of the audio-ad banner layout for one gameplay position: the layout itself and the
 * skip text, countdown text and ad container views inside it.
 */
public class EvtaVioUiConfig {
    /**
     * All four ids default to 0 until their setters run, and any int is stored as given.
     */
    private int evtaVioBannerUi;
    private int adSkip;
    private int adTimerRectangle;
    private int adRectangle;

    public int getEvtaVioBannerUi() {
        return evtaVioBannerUi;
    }

    public void setEvtaVioBannerUi(int evtaVioBannerUi) {
        this.evtaVioBannerUi = evtaVioBannerUi;
    }

    public int getAdSkip() {
        return adSkip;
    }

    public void setAdSkip(int adSkip) {
        this.adSkip = adSkip;
    }

    public int getAdTimerRectangle() {
        return adTimerRectangle;
    }

    public void setAdTimerRectangle(int adTimerRectangle) {
        this.adTimerRectangle = adTimerRectangle;
    }

    public int getAdRectangle() {
        return adRectangle;
    }

    public void setAdRectangle(int adRectangle) {
        this.adRectangle = adRectangle;
    }
}
