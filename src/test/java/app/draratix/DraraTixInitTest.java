/*
 * Tests the offer SDK's startup under Robolectric, both through its public initialize entry point
 * and through an InitializationController built by hand. Before each test a system webview package
 * is in place and the placements property is set, and both are reset afterwards. The initialize
 * helper turns the callback-based start into a blocking call by pumping the main looper until an
 * answer lands. Which core runs is steered through a core file in the app's files directory and an
 * int in the SDK's internal preferences. The handshake helper loads the bundled core asset into a
 * JS engine and runs the controller's suspend initialize inside runBlocking, after setting the
 * draratix.initError property to the error text.
 */
package app.draratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.jsengine.QuackJsEngine;
import com.draratix.android.sdk.core.InitResult;
import com.draratix.android.sdk.placement.Placement;
import device.ErrorCaptureController;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.coroutines.EmptyCoroutineContext;
import sdk.init.InitFailedResult;
import sdk.init.InitRejectedResult;
import sdk.init.InitializationController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

/** The offer SDK's initialization with the stand-in JS core: its checks, the core it loads and the handshake's answers. */
@RunWith(RobolectricTestRunner.class)
public class DraraTixInitTest {

    /**
     * The Robolectric application, shared by the SDK calls, the files directory and the
     * preferences that the tests seed.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void systemWebView() {
        // A package named as a system webview lets the SDK's webview check pass;
        // withoutSystemWebViewInitializationFailsWithTheSdkMessage sets it back to null to take
        // the failing branch.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        System.setProperty("draratix.placements", "Rewarded:rewarded");
    }

    @After
    public void clearSettings() {
        // System properties live for the whole JVM, so both are cleared to keep one test's
        // placements or handshake error out of the next; initError is only set by
        // handshakeFailingWith.
        System.clearProperty("draratix.placements");
        System.clearProperty("draratix.initError");
    }

    private InitResult initialize() throws InterruptedException {
        // A one-element array lets the callback lambda store its answer, since a lambda can only
        // capture effectively final locals.
        InitResult[] result = new InitResult[1];
        AppScopes.getScope().initialize(context, "1", r -> result[0] = r);
        // Each round sleeps 10 ms for background work and advances the main looper 50 ms. At most
        // 500 rounds gives about 5 s of real time and 25 s of looper time, and the result stays
        // null if no answer came.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return result[0];
    }

    @Test
    public void withoutSystemWebViewInitializationFailsWithTheSdkMessage() throws Exception {
        ShadowWebView.setCurrentWebViewPackage(null);
        InitResult result = initialize();
        assertFalse(result.isSuccess());
        assertEquals("DraraTix requires a system webview be enabled. Please enable your system webview.", result.getMessage());
    }

    @Test
    public void placementTheCoreDoesNotKnowIsNotAvailable() throws Exception {
        assertTrue(initialize().isSuccess());
        Placement unknown = AppScopes.getScope().getPlacement("Other");
        // Starting at true means the assertion passes only if loadAd called back synchronously
        // with false.
        boolean[] loaded = {true};
        unknown.loadAd(available -> loaded[0] = available);
        assertFalse(loaded[0]);
        assertFalse(unknown.isAdAvailable());
    }

    @Test
    public void storedJsCoreIsUsedOnlyWhenWrittenByThisSdkBuild() throws Exception {
        // The path under the files directory that the test treats as the stored core.
        File stored = new File(context.getFilesDir(), "draraTix_js/draraTix_sdk_core.js");
        stored.getParentFile().mkdirs();
        // This core's initFromNative always reports failure, so the outcome shows whether the
        // stored file was the one that ran.
        String failingCore = "this.initializationController = {initFromNative: function () {"
                + " HYPRInitListener.initializationFailed('stored core'); }}; this.globalThis = this;";
        Files.write(stored.toPath(), failingCore.getBytes(StandardCharsets.UTF_8));

        // With 440 recorded, the stored core runs, initialization fails and the file is left in
        // place.
        context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE).edit().putInt("sdk_build_version", 440).commit();
        assertFalse(initialize().isSuccess());
        assertTrue(stored.exists());

        // With 439 recorded, the stored file is deleted and initialization succeeds without it.
        context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE).edit().putInt("sdk_build_version", 439).commit();
        assertTrue(initialize().isSuccess());
        assertFalse(stored.exists());
    }

    @Test
    public void handshakeFailureIsARejectionOnlyFor406() throws Exception {
        // The 406 text yields the singleton rejection, compared by identity, while the 500 text
        // yields a failure result.
        assertSame(InitRejectedResult.INSTANCE, handshakeFailingWith("Not Acceptable (406)"));
        assertTrue(handshakeFailingWith("Internal Server Error (500)") instanceof InitFailedResult);
    }

    private Object handshakeFailingWith(String error) throws Exception {
        // Set before anything is built, so the whole handshake below runs with this error text in
        // place.
        System.setProperty("draratix.initError", error);
        QuackJsEngine engine = new QuackJsEngine();
        InitializationController controller = new InitializationController(
                engine, new ErrorCaptureController(engine), context, CoroutineScopeKt.MainScope());
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // asset as one string for the engine.
        try (Scanner core = new Scanner(context.getAssets().open("sdk_core.min.js"), "UTF-8")) {
            engine.evaluate(core.useDelimiter("\\A").next());
        }
        // The delegator passed to initialize, built for the same context and the same id "1" as
        // the other tests use.
        SdkController delegator = new SdkController(context, "1");
        // runBlocking drives the Kotlin suspend initialize from Java with the continuation passed
        // explicitly. It returns whatever result object the call completes with, hence the Object
        // return type.
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> controller.initialize(delegator, continuation));
        // A later answer finds no waiting initialization and is dropped.
        controller.initializationFailed(error);
        return result;
    }
}
