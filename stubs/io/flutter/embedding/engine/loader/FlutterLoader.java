/* Stand-in for Flutter's FlutterLoader (io.flutter.embedding.engine.loader): a plain local replacement written from this app's calls. */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** The assets folder where the Dart app bundle lives. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
