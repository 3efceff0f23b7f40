/* Stand-in for the Adjust SDK's OnAdidReadListener (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public interface OnAdidReadListener {

    void onAdidRead(String adid);
}
