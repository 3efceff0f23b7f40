/*
 * Builds the app-install client connection by hand, with no app started and no service bound, and
 * sends it two app-list requests. The first has six metadata entries and the second has five. A
 * callback that only collects errors fails the test on any other outcome. The errors it gets show
 * the order of the client's own checks: size before connection. They also show that each error
 * carries back the partnerMetadata string from the request bundle.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.Error;

import ignite.bridge.IgniteServiceConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app-install client refuses requests itself: more than five metadata entries 23, no connection 25. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IgniteRequestValidationTest {

    @Test
    public void requestsAreRefusedWithTheClientErrorCodes() {
        // The client connection IgniteServiceSdk.init makes; no service app is bound, so it is not connected.
        IgniteServiceConnection connection = new IgniteServiceConnection(RuntimeEnvironment.getApplication(), "secret");
        Errors apps = new Errors();

        // metadata(6) holds partnerMetadata plus key1 to key5, one entry over the limit of five.
        connection.getApplications(apps, metadata(6), new Bundle());
        connection.getApplications(apps, metadata(5), new Bundle());

        // The errors are already in the list when the calls return; nothing here idles a looper,
        // so both refusals arrive synchronously.
        assertEquals(2, apps.received.size());
        // The size check comes first: six entries give 23 although the service is not connected either.
        Error tooMuch = apps.received.get(0);
        assertEquals(23, tooMuch.getCode());
        assertEquals("Metadata is not valid", tooMuch.getMessage());
        assertEquals("{\"campaign\":\"spring\"}", tooMuch.getPartnerMetaData());
        // Five entries are allowed; then the missing connection refuses the request.
        Error notConnected = apps.received.get(1);
        assertEquals(25, notConnected.getCode());
        assertEquals("Ignite Service is not connected", notConnected.getMessage());
        assertEquals("{\"campaign\":\"spring\"}", notConnected.getPartnerMetaData());
    }

    /** Request metadata with the given number of entries, the partner's own among them. */
    private static Bundle metadata(int entries) {
        // The partner's entry is always present and counts as one of the entries.
        Bundle metadata = new Bundle();
        metadata.putString("partnerMetadata", "{\"campaign\":\"spring\"}");
        // Starting at 1 adds entries - 1 more keys. For 5 that gives partnerMetadata and key1 to
        // key4; for 0 or 1 only the partner's entry is added.
        for (int i = 1; i < entries; i++) {
            metadata.putString("key" + i, "value" + i);
        }
        return metadata;
    }

    /** Collects the errors; any other outcome fails the test. */
    private static final class Errors implements IResponseCallback<AppListResponse, Error, Progress> {
        /**
         * Errors in the order the callbacks came, so index 0 belongs to the first request.
         */
        final List<Error> received = new ArrayList<>();

        @Override public void onError(Error error) { received.add(error); }
        @Override public void onScheduled(TaskInfo taskInfo) { fail("scheduled"); }
        @Override public void onStart(TaskInfo taskInfo) { fail("started"); }
        @Override public void onProgress(Progress progress) { fail("progress"); }
        @Override public void onSuccess(AppListResponse response) { fail("succeeded"); }
    }
}
