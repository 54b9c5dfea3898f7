/*
 * Shows the nutrient breakdown of one food passed in through the launching Intent under the key
 * "hc_food". It draws a donut chart of rounded calories, fat, carbs, protein and sodium, builds a
 * seven-row label and value list in code, and animates five progress rings to fixed levels.
 * onCreate must look up the views and read the food before the helper methods run, because they
 * read the fields it sets. initLabels must also run before initialiseBottom, which indexes the
 * label and value arrays. After the first layout pass, a one-shot listener sizes the
 * food_result_bottom view to span from the top of middle to the bottom of the button.
 */
package com.dorvino.calculator;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.PixelDensity;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.view.NourishDonutChart;

public class FoodCalcResultActivity extends AppCompatActivity {

    private NourishDonutChart nourishDonutChart;
    private LinearLayout sodiumLayout, caloriesLayout, fatLayout, carbsLayout, proteinLayout, bottom;
    private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;
    private Button tryAgain;
    private HCFood hcFood;
    /**
     * Parallel arrays: the same index pairs a row's label with its value. Both are filled only by
     * initLabels and only when hcFood is non-null.
     */
    private String labels[], values[];
    private RelativeLayout parent;
    private Typeface face;
    private View view;
    private LinearLayout middle;
    /**
     * True while a tap on the parent layout has hidden the action bar. It starts false because the
     * bar is shown on launch.
     */
    boolean hide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_calc_result);
        view = (View) findViewById(R.id.food_result_bottom);
        middle = (LinearLayout) findViewById(R.id.middle);
        // The food arrives as a Parcelable extra. Later steps check hcFood for null before reading
        // its nutrient fields.
        hcFood = getIntent().getExtras().getParcelable("hc_food");
        init();
        initLabels();
        handleButtonClicks();
        initialiseBottom();
        animateProgress();
        // The sizing listener is registered only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            final ViewTreeObserver observer = parent.getViewTreeObserver();
            if (observer.isAlive()) {

                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // This runs after layout, because view positions are only known then. For
                        // example, with middle's top at 300 px and the button's bottom at 1100 px,
                        // the bottom view gets a height of 800 px.
                        int h = tryAgain.getBottom() - middle.getTop();

                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = h;
                        view.setLayoutParams(layoutParams);

                        // Remove listener
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            // Removing the listener makes the sizing one-shot. Otherwise the
                            // setLayoutParams call would start another layout pass and re-run this
                            // method each time.
                            parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            // Older platforms only offer the earlier name for the same removal
                            // call.
                            parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    private void init() {
        // The toolbar becomes the action bar, with the up arrow shown and the title text hidden.
        setSupportActionBar((Toolbar) findViewById(R.id.calc_app_bar2));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        nourishDonutChart = (NourishDonutChart) findViewById(R.id.food_components_charts);
        ((TextView) findViewById(R.id.food_heading)).setText(hcFood.getFoodName());
        bottom = (LinearLayout) findViewById(R.id.food_bottom_layout);
        progressBar1 = (ProgressBar) findViewById(R.id.circular_progress_bar);
        progressBar2 = (ProgressBar) findViewById(R.id.circular_progress_bar1);
        progressBar3 = (ProgressBar) findViewById(R.id.circular_progress_bar2);
        progressBar4 = (ProgressBar) findViewById(R.id.circular_progress_bar3);
        progressBar5 = (ProgressBar) findViewById(R.id.circular_progress_bar4);
        sodiumLayout = (LinearLayout) findViewById(R.id.sodium_layout);
        caloriesLayout = (LinearLayout) findViewById(R.id.calories_layout);
        fatLayout = (LinearLayout) findViewById(R.id.fat_layout);
        carbsLayout = (LinearLayout) findViewById(R.id.carbs_layout);
        proteinLayout = (LinearLayout) findViewById(R.id.protein_layout);
        tryAgain = (Button) findViewById(R.id.food_tryagain);
        parent = (RelativeLayout) findViewById(R.id.food_result_parent);
        face = ResourcesCompat.getFont(this, R.font.proxima_nova);
        if (hcFood != null) {
            // Each nutrient string is parsed to a double, with null or NaN mapped to 0, then
            // rounded to an int; for example, "12.6" becomes 13. The string is parsed before any
            // fallback applies, so a non-numeric string throws NumberFormatException.
            int calories = (int) Math.round((hcFood.getCalories() != null) &&
                    ! Double.isNaN(Double.parseDouble(hcFood.getCalories())) ? Double.parseDouble(hcFood.getCalories()) : 0);
            int protein  = (int) Math.round((hcFood.getProtein() != null) &&
                    ! Double.isNaN(Double.parseDouble(hcFood.getProtein())) ?Double.parseDouble(hcFood.getProtein()) : 0);
            int fat  = (int) Math.round((hcFood.getFat() != null) &&
                    ! Double.isNaN(Double.parseDouble(hcFood.getFat())) ?Double.parseDouble(hcFood.getFat()) : 0);
            // Sodium is divided by 1000 before rounding. For example, "450" becomes 0.45, which
            // rounds to 0, so small sodium amounts vanish from the chart.
            int sodium  = (int) Math.round((hcFood.getSodium() != null) &&
                    ! Double.isNaN(Double.parseDouble(hcFood.getSodium())) ?Double.parseDouble(hcFood.getSodium())/1000 : 0);
            int carbs  = (int) Math.round((hcFood.getCarbs() != null) &&
                    ! Double.isNaN(Double.parseDouble(hcFood.getCarbs())) ?Double.parseDouble(hcFood.getCarbs()) : 0);
            // The data and colours arrays pair up by index: calories with water_blue, fat with
            // deepOrange, carbs with purple, protein with yellow and sodium with greenDark.
            int data[] = new int[]{calories, fat, carbs, protein, sodium};
            int colours[] = new int[]{getResources().getColor(R.color.water_blue), getResources().getColor(R.color.deepOrangePrimary), getResources().getColor(R.color.purplePrimary),
                    getResources().getColor(R.color.yellowPrimary), getResources().getColor(R.color.greenDark)};
            // The total is the plain sum of the five rounded values; for example, 13 + 2 + 30 + 5
            // + 0 = 50.
            int total = calories + protein + fat + sodium + carbs;
            nourishDonutChart.setValues(data, colours, total);
        }
    }

    private void handleButtonClicks() {
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The try-again button behaves exactly like the system back action and leaves this
                // screen.
                onBackPressed();
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the parent toggles the action bar. Each branch flips hide
                // with XOR so the flag keeps matching the bar's visibility.
                if (hide) {
                    getSupportActionBar().show();
                    hide ^= true;
                } else {
                    hide ^= true;
                    getSupportActionBar().hide();
                }
            }
        });
    }

    /**
     * Five rings start together and each rises from 0 to a fixed level over 500 ms, slowing near
     * the end. The targets of 80, 70, 60, 50 and 10 are constants and do not depend on the food's
     * values.
     */
    private void animateProgress() {
        // The "progress" property name makes the animator call the ProgressBar's setProgress on
        // each frame.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar1, "progress", 0, 80);
        animation.setDuration(500); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animation1 = ObjectAnimator.ofInt(progressBar2, "progress", 0, 70);
        animation1.setDuration(500); //in milliseconds
        animation1.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animation2 = ObjectAnimator.ofInt(progressBar3, "progress", 0, 60);
        animation2.setDuration(500); //in milliseconds
        animation2.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animation3 = ObjectAnimator.ofInt(progressBar4, "progress", 0, 50);
        animation3.setDuration(500); //in milliseconds
        animation3.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator animation4 = ObjectAnimator.ofInt(progressBar5, "progress", 0, 10);
        animation4.setDuration(500); //in milliseconds
        animation4.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animation1, animation2, animation3, animation4);
        set.start();
    }

    private void initLabels() {
        if (hcFood != null) {
            // The label order here must match the value order below, because initialiseBottom
            // pairs them by index.
            labels = new String[] {"WEIGHT", "MEASURES", "CALORIES", "CARBS", "PROTEIN", "FATS", "SODIUM"};
            // Sodium is divided by 1000 and formatted by StringUtil.convertToTwoDigit; a null
            // value shows as the formatted 0. The other values are built by string concatenation
            // with their unit suffixes.
            String sodium = StringUtil.convertToTwoDigit(hcFood.getSodium() != null ? Double.parseDouble(hcFood.getSodium())/1000 : 0);
            values = new String[]{hcFood.getWeight() + "g", hcFood.getMeasure(), hcFood.getCalories() + "Kcal",
                    hcFood.getCarbs() + "g", hcFood.getProtein() + "g", hcFood.getFat() + "g",
                    sodium + "mg"};
        }
    }

    private void initialiseBottom() {
        // Side and top row margins of 10, converted to pixels through PixelDensity for this
        // device.
        int pix = new PixelDensity().convertToPx(10, new PixelDensity().getPixelDensity(this));
        // The bound of 7 must equal the length of labels and values, or the indexing below goes
        // out of range.
        for (int i = 0; i < 7; i++) {
            // Each row is its own RelativeLayout, so the label and its value can be vertically
            // centred against each other.
            RelativeLayout inflater = new RelativeLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = pix;
            params.leftMargin = pix;
            params.topMargin = pix;
            inflater.setLayoutParams(params);
            bottom.addView(inflater);
            TextView textViewVitaminKi = new TextView(this);
            textViewVitaminKi.setText(labels[i]);
            textViewVitaminKi.setTextAppearance(this, R.style.proxima_font_style);
            textViewVitaminKi.setTypeface(face, Typeface.BOLD);
            textViewVitaminKi.setTextColor(Color.WHITE);
            textViewVitaminKi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            textViewVitaminKi.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewVitaminKi.setLayoutParams(layoutParams);
            inflater.addView(textViewVitaminKi);
            TextView quantityVitaminKi = new TextView(this);
            quantityVitaminKi.setText(values[i]);
            quantityVitaminKi.setTextAppearance(this, R.style.proxima_font_style);
            quantityVitaminKi.setTextColor(Color.WHITE);
            quantityVitaminKi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            quantityVitaminKi.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ALIGN_PARENT_END follows right-to-left layouts on API 17 and above. Older versions
            // fall back to pinning the value to the right edge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END);
            else
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            quantityVitaminKi.setLayoutParams(layoutParams1);
            // The bold typeface is set after setTextAppearance, so the style applied there cannot
            // replace it.
            quantityVitaminKi.setTypeface(face, Typeface.BOLD);
            inflater.addView(quantityVitaminKi);
        }
    }
}
