/*
 * Shows and saves the fourth step of a user profile form: lifestyle answers, a growable exercise
 * table and a four-meal eating pattern table. When the view is created it finds the widgets and
 * sizes the exercise columns. It then refills the form from the profile JSON kept in
 * NourishPreferences and adds one blank exercise row when none was restored. Radio listeners keep
 * three answer strings and show or hide the follow-up rows; the update button validates the form,
 * turns the widgets into one JSON object and posts it with Volley. A successful reply is stored
 * and leads on to the confirmation fragment, while onDestroy cancels any pending post and
 * dismisses the progress dialog.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.facebook.internal.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the add-row and update buttons and as the listener for every
 * radio group on the form, telling them apart by view or button id.
 */
public class ProfileStepFour extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used as the Volley request tag, the log tag and the back-stack name that the action bar's
     * left button pops.
     */
    public static final String TAG = "ProfileStepFour";

    /**
     * Child 0 of this table is treated as the header row; every later TableRow is one exercise
     * entry built by insert_exersice_row or update_exersice_row.
     */
    private TableLayout exersiceDetails;
    private TableRow exersiceHeaderRow;
    private ImageButton addExersice;
    /**
     * Header cells of the exercise table; initializeTableLayout gives them the same layout params
     * as the cells of every added row, so the columns line up.
     */
    private TextView type, duration, frequency, delete;
    private Spinner occupation, outsideMeal;
    private RadioGroup travelOften, followProgram, rotiSize;
    private EditText followProgramDetailsEdt, travelOftenFrequencyEdt, occuoatioDetailsEdt, peakHungerTime, other;
    private TableLayout averageEating;
    private RadioGroup breakfastGroup, lunchGroup, snackGroup, dinnerGroup;
    private EditText breakfastDetails, lunchDetails, snackDetails, dinnerDetails;
    /**
     * initializeTableLayout creates one instance of each, and the header and every dynamically
     * created cell share it. The row builders must therefore run after initializeTableLayout.
     */
    private TableRow.LayoutParams txtParam;
    private TableRow.LayoutParams edtTxtPastParams;
    private TableRow.LayoutParams edtTxtCurrentParams;
    private TableRow.LayoutParams imgParam;
    private Button updateProfile;
    private TableRow followProgramDetailsRow, travelOftenFrequencyRow;
    /**
     * Hold the text of the checked radio button for each question. Only onCheckedChanged writes
     * them, and each stays null until a button in its group is checked.
     */
    private String followProgramStr, travelOftenStr, rotiSizeStr;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set while a save request is in flight; hideProgressDialog nulls it so a second dismiss does
     * nothing.
     */
    private ProgressDialog mProgressDialog;
    private ActionBar actionBar;
    private ScrollView scrollView;
    /**
     * Kept so that onDestroy can cancel a post still in flight.
     */
    private StringRequest saveRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile_step_four, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a Volley request stops its listeners from being called, so neither reply path
        // touches this fragment's widgets after it is destroyed.
        if (saveRequest != null) {
            saveRequest.cancel();
            saveRequest = null;
        }
        // Dismisses a dialog still showing from an unfinished save, so it does not outlive the
        // fragment.
        hideProgressDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an AppCompatActivity, since the cast throws ClassCastException
        // otherwise. The bar is stored here and customised once the view exists.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getSupportActionBar returns null when the activity has no action bar, and then the
        // custom bar is skipped.
        if (actionBar != null) {
            setupActionBar(actionBar);
        }
        try {
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayoutStepFour);
            scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
            exersiceDetails = (TableLayout) view.findViewById(R.id.exercise_routine);
            addExersice = (ImageButton) view.findViewById(R.id.add_exersice);
            addExersice.setOnClickListener(this);

            exersiceHeaderRow = (TableRow) view.findViewById(R.id.header_exercise_routine);
            type = (TextView) view.findViewById(R.id.type);
            duration = (TextView) view.findViewById(R.id.duration);
            frequency = (TextView) view.findViewById(R.id.frequency);
            delete = (TextView) view.findViewById(R.id.delete);

            occupation = (Spinner) view.findViewById(R.id.occupation);
            outsideMeal = (Spinner) view.findViewById(R.id.outsite_meal);
            travelOften = (RadioGroup) view.findViewById(R.id.travel_often);
            followProgram = (RadioGroup) view.findViewById(R.id.follow_program);

            averageEating = (TableLayout) view.findViewById(R.id.average_eating);
            peakHungerTime = (EditText) view.findViewById(R.id.hunger_time);
            other = (EditText) view.findViewById(R.id.other);
            rotiSize = (RadioGroup) view.findViewById(R.id.roti_size);

            breakfastGroup = (RadioGroup) view.findViewById(R.id.breakfast_radio);
            lunchGroup = (RadioGroup) view.findViewById(R.id.lunch_radio);
            snackGroup = (RadioGroup) view.findViewById(R.id.snacks_radio);
            dinnerGroup = (RadioGroup) view.findViewById(R.id.dinner_radio);

            breakfastDetails = (EditText) view.findViewById(R.id.breakfast_details);
            lunchDetails = (EditText) view.findViewById(R.id.lunch_details);
            snackDetails = (EditText) view.findViewById(R.id.snacks_details);
            dinnerDetails = (EditText) view.findViewById(R.id.dinner_details);

            followProgramDetailsRow = (TableRow) view.findViewById(R.id.follow_program_details_row);
            travelOftenFrequencyRow = (TableRow) view.findViewById(R.id.travel_often_frequency_row);
            followProgramDetailsEdt = (EditText) view.findViewById(R.id.follow_program_details_edt);
            travelOftenFrequencyEdt = (EditText) view.findViewById(R.id.travel_often_frequency_edt);
            occuoatioDetailsEdt = (EditText) view.findViewById(R.id.occupation_details);
            // The listeners are attached before updateFormData runs. The check() calls it makes
            // while restoring therefore fire onCheckedChanged and fill travelOftenStr,
            // followProgramStr and rotiSizeStr just as a tap would.
            breakfastGroup.setOnCheckedChangeListener(this);

            lunchGroup.setOnCheckedChangeListener(this);
            snackGroup.setOnCheckedChangeListener(this);
            dinnerGroup.setOnCheckedChangeListener(this);
            travelOften.setOnCheckedChangeListener(this);
            followProgram.setOnCheckedChangeListener(this);
            rotiSize.setOnCheckedChangeListener(this);

            updateProfile = (Button) view.findViewById(R.id.update_profile);
            updateProfile.setOnClickListener(this);

            TextView occupationTxt = (TextView) view.findViewById(R.id.occupation_txt);
            // Each label is parsed as HTML, so markup inside the string resource is rendered in
            // the TextView.
            occupationTxt.setText(Html.fromHtml(getResources().getString(R.string.occupation_text)));

            TextView occupationDetailsTxt = (TextView) view.findViewById(R.id.occupation_details_txt);
            occupationDetailsTxt.setText(Html.fromHtml(getResources().getString(R.string.occupation_detail_text)));

            TextView outsiteMealTxt = (TextView) view.findViewById(R.id.outsite_meal_txt);
            outsiteMealTxt.setText(Html.fromHtml(getResources().getString(R.string.outside_meal_text)));

            TextView travelOftenTxt = (TextView) view.findViewById(R.id.travel_often_txt);
            travelOftenTxt.setText(Html.fromHtml(getResources().getString(R.string.travel_often_text)));

            TextView travelOftenFreTxt = (TextView) view.findViewById(R.id.travel_often_frequency_txt);
            travelOftenFreTxt.setText(Html.fromHtml(getResources().getString(R.string.travel_often_frequency_text)));

            TextView followPoojaTxt = (TextView) view.findViewById(R.id.follow_program_txt);
            followPoojaTxt.setText(Html.fromHtml(getResources().getString(R.string.followed_pooja_text)));

            TextView followPoojaDetailTxt = (TextView) view.findViewById(R.id.follow_program_details_txt);
            followPoojaDetailTxt.setText(Html.fromHtml(getResources().getString(R.string.program_details_text)));

            TextView hungerTimeTxt = (TextView) view.findViewById(R.id.hunger_time_txt);
            hungerTimeTxt.setText(Html.fromHtml(getResources().getString(R.string.peak_hunger_time_text)));

            TextView rotiSizeTxt = (TextView) view.findViewById(R.id.roti_size_txt);
            rotiSizeTxt.setText(Html.fromHtml(getResources().getString(R.string.roti_size_text)));

            // Order matters here: the shared column params must exist before updateFormData adds
            // restored exercise rows. The blank-row check must come after the restore, so that a
            // blank row is added only when nothing was restored.
            initializeTableLayout();
            updateFormData();
            // A count of 1 or less means only the header (or nothing) is present, e.g. after
            // restoring an empty exercise_routine array; the user then still gets one empty row to
            // type into.
            if (exersiceDetails.getChildCount() <= 1) {
                insert_exersice_row();
            }
        } catch (Exception ex) {
            ex.getStackTrace()[0].getLineNumber();
        }
    }

    /**
     * Replaces the action bar contents with a custom view titled "Step Four". The right button is
     * hidden and the left one, labelled "Step Three", navigates back.
     */
    private void setupActionBar(ActionBar actionBar) {
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        LayoutInflater inflator = (LayoutInflater) getActivity().getLayoutInflater();
        View v = inflator.inflate(R.layout.profile_action_bar_layout, null);
        v.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView title = (TextView) v.findViewById(R.id.title_view);
        title.setText("Step Four");

        TextView right = (TextView) v.findViewById(R.id.right_button);
        // INVISIBLE rather than GONE keeps the button's space in the custom bar's layout.
        right.setVisibility(View.INVISIBLE);

        TextView left = (TextView) v.findViewById(R.id.left_button);
        left.setText("Step Three");
        left.setClickable(true);
        left.setAlpha(1.0f);
        v.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops back-stack entries down to and including the one named TAG, which brings
                // back what was showing before that entry.
                getActivity().getSupportFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Splits every exercise row into four columns by weight. Each cell has width 0, and weights
     * 55, 20, 20 and 5 add up to the rows' weightSum of 100. A 1000 px row therefore gives type
     * 550 px, duration 200, frequency 200 and the delete icon 50, before the 2 px right margins
     * are taken out.
     */
    public void initializeTableLayout() {
        exersiceHeaderRow.setWeightSum(100);
        txtParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 55);
        // The column index pins each cell to a fixed table column, so cells sharing these params
        // line up across all rows.
        txtParam.column = 0;
        txtParam.setMargins(0, 0, 2, 0);

        edtTxtPastParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 20);
        edtTxtPastParams.column = 1;
        edtTxtPastParams.setMargins(0, 0, 2, 0);

        edtTxtCurrentParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 20);
        edtTxtCurrentParams.column = 2;
        edtTxtCurrentParams.setMargins(0, 0, 2, 0);

        imgParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 5);
        imgParam.column = 3;
        imgParam.setMargins(0, 0, 2, 0);

        type.setLayoutParams(txtParam);
        duration.setLayoutParams(edtTxtPastParams);
        frequency.setLayoutParams(edtTxtCurrentParams);
        delete.setLayoutParams(imgParam);
    }

    /**
     * Refills the form from the profile JSON stored after an earlier save. It expects
     * response_status true and response.user_profile.step_four holding exercise_routine, lifestyle
     * and eating_details. A missing key throws JSONException, which is caught, leaving the form
     * filled only up to that point.
     */
    public void updateFormData() {
        String userProfileSteps = NourishPreferences.getUserProfileSteps(getContext());
        // When nothing is stored (null or empty) the form stays blank, and onViewCreated then adds
        // the single blank exercise row.
        if (userProfileSteps != null && !userProfileSteps.equalsIgnoreCase("")) {
            try {
                userProfileSteps = NourishPreferences.getUserProfileSteps(getContext());
                JSONObject userProfileObject = new JSONObject(userProfileSteps);
                // A stored reply whose response_status is false is skipped entirely.
                if (userProfileObject.getBoolean("response_status")) {
                    JSONObject jsonObject = userProfileObject.getJSONObject("response");
                    String clinicId = jsonObject.getString("clinic_id");
                    jsonObject = jsonObject.getJSONObject("user_profile");
                    jsonObject = jsonObject.getJSONObject("step_four");
                    // The stored answers are applied only when the profile's clinic_id matches the
                    // logged-in user id held in preferences.
                    if (clinicId.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))) {
                        if (jsonObject != null) {
                            JSONArray exercise_routine = jsonObject.getJSONArray("exercise_routine");
                            JSONObject lifestyle = jsonObject.getJSONObject("lifestyle");
                            JSONObject eating_details = jsonObject.getJSONObject("eating_details");

                            // getIndex falls back to position 0 when the stored value is not among
                            // the spinner items.
                            occupation.setSelection(getIndex(occupation, String.valueOf(lifestyle.getString("occupation"))));
                            outsideMeal.setSelection(getIndex(outsideMeal, String.valueOf(lifestyle.getString("outside_meal"))));
                            occuoatioDetailsEdt.setText(String.valueOf(lifestyle.getString("other_detail")));
                            travelOftenFrequencyEdt.setText(String.valueOf(lifestyle.getString("travelling_frequency")));
                            followProgramDetailsEdt.setText(String.valueOf(lifestyle.getString("program_detail")));
                            other.setText(String.valueOf(lifestyle.getString("additional")));
                            peakHungerTime.setText(String.valueOf(eating_details.getString("peak_hunger_time")));

                            // Only "yes" or "no" (in any case) restore a choice. Any other value
                            // leaves the group unchecked and the follow-up row in its layout
                            // default.
                            if (String.valueOf(lifestyle.getString("travel")).equalsIgnoreCase("yes")) {
                                travelOften.check(R.id.travel_often_yes);
                                travelOftenFrequencyRow.setVisibility(View.VISIBLE);
                            } else if (String.valueOf(lifestyle.getString("travel")).equalsIgnoreCase("no")) {
                                travelOften.check(R.id.travel_often_no);
                                travelOftenFrequencyRow.setVisibility(View.GONE);
                            }
                            if (String.valueOf(lifestyle.getString("program")).equalsIgnoreCase("yes")) {
                                followProgram.check(R.id.follow_program_yes);
                                followProgramDetailsRow.setVisibility(View.VISIBLE);
                            } else if (String.valueOf(lifestyle.getString("program")).equalsIgnoreCase("no")) {
                                followProgram.check(R.id.follow_program_no);
                                followProgramDetailsRow.setVisibility(View.GONE);
                            }
                            // Only Small and Medium are recognised here; any other stored size
                            // leaves the group unchecked, and validData will ask for it again.
                            if (String.valueOf(eating_details.getString("roti_size")).equalsIgnoreCase("Small")) {
                                rotiSize.check(R.id.roti_size_small);
                            } else if (String.valueOf(eating_details.getString("roti_size")).equalsIgnoreCase("Medium")) {
                                rotiSize.check(R.id.roti_size_medium);
                            }

                            // Each stored exercise becomes a prefilled row appended after the
                            // existing rows, in array order.
                            for (int i = 0; i < exercise_routine.length(); i++) {
                                JSONObject jsonObject1 = exercise_routine.getJSONObject(i);
                                update_exersice_row(String.valueOf(jsonObject1.getString("type")), String.valueOf(jsonObject1.getString("duration")), String.valueOf(jsonObject1.getString("frequency")));
                            }
                            updateAverageEating(eating_details);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search that compares each item's toString() with the target, ignoring case. For items
     * ["Desk", "Field"], "field" gives 1, while "Other" matches nothing and gives 0, which
     * silently selects the first item.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds the same four-cell row as insert_exersice_row but prefilled with restored values.
     * Each EditText is tagged "type", "duration" or "frequency", and getExersiceHistory finds the
     * column by that tag, so the tags must stay in step with the keys it writes.
     */
    public void update_exersice_row(String typeData, String durationData, String frequencyData) {
        TableRow.LayoutParams tParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tr = new TableRow(getContext());
        tr.setPadding(0, 0, 0, 2);
        tr.setLayoutParams(tParams);
        tr.setWeightSum(100);

        EditText type = new EditText(getContext());
        type.setGravity(Gravity.LEFT);
        type.setBackgroundColor(getResources().getColor(R.color.cream));
        // setBackground replaces the colour drawable set on the line before, so the cell shows
        // table_edittext_bg.
        type.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        type.setTextSize(12);
        type.setTag("type");
        type.setText(typeData);
        type.setHint("e.g. walk/run");
        type.setPadding(5, 5, 5, 5);
        type.setLayoutParams(txtParam);

        EditText duration = new EditText(getContext());
        duration.setGravity(Gravity.LEFT);
        duration.setBackgroundColor(getResources().getColor(R.color.cream));
        duration.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        duration.setHint("e.g. 20-30 minutes");
        duration.setPadding(5, 5, 5, 5);
        duration.setTextSize(12);
        duration.setTag("duration");
        duration.setText(durationData);
        duration.setLayoutParams(edtTxtPastParams);

        EditText frequency = new EditText(getContext());
        frequency.setGravity(Gravity.LEFT);
        frequency.setBackgroundColor(getResources().getColor(R.color.cream));
        frequency.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        frequency.setHint("e.g 4 times a week");
        frequency.setPadding(5, 5, 5, 5);
        frequency.setTextSize(12);
        frequency.setTag("frequency");
        frequency.setText(frequencyData);
        frequency.setLayoutParams(edtTxtCurrentParams);

        ImageView delete = new ImageView(getContext());
        delete.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        delete.setBackgroundColor(getResources().getColor(R.color.cream));
        delete.setLayoutParams(imgParam);
        // The delete icon removes its own row by walking up to the row and then to its table, so
        // no index bookkeeping is needed. Deleting every entry row makes getExersiceHistory return
        // an empty array.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TableRow tr = (TableRow) v.getParent();
                TableLayout viewPoint = (TableLayout) tr.getParent();
                viewPoint.removeView(tr);
                viewPoint.invalidate();
            }
        });

        // The cells are added in column order, matching the column indices carried by the shared
        // params.
        tr.addView(type);
        tr.addView(duration);
        tr.addView(frequency);
        tr.addView(delete);
        exersiceDetails.addView(tr);
    }

    /**
     * Appends an empty exercise row that shows only hints. It supplies the initial blank row and
     * handles each tap on the add button.
     */
    public void insert_exersice_row() {
        TableRow.LayoutParams tParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tr = new TableRow(getContext());
        tr.setPadding(0, 0, 0, 2);
        tr.setLayoutParams(tParams);
        tr.setWeightSum(100);

        EditText type = new EditText(getContext());
        type.setGravity(Gravity.LEFT);
        type.setBackgroundColor(getResources().getColor(R.color.cream));
        type.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        type.setTextSize(12);
        type.setTag("type");
        type.setHint("e.g. walk/run");
        type.setPadding(5, 5, 5, 5);
        type.setLayoutParams(txtParam);

        EditText duration = new EditText(getContext());
        duration.setGravity(Gravity.LEFT);
        duration.setBackgroundColor(getResources().getColor(R.color.cream));
        duration.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        duration.setHint("e.g. 20-30 minutes");
        duration.setPadding(5, 5, 5, 5);
        duration.setTextSize(12);
        duration.setTag("duration");
        duration.setLayoutParams(edtTxtPastParams);

        EditText frequency = new EditText(getContext());
        frequency.setGravity(Gravity.LEFT);
        frequency.setBackgroundColor(getResources().getColor(R.color.cream));
        frequency.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        frequency.setHint("e.g 4 times a week");
        frequency.setPadding(5, 5, 5, 5);
        frequency.setTextSize(12);
        frequency.setTag("frequency");
        frequency.setLayoutParams(edtTxtCurrentParams);

        ImageView delete = new ImageView(getContext());
        delete.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        delete.setBackgroundColor(getResources().getColor(R.color.cream));
        delete.setLayoutParams(imgParam);
        // Same self-removing delete handler as in update_exersice_row.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TableRow tr = (TableRow) v.getParent();
                TableLayout viewPoint = (TableLayout) tr.getParent();
                viewPoint.removeView(tr);
                viewPoint.invalidate();
            }
        });

        tr.addView(type);
        tr.addView(duration);
        tr.addView(frequency);
        tr.addView(delete);
        exersiceDetails.addView(tr);
    }

    /**
     * Posted to the ScrollView's queue so the scroll runs after pending layout passes, when the
     * view's coordinates are current.
     */
    private final void focusOnView(final View view){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.isSmoothScrollingEnabled();
                scrollView.scrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Checks the questions top to bottom and stops at the first failure. It scrolls to that field
     * where one is given and shows its message in a snackbar on coordinatorLayout. It returns true
     * only when every checked answer is present; the spinners, the exercise table and the "other"
     * field are not checked.
     */
    public boolean validData() {

        if (occuoatioDetailsEdt.getText().toString().isEmpty()) {
            focusOnView(occuoatioDetailsEdt);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The Occupation details field is required.");
            return false;
        }

        // -1 is RadioGroup's id for "nothing checked".
        if (travelOften.getCheckedRadioButtonId() == -1) {
            focusOnView(travelOften);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "Please select correct option for do you travel often");
            return false;
        }

        // The frequency row is only shown when "yes" is selected
        if (travelOften.getCheckedRadioButtonId() == R.id.travel_often_yes
                && travelOftenFrequencyEdt.getText().toString().isEmpty()) {
            focusOnView(travelOftenFrequencyEdt);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The travel often frequency field is required.");
            return false;
        }

        if (followProgram.getCheckedRadioButtonId() == -1) {
            focusOnView(followProgram);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "Please select correct option for follow Asha Verma's program");
            return false;
        }

        // Details are required only when "yes" is checked, matching the row that onCheckedChanged
        // shows for that answer.
        if (followProgram.getCheckedRadioButtonId() == R.id.follow_program_yes) {
            if (followProgramDetailsEdt.getText().toString().isEmpty()) {
                focusOnView(followProgramDetailsEdt);
                ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The followed programs details field is required.");
                return false;
            }
        }

        // A true result means some meal row is incomplete; this failure shows its message without
        // scrolling.
        if (validAverageEating()) {
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "Please select correct option for all Average Eating Pattern ");
            return false;
        }

        if (peakHungerTime.getText().toString().isEmpty()) {
            focusOnView(peakHungerTime);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The peak hunger time field is required.");
            return false;
        }

        if (rotiSize.getCheckedRadioButtonId() == -1) {
            focusOnView(rotiSize);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "Please select correct option for roti size");
            return false;
        }
        return true;
    }

    // Returns true when any meal row is missing a selection or details
    public boolean validAverageEating() {
        // Starts at 1 to skip the table's first child, treated as the header. In each row the
        // first cell is the label, each RadioGroup needs a selection and each EditText needs text.
        // Because EditText extends TextView, only the j == 0 guard separates a first-column label
        // from a detail field.
        for (int i = 1; i < averageEating.getChildCount(); i++) {
            if (averageEating.getChildAt(i) instanceof TableRow) {
                TableRow tableRow = (TableRow) averageEating.getChildAt(i);
                for (int j = 0; j < tableRow.getChildCount(); j++) {
                    if (j == 0 && tableRow.getChildAt(j) instanceof TextView) {
                        String key = String.valueOf(((TextView) tableRow.getChildAt(j)).getText());
                    } else if (tableRow.getChildAt(j) instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) tableRow.getChildAt(j);
                        if (radioGroup != null) {
                            if (radioGroup.getCheckedRadioButtonId() == -1) {
                                return true;
                            }
                        }
                    } else if (tableRow.getChildAt(j) instanceof EditText) {
                        EditText editText = (EditText) tableRow.getChildAt(j);
                        if (editText != null) {
                            String mealDetail = String.valueOf(editText.getText());
                            if (Utility.isNullOrEmpty(mealDetail)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns each exercise row after the header into an object with type, duration and frequency.
     * Cells are found by their tags rather than their position. A row is added only when all three
     * values are non-empty: "walk", "30 min" with an empty frequency is dropped without warning,
     * and a table with no complete row yields an empty array.
     */
    public JSONArray getExersiceHistory() {
        JSONArray exersiceRoutineArray = new JSONArray();
        try {
            for (int i = 1; i < exersiceDetails.getChildCount(); i++) {
                if (exersiceDetails.getChildAt(i) instanceof TableRow) {
                    JSONObject data = new JSONObject();
                    TableRow row = (TableRow) exersiceDetails.getChildAt(i);
                    String type = "";
                    String duration = "";
                    String frequency = "";
                    for (int j = 0; j < row.getChildCount(); j++) {
                        EditText editText;
                        if (row.getChildAt(j) instanceof EditText) {
                            editText = (EditText) row.getChildAt(j);
                            if (!TextUtils.isEmpty(editText.getText())) {
                                if (String.valueOf(editText.getTag()).equalsIgnoreCase("type")) {
                                    type = String.valueOf(editText.getText());
                                } else if (String.valueOf(editText.getTag()).equalsIgnoreCase("duration")) {
                                    duration = String.valueOf(editText.getText());
                                } else if (String.valueOf(editText.getTag()).equalsIgnoreCase("frequency")) {
                                    frequency = String.valueOf(editText.getText());
                                }
                            }
                        }
                    }
                    // Rows holding only some of the three values never reach the payload, and none
                    // is reported to the user.
                    if (!type.equalsIgnoreCase("") && !duration.equalsIgnoreCase("") && !frequency.equalsIgnoreCase("")) {
                        data.put("type", type);
                        data.put("duration", duration);
                        data.put("frequency", frequency);
                        exersiceRoutineArray.put(data);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exersiceRoutineArray;
    }

    /**
     * Restores the four meal rows from eating_details. That object must hold breakfast, lunch,
     * snacks and dinner objects, each with details and type. Each type string is mapped to its
     * radio button, and an unknown type leaves that group unchecked. All four details are set
     * before any type is read. On any missing key it returns null; otherwise it returns the object
     * it was given.
     */
    public JSONObject updateAverageEating(JSONObject averageEatingJSONObject) {
        try {
            JSONObject breakfastObject;
            JSONObject lunchObject;
            JSONObject snacksObject;
            JSONObject dinnerObject;

            breakfastObject = averageEatingJSONObject.getJSONObject("breakfast");
            lunchObject = averageEatingJSONObject.getJSONObject("lunch");
            snacksObject = averageEatingJSONObject.getJSONObject("snacks");
            dinnerObject = averageEatingJSONObject.getJSONObject("dinner");
            breakfastDetails.setText(String.valueOf(breakfastObject.getString("details")));
            lunchDetails.setText(String.valueOf(lunchObject.getString("details")));
            snackDetails.setText(String.valueOf(snacksObject.getString("details")));
            dinnerDetails.setText(String.valueOf(dinnerObject.getString("details")));

            if (breakfastObject.getString("type").equalsIgnoreCase("Home Food")) {
                // check() also fires onCheckedChanged, but the meal ids have no case there;
                // getAverageEating reads their values straight from the groups.
                breakfastGroup.check(R.id.breakfast_home);
            } else if (breakfastObject.getString("type").equalsIgnoreCase("Office Lunch")) {
                breakfastGroup.check(R.id.breakfast_office);
            } else if (breakfastObject.getString("type").equalsIgnoreCase("Restaurant")) {
                breakfastGroup.check(R.id.breakfast_restaurant);
            } else if (breakfastObject.getString("type").equalsIgnoreCase("Packed Tiffin")) {
                breakfastGroup.check(R.id.breakfast_packed);
            }
            if (lunchObject.getString("type").equalsIgnoreCase("Home Food")) {
                lunchGroup.check(R.id.lunch_home);
            } else if (lunchObject.getString("type").equalsIgnoreCase("Office Lunch")) {
                lunchGroup.check(R.id.lunch_office);
            } else if (lunchObject.getString("type").equalsIgnoreCase("Restaurant")) {
                lunchGroup.check(R.id.lunch_restaurant);
            } else if (lunchObject.getString("type").equalsIgnoreCase("Packed Tiffin")) {
                lunchGroup.check(R.id.lunch_packed);
            }

            if (snacksObject.getString("type").equalsIgnoreCase("Home Food")) {
                snackGroup.check(R.id.snacks_home);
            } else if (snacksObject.getString("type").equalsIgnoreCase("Office Lunch")) {
                snackGroup.check(R.id.snacks_office);
            } else if (snacksObject.getString("type").equalsIgnoreCase("Restaurant")) {
                snackGroup.check(R.id.snacks_restaurant);
            } else if (snacksObject.getString("type").equalsIgnoreCase("Packed Tiffin")) {
                snackGroup.check(R.id.snacks_packed);
            }

            if (dinnerObject.getString("type").equalsIgnoreCase("Home Food")) {
                dinnerGroup.check(R.id.dinner_home);
            } else if (dinnerObject.getString("type").equalsIgnoreCase("Office Lunch")) {
                dinnerGroup.check(R.id.dinner_office);
            } else if (dinnerObject.getString("type").equalsIgnoreCase("Restaurant")) {
                dinnerGroup.check(R.id.dinner_restaurant);
            } else if (dinnerObject.getString("type").equalsIgnoreCase("Packed Tiffin")) {
                dinnerGroup.check(R.id.dinner_packed);
            }

        } catch (JSONException e) {
            return null;
        }
        return averageEatingJSONObject;
    }

    /**
     * Builds eating_details from the meal table. For each TableRow after the first child, the
     * first cell's text becomes the key. The checked button's tag becomes "type" and the EditText
     * text becomes "details". An unchecked group leaves "type" out. The keys follow the labels
     * shown on screen, so for a saved profile to restore they must match the breakfast, lunch,
     * snacks and dinner keys that updateAverageEating reads.
     */
    public JSONObject getAverageEating() {
        JSONObject data = new JSONObject();
        try {
            for (int i = 1; i < averageEating.getChildCount(); i++) {
                if (averageEating.getChildAt(i) instanceof TableRow) {
                    String key = "";
                    JSONObject json = new JSONObject();
                    TableRow tableRow = (TableRow) averageEating.getChildAt(i);
                    for (int j = 0; j < tableRow.getChildCount(); j++) {
                        if (j == 0 && tableRow.getChildAt(j) instanceof TextView) {
                            key = String.valueOf(((TextView) tableRow.getChildAt(j)).getText());
                        } else if (tableRow.getChildAt(j) instanceof RadioGroup) {
                            RadioGroup radioGroup = (RadioGroup) tableRow.getChildAt(j);
                            if (radioGroup != null) {
                                int selId = radioGroup.getCheckedRadioButtonId();
                                if (selId != -1) {
                                    RadioButton radioButton = radioGroup.findViewById(selId);
                                    // The button's tag, not its visible text, is what gets saved
                                    // for a meal.
                                    String mealType = String.valueOf(radioButton.getTag());
                                    json.put("type", mealType);
                                }
                            }
                        } else if (tableRow.getChildAt(j) instanceof EditText) {
                            EditText editText = (EditText) tableRow.getChildAt(j);
                            json.put("details", String.valueOf(editText.getText()));
                        }
                    }
                    // JSONObject keys are unique, so a later row with the same label would
                    // overwrite an earlier one.
                    data.put(key, json);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * Assembles the whole step payload. It sets "step" to "four" and adds a lifestyle object built
     * from the spinners, the edit texts and the cached radio strings. It then adds the exercise
     * array and eating_details with peak hunger time and roti size. onClick calls it only after
     * validData passes, so the radio strings are already set.
     */
    public JSONObject getData() {

        JSONObject data = new JSONObject();
        try {
            JSONObject lifestyle_detail = new JSONObject();
            data.put("step", "four");
            lifestyle_detail.put("occupation", String.valueOf(occupation.getSelectedItem()));
            lifestyle_detail.put("other_detail", String.valueOf(occuoatioDetailsEdt.getText()));
            lifestyle_detail.put("outside_meal", String.valueOf(outsideMeal.getSelectedItem()));
            // Holds the checked button's visible text from onCheckedChanged. JSONObject.put with a
            // null value removes the key, so an unanswered question is left out of the payload.
            lifestyle_detail.put("travel", travelOftenStr);
            // Read even when a "no" answer hides the row, so any text typed there is still saved.
            lifestyle_detail.put("travelling_frequency", String.valueOf(travelOftenFrequencyEdt.getText()));
            lifestyle_detail.put("program", followProgramStr);
            lifestyle_detail.put("program_detail", String.valueOf(followProgramDetailsEdt.getText()));
            lifestyle_detail.put("additional", String.valueOf(other.getText()));

            JSONObject eatingDetailsObject = getAverageEating();
            // Peak hunger time and roti size sit beside the meal objects in eating_details, which
            // is also where updateFormData reads them from on restore.
            eatingDetailsObject.put("peak_hunger_time", String.valueOf(peakHungerTime.getText()));
            eatingDetailsObject.put("roti_size", rotiSizeStr);

            data.put("lifestyle", lifestyle_detail);
            data.put("exercise_routine", getExersiceHistory());
            data.put("eating_details", eatingDetailsObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Posts the payload as form fields. Until a reply or error arrives, the update button is
     * dimmed to half alpha and made unclickable, and a progress dialog is shown, so repeated taps
     * cannot start a second post.
     */
    private void updateProfileStepFourData(final JSONObject data) {
        if (data != null) {
            showProgressDialog();
            updateProfile.setAlpha(0.5f);
            updateProfile.setClickable(false);
            Log.d(TAG, data.toString());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/app/apps/profile/saveProfileDetails",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideProgressDialog();
                            updateProfile.setAlpha(1.0f);
                            updateProfile.setClickable(true);
                            Log.d(TAG, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // On success the whole reply is stored with saveUserProfileSteps.
                                // This fragment is then replaced by ProfileStepConfirmFragment,
                                // and the transaction is added to the back stack so Back returns
                                // here.
                                if (jsonObject.getBoolean("response_status")) {
                                    ToastHelper.showSnakbar(getContext(), coordinatorLayout, jsonObject.getString("response_message"));
                                    NourishPreferences.saveUserProfileSteps(getContext(), String.valueOf(jsonObject));
                                    Fragment profileStepThreeFragment = new ProfileStepConfirmFragment();
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.activity_user_profile, profileStepThreeFragment, "ProfileStepConfirmFragment");
                                    fragmentTransaction.attach(profileStepThreeFragment);
                                    fragmentTransaction.addToBackStack("ProfileStepConfirmFragment");
                                    fragmentTransaction.commit();
                                } else {
                                    ToastHelper.showSnakbar(getContext(), coordinatorLayout, jsonObject.getString("response_message"));
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors re-enable the button and are logged; no message is
                    // shown to the user.
                    hideProgressDialog();
                    updateProfile.setAlpha(1.0f);
                    updateProfile.setClickable(true);
                    Log.d(TAG, error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clinic_id", NourishPreferences.getUserId(getContext()));
                    params.put("SID", NourishPreferences.getSID(getContext()));
                    params.put("device_id", Utils.getAndroidId(getContext()));
                    params.put("data", data.toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };
            stringRequest.setTag(TAG);
            // Overwrites any earlier reference, so only the latest request is cancelled in
            // onDestroy.
            saveRequest = stringRequest;
            NetworkSingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) group.findViewById(checkedId);
        // The cached value is the button's visible text, which updateFormData later compares with
        // "yes" and "no".
        String res = String.valueOf(rb.getText());
        switch (checkedId) {
            case R.id.travel_often_yes:
                travelOftenStr = res;
                travelOftenFrequencyRow.setVisibility(View.VISIBLE);
                break;

            case R.id.travel_often_no:
                travelOftenStr = res;
                travelOftenFrequencyRow.setVisibility(View.GONE);
                break;

            case R.id.follow_program_yes:
                followProgramStr = res;
                followProgramDetailsRow.setVisibility(View.VISIBLE);
                break;

            case R.id.follow_program_no:
                followProgramStr = res;
                followProgramDetailsRow.setVisibility(View.GONE);
                break;

            case R.id.roti_size_small:
                rotiSizeStr = res;
                break;

            case R.id.roti_size_medium:
                rotiSizeStr = res;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The update path runs in order: hide the keyboard, validate, build the JSON, check
        // connectivity, then post. A failure at any step stops there with a message.
        switch (v.getId()) {
            case R.id.add_exersice:
                insert_exersice_row();
                break;

            case R.id.update_profile:
                Utils.hideKeyboard(getActivity());
                if (validData()) {
                    JSONObject data = getData();
                    if (data != null) {
                        if (Utils.isDeviceConnectedToInternet(getActivity())) {
                            updateProfileStepFourData(data);
                        } else {
                            ToastHelper.showNoInternetConnectionError(getActivity());
                        }
                    } else {
                        ToastHelper.showSnakbar(getContext(), coordinatorLayout, "Error !!!");
                    }
                }
                break;
        }
    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the save is
        // running.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.updating), true, false);
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Reset even when already null, so calls from both a reply and onDestroy are harmless.
        mProgressDialog = null;
    }
}
