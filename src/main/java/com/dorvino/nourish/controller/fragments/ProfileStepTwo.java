/*
 * Implements the second step of a multi-step profile form as a fragment: two growable tables of
 * medical history and vitamin or medication rows, seven three-way radio groups for minor
 * complaints, and a free-text field. On view creation it refills the form from the profile JSON
 * saved in preferences, and only then adds one blank row to each table that is still empty.
 * Submitting, from the form button or the action bar's right button, validates the history rows
 * and the radio groups, builds a JSON payload and POSTs it with Volley. A successful reply is
 * saved back into the same preference, then the fragment is replaced by step three. Row cells are
 * found by their tags and not by position, and every table loop skips child 0.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two add-row buttons and the submit button, which
 * onViewCreated registers with this.
 */
public class ProfileStepTwo extends Fragment implements View.OnClickListener{

    /**
     * Used as the log tag, as the Volley request tag and as the back-stack name the action bar's
     * left button pops to.
     */
    public static final String TAG = "ProfileStepTwo";
    /**
     * Captured in onAttach, before any view exists, so that onViewCreated can configure it; it
     * stays null if the host activity has no support action bar.
     */
    private ActionBar actionBar;
    private ProgressDialog mProgressDialog;
    /**
     * Held so that onDestroy can cancel a request still in flight.
     */
    private StringRequest updateProfileRequest;

    private CoordinatorLayout coordinatorLayout;
    private ScrollView scrollView;

    /**
     * Child 0 is never read as a data row: every loop over this table starts at index 1, so data
     * rows begin at index 1.
     */
    private TableLayout medicalHistory;
    private ImageButton newMedicalHistory;

    /**
     * Uses the same child-0 rule as the medical history table; the three cells of each row are
     * tagged name, dosage and timings.
     */
    private TableLayout currentVitamiMedication;
    private ImageButton newVitamin;

    /**
     * Its text is sent only as the other entry of minor_complaints and is never validated or
     * refilled.
     */
    private EditText anyOther;

    /**
     * Each group holds yes, no and sometimes buttons whose ids getMinorComplaints and
     * updateFormData map to and from text.
     */
    private RadioGroup acidity, gas, constipation, hairfall, acne, weakness, insomnia;
    private TextView updateProfile;
    /**
     * Written only by getMinorComplaints and read by createJSONData, so a fresh payload needs a
     * successful validation first.
     */
    String acidityStr,gasStr,constipationStr, hairFallStr,acneStr,weaknessStr,insomniaStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false to inflate lets the fragment manager attach the view to the container
        // later.
        View view = inflater.inflate(R.layout.profile_step_two, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an AppCompatActivity; any other host throws a
        // ClassCastException here.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // actionbar code
        if(actionBar!=null){
            // Configured on every view creation, so returning to this step from the back stack
            // sets the title and buttons again.
            setupActionBar(actionBar);
        }
        /** Identify variables */
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        scrollView = view.findViewById(R.id.scroll_view);

        medicalHistory = view.findViewById(R.id.medical_history);
        currentVitamiMedication = view.findViewById(R.id.current_vitami_medication);

        // new medical history
        newMedicalHistory = view.findViewById(R.id.new_medical_history);
        anyOther = view.findViewById(R.id.any_other);
        // The click goes to this fragment's onClick, which tells the three registered buttons
        // apart by view id.
        newMedicalHistory.setOnClickListener(this);

        // new vitmains
        newVitamin = view.findViewById(R.id.new_vitamin);
        newVitamin.setOnClickListener(this);

        // radio buttons
        acidity = view.findViewById(R.id.acidity);
        gas = view.findViewById(R.id.gas);
        constipation = view.findViewById(R.id.constipation);
        hairfall = view.findViewById(R.id.hair_fall);
        acne = view.findViewById(R.id.acne);
        weakness = view.findViewById(R.id.weakness);
        insomnia = view.findViewById(R.id.insomnia);

        // submit the form
        updateProfile = view.findViewById(R.id.update_profile);
        // The action bar's right button runs the same validate and submit sequence as this button.
        updateProfile.setOnClickListener(this);

        // Must run before the default-row checks below: any rows it restores raise the child count
        // above 1, so no extra blank row is appended under the saved ones.
        updateFormData();

        /** first row by default if not added **/
        if(medicalHistory.getChildCount()<=1)
            insert_medical_history_row();

        // A count of 1 or less means the table holds only child 0, the row the loops skip, so one
        // blank row is added.
        if(currentVitamiMedication.getChildCount()<=1)
            insert_vitamins_medication_row();

        TextView past = view.findViewById(R.id.past);
        // Each label goes through Html.fromHtml, so markup in the string resource is rendered as
        // styled text and not shown raw.
        past.setText(Html.fromHtml(getResources().getString(R.string.past)));

        TextView present = view.findViewById(R.id.present);
        present.setText(Html.fromHtml(getResources().getString(R.string.present)));

        TextView acidity_txt = view.findViewById(R.id.acidity_txt);
        acidity_txt.setText(Html.fromHtml(getResources().getString(R.string.acidity)));

        TextView gas_txt = view.findViewById(R.id.gas_txt);
        gas_txt.setText(Html.fromHtml(getResources().getString(R.string.gas)));

        TextView constipation_txt = view.findViewById(R.id.constipation_txt);
        constipation_txt.setText(Html.fromHtml(getResources().getString(R.string.constipation)));

        TextView hair_fall_txt = view.findViewById(R.id.hair_fall_txt);
        hair_fall_txt.setText(Html.fromHtml(getResources().getString(R.string.hair_fall)));

        TextView acne_txt = view.findViewById(R.id.acne_txt);
        acne_txt.setText(Html.fromHtml(getResources().getString(R.string.acne)));

        TextView weakness_txt = view.findViewById(R.id.weakness_txt);
        weakness_txt.setText(Html.fromHtml(getResources().getString(R.string.weakness)));

        TextView insomnia_txt = view.findViewById(R.id.insomnia_txt);
        insomnia_txt.setText(Html.fromHtml(getResources().getString(R.string.insomnia)));


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the queued request keeps its listeners from touching this fragment's views
        // after it is destroyed.
        if(updateProfileRequest != null){
            updateProfileRequest.cancel();
        }
        // Also dismisses a dialog still on screen when the fragment goes away mid-request.
        hideProgressDialog();
    }

    /*Action Bar*/
    private void setupActionBar(@NonNull ActionBar actionBar) {
        // Paints the action bar orange and then swaps in a custom view with a title, a left and a
        // right button.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));

        // Inflated with no parent, so the custom view gets its layout parameters from
        // setCustomView below.
        View abView = getActivity().getLayoutInflater().inflate(R.layout.profile_action_bar_layout,null);

        abView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity());
                // Both checks use short-circuit &&, so getMinorComplaints runs only when every
                // history row is complete, and createJSONData runs only after the complaint
                // strings are set.
                if(validMedicalHistory() && getMinorComplaints()) {
                    if (Utils.isDeviceConnectedToInternet(getActivity())) {
                        updateProfileStepTwoData(createJSONData());
                    } else {
                        ToastHelper.showNoInternetConnectionError(getActivity());
                    }
                }
            }
        });

        TextView tx = abView.findViewById(R.id.title_view);
        // Overwrites the title view's text from the layout with this step's name.
        tx.setText("Step Two");

        TextView right_button = abView.findViewById(R.id.right_button);
        // The right button leads forward and is the one wired above to validate and submit.
        right_button.setText("Step Three");

        TextView left_button = abView.findViewById(R.id.left_button);
        left_button.setText("Step One");
        // Makes the left button clickable and fully opaque, so it is usable on this step.
        left_button.setClickable(true);
        left_button.setAlpha(1.0f);

        abView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pops every back-stack entry down to and including the one named TAG, returning
                // to the step before; if no entry has that name nothing is popped.
                getActivity().getSupportFragmentManager().popBackStack(TAG
                        , FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        actionBar.setCustomView(abView);
        // Without enabling custom display the custom view set above would not be shown.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in onViewCreated reach this switch; the add buttons each
        // append one blank row to their table.
        switch (view.getId()){
            case R.id.new_medical_history:
                insert_medical_history_row();
                break;
            case R.id.new_vitamin:
                insert_vitamins_medication_row();
                break;
            case R.id.update_profile:
                Utils.hideKeyboard(getActivity());
                // Mirrors the action bar's right button: validation first, then an internet check,
                // and only then the request.
                if(validMedicalHistory() && getMinorComplaints()) {
                    if (Utils.isDeviceConnectedToInternet(getActivity())) {
                        updateProfileStepTwoData(createJSONData());
                    } else {
                        ToastHelper.showNoInternetConnectionError(getActivity());
                    }
                }
                break;
        }
    }


    /**
     * Rebuilds the form from the JSON string stored by a previous successful save, the same text
     * the success listener in updateProfileStepTwoData writes.
     */
    public void updateFormData(){
        // An absent or empty stored string skips the whole refill and leaves the form blank.
        if (NourishPreferences.getUserProfileSteps(getContext()) != null &&
                !NourishPreferences.getUserProfileSteps(getContext()).equalsIgnoreCase("")) {
            try {
                String jsonString = NourishPreferences.getUserProfileSteps(getContext());
                // Any missing key or wrong type from here on throws a JSONException, which ends
                // the refill at that point.
                JSONObject response = new JSONObject(jsonString);

                // Only a stored reply whose response_status is true is used; otherwise nothing is
                // filled.
                if (response.getBoolean("response_status")) { // success

                    JSONObject resposne = response.getJSONObject("response");
                    String clinicId =  resposne.getString("clinic_id");
                    JSONObject user_profile = resposne.getJSONObject("user_profile");
                    // The steps that follow check the stored clinic_id against the current user id
                    // and fill the form only when they match, ignoring case.
                    JSONObject step_two = user_profile.getJSONObject("step_two");

                    // fill only when the data belongs to this user profile
                    if(clinicId.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))){
                        //step two json data update here
                        if(step_two!=null){
                            JSONArray medical_history = step_two.getJSONArray("medical_history");
                            JSONArray vitamins_or_medication = step_two.getJSONArray("vitamins_or_medication");
                            JSONObject minor_complaints = step_two.getJSONObject("minor_complaints");

                            /** vitamins_or_medication array elements **/
                            for(int i = 0; i< vitamins_or_medication.length(); i++){
                                // Each vitamin entry becomes one appended row, in array order; all
                                // three keys must exist or the loop stops with an exception.
                                JSONObject vitamin_json = vitamins_or_medication.getJSONObject(i);

                                String name = vitamin_json.getString("name");
                                String dosage = vitamin_json.getString("dosage");
                                String timings = vitamin_json.getString("timings");

                                // Appends rather than replaces, so calling updateFormData a second
                                // time on the same views would duplicate the rows.
                                update_vitamins_medication_row(
                                        String.valueOf(name),
                                        String.valueOf(dosage),
                                        String.valueOf(timings)
                                );
                            }

                            /** multi row update */
                            for(int i = 0; i< medical_history.length(); i++) {
                                // Each history entry needs both past and present keys; the rows
                                // are appended after child 0 and numbered from 1.
                                JSONObject medical_history_json = medical_history.getJSONObject(i);

                                String past = medical_history_json.getString("past");
                                String present = medical_history_json.getString("present");

                                update_medical_history_row(
                                        String.valueOf(past),
                                        String.valueOf(present)
                                );
                            }

                            // minor_complaints

                            if(minor_complaints.getString("acidity").equalsIgnoreCase("yes")){
                                // Matching ignores case, so a stored Yes or yes both check the yes
                                // button; any other value leaves the group as it is.
                                acidity.check(R.id.acidity_yes);
                            }else if(minor_complaints.getString("acidity").equalsIgnoreCase("no")){
                                acidity.check(R.id.acidity_no);
                            }else if(minor_complaints.getString("acidity").equalsIgnoreCase("sometimes")){
                                acidity.check(R.id.acidity_sometimes);
                            }

                            if(minor_complaints.getString("gas").equalsIgnoreCase("yes")){
                                gas.check(R.id.gas_yes);
                            }else if(minor_complaints.getString("gas").equalsIgnoreCase("no")){
                                gas.check(R.id.gas_no);
                            }else if(minor_complaints.getString("gas").equalsIgnoreCase("sometimes")){
                                gas.check(R.id.gas_sometimes);
                            }

                            if(minor_complaints.getString("constipation").equalsIgnoreCase("yes")){
                                constipation.check(R.id.constipation_yes);
                            }else if(minor_complaints.getString("constipation").equalsIgnoreCase("no")){
                                constipation.check(R.id.constipation_no);
                            }else if(minor_complaints.getString("constipation").equalsIgnoreCase("sometimes")){
                                constipation.check(R.id.constipation_sometimes);
                            }

                            if(minor_complaints.getString("hairfall").equalsIgnoreCase("yes")){
                                hairfall.check(R.id.hair_fall_yes);
                            }else if(minor_complaints.getString("hairfall").equalsIgnoreCase("no")){
                                hairfall.check(R.id.hair_fall_no);
                            }else if(minor_complaints.getString("hairfall").equalsIgnoreCase("sometimes")){
                                hairfall.check(R.id.hair_fall_sometimes);
                            }

                            if(minor_complaints.getString("acne").equalsIgnoreCase("yes")){
                                acne.check(R.id.acne_yes);
                            }else if(minor_complaints.getString("acne").equalsIgnoreCase("no")){
                                acne.check(R.id.acne_no);
                            }else if(minor_complaints.getString("acne").equalsIgnoreCase("sometimes")){
                                acne.check(R.id.acne_sometimes);
                            }

                            if(minor_complaints.getString("weakness").equalsIgnoreCase("yes")){
                                weakness.check(R.id.weakness_yes);
                            }else if(minor_complaints.getString("weakness").equalsIgnoreCase("no")){
                                weakness.check(R.id.weakness_no);
                            }else if(minor_complaints.getString("weakness").equalsIgnoreCase("sometimes")){
                                weakness.check(R.id.weakness_sometimes);
                            }

                            if(minor_complaints.getString("insomnia").equalsIgnoreCase("yes")){
                                insomnia.check(R.id.insomnia_yes);
                            }else if(minor_complaints.getString("insomnia").equalsIgnoreCase("no")){
                                insomnia.check(R.id.insomnia_no);
                            }else if(minor_complaints.getString("insomnia").equalsIgnoreCase("sometimes")){
                                insomnia.check(R.id.insomnia_sometimes);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                // Work done before the failure stays in place, for example rows already appended
                // or radio groups already checked, and the rest is skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Medical History Handling
     */
    public void insert_medical_history_row(){
        // FILL_PARENT is the older name for MATCH_PARENT, so the row spans the table's width.
        final TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        TableRow row = new TableRow(getContext());
        row.setPadding(0,0,0,2);
        row.setLayoutParams(rowParam);
        // With a weight sum of 100 and zero-width cells, the cell weights 10, 40, 40 and 10 become
        // direct percentages of the row width.
        row.setWeightSum(100f);

        TableRow.LayoutParams colParam1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10f);
        // Column indexes 0 to 3 pin each cell to its table column so rows line up under child 0.
        colParam1.column = 0;
        colParam1.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 40f);
        colParam2.column = 1;
        colParam2.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 40f);
        colParam3.column = 2;
        colParam3.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam4 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10f);
        colParam4.column = 3;
        colParam4.setMargins(0,0,2,0);

        // 1st col textview
        TextView tx0 = new TextView(getContext());
        tx0.setGravity(Gravity.CENTER);
        tx0.setTextColor(getResources().getColor(android.R.color.black));
        tx0.setBackgroundColor(getResources().getColor(R.color.cream));
        tx0.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        // The number, past and current tags are how validMedicalHistory, getMedicalHistory and
        // updateMedicalHistorySrNo find cells, so changing a tag breaks them.
        tx0.setTag("number");
        tx0.setLayoutParams(colParam1);

        // 2nd column edittext
        EditText tx = new EditText(getContext());
        tx.setGravity(Gravity.CENTER);
        tx.setPadding(5,5,5,5);
        tx.setBackgroundColor(getResources().getColor(R.color.cream));
        tx.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx.setHint("e.g. Slipped/Nothing");
        tx.setTextSize(12);
        tx.setTag("past");
        tx.setLayoutParams(colParam2);

        // 3nd column edittext
        EditText tx2 = new EditText(getContext());
        tx2.setGravity(Gravity.CENTER);
        tx2.setBackgroundColor(getResources().getColor(R.color.cream));
        tx2.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx2.setHint("e.g Diabetes/Nothing");
        tx2.setPadding(5,5,5,5);
        tx2.setTextSize(12);
        tx2.setTag("current");
        tx2.setLayoutParams(colParam3);

        // 4th column image view
        ImageView ic = new ImageView(getContext());
        ic.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        ic.setBackgroundColor(getResources().getColor(R.color.cream));
        ic.setLayoutParams(colParam4);

        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count above 2 means child 0 plus at least two data rows, so the last remaining
                // history row can never be deleted.
                if(medicalHistory.getChildCount()>2) {
                    // The icon's parent is its row and the row's parent is the table, so the click
                    // removes the whole row.
                    View row = (View) view.getParent();
                    ViewGroup container = ((ViewGroup) row.getParent());
                    container.removeView(row);
                    container.invalidate();
                    // Renumbers the remaining rows so the labels stay 1, 2, 3 with no gap after a
                    // middle row is removed.
                    updateMedicalHistorySrNo();
                }
            }
        });


        // Read before addView, so the count includes child 0 but not this row; with child 0 and
        // two data rows the count is 3, and the new row shows 3.
        tx0.setText(""+medicalHistory.getChildCount());

        row.addView(tx0);
        row.addView(tx);
        row.addView(tx2);
        row.addView(ic);

        // Rows are always appended at the end of the table, so the display order matches the JSON
        // order built later.
        medicalHistory.addView(row);

        // calling method
        getMedicalHistory();
    }

    /**
     * Builds the same row as insert_medical_history_row with the given past and present text
     * filled in; it is used only when restoring saved data.
     */
    public void update_medical_history_row(String past,String present){
        final TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        TableRow row = new TableRow(getContext());
        row.setPadding(0,0,0,2);
        row.setLayoutParams(rowParam);
        row.setWeightSum(100f);

        TableRow.LayoutParams colParam1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10f);
        colParam1.column = 0;
        colParam1.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 40f);
        colParam2.column = 1;
        colParam2.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 40f);
        colParam3.column = 2;
        colParam3.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam4 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10f);
        colParam4.column = 3;
        colParam4.setMargins(0,0,2,0);

        // 1st col
        TextView tx0 = new TextView(getContext());
        tx0.setGravity(Gravity.CENTER);
        tx0.setTextColor(getResources().getColor(android.R.color.black));
        tx0.setBackgroundColor(getResources().getColor(R.color.cream));
        tx0.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx0.setTag("number");
        tx0.setLayoutParams(colParam1);

        // 2nd column
        EditText tx = new EditText(getContext());
        tx.setGravity(Gravity.CENTER);
        tx.setPadding(5,5,5,5);
        tx.setBackgroundColor(getResources().getColor(R.color.cream));
        tx.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx.setHint("e.g. Slipped/Nothing");
        tx.setTextSize(12);
        tx.setTag("past");
        // Filled text replaces the hint, and validation treats the cell as complete.
        tx.setText(past);
        tx.setLayoutParams(colParam2);

        // 3nd column
        EditText tx2 = new EditText(getContext());
        tx2.setGravity(Gravity.CENTER);
        tx2.setPadding(5,5,5,5);
        tx2.setBackgroundColor(getResources().getColor(R.color.cream));
        tx2.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx2.setHint("e.g Diabetes/Nothing");
        tx2.setTextSize(12);
        tx2.setTag("current");
        tx2.setText(present);
        tx2.setLayoutParams(colParam3);

        // 4th column
        ImageView ic = new ImageView(getContext());
        ic.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        ic.setBackgroundColor(getResources().getColor(R.color.cream));
        ic.setLayoutParams(colParam4);

        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(medicalHistory.getChildCount()>2) {
                    View row = (View) view.getParent();
                    ViewGroup container = ((ViewGroup) row.getParent());
                    container.removeView(row);
                    container.invalidate();
                    updateMedicalHistorySrNo();
                }
            }
        });

        // The same count-before-add rule applies, so restored entries are numbered 1, 2, 3 in
        // array order.
        tx0.setText(""+medicalHistory.getChildCount());

        row.addView(tx0);
        row.addView(tx);
        row.addView(tx2);
        row.addView(ic);

        medicalHistory.addView(row);
    }

    /**
     * Returns true only when every history data row has non-empty past and current cells; a table
     * holding only child 0 passes.
     */
    public boolean validMedicalHistory(){
        // loop start from here
        for(int i = 1; i< medicalHistory.getChildCount(); i++){
            if(medicalHistory.getChildAt(i) instanceof TableRow){
                TableRow row = (TableRow) medicalHistory.getChildAt(i);

                String past = "",present = "";

                for(int j = 0; j< row.getChildCount(); j++){
                    // Only EditText cells are read; the number label and the delete icon are
                    // skipped by this type test.
                    if(row.getChildAt(j) instanceof EditText){
                        EditText et =  (EditText) row.getChildAt(j);
                        if(!TextUtils.isEmpty(et.getText()))
                        {
                            if(String.valueOf(et.getTag()).equalsIgnoreCase("past")){
                                past = String.valueOf(et.getText());
                            }else if(String.valueOf(et.getTag()).equalsIgnoreCase("current")){
                                present = String.valueOf(et.getText());
                            }
                        }
                    }
                }

                // One empty cell in any row fails the whole check, for example past filled and
                // current empty in row 2 returns false at row 2.
                if(past.equalsIgnoreCase("") || present.equalsIgnoreCase("")){
                    // Scrolls to the bottom of the table and shows one message for all rows, not
                    // the failing row alone.
                    focusOnView(medicalHistory);
                    ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Medical History Past and Present both field is required.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects complete history rows into a JSON array of objects with past and present keys, read
     * from the cells tagged past and current.
     */
    public JSONArray getMedicalHistory(){
        // loop start from here
        JSONArray medical_history = new JSONArray();

        try {
            for (int i = 1; i < medicalHistory.getChildCount(); i++) {
                if (medicalHistory.getChildAt(i) instanceof TableRow) {
                    TableRow row = (TableRow) medicalHistory.getChildAt(i);

                    String past = "", present = "";

                    for (int j = 0; j < row.getChildCount(); j++) {
                        if (row.getChildAt(j) instanceof EditText) {
                            EditText et = (EditText) row.getChildAt(j);
                            if (!TextUtils.isEmpty(et.getText())) {
                                if (String.valueOf(et.getTag()).equalsIgnoreCase("past")) {
                                    past = String.valueOf(et.getText());
                                } else if (String.valueOf(et.getTag()).equalsIgnoreCase("current")) {
                                    present = String.valueOf(et.getText());
                                }
                            }
                        }
                    }

                    // Half-filled rows are dropped here, which does not matter after
                    // validMedicalHistory has passed because no such row is left.
                    if (!past.equalsIgnoreCase("") && !present.equalsIgnoreCase("")) {
                        JSONObject mh = new JSONObject();
                        mh.put("past", past);
                        mh.put("present", present);
                        medical_history.put(mh);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return medical_history;
    }

    /**
     * Rewrites each row's number label to its child index, which equals its position among data
     * rows because child 0 is skipped.
     */
    public void updateMedicalHistorySrNo(){
        int k = 0;
        for(int i = 1; i< medicalHistory.getChildCount(); i++){

            if(medicalHistory.getChildAt(i) instanceof TableRow){
                TableRow row = (TableRow) medicalHistory.getChildAt(i);
                // With child 0 at index 0, the data rows at indexes 1, 2 and 3 get the labels 1, 2
                // and 3.
                k = i;
                for(int j = 0; j< row.getChildCount(); j++){
                    // An EditText is also a TextView, so the tag test, not the type test, picks
                    // out the number label.
                    if(row.getChildAt(j) instanceof TextView){
                        TextView tx_number =  (TextView) row.getChildAt(j);
                        if(String.valueOf(tx_number.getTag()).equalsIgnoreCase("number")){
                            tx_number.setText(String.valueOf(k));
                            // Stops at the first number-tagged cell, so each row is relabeled
                            // once.
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Vitamins or Medication Row
     */
    public void insert_vitamins_medication_row(){
        Utils.convertDpToPixels(getContext(),5);
        final TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        TableRow row = new TableRow(getContext());
        row.setPadding(0,0,0,2);
        row.setLayoutParams(rowParam);
        row.setWeightSum(100f);

        // The cell weights 30, 30, 30 and 10 add up to the row weight sum of 100, giving each text
        // column 30 percent of the width.
        TableRow.LayoutParams colParam1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30f);
        colParam1.column = 0;
        colParam1.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30f);
        colParam2.column = 1;
        colParam2.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30f);
        colParam3.column = 2;
        colParam3.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam4 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10f);
        colParam4.column = 3;
        colParam4.setMargins(0,0,2,0);

        // 1st column edittext
        EditText tx = new EditText(getContext());
        tx.setGravity(Gravity.CENTER);
        tx.setBackgroundColor(getResources().getColor(R.color.cream));
        tx.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx.setTextSize(12);
        tx.setPadding(5,5,5,5);
        // The name, dosage and timings tags are what getVitaminMedication reads; changing them
        // drops the value from the payload.
        tx.setTag("name");
        tx.setLayoutParams(colParam1);

        // 2nd column
        EditText tx2 = new EditText(getContext());
        tx2.setGravity(Gravity.CENTER);
        tx2.setBackgroundColor(getResources().getColor(R.color.cream));
        tx2.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx2.setHint("e.g. Two a day");
        tx2.setTextSize(12);
        tx2.setPadding(5,5,5,5);
        tx2.setTag("dosage");
        tx2.setLayoutParams(colParam2);

        // 3nd column
        EditText tx3 = new EditText(getContext());
        tx3.setGravity(Gravity.CENTER);
        tx3.setBackgroundColor(getResources().getColor(R.color.cream));
        tx3.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx3.setHint("e.g Before lunch");
        tx3.setTextSize(12);
        tx3.setPadding(5,5,5,5);
        tx3.setTag("timings");
        tx3.setLayoutParams(colParam3);

        // 4th column
        ImageView ic = new ImageView(getContext());
        ic.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        ic.setBackgroundColor(getResources().getColor(R.color.cream));
        ic.setLayoutParams(colParam4);

        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion here has no minimum row count, so every vitamin row, even the last, can
                // be removed, and no numbering is kept.
                View row = (View) view.getParent();
                ViewGroup container = ((ViewGroup) row.getParent());
                container.removeView(row);
                container.invalidate();
            }
        });

        row.addView(tx);
        row.addView(tx2);
        row.addView(tx3);
        row.addView(ic);
        currentVitamiMedication.addView(row);

        // calling method
        getVitaminMedication();

    }

    /**
     * Builds the same row as insert_vitamins_medication_row with the three values filled in, for
     * restoring saved entries.
     */
    public void update_vitamins_medication_row(String name, String dosage, String timings){
        final TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        TableRow row = new TableRow(getContext());
        row.setPadding(0,0,0,2);
        row.setLayoutParams(rowParam);
        row.setWeightSum(100f);

        TableRow.LayoutParams colParam1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30f);
        colParam1.column = 0;
        colParam1.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30f);
        colParam2.column = 1;
        colParam2.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30f);
        colParam3.column = 2;
        colParam3.setMargins(0,0,2,0);

        TableRow.LayoutParams colParam4 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10f);
        colParam4.column = 3;
        colParam4.setMargins(0,0,2,0);

        // 1st column edittext
        EditText tx = new EditText(getContext());
        tx.setGravity(Gravity.CENTER);
        tx.setBackgroundColor(getResources().getColor(R.color.cream));
        tx.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx.setTextSize(12);
        tx.setPadding(5,5,5,5);
        tx.setTag("name");
        // Filling the name cell makes the row non-empty, so it is sent on the next save.
        tx.setText(name);
        tx.setLayoutParams(colParam1);

        // 2nd column
        EditText tx2 = new EditText(getContext());
        tx2.setGravity(Gravity.CENTER);
        tx2.setBackgroundColor(getResources().getColor(R.color.cream));
        tx2.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx2.setHint("e.g. Two a day");
        tx2.setTextSize(12);
        tx2.setPadding(5,5,5,5);
        tx2.setTag("dosage");
        tx2.setText(dosage);
        tx2.setLayoutParams(colParam2);

        // 3rd column
        EditText tx3 = new EditText(getContext());
        tx3.setGravity(Gravity.CENTER);
        tx3.setBackgroundColor(getResources().getColor(R.color.cream));
        tx3.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx3.setHint("e.g Before lunch");
        tx3.setTextSize(12);
        tx3.setPadding(5,5,5,5);
        tx3.setTag("timings");
        tx3.setText(timings);
        tx3.setLayoutParams(colParam3);

        // 4th column
        ImageView ic = new ImageView(getContext());
        ic.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        ic.setBackgroundColor(getResources().getColor(R.color.cream));
        ic.setLayoutParams(colParam4);

        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View row = (View) view.getParent();
                ViewGroup container = ((ViewGroup) row.getParent());
                container.removeView(row);
                container.invalidate();
            }
        });

        row.addView(tx);
        row.addView(tx2);
        row.addView(tx3);
        row.addView(ic);
        currentVitamiMedication.addView(row);
    }

    /**
     * Builds the JSON array of vitamin rows; unlike medical history these rows are never validated
     * before sending.
     */
    public JSONArray getVitaminMedication(){
        // loop start from here
        JSONArray vitaminMedication = new JSONArray();

        try {
            // Starts at 1 for the same reason as the history loops, so child 0 is never sent.
            for(int i = 1; i< currentVitamiMedication.getChildCount(); i++){
                if(currentVitamiMedication.getChildAt(i) instanceof TableRow){
                    TableRow row = (TableRow) currentVitamiMedication.getChildAt(i);

                    String name = "",dosage = "",timings = "";

                    for(int j = 0; j< row.getChildCount(); j++){
                        if(row.getChildAt(j) instanceof EditText){
                            EditText et =  (EditText) row.getChildAt(j);
                            if(!TextUtils.isEmpty(et.getText()))
                            {
                                if(String.valueOf(et.getTag()).equalsIgnoreCase("name")){
                                    name = String.valueOf(et.getText());
                                }else if(String.valueOf(et.getTag()).equalsIgnoreCase("dosage")){
                                    dosage = String.valueOf(et.getText());
                                }else if(String.valueOf(et.getTag()).equalsIgnoreCase("timings")){
                                    timings = String.valueOf(et.getText());
                                }
                            }
                        }
                    }
                    // A row is kept when any one of its three cells has text; the missing cells
                    // are sent as empty strings, for example a name alone gives dosage and timings
                    // as empty strings.
                    if(!name.isEmpty() || !dosage.isEmpty() || !timings.isEmpty()) {
                        JSONObject vitamin = new JSONObject();
                        vitamin.put("name",name);
                        vitamin.put("dosage",dosage);
                        vitamin.put("timings",timings);
                        vitaminMedication.put(vitamin);
                    }
                }
            }
        } catch (JSONException e) {
        }
        // A JSONException in the loop is ignored, and the rows gathered before it are returned.
        return vitaminMedication;
    }

    // scroll to view
    private final void focusOnView(final View view){
        // Posting defers the scroll until the scroll view has handled pending layout, so the
        // target's bottom edge is up to date.
        scrollView.post(new Runnable() {
            @Override
            public void run() {

                scrollView.isSmoothScrollingEnabled();
                // Scrolls so the bottom edge of the given view, in its parent's coordinates, sits
                // at the top of the viewport.
                scrollView.scrollTo(0, view.getBottom());

            }
        });
    }

    /**
     * Validates the seven radio groups in a fixed order and, as a side effect, stores each choice
     * as text in the matching string field.
     */
    public boolean getMinorComplaints(){
        // getCheckedRadioButtonId returns -1 when nothing in the group is checked, which is what
        // the branches below test.
        int selected_acidity = acidity.getCheckedRadioButtonId();
        int selected_gas = gas.getCheckedRadioButtonId();
        int selected_constipation = constipation.getCheckedRadioButtonId();
        int selected_hairfall = hairfall.getCheckedRadioButtonId();
        int selected_acne = acne.getCheckedRadioButtonId();
        int selected_weakness = weakness.getCheckedRadioButtonId();
        int selected_insomnia = insomnia.getCheckedRadioButtonId();

        // Acidity is checked first; when it is empty no other group is inspected and only the
        // acidity error is shown.
        if(selected_acidity != -1){
            if(selected_acidity == R.id.acidity_yes){
                // Yes is stored capitalized while no and sometimes are lowercase; updateFormData
                // reads them back ignoring case.
                acidityStr = "Yes";
            }else if(selected_acidity == R.id.acidity_no){
                acidityStr = "no";
            }else if(selected_acidity == R.id.acidity_sometimes){
                acidityStr = "sometimes";
            }

            // Each later group is checked in turn, and the first empty one scrolls to it, shows
            // its message and returns false, so only one error appears at a time.
            if(selected_gas != -1){
                if(selected_gas == R.id.gas_yes){
                    gasStr = "Yes";
                }else if(selected_gas == R.id.gas_no){
                    gasStr = "no";
                }else if(selected_gas == R.id.gas_sometimes){
                    gasStr = "sometimes";
                }
            }else{
                // error
                focusOnView(gas);
                ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Gas field is required.");
                return false;
            }

            if(selected_constipation != -1){
                if(selected_constipation == R.id.constipation_yes){
                    constipationStr = "Yes";
                }else if(selected_constipation == R.id.constipation_no){
                    constipationStr = "no";
                }else if(selected_constipation == R.id.constipation_sometimes){
                    constipationStr = "sometimes";
                }
            }else{
                // error
                focusOnView(constipation);
                ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Constipation field is required.");
                return false;
            }

            if(selected_hairfall != -1){
                if(selected_hairfall == R.id.hair_fall_yes){
                    hairFallStr = "Yes";
                }else if(selected_hairfall == R.id.hair_fall_no){
                    hairFallStr = "no";
                }else if(selected_hairfall == R.id.hair_fall_sometimes){
                    hairFallStr = "sometimes";
                }
            }else{
                // error
                focusOnView(hairfall);
                ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Hair Fall field is required.");
                return false;
            }

            if(selected_acne != -1){
                if(selected_acne == R.id.acne_yes){
                    acneStr = "Yes";
                }else if(selected_acne == R.id.acne_no){
                    acneStr = "no";
                }else if(selected_acne == R.id.acne_sometimes){
                    acneStr = "sometimes";
                }
            }else{
                // error
                focusOnView(acne);
                ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Acne field is required.");
                return false;
            }

            if(selected_weakness != -1){
                if(selected_weakness == R.id.weakness_yes){
                    weaknessStr = "Yes";
                }else if(selected_weakness == R.id.weakness_no){
                    weaknessStr = "no";
                }else if(selected_weakness == R.id.weakness_sometimes){
                    weaknessStr = "sometimes";
                }
            }else{
                // error
                focusOnView(weakness);
                ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Weakness field is required.");
                return false;
            }

            if(selected_insomnia != -1){
                if(selected_insomnia == R.id.insomnia_yes){
                    insomniaStr = "Yes";
                }else if(selected_insomnia == R.id.insomnia_no){
                    insomniaStr = "no";
                }else if(selected_insomnia == R.id.insomnia_sometimes){
                    insomniaStr = "sometimes";
                }
            }else{
                // error
                focusOnView(insomnia);
                ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Insomnia field is required.");
                return false;
            }
            // Reached only when all seven groups have a checked button, so each string field then
            // holds the current choice.
            return true;
        }else{
            // error
            focusOnView(acidity);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Acidity field is required.");
            return false;
        }
    }

    /*json creation*/
    public JSONObject createJSONData(){

        JSONObject main_array = new JSONObject();

        try {

            JSONObject minor_complaints = new JSONObject();
            // If a field was never set it is null, and org.json's put with a null value leaves
            // that key out of the object.
            minor_complaints.put("acidity", acidityStr);
            minor_complaints.put("gas", gasStr);
            minor_complaints.put("constipation", constipationStr);
            minor_complaints.put("hairfall", hairFallStr);
            minor_complaints.put("acne", acneStr);
            minor_complaints.put("weakness", weaknessStr);
            minor_complaints.put("insomnia", insomniaStr);
            // Always added, even when the text box is empty, as an empty string.
            minor_complaints.put("other",String.valueOf(anyOther.getText()));

            // Marks the payload as step two; the complaints, history and vitamins are nested under
            // their own keys.
            main_array.put("step", "two");
            main_array.put("minor_complaints",minor_complaints);
            main_array.put("medical_history",getMedicalHistory());
            main_array.put("current_vitamin_medication",getVitaminMedication());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  main_array;
    }

    /*update the profile*/
    private void updateProfileStepTwoData(final JSONObject jsonData){

        // Any JSONObject passed in is sent, even one left partly filled after an exception in
        // createJSONData.
        if(jsonData != null) {

            // Dims and disables the submit button while the request is pending. Both the success
            // and error listeners restore it; a JSONException while parsing the reply leaves it
            // enabled and shows an error message.
            updateProfile.setAlpha(0.5f);
            updateProfile.setClickable(false);
            showProgressDialog();

            Log.d(TAG, jsonData.toString());

            // Sent as a form POST; the payload travels as a JSON string in the data parameter
            // alongside the user and device identifiers.
            updateProfileRequest = new StringRequest(
                    Request.Method.POST,
                    "https://profile-service.example/clinic/apps/profile/saveProfileDetails",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The listeners run on the main thread, so the dialog and the submit
                            // button can be touched directly here.
                            hideProgressDialog();
                            updateProfile.setAlpha(1.0f);
                            updateProfile.setClickable(true);

                            Log.d(TAG,response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // A missing response_status or response_message key throws and
                                // lands in the catch below with a generic message.
                                if(jsonObject.getBoolean("response_status")){
                                    ToastHelper.showSnakbar(getContext(),coordinatorLayout, jsonObject.getString("response_message"));

                                    // Stores the whole reply string, which updateFormData later
                                    // parses, so coming back to this step refills from what the
                                    // server returned.
                                    NourishPreferences.saveUserProfileSteps(getContext(),String.valueOf(jsonObject));
                                    // calling next step3
                                    goNextStep();

                                }else{
                                    ToastHelper.showSnakbar(getContext(),coordinatorLayout, jsonObject.getString("response_message"));
                                }

                            } catch (JSONException e) {
                                Log.d(TAG,e.toString());
                                ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"Unable to save your profile. Please try again.");
                            }

                        }

                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            hideProgressDialog();
                            updateProfile.setAlpha(1.0f);
                            updateProfile.setClickable(true);
                            Log.d(TAG,error.toString());
                            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"Unable to save your profile. Please try again.");
                        }

                    }

            ){
                // Volley calls getParams when it encodes the POST body, so the values from
                // preferences are read at send time, not at construction.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String,String> params = new HashMap<>();
                    params.put("clinic_id", NourishPreferences.getUserId(getContext())); //clinic id
                    params.put("SID", NourishPreferences.getSID(getContext())); //sid keys
                    params.put("device_id", Utils.getAndroidId(getContext())); // android id
                    params.put("data", jsonData.toString());
                    return params;
                }

                // Returns Volley's default headers unchanged.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };

            // The tag lets the shared queue cancel every request with this fragment's TAG in one
            // call.
            updateProfileRequest.setTag(TAG);
            // The request goes through one app-wide queue, so it is queued and delivered like
            // every other request in the app.
            NetworkSingleton.getInstance(getContext()).addToRequestQueue(updateProfileRequest);
        }
    }

    /**
     * Replaces this fragment in the activity's container with a new step-three fragment and
     * records the change on the back stack.
     */
    public void goNextStep(){
        ProfileStepThree profileStepThreeFragment = new ProfileStepThree();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace removes this fragment's view, and the back stack entry restores it when the user
        // goes back.
        fragmentTransaction.replace(R.id.activity_user_profile, profileStepThreeFragment,"ProfileStepThree");
        fragmentTransaction.attach(profileStepThreeFragment);
        // The entry name ProfileStepThree lets a later step pop back to here by name, the way this
        // step's left button pops TAG.
        fragmentTransaction.addToBackStack("ProfileStepThree");
        fragmentTransaction.commit();
    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so the user can't dismiss the dialog with back while
        // the request runs.
        mProgressDialog = ProgressDialog.show(getActivity(), null,
                getString(R.string.updating), true, false);
    }

    private void hideProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        // Clearing the field makes repeated calls, such as from both a listener and onDestroy,
        // harmless.
        mProgressDialog = null;
    }
}
