package com.dorvino.nourish.controller.activities.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.HomeUpActivity;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for the details the calorie goal and live tracking need when the server has not supplied
 * them: weight in kg, height in cm, gender and date of birth. They are stored as the login and the
 * user-info fetch store them (gender 0 for female, 1 for male; the date as yyyy-MM-dd), so a
 * complete set ends ActivityFragment's profile prompt.
 */
public class PersonalInformationActivity extends HomeUpActivity implements View.OnClickListener {

    private EditText mWeight;
    private EditText mHeight;
    private RadioGroup mGender;
    private EditText mDateOfBirth;
    private Calendar mDobCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        showHomeUp("  Personal Information");

        mWeight = findViewById(R.id.personal_info_weight);
        mHeight = findViewById(R.id.personal_info_height);
        mGender = findViewById(R.id.personal_info_gender);
        mDateOfBirth = findViewById(R.id.personal_info_dob);
        mDobCalendar = Calendar.getInstance();

        mDateOfBirth.setOnClickListener(this);
        findViewById(R.id.personal_info_save).setOnClickListener(this);

        // What is already stored is shown; -1 and "" mean not known yet.
        float weight = NourishPreferences.getUserCurrentWeight(this);
        if (weight != -1) {
            mWeight.setText(StringUtil.convertToOneDigit(weight));
        }
        float height = NourishPreferences.getUserHeight(this);
        if (height != -1) {
            mHeight.setText(StringUtil.convertToOneDigit(height));
        }
        int gender = NourishPreferences.getUserGender(this);
        if (gender == 0) {
            mGender.check(R.id.personal_info_female);
        } else if (gender == 1) {
            mGender.check(R.id.personal_info_male);
        }
        String dob = NourishPreferences.getUserDOB(this);
        if (!StringUtil.isNullOrEmpty(dob)) {
            mDateOfBirth.setText(dob);
            Date date = DateFormatOperation.getDateFromString(dob, DateFormatOperation.DATE_FORMAT_STANDARD);
            if (date != null) {
                mDobCalendar.setTime(date);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_info_dob:
                showDatePicker();
                break;
            case R.id.personal_info_save:
                savePersonalInformation();
                break;
        }
    }

    /**
     * Dates after today cannot be picked.
     */
    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mDobCalendar.set(year, month, dayOfMonth);
                mDateOfBirth.setText(DateFormatOperation.DATE_FORMAT_STANDARD.format(mDobCalendar.getTime()));
            }
        }, mDobCalendar.get(Calendar.YEAR), mDobCalendar.get(Calendar.MONTH), mDobCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Every field is required, and weight and height must be above 0; the first missing one
     * shakes and nothing is saved.
     */
    private void savePersonalInformation() {
        float weight = parseNumber(mWeight);
        if (weight <= 0) {
            shake(mWeight);
            return;
        }
        float height = parseNumber(mHeight);
        if (height <= 0) {
            shake(mHeight);
            return;
        }
        int checkedGender = mGender.getCheckedRadioButtonId();
        if (checkedGender == -1) {
            shake(mGender);
            return;
        }
        String dob = String.valueOf(mDateOfBirth.getText());
        if (TextUtils.isEmpty(dob)) {
            shake(mDateOfBirth);
            return;
        }

        NourishPreferences.saveUserCurrentWeight(this, weight);
        NourishPreferences.saveUserHeight(this, height);
        NourishPreferences.saveUserGender(this, checkedGender == R.id.personal_info_female ? 0 : 1);
        NourishPreferences.saveUserDOB(this, dob);
        finish();
    }

    /**
     * The field's number, or 0 when it is empty or not a number.
     */
    private float parseNumber(EditText editText) {
        try {
            return Float.parseFloat(String.valueOf(editText.getText()).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void shake(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
    }
}
