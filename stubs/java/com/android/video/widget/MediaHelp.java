// Stand-in for the list-video helper MediaHelp (com.android.video.widget): the app gives it no player, so there is nothing to pause, resume or release.
package com.android.video.widget;

public class MediaHelp {
    public static void resume() {
    }

    public static void pause() {
    }

    public static void release() {
    }
}
