/* Stand-in for Flutter's MessageCodec (io.flutter.plugin.common): the message type of a BasicMessageChannel. */
package io.flutter.plugin.common;

/**
 * Lacks Flutter's encodeMessage and decodeMessage.
 */
public interface MessageCodec<T> {
}
