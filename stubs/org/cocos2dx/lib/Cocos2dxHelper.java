/* Stand-in for Cocos2d-x's Cocos2dxHelper (org.cocos2dx.lib): a plain local replacement written from this app's calls; there is no audio engine, so only the music's paused state is kept. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    private static boolean backgroundMusicPaused;

    public static void pauseBackgroundMusic() {
        backgroundMusicPaused = true;
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPaused = false;
    }
}
