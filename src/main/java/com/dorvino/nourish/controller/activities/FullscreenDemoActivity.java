package com.dorvino.nourish.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvino.nourish.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the open-house session video, whose YouTube id OpenHouseFragment sends in
 * Intent.EXTRA_TEXT. Failures are handled as in OpenHouseFragment: a recoverable one gets the
 * player's own dialog, and after it the player is initialised again; any other shows error_player.
 */
public class FullscreenDemoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private YouTubePlayerView mPlayerView;
    private String mVideoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_demo);

        mVideoId = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(mVideoId)) {
            finish();
            return;
        }

        mPlayerView = findViewById(R.id.youtube_player_view);
        mPlayerView.initialize(getString(R.string.google_api_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player resumes the video it already has.
        if (!wasRestored) {
            player.loadVideo(mVideoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // The user went through the recovery (e.g. installed or updated YouTube): try again.
            mPlayerView.initialize(getString(R.string.google_api_key), this);
        }
    }
}
