/*
 * Lets the user change their password by checking three password fields on the phone and then
 * sending the old and new values to the service. onViewCreated binds the fields and caps each at
 * 20 characters, and the update button runs the local checks before calling
 * connectToGetUpdatePasswordStatus. That method builds the URL and queues a GsonRequest that names
 * this fragment as both its success and its error listener. The progress bar is shown when the
 * request starts and hidden again in whichever of onResponse or onErrorResponse Volley calls.
 * After a fully successful reply the three fields are cleared, ready for another change.
 */
package com.dorvino.nourish.controller.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.services.StatusUpdatePassword;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;

/**
 * Fragment to get Update Password status from webservice
 */

public class UpdatePasswordFragment extends Fragment implements Response.ErrorListener, Response
        .Listener<StatusUpdatePassword> {

    private static final String TAG = "UpdateAddressFragment";

    private ProgressBar progressBar;

    private View mNoInternet;
    /**
     * Read only when the update button is pressed, and all three are cleared together after a
     * fully successful reply.
     */
    private EditText oldPassword, newPassword, retypePassword;

    private Button mUpdate;


    public static UpdatePasswordFragment newInstance() {
        return new UpdatePasswordFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UpdatePasswordFragment() {
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialising progress bar
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.mNoInternet = view.findViewById(R.id.layout_internet);
        mNoInternet.setVisibility(View.GONE);

        oldPassword = (EditText) view.findViewById(R.id.edt_old_password);
        newPassword = (EditText) view.findViewById(R.id.edt_new_password);
        retypePassword = (EditText) view.findViewById(R.id.edt_retype_new_password);
        // The length filter applies to every edit, typed or pasted, so no value sent to the
        // service can exceed 20 characters.
        oldPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        newPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        retypePassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});


        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        view.findViewById(R.id.update_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so one press shows at most
                // one toast. Emptiness is judged on trimmed text, but the new and retype
                // comparison uses the untrimmed text, so "abc " and "abc" count as different.
                Utils.hideKeyboard(getActivity());
                if (String.valueOf(oldPassword.getText()).trim().isEmpty())
                    ToastHelper.showLongMessage(getActivity(), "Enter Old Password");
                else if (String.valueOf(newPassword.getText()).trim().isEmpty())
                    ToastHelper.showLongMessage(getActivity(), "Enter New Password");
                else if (String.valueOf(retypePassword.getText()).trim().isEmpty())
                    ToastHelper.showLongMessage(getActivity(), "Enter Retype New Password");
                else if (!String.valueOf(newPassword.getText()).equals(String.valueOf(retypePassword.getText())))
                    ToastHelper.showLongMessage(getActivity(), "New Password and retype password not same");
                else {
                    // Connectivity is checked only after validation passes, so a user who is
                    // offline still sees field errors first.
                    if (Utils.isDeviceConnectedToInternet(getActivity())) {
                        connectToGetUpdatePasswordStatus(String.valueOf(oldPassword.getText()),
                                String.valueOf(newPassword.getText()));
                    } else
                        ToastHelper.showNoInternetConnectionError(getActivity());

                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    //////////////////// Webservice - Start /////////////////////////////////

    /**
     * Method to show progress bar
     */
    private void showProgressDialog() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Method to hide progress bar
     */
    private void hideProgressDialog() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Method to call the update password web service using Volley.
     * The request is tagged and added to the shared request queue.
     */
    private void connectToGetUpdatePasswordStatus(String oldPass, String newPass) {
        // The spinner is shown before the URL is built, so the encoding failure branch below must
        // hide it again before returning.
        this.showProgressDialog();
        String url = null;
        try {
            // Only the new password is trimmed; the old one is sent as typed. For example, an old
            // value of "pw1 " keeps its trailing space, while a new value of " pw2" is sent as
            // "pw2".
            url = NourishServiceURL.userProfileUpdatePassword(getActivity(), oldPass, newPass.trim());
        } catch (UnsupportedEncodingException ex) {
            this.hideProgressDialog();
            Log.e(TAG, TAG + " : connectToGetWeightCheckWebService : " +
                    "UnsupportedEncodingException : " + ex.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }
        // Passing this twice makes the fragment receive both the parsed StatusUpdatePassword and
        // any VolleyError for this request.
        GsonRequest<StatusUpdatePassword> gsonObjRequest = new GsonRequest<>(url,
                StatusUpdatePassword.class, null, this, this);

        // Set the tag on the request.
        gsonObjRequest.setTag(TAG);
        // The request runs on the shared queue and its result arrives later through onResponse or
        // onErrorResponse; nothing here waits for it.
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(gsonObjRequest);
    }

    /**
     * Method to handle success response in webservice
     *
     * @param response to get the update password response params from webservice
     */
    @Override
    public void onResponse(StatusUpdatePassword response) {
        this.hideProgressDialog();
        Log.d(TAG, TAG + " : connectToStartupWebService : GsonRequest : onResponse : " + response.toString());
        // The outcome depends on two flags. When status and responseStatus are both true, the
        // server message is shown and the form is cleared. When status is false, only the message
        // is shown. When status is true and responseStatus is false, nothing is shown and the
        // fields keep their text.
        if (response.isStatus()) {
            if (response.isResponseStatus()) {
                ToastHelper.showMessage(getActivity(), response.getResponseMessage());
                oldPassword.setText("");
                newPassword.setText("");
                retypePassword.setText("");
            }
        } else {
            ToastHelper.showMessage(getActivity(), response.getResponseMessage());
        }
    } // method end for onResponse

    /**
     * Method to handle error response in webservice
     *
     * @param error - to handle error response
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure ends here. The spinner is hidden and a generic toast is shown, and
        // the typed fields are left intact so the user can press update again.
        this.hideProgressDialog();
        Log.e(TAG, TAG + " : connectToGetUpdatePasswordStatus : onErrorResponse : " + error);
        ToastHelper.showUnableToProcess(getActivity());
    } // method end for onErrorResponse

    /////////////// Webservice - End ////////////////////
}
