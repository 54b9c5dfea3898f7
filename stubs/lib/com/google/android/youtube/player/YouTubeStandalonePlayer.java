/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
 * registry here serves. Instead of the YouTube app's own player it hands the video to whatever app
 * opens YouTube watch links (the YouTube app or a browser).
 */
package com.google.android.youtube.player;

import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    /**
     * Extra of a returned intent that names the YouTubeInitializationResult of a failed start.
     */
    static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private YouTubeStandalonePlayer() {
    }

    /**
     * An intent that shows the video's watch page.
     */
    static Intent watchIntent(String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL + videoId));
    }

    /**
     * The reason a started player gave back for failing. An intent that names none (or no intent)
     * gives UNKNOWN_ERROR.
     */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
        String name = intent != null ? intent.getStringExtra(EXTRA_INITIALIZATION_RESULT) : null;
        if (name != null) {
            try {
                return YouTubeInitializationResult.valueOf(name);
            } catch (IllegalArgumentException e) {
                // An unknown name falls through to UNKNOWN_ERROR.
            }
        }
        return YouTubeInitializationResult.UNKNOWN_ERROR;
    }
}
