/*
 * Configures three consent services through the usercentrics.services property, opens the second
 * layer from Dart and collects its toggle views. Only two toggles are shown for the three
 * services. The first toggle is clicked off, a screenshot of the layer is written, and Save is
 * clicked. The JS update must then list Ad networks as non-essential with status false, and record
 * a GRANULAR interaction. Native graphics mode makes the screenshot draw real pixels.
 */
package in.mellavo.crux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.usercentrics.sdk.ui.SecondLayerActivity;
import com.usercentrics.sdk.ui.components.UCToggle;

import in.mellavo.start.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Dart opens the consent second layer; a consent switched off and saved reaches the game's JS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsentSecondLayerTest {

    @After
    public void clearServices() {
        System.clearProperty("usercentrics.services");
    }

    @Test
    public void aConsentSwitchedOffAndSavedReachesTheGame() throws Exception {
        System.setProperty("usercentrics.services", "ads=Ad networks=on,stats=Analytics=on,core=App core=essential");
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        host.deliver("dart showSecondLayer");
        // host.top() is the last activity on AppHost's stack; the cast fails if showSecondLayer
        // did not put the second layer in front.
        SecondLayerActivity layer = (SecondLayerActivity) host.top();
        List<View> toggles = views(layer.getWindow().getDecorView(), UCToggle.class);
        assertEquals(2, toggles.size());

        // In layout order the first toggle belongs to Ad networks, which the assertion on the
        // saved consents confirms.
        toggles.get(0).performClick();
        host.screenshot(layer, "target/second-layer.png");
        host.deliver("click Save");

        String out = host.output();
        assertTrue(out, out.contains("psPrivacyObj.updateUserPrivacyDataFromDart(\"{\\\"consents\\\":[{\\\"dataProcessor\\\":\\\"Ad networks\\\",\\\"isEssential\\\":false,\\\"status\\\":false"));
        assertTrue(out, out.contains("\\\"userInteraction\\\":\\\"GRANULAR\\\""));
    }

    /** The shown views of exactly this class under root, in layout order. */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // An invisible or gone view is skipped along with its whole subtree.
        if (root.getVisibility() != View.VISIBLE) return found;
        // The class must match exactly, so subclasses of the type are not collected.
        if (root.getClass() == type) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
