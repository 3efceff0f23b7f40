/* Stand-in for the Usercentrics SDK's UCToggle (com.usercentrics.sdk.ui.components): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class UCToggle extends Switch {

    public UCToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
