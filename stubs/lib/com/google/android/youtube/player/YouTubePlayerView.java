/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
 * registry here serves. The view plays nothing itself: its player opens the video's watch page in
 * the app that handles YouTube links (the YouTube app or a browser).
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always succeeds, with a new player (never a restored one). The developer key is not needed by
     * the stand-in.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                getContext().startActivity(YouTubeStandalonePlayer.watchIntent(videoId));
            }
        }, false);
    }
}
