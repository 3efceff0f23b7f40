/* Stand-in for Flutter's background-mode enum of FlutterActivity's launch configs (io.flutter.embedding.android), under the name this app imports. */
package io.flutter.embedding.android;

public enum K_2 {
    opaque,
    transparent
}
