/* Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common): there is no Dart side; each message sent is kept by
   the DartExecutor (DartExecutor.getSentMessages()) so a run can print it. */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class BasicMessageChannel<T> {
    private final DartExecutor messenger;
    private final String name;

    public BasicMessageChannel(DartExecutor messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        // Flutter encodes with the codec; this records String.valueOf(message).
        messenger.send(name, String.valueOf(message));
    }
}
