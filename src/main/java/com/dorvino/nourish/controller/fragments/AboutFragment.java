/*
 * Shows and edits the user's profile on a form. Each onResume sends a GsonRequest for the profile,
 * and onResponse copies the client details into the fields, the gender radio group and the country
 * code picker. The date-of-birth field opens a DatePickerDialog seeded from myCalendar, and the
 * date listener writes the chosen date back to both. The save button runs updateProfile, which
 * checks the required fields one at a time, packs the form into a JSON object and posts it through
 * updateProfileData. Both the load and the update share one inline ProgressBar.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.services.StatusProfileDetails;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.hbb20.CountryCodePicker;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the profile-fetch request only; the update request uses anonymous
 * listeners.
 */
public class AboutFragment extends Fragment implements Response.ErrorListener,
        Response.Listener<StatusProfileDetails> {

    private static final String TAG = "AboutFragment";

    private View mNoInternet;
    //Object of Progressbar
    private ProgressBar progressBar;
    /**
     * The last profile payload received; a null payload keeps the form unchanged and shows an
     * error toast.
     */
    private StatusProfileDetails.ResponseProfileDetails responseProfileDetails;

    private EditText edtFullName, edtDateOfBirth, edtMobileNo, edtAddress1, edtAddress2, edtPinCode, edtCountry, edtState, edtCity;
    /**
     * Starts at the current date and holds the last picked date, which seeds the picker the next
     * time it opens.
     */
    private Calendar myCalendar;
    private RadioGroup genderradioGroup;
    private CountryCodePicker ccp;
    private Button mUpdate;

    public AboutFragment() {
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myCalendar = Calendar.getInstance();
        //Initialize Object of Progressbar
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        //Get reference form layout
        mNoInternet = (View) view.findViewById(R.id.layout_internet);

        // The offline layout is hidden here and nothing in this class shows it again.
        mNoInternet.setVisibility(View.GONE);
        // views for the profile details.
        edtFullName = (EditText) view.findViewById(R.id.edt_full_name);
        edtDateOfBirth = (EditText) view.findViewById(R.id.edt_date_of_birth);
        edtMobileNo = (EditText) view.findViewById(R.id.edt_mobile_no);
        genderradioGroup = (RadioGroup) view.findViewById(R.id.gender_group);
        edtAddress1 = (EditText) view.findViewById(R.id.edt_address1);
        edtAddress2 = (EditText) view.findViewById(R.id.edt_address2);
        edtPinCode = (EditText) view.findViewById(R.id.edt_pincode);
        edtCountry = (EditText) view.findViewById(R.id.edt_country);
        edtState = (EditText) view.findViewById(R.id.edt_state);
        edtCity = (EditText) view.findViewById(R.id.edt_city);
        ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
        // Linking the mobile field lets the picker combine the chosen country code with the typed
        // number, as read by getFullNumberWithPlus below.
        ccp.registerCarrierNumberEditText(edtMobileNo);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Runs only when the user picks a country; it shows the country name followed by
                // the full number with its plus sign.
                Toast.makeText(getActivity(), "Updated " + ccp.getSelectedCountryName() + ccp.getFullNumberWithPlus(), Toast.LENGTH_SHORT).show();
            }
        });

        // Length caps on typed text. The mobile field accepts up to 12 characters, but
        // updateProfile only sends lengths from 8 to 11.
        edtFullName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        edtDateOfBirth.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        edtAddress1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        edtAddress2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        edtPinCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        edtCountry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        edtState.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        edtCity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        edtMobileNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

        //Retry loading the profile details.
        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends the same profile request that onResume sends.
                connectToGetClientProfileDetailsWebService();
            }
        });

        view.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile(v);
            }
        });

        view.findViewById(R.id.edt_date_of_birth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar's date: today the first time, then the last date
                // picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The upper limit is the current time, so a birth date in the future can't be
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

    }

    /**
     * Created with the instance but called only after the picker opens, by which time
     * onViewCreated has set myCalendar and edtDateOfBirth.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based like Calendar.MONTH, so March arrives as 2 and is
            // stored unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The field gets the date formatted with the dd-MMM-yyyy pattern; this is the text
            // later sent as dob.
            edtDateOfBirth.setText(DateFormatOperation.getDateFormat("dd-MMM-yyyy").format(myCalendar.getTime()));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so unsaved edits are replaced by the server's copy when the
        // user comes back.
        connectToGetClientProfileDetailsWebService();
    }

    private void showProgressDialog() {
        //make visible the Progressbar.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressDialog() {
        //make invisible the Progressbar.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns null into an empty string; String.valueOf alone would write the four letters null into
     * the field.
     */
    private static String textOrEmpty(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private void connectToGetClientProfileDetailsWebService() {
        String url;
        // The bar is shown before the URL is built, so the encoding-failure branch hides it again
        // before returning.
        showProgressDialog();
        try {
            url = NourishServiceURL.userProfileDetailsURL(getActivity());
        } catch (UnsupportedEncodingException e) {
            hideProgressDialog();
            Log.e(TAG, TAG + " : connectToGetWeightCheckWebService : UnsupportedEncodingException : " + e.getMessage());
            //Show toast
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }

        Log.d(TAG, url);


        //Initialize NetworkSingleton(Volley) Request with above details.
        GsonRequest request = new GsonRequest<>(url, StatusProfileDetails.class, null, this, this);

        //Add tag to request, tag is used for cancel the request.
        request.setTag(TAG);

        //Send Request to queue.
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fills the form only when status and responseStatus are both true and client details are
     * present; when status is false, nothing is shown to the user.
     */
    @Override
    public void onResponse(StatusProfileDetails response) {
        //Hide ProgressDialog.
        hideProgressDialog();
        Log.d(TAG, TAG + " : connectToStartupWebService : GsonRequest : onResponse : " + response.toString());

        //Check is request executed properly.
        if (response.isStatus()) {
            if (response.isResponseStatus()) {

                responseProfileDetails = response.getResponseProfileDetails();
                if (null != responseProfileDetails) {

                    StatusProfileDetails.ResponseProfileDetails.ClientDetails clientDetails = responseProfileDetails.getClientDetails();
                    if (null != clientDetails) {
                        edtFullName.setText(String.valueOf(clientDetails.getName()));
                        edtMobileNo.setText(String.valueOf(clientDetails.getMobile()));
                        // The picker shows the dial code sent in the last update, e.g. 91 for India.
                        ccp.setCountryForPhoneCode(Integer.parseInt(clientDetails.getDialCode()));
                        edtDateOfBirth.setText(String.valueOf(clientDetails.getDateOfBirth()));

                        // Only Male or Female, in any letter case, checks a button; any other
                        // value leaves the group as it was.
                        if(clientDetails.getGender().equalsIgnoreCase("Male")) {
                            genderradioGroup.check(R.id.male);
                        }else if(clientDetails.getGender().equalsIgnoreCase("Female")){
                            genderradioGroup.check(R.id.female);
                        }

                        // The address and location fields go through textOrEmpty, so a missing
                        // value clears the field rather than showing null.
                        edtAddress1.setText(textOrEmpty(clientDetails.getAddress1()));
                        edtAddress2.setText(textOrEmpty(clientDetails.getAddress2()));
                        edtPinCode.setText(textOrEmpty(clientDetails.getPincode()));
                        edtCountry.setText(textOrEmpty(clientDetails.getCountry()));
                        edtState.setText(textOrEmpty(clientDetails.getState()));
                        edtCity.setText(textOrEmpty(clientDetails.getCity()));

                    }

                } else {
                    // Shown when the payload is missing; missing client details inside a payload
                    // leave the form untouched with no message.
                    ToastHelper.showUnableToProcess(getActivity());
                }
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        //Hide ProgressDialog.
        hideProgressDialog();
        // The form keeps whatever it showed before; the retry button can send the fetch again.
        Log.e(TAG, TAG + " : connectToWebService : GsonRequest : onErrorResponse : " + error.getMessage());
        ToastHelper.showUnableToProcess(getActivity());

    }

    /**
     * Checks the fields in a fixed order and stops at the first gap, marking only that field. Then
     * it checks connectivity and the mobile length, and only after that builds the JSON and posts
     * it.
     */
    public void updateProfile(View view) {
        /**
         * Patient Information
         * name - Full Name
         * gender - Gender(Male/Female)
         * mobile - Mobile Number
         * dob - Date of Birth
         * address_1 - Address 1
         * address_2 - Address 2
         * country - Country name
         * state - State name
         * city - City name
         * dial_code - Country Code Ex: 91
         * pincode - ZIP Code
         */
        //Hide keyboard
        Utils.hideKeyboard(getActivity());
        //Initialise animation
        Animation vibrate = AnimationUtils.loadAnimation(getActivity(), R.anim.vibrate);
        //patient name
        if (TextUtils.isEmpty(String.valueOf(edtFullName.getText()).trim())) {
            //Set showErrorDrawable on edittext.
            edtFullName.setBackgroundResource(R.drawable.selector_edittext_error);
            //show snakbar with message.
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            //Start Animation.
            edtFullName.startAnimation(vibrate);
            // Only the full name is trimmed before its check, so a name of spaces counts as empty
            // here.
            return;
        }
        //birthday
        if (TextUtils.isEmpty(edtDateOfBirth.getText())) {
            edtDateOfBirth.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            edtDateOfBirth.startAnimation(vibrate);
            return;
        }
        //mobile number
        if (TextUtils.isEmpty(edtMobileNo.getText())) {
            edtMobileNo.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            edtMobileNo.startAnimation(vibrate);
            return;
        }
        //gender
        if (genderradioGroup.getCheckedRadioButtonId() == -1) {
            // A radio group with nothing checked returns -1 from getCheckedRadioButtonId.
            genderradioGroup.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            genderradioGroup.startAnimation(vibrate);
            return;
        }
        //address field 1
        if (TextUtils.isEmpty(edtAddress1.getText())) {
            edtAddress1.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            edtAddress1.startAnimation(vibrate);
            return;
        }
        //zip code field.
        if (TextUtils.isEmpty(edtPinCode.getText())) {
            edtPinCode.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            edtPinCode.startAnimation(vibrate);
            return;
        }
        //Country field
        if (TextUtils.isEmpty(edtCountry.getText())) {
            edtCountry.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            edtCountry.startAnimation(vibrate);
            return;
        }
        //State field
        if (TextUtils.isEmpty(edtState.getText())) {
            edtState.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            edtState.startAnimation(vibrate);
            return;
        }
        //City field
        if (TextUtils.isEmpty(edtCity.getText())) {
            edtCity.setBackgroundResource(R.drawable.selector_edittext_error);
            ToastHelper.showSnakbar(getActivity(), view, "Enter all fields");
            edtCity.startAnimation(vibrate);
            return;
        }

        //Internet connection check
        if (Utils.isDeviceConnectedToInternet(getActivity())) {
            //Get value from edittext
            String fullName = String.valueOf(edtFullName.getText()).trim();
            // Apart from the name, values are sent exactly as typed, with no trimming.
            String dob = String.valueOf(edtDateOfBirth.getText());
            String mobileNo = String.valueOf(edtMobileNo.getText());
            String gender;
            int selectedId = genderradioGroup.getCheckedRadioButtonId();
            // Any checked id other than the male button maps to Female.
            if (selectedId == R.id.male) {
                gender = "Male";
            } else {
                gender = "Female";
            }
            String address1 = String.valueOf(edtAddress1.getText());
            String address2 = String.valueOf(edtAddress2.getText());
            String zipCode = String.valueOf(edtPinCode.getText());
            String country = String.valueOf(edtCountry.getText());
            String state = String.valueOf(edtState.getText());
            String city = String.valueOf(edtCity.getText());
            // The picker's code without a plus sign, such as 91, sent as dial_code.
            String dialCode = String.valueOf(ccp.getSelectedCountryCode());

            int length = mobileNo.length();
            // Bounds are inclusive of 8 and 11: "9876543210" (10 characters) passes, while 7 or 12
            // characters give a toast and nothing is sent.
            if (length < 8 || length > 11) {
                ToastHelper.showLongMessage(getActivity(), "Wrong mobile number");
            } else {
                //call webservice to update profile
                JSONObject patientDetails = new JSONObject();
                try {
                    // These keys and values are serialised into the single data parameter in
                    // getParams.
                    patientDetails.put("name", fullName);
                    patientDetails.put("gender", gender);
                    patientDetails.put("mobile", mobileNo);
                    patientDetails.put("dob", dob);
                    patientDetails.put("address_1", address1);
                    patientDetails.put("address_2", address2);
                    patientDetails.put("country", country);
                    patientDetails.put("state", state);
                    patientDetails.put("city", city);
                    patientDetails.put("dial_code", dialCode);
                    patientDetails.put("pincode", zipCode);

                    // Runs only after every put has succeeded; if one throws, the stack trace is
                    // printed and no request is sent.
                    updateProfileData(patientDetails);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            //Show no internet message
            ToastHelper.showNoInternetConnectionError(getActivity());
        }
    }

    private void updateProfileData(final JSONObject patientDetails) {
        // The caller always passes a freshly built object; a null argument sends nothing.
        if (null != patientDetails) {
            Log.d(TAG, patientDetails.toString());
            // The request is form-encoded POST, so Volley sends the map from getParams as the
            // body.
            showProgressDialog();
            NetworkSingleton.getInstance(getContext()).addToRequestQueue(new StringRequest(Request.Method.POST, "https://clinic-api.example/clinic/apps/user/update_client_profile", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    Log.d(TAG, response);

                    try {
                        // The body must be JSON with a boolean response_status and a string
                        // response_message; if either is missing or the body is not JSON, the
                        // exception is logged and the user sees nothing.
                        JSONObject responseJson = new JSONObject(response);
                        //check update result
                        boolean resOK = responseJson.getBoolean("response_status");
                        // Both outcomes show the server's response_message as a long toast, so the
                        // user sees the server's own wording.
                        if (resOK) {
                            ToastHelper.showLongMessage(getContext(), responseJson.getString("response_message"));
                        } else {
                            ToastHelper.showLongMessage(getContext(), responseJson.getString("response_message"));
                        }

                    } catch (JSONException e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures hide the progress bar, log and tell the user.
                    hideProgressDialog();
                    Log.d(TAG, error.toString());
                    ToastHelper.showUnableToProcess(getActivity());
                }
            }) {
                // Volley calls this when it builds the request body, so the values are read at
                // send time, not when the request is queued.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // POST parameters
                    Map<String, String> params = new HashMap<>();
                    //clinic_id, SID, device_id and the profile data
                    params.put("clinic_id", NourishPreferences.getUserId(getActivity()));
                    // Session id and Android device id are read from preferences and the system
                    // each time the body is built.
                    params.put("SID", NourishPreferences.getSID(getActivity()));
                    params.put("device_id", Utils.getAndroidId(getContext()));
                    // The whole profile travels as one JSON string under data instead of separate
                    // form fields.
                    params.put("data", patientDetails.toString());

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Returns Volley's default headers unchanged.
                    return super.getHeaders();
                }
            }.setTag(TAG));

        }
    }

}
