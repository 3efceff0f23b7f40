/* Stand-in for Flutter's StringCodec (io.flutter.plugin.common): a plain local replacement written from this app's calls. */
package io.flutter.plugin.common;

/**
 * Encodes nothing; Flutter's StringCodec encodes UTF-8.
 */
public final class StringCodec implements MessageCodec<String> {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }
}
