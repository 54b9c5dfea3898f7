/*
 * Collects free-text feedback and sends it to the server as a Volley request built by GsonRequest.
 * The submit handler builds the URL, shows a blocking progress dialog and queues the request
 * tagged with TAG. On a reply, the callback closes the progress dialog, shows the server's message
 * and dismisses the fragment. A failure only shows a toast, so the user can retry. onDestroy
 * cancels requests with that tag and closes any progress dialog still showing.
 */
package com.dorvino.nourish.controller.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.dorvino.nourish.model.services.StatusReachUs;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;

import java.io.UnsupportedEncodingException;

public class FeedbackDialogFragment extends DialogFragment {
    private static final String TAG = "FeedbackDialogFragment";

    private EditText mInput;
    private ProgressDialog mProgressDialog;

    public FeedbackDialogFragment() {
    }

    /**
     * The argument bundle is empty, and the fragment reads no arguments.
     */
    public static FeedbackDialogFragment newInstance() {
        FeedbackDialogFragment fragment = new FeedbackDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        View submit_bt = v.findViewById(R.id.submit);
        mInput = (EditText) v.findViewById(R.id.input);

        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                try {
                    // The text is passed as typed, even when empty; if building the URL throws
                    // UnsupportedEncodingException, a toast is shown and nothing is sent.
                    url = NourishServiceURL.reachUsFeedback(mInput.getText().toString(), getActivity());
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "FeedbackDialogFragment : feedback : UnsupportedEncodingException : " + e.getMessage());
                    ToastHelper.showUnableToProcess(getActivity());
                    return;
                }
                Log.d(TAG, url);
                // Shown before the request is queued, so that whichever callback runs has a dialog
                // to close.
                showProgressDialog();
                // The TAG set on the request is what lets onDestroy cancel it if the fragment goes
                // away first.
                NetworkSingleton.getInstance(getActivity()).addToRequestQueue(new GsonRequest<StatusReachUs>(url, StatusReachUs.class,
                        null, new Response.Listener<StatusReachUs>() {
                    @Override
                    public void onResponse(StatusReachUs statusReachUs) {
                        hideProgressDialog();
                        Log.d(TAG, "FeedbackDialogFragment : feedback : GsonRequest : onResponse : " + statusReachUs.toString());
                        // A true status shows the response message and a false one shows the error
                        // text; the dialog closes in both cases.
                        if (statusReachUs.isStatus()) {
                            ToastHelper.showMessage(getActivity(), statusReachUs.getResponseMessage());
                        } else {
                            ToastHelper.showMessage(getActivity(), statusReachUs.getError());
                        }
                        dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike a reply, a network error leaves the feedback dialog open with its
                        // text kept, so Submit can be pressed again.
                        hideProgressDialog();
                        Log.e(TAG, "FeedbackDialogFragment : feedback : GsonRequest : onErrorResponse : " + volleyError.getMessage());
                        ToastHelper.showUnableToProcess(getActivity());

                    }
                }
                ).setTag(TAG));
            }
        });

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so the user cannot back out of it while the request
        // runs.
        mProgressDialog = ProgressDialog.show(getActivity(), null, "Please wait...", true, false);
    }

    private void hideProgressDialog() {
        // This assumes showProgressDialog ran first. It is reached from callbacks of a request
        // started after that call, and from onDestroy while that request is pending.
        mProgressDialog.dismiss();
        // Cleared so that the null check in onDestroy skips a second dismiss once a callback has
        // already closed the dialog.
        mProgressDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply after this point would reach a fragment with no activity, so the request is
        // cancelled, and the progress dialog that its reply would have closed is closed here.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
        if (mProgressDialog != null)
            hideProgressDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
