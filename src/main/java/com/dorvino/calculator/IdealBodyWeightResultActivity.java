/*
 * Displays the formatted range with a typing animation, and both the Try again button and the up
 * arrow return to the calculator by going back rather than opening a new calculator screen.
 */
package com.dorvino.calculator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvino.nourish.R;
import com.dorvino.nourish.view.TypeWriter;

/**
 * Shows the ideal weight range that IdealBodyWeightCalculatorActivity worked out, already
 * formatted with its unit (e.g. "54.0 to 58.0 Kg"), in its WEIGHTRANGE extra. Try again goes back
 * to the calculator.
 */
public class IdealBodyWeightResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ideal_body_weight_result);

        // Some themes have no action bar, so it is set up only when present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("  Ideal Body Weight");
        }

        String weightRange = getIntent().getStringExtra(IdealBodyWeightCalculatorActivity.WEIGHTRANGE);
        // A missing or empty extra leaves the result view as the layout defines it.
        if (!TextUtils.isEmpty(weightRange)) {
            TypeWriter result = findViewById(R.id.ibw_result);
            result.animateText(weightRange);
        }

        findViewById(R.id.ibw_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Try again, returning to the calculator beneath this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
