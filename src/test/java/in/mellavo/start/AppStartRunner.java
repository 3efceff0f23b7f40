package in.mellavo.start;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): starts the app and delivers the engine calls of the input file
 * named by -Dapp.input, printing what the app sends back; writes target/app-window.png at the end.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The ad mediation's clock (MediationUtil) follows the app's simulated time, which the input lines advance.
@Config(instrumentedPackages = "in.mellavo.admon.src.supplemental")
public class AppStartRunner {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        AppActivity activity = host.start();
        String input = System.getProperty("app.input");
        if (input != null) {
            for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
                host.deliver(line);
            }
        }
        host.screenshot(activity, "target/app-window.png");
        System.out.println(host.output());
    }
}
