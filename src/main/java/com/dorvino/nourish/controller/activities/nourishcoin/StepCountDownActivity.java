package com.dorvino.nourish.controller.activities.nourishcoin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.service.CompatServiceLauncher;
import com.dorvino.nourish.utils.NourishConstants;

/**
 * Counts down 3, 2, 1 before a live activity starts. StepTrackingFragment opens it, when the
 * countdown is switched on, with the activity type in "activity_type"; at the end the tracking
 * service is started for that type and the screen fades back to the tracking screen. Back cancels
 * the countdown and nothing is started.
 */
public class StepCountDownActivity extends AppCompatActivity {

    private static final int COUNTDOWN_SECONDS = 3;

    private CountDownTimer mCountDownTimer;
    private TextView mCountdownValue;
    private int mActivityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_count_down);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mActivityType = getIntent().getIntExtra(NourishConstants.INTENT_EXTRA_ACTIVITY_TYPE, 2);

        TextView title = findViewById(R.id.countdown_activity_title);
        title.setText(ActivityCategory.getActivityTitleInEnglish(mActivityType));
        mCountdownValue = findViewById(R.id.countdown_value);
        mCountdownValue.setText(String.valueOf(COUNTDOWN_SECONDS));

        mCountDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the ticks read 3, 2, 1.
                mCountdownValue.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                mCountDownTimer = null;
                CompatServiceLauncher.startTracking(getApplicationContext(), mActivityType);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
