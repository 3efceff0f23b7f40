/*
 * Opens the offer SDK's in-app browser screen through DraraTixScreens. It checks that the page's
 * HTML was loaded into the WebView and that the header carries the sponsor title, and it saves a
 * screenshot. A click on X must finish the browser and leave the offer viewer on top and still
 * running. clearSettings runs after each test so shared settings do not leak into other screens'
 * tests.
 */
package in.mellavo.admon;

import static in.mellavo.admon.DraraTixScreens.find;
import static in.mellavo.admon.DraraTixScreens.host;
import static in.mellavo.admon.DraraTixScreens.idle;
import static in.mellavo.admon.DraraTixScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The offer SDK's in-app browser, as the offer viewer's JS view model opens it; writes target/draratix-browser.png. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"in.mellavo.admon.src.supplemental", "in.mellavo.admon.sandbox.draratixbrowser"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraraTixBrowserTest {

    @After
    public void clearSettings() {
        DraraTixScreens.clearSettings();
    }

    @Test
    public void offerViewerOpensTheInAppBrowserWithItsPageAndTheBrowsersCloseReturnsToTheViewer() throws Exception {
        DraraTixBrowserActivity browser = show("browser", DraraTixBrowserActivity.class);
        // One second of idling lets the browser build its page before the WebView is searched.
        idle(Duration.ofSeconds(1));
        // The first WebView under the decor view is taken as the browser's page.
        WebView page = find(browser.getWindow().getDecorView(), WebView.class).get(0);
        // The page arrives through loadDataWithBaseURL, so its HTML is read from the shadow's
        // captured data rather than a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Our sponsor's site"));
        assertEquals("Our sponsor", browser.getBinding().getHeader().getTitle().getText().toString());
        host.screenshot(browser, "target/draratix-browser.png");

        host.deliver("click X");
        host.deliver("wait 1");
        assertTrue(browser.isFinishing());
        // The activity that remains on top after the browser finishes must be the offer viewer.
        Activity top = host.top();
        assertTrue("Top: " + top, top instanceof DraraTixOfferViewerActivity && !top.isFinishing());
    }
}
