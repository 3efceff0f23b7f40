/* Stand-in for Cocos2d-x's Cocos2dxHelper (org.cocos2dx.lib): a plain local replacement written from this app's calls; there is no audio engine, so pausing and resuming the music do nothing. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void pauseBackgroundMusic() {
    }

    public static void resumeBackgroundMusic() {
    }
}
