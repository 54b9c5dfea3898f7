package com.dorvino.nourish.controller.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * <pre>
 * A CalendarFragment display a month calendar to pick the diary date.
 * It opens on the month of the saved current date, with that date highlighted. The picked date
 * is handed to the host activity, which must implement CalendarListener, and the dialog closes.
 * </pre>
 */
public class CalendarFragment extends DialogFragment {

    /**
     * CalendarListener instance.
     */
    private CalendarListener listener;

    /**
     * <pre>
     * A CalendarListener interface for the picked date.
     * </pre>
     */
    public interface CalendarListener {

        /**
         * Callback method with the picked date.
         * @param date : The picked date (time of day as Caldroid gives it, midnight).
         */
        void onDateUpdate(Date date);
    }

    /**
     * This callback method will call when DialogFragment is attach to activity.
     * @param activity : Activity instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CalendarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CalendarListener");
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
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    /**
     * This callback method will be called after onCreateView(LayoutInflater, ViewGroup, Bundle) and before onViewStateRestored(Bundle).
     * @param view : A View instance returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState : A Bundle instance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved diary date, or today when none is saved or it does not parse.
        Date currentDate = DateFormatOperation.getDateFromString(NourishPreferences.getCurrentDate(getActivity()), DateFormatOperation.DATE_FORMAT_STANDARD);
        if (currentDate == null) {
            currentDate = Calendar.getInstance().getTime();
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar.MONTH is zero-based and Caldroid's month is 1-12, so +1.
        final CaldroidFragment caldroidFragment = new DetachSafeCaldroidFragment();
        Bundle args = new Bundle();
        args.putInt(CaldroidFragment.MONTH, calendar.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, calendar.get(Calendar.YEAR));
        caldroidFragment.setArguments(args);
        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.green)), currentDate);
        caldroidFragment.setTextColorForDate(R.color.white, currentDate);
        caldroidFragment.setCaldroidListener(new CaldroidListener() {

            /**
             * Callback method select date from CaldroidFragment.
             * @param date : Selected Date.
             * @param view : Selected date view.
             */
            @Override
            public void onSelectDate(Date date, View view) {
                listener.onDateUpdate(date);
                dismiss();
            }
        });

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Caldroid is hosted as a child fragment inside the dialog's calendar container.
        transaction.replace(R.id.calendar_container, caldroidFragment);
        transaction.commit();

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
     * Caldroid 3.0.1 clears Fragment.mChildFragmentManager in onDetach (a fix for the old support
     * library), but AndroidX's Fragment reads it right after onDetach, so closing the calendar
     * crashed. The manager is put back once Caldroid has cleared it.
     */
    public static class DetachSafeCaldroidFragment extends CaldroidFragment {

        @Override
        public void onDetach() {
            FragmentManager childFragmentManager = getChildFragmentManager();
            super.onDetach();
            try {
                Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
                field.setAccessible(true);
                field.set(this, childFragmentManager);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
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
