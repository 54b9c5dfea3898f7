package com.dorvino.nourish.controller.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.ToastHelper;

/**
 * <pre>
 * A AddFoodDialogFragment display popup window for add a food that is not in the diet list
 * (the "Other" row of the diet screens).
 * The typed food name is handed to the host activity, which must implement OtherFoodListener.
 * </pre>
 */
public class AddFoodDialogFragment extends DialogFragment {

    /**
     * OtherFoodListener instance.
     */
    private OtherFoodListener listener;

    /**
     * EditText instance used to enter the food name.
     */
    private EditText mFoodName;

    /**
     * <pre>
     * A OtherFoodListener interface for add other food.
     * </pre>
     */
    public interface OtherFoodListener {

        /**
         * Callback method to add the typed food.
         * @param foodName : Name of the food, trimmed.
         */
        void onAddFood(String foodName);
    }

    /**
     * This callback method will call when DialogFragment is attach to activity.
     * @param activity : Activity instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host Activity must implement OtherFoodListener, because submit reports the
            // food to it. The diet fragments that open this dialog are reached through the host.
            listener = (OtherFoodListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OtherFoodListener");
        }
    }

    /**
     * This callback method will call to initialize the fragment's UI.
     * @param inflater : LayoutInflater instance.
     * @param container : ViewGroup instance.
     * @param savedInstanceState : Bundle instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_food_dialog, container, false);
    }

    /**
     * This callback method will be called after onCreateView(LayoutInflater, ViewGroup, Bundle) and before onViewStateRestored(Bundle).
     * @param view : A View instance returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState : A Bundle instance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFoodName = (EditText) view.findViewById(R.id.title);

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             * @param view : View instance.
             */
            @Override
            public void onClick(View view) {
                String foodName = mFoodName.getText().toString().trim();
                if (TextUtils.isEmpty(foodName)) {
                    ToastHelper.showMessage(getActivity(), "Please enter food name");
                } else {
                    listener.onAddFood(foodName);

                    // Dismissed only after a name is given, so an empty field leaves the dialog
                    // open for correction.
                    dismiss();
                }
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             * @param view : View instance.
             */
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Android API callback method to get Dialog.
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run here, before DialogFragment sets the dialog content, since a window feature
        // cannot be requested afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
