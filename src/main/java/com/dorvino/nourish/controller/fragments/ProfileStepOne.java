/*
 * Shows the first page of a multi-step profile form: date of birth, marital status with a children
 * count, diet, purpose of enrollment, and height, weight, waist and hip, each with a unit spinner.
 * When the view is created it wires the listeners, sends a request for the saved profile, and at
 * once fills the form from the copy cached in preferences; when the server replies, the reply
 * replaces that cache and the form is filled again. Each radio group change is copied into a
 * string field that getData later reads. Saving runs validData, then getData, then a POST of the
 * JSON, and on success caches the reply and replaces this fragment with ProfileStepTwo. Both
 * requests carry TAG, which onDestroy uses to cancel them.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and checked-change listener, so onClick and onCheckedChanged tell
 * their sources apart by view id.
 */
public class ProfileStepOne extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "ProfileStepOne";

    /**
     * Filled either by the date picker callback in MM/dd/yyyy form or, from the cache, with
     * whatever string the server stored as "dob".
     */
    private EditText dateOfBirth;
    private RadioGroup enrollmentPurpose,maritalStatus,dietType;
    private EditText height, weight, waist, hip,noOfChildren;
    private Spinner heightUnit,heightSubUnit,weightUnit,waistUnit,hipUnit;
    private ImageView addChild, minusChild;
    private Button updateProfile;
    private ActionBar actionBar;
    private ProgressDialog mProgressDialog;
    /**
     * Hold the label text of the checked button in each radio group. Only onCheckedChanged sets
     * them, so each stays null until a button in its group is checked, whether by the user or by a
     * check call in updateFormData.
     */
    private String maritalStatusStr,purposeOfEnrollmentStr,dietStr;
    private CoordinatorLayout coordinatorLayout;
    private ScrollView scrollView;
    /**
     * Row holding the children count; onCheckedChanged shows it for married or divorced and hides
     * it for single.
     */
    private TableRow noOfChildsDetail;
    /**
     * Created in onViewCreated and shared by the date picker in both directions: it seeds the
     * dialog's starting date and stores the chosen one, so the picker opens on today the first
     * time and on the last chosen date after that.
     */
    private Calendar myCalendar;
    /**
     * monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged, and the MM
     * pattern prints it one higher (2 becomes 03).
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = DateFormatOperation.getDateFormat("MM/dd/yyyy");
            dateOfBirth.setText(sdf.format(myCalendar.getTime()));
        }


    };

    /**
     * Character limits for the measurement fields: three by default, and two for height while the
     * height unit is Feet, because the inches then go in the sub-unit spinner.
     */
    private static final int MAX_LENGHT = 3;
    private static final int MAX_LENGHT_FEET = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The action bar is read here, once the host activity is known. It may be null, which is
        // why onViewCreated checks it before building the custom bar.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.profile_step_one, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (actionBar != null) {
            setupActionBar(actionBar);
        }

        // Must exist before any click on the date field, because onClick reads it to seed the
        // picker.
        myCalendar = Calendar.getInstance();

        coordinatorLayout =  (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        noOfChildsDetail = (TableRow)view.findViewById(R.id.no_of_childs_detail);

        scrollView = view.findViewById(R.id.scroll_view);
        dateOfBirth = (EditText) view.findViewById(R.id.date_of_birth);
        height = (EditText) view.findViewById(R.id.height);
        weight = (EditText) view.findViewById(R.id.weight);
        waist = (EditText) view.findViewById(R.id.waist);
        hip = (EditText) view.findViewById(R.id.hip);

        noOfChildren = (EditText) view.findViewById(R.id.no_of_childs);

        enrollmentPurpose = (RadioGroup) view.findViewById(R.id.enrollment_purpose);
        maritalStatus = (RadioGroup) view.findViewById(R.id.marital_status);
        dietType = (RadioGroup) view.findViewById(R.id.diet_type);

        heightUnit = view.findViewById(R.id.height_unit);
        heightSubUnit = view.findViewById(R.id.height_sub_unit);

        weightUnit = view.findViewById(R.id.weight_unit);
        waistUnit = view.findViewById(R.id.waist_unit);
        hipUnit = view.findViewById(R.id.hip_unit);


        addChild = (ImageView) view.findViewById(R.id.add_child);
        minusChild = (ImageView) view.findViewById(R.id.subtract_child);
        updateProfile = (Button) view.findViewById(R.id.update_profile);

        updateProfile.setOnClickListener(this);
        addChild.setOnClickListener(this);
        minusChild.setOnClickListener(this);
        dateOfBirth.setOnClickListener(this);

        // The group listeners are registered before updateFormData runs, so its check calls also
        // fill maritalStatusStr, purposeOfEnrollmentStr and dietStr and toggle the children row.
        enrollmentPurpose.setOnCheckedChangeListener(this);
        maritalStatus.setOnCheckedChangeListener(this);
        dietType.setOnCheckedChangeListener(this);

        // setFilters replaces the whole filter array. The height filter set here is swapped again
        // by the height unit listener below.
        height.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGHT)});
        weight.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGHT)});
        waist.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGHT)});
        hip.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGHT)});


        // getProfileStepsData only queues a request, so updateFormData runs at once on whatever
        // was cached before, and runs again from the response callback with fresh data.
        getProfileStepsData();
        updateFormData();

        heightUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItem = String.valueOf(heightUnit.getSelectedItem());

                // The match ignores case, so "feet" and "FEET" both show the inches spinner and
                // limit height to two characters; any other unit hides it and restores the
                // three-character limit.
                if(selectedItem.equalsIgnoreCase("Feet")){
                    heightSubUnit.setVisibility(View.VISIBLE);
                    height.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGHT_FEET)});
                }else{
                    heightSubUnit.setVisibility(View.GONE);
                    height.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGHT)});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView dobTextView = (TextView) view.findViewById(R.id.date_of_birth_txt);
        // Html.fromHtml lets these labels carry markup from their string resources.
        dobTextView.setText(Html.fromHtml(this.getResources().getString(R.string.date_of_birth)));

        TextView tvPurposeOfEnroll = (TextView) view.findViewById(R.id.purpose_of_enrollment_txt);
        tvPurposeOfEnroll.setText(Html.fromHtml(this.getResources().getString(R.string.purpose_of_enrollment)));

        TextView tvHeight = (TextView) view.findViewById(R.id.height_txt);
        tvHeight.setText(Html.fromHtml(this.getResources().getString(R.string.height)));

        TextView tvWeight = (TextView) view.findViewById(R.id.weight_txt);
        tvWeight.setText(Html.fromHtml(this.getResources().getString(R.string.weight)));

        TextView tvMartialStatus = (TextView) view.findViewById(R.id.marital_status_txt);
        tvMartialStatus.setText(Html.fromHtml(this.getResources().getString(R.string.marital_status)));

        TextView tvDiet = (TextView) view.findViewById(R.id.diet_txt);
        tvDiet.setText(Html.fromHtml(this.getResources().getString(R.string.diet_text)));

        TextView tvNoOfChildren = (TextView) view.findViewById(R.id.no_of_children_txt);
        tvNoOfChildren.setText(Html.fromHtml(this.getResources().getString(R.string.no_of_children)));

    }

    /**
     * Replaces the action bar contents with a custom view whose right button saves this step, and
     * whose left button is hidden because no step comes before this one.
     */
    private void setupActionBar(ActionBar actionBar) {
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        View view = getActivity().getLayoutInflater().inflate(R.layout.profile_action_bar_layout, null);

        // Runs the same sequence as the update_profile case in onClick: hide the keyboard,
        // validate, build the JSON, and send it only when the device reports a connection.
        view.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity());
                if (validData()) {
                    JSONObject profileJsonObj = getData();
                    if (profileJsonObj != null) {
                        if(Utils.isDeviceConnectedToInternet(getActivity())) {
                            updateProfileStepOneData(profileJsonObj);
                        }else{
                            ToastHelper.showNoInternetConnectionError(getActivity());
                        }
                    }
                }
            }
        });
        TextView titleTv = (TextView) view.findViewById(R.id.title_view);
        titleTv.setText("Step One");

        // The same right_button view that got the click listener above, read again as a TextView
        // so its label can be set.
        TextView rightButtonTxt = (TextView) view.findViewById(R.id.right_button);
        rightButtonTxt.setText("Step Two");

        TextView leftButton = (TextView) view.findViewById(R.id.left_button);
        leftButton.setClickable(false);
        leftButton.setAlpha(0.5f);
        leftButton.setVisibility(View.INVISIBLE);

        // The listener is empty and the button is already unclickable and invisible, so tapping
        // that spot does nothing.
        view.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        actionBar.setCustomView(view);

        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Reads the cached reply in this shape: response_status true, then response.clinic_id and
     * response.user_profile.step_one. Nothing is filled when the cache is null or "NA", when the
     * status is false, or when clinic_id does not match the stored user id (compared ignoring
     * case), so a cache saved for another account is not shown.
     */
    public void updateFormData(){

        if(NourishPreferences.getUserProfileSteps(getContext()) != null && !"NA".equals(NourishPreferences.getUserProfileSteps(getContext())) ) {
            try {
                String jsonString = NourishPreferences.getUserProfileSteps(getContext());
                // Any key missing from here on throws JSONException, which stops the fill midway:
                // fields already set keep their new values and the rest keep their old ones.
                JSONObject jO = new JSONObject(jsonString);
                boolean response_status = jO.getBoolean("response_status");
                if(response_status){
                    JSONObject responseBodyjO = jO.getJSONObject("response");
                    String clinicId = responseBodyjO.getString("clinic_id");
                    JSONObject userProfileObj = responseBodyjO.getJSONObject("user_profile");
                    JSONObject profileOneData = userProfileObj.getJSONObject("step_one");

                    if(clinicId.equalsIgnoreCase(NourishPreferences.getUserId(getContext()))) {
                        if (profileOneData != null) {
                            JSONObject mHeight = profileOneData.getJSONObject("height");
                            JSONObject mWeight = profileOneData.getJSONObject("weight");
                            JSONObject mWaist = profileOneData.getJSONObject("waist");
                            JSONObject mHip = profileOneData.getJSONObject("hip");

                            dateOfBirth.setText(String.valueOf(profileOneData.getString("dob")));
                            noOfChildren.setText(String.valueOf(profileOneData.getString("children_count")));

                            height.setText(String.valueOf(mHeight.getString("value")));
                            weight.setText(String.valueOf(mWeight.getString("value")));
                            waist.setText(String.valueOf(mWaist.getString("value")));
                            hip.setText(String.valueOf(mHip.getString("value")));

                            String enroll_purpos = String.valueOf(profileOneData.getString("enrollment_purpose"));

                            // Only these six exact strings select a button. Any other value,
                            // including a different letter case, leaves the group as it was.
                            switch(enroll_purpos) {
                                case "Weight Loss":
                                    enrollmentPurpose.check(R.id.weight_loss);
                                    break;
                                case "Weight Gain":
                                    enrollmentPurpose.check(R.id.weight_gain);
                                    break;
                                case "Healthy Diet":
                                    enrollmentPurpose.check(R.id.healthy_diet);
                                    break;
                                case "Muscle Gain":
                                    enrollmentPurpose.check(R.id.muscle_gain);
                                    break;
                                case "Diabetic Diet":
                                    enrollmentPurpose.check(R.id.diabetic_diet);
                                    break;
                                case "Weight Maintenance":
                                    enrollmentPurpose.check(R.id.weight_maintenance);
                                    break;
                            }

                            String mMarital_status = String.valueOf(profileOneData.getString("marital_status"));

                            switch(mMarital_status) {
                                case "Single":
                                    maritalStatus.check(R.id.single);
                                    break;
                                case "Married":
                                    maritalStatus.check(R.id.married);
                                    break;
                                case "Divorced":
                                    maritalStatus.check(R.id.divorced);
                                    break;
                            }

                            String mDiet = String.valueOf(profileOneData.getString("diet"));

                            switch(mDiet) {
                                case "Veg":
                                    dietType.check(R.id.veg);
                                    break;
                                case "Non-Veg":
                                    dietType.check(R.id.non_veg);
                                    break;
                                case "Veg+Egg":
                                    dietType.check(R.id.veg_egg);
                                    break;
                            }

                            // Spinners are matched by item text through getIndex. A unit the
                            // spinner does not list selects the first item instead. For example, a
                            // stored unit of "feet" selects an item reading "Feet".
                            heightUnit.setSelection(getIndex(heightUnit, String.valueOf(mHeight.getString("unit"))));
                            // The inches value is restored whatever the height unit is, even
                            // though that spinner is only visible when the unit is Feet.
                            heightSubUnit.setSelection(getIndex(heightSubUnit, String.valueOf(mHeight.getString("inches"))));

                            weightUnit.setSelection(getIndex(weightUnit, String.valueOf(mWeight.getString("unit"))));
                            waistUnit.setSelection(getIndex(waistUnit, String.valueOf(mWaist.getString("unit"))));
                            hipUnit.setSelection(getIndex(hipUnit, String.valueOf(mHip.getString("unit"))));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan that compares each item's toString ignoring case and returns the first match. It
     * returns 0 both when item 0 matches and when nothing does, so callers cannot tell the two
     * cases apart.
     */
    private int getIndex(Spinner myspinner, String myString){
        int index = 0;

        for (int i = 0; i < myspinner.getCount(); i++){
            if (myspinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * The scroll is posted to the ScrollView's message queue, so it runs after the current pass
     * instead of inside the validation call.
     */
    private final void focusOnView(final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.isSmoothScrollingEnabled();
                // getBottom is measured in the coordinates of the view's own parent, and that
                // value becomes the vertical scroll position.
                scrollView.scrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that fails, so each attempt
     * scrolls to one field and shows one snackbar. Waist, hip and the height inches are never
     * required.
     */
    public boolean validData() {

        if (String.valueOf(dateOfBirth.getText()).isEmpty()) {
            focusOnView(dateOfBirth);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Date of Birth field is required.");
            return false;
        }else if (maritalStatus.getCheckedRadioButtonId() == -1) {
            focusOnView(maritalStatus);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Martial Status field is required.");
            return false;
        }else if((maritalStatus.getCheckedRadioButtonId() == R.id.married || maritalStatus.getCheckedRadioButtonId() == R.id.divorced) && String.valueOf(noOfChildren.getText()).isEmpty()){
            focusOnView(noOfChildren);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout, "The No. of Children field is required.");
            return false;
        }else if(dietType.getCheckedRadioButtonId() == -1){
            focusOnView(dietType);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Diet field is required.");
            return false;
        }else if(enrollmentPurpose.getCheckedRadioButtonId() == -1){
            focusOnView(enrollmentPurpose);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Purpose of Enrollment field is required.");
            return false;
        }else if((height.getText().toString().isEmpty()) ){
            focusOnView(height);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Height field is required.");
            return false;
        }else if((weight.getText().toString().isEmpty()) ){
            focusOnView(weight);
            ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"The Weight field is required.");
            return false;
        }

        return true;

    }

    /**
     * Builds the save payload from the current widgets. Each measurement object has the same four
     * keys: unit, value, inches and comments. Only height takes its inches from a spinner, and it
     * does so even when that spinner is hidden; the other three always send "0". The three radio
     * values come from the string fields set by onCheckedChanged, not from reading the groups
     * again.
     */
    public JSONObject getData() {

        JSONObject heightObj = new JSONObject();
        JSONObject weightObj = new JSONObject();
        JSONObject waistObj = new JSONObject();
        JSONObject hipObj = new JSONObject();

        JSONObject profileOneObj = new JSONObject();
        try {

            heightObj.put("unit",String.valueOf(heightUnit.getSelectedItem()));
            heightObj.put("value",String.valueOf(height.getText()));
            heightObj.put("inches",String.valueOf(heightSubUnit.getSelectedItem()));
            heightObj.put("comments","");

            weightObj.put("unit",String.valueOf(weightUnit.getSelectedItem()));
            weightObj.put("value",String.valueOf(weight.getText()));
            weightObj.put("inches","0");
            weightObj.put("comments","");

            waistObj.put("unit",String.valueOf(waistUnit.getSelectedItem()));
            waistObj.put("value",String.valueOf(waist.getText()));
            waistObj.put("inches","0");
            waistObj.put("comments","");

            hipObj.put("unit",String.valueOf(hipUnit.getSelectedItem()));
            hipObj.put("value",String.valueOf(hip.getText()));
            hipObj.put("inches","0");
            hipObj.put("comments","");


            profileOneObj.put("step","one");
            profileOneObj.put("date_of_birth", String.valueOf(dateOfBirth.getText()));
            // org.json removes a key when put is given null, so a group that was never checked
            // leaves its key out. After validData passes, all three groups have a checked button.
            profileOneObj.put("purpose_of_enrollment", purposeOfEnrollmentStr);
            profileOneObj.put("marital_status",maritalStatusStr);
            profileOneObj.put("diet",dietStr);
            profileOneObj.put("no_of_childrens", String.valueOf(noOfChildren.getText()));

            profileOneObj.put("height", heightObj);
            profileOneObj.put("weight", weightObj);
            profileOneObj.put("waist", waistObj);
            profileOneObj.put("hip", hipObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profileOneObj;
    }

    /**
     * Disables the update button and shows the blocking dialog before sending. Both callbacks turn
     * the button back on and close the dialog first, whatever the outcome.
     */
    private void updateProfileStepOneData(final JSONObject ProfileStepOneData) {
        if (ProfileStepOneData != null) {
            updateProfile.setAlpha(0.5f);
            updateProfile.setClickable(false);
            showProgressDialog();

            // The request body is form-encoded through getParams: the user id, the session id and
            // the device id, plus the whole step as one JSON string under "data".
            Log.d(TAG, ProfileStepOneData.toString());

            StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/clinic_app/apps/profile/saveProfileDetails", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    updateProfile.setAlpha(1.0f);
                    updateProfile.setClickable(true);
                    hideProgressDialog();
                    Log.d(TAG, response);
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean response_status = json.getBoolean("response_status");
                        if (response_status) {
                            ToastHelper.showSnakbar(getContext(),coordinatorLayout, json.getString("response_message"));
                            // The save reply is cached under the same key that getProfileStepsData
                            // uses, so updateFormData reads it back on a later visit, provided it
                            // has the response.user_profile.step_one shape.
                            NourishPreferences.saveUserProfileSteps(getContext(), String.valueOf(json));

                            goNextStep();
                        } else {
                            ToastHelper.showSnakbar(getContext(),coordinatorLayout, json.getString("response_message"));
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or has no response_status, is only
                        // logged. The button is already usable again, and the user stays on this
                        // step.
                        Log.d(TAG, e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    updateProfile.setAlpha(1.0f);
                    updateProfile.setClickable(true);
                    hideProgressDialog();
                    Log.d(TAG, error.toString());
                    // Covers network and HTTP failures reported by Volley. The user gets a generic
                    // message and can retry, because the button was re-enabled above.
                    ToastHelper.showSnakbarError(getContext(),coordinatorLayout,"Could not save the profile. Please try again.");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clinic_id", NourishPreferences.getUserId(getContext()));
                    params.put("SID", NourishPreferences.getSID(getContext()));
                    params.put("device_id", Utils.getAndroidId(getContext()));
                    params.put("data", ProfileStepOneData.toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };
            // Add request to the RequestQueue.
            NetworkSingleton.getInstance(getContext()).addToRequestQueue(request.setTag(TAG));

        }
    }

    /**
     * Replaces whatever is in the activity_user_profile container with a new ProfileStepTwo. The
     * back-stack entry means Back returns to this step.
     */
    public void goNextStep() {

        ProfileStepTwo profileStepTwo = new ProfileStepTwo();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_user_profile, profileStepTwo, "ProfileStepTwo");
        fragmentTransaction.attach(profileStepTwo);
        fragmentTransaction.addToBackStack("ProfileStepTwo");
        fragmentTransaction.commit();
    }

    /**
     * Fetches the stored profile steps without blocking the form. A successful reply is shown as a
     * long toast, cached, and passed through updateFormData, so the server's copy overwrites the
     * values filled from the old cache.
     */
    public void getProfileStepsData(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/clinic_app/apps/profile/getProfileStepsData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG,response);
                try {
                    JSONObject json = new JSONObject(response);
                    boolean response_status = json.getBoolean("response_status");
                    if (response_status) {
                        ToastHelper.showLongMessage(getContext(), json.getString("response_message"));
                        NourishPreferences.saveUserProfileSteps(getContext(), String.valueOf(json));
                        updateFormData();
                    }else {
                        ToastHelper.showLongMessage(getContext(), json.getString("response_message"));
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is only logged, so the form keeps whatever the cache provided.
                Log.d(TAG,error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clinic_id", NourishPreferences.getUserId(getContext()));
                params.put("SID", NourishPreferences.getSID(getContext()));
                params.put("device_id", Utils.getAndroidId(getContext()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // Add request to the RequestQueue.
        NetworkSingleton.getInstance(getContext()).addToRequestQueue(request.setTag(TAG));
    }

    /**
     * One handler serves all three groups. The switch sends the checked button's label into the
     * field for its group, and ids from the other groups fall through without effect.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Only marital ids change the children row. Checks in the diet or purpose groups leave it
        // as it is.
        if(checkedId == R.id.married || checkedId == R.id.divorced){
            noOfChildsDetail.setVisibility(View.VISIBLE);
        }else if(checkedId == R.id.single){
            noOfChildsDetail.setVisibility(View.GONE);
        }

        // The stored value is the button's visible label, which is what getData sends for that
        // group.
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        String selectedData = String.valueOf(radioButton.getText());
        switch (checkedId) {
            case R.id.married:
                maritalStatusStr = selectedData;
                break;
            case R.id.single:
                maritalStatusStr = selectedData;
                break;
            case R.id.divorced:
                maritalStatusStr = selectedData;
                break;

            case R.id.weight_loss:
                purposeOfEnrollmentStr = selectedData;
                break;
            case R.id.weight_gain:
                purposeOfEnrollmentStr = selectedData;
                break;
            case R.id.healthy_diet:
                purposeOfEnrollmentStr = selectedData;
                break;
            case R.id.muscle_gain:
                purposeOfEnrollmentStr = selectedData;
                break;
            case R.id.diabetic_diet:
                purposeOfEnrollmentStr = selectedData;
                break;
            case R.id.weight_maintenance:
                purposeOfEnrollmentStr = selectedData;
                break;

            case R.id.veg:
                dietStr = selectedData;
                break;
            case R.id.non_veg:
                dietStr = selectedData;
                break;
            case R.id.veg_egg:
                dietStr = selectedData;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The child buttons parse the current text as an integer, with an empty field counted as
        // 0, so that field is otherwise expected to hold digits whenever they are pressed.
        switch (v.getId()) {
            case R.id.update_profile:
                Utils.hideKeyboard(getActivity());
                if (validData()) {
                    JSONObject profileJsonObj = getData();
                    if (profileJsonObj != null) {
                        if(Utils.isDeviceConnectedToInternet(getActivity())) {
                            updateProfileStepOneData(profileJsonObj);
                        }else{
                            ToastHelper.showNoInternetConnectionError(getActivity());
                        }
                    }
                }
                break;
            case R.id.add_child: {
                String childText = String.valueOf(noOfChildren.getText());
                int mChild = childText.isEmpty() ? 0 : Integer.valueOf(childText);
                mChild = mChild + 1;
                // The count goes up by one only while the result stays at most 10, so "3" becomes
                // "4" but "10" stays "10".
                if(mChild <= 10){
                    noOfChildren.setText(String.valueOf(mChild));
                }

            }
            break;

            case R.id.subtract_child: {
                String childText = String.valueOf(noOfChildren.getText());
                int mChild = childText.isEmpty() ? 0 : Integer.valueOf(childText);
                mChild = mChild - 1;
                // The count goes down by one only while the result stays at least 0. An empty
                // field counts as 0, so "0" and an empty field are left as they are.
                if(mChild >= 0){
                    noOfChildren.setText(String.valueOf(mChild));
                }

            }
            break;

            case R.id.date_of_birth:

                // The dialog opens on the date in myCalendar and reports the choice through the
                // shared date listener.
                DatePickerDialog dpdLog = new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // a date of birth cannot lie in the future
                dpdLog.getDatePicker().setMaxDate(new Date().getTime());
                dpdLog.show();

                break;
        }
    }

    private void showProgressDialog() {
        // The dialog is indeterminate and cannot be cancelled, so only hideProgressDialog, called
        // from the response or error callback or from onDestroy, closes it.
        mProgressDialog = ProgressDialog.show(getActivity(), null,
                getString(R.string.updating), true, false);
    }

    /**
     * Null-safe, so calling it after the dialog has already closed only sets the field to null
     * again, as onDestroy may do after a callback has run.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply after this point would reach a fragment with no context, so the requests are
        // cancelled, and the progress dialog that a reply would have closed is closed here.
        NetworkSingleton.getInstance(getContext()).cancelAllRequests(TAG);
        hideProgressDialog();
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

}
