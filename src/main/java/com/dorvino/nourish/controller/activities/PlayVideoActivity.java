package com.dorvino.nourish.controller.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the video at the "video_url" extra. The "video_type" and "video_private_key" extras are
 * the request_type and request_key the video was granted for; when the video has played to its
 * end they are reported back to the server as watched.
 */
public class PlayVideoActivity extends HomeUpActivity {
    private static final String TAG = "PlayVideoActivity";

    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private String mVideoType;
    private String mVideoPrivateKey;
    private int mPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        showHomeUp(" Video");

        String videoUrl = getIntent().getStringExtra("video_url");
        mVideoType = getIntent().getStringExtra("video_type");
        mVideoPrivateKey = getIntent().getStringExtra("video_private_key");

        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }

        mVideoView = findViewById(R.id.video_view);
        mProgressBar = findViewById(R.id.video_progress);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setVisibility(View.GONE);
                mVideoView.seekTo(mPosition);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reportVideoComplete();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mProgressBar.setVisibility(View.GONE);
                ToastHelper.showLongMessage(PlayVideoActivity.this, getString(R.string.play_video_error));
                return true;
            }
        });

        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("position", 0);
        }
        mVideoView.setVideoURI(Uri.parse(videoUrl));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", mPosition);
    }

    /**
     * Tells the server the video was watched to the end, with the same data the video_request of
     * the message link carried. Nothing is sent without a type and a key.
     */
    private void reportVideoComplete() {
        if (TextUtils.isEmpty(mVideoType) || TextUtils.isEmpty(mVideoPrivateKey)
                || !Utils.isDeviceConnectedToInternet(this)) {
            return;
        }
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("request_type", mVideoType);
            jsonObj.put("request_key", mVideoPrivateKey);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, NourishConstants.Url.VIDEO_COMPLETE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clinic_id", NourishPreferences.getUserId(PlayVideoActivity.this));
                params.put("SID", NourishPreferences.getSID(PlayVideoActivity.this));
                params.put("device_id", Utils.getAndroidId(PlayVideoActivity.this));
                params.put("data", jsonObj.toString());
                return params;
            }
        };
        request.setTag(TAG);
        NetworkSingleton.getInstance(this).addToRequestQueue(request);
    }
}
