/* Stand-in for Flutter's MethodChannel (io.flutter.plugin.common): there is no Dart side; the channel keeps its handler and
   registers itself on its DartExecutor, so a run can deliver a Dart call with invokeHandler. As Flutter's channel does, a handler
   that throws is answered with an error reply ("error", the exception's message) instead of the exception reaching the caller. */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    private final DartExecutor messenger;
    private final String name;
    private MethodCallHandler handler;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
        messenger.setMethodChannel(name, handler == null ? null : this);
    }

    /** Delivers a call as if Dart had made it; false when no handler is set. */
    public boolean invokeHandler(MethodCall call, Result result) {
        if (handler == null) {
            return false;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            // Details are null here; Flutter's error reply also carries the exception's stack
            // trace.
            result.error("error", e.getMessage(), null);
        }
        return true;
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
