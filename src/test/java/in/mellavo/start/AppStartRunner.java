/*
 * Drives the app outside the normal test run: starts it through AppHost, feeds it each line of an
 * optional input file, then saves a PNG of the top activity and prints everything the app sent
 * back.
 */
package in.mellavo.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): starts the app and delivers the lines of the input file named by
 * -Dapp.input, printing what the app sends back; writes a PNG of the top activity to
 * target/app-window.png at the end.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRunner {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.start();
        String input = System.getProperty("app.input");
        // Without the app.input property no lines are delivered, so the run shows only what the
        // app sends on its own at start.
        if (input != null) {
            for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
                host.deliver(line);
            }
        }
        host.screenshot(host.top(), "target/app-window.png");
        System.out.println(host.output());
    }
}
