package com.dorvino.nourish.controller.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;

/**
 * Shown after a cash or cheque payment is confirmed. The money has not reached the clinic yet, so
 * the subscription is marked pending and the user goes back to login instead of into the app.
 */
public class PendingScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_screen);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(" Payment Pending");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        }

        NourishPreferences.setSubscriptionStatus(this, NourishConstants.Key.SUBSCIPTION_PENDING);

        findViewById(R.id.pending_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
    }

    /**
     * Back leaves the same way as OK, so the confirmed payment cannot be confirmed again.
     */
    @Override
    public void onBackPressed() {
        goToLogin();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
