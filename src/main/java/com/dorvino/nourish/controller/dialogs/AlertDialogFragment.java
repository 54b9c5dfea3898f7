package com.dorvino.nourish.controller.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dorvino.nourish.R;

/**
 * <pre>
 * A AlertDialogFragment shows a server message with a single OK button.
 * The use of the interface returned by static newInstance() method that this fragment
 * was instantiated. OK is reported to the host activity, which must implement
 * AlertDialogFragmentCallback; dismissing the dialog any other way reports nothing.
 * </pre>
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * A argument key for the message to show.
     */
    private static final String ARG_MESSAGE = "message";

    /**
     * AlertDialogFragmentCallback instance.
     */
    private AlertDialogFragmentCallback callback;

    /**
     * <pre>
     * A AlertDialogFragmentCallback interface for the OK button.
     * </pre>
     */
    public interface AlertDialogFragmentCallback {

        /**
         * Callback method called when the dialog was closed with OK.
         */
        void alertDialogDismissedWithOk();
    }

    /**
     * Callback method which used to create AlertDialogFragment instance and
     * set the message inside Bundle instance.
     * @param message : The message to show.
     */
    public static AlertDialogFragment newInstance(String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This callback method will call when DialogFragment is attach to activity.
     * @param activity : Activity instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (AlertDialogFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertDialogFragmentCallback");
        }
    }

    /**
     * Android API callback method to get Dialog.
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes itself after this click.
                callback.alertDialogDismissedWithOk();
            }
        });

        return builder.create();
    }
}
