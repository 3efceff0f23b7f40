/* Stand-in for the Usercentrics SDK's UCLink (com.usercentrics.sdk.ui.components.links): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.ui.components.links;

import android.content.Context;

import com.usercentrics.sdk.ui.components.UCTextView;

public class UCLink extends UCTextView {

    public UCLink(Context context) {
        super(context);
    }
}
