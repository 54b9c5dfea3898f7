/*
 * Shows and edits one day's end-of-day meal plan for the user, date and diet in
 * NourishPreferences, then records the selected items into the food diary. Loading prefers the
 * amended plan in the EODPlanRecent tables and otherwise takes the active EODPlanMaster's
 * sections, shifted to fit the wake-up time. Each stored section becomes one EODSection holding a
 * single EODContent, which EODListAdapter shows. Adapter callbacks, the add-meal dialog and the
 * clock and add-item activities change sections in place, and saveRecentlyChangedList then
 * rewrites that day's amended plan. Recording hands MealSection objects to FoodEntry, and
 * InstantFeedbackReceiver ends the progress dialog when the finished broadcast arrives.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.EODAddItemActivity;
import com.dorvino.nourish.controller.activities.NourishClockActivity;
import com.dorvino.nourish.controller.adapters.EODListAdapter;
import com.dorvino.nourish.model.bean.EODContent;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.FragmentChangeListener;
import com.dorvino.nourish.model.provider.EODPlanDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanMaster;
import com.dorvino.nourish.model.provider.EODPlanRecentDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanRecentSectionData;
import com.dorvino.nourish.model.provider.EODPlanSectionData;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.nourishmanager.NourishAlarmManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A fragment to unify all the things related to Nourish End Of Day operation on food diary
 */
public class EODPlanFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, EODListAdapter.AdapterCallback {

    public final static String TAG = "EODPlanFragment";
    public static final String OPEN_SECTION_TIME = "OPEN_SECTION_TIME";
    /**
     * Request code for the meal-time clock screen. It must differ from ADD_ITEM_REQUEST (101)
     * because onActivityResult tells the two results apart only by this code.
     */
    private static final int EOD_PLAN_MEAL_TIME_REQUEST = 102;
    private Button addNewMeal;
    private TextView planReflectDaysTxt;
    /**
     * Divided by 1000 before it is sent with the record analytics events, so with 1000 the
     * reported value is the string "1".
     */
    int dealyTime = 1000;
    private ToggleButton toggleButton;
    private ListView mListView;
    private Button recordButton;
    private TextView planHintTxt;
    private Context context;
    private Context activityContext;
    private RelativeLayout headerView;
    private List<EODSection> sectionList;
    /**
     * Per-food quantity limits, loaded once in onViewCreated and handed to the adapter's
     * constructor. They must be loaded before the adapter is created.
     */
    private HashMap<String, Float> quantityLimit;
    private ProgressDialog progressDialog;
    private FragmentChangeListener fragmentChangeListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * List scroll state saved in onPause. It is restored in onViewCreated when the view is rebuilt
     * while this fragment instance is kept, for example when returning from the back stack.
     */
    private Parcelable listState;
    /**
     * Wake-up time for the current diet and date as a 24-hour string. updateListViewWithOldPlan
     * uses it to shift every old-plan time so the first meal lands near waking.
     */
    private String wakeUpTime;
    /**
     * Kept as a field so the cancel and done listeners, created inside onClick, can dismiss the
     * add-meal dialog that opened them.
     */
    private AlertDialog alertDialogAndroid = null;
    private static final int ADD_ITEM_REQUEST = 101;
    /**
     * Chooses the save path in updateRecentlyChangedList: while true, every item edit rewrites the
     * whole amended plan instead of patching single quantities. Each list reload in this class
     * sets it to true.
     */
    private boolean lastModifiedFlag = true;
    /**
     * Static, so it is shared by every instance of this fragment and outlives it. It holds the
     * plan id of the last plan loaded (-1 until one loads) and is written into every
     * amended-section row that saveRecentlyChangedList stores.
     */
    private static long planId = -1L;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the fragment hears the
     * recording-finished broadcast for its whole lifetime, not only while visible.
     */
    private InstantFeedbackReceiver instantFeedbackReceiver = null;

    /**
     * Row kinds compared against EODListAdapter.getItemViewType: 0 is a meal section header and 1
     * is the expandable content row holding that meal's food items.
     */
    public static class ViewType {
        public final static int SECTION = 0;
        public final static int CONTENT = 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity is cast to FragmentChangeListener, so a host that does not implement
        // that interface fails here with a ClassCastException. RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering the finished broadcast to this receiver.
        super.onCreate(savedInstanceState);
        this.activityContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        context = getContext();
        instantFeedbackReceiver = new InstantFeedbackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED");
        ContextCompat.registerReceiver(getContext(), instantFeedbackReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        fragmentChangeListener = (FragmentChangeListener) activityContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.end_of_day_plan_fragment, container, false);
    }

    @Override
    public void onPause() {
        // mListView is only assigned in onViewCreated, so this relies on the view having been
        // created before the fragment pauses.
        listState = mListView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same getContext() used for registration in onCreate; the two calls
        // must stay paired or the receiver leaks or unregistering throws.
        if (instantFeedbackReceiver != null) {
            getContext().unregisterReceiver(instantFeedbackReceiver);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View lookup, the limits and the wake-up time must be ready before the adapter is built
        // and before any update method runs, because those methods read mListView, planHintTxt,
        // headerView and wakeUpTime directly.
        recordButton = (Button) view.findViewById(R.id.record);
        planReflectDaysTxt = (TextView) view.findViewById(R.id.planReflectDays);
        addNewMeal = view.findViewById(R.id.addNewMeal);
        headerView = (RelativeLayout) view.findViewById(R.id.headerView);
        recordButton.setOnClickListener(this);
        addNewMeal.setOnClickListener(this);
        mListView = (ListView) view.findViewById(android.R.id.list);
        planHintTxt = (TextView) view.findViewById(R.id.empty);
        sectionList = new ArrayList<>();

        //get all food item Limit
        quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        wakeUpTime = Utils.getWakeUpTime(NourishPreferences.getDietId(activityContext), NourishPreferences.getCurrentDate(activityContext));

        // The adapter starts empty and is only ever filled by the updateListView* methods and the
        // edit paths. Every method in this class reaches it through mListView.getAdapter() and a
        // cast, never through a field.
        mListView.setAdapter(new EODListAdapter(activityContext, new ArrayList<>(), mMealTimeChangeListener, mAddClickListener,
                mDeleteClickListener, this, getString(R.string.Planned_Plan), quantityLimit));
        mListView.setOnItemClickListener(this);
        if (listState != null) {
            Log.d(TAG, "trying to restore listview state..");
            mListView.onRestoreInstanceState(listState);
        }
        toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);

        // Edit EOD Plan
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getListByRecord(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext), true);
                    if (recentSectionDataList != null && recentSectionDataList.size() > 0) {
                        updateListViewWithEmptyMsg("");
                        lastModifiedFlag = true;
                    } else {
                        updateListViewWithOldPlan(activityContext, false);
                        headerView.setVisibility(View.VISIBLE);
                        lastModifiedFlag = true;
                    }
                } else {
                    List<EODPlanRecentSectionData> list = EODPlanRecentSectionData.getList(NourishPreferences.getUserId(activityContext),
                            NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
                    if (list != null && list.size() > 0) {
                        updateListViewWithRecentPlan(activityContext);
                        lastModifiedFlag = true;
                    } else {
                        updateListViewWithEmptyMsg("");
                        headerView.setVisibility(View.VISIBLE);
                        lastModifiedFlag = true;
                    }
                }
                // Reloading replaces every row, so record-button visibility has to be recomputed
                // from the new selection state.
                onMethodCallback();
            }
        });


        // Once any meal of today's amended plan is recorded, the toggle is hidden and the user
        // stays on the amended plan.
        List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getListByRecord(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext), true);
        if (recentSectionDataList != null && recentSectionDataList.size() > 0) {
            toggleButton.setVisibility(View.GONE);
        }

        List<EODPlanRecentSectionData> list = EODPlanRecentSectionData.getList(NourishPreferences.getUserId(activityContext),
                NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
        // With an amended plan present it is shown and the toggle starts unchecked;
        // setChecked(false) runs the listener only if the button was checked. Without one, the
        // toggle is hidden and the original plan loads with the gap alert enabled.
        if (list != null && list.size() > 0) {
            updateListViewWithRecentPlan(activityContext);
            toggleButton.setChecked(false);
        } else {
            toggleButton.setVisibility(View.GONE);
            updateListViewWithOldPlan(activityContext, true);
        }
        // Initial load of the record button's visibility, since no callback has run yet.
        onMethodCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Blocks adding meals and recording while the record confirmation is open. enableMainClick
     * undoes it from the dialog's dismiss listener, from CHANGE, from the error path, from the
     * broadcast receiver and when there is nothing to record.
     */
    private void dissableMainClick() {
        addNewMeal.setClickable(false);
        recordButton.setAlpha(0.5f);
        recordButton.setClickable(false);
    }

    private void enableMainClick() {
        addNewMeal.setClickable(true);
        recordButton.setAlpha(1f);
        recordButton.setClickable(true);
    }

    /**
     * progressDialog is only created in recordMeal, so it is null before the first recording.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * clear the listview and show the plan not available message
     *
     * @param message
     */
    public void updateListViewWithEmptyMsg(String message) {
        // Shows the fixed plan_not_available6 text whatever message is passed, and hides the
        // header so the reflect-days text is not shown for an empty list.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        adapter.clear();
        planHintTxt.setText(getString(R.string.plan_not_available6));
        headerView.setVisibility(View.GONE);
        planHintTxt.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * get update listview with old plan or recent plan data
     */
    public void updateListView() {
        // get update listview with old plan data
        if (toggleButton.isChecked()) {
            // Same branch logic as the toggle listener in onViewCreated: checked picks the
            // original plan unless something is already recorded, unchecked picks the amended plan
            // or the empty message. Both places need to change together.
            List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getListByRecord(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext), true);
            if (recentSectionDataList != null && recentSectionDataList.size() > 0) {
                updateListViewWithEmptyMsg("");
                lastModifiedFlag = true;
            } else {
                updateListViewWithOldPlan(activityContext, false);
                headerView.setVisibility(View.VISIBLE);
                lastModifiedFlag = true;
            }
        } else {
            // get update listview with recent plan data
            List<EODPlanRecentSectionData> list = EODPlanRecentSectionData.getList(NourishPreferences.getUserId(activityContext),
                    NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
            if (list != null && list.size() > 0) {
                updateListViewWithRecentPlan(activityContext);
                lastModifiedFlag = true;
            } else {
                updateListViewWithEmptyMsg("");
                headerView.setVisibility(View.VISIBLE);
                lastModifiedFlag = true;
            }
        }
        onMethodCallback();
    }

    /**
     * get update listview with old plan data
     *
     * @param activityContext activityContext
     * @param showAlert       showAlert
     */
    public void updateListViewWithOldPlan(Context activityContext, boolean showAlert) {
        // Clears the list, then rebuilds it from the active master plan for the user, date and
        // diet. Every section and item time is moved by one shared offset (updateTime, in
        // minutes), so the relative spacing of the original plan is kept.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        adapter.clear();
        EODPlanMaster eodPlanMaster = EODPlanMaster.getActivePlanForDate(NourishPreferences.getUserId(activityContext),
                NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
        int updateTime = 0;
        if (eodPlanMaster != null) {
            List<EODPlanSectionData> eodPlanSectionDataList = EODPlanSectionData.getList(NourishPreferences.getUserId(activityContext),
                    NourishPreferences.getDietId(activityContext), String.valueOf(eodPlanMaster.getPlanId()), null);
            if (eodPlanSectionDataList.size() > 0) {
                // The first section returned serves as the anchor whose time is compared with the
                // wake-up time; its planId becomes the shared static planId used when saving.
                EODPlanSectionData eodPlanSectionData = eodPlanSectionDataList.get(0);
                planId = eodPlanSectionData.getPlanId();
                // wakeUpTime is stored in 24-hour form, for example "07:00", and is converted to
                // the 12-hour AM/PM form the section times use so the two can be compared.
                String updatedWakeUpTime = DateFormatOperation.converDateTimeFormat(wakeUpTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                if (!StringUtil.isNullOrEmpty(wakeUpTime)) {
                    boolean planGapTooLarge = false;
                    // The branches treat a positive value as waking after the first planned meal.
                    // Example: meal 7:00 AM, waking 8:00 AM gives diffMinutes 60, which is no more
                    // than 90, so updateTime is 90 and the meal moves to 8:30 AM, 30 minutes after
                    // waking. A gap above 90 minutes leaves the times unchanged and flags the
                    // plan.
                    int compareValue = DateFormatOperation.compareDateTime(updatedWakeUpTime,
                            eodPlanSectionData.getTime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    if (compareValue != 0) {
                        if (compareValue > 0) {
                            int diffMinutes = DateFormatOperation.calculateTimeDifference(eodPlanSectionData.getTime(), updatedWakeUpTime, "Minutes", activityContext,
                                    DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                            if (diffMinutes <= 90) {
                                updateTime = diffMinutes + 30;
                            } else {
                                updateTime = 0;
                                planGapTooLarge = true;
                            }
                        } else {
                            // Waking before the meal: a gap over 120 minutes leaves the times
                            // unchanged and flags the plan. A gap from 31 to 120 pulls the plan
                            // earlier; for example meal 7:30 AM, waking 6:00 AM gives 90, so
                            // updateTime is -60 and the meal becomes 6:30 AM. A gap of 30 or less
                            // keeps updateTime at 0.
                            int diffMinutes = DateFormatOperation.calculateTimeDifference(updatedWakeUpTime, eodPlanSectionData.getTime(), "Minutes", activityContext,
                                    DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                            if (diffMinutes > 120) {
                                updateTime = 0;
                                planGapTooLarge = true;
                            } else if (diffMinutes > 30) {
                                updateTime = -(diffMinutes - 30);
                            }
                        }
                    } else {
                        // same time add 30 min to wakeup time
                        updateTime = 30;
                    }
                    // if plan meal time gap greater than from wake up time.
                    if (planGapTooLarge && showAlert) {
                        // Raised only on the first load (showAlert) when the gap is too large; the
                        // plan is still shown, just without any time shift.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activityContext);
                        alertDialogBuilder.setTitle("Alert!");
                        alertDialogBuilder.setMessage(getString(R.string.plan_not_available5));
                        alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialogBuilder.setCancelable(true);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
                // Each stored section yields one EODSection holding exactly one EODContent.
                // mealType and mealName come from the last detail row read, so a section with no
                // detail rows gets empty strings.
                for (EODPlanSectionData eodPlanSectionData1 : eodPlanSectionDataList) {
                    String mealType = "", mealName = "";
                    List<EODPlanDiaryDetailData> eodPlanDiaryDetailDataList = EODPlanDiaryDetailData.getList(eodPlanSectionData1.getDietId(), eodPlanSectionData1.getTime(), eodPlanSectionData1.getId());
                    List<EODFoodLogData> eodFoodLogDataList = new ArrayList<>();
                    for (EODPlanDiaryDetailData eodPlanDiaryDetailData : eodPlanDiaryDetailDataList) {
                        // Items are moved by the same offset as their section, which keeps item
                        // times comparable with section.time; the quantity callbacks find a
                        // section by matching these two strings.
                        eodPlanDiaryDetailData.setTime(DateFormatOperation.addMinutes(eodPlanDiaryDetailData.getTime(), updateTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));

                        EODFoodLogData logData = new EODFoodLogData(eodPlanDiaryDetailData.getDietId(),
                                eodPlanDiaryDetailData.getDietItemId(),
                                eodPlanDiaryDetailData.getFoodName(),
                                String.valueOf(eodPlanDiaryDetailData.getFoodQuantity()),
                                eodPlanDiaryDetailData.getPriority(),
                                eodPlanDiaryDetailData.getMealType(),
                                eodPlanDiaryDetailData.getMealName(),
                                eodPlanDiaryDetailData.getTime(),
                                1,
                                eodPlanDiaryDetailData.getContentType(),
                                eodPlanDiaryDetailData.getOther(),
                                String.valueOf(eodPlanDiaryDetailData.getFoodQuantity()));
                        eodFoodLogDataList.add(logData);
                        mealType = eodPlanDiaryDetailData.getMealType();
                        mealName = eodPlanDiaryDetailData.getMealName();
                    }

                    eodPlanSectionData1.setTime(DateFormatOperation.addMinutes(eodPlanSectionData1.getTime(), updateTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
                    EODContent content = new EODContent(eodFoodLogDataList, eodPlanSectionData1.getTime(), mealType, mealName);
                    ArrayList<EODContent> contentList = new ArrayList<EODContent>();
                    contentList.add(content);
                    // The final false marks the section as not recorded, so original-plan sections
                    // always start open for editing and recording.
                    EODSection section = new EODSection(eodPlanSectionData1.getTime(), mealType, mealName, contentList, eodPlanSectionData1.label, false);
                    adapter.add(section);

                }
                planHintTxt.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                // The plan's last day is its created date plus reflectDays. Days between that date
                // and the selected date decide the label: negative clears it, positive shows how
                // many days remain, and zero says today is the last day.
                String currentDate = DateFormatOperation.DATE_FORMAT_STANDARD.format(DateFormatOperation.addDays(eodPlanSectionData.getCreatedDate(), eodPlanSectionData.reflectDays, DateFormatOperation.DATE_FORMAT_STANDARD));
                int datesCount = DateFormatOperation.getDaysBetweenDates(currentDate, NourishPreferences.getCurrentDate(this.activityContext), DateFormatOperation.DATE_FORMAT_STANDARD);
                if (datesCount < 0) {
                    planReflectDaysTxt.setText("");
                } else if (datesCount > 0) {
                    planReflectDaysTxt.setText("This plan reflect next " + datesCount + " days more");
                } else {
                    planReflectDaysTxt.setText("Today is last day of plan ");
                }
            } else {
                // An active plan with no stored sections shows the same message and hidden header
                // as having no plan at all.
                planHintTxt.setText(getString(R.string.plan_not_available6));
                headerView.setVisibility(View.GONE);
                planHintTxt.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } else {
            updateListViewWithEmptyMsg("");
        }
    }

    /**
     * Wired to each section's time view. It opens the clock only for unrecorded section headers,
     * passing clock tag 3, the current time in milliseconds and as text; the result comes back
     * through onActivityResult and changeMealTime.
     */
    private final View.OnClickListener mMealTimeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getPositionForView gives INVALID_POSITION when the clicked view is no longer
            // attached to a row, so stale clicks are ignored.
            int position = mListView.getPositionForView(view);
            if (position != ListView.INVALID_POSITION) {
                EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                int viewType = adapter.getItemViewType(position);

                if (viewType == ViewType.SECTION) {
                    EODSection eodSection = (EODSection) adapter.getItem(position);
                    if (!eodSection.isRecord()) {
                        // clock tag 3 marks an EOD plan meal time change
                        Intent intent = NourishClockActivity.newInstance(activityContext, "Change meal time", 3, DateFormatOperation
                                .getDateFromString(eodSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM).getTime(), eodSection.time);
                        startActivityForResult(intent, EOD_PLAN_MEAL_TIME_REQUEST);
                    }
                }
            }
        }
    };

    /**
     * Opens the add-item screen for an expanded content row. Sections from the top down to this
     * row are first marked as edited, then the current items are passed keyed by food name, so two
     * items with the same name collapse into the last one.
     */
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mListView.getPositionForView(view);
            if (position != ListView.INVALID_POSITION) {
                EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                int viewType = adapter.getItemViewType(position);

                if (viewType != ViewType.SECTION) {
                    if (viewType == ViewType.CONTENT) {
                        updateTillSection(position);
                        EODContent eodContent = (EODContent) adapter.getItem(position);
                        HashMap<String, EODFoodLogData> itemsWithQuantity = new HashMap<>();
                        for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                            itemsWithQuantity.put(eodFoodLogData.getFoodName(), eodFoodLogData);
                        }
                        // The time extra comes back in the result and is the only key
                        // updateItemsCallBack uses to find the section to refill.
                        Intent intent = new Intent(activityContext, EODAddItemActivity.class);
                        intent.putExtra("mealType", eodContent.mealType);
                        intent.putExtra("mealName", eodContent.mealName);
                        intent.putExtra("time", eodContent.time);
                        intent.putExtra("itemWithQuantity", itemsWithQuantity);
                        startActivityForResult(intent, ADD_ITEM_REQUEST);
                    }
                } else {
                    ((EODSection) adapter.getItem(position)).contents.get(0).foodLogList.contains("");
                }
            }
        }
    };

    /**
     * Deletes a whole meal after confirmation. Sections above it are marked edited before the
     * dialog opens, so the marks remain even when the user answers No.
     */
    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mListView.getPositionForView(view);
            if (position != ListView.INVALID_POSITION) {
                final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                if (adapter.getItemViewType(position) == ViewType.SECTION) {
                    updateTillSection(position);
                    final EODSection eodSection = (EODSection) adapter.getItem(position);
                    AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
                    alert.setTitle("Remove " + eodSection.title + "?");
                    alert.setMessage("Are you sure you want to delete this meal from your plan?");
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removing the section also drops its items from the record count and
                            // from the saved plan, so the button check and the full rewrite follow
                            // the removal in this order.
                            adapter.remove(eodSection);
                            adapter.notifyDataSetChanged();
                            onMethodCallback();
                            saveRecentlyChangedList(adapter, activityContext);
                        }
                    });
                    alert.setNegativeButton("No", null);
                    alert.create().show();
                }
            }
        }
    };

    /**
     * get update listview with recent plan data
     *
     * @param activityContext activityContext
     */
    public void updateListViewWithRecentPlan(Context activityContext) {
        // Rebuilds the list from the amended plan. The stored record flag is kept on each section,
        // so meals already recorded stay locked, and every item takes its section's time. planId
        // ends as the id of the last section read.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        adapter.clear();
        List<EODPlanRecentSectionData> list = EODPlanRecentSectionData.getList(NourishPreferences.getUserId(activityContext), NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
        if (list != null) {
            for (EODPlanRecentSectionData eodPlanRecentSectionData : list) {
                planId = eodPlanRecentSectionData.getPlanId();
                List<EODPlanRecentDiaryDetailData> eodPlanQuantityDiaryDetailDataList = EODPlanRecentDiaryDetailData.getList(eodPlanRecentSectionData.getId(), null);
                List<EODFoodLogData> eodFoodLogDataList = new ArrayList<>();
                for (EODPlanRecentDiaryDetailData eodPlanQuantityDiaryDetailData : eodPlanQuantityDiaryDetailDataList) {
                    EODFoodLogData eodFoodLogData = new EODFoodLogData(eodPlanRecentSectionData.getDietId(),
                            eodPlanQuantityDiaryDetailData.getDietItemId(),
                            eodPlanQuantityDiaryDetailData.getFoodName(),
                            String.valueOf(eodPlanQuantityDiaryDetailData.getFoodQuantity()),
                            eodPlanQuantityDiaryDetailData.getPriority(),
                            eodPlanRecentSectionData.getMealType(),
                            eodPlanRecentSectionData.getMealName(),
                            eodPlanRecentSectionData.getTime(),
                            1, eodPlanQuantityDiaryDetailData.getContentType(),
                            eodPlanQuantityDiaryDetailData.getOther(),
                            String.valueOf(eodPlanQuantityDiaryDetailData.getFoodQuantity()));
                    eodFoodLogDataList.add(eodFoodLogData);
                }
                EODContent content = new EODContent(eodFoodLogDataList, eodPlanRecentSectionData.getTime(), eodPlanRecentSectionData.getMealType(), eodPlanRecentSectionData.getMealName());
                ArrayList<EODContent> contentList = new ArrayList<EODContent>();
                contentList.add(content);
                EODSection section = new EODSection(eodPlanRecentSectionData.getTime(), eodPlanRecentSectionData.getMealType(), eodPlanRecentSectionData.getMealName(), contentList, eodPlanRecentSectionData.getLabel(), eodPlanRecentSectionData.isRecord());
                adapter.add(section);
            }
            // A non-null but empty list leaves the adapter empty with the hint hidden; only a null
            // list shows the not-available message.
            planHintTxt.setVisibility(View.GONE);
        } else {
            planHintTxt.setText(getString(R.string.plan_not_available6));
            headerView.setVisibility(View.GONE);
            planHintTxt.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Accordion behaviour: every section is collapsed and every content row removed, then, if
        // the tapped section was closed before the tap and is not recorded, its contents are
        // inserted right after it and scrolled to the top.
        int viewType = parent.getAdapter().getItemViewType(position);
        if (viewType == ViewType.SECTION) {
            EODListAdapter adapter = (EODListAdapter) parent.getAdapter();
            EODSection eodSection = (EODSection) parent.getItemAtPosition(position);
            List<Integer> indexes = new ArrayList<Integer>();
            List<CellContentTypeInterface> myItems = adapter.getAllItems();
            // Captured before the loop below, because that loop clears the expanded flag on every
            // section, including this one.
            boolean newState = !eodSection.isCellExpanded();
            for (CellContentTypeInterface item : myItems) {
                if (item.isSection()) {
                    ((EODSection) item).setCellExpanded(false);
                } else {
                    indexes.add(adapter.getPosition(item));
                }
            }
            for (int index : indexes)
                adapter.remove(adapter.getItem(index));
            adapter.notifyDataSetChanged();
            if (!eodSection.isRecord() && !eodSection.isCellExpanded() && newState) {
                int index = adapter.getPosition(eodSection) + 1;
                for (EODContent content : eodSection.contents) {
                    adapter.addAt(content, index);
                    index += 1;
                }
                eodSection.setCellExpanded(true);
                adapter.notifyDataSetChanged();
                // Scrolls the reopened section header to the top of the list over 500 ms so its
                // new content row is visible.
                mListView.smoothScrollToPositionFromTop(adapter.getPosition(eodSection), 0, 500);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles three buttons: add meal opens a dialog, record confirms and records the whole
        // plan, and undo reverts the latest selection held by the adapter.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        switch (view.getId()) {
            case R.id.addNewMeal:
                // The add-meal dialog is built from a custom layout with a transparent window
                // background; its time field opens a picker and its spinner offers only meal types
                // valid for the chosen time.
                planHintTxt.setVisibility(View.GONE);
                LayoutInflater inflater1 = getActivity().getLayoutInflater();
                View dialoglayout = inflater1.inflate(R.layout.add_meal_eod_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setView(dialoglayout);
                alertDialogAndroid = builder.create();
                if (alertDialogAndroid.getWindow() != null) {
                    alertDialogAndroid.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
                alertDialogAndroid.show();
                EditText selectTime = (EditText) dialoglayout.findViewById(R.id.selectTime);
                final Spinner spinner = (Spinner) dialoglayout.findViewById(R.id.spinner);
                dialoglayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogAndroid.dismiss();
                    }
                });
                selectTime.setLongClickable(false);
                selectTime.setTextIsSelectable(false);

                // Suggests a time two hours after the last row when that row is a section header;
                // for example 7:30 PM becomes 9:30 PM. When the last section is expanded the last
                // row is a content row, so nothing is prefilled and the spinner stays empty until
                // a time is picked.
                if (adapter != null && adapter.getAllItems().size() > 0) {
                    CellContentTypeInterface item = adapter.getItem(adapter.getAllItems().size() - 1);
                    if (item != null && item.isSection()) {
                        EODSection model = (EODSection) item;
                        // add 2 hour to last item
                        String time = DateFormatOperation.addMinutes(model.time, 120, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        selectTime.setText(time);
                        // This prefilled list has no "- select meal type -" placeholder, so the
                        // spinner starts on the first valid type.
                        List<String> mealTypeList = new ArrayList<>();
                        // add all valid based on meal time
                        mealTypeList.addAll(Utils.getMealValidTypeBasedOnTime(adapter, time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext));
                        ArrayAdapter<String> mealTypeadapter = new ArrayAdapter<String>(activityContext,
                                android.R.layout.simple_spinner_item, mealTypeList);
                        mealTypeadapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(mealTypeadapter);
                    }
                }
                Button doneBtn = (Button) dialoglayout.findViewById(R.id.doneBtn);
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new meal needs both a time and a real type; the placeholder text is
                        // compared case-insensitively.
                        if (String.valueOf(selectTime.getText()).trim().equalsIgnoreCase("")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal time");
                        } else if (String.valueOf(spinner.getSelectedItem()).equalsIgnoreCase("- select meal type -")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal type");

                        } else {
                            alertDialogAndroid.dismiss();
                            ArrayList<EODContent> items = new ArrayList<EODContent>();
                            // The new section starts with one empty EODContent, no meal name, no
                            // label and not recorded, matching the shape the load methods build.
                            items.add(new EODContent(new ArrayList<EODFoodLogData>(), String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()), ""));
                            EODSection model = new EODSection(String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()), "", items, "", false);
                            adapter.add(model);
                            adapter.notifyDataSetChanged();
                            sectionList.clear();
                            // sort adapter
                            sectionList = updateSectionListBasedTime(adapter, activityContext);
                            adapter.clear();
                            adapter.addAll(sectionList);
                            adapter.notifyDataSetChanged();
                            onMethodCallback();
                            // Analytics event for adding a meal to the planned plan, carrying the
                            // user id and the chosen meal type.
                            NourishEvent.getInstance().AddNewMealInPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), getString(R.string.Planned_Plan),
                                    String.valueOf(spinner.getSelectedItem()));
                        }
                    }
                });

                selectTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field disables itself until a time is set or the picker is
                        // dismissed, so a quick second tap cannot open two pickers.
                        selectTime.setClickable(false);
                        Calendar calendar = Calendar.getInstance();
                        // The picker opens at the time already in the field, or at the device's
                        // current time when the field is empty.
                        if (!StringUtil.isNullOrEmpty(String.valueOf(selectTime.getText()))) {
                            calendar.setTime(DateFormatOperation.getDateFromString(String.valueOf(selectTime.getText()), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
                        }
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);
                        TimePickerDialog mTimePicker = new TimePickerDialog(activityContext, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                selectTime.setClickable(true);
                                // The picker returns unpadded 24-hour parts, for example 13 and 35
                                // as "13:35", which are converted to the 12-hour AM/PM form used
                                // by every section time.
                                String updatedTime = DateFormatOperation.converDateTimeFormat(selectedHour + ":" + selectedMinute, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                                selectTime.setText(updatedTime);
                                List<String> mealList = new ArrayList<>();
                                mealList.add("- select meal type -");
                                // add all valid based on meal time
                                mealList.addAll(Utils.getMealValidTypeBasedOnTime(adapter, updatedTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext));
                                ArrayAdapter<String> mealTypeAdapter = new ArrayAdapter<String>(activityContext,
                                        android.R.layout.simple_spinner_item, mealList);
                                mealTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(mealTypeAdapter);
                                // With exactly one valid type after the placeholder, the list has
                                // two entries and the "Filler" entry is preselected.
                                if (mealList.size() == 2) {
                                    int pos = mealList.indexOf("Filler");
                                    spinner.setSelection(pos);
                                }
                            }
                        }, hour, minute, false);
                        mTimePicker.setTitle("Select Meal Time");
                        mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                selectTime.setClickable(true);
                            }
                        });
                        mTimePicker.show();

                    }
                });

                break;
            case R.id.record:
                try {
                    // Buttons are disabled while the confirmation is open. The dismiss listener
                    // re-enables them after any button, including RECORD, since dismissal follows
                    // every choice.
                    dissableMainClick();
                    AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
                    alert.setTitle("Record my plan");
                    alert.setMessage("Ensure you have recorded everything correctly.");
                    alert.setPositiveButton("RECORD", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only section headers are collected; content rows are views of their
                            // section's contents and would otherwise be recorded twice.
                            List<EODSection> sectionList = new ArrayList<EODSection>();
                            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                            List<CellContentTypeInterface> items = adapter.getAllItems();
                            for (CellContentTypeInterface item : items) {
                                if (item.isSection()) {
                                    sectionList.add((EODSection) item);
                                }
                            }
                            // 1 = full plan recording
                            recordMeal(sectionList, 1);
                        }
                    });
                    alert.setNegativeButton("CHANGE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            enableMainClick();
                        }
                    });
                    alert.setCancelable(false);
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            enableMainClick();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } catch (Exception e) {
                    enableMainClick();
                    hideProgressDialog();
                }
                break;
            case R.id.undo:
                // Undo reverts only the most recent entry of the adapter's undo list, setting its
                // select status back to 0, then recomputes the record button.
                List<EODFoodLogData> undoItemList = adapter.getUndoItemsList();
                if (undoItemList.size() > 0) {
                    // undo last selected item
                    undoItemList.get(undoItemList.size() - 1).setSelectStatus(0);
                    undoItemList.remove(undoItemList.size() - 1);
                    onMethodCallback();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * change meal time based in given period
     *
     * @param oldTime
     * @param newTime
     */
    private void changeMealTime(String oldTime, String newTime, boolean status) {
        // Moves a meal by the minutes between its old time (12-hour) and the clock's new time
        // (24-hour). With status true every later unrecorded section moves by the same amount;
        // with false only the first unrecorded section from the matched one onwards moves.
        // Example: "07:30 AM" changed to "08:15" gives 45 minutes.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        // oldTime = "05:15 AM", newTime = "13:35" on time selection
        if (adapter != null && !StringUtil.isNullOrEmpty(oldTime) && !StringUtil.isNullOrEmpty(newTime)) {
            newTime = DateFormatOperation.converDateTimeFormat(newTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
            // Comparison happens after converting newTime to the same 12-hour form, so picking the
            // same time changes nothing and saves nothing.
            if (oldTime.equalsIgnoreCase(newTime)) {
                return;
            }
            int diffMinutes = DateFormatOperation.calculateTimeDifference(oldTime, newTime, "Minutes",
                    activityContext, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
            EODListAdapter mAdapter = (EODListAdapter) mListView.getAdapter();
            boolean foundMeal = false;
            for (CellContentTypeInterface item : mAdapter.getAllItems()) {
                if (item.isSection()) {
                    EODSection section = (EODSection) item;
                    List<EODContent> contents = section.contents;
                    // Once a section matches oldTime, foundMeal stays true, so every later section
                    // in list order is a candidate. Recorded sections are skipped but do not stop
                    // the cascade.
                    if (oldTime.equalsIgnoreCase(section.time) || foundMeal) {
                        foundMeal = true;
                    }
                    // update time
                    if (foundMeal && !section.isRecord()) {
                        section.time = DateFormatOperation.addMinutes(section.time, diffMinutes, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        // Content and item times are rewritten to the new section time, because
                        // other code finds sections by comparing these strings.
                        for (EODContent content : contents) {
                            content.time = section.time;
                            for (EODFoodLogData eodFoodLogData : content.foodLogList) {
                                eodFoodLogData.setTime(content.time);
                            }
                        }
                        if (!status) {
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
            sectionList.clear();
            // sort adapter
            sectionList = updateSectionListBasedTime(adapter, activityContext);
            adapter.clear();
            adapter.addAll(sectionList);
            adapter.notifyDataSetChanged();
            saveRecentlyChangedList(mAdapter, activityContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child activities return here through the fragment's own startActivityForResult;
        // only RESULT_OK results carry data to apply.
        if (requestCode == ADD_ITEM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                HashMap<String, EODFoodLogData> itemsWithQuantity = (HashMap<String, EODFoodLogData>) data.getSerializableExtra("itemWithQuantity");
                String sectionTime = data.getStringExtra("time");
                if (itemsWithQuantity != null) {
                    updateItemsCallBack(itemsWithQuantity, sectionTime, activityContext);
                }
            }
        } else if (requestCode == EOD_PLAN_MEAL_TIME_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String mealTime = data.getStringExtra("extra_clock_time");
                int selectType = data.getIntExtra("extra_clock_tag", -1);
                // Tag 3 is the value sent by mMealTimeChangeListener, so only section-time changes
                // reach changeMealTime. The global extra chooses whether later meals move too.
                if (selectType == 3) {
                    String mealOldTime = data.getStringExtra("extra_clock_eodsection_time");
                    boolean changeAffectStatus = data.getBooleanExtra("extra_clock_eodsection_change_global", false);
                    changeMealTime(mealOldTime, mealTime, changeAffectStatus);
                }
            }
        }
    }

    @Override
    public void onMethodCallback() {
        // The record button shows only when at least one section exists and at least one food item
        // with select status 1 exists. Items are counted through each section's contents, so
        // collapsed sections count too.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> itemList = adapter.getAllItems();
        int sectionCount = 0;
        int contentCount = 0;
        for (CellContentTypeInterface item : itemList) {
            if (item.isSection()) {
                sectionCount = sectionCount + 1;
                EODSection eodSection = (EODSection) item;
                for (EODContent eodContent : eodSection.contents) {
                    for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                        if (eodFoodLogData.getSelectStatus() == 1) {
                            contentCount = contentCount + 1;
                        }
                    }
                }
            }
        }
        if (sectionCount > 0) {
            if (contentCount > 0) {
                recordButton.setVisibility(View.VISIBLE);
            } else {
                recordButton.setVisibility(View.GONE);
            }
        } else {
            recordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemQuantityAdd(EODFoodLogData data) {
        // Marks sections as edited from the top of the list down to and including the section
        // whose time matches the item's time; when none matches, every section is marked. The
        // change is then saved.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> items = adapter.getAllItems();
        // update current and all below till section
        for (CellContentTypeInterface item : items) {
            if (item.isSection()) {
                EODSection eodSection = (EODSection) item;
                eodSection.setTillEdited(true);
                if (eodSection.time.equalsIgnoreCase(data.getTime())) {
                    break;
                }
            }
        }
        updateRecentlyChangedList(adapter, data, activityContext);
    }

    @Override
    public void onItemQuantityMinus(EODFoodLogData data) {
        // Same marking and saving as onItemQuantityAdd, for a decreased quantity.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> items = adapter.getAllItems();
        // update current and all below till section
        for (CellContentTypeInterface item : items) {
            if (item.isSection()) {
                EODSection eodSection = (EODSection) item;
                eodSection.setTillEdited(true);
                if (eodSection.time.equalsIgnoreCase(data.getTime())) {
                    break;
                }
            }
        }
        updateRecentlyChangedList(adapter, data, activityContext);
    }

    @Override
    public void onQuantityChange(EODFoodLogData data, boolean lastModifiedFlag) {
        // Same marking and saving as onItemQuantityAdd. The field lastModifiedFlag, not this
        // parameter of the same name, decides the save path.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> items = adapter.getAllItems();
        // update current and all below till section
        for (CellContentTypeInterface item : items) {
            if (item.isSection()) {
                EODSection eodSection = (EODSection) item;
                eodSection.setTillEdited(true);
                if (eodSection.time.equalsIgnoreCase(data.getTime())) {
                    break;
                }
            }
        }
        updateRecentlyChangedList(adapter, data, activityContext);
    }

    @Override
    public void onMealNameChange(EODContent content) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        // The content row's position marks every section up to it as edited before the whole plan
        // is saved.
        int contentPosition = adapter.getPosition(content);
        updateTillSection(contentPosition);
        saveRecentlyChangedList(adapter, activityContext);
    }

    @Override
    public void onMealTypeChange(EODSection section, EODContent eodContent, String mealType, int sectionPosition) {
        // Changing a meal's type swaps its title, name, label and food list with another section
        // of the new type where one can be found. Times never move. Picking the type the section
        // already has does nothing.
        if (!section.title.equalsIgnoreCase(mealType)) {
            updateTillSection(sectionPosition);
            List<String> mealTypeList = new ArrayList<>();

            // save old data , for swapping purpose
            String tempMealType = section.title;
            String tempMealTitle = section.mealName;
            String tempLabel = section.label;
            List<EODFoodLogData> tempFoodItems = section.contents.get(0).foodLogList;

            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> items = adapter.getAllItems();

            // Decides which fillers belong to each main meal, walking the list in order. Before
            // any main meal, fillers go to the first present type in the order Breakfast, Lunch,
            // Evening Snack, Dinner. Passing a main meal opens the next present one and later
            // closes the earlier ones.
            List<EODSection> breakFastFillers = new ArrayList<>();
            List<EODSection> lunchFillers = new ArrayList<>();
            List<EODSection> snackFillers = new ArrayList<>();
            List<EODSection> dinnerFillers = new ArrayList<>();

            for (CellContentTypeInterface item : items) {
                if (item.isSection()) {
                    EODSection select = (EODSection) item;
                    mealTypeList.add(select.title);
                }
            }

            // fillers belong to the first main meal that is still open before them
            boolean breakFastOpen = mealTypeList.contains("Breakfast");
            boolean lunchOpen = !mealTypeList.contains("Breakfast") && mealTypeList.contains("Lunch");
            boolean snackOpen = !mealTypeList.contains("Breakfast") && !mealTypeList.contains("Lunch") &&
                    mealTypeList.contains("Evening Snack");
            boolean dinnerOpen = !mealTypeList.contains("Breakfast") && !mealTypeList.contains("Lunch") &&
                    !mealTypeList.contains("Evening Snack") &&
                    mealTypeList.contains("Dinner");
            for (CellContentTypeInterface cellContentTypeInterface : items) {
                if (cellContentTypeInterface.isSection()) {
                    EODSection eodSection = (EODSection) cellContentTypeInterface;
                    if (eodSection.title.equalsIgnoreCase("Filler")) {
                        if (breakFastOpen) {
                            breakFastFillers.add(eodSection);
                        }
                        if (lunchOpen) {
                            lunchFillers.add(eodSection);
                        }
                        if (snackOpen) {
                            snackFillers.add(eodSection);
                        }
                        if (dinnerOpen) {
                            dinnerFillers.add(eodSection);
                        }
                    } else if (eodSection.title.equalsIgnoreCase("Breakfast")) {
                        if (mealTypeList.contains("Lunch")) {
                            lunchOpen = true;
                        } else if (mealTypeList.contains("Evening Snack")) {
                            snackOpen = true;
                        } else if (mealTypeList.contains("Dinner")) {
                            dinnerOpen = true;
                        }
                    } else if (eodSection.title.equalsIgnoreCase("Lunch")) {
                        if (mealTypeList.contains("Evening Snack")) {
                            snackOpen = true;
                        } else if (mealTypeList.contains("Dinner")) {
                            dinnerOpen = true;
                        }
                        breakFastOpen = false;
                    } else if (eodSection.title.equalsIgnoreCase("Evening Snack")) {
                        if (mealTypeList.contains("Dinner")) {
                            dinnerOpen = true;
                        }
                        lunchOpen = false;
                        breakFastOpen = false;
                    } else if (eodSection.title.equalsIgnoreCase("Dinner")) {
                        snackOpen = false;
                        lunchOpen = false;
                        breakFastOpen = false;
                    }
                }
            }

            // find the section to swap with
            EODSection swapSection = null;
            EODContent swapContent = null;
            // Choosing a main meal that already exists swaps with the last section of that title.
            // Choosing Filler swaps with the first filler attributed to the section's old meal
            // type.
            for (CellContentTypeInterface cellContentTypeInterface : items) {
                if (cellContentTypeInterface.isSection()) {
                    EODSection eodSection = (EODSection) cellContentTypeInterface;
                    if (!mealType.equalsIgnoreCase("Filler")
                            && mealType.equalsIgnoreCase(eodSection.title) && mealTypeList.contains(mealType)) {
                        swapContent = eodSection.contents.size() >= 0 ? eodSection.contents.get(0) : null;
                        swapSection = eodSection;
                        continue;
                    }
                    if (mealType.equalsIgnoreCase("Filler")) {
                        if (tempMealType.equalsIgnoreCase("Breakfast") && breakFastFillers.size() > 0) {
                            swapSection = breakFastFillers.get(0);
                            swapContent = swapSection.contents.get(0);
                        } else if (tempMealType.equalsIgnoreCase("Lunch") && lunchFillers.size() > 0) {
                            swapSection = lunchFillers.get(0);
                            swapContent = swapSection.contents.get(0);
                        } else if (tempMealType.equalsIgnoreCase("Evening Snack") && snackFillers.size() > 0) {
                            swapSection = snackFillers.get(0);
                            swapContent = swapSection.contents.get(0);
                        } else if (tempMealType.equalsIgnoreCase("Dinner") && dinnerFillers.size() > 0) {
                            swapSection = dinnerFillers.get(0);
                            swapContent = swapSection.contents.get(0);
                        }
                    }
                }
            }
            // Swapping with the section itself is excluded, so a swap always exchanges data
            // between two distinct sections.
            if (swapSection != null && swapContent != null && section != swapSection) {
                // swap meal item
                String swapTitle = swapSection.title;
                String swapMealTitle = swapSection.mealName;
                String swapLabel = swapSection.label;
                List<EODFoodLogData> swapFoodItems = swapSection.contents.get(0).foodLogList;
                for (CellContentTypeInterface cellContentTypeInterface : items) {
                    if (cellContentTypeInterface.isSection()) {
                        EODSection eodSection = (EODSection) cellContentTypeInterface;
                        // When Breakfast is swapped with Lunch, the section that was Lunch does
                        // not become Breakfast: its old food list is emptied and it turns into an
                        // unnamed, empty Filler.
                        if (tempMealType.equalsIgnoreCase("Breakfast")
                                && swapTitle.equalsIgnoreCase("Lunch")) {
                            // breakfast swapped with lunch: the old slot becomes an empty filler
                            tempFoodItems.clear();
                            tempMealType = "Filler";
                            tempMealTitle = "";
                            tempLabel = "";
                        }
                        // Each section keeps its own time and position; only title, meal name,
                        // label and food list move, on both the section and its single content.
                        if (eodSection == section) {
                            eodSection.title = swapTitle;
                            eodSection.mealName = swapMealTitle;
                            eodSection.label = swapLabel;
                            eodSection.contents.get(0).foodLogList = swapFoodItems;
                            eodSection.contents.get(0).mealName = swapMealTitle;
                            eodSection.contents.get(0).mealType = swapTitle;
                        } else if (eodSection == swapSection) {
                            swapSection.title = tempMealType;
                            swapSection.mealName = tempMealTitle;
                            swapSection.label = tempLabel;
                            swapSection.contents.get(0).foodLogList = tempFoodItems;
                            swapSection.contents.get(0).mealName = tempMealTitle;
                            swapSection.contents.get(0).mealType = tempMealType;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                saveRecentlyChangedList(adapter, activityContext);
            } else if (section != null && eodContent != null) {
                for (CellContentTypeInterface cellContentTypeInterface : items) {
                    if (cellContentTypeInterface.isSection()) {
                        EODSection eodSection = (EODSection) cellContentTypeInterface;
                        if (eodSection == section) {
                            eodSection.title = mealType;
                            eodSection.mealName = "";
                            eodSection.label = "";
                            eodSection.contents.get(0).foodLogList.clear();
                            eodSection.contents.get(0).mealName = "";
                            eodSection.contents.get(0).mealType = mealType;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                saveRecentlyChangedList(adapter, activityContext);
            }
        }

    }

    @Override
    public void onDeleteItem(EODSection eodSection) {
        // The adapter has already removed the item by the time this runs; this only persists the
        // new state.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        saveRecentlyChangedList(adapter, activityContext);
    }

    @Override
    public void onMoveItem(EODSection eodSection) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        saveRecentlyChangedList(adapter, activityContext);
    }

    @Override
    public void onRecord(EODSection eodSection) {
        // After a single-meal recording the toggle is hidden, so the original plan cannot be
        // reloaded over the recorded meal.
        toggleButton.setVisibility(View.GONE);
        if (eodSection != null) {
            List<EODSection> sectionList = new ArrayList<>();
            sectionList.add(eodSection);

            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            // An expanded section is followed by its content row, which is removed before
            // recording. onItemClick expands only unrecorded sections, and this one is about to
            // become recorded.
            if (eodSection.isCellExpanded()) {
                int index = adapter.getPosition(eodSection);
                adapter.remove(adapter.getItem(index + 1));
            }
            // 2 = single meal recording
            recordMeal(sectionList, 2);
        }
    }

    /**
     * record meal
     * @param sectionList
     * @param recordType
     */
    private void recordMeal(List<EODSection> sectionList, int recordType) {
        // Builds one MealSection per unrecorded section that has at least one selected item with
        // quantity above zero. Sections with none are skipped and stay unrecorded. recordType 1 is
        // the whole plan and 2 a single meal.
        String dateStamp = NourishPreferences.getCurrentDate(activityContext);
        String dietId = NourishPreferences.getDietId(activityContext);

        List<MealSection> mealSectionList = new ArrayList<>();
        for (EODSection objects : sectionList) {
            // skip sections that are already recorded
            if(!objects.isRecord()) {
                // Section times are stored as 12-hour strings and converted to 24-hour form;
                // joined with the selected date, for example "07:30 PM" becomes "19:30", they form
                // the meal's start time.
                String timeOfEntry24Hours = DateFormatOperation.converDateTimeFormat(objects.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS);
                Date startTime = DateFormatOperation.getDateFromString(dateStamp + " " + timeOfEntry24Hours, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                MealSection mealSection = new MealSection(-1L, objects.title, timeOfEntry24Hours, dateStamp, new ArrayList<>(),
                        new ArrayList<>(), startTime);
                if (objects.contents.size() > 0) {
                    EODContent eodContent = objects.contents.get(0);
                    List<MealSection.FoodItem> foodItems = new ArrayList<>();
                    for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                        if (eodFoodLogData.getSelectStatus() == 1) {
                            if (Double.valueOf(eodFoodLogData.getFoodQuantity()) > 0) {
                                foodItems.add(
                                        new MealSection.FoodItem(eodFoodLogData.getFoodName(), Double.valueOf(eodFoodLogData.getFoodQuantity()),
                                                eodFoodLogData.getContentType(),
                                                eodFoodLogData.getPriority(), mealSection, eodFoodLogData.getOther().equalsIgnoreCase("0")));
                            }
                        }
                    }
                    mealSection.foodItems = foodItems;
                    if (foodItems.size() > 0) {
                        mealSectionList.add(mealSection);
                        // The section is marked recorded as soon as it qualifies, before the diary
                        // write below, so the saved amended plan and the accordion both treat it
                        // as locked.
                        objects.setRecord(true);
                    }
                }
            }
        }
        if (mealSectionList.size() > 0) {
            // The non-cancelable progress dialog stays up after this method returns;
            // InstantFeedbackReceiver hides it when the finished broadcast arrives.
            progressDialog = ProgressDialog.show(activityContext, "", "Recording... ");
            progressDialog.setCancelable(false);
            boolean recordStatus = FoodEntry.recordFoodEntry(mealSectionList, dateStamp, dietId, recordType, activityContext);
            if (recordStatus) {
                // Recording the whole plan sets the fill flag on the active master plan; a single
                // meal does not. Both paths log their own analytics event.
                if (recordType == 1) {
                    EODPlanMaster eodPlanMaster = EODPlanMaster.getActivePlanForDate(NourishPreferences.getUserId(activityContext),
                            NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
                    if (eodPlanMaster != null) {
                        eodPlanMaster.setFillFlag(true);
                        eodPlanMaster.save();
                    }
                    // fill activity
                    NourishEvent.getInstance().FillDiaryAsPlannedRecordAll(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), String.valueOf(dealyTime / 1000));
                } else if (recordType == 2) {
                    // single meal recoding
                    NourishEvent.getInstance().FillDiaryAsPlannedRecordSingle(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), String.valueOf(dealyTime / 1000), mealSectionList.get(0).mealType);
                }
                EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                adapter.notifyDataSetChanged();
                // Saving after recording stores the new record flags, so a reload restores the
                // recorded meals as locked.
                saveRecentlyChangedList(adapter, activityContext);
            }
        } else {
            // Nothing qualified, so no dialog or broadcast follows and the buttons are re-enabled
            // here.
            ToastHelper.showLongMessage(activityContext, "This meal not contain any food");
            enableMainClick();
        }
    }

    /**
     * tells till which specific section, item qty changed
     *
     * @param sectionPosition sectionPosition
     */
    private void updateTillSection(int sectionPosition) {
        // Marks every section at list index 0 up to and including position as edited. Example:
        // position 4 marks section headers found at indices 0 through 4, skipping content rows.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> items = adapter.getAllItems();
        // update current and all below till section
        int indexValue = 0;
        while (indexValue < items.size()) {
            if (indexValue <= sectionPosition) {
                CellContentTypeInterface item = items.get(indexValue);
                if (item.isSection()) {
                    EODSection eodSection = (EODSection) item;
                    eodSection.setTillEdited(true);
                }
                indexValue++;
            } else {
                break;
            }
        }
    }

    /**
     * action after add item
     *
     * @param itemsWithQuantity itemsWithQuantity
     * @param sectionTime       sectionTime
     */
    private void updateItemsCallBack(HashMap<String, EODFoodLogData> itemsWithQuantity, String sectionTime, Context activityContext) {
        // Replaces the food list of the section whose time matches the returned time,
        // case-insensitively, with the items from the add-item screen. Their order follows HashMap
        // iteration, not the order they were added.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> items = adapter.getAllItems();
        for (CellContentTypeInterface item : items) {
            if (item.isSection()) {
                EODSection eodSection = (EODSection) item;
                if (eodSection.time.equalsIgnoreCase(sectionTime)) {
                    for (EODContent eodContent : eodSection.contents) {
                        eodContent.foodLogList.clear();
                        // Removing each entry as it is read empties the map, so once one content
                        // has been refilled there is nothing left for any later content or section
                        // with the same time.
                        Iterator hmIterator = itemsWithQuantity.entrySet().iterator();
                        while (hmIterator.hasNext()) {
                            Map.Entry mapElement = (Map.Entry) hmIterator.next();
                            eodContent.foodLogList.add((EODFoodLogData) mapElement.getValue());
                            hmIterator.remove(); // avoids a ConcurrentModificationException
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The new items may change the selected count, so the record button is re-evaluated before
        // the plan is saved.
        onMethodCallback();
        saveRecentlyChangedList(adapter, activityContext);
    }


    /**
     * update current adapter changes
     *
     * @param adapter
     * @param activityContext
     */
    private List<EODSection> updateSectionListBasedTime(EODListAdapter adapter, Context activityContext) {
        // Returns the sections only, in display order, after collapsing every section; content
        // rows are dropped, which is why callers clear the adapter and add this list back.
        List<EODSection> eodSectionList = new ArrayList<>();
        List<CellContentTypeInterface> allItems = adapter.getAllItems();
        for (CellContentTypeInterface ccti : allItems) {
            if (ccti.isSection()) {
                EODSection eodSection = (EODSection) ccti;
                if (eodSection.isCellExpanded()) {
                    eodSection.setCellExpanded(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        for (CellContentTypeInterface ccti : allItems) {
            if (ccti.isSection()) {
                EODSection eodSection = (EODSection) ccti;
                eodSectionList.add(eodSection);
            }
        }
        // parse section times for sorting
        for (EODSection eodSection : eodSectionList) {
            Date tmpDate = null;
            try {
                // Each time is parsed together with the selected date. A time that fails to parse
                // leaves dateTime null, and the comparator then returns 0 for that pair.
                tmpDate = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(NourishPreferences.getCurrentDate(activityContext) + " " + eodSection.time);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                eodSection.dateTime = tmpDate;
            }
        }
        // Collections.sort is stable, so sections with equal or unparsed times keep their relative
        // order.
        Collections.sort(eodSectionList, new Comparator<EODSection>() {
            @Override
            public int compare(final EODSection object1, final EODSection object2) {
                return object1.dateTime != null && object2.dateTime != null ? object1.dateTime.compareTo(object2.dateTime) : 0;
            }
        });
        List<EODSection> tmpNightSectionList = new ArrayList<>();
        List<EODSection> tmpDaySectionList = new ArrayList<>();
        // separate day and night section
        if (eodSectionList.size() > 0) {
            for (EODSection eodSection : eodSectionList) {
                boolean isNightEntry = DateFormatOperation.checkNightEntry(activityContext, eodSection.dateTime, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM);
                if (isNightEntry) {
                    tmpNightSectionList.add(eodSection);
                } else {
                    tmpDaySectionList.add(eodSection);
                }
            }
            // sort as daylist after nightlist
            eodSectionList.clear();
            eodSectionList.addAll(tmpDaySectionList);
            eodSectionList.addAll(tmpNightSectionList);
        }
        return eodSectionList;
    }

    // reschedule notifications when today's plan changes
    private void rescheduleAlarmForToday() {
        // changes made to today's plan
        if (NourishPreferences.getCurrentDate(activityContext).equalsIgnoreCase(DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime()))) {
            // Notifications are rescheduled only when the plan being edited is for the device's
            // current date, compared as DATE_FORMAT_STANDARD strings.
            NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(activityContext, true);
        }
    }

    /**
     * save changes done of listview changes
     */
    private void saveRecentlyChangedList(EODListAdapter adapter, Context activityContext) {
        // Replaces that day's whole amended plan: detail rows are deleted for each existing
        // section, then the sections themselves, then every section and food log on screen is
        // saved again. The list is disabled during the writes so taps cannot change it midway.
        if (adapter != null && activityContext != null && mListView != null) {
            mListView.setEnabled(false);
            mListView.setClickable(false);

            // delete previously saved changed list
            List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getList(NourishPreferences.getUserId(activityContext),
                    NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
            if (recentSectionDataList != null) {
                for (EODPlanRecentSectionData eodPlanRecentSectionData : recentSectionDataList) {
                    EODPlanRecentDiaryDetailData.deleteAll(EODPlanRecentDiaryDetailData.class, "section_id = ?", String.valueOf(eodPlanRecentSectionData.getId()));
                }
            }
            // The clinic_id column is matched with the user id, the same value used as the first
            // argument of the getList lookups.
            EODPlanRecentSectionData.deleteAll(EODPlanRecentSectionData.class, "clinic_id = ? and date = ? and diet_id = ?",
                    NourishPreferences.getUserId(activityContext), NourishPreferences.getCurrentDate(activityContext),
                    NourishPreferences.getDietId(activityContext));
            List<CellContentTypeInterface> allItems = adapter.getAllItems();
            for (CellContentTypeInterface ccti : allItems) {
                if (ccti.isSection()) {
                    EODSection eodSection = (EODSection) ccti;
                    EODPlanRecentSectionData eodPlanRecentSectionData = new EODPlanRecentSectionData(planId,
                            NourishPreferences.getUserId(activityContext),
                            NourishPreferences.getDietId(activityContext),
                            NourishPreferences.getCurrentDate(activityContext),
                            eodSection.time, eodSection.label, eodSection.title,
                            eodSection.mealName, eodSection.isRecord());
                    // The section row is saved first because its generated id becomes the
                    // section_id of each detail row saved below.
                    eodPlanRecentSectionData.save();
                    for (EODContent eodContent : eodSection.contents) {
                        for (EODFoodLogData select : eodContent.foodLogList) {
                            // Select status is stored per item, so selections survive a reload of
                            // the amended plan.
                            EODPlanRecentDiaryDetailData diaryDetailData = new EODPlanRecentDiaryDetailData(eodPlanRecentSectionData.getId(), select.getDietItemId(),
                                    select.getFoodName(), select.getFoodQuantity(), select.getContentType(),
                                    select.getOther(), select.getSelectStatus(), select.getPriority());
                            diaryDetailData.save();
                        }
                    }
                }
            }
            mListView.setEnabled(true);
            mListView.setClickable(true);
            rescheduleAlarmForToday();
        }
    }

    /**
     * push individual item changed added from add section item
     *
     * @param adapter
     * @param eodFoodLogData
     */
    private void updateRecentlyChangedList(EODListAdapter adapter, EODFoodLogData eodFoodLogData, Context activityContext) {
        // Chooses between a full rewrite and patching one item's quantity in place.
        if (activityContext != null) {
            List<EODPlanRecentSectionData> list = EODPlanRecentSectionData.getList(NourishPreferences.getUserId(activityContext),
                    NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
            // Because && binds tighter than ||, this reads as (list is non-null and empty) or
            // lastModifiedFlag, so a set flag always forces the full rewrite.
            if (list != null && list.size() == 0 || lastModifiedFlag) {
                // if changes not as a amended with old plan
                saveRecentlyChangedList(adapter, activityContext);
            }
            // if changes made with existing amended plan
            else if (eodFoodLogData != null) {
                // Patch path: finds stored sections by the item's time, then that section's rows
                // for the food name, and overwrites only their quantity.
                List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getListByTime(NourishPreferences.getCurrentDate(activityContext),
                        NourishPreferences.getDietId(activityContext), eodFoodLogData.getTime());
                if (recentSectionDataList != null) {
                    for (EODPlanRecentSectionData recentSectionData : recentSectionDataList) {
                        List<EODPlanRecentDiaryDetailData> recentDiaryDetailDataList = EODPlanRecentDiaryDetailData.getList(recentSectionData.getId(),
                                eodFoodLogData.getFoodName());
                        for (EODPlanRecentDiaryDetailData eodPlanRecentDiaryDetailData : recentDiaryDetailDataList) {
                            eodPlanRecentDiaryDetailData.setFoodQuantity(eodFoodLogData.getFoodQuantity());
                            eodPlanRecentDiaryDetailData.save();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the recording-finished broadcast. For record types 1 or 2 it restores the buttons
     * and hides the progress dialog, then reports success either with a dialog that leaves this
     * screen or with a toast.
     */
    private class InstantFeedbackReceiver extends BroadcastReceiver {
        public InstantFeedbackReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED")) {
                    List<MealSection> mealSectionList = (List<MealSection>) intent.getSerializableExtra("extra_meal_section_list");
                    int recordType = intent.getIntExtra("extra_meal_record_type", -1);
                    // Any other record type, including the -1 default when the extra is missing,
                    // is ignored.
                    if (recordType == 1 || recordType == 2) {
                        boolean data = intent.getBooleanExtra("extra_new_feedback_trigger", false);
                        enableMainClick();
                        hideProgressDialog();
                        // The dialog appears for a whole-plan recording or when new feedback was
                        // triggered; a single meal without new feedback only gets a toast.
                        if (recordType == 1 || data) {
                            // Show success message for full plan recorded
                            AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
                            alert.setTitle("Success!");
                            alert.setMessage(recordType == 1 ? "Your plan recorded successfully."
                                    : "Your meal recorded successfully.");
                            alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Pops both end-of-day fragments and everything above them
                                        // off the back stack; a host that is not a
                                        // FragmentActivity skips this and goes straight to
                                        // navigation.
                                        FragmentManager manager = ((FragmentActivity) activityContext).getSupportFragmentManager();
                                        manager.popBackStack(NourishConstants.Tag.END_OF_DAY_FILLING_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        manager.popBackStack(NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    } catch (ClassCastException e) {
                                        Log.d("", "Can't get the fragment manager with this");
                                    }
                                    // New feedback opens the instant-feedback stats tab; otherwise
                                    // a whole-plan recording opens the quota-remaining tab.
                                    if (fragmentChangeListener != null) {
                                        if (data) {
                                            fragmentChangeListener.showStatsFragment(StatsFragment.StatsTab.INSTANT_FEEDBACK_TAB);
                                        } else if (recordType == 1) {
                                            fragmentChangeListener.showStatsFragment(StatsFragment.StatsTab.QUOTA_REMAINING_TAB);
                                        }
                                    }
                                }
                            });
                            alert.setCancelable(false);
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            ToastHelper.showLongMessage(activityContext, "Success! Your meal has been record successfully");
                        }
                    }
                }
            }
        }
    }
}
