/*
 * Shows a read-only summary of a user's four-step profile, and lets the user go on to the blood
 * reports screen or back to step four. Once the view exists, the four updateStep methods run in a
 * fixed order. Each one reads the same saved profile JSON from NourishPreferences and parses it on
 * its own. Each then checks that the response succeeded and that its clinic_id matches the saved
 * user id, and appends titles, label/value rows, dividers and table rows to one shared
 * LinearLayout. Small builder methods make each kind of row, so the screen's final order is the
 * order of the addView calls.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.BloodReportsActivity;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.Utils;
import com.facebook.internal.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose content is built in code when its view is created. The inflated layout only has
 * to supply the confirm button and the LinearLayout container that the rows go into.
 */
public class ProfileStepConfirmFragment extends Fragment {
    /**
     * Also used as the back-stack entry name that the action bar's left button pops inclusively.
     */
    public static final String TAG = "ProfileStepConfirmFragment";
    /**
     * Wired in onViewCreated to leave this screen for BloodReportsActivity.
     */
    private Button confirmProfileSteps;
    /**
     * Set in onAttach from the host activity. It is null when the host has no support action bar,
     * and setupActionBar runs only when it is not null.
     */
    private ActionBar actionBar;
    /**
     * Shared container that every insert/update method appends to. It must be assigned in
     * onViewCreated before any updateStep method runs, because they call addView on it directly.
     */
    private LinearLayout linearLayout;
    private ProgressDialog mProgressDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile_step_confirm_fragment, container, false);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException. Even
        // then, getSupportActionBar may return null.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view lookups and row building happen here, after onCreateView has returned the
        // inflated layout.
        super.onViewCreated(view, savedInstanceState);
        confirmProfileSteps = view.findViewById(R.id.confirm);
        confirmProfileSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() is called first, yet getActivity() below still returns the activity,
                // because finishing does not detach the fragment at once. The Intent can therefore
                // still be built from it.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), BloodReportsActivity.class);
                // With CLEAR_TOP, if BloodReportsActivity is already running in this task, the
                // activities above it are cleared instead of a second copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // The action bar is customised only when the host supplied one, which avoids calling
        // methods on a null reference.
        if (actionBar != null) {
            setupActionBar();
        }
        // Looked up before the updateStep calls below, because each of them appends to this
        // layout. Running them first would throw a NullPointerException.
        linearLayout = view.findViewById(R.id.linearLayout);
        // The steps run in this fixed order, so the summary reads step one through step four from
        // top to bottom. A step that fails its checks or hits a JSON error adds no further rows,
        // and the later steps still run.
        updateStepOneData();
        updateStepTwoData();
        updateStepThreeData();
        updateStepFourData();
    }
    /**
     * Replaces the action bar's content with a custom view: an orange background, a title, a
     * hidden right button, and a left button that returns to step four.
     */
    private void setupActionBar() {
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, so the root's XML layout params are ignored. The action bar
        // applies its own when setCustomView is called.
        View view = inflater.inflate(R.layout.profile_action_bar_layout, null);
        TextView tWhi = view.findViewById(R.id.title_view);
        tWhi.setText("Confirm Profile Steps");
        TextView rightButton = view.findViewById(R.id.right_button);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
        // puts it.
        rightButton.setVisibility(View.INVISIBLE);
        TextView leftButton = view.findViewById(R.id.left_button);
        leftButton.setText("Step Four");
        leftButton.setClickable(true);
        // The left button is the only way back to the previous step offered in this bar.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back-stack entry named TAG and every entry above it, returning to the
                // screen that was showing before that entry was pushed.
                getActivity().getSupportFragmentManager().popBackStack(ProfileStepConfirmFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        // Full opacity shows the left button as active. setClickable above makes it receive the
        // click.
        leftButton.setAlpha(1);
        actionBar.setCustomView(view);
        // Without this flag the custom view set above is not displayed.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Builds a section heading from title_text_view with an 8dp margin on every side. Callers add
     * the result to linearLayout themselves.
     */
    private TextView insertTitle(String title) {
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Utils.convertDpToPixels turns density-independent sizes into pixels for the current
        // screen, so margins look the same across densities.
        titleParam.setMargins(Utils.convertDpToPixels(getContext(), 8), Utils.convertDpToPixels(getContext(), 8),
                Utils.convertDpToPixels(getContext(), 8), Utils.convertDpToPixels(getContext(), 8));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with a null root drops the XML layout params, which is why LinearLayout params
        // are set explicitly on the returned TextView.
        View view = inflater.inflate(R.layout.title_text_view, null);
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(title);
        titleTextView.setLayoutParams(titleParam);
        return titleTextView;
    }

    /**
     * Builds one label/value line from record_name_value and returns its TableRow. Margins are 8dp
     * on the left, top and bottom, and 4dp on the right.
     */
    private TableRow insertRecord(String title, String value) {
        LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recordParams.setMargins(Utils.convertDpToPixels(getContext(), 8), Utils.convertDpToPixels(getContext(), 8),
                Utils.convertDpToPixels(getContext(), 4), Utils.convertDpToPixels(getContext(), 8));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.record_name_value, null);
        TextView titleTextView = view.findViewById(R.id.title);
        // The label goes through Html.fromHtml, so markup in label strings is rendered. The value
        // is set as plain text, so a value of "<b>x</b>" shows its tags literally.
        titleTextView.setText(Html.fromHtml(title));
        TextView valueTextView = view.findViewById(R.id.value);
        valueTextView.setText(value);
        // The row found by id is returned rather than the inflated root, and the params set here
        // are LinearLayout params because linearLayout is its parent.
        TableRow recordRow = view.findViewById(R.id.record);
        recordRow.setLayoutParams(recordParams);
        return recordRow;
    }

    private View insertDivider() {
        // A heavy 4dp full-width separator placed between sections. It has zero margins so it runs
        // edge to edge.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPixels(getContext(), 4));
        dividerParams.setMargins(0, 0, 0, 0);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.divider, null);
        view.setLayoutParams(dividerParams);
        return view;
    }
    private View insertSubDivider() {
        // A thin 1dp separator between rows inside a section. It is indented 4dp from the left,
        // which sets it apart from insertDivider.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPixels(getContext(), 1));
        dividerParams.setMargins(Utils.convertDpToPixels(getContext(), 4), 0, 0, 0);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.sub_divider, null);
        view.setLayoutParams(dividerParams);
        return view;
    }
    /**
     * Shows step one: personal information, enrollment purpose and body measurements. It runs only
     * when the saved profile string is non-null and not exactly "NA"; the other three steps guard
     * against an empty string instead.
     */
    public void updateStepOneData() {
        // The preference is read once per check and again inside the try. Each read returns the
        // stored profile string.
        if ((NourishPreferences.getUserProfileSteps(getContext()) != null) && !("NA".equals(NourishPreferences.getUserProfileSteps(getContext())))) {
            try {
                String consumerProfile = NourishPreferences.getUserProfileSteps(getContext());
                JSONObject jsonObject = new JSONObject(consumerProfile);
                // getBoolean and the getJSONObject calls below throw JSONException when a key is
                // missing. The catch at the end swallows it, so a malformed payload produces no
                // rows for this step.
                boolean response_status = jsonObject.getBoolean("response_status");
                if (response_status) {
                    JSONObject response = jsonObject.getJSONObject("response");
                    String consumer_id = response.getString("clinic_id");
                    JSONObject userProfile = response.getJSONObject("user_profile");
                    JSONObject stepOne = userProfile.getJSONObject("step_one");
                    // The comparison ignores case, so a clinic_id of "AB12" matches a saved user
                    // id of "ab12". Any other mismatch shows nothing for step one.
                    if (consumer_id.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))) {
                        if (stepOne != null) {
                            // All four measurement objects are fetched before any view is added.
                            // If one is missing, the step stops before its heading appears.
                            JSONObject height = stepOne.getJSONObject("height");
                            JSONObject weight = stepOne.getJSONObject("weight");
                            JSONObject waist = stepOne.getJSONObject("waist");
                            JSONObject hip = stepOne.getJSONObject("hip");
                            linearLayout.addView(insertTitle("Personal Information"));

                            // Each record in this section is preceded by a sub-divider, so the
                            // first line under the heading is a thin separator.
                            linearLayout.addView(insertSubDivider());
                            linearLayout.addView(insertRecord(getString(R.string.date_of_birth), String.valueOf(stepOne.getString("dob"))));

                            linearLayout.addView(insertSubDivider());
                            // Only the three listed statuses add rows. Any other value, including
                            // a different letter case, adds nothing and moves on to the diet
                            // switch. Single shows no children count, while Married and Divorced
                            // also show children_count.
                            switch (String.valueOf(stepOne.getString("marital_status"))) {
                                case "Single": {
                                    linearLayout.addView(insertRecord(getString(R.string.marital_status), "Single"));
                                    linearLayout.addView(insertSubDivider());
                                    break;
                                }
                                case "Married": {
                                    linearLayout.addView(insertRecord(getString(R.string.marital_status), "Married"));
                                    linearLayout.addView(insertRecord(getString(R.string.no_of_children), String.valueOf(stepOne.getString("children_count"))));
                                    linearLayout.addView(insertSubDivider());
                                    break;
                                }
                                case "Divorced": {
                                    linearLayout.addView(insertRecord(getString(R.string.marital_status), "Divorced"));
                                    linearLayout.addView(insertRecord(getString(R.string.no_of_children), String.valueOf(stepOne.getString("children_count"))));
                                    linearLayout.addView(insertSubDivider());
                                    break;
                                }
                            }
                            // Matching is exact and case-sensitive, so an unlisted diet shows no
                            // diet row. No sub-divider follows the diet row, because the heavy
                            // divider that closes the section comes next.
                            switch (String.valueOf(stepOne.getString("diet"))) {
                                case "Veg": {
                                    linearLayout.addView(insertRecord(getString(R.string.diet_text), "Veg"));

                                    break;
                                }
                                case "Non-Veg": {
                                    linearLayout.addView(insertRecord(getString(R.string.diet_text), "Non-Veg"));

                                    break;
                                }
                                case "Veg+Egg": {
                                    linearLayout.addView(insertRecord(getString(R.string.diet_text), "Veg+Egg"));

                                    break;
                                }
                            }
                            // Closes the personal section and opens Enrollment. The heavy divider
                            // and the heading are added even when no marital or diet row matched.
                            linearLayout.addView(insertDivider());
                            linearLayout.addView(insertTitle("Enrollment"));
                            linearLayout.addView(insertSubDivider());


                            // Six purposes are recognised, and the text shown is the matched case
                            // literal, which equals the stored value. An unknown purpose leaves
                            // only the section heading and its sub-divider.
                            switch (String.valueOf(stepOne.getString("enrollment_purpose"))) {
                                case "Weight Loss": {
                                    linearLayout.addView(insertRecord(getString(R.string.purpose_of_enrollment), "Weight Loss"));
                                    break;
                                }
                                case "Weight Gain": {
                                    linearLayout.addView(insertRecord(getString(R.string.purpose_of_enrollment), "Weight Gain"));
                                    break;
                                }
                                case "Healthy Diet": {
                                    linearLayout.addView(insertRecord(getString(R.string.purpose_of_enrollment), "Healthy Diet"));
                                    break;
                                }
                                case "Muscle Gain": {
                                    linearLayout.addView(insertRecord(getString(R.string.purpose_of_enrollment), "Muscle Gain"));
                                    break;
                                }

                                case "Diabetic Diet": {
                                    linearLayout.addView(insertRecord(getString(R.string.purpose_of_enrollment), "Diabetic Diet"));
                                    break;
                                }
                                case "Weight Maintenance": {
                                    linearLayout.addView(insertRecord(getString(R.string.purpose_of_enrollment), "Weight Maintenance"));
                                    break;
                                }
                            }
                            // The measurement section always shows height and weight. Waist and
                            // hip fall back to "NA" when empty.
                            linearLayout.addView(insertDivider());
                            linearLayout.addView(insertTitle("Anthropometric Measurement"));
                            linearLayout.addView(insertSubDivider());
                            // A unit containing "Cms" shows the value and unit only. Any other
                            // unit also appends the inches field; for example value "5", unit "Ft"
                            // and inches "7" show "5 Ft, 7".
                            if (String.valueOf(height.getString("unit")).contains("Cms")) {
                                linearLayout.addView(insertRecord(getString(R.string.height), height.getString("value") + " " + height.getString("unit")));
                            } else {
                                linearLayout.addView(insertRecord(getString(R.string.height), height.getString("value") + " " + height.getString("unit") + ", " + height.getString("inches")));
                            }

                            linearLayout.addView(insertSubDivider());
                            // Weight has no empty check, so an empty value shows only the unit
                            // after a space.
                            linearLayout.addView(insertRecord(getString(R.string.weight), weight.getString("value") + " " + weight.getString("unit")));

                            linearLayout.addView(insertSubDivider());
                            // getString returns a string or throws, so this effectively tests for
                            // an empty value. An empty value is shown as "NA" instead of a bare
                            // unit.
                            if (Utility.isNullOrEmpty(String.valueOf(waist.getString("value")))) {
                                linearLayout.addView(insertRecord(getString(R.string.waist), "NA"));
                                linearLayout.addView(insertSubDivider());
                            } else {
                                linearLayout.addView(insertRecord(getString(R.string.waist), waist.getString("value") + " " + waist.getString("unit")));
                                linearLayout.addView(insertSubDivider());
                            }
                            // Same empty check for hip. This branch ends with the heavy divider
                            // that closes the measurement section.
                            if (Utility.isNullOrEmpty(String.valueOf(hip.getString("value")))) {
                                linearLayout.addView(insertRecord(getString(R.string.hip), "NA"));
                                linearLayout.addView(insertDivider());
                            } else {
                                linearLayout.addView(insertRecord(getString(R.string.hip), hip.getString("value") + " " + hip.getString("unit")));
                                linearLayout.addView(insertDivider());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The trace is printed and the method returns normally, so rows added before the
                // failing key stay on screen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows step two: a numbered medical history table, seven yes/no/sometimes complaints, and a
     * medication table. It runs when the saved string is non-null and not empty.
     */
    public void updateStepTwoData() {
        // An equalsIgnoreCase test against the empty string is simply an emptiness test. A stored
        // "NA" passes it, and new JSONObject then throws on it; the catch below swallows the
        // exception.
        if ((NourishPreferences.getUserProfileSteps(getContext()) != null) && !(NourishPreferences.getUserProfileSteps(getContext()).equalsIgnoreCase(""))) {
            try {
                String consumerProfile = NourishPreferences.getUserProfileSteps(getContext());
                JSONObject jsonObject = new JSONObject(consumerProfile);
                boolean response_status = jsonObject.getBoolean("response_status");
                if (response_status) {
                    JSONObject response = jsonObject.getJSONObject("response");
                    String consumer_id = response.getString("clinic_id");
                    JSONObject userProfile = response.getJSONObject("user_profile");
                    JSONObject stepTwo = userProfile.getJSONObject("step_two");
                    if (consumer_id.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))) {
                        if (stepTwo != null) {
                            // All three parts are fetched up front, so a missing array or object
                            // stops the step before its heading is drawn.
                            JSONArray medicine_history = stepTwo.getJSONArray("medical_history");
                            JSONArray medications = stepTwo.getJSONArray("vitamins_or_medication");
                            JSONObject minor_complaints = stepTwo.getJSONObject("minor_complaints");
                            // Step two starts with a heading but no heavy divider, because step
                            // one ends with one.
                            linearLayout.addView(insertTitle("Medical History"));
                            linearLayout.addView(insertSubDivider());
                            // The header row is added only on the first pass, so an empty history
                            // shows just the title and sub-divider. With two entries the table
                            // reads "No. | Past | Present", then "1 | ... | ..." and "2 | ... |
                            // ...".
                            for (int k = 0; k < medicine_history.length(); k++) {
                                if (k == 0) {
                                    update_medical_history_row("Past", "Present", "No.", true);
                                }
                                JSONObject medicalObject = medicine_history.getJSONObject(k);
                                String past = String.valueOf(medicalObject.getString("past"));
                                String present = String.valueOf(medicalObject.getString("present"));
                                // k + 1 gives one-based row numbers. The number is passed as a
                                // string so that the header can pass "No." in the same slot.
                                update_medical_history_row(past, present, String.valueOf(k + 1), false);
                            }
                            // Added after the loop whether or not any history rows were drawn.
                            linearLayout.addView(insertDivider());

                            JSONObject object = minor_complaints;
                            linearLayout.addView(insertTitle("Minor Complaints"));
                            linearLayout.addView(insertSubDivider());
                            // Each complaint value is matched against yes, no and sometimes,
                            // ignoring case, and shown with the localized string. Any other value
                            // adds no row. The same pattern repeats for all seven keys, and none
                            // of them is separated by sub-dividers.
                            if (object.getString("acidity").equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord(getString(R.string.acidity), getString(R.string.yes)));
                            } else if (object.getString("acidity").equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord(getString(R.string.acidity), getString(R.string.no)));
                            } else if (object.getString("acidity").equalsIgnoreCase("sometimes")) {
                                linearLayout.addView(insertRecord(getString(R.string.acidity), getString(R.string.sometimes)));
                            }
                            if (object.getString("gas").equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord(getString(R.string.gas), getString(R.string.yes)));
                            } else if (object.getString("gas").equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord(getString(R.string.gas), getString(R.string.no)));
                            } else if (object.getString("gas").equalsIgnoreCase("sometimes")) {
                                linearLayout.addView(insertRecord(getString(R.string.gas), getString(R.string.sometimes)));
                            }
                            if (object.getString("constipation").equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord(getString(R.string.constipation), getString(R.string.yes)));
                            } else if (object.getString("constipation").equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord(getString(R.string.constipation), getString(R.string.no)));
                            } else if (object.getString("constipation").equalsIgnoreCase("sometimes")) {
                                linearLayout.addView(insertRecord(getString(R.string.constipation), getString(R.string.sometimes)));
                            }
                            if (object.getString("hairfall").equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord(getString(R.string.hair_fall), getString(R.string.yes)));
                            } else if (object.getString("hairfall").equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord(getString(R.string.hair_fall), getString(R.string.no)));
                            } else if (object.getString("hairfall").equalsIgnoreCase("sometimes")) {
                                linearLayout.addView(insertRecord(getString(R.string.hair_fall), getString(R.string.sometimes)));
                            }
                            if (object.getString("acne").equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord(getString(R.string.acne), getString(R.string.yes)));
                            } else if (object.getString("acne").equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord(getString(R.string.acne), getString(R.string.no)));
                            } else if (object.getString("acne").equalsIgnoreCase("sometimes")) {
                                linearLayout.addView(insertRecord(getString(R.string.acne), getString(R.string.sometimes)));
                            }
                            if (object.getString("weakness").equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord(getString(R.string.weakness), getString(R.string.yes)));
                            } else if (object.getString("weakness").equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord(getString(R.string.weakness), getString(R.string.no)));
                            } else if (object.getString("weakness").equalsIgnoreCase("sometimes")) {
                                linearLayout.addView(insertRecord(getString(R.string.weakness), getString(R.string.sometimes)));
                            }
                            if (object.getString("insomnia").equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord(getString(R.string.insomnia), getString(R.string.yes)));
                            } else if (object.getString("insomnia").equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord(getString(R.string.insomnia), getString(R.string.no)));
                            } else if (object.getString("insomnia").equalsIgnoreCase("sometimes")) {
                                linearLayout.addView(insertRecord(getString(R.string.insomnia), getString(R.string.sometimes)));
                            }
                            linearLayout.addView(insertDivider());

                            // The medication section has no closing divider here. Step three's own
                            // heavy divider closes it when step three shows rows.
                            linearLayout.addView(insertTitle("List of Current Vitamins or Medication Taken"));
                            linearLayout.addView(insertSubDivider());

                            // As with the medical history, the orange header row appears only when
                            // at least one medication exists. An empty list leaves just the title
                            // and the sub-divider.
                            for (int k = 0; k < medications.length(); k++) {
                                if (k == 0) {
                                    update_vitamins_medication_row("Name", "Dosage", "Timings", true);
                                }
                                JSONObject medication = medications.getJSONObject(k);
                                // Rows appear in array order, with name, dosage and timings cells.
                                update_vitamins_medication_row(String.valueOf(medication.getString("name")), String.valueOf(medication.getString("dosage")), String.valueOf(medication.getString("timings")), false);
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
     * Appends one three-cell medication row directly to linearLayout and returns nothing. When
     * Highlight is true, all three texts are orange for the header row; data rows keep the default
     * text colour.
     */
    public void update_vitamins_medication_row(String name, String dosage, String timings, boolean Highlight) {

        // The row is created in code, so its own params and padding are set here. The 2px bottom
        // padding leaves a small gap between rows.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow row = new TableRow(getContext());
        row.setPadding(0, 0, 0, 2);
        row.setLayoutParams(layoutParams);
        // Cell widths come from weights measured against this sum of 100. Each of the three cells
        // has weight 30, so each takes 30% of the row width.
        row.setWeightSum(100f);

        // A zero width combined with a weight makes the row split its width by weight rather than
        // by text length.
        TableRow.LayoutParams editParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30);
        editParams.column = 0;
        editParams.setMargins(0, 0, 2, 0);

        TableRow.LayoutParams tparams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30);
        tparams.column = 1;
        tparams.setMargins(0, 0, 2, 0);

        TableRow.LayoutParams dparams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 30);
        dparams.column = 2;
        dparams.setMargins(0, 0, 2, 0);

        TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10);
        layoutParams1.column = 3;
        layoutParams1.setMargins(0, 0, 2, 0);

        // The cell text is centred and set to 12sp, matching the other table builders.
        TextView Name = new TextView(getContext());
        Name.setGravity(Gravity.CENTER);

        Name.setBackgroundColor(getResources().getColor(R.color.cream));
        Name.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        Name.setTextSize(12);
        Name.setPadding(4, 4, 4, 4);
        Name.setTag("name");
        Name.setText(name);
        if (Highlight) {
            Name.setTextColor(getResources().getColor(R.color.orange));
        }

        Name.setLayoutParams(editParams);

        TextView Dosage = new TextView(getContext());
        Dosage.setGravity(Gravity.CENTER);

        Dosage.setBackgroundColor(getResources().getColor(R.color.cream));
        Dosage.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        // The hint is visible only when the text is empty, for example a medication saved with an
        // empty dosage.
        Dosage.setHint("e.g. Two a day");
        Dosage.setTextSize(12);
        Dosage.setPadding(4, 4, 4, 4);
        Dosage.setTag("dosage");
        Dosage.setText(dosage);
        if (Highlight) {
            Dosage.setTextColor(getResources().getColor(R.color.orange));
        }
        Dosage.setLayoutParams(tparams);

        TextView Timings = new TextView(getContext());
        Timings.setGravity(Gravity.CENTER);
        Timings.setBackgroundColor(getResources().getColor(R.color.cream));
        Timings.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        Timings.setHint("e.g Before lunch");
        Timings.setTextSize(12);
        Timings.setPadding(4, 4, 4, 4);
        Timings.setTag("timings");
        Timings.setText(timings);
        if (Highlight) {
            Timings.setTextColor(getResources().getColor(R.color.orange));
        }
        Timings.setLayoutParams(dparams);
        // Cells are added in column order: name, dosage, timings.
        row.addView(Name);
        row.addView(Dosage);
        row.addView(Timings);
        linearLayout.addView(row);
    }

    /**
     * Appends a numbered history row: a number cell with weight 10, and past and present cells
     * with weight 40 each, against a weight sum of 100. The two text columns therefore each take
     * 40% of the width.
     */
    public void update_medical_history_row(String past, String present, String number, boolean Highlight) {

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow row = new TableRow(getContext());
        row.setPadding(0, 0, 0, 2);
        row.setLayoutParams(layoutParams);
        row.setWeightSum(100f);

        // The weights here are 10 for the number and 40 for each text column.
        TableRow.LayoutParams editParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10);
        editParams.column = 0;
        editParams.setMargins(0, 0, 2, 0);

        TableRow.LayoutParams eParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 40);
        eParams.column = 1;
        eParams.setMargins(0, 0, 2, 0);

        TableRow.LayoutParams esParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 40);
        esParams.column = 2;
        esParams.setMargins(0, 0, 2, 0);

        TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 10);
        layoutParams1.column = 3;
        layoutParams1.setMargins(0, 0, 2, 0);

        TextView no = new TextView(getContext());
        no.setGravity(Gravity.CENTER);
        // Numbers in data rows are black. The header row overrides this with orange just below.
        no.setTextColor(getResources().getColor(android.R.color.black));
        no.setBackgroundColor(getResources().getColor(R.color.cream));
        no.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        no.setTag("number");
        if (Highlight) {
            no.setTextColor(getResources().getColor(R.color.orange));
        }
        no.setLayoutParams(editParams);

        // The past and present cells get padding and 12sp text, unlike the number cell.
        TextView eparam = new TextView(getContext());
        eparam.setGravity(Gravity.CENTER);
        eparam.setPadding(4, 4, 4, 4);
        eparam.setBackgroundColor(getResources().getColor(R.color.cream));
        eparam.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        eparam.setTextSize(12);
        eparam.setTag("past");
        eparam.setText(past);
        if (Highlight) {
            eparam.setTextColor(getResources().getColor(R.color.orange));
        }
        eparam.setLayoutParams(eParams);

        TextView esparam = new TextView(getContext());
        esparam.setGravity(Gravity.CENTER);
        esparam.setPadding(4, 4, 4, 4);

        esparam.setBackgroundColor(getResources().getColor(R.color.cream));
        esparam.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        esparam.setTextSize(12);
        esparam.setTag("current");
        esparam.setText(present);
        if (Highlight) {
            esparam.setTextColor(getResources().getColor(R.color.orange));
        }
        esparam.setLayoutParams(esParams);
        // The number text is set after the layout params. The order does not matter because the
        // row is not attached yet.
        no.setText(String.valueOf(number));
        row.addView(no);
        row.addView(eparam);
        row.addView(esparam);

        // The row is added to the shared container, not to a TableLayout, so columns line up only
        // through the matching weights.
        linearLayout.addView(row);
    }

    /**
     * Shows step three: habits and family medical history. Each family condition's array is joined
     * into one comma-separated string, so ["Mother", "Father"] becomes "Mother, Father". An empty
     * array leaves the string null, and that condition's row is skipped.
     */
    public void updateStepThreeData() {
        if ((NourishPreferences.getUserProfileSteps(getContext()) != null) && !(NourishPreferences.getUserProfileSteps(getContext()).equalsIgnoreCase(""))) {
            try {
                String consumerProfile = NourishPreferences.getUserProfileSteps(getContext());
                JSONObject jsonObject = new JSONObject(consumerProfile);
                boolean response_status = jsonObject.getBoolean("response_status");
                if (response_status) {
                    JSONObject response = jsonObject.getJSONObject("response");
                    String consumer_id = response.getString("clinic_id");
                    JSONObject userProfile = response.getJSONObject("user_profile");
                    JSONObject stepThree = userProfile.getJSONObject("step_three");
                    if (consumer_id.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))) {
                        if (stepThree != null) {
                            // Both objects and all six condition arrays are fetched before any row
                            // is added, so a missing one stops the whole step with no rows.
                            JSONObject habits = stepThree.getJSONObject("habits");
                            JSONObject familyHistory = stepThree.getJSONObject("family_history");
                            JSONArray diabetics = familyHistory.getJSONArray("diabetes");
                            JSONArray hypertension = familyHistory.getJSONArray("hypertension");
                            JSONArray heartDisease = familyHistory.getJSONArray("heart_disease");
                            JSONArray hypothyroid = familyHistory.getJSONArray("hypothyroid");
                            JSONArray cancer = familyHistory.getJSONArray("cancer");
                            JSONArray overweight = familyHistory.getJSONArray("overweight");
                            ArrayList<String> DiabeticList = new ArrayList<>();
                            ArrayList<String> HypertensionList = new ArrayList<>();
                            ArrayList<String> HeartDiseaseList = new ArrayList<>();
                            ArrayList<String> HypothyroidList = new ArrayList<>();
                            ArrayList<String> CancerList = new ArrayList<>();
                            ArrayList<String> OverWeightList = new ArrayList<>();
                            // Stays null until the first element is read, which the null check
                            // before display depends on.
                            String Diabetics = null;
                            for (int i = 0; i < diabetics.length(); i++) {
                                DiabeticList.add(String.valueOf(diabetics.get(i)));
                                if (i == 0) {
                                    Diabetics = String.valueOf(diabetics.get(i));

                                } else {
                                    // String concatenation calls toString on each element, giving
                                    // the same text as the String.valueOf used for the first
                                    // element.
                                    Diabetics = Diabetics + ", " + diabetics.get(i);
                                }

                            }
                            String hyper = null;
                            for (int i = 0; i < hypertension.length(); i++) {
                                HypertensionList.add(String.valueOf(hypertension.get(i)));
                                if (i == 0) {
                                    hyper = String.valueOf(hypertension.get(i));

                                } else {
                                    hyper = hyper + ", " + hypertension.get(i);
                                }
                            }
                            String heardisease = null;
                            for (int i = 0; i < heartDisease.length(); i++) {
                                HeartDiseaseList.add(String.valueOf(heartDisease.get(i)));
                                if (i == 0) {
                                    heardisease = String.valueOf(heartDisease.get(i));

                                } else {
                                    heardisease = heardisease + ", " + heartDisease.get(i);

                                }

                            }
                            String hypothy = null;
                            for (int i = 0; i < hypothyroid.length(); i++) {
                                HypothyroidList.add(String.valueOf(hypothyroid.get(i)));
                                if (i == 0) {
                                    hypothy = String.valueOf(hypothyroid.get(i));

                                } else {
                                    hypothy = hypothy + ", " + hypothyroid.get(i);
                                }


                            }
                            String Cancer = null;
                            for (int i = 0; i < cancer.length(); i++) {
                                CancerList.add(String.valueOf(cancer.get(i)));
                                if (i == 0) {
                                    Cancer = String.valueOf(cancer.get(i));

                                } else {
                                    Cancer = Cancer + ", " + cancer.get(i);

                                }

                            }
                            String OverWeight = null;
                            for (int i = 0; i < overweight.length(); i++) {
                                OverWeightList.add(String.valueOf(overweight.get(i)));
                                if (i == 0) {
                                    OverWeight = String.valueOf(overweight.get(i));

                                } else {
                                    OverWeight = OverWeight + ", " + overweight.get(i);

                                }

                            }
                            // Step three opens with a heavy divider because step two's medication
                            // table ends without one.
                            linearLayout.addView(insertDivider());
                            linearLayout.addView(insertTitle("Habits"));
                            linearLayout.addView(insertSubDivider());
                            // Smoking "Yes" adds a second row with smoking_frequency, and "No"
                            // adds only the answer. Any other value adds nothing, and the
                            // comparison ignores case.
                            if (String.valueOf(habits.getString("smoking")).equalsIgnoreCase("Yes")) {
                                linearLayout.addView(insertRecord("Smoking", getString(R.string.yes)));
                                linearLayout.addView(insertRecord(getString(R.string.no_ofcigarette_text), String.valueOf(habits.getString("smoking_frequency"))));
                            } else if (String.valueOf(habits.getString("smoking")).equalsIgnoreCase("No")) {
                                linearLayout.addView(insertRecord("Smoking", getString(R.string.no)));
                            }
                            // Drinking follows the same rule as smoking, adding drinking_frequency
                            // only on "Yes".
                            if (String.valueOf(habits.getString("drinking")).equalsIgnoreCase("Yes")) {
                                linearLayout.addView(insertRecord("Drinking", getString(R.string.yes)));
                                linearLayout.addView(insertRecord(getString(R.string.drinking_frequency_text), String.valueOf(habits.getString("drinking_frequency"))));
                            } else if (String.valueOf(habits.getString("drinking")).equalsIgnoreCase("No")) {
                                linearLayout.addView(insertRecord("Drinking", getString(R.string.no)));
                            }
                            // Closes the habits section and opens family history, even if neither
                            // habit produced a row.
                            linearLayout.addView(insertDivider());
                            linearLayout.addView(insertTitle("Family Medical History"));
                            linearLayout.addView(insertSubDivider());


                            // Each condition that is present gets a sub-divider and then its row.
                            // When diabetes is listed, the section therefore starts with two
                            // sub-dividers in a row.
                            if (Diabetics != null) {
                                linearLayout.addView(insertSubDivider());
                                linearLayout.addView(insertRecord("Diabetes", Diabetics));
                            }

                            if (hyper != null) {
                                linearLayout.addView(insertSubDivider());
                                linearLayout.addView(insertRecord("Hypertension/Hight blood pressure", hyper));
                            }
                            if (heardisease != null) {
                                linearLayout.addView(insertSubDivider());
                                linearLayout.addView(insertRecord("Heart Disease", heardisease));
                            }
                            if (hypothy != null) {
                                linearLayout.addView(insertSubDivider());
                                linearLayout.addView(insertRecord("Hypothyroid", hypothy));
                            }
                            if (Cancer != null) {
                                linearLayout.addView(insertSubDivider());
                                linearLayout.addView(insertRecord("Cancer", Cancer));
                            }
                            if (OverWeight != null) {
                                linearLayout.addView(insertSubDivider());
                                linearLayout.addView(insertRecord("Overweight", OverWeight));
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
     * Shows step four: lifestyle, an exercise table and the eating pattern. It opens with a heavy
     * divider to close step three's last section.
     */
    public void updateStepFourData() {
        if ((NourishPreferences.getUserProfileSteps(getContext()) != null) && !(NourishPreferences.getUserProfileSteps(getContext()).equalsIgnoreCase(""))) {
            try {
                String consumerProfile = NourishPreferences.getUserProfileSteps(getContext());
                JSONObject jsonObject = new JSONObject(consumerProfile);
                boolean response_status = jsonObject.getBoolean("response_status");
                if (response_status) {
                    JSONObject response = jsonObject.getJSONObject("response");
                    String consumer_id = response.getString("clinic_id");
                    JSONObject userProfile = response.getJSONObject("user_profile");
                    // If step_four is missing, the step stops here and adds no rows.
                    JSONObject stepFour = userProfile.getJSONObject("step_four");
                    if (consumer_id.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))) {
                        if (stepFour != null) {
                            JSONArray exercise_routine = stepFour.getJSONArray("exercise_routine");
                            JSONObject lifestyle = stepFour.getJSONObject("lifestyle");
                            JSONObject eating_details = stepFour.getJSONObject("eating_details");
                            linearLayout.addView(insertDivider());
                            linearLayout.addView(insertTitle("Work and Lifestyle Details"));
                            linearLayout.addView(insertSubDivider());
                            // Occupation and its details are always shown, even when other_detail
                            // is empty.
                            linearLayout.addView(insertRecord("Occupation", String.valueOf(lifestyle.getString("occupation"))));
                            linearLayout.addView(insertRecord("Occupation Details", String.valueOf(lifestyle.getString("other_detail"))));
                            linearLayout.addView(insertSubDivider());

                            linearLayout.addView(insertRecord("Outside Meal", String.valueOf(lifestyle.getString("outside_meal"))));
                            linearLayout.addView(insertSubDivider());
                            // Travel "yes" adds the frequency and a sub-divider, while "no" adds
                            // only the answer row with no sub-divider. Any other value adds
                            // nothing.
                            if (String.valueOf(lifestyle.getString("travel")).equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord("Do you travel often", getString(R.string.yes)));
                                linearLayout.addView(insertRecord("Travelling Frequency", String.valueOf(lifestyle.getString("travelling_frequency"))));
                                linearLayout.addView(insertSubDivider());
                            } else if (String.valueOf(lifestyle.getString("travel")).equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord("Do you travel often", getString(R.string.no)));
                            }
                            // Program follows the same shape as travel, but neither branch adds a
                            // sub-divider, because the heavy divider that closes the section
                            // follows.
                            if (String.valueOf(lifestyle.getString("program")).equalsIgnoreCase("yes")) {
                                linearLayout.addView(insertRecord("Follow Dana`s Program", getString(R.string.yes)));
                                linearLayout.addView(insertRecord("Program Details", String.valueOf(lifestyle.getString("program_detail"))));

                            } else if (String.valueOf(lifestyle.getString("program")).equalsIgnoreCase("no")) {
                                linearLayout.addView(insertRecord("Follow Dana`s Program", getString(R.string.no)));
                            }

                            linearLayout.addView(insertDivider());
                            linearLayout.addView(insertTitle("Exercise Routine"));
                            linearLayout.addView(insertSubDivider());
                            // An empty exercise list shows a single "NOT AVAILABLE" row with an
                            // empty value instead of a table.
                            if (exercise_routine.length() == 0) {
                                linearLayout.addView(insertRecord("NOT AVAILABLE", ""));
                            }

                            // The first pass adds an orange header row, then one row per exercise
                            // in array order.
                            for (int k = 0; k < exercise_routine.length(); k++) {
                                if (k == 0) {
                                    update_exersice_row("Type", "Duration", "Frequency", true);
                                }
                                JSONObject exercise = exercise_routine.getJSONObject(k);
                                update_exersice_row(String.valueOf(exercise.getString("type")), String.valueOf(exercise.getString("duration")), String.valueOf(exercise.getString("frequency")), false);
                            }
                            // The heavy divider is added whether the table or the "NOT AVAILABLE"
                            // row was shown.
                            linearLayout.addView(insertDivider());

                            linearLayout.addView(insertTitle("Average Eating Pattern"));
                            linearLayout.addView(insertSubDivider());

                            linearLayout.addView(insertRecord("Peak Hunger Time", String.valueOf(eating_details.getString("peak_hunger_time"))));
                            linearLayout.addView(insertSubDivider());
                            linearLayout.addView(insertRecord("Roti Size", String.valueOf(eating_details.getString("roti_size"))));
                            linearLayout.addView(insertSubDivider());
                            // This row's value comes from the lifestyle object's additional field,
                            // not from eating_details.
                            linearLayout.addView(insertRecord("Other", String.valueOf(lifestyle.getString("additional"))));
                            linearLayout.addView(insertSubDivider());
                            // Meal rows are appended last. updateAverageEating has its own catch,
                            // so a missing meal stops only the meal rows and does not reach the
                            // catch below.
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
     * Appends one exercise row: type with weight 55, and duration and frequency with weight 20
     * each, against a weight sum of 100. Type therefore takes 55% of the width. When Highlight is
     * true, the header row is shown in orange.
     */
    public void update_exersice_row(String type, String duration, String frequency, boolean Highlight) {
        TableRow.LayoutParams etParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 55);
        etParams.column = 0;
        etParams.setMargins(0, 0, 2, 0);

        TableRow.LayoutParams edParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 20);
        edParams.column = 1;
        edParams.setMargins(0, 0, 2, 0);


        TableRow.LayoutParams eqParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 20);
        eqParams.column = 2;
        eqParams.setMargins(0, 0, 2, 0);

        // The row params are built after the cell params. Nothing is attached until the final
        // addView, so the order does not change the result.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow row = new TableRow(getContext());
        row.setPadding(0, 0, 0, 2);
        row.setLayoutParams(layoutParams);
        row.setWeightSum(100f);

        TextView et = new TextView(getContext());
        et.setGravity(Gravity.CENTER);
        // Padding here is given in raw pixels, not dp.
        et.setPadding(5, 5, 5, 5);
        et.setBackgroundColor(getResources().getColor(R.color.cream));
        et.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        et.setTextSize(12);
        et.setTag("type");
        et.setText(type);
        if (Highlight) {
            et.setTextColor(getResources().getColor(R.color.orange));
        }
        et.setLayoutParams(etParams);

        TextView ed = new TextView(getContext());
        ed.setGravity(Gravity.CENTER);
        ed.setPadding(5, 5, 5, 5);
        ed.setBackgroundColor(getResources().getColor(R.color.cream));
        ed.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        ed.setTextSize(12);
        ed.setTag("duration");
        ed.setText(duration);
        if (Highlight) {
            ed.setTextColor(getResources().getColor(R.color.orange));
        }
        ed.setLayoutParams(edParams);

        TextView eq = new TextView(getContext());
        eq.setGravity(Gravity.CENTER);
        eq.setPadding(5, 5, 5, 5);
        eq.setBackgroundColor(getResources().getColor(R.color.cream));
        eq.setBackground(getResources().getDrawable(R.drawable.table_edittext_bg));
        eq.setTextSize(12);
        eq.setTag("frequency");
        eq.setText(frequency);
        if (Highlight) {
            eq.setTextColor(getResources().getColor(R.color.orange));
        }
        eq.setLayoutParams(eqParams);

        // Cells are added in column order: type, duration, frequency.
        row.addView(et);
        row.addView(ed);
        row.addView(eq);
        linearLayout.addView(row);
    }

    /**
     * Appends breakfast, lunch, snacks and dinner, each as a type row and a details row, with
     * sub-dividers between meals. It returns the same object on success, or null when a key is
     * missing.
     */
    public JSONObject updateAverageEating(JSONObject eating_details) {
        try {
            // All four meal objects are fetched before any row is added, so a missing meal object
            // adds no meal rows at all. A missing type or details key stops partway, and the rows
            // already added stay.
            JSONObject breakfast = eating_details.getJSONObject("breakfast");
            JSONObject lunch = eating_details.getJSONObject("lunch");
            JSONObject snacks = eating_details.getJSONObject("snacks");
            JSONObject dinner = eating_details.getJSONObject("dinner");

            linearLayout.addView(insertRecord("Breakfast", breakfast.getString("type")));
            linearLayout.addView(insertRecord("Breakfast Details", breakfast.getString("details")));
            linearLayout.addView(insertSubDivider());
            linearLayout.addView(insertRecord("Lunch", lunch.getString("type")));
            linearLayout.addView(insertRecord("Lunch Details", lunch.getString("details")));
            linearLayout.addView(insertSubDivider());
            linearLayout.addView(insertRecord("Snacks", snacks.getString("type")));
            linearLayout.addView(insertRecord("Snacks Details", snacks.getString("details")));
            linearLayout.addView(insertSubDivider());
            linearLayout.addView(insertRecord("Dinner", dinner.getString("type")));
            linearLayout.addView(insertRecord("Dinner Details", dinner.getString("details")));

            return eating_details;
        } catch (JSONException e) {
            // Returning null instead of rethrowing keeps the failure inside this method.
            return null;
        }
    }

    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.updating), true, false);
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
