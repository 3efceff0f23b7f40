/*
 * Declares the calls for placing an ad banner over a Flutter host activity, showing or hiding it,
 * and hiding it.
 */
package in.mellavo.admon.src.interfaces;

import android.app.Activity;

/**
 * Contract for the banner shown on the Flutter screens and for hiding the banner.
 */
public interface BannerInterface {
    public void addBannerToFlutterView(Activity activity);
    public void showOrHideFlutterBanner(Activity appActivity, boolean showBanner);
    public boolean hideBanner();
}
