package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.header.SeltaNexHeaderFragment;

import in.mellavo.Constants;
import in.mellavo.start.AppHost;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The offer SDK's screens as its stand-in JS core opens them for a rewarded video the game shows
 * (setting draratix.screen): the offer viewer with a countdown, the required-information form and
 * the no-offers screen. Each writes a PNG of its screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "in.mellavo.admon.src.supplemental")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraraTixScreensTest {

    private static final String WATERFALL = "max.waterfall." + Constants.APPLOVIN_MAX_VIDEO_1;
    private static final String REWARD = "adsObj.grantVideoReward";
    private AppHost host;

    @After
    public void clearSettings() {
        System.clearProperty(WATERFALL);
        System.clearProperty("draratix.placements");
        System.clearProperty("draratix.screen");
    }

    @Test
    public void offerViewerCountsDownThenItsCloseButtonEndsTheAdWithTheReward() throws Exception {
        DraraTixOfferViewerActivity viewer = show("offer", DraraTixOfferViewerActivity.class);
        SeltaNexHeaderFragment header = find(viewer.getWindow().getDecorView(), SeltaNexHeaderFragment.class).get(0);
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, header.getCountDownView().getVisibility());
        assertEquals(View.GONE, header.getCloseButton().getVisibility());
        host.screenshot(viewer, "target/draratix-offer.png");
        idle(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, header.getCloseButton().getVisibility());
        assertFalse(sentToGame(), sentToGame().contains(REWARD));

        header.getCloseButton().performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(viewer.isFinishing());
        assertTrue(sentToGame(), sentToGame().contains(REWARD));
    }

    @Test
    public void requiredInformationFormRefusesAnEmptyFieldAndSendsAFilledFormToTheCore() throws Exception {
        DraraTixRequiredInformationActivity form = show("form", DraraTixRequiredInformationActivity.class);
        host.screenshot(form, "target/draratix-form.png");
        View root = form.getWindow().getDecorView();
        List<EditText> fields = find(root, EditText.class);
        Button submit = find(root, Button.class).get(0);
        fields.get(0).setText("Ada");
        find(root, RadioButton.class).get(0).setChecked(true);
        submit.performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.errorView.getVisibility());

        fields.get(1).setText("36");
        submit.performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
        assertTrue(sentToGame(), sentToGame().contains(REWARD));
    }

    @Test
    public void noOffersScreenShowsTheCoresMessageAndClosesWithoutAReward() throws Exception {
        DraraTixNoOffersActivity screen = show("none", DraraTixNoOffersActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("No offers right now. Check back later.", find(root, TextView.class).get(1).getText().toString());
        host.screenshot(screen, "target/draratix-no-offers.png");

        find(root, Button.class).get(0).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertTrue(screen.getFinishRequested());
        assertFalse(sentToGame(), sentToGame().contains(REWARD));
    }

    /** Loads the rewarded unit through the offer SDK, shows it and starts the screen the core opens. */
    private <T extends Activity> T show(String screen, Class<T> type) throws Exception {
        System.setProperty(WATERFALL, "draratix:Rewarded");
        System.setProperty("draratix.placements", "Rewarded:rewarded");
        System.setProperty("draratix.screen", screen);
        host = GameAds.startMediation();
        host.deliver(GameAds.MEDIATION + "grantConsents");
        host.deliver(GameAds.MEDIATION + "initMediationSdkDefault");
        String load = ":draratix@0.000000:" + Constants.APPLOVIN_MAX_VIDEO_1 + "@Rewarded@" + WATERFALL;
        for (int i = 0; i < 300 && !sentToGame().contains(load); i++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(100));
        }
        host.deliver(GameAds.MEDIATION + "showAnyAdAvailableNative [3,\"shop\",\"\"]");
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertTrue("The core opened no " + type.getSimpleName(), intent != null);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Duration.ofMillis(100));
        return activity;
    }

    private static <V> List<V> find(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String sentToGame() {
        return String.join("\n", Cocos2dxJavascriptJavaBridge.getEvaluatedStrings());
    }
}
