/* Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart): there is no Dart VM; it keeps the method channels
   registered on it (so a run can deliver a Dart call) and every message sent to Dart in a list a run can print. */
package io.flutter.embedding.engine.dart;

import io.flutter.FlutterInjector;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor {
    private static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, MethodChannel> methodChannels = new HashMap<>();
    private DartEntrypoint entrypoint;

    /**
     * Only records the entrypoint, and a second call replaces it; Flutter's executor starts Dart
     * and ignores a second call with a warning.
     */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    /** Records a message to Dart as "entrypoint channel: message". */
    public void send(String channel, String message) {
        String function = entrypoint == null ? "-" : entrypoint.dartEntrypointFunctionName;
        sentMessages.add(function + " " + channel + ": " + message);
    }

    public static List<String> getSentMessages() {
        return sentMessages;
    }

    public synchronized void setMethodChannel(String name, MethodChannel channel) {
        methodChannels.put(name, channel);
    }

    public synchronized MethodChannel getMethodChannel(String name) {
        return methodChannels.get(name);
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main");
        }
    }
}
