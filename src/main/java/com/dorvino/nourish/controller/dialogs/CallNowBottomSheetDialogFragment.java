package com.dorvino.nourish.controller.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.services.CallNow;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <pre _filter="yes">
 * A CallNowBottomSheetDialogFragment display CallNowBottomSheetDialogFragment dialog
 * for call now operation.
 * The use of the interface returned by static newInstance() method that this fragment
 * was instantiated.
 * </pre>
 */
public class CallNowBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Tag which helps for logcat filter.
     */
    public static final String TAG = "CallNowBottomSheetDialo";

    /**
     * A argument key for a list of holiday.
     */
    public static final String EXTRA_KEY_HOLIDAY_LIST = "extra_holiday_list";

    /**
     * Progress dialog instance.
     */
    private ProgressDialog mProgressDialog;

    /**
     * A list of holiday.
     */
    private List<String> holidays;

    /**
     * Last selected date.
     */
    private Date lastSelectDate;



    /**
     * Callback method which used to create CallNowBottomSheetDialogFragment instance and
     * set all required information inside Bundle instance.
     * @param holidayList : A list of holiday.
     */
    public static CallNowBottomSheetDialogFragment newInstance(ArrayList<String> holidayList) {
        CallNowBottomSheetDialogFragment fragment = new CallNowBottomSheetDialogFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_KEY_HOLIDAY_LIST, holidayList);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This callback method will call when fragment is first instantiated.
     * @param savedInstanceState : A Bundle instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder until onViewCreated reads the arguments, which may replace it with null when
        // no list was passed. The later null check covers that case.
        holidays = new ArrayList<>();
    }

    /**
     * This callback method will call to initialize the fragment's UI.
     * @param inflater : The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container : If non-null, this is the parent view that the fragment's UI should be attached to.
     * The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState : If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_now, container, false);
    }

    /**
     * This callback method will be called after onCreateView(LayoutInflater, ViewGroup, Bundle) and before onViewStateRestored(Bundle).
     * @param view : A View instance returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState : A Bundle instance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            holidays = getArguments().getStringArrayList(EXTRA_KEY_HOLIDAY_LIST);
        }

        final TextView headingTV = (TextView) view.findViewById(R.id.heading);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        final TextView message = (TextView) view.findViewById(R.id.message);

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

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 gives the 1–12 month number, e.g. March: 2 becomes
        // 3.
        final CaldroidFragment caldroidFragment = new CalendarFragment.DetachSafeCaldroidFragment();
        caldroidFragment.setArguments(CaldroidFragment.newInstance("Select a date", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR)).getArguments());
        caldroidFragment.setCaldroidListener(new CaldroidListener() {

            /**
             * Callback method select date from CaldroidFragment.
             * @param date : Selected Date.
             * @param view : Selected date view.
             */
            @Override
            public void onSelectDate(Date date, View view) {
                ColorDrawable white = new ColorDrawable(getResources().getColor(R.color.white));
                ColorDrawable green = new ColorDrawable(getResources().getColor(R.color.green));

                // Clears the previous highlight before painting the new date. This must happen
                // before updateCallNow, which overwrites lastSelectDate with the new date.
                if (lastSelectDate != null) {
                    caldroidFragment.setBackgroundDrawableForDate(white, lastSelectDate);
                    caldroidFragment.setTextColorForDate(R.color.caldroid_black, lastSelectDate);
                }

                caldroidFragment.setBackgroundDrawableForDate(green, date);
                caldroidFragment.setTextColorForDate(R.color.white, date);
                caldroidFragment.refreshView();

                // Refills the slot spinner for the chosen day and records it as the selected date
                // that the record button needs.
                String dateStr = updateCallNow(date, dataAdapter);
                headingTV.setText("Call Now (" + dateStr + ")");
            }
        });

        // Only dates from tomorrow through 30 days ahead can be picked, so today is never offered.
        Date startDate = DateFormatOperation.addDays(calendar.getTime(), 1);
        Date endDate = DateFormatOperation.addDays(calendar.getTime(), 30);

        caldroidFragment.setMinDate(startDate);
        caldroidFragment.setMaxDate(endDate);

        // The cast requires the helper to return an ArrayList. The holidays are appended to the
        // list it returns.
        ArrayList<String> sundayList = (ArrayList<String>) DateFormatOperation.getSpecticDayBetweenTwoDates(startDate, endDate, Calendar.SUNDAY, DateFormatOperation.DATE_FORMAT_STANDARD);
        if (holidays != null) {
            sundayList.addAll(holidays);
        }

        // Every disabled string is parsed with "yyyy-MM-dd". Both the Sunday dates from
        // DATE_FORMAT_STANDARD and the holiday entries need that pattern.
        caldroidFragment.setDisableDatesFromString(sundayList, "yyyy-MM-dd");
        caldroidFragment.refreshView();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Caldroid is hosted as a child fragment inside the sheet's calendar container.
        transaction.replace(R.id.call_now_cal_framLY, caldroidFragment);
        transaction.commit();

        view.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             * @param view : View instance.
             */
            @Override
            public void onClick(View view) {
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    // A date must have been picked, because lastSelectDate is only set by
                    // onSelectDate through updateCallNow.
                    if (lastSelectDate != null) {
                        String date = DateFormatOperation.DATE_FORMAT_STANDARD.format(lastSelectDate);
                        String url = "";

                        try {
                            // The date, selected slot and message are all sent in the request URL.
                            url = NourishServiceURL.callNow(getActivity(), date, String.valueOf(spinner.getSelectedItem()), String.valueOf(message.getText()));
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, "CallNowBottomSheetDialo : feedback : UnsupportedEncodingException : " + e.getMessage());
                            ToastHelper.showLongMessage(getContext(), " : feedback : UnsupportedEncodingException : ");
                        }
                        Log.d(TAG, url);

                        showProgressDialog();

                        GsonRequest req = new GsonRequest<CallNow>(url, CallNow.class, null, new Response.Listener<CallNow>() {

                            /**
                             * Callback method when call now request is done.
                             * @param response : Response of the call now request.
                             */
                            @Override
                            public void onResponse(CallNow response) {
                                hideProgressDialog();

                                // Both outcomes show the server's message and close the sheet.
                                // Only a network or server error keeps it open.
                                if (response.isStatus()) {
                                    ToastHelper.showLongMessage(getContext(), response.getResponseMessage());
                                    dismiss();
                                } else {
                                    ToastHelper.showLongMessage(getContext(), response.getResponseMessage());
                                    dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {

                            /**
                             * Callback method when call now request failed.
                             * @param error : A error of the call now request.
                             */
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The sheet stays open on error, so the same choice can be sent
                                // again.
                                hideProgressDialog();
                                Log.e(TAG, "CallNowBottomSheetDialo : feedback : GsonRequest : onErrorResponse : " + error.getMessage());
                                ToastHelper.showLongMessage(getContext(), " : feedback : server error : ");
                            }
                        });

                        // Tagged with TAG so the request can be matched by that tag in the Volley
                        // queue.
                        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(req.setTag(TAG));
                    } else {
                        ToastHelper.showLongMessage(getActivity(), "Please select date");
                    }
                } else {
                    ToastHelper.showNoInternetConnectionError(getActivity());
                }
            }
        });

        message.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            /**
             * Callback method to compare with limited characters.
             * @param editable: The CharSequence instance containing the text that has just changed.
             */
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows a limit error once the text reaches 200 characters. The text itself is not
                // cut.
                if (editable.length() == 200) {
                    message.setError("200 characters limit");
                } else if (editable.length() > 200) {
                    message.setError("200 characters limit");
                }
            }
        });
    }

    /**
     * Callback method to update call slot.
     * @param date : Slected date.
     * @param adapter : Instance of ArrayAdapter<String>.
     * @return String instance.
     */
    private String updateCallNow(Date date, ArrayAdapter<String> adapter) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // First and third Saturday of the month use the shorter Saturday slots
        boolean b = false;
        // 7 is Calendar.SATURDAY.
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
            // The week number is taken from the day of the month. Weeks 1 and 3 select
            // CALL_NOW_END_SAT as the end of the slot range.
            int weekCount = DateFormatOperation.getWeekNumber(calendar.get(Calendar.DATE));

            if (weekCount == 1 || weekCount == 3) {
                b = true;
            }
        }

        // Slots run from CALL_NOW_START to the chosen end in CALL_NOW_SLOT steps, as 24-hour
        // strings.
        List<String> list = DateFormatOperation.splitDateTimeInSlot(NourishConstants.TIME.CALL_NOW_START, (b) ? NourishConstants.TIME.CALL_NOW_END_SAT : NourishConstants.TIME.CALL_NOW_END, NourishConstants.TIME.CALL_NOW_SLOT, DateFormatOperation.TIME_FORMAT_24_HOURS);

        // Replaces the previous day's slots so the spinner never mixes two dates.
        adapter.clear();
        adapter.addAll(list);

        lastSelectDate = date;

        return DateFormatOperation.getCurrentDateInSpecificFormat(calendar);
    }

    /**
     * Callback methos to show ProgressDialog.
     */
    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(getActivity(), "", "Please wait....", true);
    }

    /**
     * Callback method to hide ProgressDialog.
     */
    private void hideProgressDialog() {
        // Guards the case where no progress dialog has been shown yet.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * This callback method will call when fragment is show.
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
