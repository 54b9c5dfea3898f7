package com.dorvino.nourish.controller.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third page of the profile form: the habits (smoking and drinking, each with its frequency) and
 * the family medical history (for each condition, the family members who have it). It prefills
 * from the saved profile, posts the answers and moves on to ProfileStepFour on success. The keys
 * it sends are the ones ProfileStepConfirmFragment reads back from user_profile.step_three.
 */
public class ProfileStepThree extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "ProfileStepThree";

    /**
     * The family history conditions: JSON key and the label shown in the table, in table order.
     */
    private static final String[] FAMILY_HISTORY_KEYS = {"diabetes", "hypertension", "heart_disease", "hypothyroid", "cancer", "overweight"};
    private static final String[] FAMILY_HISTORY_LABELS = {"Diabetes", "Hypertension/High blood pressure", "Heart Disease", "Hypothyroid", "Cancer", "Overweight"};

    /**
     * The family members that can be ticked for a condition. Each is sent as written, and is also
     * the tag of its check box, which is how the saved arrays are ticked again.
     */
    private static final String[] FAMILY_MEMBERS = {"Father", "Mother", "Siblings", "Grandparents"};

    private ActionBar actionBar;
    private ProgressDialog mProgressDialog;

    private CoordinatorLayout coordinatorLayout;
    private ScrollView scrollView;

    private RadioGroup smoking, drinking;
    private View smokingFrequencyRow, drinkingFrequencyRow;
    private EditText smokingFrequency, drinkingFrequency;

    private TableLayout familyHistory;
    private Button updateProfile;

    /**
     * Filled only by validHabits and read by createJSONData.
     */
    private String smokingStr, drinkingStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_step_three, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity or this cast throws. The action bar is kept here
        // so onViewCreated can restyle it.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (actionBar != null) {
            setupActionBar(actionBar);
        }

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        scrollView = view.findViewById(R.id.scroll_view);

        smoking = view.findViewById(R.id.smoking);
        smokingFrequencyRow = view.findViewById(R.id.smoking_frequency_row);
        smokingFrequency = view.findViewById(R.id.smoking_frequency);
        drinking = view.findViewById(R.id.drinking);
        drinkingFrequencyRow = view.findViewById(R.id.drinking_frequency_row);
        drinkingFrequency = view.findViewById(R.id.drinking_frequency);
        smoking.setOnCheckedChangeListener(this);
        drinking.setOnCheckedChangeListener(this);

        familyHistory = view.findViewById(R.id.family_history);
        // One row per condition, after the header row of the layout.
        for (int i = 0; i < FAMILY_HISTORY_KEYS.length; i++) {
            insert_family_history_row(FAMILY_HISTORY_KEYS[i], FAMILY_HISTORY_LABELS[i]);
        }

        updateProfile = view.findViewById(R.id.update_profile);
        updateProfile.setOnClickListener(this);

        // Runs after the rows exist, because it ticks their check boxes.
        updateFormData();
    }

    /*Action Bar*/
    private void setupActionBar(@NonNull ActionBar actionBar) {
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));

        // Inflated with no parent, so layout params declared on the root of the custom bar layout
        // are not applied.
        View abView = getActivity().getLayoutInflater().inflate(R.layout.profile_action_bar_layout, null);

        // The action bar "Step Four" button runs the same validate-and-submit path as the
        // update_profile button in onClick.
        abView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        TextView tx = abView.findViewById(R.id.title_view);
        tx.setText("Step Three");

        TextView right_button = abView.findViewById(R.id.right_button);
        right_button.setText("Step Four");

        TextView left_button = abView.findViewById(R.id.left_button);
        left_button.setText("Step Two");
        left_button.setClickable(true);
        left_button.setAlpha(1.0f);

        abView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProfileStepTwo added this step under the back stack name "ProfileStepThree", so
                // popping it inclusive returns to step two.
                getActivity().getSupportFragmentManager().popBackStack(TAG
                        , FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        actionBar.setCustomView(abView);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.update_profile) {
            submit();
        }
    }

    /**
     * A Yes shows the frequency field of its habit, a No hides it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == smoking) {
            smokingFrequencyRow.setVisibility(checkedId == R.id.smoking_yes ? View.VISIBLE : View.GONE);
        } else if (group == drinking) {
            drinkingFrequencyRow.setVisibility(checkedId == R.id.drinking_yes ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Validates the habits and, when online, posts the step.
     */
    private void submit() {
        Utils.hideKeyboard(getActivity());
        if (validHabits()) {
            if (Utils.isDeviceConnectedToInternet(getActivity())) {
                updateProfileStepThreeData(createJSONData());
            } else {
                ToastHelper.showNoInternetConnectionError(getActivity());
            }
        }
    }

    /**
     * Prefills the form from user_profile.step_three of the saved profile, when it belongs to this
     * user. A missing key ends the prefill at that point; what was set before stays.
     */
    private void updateFormData() {
        if (NourishPreferences.getUserProfileSteps(getContext()) != null &&
                !NourishPreferences.getUserProfileSteps(getContext()).equalsIgnoreCase("")) {
            try {
                JSONObject response = new JSONObject(NourishPreferences.getUserProfileSteps(getContext()));

                if (response.getBoolean("response_status")) {
                    JSONObject responseObj = response.getJSONObject("response");
                    String clinicId = responseObj.getString("clinic_id");
                    JSONObject user_profile = responseObj.getJSONObject("user_profile");
                    JSONObject step_three = user_profile.getJSONObject("step_three");

                    // fill only when the data belongs to this user profile
                    if (clinicId.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))) {
                        JSONObject habits = step_three.getJSONObject("habits");
                        JSONObject family_history = step_three.getJSONObject("family_history");

                        if (habits.getString("smoking").equalsIgnoreCase("yes")) {
                            smoking.check(R.id.smoking_yes);
                            smokingFrequency.setText(habits.getString("smoking_frequency"));
                        } else if (habits.getString("smoking").equalsIgnoreCase("no")) {
                            smoking.check(R.id.smoking_no);
                        }

                        if (habits.getString("drinking").equalsIgnoreCase("yes")) {
                            drinking.check(R.id.drinking_yes);
                            drinkingFrequency.setText(habits.getString("drinking_frequency"));
                        } else if (habits.getString("drinking").equalsIgnoreCase("no")) {
                            drinking.check(R.id.drinking_no);
                        }

                        for (int i = 0; i < FAMILY_HISTORY_KEYS.length; i++) {
                            JSONArray members = family_history.getJSONArray(FAMILY_HISTORY_KEYS[i]);
                            TableRow row = (TableRow) familyHistory.findViewWithTag(FAMILY_HISTORY_KEYS[i]);
                            for (int j = 0; j < members.length(); j++) {
                                for (int k = 0; k < row.getChildCount(); k++) {
                                    if (row.getChildAt(k) instanceof CheckBox
                                            && String.valueOf(row.getChildAt(k).getTag()).equalsIgnoreCase(members.getString(j))) {
                                        ((CheckBox) row.getChildAt(k)).setChecked(true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the row of one condition: its label and one check box per family member. The row is
     * tagged with the condition's JSON key, and each check box with its member.
     */
    private void insert_family_history_row(String key, String label) {
        final TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        TableRow row = new TableRow(getContext());
        row.setPadding(0, 0, 0, 2);
        row.setLayoutParams(rowParam);
        // The label takes 32 and each of the four members 17 of the 100 weight sum, matching the
        // header row of the layout.
        row.setWeightSum(100f);
        row.setTag(key);

        TableRow.LayoutParams labelParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 32f);
        labelParam.column = 0;
        labelParam.setMargins(0, 0, 2, 0);

        TextView tx = new TextView(getContext());
        tx.setGravity(Gravity.CENTER_VERTICAL);
        tx.setPadding(5, 5, 5, 5);
        tx.setTextSize(12);
        tx.setTextColor(getResources().getColor(android.R.color.black));
        tx.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        tx.setText(label);
        tx.setLayoutParams(labelParam);
        row.addView(tx);

        for (int i = 0; i < FAMILY_MEMBERS.length; i++) {
            TableRow.LayoutParams memberParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 17f);
            memberParam.column = i + 1;
            memberParam.setMargins(0, 0, 2, 0);

            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
            checkBox.setTag(FAMILY_MEMBERS[i]);
            checkBox.setLayoutParams(memberParam);
            row.addView(checkBox);
        }

        familyHistory.addView(row);
    }

    /**
     * Both habits must be answered, and a Yes needs its frequency. The first missing answer
     * scrolls to its field, shows its error and stops the check. As a side effect it stores each
     * answer in its String field.
     */
    private boolean validHabits() {
        int selected_smoking = smoking.getCheckedRadioButtonId();
        int selected_drinking = drinking.getCheckedRadioButtonId();

        if (selected_smoking == -1) {
            focusOnView(smoking);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The Smoking field is required.");
            return false;
        }
        smokingStr = (selected_smoking == R.id.smoking_yes) ? "Yes" : "No";
        if (smokingStr.equals("Yes") && TextUtils.isEmpty(smokingFrequency.getText().toString().trim())) {
            focusOnView(smokingFrequency);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The No. of cigarettes field is required.");
            return false;
        }

        if (selected_drinking == -1) {
            focusOnView(drinking);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The Drinking field is required.");
            return false;
        }
        drinkingStr = (selected_drinking == R.id.drinking_yes) ? "Yes" : "No";
        if (drinkingStr.equals("Yes") && TextUtils.isEmpty(drinkingFrequency.getText().toString().trim())) {
            focusOnView(drinkingFrequency);
            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "The Drinking frequency field is required.");
            return false;
        }
        return true;
    }

    /**
     * The ticked members of one condition's row, in column order. An untouched row gives an empty
     * array.
     */
    private JSONArray getFamilyMembers(String key) {
        JSONArray members = new JSONArray();
        TableRow row = (TableRow) familyHistory.findViewWithTag(key);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CheckBox && ((CheckBox) row.getChildAt(i)).isChecked()) {
                members.put(String.valueOf(row.getChildAt(i).getTag()));
            }
        }
        return members;
    }

    /*json creation*/
    private JSONObject createJSONData() {
        JSONObject main_array = new JSONObject();
        try {
            JSONObject habits = new JSONObject();
            habits.put("smoking", smokingStr);
            // A No sends an empty frequency, whatever was typed before.
            habits.put("smoking_frequency", smokingStr.equals("Yes") ? String.valueOf(smokingFrequency.getText()).trim() : "");
            habits.put("drinking", drinkingStr);
            habits.put("drinking_frequency", drinkingStr.equals("Yes") ? String.valueOf(drinkingFrequency.getText()).trim() : "");

            JSONObject family_history = new JSONObject();
            for (String key : FAMILY_HISTORY_KEYS) {
                family_history.put(key, getFamilyMembers(key));
            }

            main_array.put("step", "three");
            main_array.put("habits", habits);
            main_array.put("family_history", family_history);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main_array;
    }

    /*update the profile*/
    private void updateProfileStepThreeData(final JSONObject jsonData) {
        if (jsonData != null) {
            // Dims and disables the submit button while the request is pending. Both listeners
            // restore it.
            updateProfile.setAlpha(0.5f);
            updateProfile.setClickable(false);
            showProgressDialog();

            Log.d(TAG, jsonData.toString());

            StringRequest updateProfileRequest = new StringRequest(
                    Request.Method.POST,
                    NourishConstants.Url.SAVE_PROFILE_DETAILS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideProgressDialog();
                            updateProfile.setAlpha(1.0f);
                            updateProfile.setClickable(true);

                            Log.d(TAG, response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // On success the whole response is saved as the profile, which
                                // the next steps and the confirm screen read back. On failure the
                                // server message is shown and the form stays on this step.
                                if (jsonObject.getBoolean("response_status")) {
                                    ToastHelper.showSnakbar(getContext(), coordinatorLayout, jsonObject.getString("response_message"));
                                    NourishPreferences.saveUserProfileSteps(getContext(), String.valueOf(jsonObject));
                                    goNextStep();
                                } else {
                                    ToastHelper.showSnakbar(getContext(), coordinatorLayout, jsonObject.getString("response_message"));
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgressDialog();
                            updateProfile.setAlpha(1.0f);
                            updateProfile.setClickable(true);
                            Log.d(TAG, error.toString());
                            ToastHelper.showSnakbarError(getContext(), coordinatorLayout, "Could not save this step. Please try again.");
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as form fields: clinic id, SID, device id and the JSON payload as one
                    // string under "data".
                    Map<String, String> params = new HashMap<>();
                    params.put("clinic_id", NourishPreferences.getUserId(getContext()));
                    params.put("SID", NourishPreferences.getSID(getContext()));
                    params.put("device_id", Utils.getAndroidId(getContext()));
                    params.put("data", jsonData.toString());
                    return params;
                }
            };

            updateProfileRequest.setTag(TAG);
            NetworkSingleton.getInstance(getContext()).addToRequestQueue(updateProfileRequest);
        }
    }

    /**
     * Replaces whatever sits in the activity_user_profile container with step four. The back
     * stack entry is named "ProfileStepFour", the name step four pops to go back here.
     */
    private void goNextStep() {
        ProfileStepFour profileStepFourFragment = new ProfileStepFour();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_user_profile, profileStepFourFragment, "ProfileStepFour");
        fragmentTransaction.addToBackStack("ProfileStepFour");
        fragmentTransaction.commit();
    }

    // scroll to view
    private void focusOnView(final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, view.getBottom());
            }
        });
    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so only hideProgressDialog closes it.
        mProgressDialog = ProgressDialog.show(getActivity(), null,
                getString(R.string.updating), true, false);
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
