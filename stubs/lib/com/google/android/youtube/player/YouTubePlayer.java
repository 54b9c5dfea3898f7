/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
 * registry here serves: the player a YouTubePlayerView hands out once initialised.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Starts playing the video with the given id.
     */
    void loadVideo(String videoId);

    /**
     * Something that can give a player: a YouTubePlayerView.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
