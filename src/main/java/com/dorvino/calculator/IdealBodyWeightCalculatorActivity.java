/*
 * Runs an ideal body weight lookup screen on Android. The user enters height and weight and picks
 * gender and units; the screen turns the height into a feet-and-inches key and looks it up in a
 * gender-specific table of kilogram ranges. A match is sent on to IdealBodyWeightResultActivity,
 * in pounds if pounds is selected. Height and weight are read back from their EditText fields at
 * each step, so the field text, in feet form `5' 0''` or whole centimetres, is the state the
 * listeners share. onCreate wires the views and listeners, and onResume then resets every field to
 * its defaults.
 */
package com.dorvino.calculator;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvino.calculator.dialog.HeightBottomSheetFragment;
import com.dorvino.calculator.dialog.HeightDialogFragment;
import com.dorvino.calculator.dialog.WeightBottomSheetFragment;
import com.dorvino.calculator.dialog.WeightDialogFragment;
import com.dorvino.calculator.listener.OnHeightSetListner;
import com.dorvino.calculator.listener.OnWeightSetListner;
import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Also receives values from the height and weight picker fragments through the two listener
 * interfaces, whose callbacks dismiss the picker and copy the value into the field.
 */
public class IdealBodyWeightCalculatorActivity extends AppCompatActivity implements OnWeightSetListner, OnHeightSetListner {


    private RelativeLayout rootlayout;
    /**
     * Flag flipped by each background tap to choose whether the next tap shows or hides the action
     * bar.
     */
    private boolean hide;
    /**
     * Holds the male and female height-to-range tables that the calculate button reads.
     */
    private  WeightModel weightModel;
    private EditText userWeight,userHeight;
    private RadioGroup  heightUnit, weightGender,weightUnit;
    private RadioButton  genderMale, genderFemale, kg, lbs, feet,cms;
    private double weight = 0.0;
    private int height = 0, age = 0;
    private Button  ibwResult;
    ImageButton incrementWeight, decrementWeight, incrementHeight, decrementHeight;
    /**
     * References to whichever picker was last opened; both may be null after the activity is
     * recreated, so the set callbacks fall back to a tag lookup.
     */
    private WeightBottomSheetFragment weightBottomSheetFragment;
    private HeightBottomSheetFragment heightBottomSheetFragment;
    private WeightDialogFragment weightDialogFragment;
    private HeightDialogFragment heightDialogtFragment;
    private ViewTreeObserver viewTreeObserver;
    private AlertDialog.Builder builder;
    private AlertDialog alert;
    private int feetpointer=4;
    private int inchespointer=0;

    /**
     * Intent extra key under which the formatted range string is passed to the result screen.
     */
    public static final String WEIGHTRANGE= "range";

    //Firebase
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ideal_body_weight);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // init must run first, because the listener setup below uses the views it looks up.
        init(savedInstanceState);
        handleToggleClicks();
        handleButtonClicks();
        NourishEvent.getInstance().OpenWeightCalculatorTap(mFirebaseAnalytics,NourishPreferences.getUserId(this), NourishPreferences.getCurrentDate(this), Utils.getDeviceName());
    }

    /**
     * Looks up every view, fills in the default weight and `5' 0''` height, and on a fresh start
     * plays a circular reveal of the form.
     */
    private void init(Bundle savedInstanceState) {
        Toolbar calcActionBar = (Toolbar) findViewById(R.id.calc_app_bar);
        setSupportActionBar(calcActionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Builds the male table at once; the female table stays null until female is selected.
        weightModel=new WeightModel();
        weightModel.setMalelist();

        weightGender =  findViewById(R.id.weight_gender);

        genderFemale = findViewById(R.id.ibw_gender_female);
        weightUnit = findViewById(R.id.ibw_weight_unit);
        heightUnit =  findViewById(R.id.ibw_height_unit);
        rootlayout = findViewById(R.id.ibw_rootlayout);


        genderMale =  findViewById(R.id.ibw_gender_male);
        lbs = findViewById(R.id.ibw_lbs);
        kg =  findViewById(R.id.ibw_kg);

        feet =  findViewById(R.id.ibw_feet);
        cms = findViewById(R.id.ibw_cms);


        userHeight =  findViewById(R.id.ibw_user_height);
        userWeight =  findViewById(R.id.ibw_user_weight);
        incrementWeight =  findViewById(R.id.ibw_increment_weight);
        decrementWeight =  findViewById(R.id.ibw_decrement_weight);
        ibwResult =  findViewById(R.id.calculate_ibw);
        incrementHeight =  findViewById(R.id.ibw_increment_height);
        decrementHeight =  findViewById(R.id.ibw_decrement_height);

        userWeight.setText(getResources().getString(R.string.calc_default_weight));
        // Feet-and-inches text has the form `5' 0''`; every handler that splits on the apostrophe
        // depends on this exact layout.
        userHeight.setText(String.format("%s' %s''",5,0));

        // Before Lollipop the radio circle drawables are replaced with a transparent colour, so
        // the buttons show only their own background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            genderMale.setButtonDrawable(R.color.transparent);
            genderFemale.setButtonDrawable(R.color.transparent);
            feet.setButtonDrawable(R.color.transparent);
            cms.setButtonDrawable(R.color.transparent);
            kg.setButtonDrawable(R.color.transparent);
            lbs.setButtonDrawable(R.color.transparent);
        }



        /*Revealing it*/
        final RelativeLayout grandparent =  findViewById(R.id.ibw_grandparent);
        // Runs only on Lollipop or later and only on a fresh start, so a recreated activity, for
        // example after rotation, does not replay the reveal.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                savedInstanceState == null) {
            // Hidden until the first layout pass, when its size is known and the animation can
            // start.
            grandparent.setVisibility(View.INVISIBLE);
            viewTreeObserver = grandparent.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int cx = grandparent.getWidth();
                        int cy = grandparent.getHeight();
                        // The reveal is centred on the bottom-left corner (0, height), so the
                        // radius must be the full diagonal to cover the view; a 300 by 400 view
                        // gives a radius of 500.
                        float finalRadius = (float) Math.hypot(cx, cy);
                        Animator circularReveal = ViewAnimationUtils.createCircularReveal
                                (grandparent, 0, cy, 0, finalRadius);
                        circularReveal.setDuration(1000);
                        circularReveal.start();
                        grandparent.setVisibility(View.VISIBLE);
                        // The listener is removed on the first layout so the reveal plays only
                        // once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            grandparent.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            grandparent.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        circularReveal.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            // If the animation is cancelled, the view is still left visible.
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                grandparent.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            grandparent.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            grandparent.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers the unit and gender radio listeners. The unit listeners rewrite the field text in
     * place, so the field always matches the checked unit.
     */
    private void handleToggleClicks(){
        weightUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Parses whatever the field holds as a double and converts it; an empty or
                // non-numeric field makes parseDouble throw.
                if (checkedId == kg.getId()) {
                    userWeight.setText(CalculationUtil.convertPoundsToKG(Double.parseDouble(String.valueOf(userWeight.getText()))));
                } else {
                    userWeight.setText(CalculationUtil.convertKgToPounds(Double.parseDouble(String.valueOf(userWeight.getText()))));
                }
                // Stores the converted value in the weight field.
                weight = Double.parseDouble(userWeight.getText().toString());

            }
        });
        heightUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to feet reads the field as whole centimetres and writes it back in the
                // `F' I''` form.
                if (checkedId == feet.getId()) {
                    int cm = Integer.parseInt(String.valueOf(userHeight.getText()));
                    int[] convertFeet=CalculationUtil.convertCmToFeetInches(cm);
                    userHeight.setText(String.format("%s' %s''",convertFeet[0],convertFeet[1]));

                } else {
                    // Splitting `5' 7''` on the apostrophe yields "5" and " 7", because trailing
                    // empty strings are dropped; trimming the second part gives inches 7.
                    String[] cm =String.valueOf(userHeight.getText()).split("'");
                    int feet=Integer.parseInt(cm[0]);
                    int inches=Integer.parseInt(cm[1].trim());
                    userHeight.setText(String.valueOf(CalculationUtil.convertFeetInchesToCm(feet,inches)));

                }
            }
        });
        // Rebuilds the chosen table on each gender change. That is how the female table gets
        // filled before the calculate button can read it.
        weightGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.ibw_gender_male){
                    weightModel.setMalelist();
                }else {
                    weightModel.setFemalelist();
                }
            }
        });

    }

    /**
     * Attaches click handlers for the background, both fields, the four step buttons and the
     * calculate button.
     */
    private void handleButtonClicks(){
        // toggle the ActionBar on background taps
        rootlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Since the flag starts false, the first tap calls show and sets it true; the next
                // tap hides the bar and sets it false.
                if(hide) {
                    hide = !hide;
                    getSupportActionBar().hide();
                }
                else {
                    hide = !hide;
                    getSupportActionBar().show();
                }
            }
        });

        // The field opens a picker rather than the keyboard: a bottom sheet on Lollipop or later,
        // otherwise a dialog. It is passed the current text and whether kg is selected.
        userWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    weightBottomSheetFragment = WeightBottomSheetFragment.newInstance(userWeight.getText().toString(),kg.isChecked());
                    weightBottomSheetFragment.show(getSupportFragmentManager(),"weight_bottomsheet");
                }else{
                    weightDialogFragment =WeightDialogFragment.newInstance(userWeight.getText().toString(),kg.isChecked());
                    weightDialogFragment.show(getSupportFragmentManager(),"weight_bottomsheet");
                }

            }
        });

        // Same pattern for height; the flag passed tells the picker whether the text is in
        // centimetres.
        userHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    heightBottomSheetFragment = HeightBottomSheetFragment.newInstance(userHeight.getText().toString(),cms.isChecked());
                    heightBottomSheetFragment.show(getSupportFragmentManager(),"height_bottomsheet");
                }else{
                    heightDialogtFragment =HeightDialogFragment.newInstance(userHeight.getText().toString(),cms.isChecked());
                    heightDialogtFragment.show(getSupportFragmentManager(),"height_bottomsheet");
                }

            }
        });


        // Drops any fractional part before stepping, so 70.5 becomes 71. Steps stop at 999, and an
        // empty field counts as 0 and becomes 1.
        incrementWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int weightInt = 0;
                if(!String.valueOf(userWeight.getText()).equals(getResources().getString(R.string.empty_string))){
                    weightInt = (int)Double.parseDouble(String.valueOf(userWeight.getText()));
                }if (weightInt < 999) {
                    userWeight.setText(String.valueOf(Math.round(++weightInt)));
                }
            }
        });

        decrementWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int weightInt = 0;
                if(!String.valueOf(userWeight.getText()).equals(getResources().getString(R.string.empty_string))){
                    weightInt = (int)Double.parseDouble(String.valueOf(userWeight.getText()));
                }
                // Stops at 2, so the lowest value this button writes is 2; 70.5 becomes 69.
                if (weightInt > 2) {
                    userWeight.setText(String.valueOf(Math.round(--weightInt)));
                }
            }
        });

        // Builds a key such as "5.07" from the height, looks it up in the table for the selected
        // gender, and either opens the result screen or shows an error dialog.
        ibwResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> heights;

                // Female is taken to be selected whenever male is not checked; by then the gender
                // listener has filled the female table.
                if(genderMale.isChecked()){
                    //male selected
                    heights=weightModel.getMalelist();
                }else{
                    //female selected
                    heights=weightModel.getFemalelist();
                }
                String calculateheight;
                // In centimetre mode the height is first converted to feet and inches, so both
                // branches produce the same key format.
                if(cms.isChecked()){
                    int cm =Integer.parseInt(String.valueOf(userHeight.getText()));
                    if(cm<=0){
                        ToastHelper.showLongMessage(IdealBodyWeightCalculatorActivity.this,"Height can't be 0");
                        return;
                    }
                    int[] convertFeet=CalculationUtil.convertCmToFeetInches(cm);
                    // DecimalFormat("00") pads inches to two digits, so 5 feet 7 inches gives
                    // "5.07" and 5 feet 10 inches gives "5.10", matching the table keys.
                    calculateheight=convertFeet[0]+"."+new DecimalFormat("00").format(convertFeet[1]);
                }else {
                    String[] cmArray =String.valueOf(userHeight.getText()).split("'");
                    int feet=Integer.parseInt(cmArray[0]);
                    int inches=Integer.parseInt(cmArray[1].trim());
                    // A zero height is rejected with a toast before any lookup; in feet form only
                    // 0 feet and 0 inches counts as zero.
                    if(feet==0&&inches==0){
                        ToastHelper.showLongMessage(IdealBodyWeightCalculatorActivity.this,"Height can't be 0");
                        return;
                    }
                    calculateheight=feet+"."+new DecimalFormat("00").format(inches);
                }
                // Heights outside the table's keys, such as under 5 feet for male, find no entry
                // and fall through to the error dialog.
                if (heights.containsKey(calculateheight)){
                    String weight=heights.get(calculateheight);
                    if(!kg.isChecked()){
                        // Table values have the form "min - max" in kilograms. Each end is
                        // converted to pounds and shortened with StringUtil.convertToOneDigit,
                        // giving "X to Y lbs".
                        String[] kgrange=weight.split("-");
                        double minWeightLbs=Double.parseDouble(CalculationUtil.convertKgToPounds(Double.parseDouble(kgrange[0].trim())));
                        double maxWeightLbs=Double.parseDouble(CalculationUtil.convertKgToPounds(Double.parseDouble(kgrange[1].trim())));
                        weight=StringUtil.convertToOneDigit(minWeightLbs)+" to "+StringUtil.convertToOneDigit(maxWeightLbs)+" lbs";
                    }else{
                        // In kg mode the two ends are kept as stored; "64.0 - 68.5" becomes "64.0
                        // to 68.5 Kg".
                        String[] kgrange=weight.split("-");
                        weight=kgrange[0].trim()+" to "+kgrange[1].trim()+" Kg";
                    }

                    //pass the intent
                    Intent intent=new Intent(IdealBodyWeightCalculatorActivity.this,IdealBodyWeightResultActivity.class);
                    // The result screen gets only this formatted range string under WEIGHTRANGE.
                    intent.putExtra(WEIGHTRANGE,weight);
                    startActivity(intent);
                }else {
                    showErrorDialog("Apologies!"," We have no reference ranges for your height");
                }


            }
        });

        // Steps height up by one unit of the current mode. Centimetres stop at 211; in feet form
        // the inches roll over to the next foot at 11.
        incrementHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cms.isChecked()){
                    // If the field is empty, the height field keeps its value from the last step.
                    if (String.valueOf(userHeight.getText()) != null && !String.valueOf(userHeight.getText()).equals(getResources().getString(R.string.empty_string))) {
                        height = Integer.parseInt(String.valueOf(userHeight.getText()));
                    }
                    if (height < 211) {
                        height++;
                        userHeight.setText(String.valueOf(height));

                    }
                } else{
                    String[] cm =String.valueOf(userHeight.getText()).split("'");
                    int feet=Integer.parseInt(cm[0]);
                    int inches=Integer.parseInt(cm[1].trim());
                    // In feet form, 5' 11'' becomes 6' 0''. At 6' 11'' neither branch runs, so the
                    // same text is written back and the height stops there.
                    if(inches<11){
                        inches++;
                    }else if (feet<6){
                        feet++;
                        inches=0;
                    }
                    userHeight.setText(String.format("%s' %s''",feet,inches));
                }

            }
        });
        // Mirror of the increment handler. Centimetres stop at 30; in feet form the inches borrow
        // from the feet and stop at 1' 0''.
        decrementHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cms.isChecked()){
                    if (String.valueOf(userHeight.getText()) != null && !String.valueOf(userHeight.getText()).equals(getResources().getString(R.string.empty_string))) {
                        height = Integer.parseInt(String.valueOf(userHeight.getText()));
                    }
                    if (height > 30) {
                        height--;
                        userHeight.setText(String.valueOf(height));
                    }
                }else {
                    String[] cm =String.valueOf(userHeight.getText()).split("'");
                    int feet=Integer.parseInt(cm[0]);
                    int inches=Integer.parseInt(cm[1].trim());
                    // With 0 inches and more than 1 foot, the value drops a foot and sets inches
                    // to 11, so 5' 0'' becomes 4' 11''.
                    if(inches>0){
                        inches--;
                    } else if(feet>1){
                        feet--;
                        inches=11;
                    }
                    userHeight.setText(String.format("%s' %s''",feet,inches));
                }

            }
        });
    }
    /**
     * Shows a one-button alert; the dialog is kept in the alert field after it is shown.
     */
    private void showErrorDialog(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alert=builder.create();
        alert.show();
    }



    /**
     * Runs after onCreate and on each return to the screen, putting gender, units and both fields
     * back to their defaults.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checking the radio buttons can fire the unit listeners, which convert the current text
        // first. The default text written just after overwrites that result.
        if(userWeight!=null){
            genderMale.setChecked(true);
            feet.setChecked(true);
            kg.setChecked(true);
            feetpointer=4;
            inchespointer=0;
            userWeight.setText(R.string.calc_default_weight);
            userHeight.setText(String.format("%s' %s''",5,0));

        }
    }


    /**
     * Called by the height picker with the new text. It dismisses the picker that matches the API
     * level before writing the text into the field.
     */
    @Override
    public void onHeightSet(String value) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // After recreation the field is null, so the picker is found again by the tag it was
            // shown with.
            if (heightBottomSheetFragment == null) {
                heightBottomSheetFragment = (HeightBottomSheetFragment) getSupportFragmentManager().findFragmentByTag("height_bottomsheet");
            }
            heightBottomSheetFragment.dismiss();
        }else{
            if (heightDialogtFragment == null) {
                heightDialogtFragment = (HeightDialogFragment) getSupportFragmentManager().findFragmentByTag("height_bottomsheet");
            }
            heightDialogtFragment.dismiss();
        }
        userHeight.setText(value);
    }

    /**
     * Weight counterpart of onHeightSet, using the weight picker's tag.
     */
    @Override
    public void onWeightSet(String value) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (weightBottomSheetFragment == null) {
                weightBottomSheetFragment = (WeightBottomSheetFragment) getSupportFragmentManager().findFragmentByTag("weight_bottomsheet");
            }
            weightBottomSheetFragment.dismiss();
        }else{
            if (weightDialogFragment == null) {
                weightDialogFragment = (WeightDialogFragment) getSupportFragmentManager().findFragmentByTag("weight_bottomsheet");
            }
            weightDialogFragment.dismiss();
        }
        userWeight.setText(value);
    }

    /**
     * Maps keys of the form feet.inches, with inches padded to two digits, to kilogram ranges
     * written as "min - max". Each set call builds a new map, replacing any earlier one.
     */
    class WeightModel{
        HashMap<String, String> malelist;
        HashMap<String, String> femalelist;
        public HashMap<String, String> getMalelist() {
            return malelist;
        }

        public void setMalelist() {
            init();
        }

        public HashMap<String, String> getFemalelist() {
            return femalelist;
        }

        public void setFemalelist() {
            initFemale();
        }

        /**
         * The female table covers 4' 10'' to 6' 3''; other heights have no entry.
         */
        private void initFemale(){
            femalelist=new HashMap<>();
            femalelist.put("4.10","49.3 - 51.9");
            femalelist.put("4.11","50.0 - 53.6");
            femalelist.put("5.00","50.8 - 54.4");
            femalelist.put("5.01","51.7 - 55.3");
            femalelist.put("5.02","53.1 - 56.7");
            femalelist.put("5.03","54.4 - 58.1");
            femalelist.put("5.04","56.3 - 59.9");
            femalelist.put("5.05","57.6 - 61.2");
            femalelist.put("5.06","58.9 - 63.5");
            femalelist.put("5.07","60.8 - 65.3");
            femalelist.put("5.08","62.2 - 66.7");
            femalelist.put("5.09","64.0 - 68.5");
            femalelist.put("5.10","65.8 - 70.3");
            femalelist.put("5.11","67.1 - 71.7");
            femalelist.put("6.00","68.5 - 73.9");
            femalelist.put("6.01","70.0 - 75.4");
            femalelist.put("6.02","71.6 - 77.0");
            femalelist.put("6.03","73.3 - 78.6");
        }

        /**
         * The male table covers 5' 0'' to 6' 5''; any height outside that range gets the
         * no-reference dialog.
         */
        private void init(){

            malelist=new HashMap<>();
            malelist.put("5.00","54.0 - 58.0");
            malelist.put("5.01","55.1 - 59.1");
            malelist.put("5.02","56.3 - 60.3");
            malelist.put("5.03","57.6 - 61.7");
            malelist.put("5.04","58.9 - 63.5");
            malelist.put("5.05","60.8 - 65.3");
            malelist.put("5.06","62.2 - 66.7");
            malelist.put("5.07","64.0 - 68.5");
            malelist.put("5.08","65.8 - 70.8");
            malelist.put("5.09","67.6 - 72.6");
            malelist.put("5.10","69.4 - 74.4");
            malelist.put("5.11","71.2 - 76.2");
            malelist.put("6.00","73.0 - 78.5");
            malelist.put("6.01","75.3 - 80.7");
            malelist.put("6.02","77.6 - 83.5");
            malelist.put("6.03","79.8 - 85.7");
            malelist.put("6.04","82.2 - 88.1");
            malelist.put("6.05","84.8 - 90.7");
        }

    }

}
