package com.dorvino.nourish.controller.activities;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity whose action bar's up arrow closes it.
 */
public abstract class HomeUpActivity extends AppCompatActivity {

    /**
     * Shows the up arrow and title in the action bar, when the theme gives one.
     */
    protected void showHomeUp(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
