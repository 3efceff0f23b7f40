/*
 * Opens the offer SDK's no-offers screen and checks that it shows the JS core's message. It also
 * checks that its first button finishes the activity and that nothing sent to the game contains
 * the reward string. A screenshot of the screen is saved before the click.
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
import android.widget.Button;
import android.widget.TextView;

import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The offer SDK's no-offers screen, as its stand-in JS core opens it; writes target/draratix-no-offers.png. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"in.mellavo.admon.src.supplemental", "in.mellavo.admon.sandbox.draratixnooffers"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraraTixNoOffersTest {

    @After
    public void clearSettings() {
        DraraTixScreens.clearSettings();
    }

    @Test
    public void noOffersScreenShowsTheCoresMessageAndClosesWithoutAReward() throws Exception {
        DraraTixNoOffersActivity screen = show("none", DraraTixNoOffersActivity.class);
        View root = screen.getWindow().getDecorView();
        // Index 1 depends on the order find returns TextViews in the decor tree; the message is
        // the second one.
        assertEquals("No offers right now. Check back later.", find(root, TextView.class).get(1).getText().toString());
        host.screenshot(screen, "target/draratix-no-offers.png");

        // The screen's first button closes it; one second of idling lets the finish go through.
        find(root, Button.class).get(0).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        // Both flags are checked: isFinishing from the activity and getFinishRequested from the
        // screen itself.
        assertTrue(screen.getFinishRequested());
        // Closing without an offer must never have sent the reward string to the game.
        assertFalse(sentToGame(), sentToGame().contains(REWARD));
    }
}
