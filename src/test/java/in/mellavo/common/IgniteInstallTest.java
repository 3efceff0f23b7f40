/*
 * Sets the property that makes AppHost.start register the install service app offering two
 * packages. It then drives Dart calls on the xPromoDTIS channel: the popup engine, the connection
 * status, the offered packages, two installs and a cancel of the second. Each "wait 1" lets the
 * main looper and the wall clock run one second, so the service's install callbacks arrive between
 * calls. All checks read AppHost's printed output: two success replies, then the install phases
 * the app sent to Dart, grouped by task id and app.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the install service app on the device the client connects at start, Dart learns the apps it
 * offers, an install reports each step to success, and a cancel ends an install.
 */
@RunWith(RobolectricTestRunner.class)
public class IgniteInstallTest {

    @After
    public void removeServiceApp() {
        // The property is JVM-wide, and AppHost.start reads it, so a later test in the same JVM
        // would otherwise start with the service app installed.
        System.clearProperty("ignite.apps");
    }

    @Test
    public void installsTheOfferedAppsStepByStep() throws Exception {
        System.setProperty("ignite.apps", "com.example.wordhunt,com.example.solitaire");
        AppHost host = new AppHost();
        host.start();
        // The install popup's engine, which receives the install states.
        host.deliver("dart xPromoDTIS {\"method\":\"initModalView\",\"args\":\"prod\"}");
        host.deliver("dart xPromoDTIS {\"method\":\"connectionStatus\",\"args\":\"\"}");
        host.deliver("dart xPromoDTIS {\"method\":\"packagesAvailable\",\"args\":\"\"}");
        // The arguments are one comma-separated string; its first field is the package to install
        // and its second this app's own package.
        host.deliver("dart xPromoDTIS {\"method\":\"startInstall\",\"args\":\"com.example.wordhunt,in.mellavo.crosswordjam2,50,true,true,0,0,,\"}");
        host.deliver("wait 1");
        host.deliver("dart xPromoDTIS {\"method\":\"startInstall\",\"args\":\"com.example.solitaire,in.mellavo.crosswordjam2,50,true,true,0,0,,\"}");
        host.deliver("wait 1");
        // The cancel names the task id the second install was given, task-2, together with its
        // package.
        host.deliver("dart xPromoDTIS {\"method\":\"cancelTask\",\"args\":\"task-2,com.example.solitaire\"}");
        host.deliver("wait 1");

        String out = host.output();
        assertTrue(out, out.contains("\"args\":\"\"} -> success true\n"));
        assertTrue(out, out.contains("-> success com.example.wordhunt,com.example.solitaire\n"));
        // The install phases Dart got, in order, by task and app (a phase's progress updates count once).
        Map<String, String> phases = new HashMap<>();
        // Each match takes the task id (one digit), the last part of the package name after
        // com.example., and a one-digit phase that may be negative, from the JSON the app sent to
        // Dart.
        Matcher state = Pattern.compile("\"taskId\":\"(task-\\d)\",\"packageName\":\"com\\.example\\.(\\w+)\","
                + "\"phase\":(-?\\d)").matcher(out);
        while (state.find()) {
            // Phases are joined per task and app, and a phase equal to the last one already
            // recorded is dropped, so repeated progress messages of one phase count once. For
            // example, -1, 0, 0, 0, 1, 2 becomes "-1 0 1 2".
            phases.merge(state.group(1) + " " + state.group(2), state.group(3), (a, b) -> (" " + a).endsWith(" " + b) ? a : a + " " + b);
        }
        // Only two keys means no other task or app reached Dart.
        assertEquals(2, phases.size());
        assertEquals("-1 0 1 2", phases.get("task-1 wordhunt"));
        // Cancelled while downloading: the install fails.
        assertEquals("-1 0 3", phases.get("task-2 solitaire"));
    }
}
