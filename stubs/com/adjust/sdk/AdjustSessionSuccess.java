/* Stand-in for the Adjust SDK's AdjustSessionSuccess (com.adjust.sdk): a plain local replacement written from this app's calls; no network. */
package com.adjust.sdk;

public class AdjustSessionSuccess {

    public String message;
    public String timestamp;
    public String adid;
}
