/*
 * Runs three calculators from one screen. The water result is worked out locally from the weight
 * field and the age in mAge. mAge starts from the default age and comes back from the saved
 * instance state when the activity is recreated. The food search URL-encodes the typed name and
 * sends it through the app's shared Volley queue, with a blocking progress dialog shown until a
 * reply or an error arrives. A reply with a food name hands the parsed HCFood to the result
 * screen, and onStop cancels the request by TAG and hides the dialog.
 */
package com.dorvino.calculator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.calculator.dialog.IntegerPickerFragment;
import com.dorvino.calculator.listener.OnValueSetListner;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.HomeUpActivity;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The health calculators: ideal body weight (its own screen), daily water intake (from weight and
 * age, shown by WaterCalculatorResultActivity in its "water" extra, in litres) and the nutrients
 * of a food (looked up by name at HC_FOOD_URL and shown by FoodCalcResultActivity in its "hc_food"
 * extra). The age is picked with IntegerPickerFragment, which reports back through
 * OnValueSetListner.
 */
public class HealthCalculatorMainActivty extends HomeUpActivity implements View.OnClickListener, OnValueSetListner {
    /**
     * Also tags the food request, which lets onStop cancel it.
     */
    private static final String TAG = "HealthCalculatorMain";

    private static final String AGE_PICKER_TAG = "IntegerPickerFragment";
    private static final int MIN_AGE = 1;
    private static final int MAX_AGE = 100;
    private static final int DEFAULT_AGE = 30;

    private EditText mWaterWeight;
    private TextView mWaterAge;
    private EditText mFoodName;
    private ProgressDialog mProgressDialog;
    /**
     * Age in years that picks the water rate; kept across recreation through onSaveInstanceState.
     */
    private int mAge = DEFAULT_AGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_calculator_main);

        showHomeUp("  Health Calculators");

        mWaterWeight = findViewById(R.id.hc_water_weight);
        mWaterAge = findViewById(R.id.hc_water_age);
        mFoodName = findViewById(R.id.hc_food_name);

        // The stored weight (kg), when known, is the starting value.
        float weight = NourishPreferences.getUserCurrentWeight(this);
        // A stored weight of 0 or less counts as unknown, and the field is left empty.
        if (weight > 0) {
            mWaterWeight.setText(StringUtil.convertToOneDigit(weight));
        }
        // After recreation the picked age comes back from the saved state; on a fresh start it
        // stays DEFAULT_AGE.
        if (savedInstanceState != null) {
            mAge = savedInstanceState.getInt("age", DEFAULT_AGE);
        }
        showAge();

        findViewById(R.id.hc_open_ideal_weight).setOnClickListener(this);
        findViewById(R.id.hc_calculate_water).setOnClickListener(this);
        findViewById(R.id.hc_search_food).setOnClickListener(this);
        mWaterAge.setOnClickListener(this);
        mFoodName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup; returning true stops the
                // keyboard from handling it further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFood();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("age", mAge);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hc_open_ideal_weight:
                startActivity(new Intent(this, IdealBodyWeightCalculatorActivity.class));
                break;
            case R.id.hc_water_age:
                // The picker opens at the current age within MIN_AGE to MAX_AGE and is shown under
                // AGE_PICKER_TAG, the tag onValueSet uses to find and dismiss it.
                IntegerPickerFragment.newInstance(MAX_AGE, MIN_AGE, mAge, getString(R.string.hc_select_age))
                        .show(getSupportFragmentManager(), AGE_PICKER_TAG);
                break;
            case R.id.hc_calculate_water:
                calculateWater();
                break;
            case R.id.hc_search_food:
                searchFood();
                break;
        }
    }

    /**
     * The age picked in IntegerPickerFragment; the picker leaves closing itself to its host.
     */
    @Override
    public void onValueSet(String value) {
        // Picker text that is not an integer would throw NumberFormatException here.
        mAge = Integer.parseInt(value);
        showAge();
        // instanceof is false for null, so nothing happens when the picker is already gone.
        Fragment agePicker = getSupportFragmentManager().findFragmentByTag(AGE_PICKER_TAG);
        if (agePicker instanceof DialogFragment) {
            ((DialogFragment) agePicker).dismiss();
        }
    }

    private void showAge() {
        mWaterAge.setText(getString(R.string.hc_water_age, mAge));
    }

    /**
     * Daily water in litres: 40 ml per kg of body weight under 30 years of age, 35 ml from 30 to
     * 55 and 30 ml above 55. For example 70 kg at 40 years gives 2.45 L.
     */
    private void calculateWater() {
        double weight;
        try {
            weight = Double.parseDouble(String.valueOf(mWaterWeight.getText()).trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text ends up as 0 and is rejected by the check below.
            weight = 0;
        }
        // A zero or negative weight only shakes the field and opens nothing.
        if (weight <= 0) {
            mWaterWeight.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
            return;
        }
        // Ages 30 and 55 both fall in the middle band: 60 kg at 55 years gives 60 × 35 / 1000 =
        // 2.1 L, while at 56 years it gives 1.8 L.
        int mlPerKg = mAge < 30 ? 40 : (mAge <= 55 ? 35 : 30);
        Intent intent = new Intent(this, WaterCalculatorResultActivity.class);
        intent.putExtra("water", weight * mlPerKg / 1000d);
        startActivity(intent);
    }

    /**
     * Looks the typed food up and opens its nutrients. A reply without a food name means the food
     * is not known.
     */
    private void searchFood() {
        // Final so the response listener can name the food in the not-found message.
        final String foodName = String.valueOf(mFoodName.getText()).trim();
        if (TextUtils.isEmpty(foodName)) {
            mFoodName.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
            return;
        }
        // Checked before the dialog is shown, so no progress dialog is opened while offline.
        if (!Utils.isDeviceConnectedToInternet(this)) {
            ToastHelper.showNoInternetConnectionError(this);
            return;
        }
        Utils.hideKeyboard(this);

        String url;
        try {
            // Encoding keeps spaces and symbols in the name intact in the URL; UTF-8 is a standard
            // charset in Java, so the catch is not expected to run.
            url = NourishConstants.Url.HC_FOOD_URL + URLEncoder.encode(foodName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.toString());
            return;
        }

        // Shown before queueing so that both listeners below have a dialog to hide.
        showProgressDialog();
        GsonRequest<HCFood> request = new GsonRequest<>(url, HCFood.class, null,
                new Response.Listener<HCFood>() {
                    @Override
                    public void onResponse(HCFood response) {
                        hideProgressDialog();
                        // A null reply or one with a null or empty food name counts as no match
                        // and shows the not-found toast with the typed name.
                        if (response != null && !StringUtil.isNullOrEmpty(response.getFoodName())) {
                            Intent intent = new Intent(HealthCalculatorMainActivty.this, FoodCalcResultActivity.class);
                            intent.putExtra("hc_food", response);
                            startActivity(intent);
                        } else {
                            ToastHelper.showLongMessage(HealthCalculatorMainActivty.this,
                                    getString(R.string.hc_food_not_found, foodName));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Log.d(TAG, error.toString());
                ToastHelper.showUnableToProcess(HealthCalculatorMainActivty.this);
            }
        });
        request.setTag(TAG);
        NetworkSingleton.getInstance(this).addToRequestQueue(request);
    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so the user waits for a reply, an error or onStop.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.fetching), true, false);
    }

    private void hideProgressDialog() {
        // Set to null after dismissal, so the response, error and onStop paths can each call this
        // without dismissing twice.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the request is cancelled its listeners are not called, so the dialog is closed here
        // instead.
        NetworkSingleton.getInstance(this).cancelAllRequests(TAG);
        hideProgressDialog();
    }
}
