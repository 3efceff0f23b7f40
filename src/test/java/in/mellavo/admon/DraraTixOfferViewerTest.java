/*
 * Opens the offer SDK's offer viewer for a rewarded video and follows its header over time. At 1 s
 * the countdown shows and the close button is hidden. At 5 s the close button shows and no reward
 * has been sent. Clicking close finishes the viewer and sends the reward to the game. The idle
 * calls advance time in steps so each state can be checked in between.
 */
package in.mellavo.admon;

import static in.mellavo.admon.DraraTixScreens.REWARD;
import static in.mellavo.admon.DraraTixScreens.find;
import static in.mellavo.admon.DraraTixScreens.host;
import static in.mellavo.admon.DraraTixScreens.idle;
import static in.mellavo.admon.DraraTixScreens.sentToGame;
import static in.mellavo.admon.DraraTixScreens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.header.SeltaNexHeaderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The offer SDK's offer viewer, as its stand-in JS core opens it for a rewarded video; writes target/draratix-offer.png. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"in.mellavo.admon.src.supplemental", "in.mellavo.admon.sandbox.draratixoffer"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraraTixOfferViewerTest {

    @After
    public void clearSettings() {
        DraraTixScreens.clearSettings();
    }

    @Test
    public void offerViewerCountsDownThenItsCloseButtonEndsTheAdWithTheReward() throws Exception {
        DraraTixOfferViewerActivity viewer = show("offer", DraraTixOfferViewerActivity.class);
        // The header is found as a fragment in the viewer's view tree; its countdown and close
        // button are read directly.
        SeltaNexHeaderFragment header = find(viewer.getWindow().getDecorView(), SeltaNexHeaderFragment.class).get(0);
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, header.getCountDownView().getVisibility());
        assertEquals(View.GONE, header.getCloseButton().getVisibility());
        host.screenshot(viewer, "target/draratix-offer.png");
        // The user watches on past the countdown; the game rewards no ad closed within 5 s.
        idle(Duration.ofSeconds(4));
        // At 5 s in total (1 + 4) the countdown has made way for the close button.
        assertEquals(View.VISIBLE, header.getCloseButton().getVisibility());
        // The reward must not be sent before the user closes the viewer.
        assertFalse(sentToGame(), sentToGame().contains(REWARD));

        header.getCloseButton().performClick();
        // Two seconds of idling let the finish and the message to the game go through before both
        // are checked.
        idle(Duration.ofSeconds(2));
        assertTrue(viewer.isFinishing());
        assertTrue(sentToGame(), sentToGame().contains(REWARD));
    }
}
