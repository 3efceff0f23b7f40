/* Stand-in for the Usercentrics SDK's UCTextView (com.usercentrics.sdk.ui.components): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UCTextView extends TextView {

    public UCTextView(Context context) {
        super(context);
    }

    public UCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
