package com.dorvino.nourish.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.fragments.ProfileStepOne;

/**
 * Opens after a new subscription is paid. It welcomes the new client with the welcome video
 * (English or Hindi, from the payment status reply) and hosts the profile questionnaire: step one
 * is shown in the activity_user_profile container, and each step replaces itself with the next
 * there, up to the confirm step, which goes on to the blood reports.
 */
public class WelcomScreenAcivity extends AppCompatActivity {

    private String mVideoType;
    private String mVideoPrivateKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom_screen);

        // Each step puts its own title and step buttons into the action bar as a custom view.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        mVideoType = getIntent().getStringExtra("video_type");
        mVideoPrivateKey = getIntent().getStringExtra("video_private_key");
        setupVideoButton(R.id.welcome_video_english, getIntent().getStringExtra("EnglishVideo"));
        setupVideoButton(R.id.welcome_video_hindi, getIntent().getStringExtra("HindiVideo"));

        // On recreation the fragment manager restores the step the user was on.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_user_profile, new ProfileStepOne(), ProfileStepOne.TAG)
                    .commit();
        }
    }

    /**
     * A button plays its video in PlayVideoActivity; without a url it is hidden.
     */
    private void setupVideoButton(int buttonId, final String videoUrl) {
        View button = findViewById(buttonId);
        if (TextUtils.isEmpty(videoUrl)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomScreenAcivity.this, PlayVideoActivity.class);
                intent.putExtra("video_url", videoUrl);
                intent.putExtra("video_type", mVideoType);
                intent.putExtra("video_private_key", mVideoPrivateKey);
                startActivity(intent);
            }
        });
    }

    /**
     * Back steps through the questionnaire. From step one it leaves for login rather than the
     * finished payment page below.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
