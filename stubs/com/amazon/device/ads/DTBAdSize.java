/* Stand-in for the Amazon APS SDK's DTBAdSize (com.amazon.device.ads): a plain local replacement written from this app's calls; no network. */
package com.amazon.device.ads;

public class DTBAdSize {
    /**
     * No getters here; the SDK's class has getWidth, getHeight and getSlotUUID.
     */
    final int width;
    final int height;
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    boolean isVideo() {
        return false;
    }

    @Override
    public String toString() {
        return width + "x" + height + (isVideo() ? " video" : "") + " slot " + slotUUID;
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }

        @Override
        boolean isVideo() {
            return true;
        }
    }
}
