package com.dorvino.nourish.controller.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.dorvino.nourish.R;

/**
 * Shown when the transaction status check fails. The payment page has already closed itself, so
 * leaving this screen returns to the plan or confirmation screen, where the payment can be tried
 * again.
 */
public class TransactionFailedActivity extends HomeUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_failed);

        showHomeUp(" Transaction Failed");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        }

        findViewById(R.id.transaction_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
