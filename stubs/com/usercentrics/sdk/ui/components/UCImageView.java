/* Stand-in for the Usercentrics SDK's UCImageView (com.usercentrics.sdk.ui.components): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import theme.Theme;

public class UCImageView extends ImageView {

    public UCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The placeholder icons keep their own colour whatever the theme. */
    public void styleIcon(Theme theme) {
    }
}
