/*
 * Lets the user choose one activity goal type (distance, duration or calories) and a target value,
 * then stores both through NourishPreferences. onCreate loads any stored goal into the fields and
 * the committed counters, then wires the spinner, two picker dialogs, and the save and cancel
 * buttons. Distance and duration can only be set through dialogs that edit the *Local working
 * copies. Their OK buttons copy those into distanceKm or durationHours and durationMinutes, which
 * save reads. Save stores type 0 with meters, 1 with seconds or 2 with rounded calories, and stays
 * open when the chosen value is not above zero.
 */
package com.dorvino.nourish.controller.activities.nourishcoin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.util.Arrays;

public class ActivityGoalSettingActivity extends AppCompatActivity {

    private Context activityContext;
    private Button cancel, save;
    private Spinner activityLevelSpinner;
    private ImageView activityIcon;
    private EditText distance, duration, calories;
    private Toolbar toolbar;
    private TextView activityTitleTv;
    /**
     * Holds the one picker dialog currently open. Each picker dismisses it before creating a new
     * one, and the dialogs' OK and cancel handlers dismiss it through this field.
     */
    private AlertDialog alertDialog;
    private String[] othersActivityArray;
    private AlertDialog.Builder builder;
    /**
     * durationHours, durationMinutes and distanceKm hold the committed goal that save reads. The
     * *Local fields are working copies edited inside a dialog and dropped unless OK is pressed.
     */
    int durationHours=0, durationMinutes=0, durationHoursLocal=0, durationMinutesLocal=0;
    float distanceKm=0, distanceKmLocal=0;

    public static final String HINT = "Select Goal";
    private ArrayAdapter<String> sub_array;
    public static final String CALORIES = "Calories";
    public static final String DISTANCE = "Distance";
    public static final String DURATION = "Duration";

    /**
     * Index 0 is HINT, so a type that is not in this array leaves the spinner on the hint.
     */
    private final String[] goalTypeArray = {HINT, DISTANCE, DURATION, CALORIES};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_setting);

        // Kept for the icon lookup in changeActivityLayout.
        activityContext = this.getApplicationContext();

        cancel = findViewById(R.id.cancel_user_activity);
        save = findViewById(R.id.save_user_activity);
        activityLevelSpinner = findViewById(R.id.days_sub_activity);
        activityIcon = findViewById(R.id.activity_icon);
        distance = findViewById(R.id.distance);
        duration = findViewById(R.id.duration);
        calories = findViewById(R.id.calories);
        toolbar = findViewById(R.id.toolbar);
        activityTitleTv = findViewById(R.id.activity_title_tv);
        othersActivityArray = new String[1];

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Distance and duration accept no typing or focus, so a tap reaches the click listeners
        // below, which open the picker dialogs instead of a keyboard.
        distance.setInputType(InputType.TYPE_NULL);
        distance.setCursorVisible(false);
        distance.setFocusable(false);
        distance.setFocusableInTouchMode(false);

        duration.setInputType(InputType.TYPE_NULL);
        duration.setCursorVisible(false);
        duration.setFocusable(false);
        duration.setFocusableInTouchMode(false);

        // Defaults shown before any stored goal is read: 0 hr : 0 min, 0.0 km and 0 calories.
        duration.setText(getFormattedDuratuion(durationHours,durationMinutes));
        distance.setText(getFormattedDistance(distanceKm));
        calories.setText("0");
        // Moves the cursor to the end of the calories text.
        int sel = calories.length();
        if (sel > 0) {

            calories.setSelection(sel);
        }

        // -1 means no goal is stored, so calories is selected by default. The stored value is shown
        // as text and also loaded into distanceKm or the duration fields.
        if (NourishPreferences.getActivityGoalType(this) != -1) {
            // Stored type 0 is distance in meters, 1 is duration in seconds and 2 is calories,
            // matching what save writes.
            switch (NourishPreferences.getActivityGoalType(this)) {
                case 0:
                    setActivityLevelAdapter(DISTANCE);
                    // Also fills the committed km value, so the distance dialog opens on the
                    // stored goal and saving without changes writes it back.
                    distanceKm = CalculationUtil.convertMeterToKilometer(NourishPreferences.getActivityGoalValue(this));
                    distance.setText(getFormattedDistance(distanceKm));
                    break;

                case 1:
                    setActivityLevelAdapter(DURATION);
                    duration.setText(getFormattedDuratuion(NourishPreferences.getActivityGoalValue(this)));
                    // Splits the stored seconds into committed hours and minutes and drops the
                    // leftover seconds; 7500 s gives 2 hr with 300 s left, which is 5 min.
                    durationHours = (int) (NourishPreferences.getActivityGoalValue(this) / 3600);
                    durationMinutes = (int) (NourishPreferences.getActivityGoalValue(this) % 3600 / 60);
                    break;

                case 2:
                    setActivityLevelAdapter(CALORIES);
                    calories.setText(String.valueOf(NourishPreferences.getActivityGoalValue(this)));
                    sel = calories.length();
                    if (sel > 0) {

                        calories.setSelection(sel);
                    }
                    break;

                // An unknown stored type falls back to calories without loading a value.
                default:
                    setActivityLevelAdapter(CALORIES);

            }
        } else {
            setActivityLevelAdapter(CALORIES);
        }

        activityLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedActivity = String.valueOf(parent.getItemAtPosition(position));

                // Skips the hint and a reselection of the type already shown in the title, so the
                // layout changes only when the type changes; the title text then records the
                // current type, compared case-insensitively.
                if (!selectedActivity.equals(HINT) &&
                        !String.valueOf(activityTitleTv.getText()).equalsIgnoreCase(selectedActivity)) {
                    // Only the calories field takes typed input, so the keyboard is hidden for the
                    // other types.
                    if (!selectedActivity.equalsIgnoreCase(CALORIES)) Utils.hideKeyboard(ActivityGoalSettingActivity.this);
                    changeActivityLayout(selectedActivity);
                    activityTitleTv.setText(selectedActivity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses any dialog still held, so only one picker is shown.
                if (alertDialog != null) alertDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGoalSettingActivity.this);
                View view = getLayoutInflater().inflate(R.layout.dialoge_distance_layout, null);
                builder.setView(view);
                EditText distance_value = view.findViewById(R.id.distance_value);

                View add = view.findViewById(R.id.add);
                View remove = view.findViewById(R.id.remove);
                View ok = view.findViewById(R.id.ok_distance);
                View cancel = view.findViewById(R.id.cancel_distance);


                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Adds 0.5 km per step while below 999, so from 998.5 the highest value
                        // reached is 999.0.
                        if (distanceKmLocal < 999) {

                            distanceKmLocal = distanceKmLocal + 0.5F;

                            distance_value.setText(String.valueOf(distanceKmLocal));
                        }

                    }
                });


               remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (distanceKmLocal > 0) {

                            // Clamps at 0: from 0.3 a step would give -0.2, so the value becomes
                            // 0.
                            distanceKmLocal  = distanceKmLocal - 0.5F >0?distanceKmLocal - 0.5F:0 ;
                            distance_value.setText(String.valueOf(distanceKmLocal));
                        }
                    }
                });


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Commits the working value to the field text and to distanceKm, which
                        // save reads.
                        distance.setText(getFormattedDistance(distanceKmLocal));
                        distanceKm  =  distanceKmLocal;
                        alertDialog.dismiss();

                    }
                });


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves distanceKm unchanged, so the dialog's steps are dropped.
                        alertDialog.dismiss();
                    }
                });

                // Reloads the working copy from the committed value each time the dialog opens,
                // which discards steps from a cancelled dialog.
                distanceKmLocal = distanceKm;
                distance_value.setText(String.valueOf(distanceKmLocal));
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) alertDialog.dismiss();
                builder = new AlertDialog.Builder(ActivityGoalSettingActivity.this);
                View view = getLayoutInflater().inflate(R.layout.dialoge_duration_layout, null);

                EditText duration_value_hours = view.findViewById(R.id.duration_value_hour);
                EditText duration_value_minutes = view.findViewById(R.id.duration_value_minute);
                // Applies the same reset as the distance dialog: the dialog starts from the
                // committed hours and minutes.
                durationHoursLocal = durationHours;
                durationMinutesLocal = durationMinutes;
                duration_value_hours.setText(String.valueOf(durationHoursLocal));
                duration_value_minutes.setText(String.valueOf(durationMinutesLocal));
                // Places both cursors at the end of their prefilled text.
                int selHour = duration_value_hours.length();
                int selMin = duration_value_minutes.length();
                if (selHour > 0) {

                    duration_value_hours.setSelection(selHour);
                }
                if (selMin > 0) {

                    duration_value_minutes.setSelection(selMin);
                }
                View add = view.findViewById(R.id.add);
                View remove = view.findViewById(R.id.remove);
                View ok = view.findViewById(R.id.ok_duration);
                View cancel = view.findViewById(R.id.cancel_duration);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Makes no step once hours exceed 23. Otherwise minutes advance by 5 and
                        // roll into the next hour from 55 or more, so 1:55 becomes 2:00. At 23:55
                        // the hours text becomes 24, and the hours watcher below at once clamps it
                        // to 23:59.
                        if (durationHoursLocal > 23) {

                        } else {
                            if (durationMinutesLocal >= 55) {

                                durationMinutesLocal=0;
                                duration_value_minutes.setText(String.valueOf(durationMinutesLocal));
                                durationHoursLocal = durationHoursLocal + 1;
                                duration_value_hours.setText(String.valueOf(durationHoursLocal));


                            } else {
                                durationMinutesLocal = durationMinutesLocal + 5;
                                duration_value_minutes.setText(String.valueOf(durationMinutesLocal));
                            }

                        }

                    }
                });


                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minutes from 1 to 5 drop to 0. At 0 an hour is borrowed and minutes
                        // become 55, so 2:00 becomes 1:55, while 0:00 stays unchanged. Otherwise 5
                        // minutes are taken off.
                        if (durationMinutesLocal <= 5 && durationMinutesLocal > 0) {

                            durationMinutesLocal = 0;

                            duration_value_minutes.setText(String.valueOf(durationMinutesLocal));


                        } else if (durationMinutesLocal == 0) {
                            if (durationHoursLocal > 0) {
                                durationHoursLocal = durationHoursLocal - 1;
                                duration_value_hours.setText(String.valueOf(durationHoursLocal));
                                durationMinutesLocal = 55;
                                duration_value_minutes.setText(String.valueOf(durationMinutesLocal));
                            }
                        } else if (durationMinutesLocal > 0) {
                            durationMinutesLocal = durationMinutesLocal - 5;
                            duration_value_minutes.setText(String.valueOf(durationMinutesLocal));

                        }

                    }
                });


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Values beyond 23 hours or 59 minutes are not committed: a toast is shown
                        // and the dialog stays open.
                        if (durationHoursLocal > 23 || durationMinutesLocal > 59) {

                            if (Integer.parseInt(duration_value_hours.getText().toString()) <= 23) {
                                ToastHelper.showLongMessage(ActivityGoalSettingActivity.this, "hours value must be less than or equal 23");

                            } else {
                                ToastHelper.showLongMessage(ActivityGoalSettingActivity.this, "minutes value must be less than or equal 59");
                            }

                        } else {

                            // On success the committed pair is replaced, and save computes seconds
                            // from these values.
                            String setDuration = getFormattedDuratuion(durationHoursLocal,durationMinutesLocal);
                            duration.setText(setDuration);
                            durationHours = durationHoursLocal;
                            durationMinutes = durationMinutesLocal;


                            if (alertDialog != null) alertDialog.dismiss();
                        }


                    }
                });


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) alertDialog.dismiss();
                    }
                });


                duration_value_minutes.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty text keeps the last working value. Typed minutes over 59 are
                        // clamped to 59, and the setText call runs this watcher again with 59,
                        // which then takes the else branch.
                        if (!s.toString().equals("")) {
                            if (Integer.parseInt(s.toString()) > 59) {
                                ToastHelper.showLongMessage(ActivityGoalSettingActivity.this, "minutes value cannot be more than 59");
                                durationMinutesLocal = 59;
                                duration_value_minutes.setText(String.valueOf(durationMinutesLocal));


                            } else {
                                durationMinutesLocal = Integer.parseInt(s.toString());
                            }
                        }

                    }
                });


                duration_value_hours.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!s.toString().equals("")) {
                            // Hours over 23 clamp the whole duration to 23:59 in both fields. Each
                            // setText reruns its own watcher with an in-range value, which stores
                            // it.
                            if (Integer.parseInt(s.toString()) > 23) {
                                ToastHelper.showLongMessage(ActivityGoalSettingActivity.this, "hours value cannot be more than 23");
                                durationHoursLocal = 23;
                                durationMinutesLocal = 59;
                                duration_value_hours.setText(String.valueOf(durationHoursLocal));
                                duration_value_minutes.setText(String.valueOf(durationMinutesLocal));
                            } else {
                                durationHoursLocal = Integer.parseInt(s.toString());
                            }
                        }

                    }
                });


                builder.setView(view);

                alertDialog = builder.create();
                alertDialog.show();

            }


        });

        // Closes the screen without writing anything to preferences.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the spinner rather than the title text, so the saved type is the one
                // currently selected.
                String selectedActivity = String.valueOf(activityLevelSpinner.getSelectedItem());
                if (selectedActivity.equalsIgnoreCase(HINT)) {
                    ToastHelper.showLongMessage(getApplicationContext(), "Please select goal type");
                } else if (selectedActivity.equalsIgnoreCase(CALORIES)) {
                    // Empty calories text counts as 0. The text is parsed as a double and rounded,
                    // so 250.6 is stored as 251.
                    double caloriesFloat = StringUtil.isNullOrEmpty(String.valueOf(calories.getText())) ? 0 : Double.valueOf(String.valueOf(calories.getText()));
                    if (caloriesFloat > 0) {
                        NourishPreferences.setActivityGoalType(ActivityGoalSettingActivity.this, 2);
                        NourishPreferences.setActivityGoalValue(ActivityGoalSettingActivity.this, Math.round(caloriesFloat));
                    } else {
                        ToastHelper.showLongMessage(getApplicationContext(), "Please select goal calories");
                        // Returning here skips finish, so the screen stays open for a valid value;
                        // the duration and distance branches do the same.
                        return;
                    }
                } else if (selectedActivity.equalsIgnoreCase(DURATION)) {
                    if (durationHours > 0 || durationMinutes > 0) {
                        // Total seconds from the committed pair: 1 hr 30 min gives (60 + 30) * 60
                        // = 5400.
                        long totalSec  = (((durationHours*60)+durationMinutes)*60);
                        NourishPreferences.setActivityGoalType(ActivityGoalSettingActivity.this, 1);
                        NourishPreferences.setActivityGoalValue(ActivityGoalSettingActivity.this, totalSec);
                    } else {
                        ToastHelper.showLongMessage(getApplicationContext(), "Please select goal duration");
                        return;
                    }
                } else if (selectedActivity.equalsIgnoreCase(DISTANCE)) {
                    if (distanceKm > 0) {
                        // Stored as whole meters after rounding, the unit that the loading code in
                        // onCreate converts back to km.
                        float valueKm = CalculationUtil.convertKilometerToMeter(distanceKm);
                        NourishPreferences.setActivityGoalType(ActivityGoalSettingActivity.this, 0);
                        NourishPreferences.setActivityGoalValue(ActivityGoalSettingActivity.this, Math.round(valueKm));
                    } else {
                        ToastHelper.showLongMessage(getApplicationContext(), "Please select goal distance");
                        return;
                    }
                }

                // Each branch that rejects a zero value returns first, so this runs after a goal
                // is stored or when the hint is selected.
                finish();
            }
        });

    }

    private void setActivityLevelAdapter(String activityLevel){
        // Builds a new adapter on each call, then selects the given type. A value not in
        // goalTypeArray leaves the spinner at position 0, the hint.
        sub_array = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, goalTypeArray);
        activityLevelSpinner.setAdapter(sub_array);
        if (Arrays.asList(goalTypeArray).contains(activityLevel) && !activityLevel.equalsIgnoreCase("")) {
            int spinnerPosition = sub_array.getPosition(activityLevel);
            activityLevelSpinner.setSelection(spinnerPosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes the screen the same way cancel does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeActivityLayout(String selectedActivity) {
        // Exactly one of the three inputs is visible for each goal type. The hint never reaches
        // this method, because the spinner listener filters it out.
        calories.setVisibility(selectedActivity.equalsIgnoreCase(CALORIES) ? View.VISIBLE : View.GONE);
        distance.setVisibility(selectedActivity.equalsIgnoreCase(DISTANCE) ? View.VISIBLE : View.GONE);
        duration.setVisibility(selectedActivity.equalsIgnoreCase(DURATION) ? View.VISIBLE : View.GONE);
        activityIcon.setImageDrawable(ImageUtil.getActivityGoalTypeIcon(selectedActivity, activityContext));
    }

    /**
     * Used for the field text at start, on load and on dialog commit; 1 and 5 give "1 hr : 5 min".
     */
    private String getFormattedDuratuion( int durationHours, int durationMinutes){
        return durationHours + " hr : " + durationMinutes + " min";
    }


    private String getFormattedDistance( float distanceKm){
        // Uses float's own string form, so 2.5 shows as "2.5 km" and 3 shows as "3.0 km".
        return String.valueOf(distanceKm) + " km";
    }

    /**
     * Converts seconds to the hours and minutes text. Negative input counts as 0. Example: 5430 s
     * is 1 hr and 1830 s left, so 30 min. The seconds are not shown.
     */
    public String getFormattedDuratuion(long durationSec) {
        //  Method used to get the Formatted Duration from a given seconds
        long secTotal = durationSec;
        if (secTotal < 0) {
            secTotal = 0;
        }

        int hoursDuration = (int) (secTotal / 3600);
        int minuteDuration = (int) (secTotal % 3600 / 60);
        return getFormattedDuratuion(hoursDuration, minuteDuration);
    }




}
