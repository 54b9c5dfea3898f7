package com.dorvino.nourish.controller.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;

import java.util.Calendar;

/**
 * <pre>
 * A AddActivityDialogFragment display popup window for add activity.
 * The use of the interface returned by static newInstance() method that this fragment
 * was instantiated.
 * </pre>
 */
public class AddActivityDialogFragment extends DialogFragment {

    /**
     * Simple name which helps for logcat filter. This name will be print in front of
     * every message.
     */
    public static final String TAG = AddActivityDialogFragment.class.getSimpleName();

    /**
     * AddActivityDialogListener instance.
     */
    private AddActivityDialogListener listener;

    /**
     * TextView instance.
     */
    private TextView mQuantity;

    /**
     * EditText instance used to enter title.
     */
    private EditText mTitle;

    /**
     * EditText instance showing the selected start time.
     */
    private EditText txtStartTime;

    /**
     * Start time of the activity in 24 hours format.
     */
    public String startTimeStr;

    /**
     * Spinner instance for select activity.
     */
    private Spinner mSpinner;

    /**
     * <pre>
     * A AddActivityDialogListener interface for add activity.
     * </pre>
     */
    public interface AddActivityDialogListener {

        /**
         * Callback method to add activity information.
         * @param activity : Activity instance.
         */
        void addActivity(com.dorvino.nourish.model.provider.Activity activity);
    }

    /**
     * Callback method which used to create AddActivityDialogFragment instance.
     */
    public static AddActivityDialogFragment newInstance() {
        return new AddActivityDialogFragment();
    }

    /**
     * This callback method will call when DialogFragment is attach to activity.
     * @param activity : Activity instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host Activity must implement AddActivityDialogListener, because saveActivity
            // reports every saved activity to it.
            listener = (AddActivityDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AddActivityDialogListener");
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
        return inflater.inflate(R.layout.fragment_add_activity_dialog, container, false);
    }

    /**
     * This callback method will be called after onCreateView(LayoutInflater, ViewGroup, Bundle) and before onViewStateRestored(Bundle).
     * @param view : A View instance returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState : A Bundle instance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitle = (EditText) view.findViewById(R.id.title);

        txtStartTime = (EditText) view.findViewById(R.id.time);


        mSpinner = (Spinner) view.findViewById(R.id.activities);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, NourishPreferences.getDefinedActivities(getActivity()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        mQuantity = (TextView) view.findViewById(R.id.quantity);

        view.findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             * @param view : View instance.
             */
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                // Toggles between picking from the defined activities (spinner) and typing a
                // custom title. saveActivity reads spinner visibility to decide which one was
                // used.
                if (button.getText().equals("Other")) {
                    mTitle.setVisibility(View.VISIBLE);
                    mSpinner.setVisibility(View.GONE);

                    button.setText("Allotted");
                } else {
                    mTitle.setVisibility(View.GONE);
                    mSpinner.setVisibility(View.VISIBLE);

                    button.setText("Other");
                }
            }
        });

        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             * @param view : View instance.
             */
            @Override
            public void onClick(View view) {
                // The quantity field must hold a whole number, or parseInt throws. It moves in
                // steps of 5, e.g. 10 becomes 15.
                int quantity = Integer.parseInt(mQuantity.getText().toString());
                quantity += 5;
                mQuantity.setText(String.valueOf(quantity));
            }
        });

        view.findViewById(R.id.subtract).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             * @param view : View instance.
             */
            @Override
            public void onClick(View view) {
                int quantity = Integer.parseInt(mQuantity.getText().toString());

                // Keeps the quantity from going negative. A value below 5, e.g. 3, is left
                // unchanged.
                if (quantity >= 5) {
                    quantity -= 5;
                }

                mQuantity.setText(String.valueOf(quantity));
            }
        });

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             * @param view : View instance.
             */
            @Override
            public void onClick(View view) {
                // The typed title is only required while it is visible. A spinner choice needs no
                // check.
                if (mTitle.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mTitle.getText().toString().trim())) {
                    ToastHelper.showMessage(getActivity(), "Please enter activity title");
                } else if (mQuantity.getText().toString().equals("0")) {
                    ToastHelper.showMessage(getActivity(), "Please set time of your activity");
                } else {
                    // Converts the picked 12-hour text back to 24-hour form. It must run before
                    // saveActivity, which stores startTimeStr as the start time.
                    startTimeStr = (txtStartTime.getText() != null) ? DateFormatOperation.converDateTimeFormat(String.valueOf(txtStartTime.getText()), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS) : "";

                    saveActivity();

                    // Dismissed only after saving, so a failed validation leaves the dialog open
                    // for correction.
                    dismiss();
                }
            }
        });

        txtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStartTime();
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


    /**
     * Shows a time picker and puts the chosen time, in 12 hours format, into the start time field.
     */
    public void getStartTime() {
        // The picker opens at the current time and follows the device's 12/24-hour setting.
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // Built without zero padding, e.g. 9 and 5 give "9:5", then shown in 12-hour form.
                String time = hourOfDay + ":" + minuteOfHour;
                time = DateFormatOperation.converDateTimeFormat(time, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                txtStartTime.setText(time);
                // Cleared here because the 24-hour value is recomputed from the field on submit.
                startTimeStr = "";
            }
        }, mHour, mMinute, DateFormat.is24HourFormat(getContext()));
        timePickerDialog.show();
    }

    /**
     * Saves the entered activity and passes it to the listener.
     */
    public void saveActivity() {
        com.dorvino.nourish.model.provider.Activity activity = new com.dorvino.nourish.model.provider.Activity();
        activity.clinicId = NourishPreferences.getUserId(getActivity());
        activity.dietId = NourishPreferences.getDietId(getActivity());
        activity.date = NourishPreferences.getCurrentDate(getActivity());
        // Records when the entry was saved, separate from the user-chosen startTime.
        activity.time = DateFormatOperation.TIME_FORMAT_24_HOURS.format(Calendar.getInstance().getTime());
        activity.activityName = (mSpinner.getVisibility() == View.VISIBLE) ? (String) mSpinner.getSelectedItem() : mTitle.getText().toString();
        // Type "0" marks a defined activity from the spinner, and "1" marks a custom title.
        activity.activityType = (mSpinner.getVisibility() == View.VISIBLE) ? "0" : "1";
        activity.activityDuration = Integer.parseInt(mQuantity.getText().toString());

        activity.startTime = startTimeStr;

        activity.save();

        listener.addActivity(activity);
    }
}
