/* Stand-in for Flutter's FlutterActivityLaunchConfigs (io.flutter.embedding.android): only its background-mode enum, which this app puts in FlutterActivity's launch intent. */
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {

    public enum BackgroundMode {
        opaque,
        transparent
    }
}
