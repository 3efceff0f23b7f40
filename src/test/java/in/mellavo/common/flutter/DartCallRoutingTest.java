/*
 * Sends three Dart calls through AppHost: a WordSearch respHandler reply that is forwarded to JS,
 * a contacts call with no arguments, and psutil getOsVersion. An error reply prints as "error",
 * then the code, then the message. The final endsWith check shows the run went on after the
 * failing call, and that the last call's reply is the last thing printed.
 */
package in.mellavo.common.flutter;

import static org.junit.Assert.assertTrue;

import in.mellavo.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dart calls on the method channel: a routed call is answered and its reply reaches JS; a failing handler gets an error reply. */
@RunWith(RobolectricTestRunner.class)
public class DartCallRoutingTest {

    @Test
    public void routedCallIsAnsweredAndAFailingOneGetsAnErrorReply() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.deliver("js in.mellavo.Util setInitJSComplete [true]");
        // A WordSearch server reply holding one backslash reaches JS escaped once.
        host.deliver("dart WordSearch {\"a\":\"respHandler\",\"resp\":\"a\\\\b\"}");
        // contacts without arguments throws in its handler: Dart gets an error and the run goes on.
        host.deliver("dart contacts");
        host.deliver("dart psutil {\"a\":\"getOsVersion\"}");

        String out = host.output();
        // The delivered JSON string decodes to a, one backslash, b; the JS line shows a, two
        // backslashes, b, which is that one backslash escaped once inside the JS string literal.
        assertTrue(out, out.contains("-> success true\n  js   psMiniGamesObj.respHandler(\"a\\\\b\");\n"));
        assertTrue(out, out.contains("== dart contacts -> error error "));
        assertTrue(out, out.endsWith("== dart psutil {\"a\":\"getOsVersion\"} -> success 15\n"));
    }
}
