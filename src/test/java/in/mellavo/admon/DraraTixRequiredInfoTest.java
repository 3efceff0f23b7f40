/*
 * Opens the offer SDK's required-information form and submits it three times. The first submit
 * leaves a field empty and the second gives an age below the minimum; both keep the form open with
 * an error and send no reward. The third submit has an age in range, finishes the form and sends
 * the reward. Idle steps between submits let each answer from the JS core arrive.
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
import android.widget.EditText;
import android.widget.RadioButton;

import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** The offer SDK's required-information form, as its stand-in JS core opens it; writes target/draratix-form.png. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"in.mellavo.admon.src.supplemental", "in.mellavo.admon.sandbox.draratixform"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraraTixRequiredInfoTest {

    @After
    public void clearSettings() {
        DraraTixScreens.clearSettings();
    }

    @Test
    public void requiredInformationFormRefusesAnEmptyFieldAndSendsAFilledFormToTheCore() throws Exception {
        DraraTixRequiredInformationActivity form = show("form", DraraTixRequiredInformationActivity.class);
        host.screenshot(form, "target/draratix-form.png");
        View root = form.getWindow().getDecorView();
        List<EditText> fields = find(root, EditText.class);
        List<Button> buttons = find(root, Button.class);
        // The submit button is taken as the last Button in the tree, so buttons added before it do
        // not shift it.
        Button submit = buttons.get(buttons.size() - 1);
        // Only the first field and the first radio choice are filled; the second field, the age,
        // stays empty for the first submit.
        fields.get(0).setText("Ada");
        find(root, RadioButton.class).get(0).setChecked(true);
        submit.performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(form.isFinishing());
        // The empty age keeps the form open, and its error view becomes visible.
        assertEquals(View.VISIBLE, form.errorView.getVisibility());

        // The user takes a while to fill the form; the game rewards no ad closed within 5 s.
        idle(Duration.ofSeconds(5));
        // An age under the form's minimum of 13 is refused with the form's message.
        fields.get(1).setText("9");
        submit.performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(form.isFinishing());
        assertEquals("Please enter a number between 13 and 120.", form.errorView.getText().toString());
        // No reward after either refused submit.
        assertFalse(sentToGame(), sentToGame().contains(REWARD));

        // 36 lies inside 13 to 120, and the form has been open 8 s (1 + 5 + 1 + 1), past the 5 s
        // rule.
        fields.get(1).setText("36");
        submit.performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
        assertTrue(sentToGame(), sentToGame().contains(REWARD));
    }
}
