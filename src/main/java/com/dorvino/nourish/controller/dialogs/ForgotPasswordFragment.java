/*
 * Lets the user ask for a password reset for an email address. Submit first checks connectivity
 * and non-empty input. connectToForgotPasswordWebService then builds the URL, shows a progress
 * dialog and queues a Volley request tagged TAG, with this fragment as both listener and error
 * listener. Either outcome closes the progress dialog, shows a toast and dismisses the fragment.
 * onDestroy cancels pending requests that carry the tag.
 */
package com.dorvino.nourish.controller.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.services.StatusForgotPassword;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;

/**
 * Acts as its own Volley response and error callbacks, so onDestroy's cancel by TAG is what keeps
 * replies from reaching a destroyed fragment.
 */
public class ForgotPasswordFragment extends DialogFragment implements Response.ErrorListener, Response.Listener<StatusForgotPassword> {
    public static final String TAG = "ForgotPasswordFragment";
    private EditText mEmail;
    private ProgressDialog mProgressDialog;

    public ForgotPasswordFragment() {
    }

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_forgot_password, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mEmail = (EditText) v.findViewById(R.id.input);
        v.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so an offline user sees that error even with an
                // empty field. isEmpty does not trim, so input of only spaces is sent.
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    if (TextUtils.isEmpty(mEmail.getText())) {
                        ToastHelper.showMessage(getActivity(), "Email field can't be empty");
                    } else {
                        connectToForgotPasswordWebService(mEmail.getText().toString());
                    }
                } else {
                    ToastHelper.showNoInternetConnectionError(getActivity());
                }
            }
        });

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void connectToForgotPasswordWebService(String email) {
        String url;
        try {
            // If this throws, no request is queued and the progress dialog is never shown.
            url = NourishServiceURL.forgotPassword(getActivity(), email);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "ForgotPasswordFragment : connectToForgotPasswordWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }
        Log.d(TAG, url);
        showProgressDialog();
        // Passing this fragment twice routes a parsed reply to onResponse and any failure to
        // onErrorResponse.
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(new GsonRequest<StatusForgotPassword>(url, StatusForgotPassword.class, null, this, this).setTag(TAG));
    }

    private void showProgressDialog() {
        // The title is empty and the dialog is indeterminate; its message stays the same for the
        // whole request.
        mProgressDialog = ProgressDialog.show(getActivity(), "", "Please wait....", true);
    }

    @Override
    public void onResponse(StatusForgotPassword statusForgotPassword) {
        hideProgressDialog();
        Log.d(TAG, "ForgotPasswordFragment : connectToLoginWebService : GsonRequest : onResponse : " + statusForgotPassword.toString());

        // Success shows getMessage in a long toast, and failure shows getError in a short one.
        if (statusForgotPassword.isStatus()) {
            ToastHelper.showLongMessage(getActivity(), statusForgotPassword.getMessage());
        } else {
            ToastHelper.showMessage(getActivity(), statusForgotPassword.getError());
        }
        dismiss();
    }

    private void hideProgressDialog() {
        // The field is not cleared after dismiss. Outside onDestroy, this call relies on
        // showProgressDialog having run for the current request.
        mProgressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply after this point would reach a fragment with no activity, so the request is
        // cancelled, and the progress dialog that its reply would have closed is closed here.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
        // Because hideProgressDialog leaves the field set, this check is true whenever a request
        // was started, even if it was already answered.
        if (mProgressDialog != null)
            hideProgressDialog();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        hideProgressDialog();
        Log.e(TAG, "ForgotPasswordFragment : connectToLoginWebService : GsonRequest : onErrorResponse : " + volleyError.getMessage());
        ToastHelper.showUnableToProcess(getActivity());
        // Unlike the feedback dialog, a failed request also closes this fragment, so the user must
        // reopen it to try again.
        dismiss();
    }
}
