/*
 * Starts mediation, loads ads and finds the MAX banner view in the activity's content tree. It
 * then checks that the banner is shown at the bottom of the screen and hidden again as Dart's
 * showPlacement and hidePlacement calls arrive. The same MaxAdView instance is checked throughout,
 * so visibility changes must happen on the view mediation added rather than on a new one.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.Constants;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.start.AppHost;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The banner Dart asks for is shown at the bottom of the game screen and hidden again. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.sandbox.banner")
public class BannerTest {

    @Test
    public void bannerIsShownAtTheBottomThenHidden() throws Exception {
        AppHost host = GameAds.startMediation();
        // The cast holds only when mediation's activity is the game's AppActivity; the view lookup
        // below needs it.
        AppActivity activity = (AppActivity) Mediation.getInstance().getMActivity();
        GameAds.loadAds(host);
        MaxAdView banner = findBanner(activity.findViewById(android.R.id.content));
        assertEquals(Constants.APPLOVIN_MAX_BANNER, banner.getAdUnitId());
        // After loading, the banner already sits in the layout but stays GONE until a placement is
        // shown.
        assertEquals(View.GONE, banner.getVisibility());

        String shown = GameAds.deliver(host, "dart mediation {\"a\":\"showPlacement\",\"screen\":\"home\",\"puzzleInfo\":\"\"}");
        assertTrue(shown, shown.contains("-> success true\n"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The cast requires the banner's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        String hidden = GameAds.deliver(host, "dart mediation {\"a\":\"hidePlacement\",\"screen\":\"home\",\"puzzleInfo\":\"\"}");
        assertTrue(hidden, hidden.contains("-> success true\n"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Depth-first search through the view tree, children in index order, returning the first
     * MaxAdView found or null when there is none.
     */
    private static MaxAdView findBanner(View view) {
        if (view instanceof MaxAdView) return (MaxAdView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MaxAdView found = findBanner(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
