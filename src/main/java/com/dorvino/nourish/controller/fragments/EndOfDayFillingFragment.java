/*
 * Builds and edits an end-of-day food list for the current date. The list holds sections (meal
 * slots with a time and title), each with its food items, loaded into an EODListAdapter either
 * from a stored plan or from the recent rows already saved for the day. The user can expand
 * sections, add, delete, retime and retype them, and change quantities before recording. Most
 * edits change the adapter's item list and end in saveRecentlyChangedList, which rewrites the
 * stored recent rows for the user, diet and date from that list. Quantity edits walk the sections
 * in list order and trim the same food in later sections so that the day's total stays within the
 * per-food limits from FoodUtility. Recording turns the sections into MealSection objects for
 * FoodEntry, and a feedback broadcast then closes the progress dialog and moves on to the stats
 * screen.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.dorvino.nourish.model.provider.EODPlanSectionData;
import com.dorvino.nourish.model.provider.EODRecentDiaryDetailData;
import com.dorvino.nourish.model.provider.EODRecentSectionData;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.SerialUtils;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the list's item-click listener, the click listener for the record and add-meal
 * buttons, and the AdapterCallback passed to EODListAdapter. Both the fragment's own views and the
 * adapter's rows therefore report their edits back to this class.
 */
public class EndOfDayFillingFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, EODListAdapter.AdapterCallback {
    public static final String TAG = "EndOfDayFillingFragment";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: ADD_ITEM_REQUEST
     * returns an edited item map, and EOD_PLAN_MEAL_TIME_REQUEST returns a new section time from
     * the clock screen.
     */
    private static final int ADD_ITEM_REQUEST = 101;
    private static final int EOD_PLAN_MEAL_TIME_REQUEST = 102;
    /**
     * Activity captured in onCreate and used as the context for dialogs, preferences, database
     * lookups and analytics. It is also cast to FragmentChangeListener and FragmentActivity, so
     * the host activity must be both.
     */
    private Context activityContext;
    private FrameLayout frameLayout;
    private ListView mListView;
    private Button recordButton, addNewMeal;

    /**
     * List scroll state saved in onPause and reapplied in onViewCreated when the view is rebuilt
     * but the fragment instance survives.
     */
    private Parcelable listState;
    /**
     * Kept in a field so the dialog's own cancel and done handlers can dismiss it.
     */
    private AlertDialog alertDialogAndroid = null;
    private FragmentChangeListener fragmentChangeListener;

    /**
     * planID and planType come from the fragment arguments. wakeUpTime is read for the current
     * diet and date and is used only to shift a stored plan's times.
     */
    private String planID, wakeUpTime, planType;
    private TextView planInfoTxt, emptyTxt;
    private ViewStub stub;
    /**
     * Holds the time-sorted sections returned by updateSectionListBasedTime; each re-sort replaces
     * it with a new list.
     */
    private List<EODSection> sectionList;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;
    /**
     * Maximum quantity per food, keyed by food name or by the group keys Snack, Vegetables and
     * Skimmed Milk/Curds. The quantity handlers use it to cap the combined amount of one food
     * across all sections.
     */
    private HashMap<String, Float> quantityLimit;
    /**
     * Stays true until the first quantity change. While true, updateRecentlyChangedList rewrites
     * the whole stored list instead of patching single rows.
     */
    private boolean lastModifiedFlag = true;
    private InstantFeedbackReceiver instantFeedbackReceiver = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy, so it follows the
        // fragment's lifetime rather than its view's and can still handle a broadcast while the
        // view is being rebuilt.
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        activityContext = getActivity();

        instantFeedbackReceiver = new InstantFeedbackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED");
        if(getContext() != null) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            // Registration is skipped when there is no context, and onDestroy applies the same
            // context check before unregistering.
            ContextCompat.registerReceiver(getContext(), instantFeedbackReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Throws ClassCastException unless the hosting activity implements FragmentChangeListener;
        // the feedback receiver later uses it to open the stats screen.
        fragmentChangeListener = (FragmentChangeListener) activityContext;
        // Loaded once here. The quantity handlers reload it from FoodUtility on each call whenever
        // it is already non-null.
        quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.end_of_day_filling_fragment, container, false);
    }

    @Override
    public void onPause() {

        Log.d(TAG, "saving listview state @ onPause");
        // Saves the list's scroll position so a rebuilt view can restore it. mListView is set in
        // onViewCreated, which runs before any onPause.
        listState = mListView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(instantFeedbackReceiver != null) {
            if(getContext() != null) {
                getContext().unregisterReceiver(instantFeedbackReceiver);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Binds the views and wires both buttons to this fragment's onClick, then loads the list
        // according to the plan option passed in the arguments.
        frameLayout = (FrameLayout) view.findViewById(R.id.mainLayout);
        recordButton = (Button) view.findViewById(R.id.record);
        planInfoTxt = (TextView) view.findViewById(R.id.plan_info);
        addNewMeal = (Button) view.findViewById(R.id.addNewMeal);
        stub = (ViewStub) view.findViewById(R.id.stub_view);
        recordButton.setOnClickListener(this);
        addNewMeal.setOnClickListener(this);
        frameLayout.setBackgroundColor(activityContext.getResources().getColor(R.color.gray_300));

        mListView = (ListView) view.findViewById(android.R.id.list);
        emptyTxt = (TextView) view.findViewById(R.id.empty_plan_txt);
        sectionList = new ArrayList<>();


        // The keys "Plan ID" and "Plan Option" are read from the arguments. planType is
        // dereferenced below without a null check, so callers must supply "Plan Option".
        Bundle bundle = getArguments();
        if (null != bundle) {
            planID = bundle.getString("Plan ID");
            planType = bundle.getString("Plan Option");
        }

        wakeUpTime = Utils.getWakeUpTime(NourishPreferences.getDietId(activityContext), NourishPreferences.getCurrentDate(activityContext));

        // The adapter starts empty and receives the three row listeners (time change, add item,
        // delete) plus this fragment as its callback. Every later load clears and refills this
        // same adapter.
        mListView.setAdapter(new EODListAdapter(activityContext, new ArrayList<>(), mMealTimeChangeListener,
                mAddClickListener, mDeleteClickListener, this, getString(R.string.End_Of_Day_Filling), quantityLimit));
        mListView.setOnItemClickListener(this);
        // Only a view rebuilt after onPause has a saved state; on the first creation this is
        // skipped.
        if (listState != null) {
            Log.d(TAG, "trying to restore listview state..");
            mListView.onRestoreInstanceState(listState);
        }

        // Chooses the data source by plan option: a stored plan shifted to today's wake-up time,
        // an empty list with the stub as its empty view, the recent rows saved under the current
        // date, or the recent rows saved under planID. Each branch also calls updateSyncFlag for
        // the current date and diet. An option matching none of them leaves the list empty.
        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_OLD_PLAN)) {
            NourishData.updateSyncFlag(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
            updateListViewWithOldPlan(planID, activityContext);

        } else if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.MAKE_NEW_PLAN)) {
            // A ViewStub can be inflated only once. This is safe here because the stub comes from
            // the view just created.
            View emptyView = stub.inflate();
            mListView.setEmptyView(emptyView);
            NourishData.updateSyncFlag(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));

        } else if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.RECENT_PLAN)) {
            updateListViewWithRecentPlan(NourishPreferences.getCurrentDate(activityContext), activityContext);
            NourishData.updateSyncFlag(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));

        } else if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_OLD_EOD_FILL)) {
            // Passes planID where the branch above passes the current date, so the recent rows
            // stored under that key are loaded instead of today's.
            updateListViewWithRecentPlan(planID, activityContext);
            NourishData.updateSyncFlag(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Blocks the record and add-meal buttons while the record dialog or a recording is in
     * progress. enableMainClick reverses this, and it is called from CHANGE, from dialog
     * dismissal, when nothing can be recorded, and from the feedback broadcast.
     */
    private void dissableMainClick() {
        recordButton.setClickable(false);
        addNewMeal.setClickable(false);
    }

    private void enableMainClick() {
        recordButton.setClickable(true);
        addNewMeal.setClickable(true);
    }


    /**
     * Safe to call before any recording has started, because the dialog field stays null until
     * recordMeal creates it.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reloads the adapter from a stored plan and moves every section and item time by one offset,
     * so the plan starts relative to today's wake-up time. The first row of dataList is used as
     * the reference section. If compareDateTime reports the two times as equal, the offset is +30
     * minutes. If wake-up is on the positive side, the offset is the gap plus 30. On the negative
     * side, a gap over 30 minutes gives minus (gap - 30) and a smaller gap gives 0. Gaps over 90
     * or 120 minutes show a not-available message instead.
     */
    private void updateListViewWithOldPlan(String planId, Context context) {

        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        adapter.clear();

        List<EODPlanSectionData> dataList = EODPlanSectionData.getList(NourishPreferences.getUserId(context),
                NourishPreferences.getDietId(context), planId, null);
        if (null != dataList && dataList.size() > 0) {
            EODPlanSectionData diaryData;
            diaryData = dataList.get(0);
            int wakeupCheck = 0;
            // wakeUpTime is stored in 24-hour form while plan times use 12-hour AM/PM, so it is
            // converted before comparing. An empty wakeUpTime skips the shift and leaves the
            // offset at 0.
            String wt = DateFormatOperation.converDateTimeFormat(wakeUpTime, DateFormatOperation.TIME_FORMAT_24_HOURS,
                    DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);


            // shift the plan so that it starts relative to today's wake up time
            if (!wakeUpTime.equalsIgnoreCase("")) {
                int result = DateFormatOperation.compareDateTime(wt, diaryData.getTime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                if (result == 0) {
                    wakeupCheck = 0;
                    wakeupCheck = wakeupCheck + 30;
                } else if (result > 0) {
                    wakeupCheck = 0;
                    // Example: a 45-minute gap gives an offset of 45 + 30 = 75, so a 7:00 AM
                    // section moves to 8:15 AM. A 100-minute gap exceeds 90, so the method returns
                    // before any section is added.
                    int display = DateFormatOperation.calculateTimeDifference(diaryData.getTime(), wt, "Minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    if (display > 90) {
                        emptyTxt.setText(getString(R.string.plan_not_available5));
                        emptyTxt.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        wakeupCheck = wakeupCheck + display + 30;
                    }
                } else if (result < 0) {
                    wakeupCheck = 0;
                    // Example: a 50-minute gap gives -(50 - 30) = -20, so 8:00 AM becomes 7:40 AM.
                    // A 20-minute gap keeps the offset at 0, and a gap over 120 minutes returns
                    // with a message.
                    int display = DateFormatOperation.calculateTimeDifference(wt, diaryData.getTime(), "Minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    if (display > 120) {
                        emptyTxt.setText(getString(R.string.plan_not_available3));
                        emptyTxt.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        if (display > 30) {
                            wakeupCheck = 0;
                            wakeupCheck = -(display - 30);
                        }
                    }
                }
            }

            // Each stored section becomes one EODSection holding a single EODContent. Its items
            // get the same offset and a select status of 1, so a loaded plan immediately counts as
            // chosen when the record button is evaluated. The quantity is passed twice; the second
            // copy is the planned quantity that onItemQuantityMinus restores.
            for (EODPlanSectionData dairy : dataList) {
                List<EODPlanDiaryDetailData> dataDataDetailList = EODPlanDiaryDetailData.getList(dairy.getDietId(), dairy.getTime(), dairy.getId());
                List<EODFoodLogData> foodLogList = new ArrayList<>();
                String mealType = "", mealName = "";
                for (EODPlanDiaryDetailData item : dataDataDetailList) {
                    String time = item.getTime();
                    time = DateFormatOperation.addMinutes(time, wakeupCheck, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                    // Writes the shifted time back onto the loaded row object as well as into the
                    // new EODFoodLogData.
                    item.setTime(time);
                    EODFoodLogData foodLogData = new EODFoodLogData(item.getDietId(), item.getDietItemId(), item.getFoodName(),
                            String.valueOf(item.getFoodQuantity()), item.getPriority(), item.getMealType(),
                            item.getMealName(), time, 1,
                            item.getContentType(), item.getOther(), String.valueOf(item.getFoodQuantity()));


                    foodLogList.add(foodLogData);
                    mealType = item.getMealType();
                    // mealType and mealName take the values of the last item in the section; they
                    // stay empty when the section has no items.
                    mealName = item.getMealName();
                }
                String t = dairy.getTime();
                // The section time gets the same offset as its items, so the matching by time in
                // later handlers still works.
                t = DateFormatOperation.addMinutes(t, wakeupCheck, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                dairy.setTime(t);
                EODContent content = new EODContent(foodLogList, dairy.getTime(), mealType, mealName);
                ArrayList<EODContent> contentList = new ArrayList<>();
                contentList.add(content);
                adapter.add(new EODSection(dairy.getTime(), mealType, mealName, contentList, dairy.label, false));
            }
            emptyTxt.setVisibility(View.GONE);
        } else {
            emptyTxt.setText("Sorry today end of day fill diary not available for you");
            emptyTxt.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // onMethodCallback always hides emptyTxt, so its visibility is saved beforehand and
        // restored afterwards to keep the not-available message when no plan was found.
        int emptyVisibility = emptyTxt.getVisibility();
        onMethodCallback();
        emptyTxt.setVisibility(emptyVisibility);

    }

    /**
     * Rebuilds the adapter from the recent rows written by saveRecentlyChangedList. Each item
     * keeps its stored select status and takes the section's type, name and time. A null or empty
     * key does nothing and leaves the current list in place. A null result shows the not-available
     * text, while an empty non-null result leaves an empty list with the text hidden.
     */
    private void updateListViewWithRecentPlan(String planID, Context context) {
        if (null != planID && !planID.equalsIgnoreCase("")) {
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            adapter.clear();

            List<EODRecentSectionData> dataList = EODRecentSectionData.getList(NourishPreferences.getUserId(context),
                    NourishPreferences.getDietId(context), planID);
            if (null != dataList) {

                for (EODRecentSectionData dairy : dataList) {
                    List<EODRecentDiaryDetailData> dataDataDetailList = EODRecentDiaryDetailData.getList(dairy.getId(), null);
                    List<EODFoodLogData> foodLogList = new ArrayList<>();
                    for (EODRecentDiaryDetailData item : dataDataDetailList) {
                        EODFoodLogData foodLogData = new EODFoodLogData(dairy.getDietId(), item.getDietItemId(), item.getFoodName(),
                                String.valueOf(item.getFoodQuantity()), item.getPriority(), dairy.getMealType(),
                                dairy.getMealName(), dairy.getTime(), item.getSelectStatus(),
                                item.getContentType(), item.getOther(), String.valueOf(item.getFoodQuantity()));
                        foodLogList.add(foodLogData);
                    }

                    EODContent content = new EODContent(foodLogList, dairy.getTime(), dairy.getMealType(), dairy.getMealName());
                    ArrayList<EODContent> contentList = new ArrayList<>();
                    contentList.add(content);
                    adapter.add(new EODSection(dairy.getTime(), dairy.getMealType(), dairy.getMealName(), contentList, dairy.getLabel(), false));
                }
                emptyTxt.setVisibility(View.GONE);
            } else {
                emptyTxt.setText("Sorry today end of day fill diary not available for you");
                emptyTxt.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            int emptyVisibility = emptyTxt.getVisibility();
            onMethodCallback();
            emptyTxt.setVisibility(emptyVisibility);
        }
    }


    /**
     * Works like an accordion. Tapping a section removes every content row and collapses all
     * sections; if the tapped section was collapsed, its contents are then inserted right after it
     * and it is scrolled to the top. Tapping an expanded section therefore only collapses it. Taps
     * on content rows do nothing, because only SECTION is handled.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        boolean deploy;
        switch (parent.getAdapter().getItemViewType(position)) {
            case ViewType.SECTION:
                EODListAdapter adapter = (EODListAdapter) parent.getAdapter();
                EODSection section = (EODSection) parent.getItemAtPosition(position);

                int j;
                List<Integer> positions = new ArrayList<>();

                List<CellContentTypeInterface> totalCells = adapter.getAllItems();
                // The tapped section's state is captured before the loop below resets every
                // section's expanded flag.
                deploy = !section.isCellExpanded();

                // collapse every section and collect the positions of the expanded contents
                for (CellContentTypeInterface o : totalCells) {
                    if (o.isSection()) {
                        EODSection currentSection = (EODSection) o;
                        currentSection.setCellExpanded(false);
                    } else {
                        // Content rows are first collected by position and removed afterwards, so
                        // the adapter's list is not changed while it is being iterated.
                        j = adapter.getPosition(o);
                        positions.add(j);
                    }
                }


                CellContentTypeInterface foodLogData;
                for (Integer integer : positions) {
                    foodLogData = adapter.getItem(integer);
                    adapter.remove(foodLogData);
                }

                adapter.notifyDataSetChanged();
                // The loop has just cleared the flag, so the captured deploy value alone decides
                // whether to expand.
                if (!section.isCellExpanded() && deploy) {
                    int index = adapter.getPosition(section) + 1;
                    for (EODContent content : section.contents) {
                        // Inserting at the position after the section keeps the contents directly
                        // below their header, in their stored order.
                        adapter.addAt(content, index);
                        index++;
                    }
                    section.setCellExpanded(true);
                    adapter.notifyDataSetChanged();
                    // Scrolls the expanded section to the top of the list over 500 milliseconds.
                    mListView.smoothScrollToPositionFromTop(adapter.getPosition(section), 0, 500);
                }
                break;

        }
    }


    @Override
    public void onClick(View v) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        switch (v.getId()) {

            // Undo takes the last entry from the adapter's undo list, sets its select status back
            // to 0 and removes it from that list, then re-evaluates the record button. With an
            // empty undo list nothing happens.
            case R.id.undo: {
                List<EODFoodLogData> undoItemList = adapter.getUndoItemsList();
                if (undoItemList.size() > 0) {
                    EODFoodLogData itemData = undoItemList.get(undoItemList.size() - 1);
                    itemData.setSelectStatus(0);
                    undoItemList.remove(undoItemList.size() - 1);
                    onMethodCallback();
                    adapter.notifyDataSetChanged();
                }

            }
            break;

            // Shows a confirmation that cannot be cancelled. RECORD gathers the section objects
            // currently in the adapter, skipping content rows, and records them with record type
            // 8, the type the feedback receiver reacts to. The buttons are disabled while the
            // dialog is open, and the dismiss listener re-enables them whenever it closes,
            // including after RECORD.
            case R.id.record: {

                try {

                    dissableMainClick();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

                    builder.setTitle("Record my plan");
                    builder.setMessage("Ensure you have recorded everything correctly.");
                    builder.setPositiveButton("RECORD", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            List<EODSection> finalList = new ArrayList<>();
                            List<CellContentTypeInterface> dataList = ((EODListAdapter) mListView.getAdapter()).getAllItems();
                            for (CellContentTypeInterface content : dataList) {
                                if (content.isSection()) {
                                    finalList.add((EODSection) content);
                                }
                            }

                            recordMeal(finalList, 8);


                        }
                    });

                    dissableMainClick();
                    builder.setNegativeButton("CHANGE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            enableMainClick();
                        }
                    });

                    builder.setCancelable(false);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            enableMainClick();

                        }
                    });
                    builder.create().show();
                } catch (Exception e) {
                    // If building or showing the dialog throws, the buttons are made clickable
                    // again and any progress dialog is closed, so the screen is not left blocked.
                    recordButton.setClickable(true);
                    enableMainClick();
                    hideProgressDialog();

                }

            }
            break;

            // Opens a dialog for adding an empty section with a chosen time and meal type. When
            // the adapter's last row is a section, the time field is preset to two hours after it
            // and the spinner lists the meal types valid for that time. Done checks both fields,
            // appends the section, re-sorts all sections by time and refreshes the record button.
            case R.id.addNewMeal: {

                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.add_meal_eod_dialog, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
                dialogBuilder.setView(dialogView);
                alertDialogAndroid = dialogBuilder.create();

                if (alertDialogAndroid.getWindow() != null) {
                    alertDialogAndroid.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                alertDialogAndroid.show();


                final EditText selectTime = (EditText) dialogView.findViewById(R.id.selectTime);
                final Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);
                dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogAndroid.dismiss();
                    }
                });

                selectTime.setLongClickable(false);
                selectTime.setTextIsSelectable(false);

                // Example: if the last section is at 1:00 PM, the field is preset to 3:00 PM. If
                // the list is empty or ends with an expanded content row, the field and spinner
                // stay blank until a time is picked.
                if (null != adapter && adapter.getAllItems().size() > 0) {
                    CellContentTypeInterface contentType = adapter.getItem(adapter.getAllItems().size() - 1);
                    if (contentType.isSection()) {
                        EODSection section = (EODSection) contentType;
                        String time = DateFormatOperation.addMinutes(section.time, 120, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        selectTime.setText(time);
                        List<String> list = new ArrayList<>();
                        list.addAll(Utils.getMealValidTypeBasedOnTime(adapter, time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext));

                        // This list has no placeholder entry, unlike the one built after picking a
                        // time, so the spinner starts on the first valid meal type.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activityContext, android.R.layout.simple_spinner_item, list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);
                    }
                }
                final Button doneBtn = (Button) dialogView.findViewById(R.id.doneBtn);
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // An empty time and the placeholder text "- select meal type -" are both
                        // rejected with a toast, and the dialog stays open.
                        if (String.valueOf(selectTime.getText()).trim().equalsIgnoreCase("")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal time");
                        } else if (String.valueOf(spinner.getSelectedItem()).equalsIgnoreCase("- select meal type -")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal type");

                        } else {
                            alertDialogAndroid.dismiss();
                            ArrayList<EODContent> list = new ArrayList<>();
                            // The new section gets one empty content with the same time and type;
                            // its meal name and label are empty.
                            list.add(new EODContent(new ArrayList<>(), String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()), ""));
                            adapter.add(new EODSection(String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()),
                                    "", list, "", false));
                            adapter.notifyDataSetChanged();
                            sectionList.clear();
                            // Re-sorting collapses every section and rebuilds the adapter from
                            // sections only, so any expanded content row is removed and the new
                            // section takes its time-ordered place.
                            sectionList = updateSectionListBasedTime(adapter, activityContext);
                            adapter.clear();
                            adapter.addAll(sectionList);
                            adapter.notifyDataSetChanged();
                            onMethodCallback();
                            // Logs an analytics event with the user id, plan type and chosen meal
                            // type.
                            NourishEvent.getInstance().AddNewMealInPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), planType, String.valueOf(spinner.getSelectedItem()));
                        }
                    }
                });


                selectTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is made unclickable while the picker is open so a second tap
                        // cannot open another picker. Both onTimeSet and the dismiss listener
                        // restore it.
                        selectTime.setClickable(false);
                        final Calendar c;


                        // The picker starts at the time already in the field, or at the current
                        // device time when the field is empty, and it runs in 12-hour mode.
                        c = Calendar.getInstance();
                        if (!StringUtil.isNullOrEmpty(String.valueOf(selectTime.getText()))) {
                            Date d = DateFormatOperation.getDateFromString(String.valueOf(selectTime.getText()), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                            c.setTime(d);
                        }

                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(activityContext,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        selectTime.setClickable(true);
                                        // Builds an hour:minute string from the picker and
                                        // converts it to the 12-hour AM/PM form used by section
                                        // times; for example, 14 and 5 give "14:5".
                                        String time = DateFormatOperation.converDateTimeFormat(hourOfDay + ":" + minute, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                                        selectTime.setText(time);
                                        List<String> list = new ArrayList<>();
                                        list.add("- select meal type -");
                                        list.addAll(Utils.getMealValidTypeBasedOnTime(adapter, time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext));

                                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activityContext, android.R.layout.simple_spinner_item, list);
                                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner.setAdapter(dataAdapter);
                                        // When the placeholder plus exactly one valid type are
                                        // offered, the spinner is preset to the Filler entry by
                                        // its index in the list.
                                        if (list.size() == 2) {
                                            int position = list.indexOf("Filler");
                                            spinner.setSelection(position);
                                        }

                                    }
                                }, hour, minute, false);
                        timePickerDialog.setTitle("Select Meal Time");
                        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                selectTime.setClickable(true);
                            }
                        });
                        timePickerDialog.show();
                    }
                });

            }


        }

    }


    /**
     * Handles the delete control in a section row. It first marks that section and every row above
     * it as edited, then asks for confirmation. Yes removes the section object from the adapter,
     * refreshes the record button and rewrites the stored recent list. Clicks whose view no longer
     * maps to a list position are ignored.
     */
    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // get the position data and validate it
            int position = mListView.getPositionForView(v);
            if (position == AdapterView.INVALID_POSITION) {
                return;
            }
            final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {

                case ViewType.SECTION:

                    // Runs before the confirmation, so the sections stay marked as edited even
                    // when the user answers No.
                    updateTillSection(position);
                    final EODSection section = (EODSection) adapter.getItem(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setTitle("Remove " + section.title + "?");
                    builder.setMessage("Are you sure you want to delete this meal from your plan?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            adapter.remove(section);
                            adapter.notifyDataSetChanged();
                            onMethodCallback();
                            saveRecentlyChangedList(adapter, activityContext);
                        }
                    });
                    builder.setNegativeButton("No", null);

                    builder.create().show();
                    break;

            }
        }
    };

    /**
     * For a section that has not been recorded, opens the clock screen with tag 4, the section
     * time in milliseconds and its text. The result comes back under EOD_PLAN_MEAL_TIME_REQUEST
     * and is applied by changeMealTime. Clicks on recorded sections do nothing.
     */
    private final View.OnClickListener mMealTimeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = mListView.getPositionForView(v);
            if (position == AdapterView.INVALID_POSITION) {
                return;
            }
            final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {

                case ViewType.SECTION:

                    final EODSection section = (EODSection) adapter.getItem(position);
                    if (null != section) {
                        if (!section.isRecord()) {
                            String title = "Change meal time";
                            // clock tag 4: change the time of an end of day section
                            Intent intent = NourishClockActivity.newInstance(activityContext,
                                    title, 4,
                                    DateFormatOperation.getDateFromString(section.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM).getTime(),
                                    section.time);

                            startActivityForResult(intent, EOD_PLAN_MEAL_TIME_REQUEST);
                        }

                    }
                    break;

            }
        }
    };

    /**
     * On a content row, opens the add-item screen with the row's items keyed by food name, along
     * with the meal type, name and time; the edited map returns under ADD_ITEM_REQUEST. Because
     * the map is keyed by name, two items with the same food name in one row are sent as one, the
     * later one.
     */
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // get the position data and validate it
            int position = mListView.getPositionForView(v);
            if (position == AdapterView.INVALID_POSITION) {
                return;
            }
            final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {

                case ViewType.SECTION:
                    final EODSection section = (EODSection) adapter.getItem(position);
                    section.contents.get(0).foodLogList.contains("");
                    break;
                case ViewType.CONTENT:
                    // Marks the content's own section and all sections above it as edited before
                    // handing the items to the add-item screen.
                    updateTillSection(position);
                    EODContent content = (EODContent) adapter.getItem(position);
                    HashMap<String, EODFoodLogData> itemWithQuantity = new HashMap<>();
                    for (EODFoodLogData foodLog : content.foodLogList) {
                        itemWithQuantity.put(foodLog.getFoodName(), foodLog);
                    }

                    Intent intent = new Intent(activityContext, EODAddItemActivity.class);
                    intent.putExtra("mealType", content.mealType);
                    intent.putExtra("mealName", content.mealName);
                    intent.putExtra("time", content.time);
                    intent.putExtra("itemWithQuantity", itemWithQuantity);
                    startActivityForResult(intent, ADD_ITEM_REQUEST);

                    break;

            }
        }
    };


    /**
     * Shifts sections by the difference between the old and new time, then re-sorts and saves the
     * list. newTime arrives in 24-hour form and is converted to the 12-hour form of sectionTime.
     * Walking sections in list order, shifting starts at the first section whose time equals
     * sectionTime and continues through every later section, skipping recorded ones. When
     * changeGlobal is false, only the first unrecorded section from that point moves. It returns
     * without changes for a missing adapter, empty times or an unchanged time.
     */
    private void changeMealTime(String sectionTime, String newTime, boolean changeGlobal) {

        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        if (null == adapter || StringUtil.isNullOrEmpty(sectionTime) || StringUtil.isNullOrEmpty(newTime)) {
            return;
        }

        newTime = DateFormatOperation.converDateTimeFormat(newTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
        if (sectionTime.equalsIgnoreCase(newTime)) {

            return;
        }

        // diff is the value calculateTimeDifference gives from the old time to the new one, and it
        // is added to every shifted section. For example, if diff is 45, a later 4:00 PM section
        // becomes 4:45 PM.
        int diff = DateFormatOperation.calculateTimeDifference(sectionTime, newTime, "Minutes", activityContext, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM,
                DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);


        List<CellContentTypeInterface> totalCells = ((EODListAdapter) mListView.getAdapter()).getAllItems();
        boolean markFlag = false;
        for (CellContentTypeInterface o : totalCells) {
            if (!o.isSection()) {
                continue;
            }
            EODSection currentSection = (EODSection) o;
            List<EODContent> contents = currentSection.contents;

            // once the changed section is reached, the following sections are shifted too
            if (sectionTime.equalsIgnoreCase(currentSection.time)) {
                markFlag = true;
            }

            if (markFlag) {
                if (currentSection.isRecord()) {
                    continue;
                }
                currentSection.time = DateFormatOperation.addMinutes(currentSection.time, diff, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                for (EODContent content : contents) {
                    // Each content of a moved section, and every item in it, takes the section's
                    // new time. Later lookups match items to sections by time, so these must stay
                    // equal.
                    content.time = currentSection.time;
                    for (EODFoodLogData foodLog : content.foodLogList) {
                        foodLog.setTime(content.time);
                    }
                }

                if (!changeGlobal) {
                    break;
                }
            }

        }


        adapter.notifyDataSetChanged();
        sectionList.clear();
        // After the times change, the sections are collapsed and re-sorted by time; the adapter is
        // then refilled with sections only, and the result is saved.
        sectionList = updateSectionListBasedTime(adapter, activityContext);
        adapter.clear();
        adapter.addAll(sectionList);
        adapter.notifyDataSetChanged();
        saveRecentlyChangedList(adapter, activityContext);

    }

    /**
     * Standard callback
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For ADD_ITEM_REQUEST, the returned map replaces the items of the section whose time
        // equals the returned time; a missing map is ignored. For EOD_PLAN_MEAL_TIME_REQUEST, only
        // clock tag 4 is applied, using the old section time, the change-global flag and the new
        // 24-hour time from the clock screen. Results other than RESULT_OK are ignored.
        if (requestCode == ADD_ITEM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                HashMap<String, EODFoodLogData> itemWithQuantity =
                        (HashMap<String, EODFoodLogData>) data.getSerializableExtra("itemWithQuantity");

                String time = data.getStringExtra("time");
                if (itemWithQuantity != null) {
                    updateItemsCallBack(itemWithQuantity, time, activityContext);
                }
            }
        } else if (requestCode == EOD_PLAN_MEAL_TIME_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String meal_time = data.getStringExtra("extra_clock_time");
                int clockTag = data.getIntExtra("extra_clock_tag", -1);

                if (clockTag == 4) {
                    String oldMealTime = data.getStringExtra("extra_clock_eodsection_time");
                    boolean changeGlobal = data.getBooleanExtra("extra_clock_eodsection_change_global", false);
                    changeMealTime(oldMealTime, meal_time, changeGlobal);
                }


            }
        }
    }


    /**
     * Shows the record button only when at least one section exists and some item in any section
     * has a select status of 1. It always hides the empty text, which is why callers that may show
     * that text save and restore its visibility around this call.
     */
    @Override
    public void onMethodCallback() {


        boolean allFields = false;
        int counter = 0;
        List<CellContentTypeInterface> totalCells = ((EODListAdapter) mListView.getAdapter()).getAllItems();

        for (CellContentTypeInterface o : totalCells) {
            if (o.isSection()) {
                counter++;
                EODSection currentSection = (EODSection) o;
                List<EODContent> contents = currentSection.contents;

                for (EODContent content : contents) {
                    List<EODFoodLogData> foodLogList = content.foodLogList;
                    for (EODFoodLogData foodData : foodLogList) {
                        if (foodData.getSelectStatus() == 1) {
                            allFields = true;
                        }
                    }
                }

            }
        }

        if (counter > 0) {


            if (allFields == true) {
                recordButton.setVisibility(View.VISIBLE);
            } else {
                recordButton.setVisibility(View.GONE);
            }

        } else {
            recordButton.setVisibility(View.GONE);
        }

        emptyTxt.setVisibility(View.GONE);
    }

    /**
     * After an increase, keeps the day's total of that food or food group within its limit by
     * trimming the same food in later sections. Names in the snack, vegetable and milk lists are
     * first mapped to their group key, and foods with no limit are left unchanged. Quantities up
     * to and including the edited section are summed as they are. From the next section on, any
     * amount that pushes the running total over the limit is cut, down to zero at most.
     */
    @Override
    public void onItemQuantityAdd(EODFoodLogData itemData) {

        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }
        String key = itemData.getFoodName();

        // The three group checks run in order, so a name present in more than one list ends with
        // the key of the last list that contains it.
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(key)) {
            key = "Snack";
        }
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(key)) {
            key = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(key)) {
            key = "Skimmed Milk/Curds";
        }
        if (quantityLimit.containsKey(key)) {

            float maxQuantity = quantityLimit.get(key);
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> totalCells = adapter.getAllItems();
            boolean markFlag = false;
            float currentFoodCal = 0;
            for (CellContentTypeInterface o : totalCells) {
                if (o.isSection()) {
                    EODSection currentSection = (EODSection) o;
                    List<EODContent> contents = currentSection.contents;

                    for (EODContent content : contents) {
                        List<EODFoodLogData> foodLogList = content.foodLogList;
                        for (EODFoodLogData foodLog : foodLogList) {

                            String key1 = foodLog.getFoodName();

                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(key1)) {
                                key1 = "Snack";
                            }
                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(key1)) {
                                key1 = "Vegetables";
                            }
                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(key1)) {
                                key1 = "Skimmed Milk/Curds";
                            }


                            if (key1.equalsIgnoreCase(key)) {
                                // Example with a limit of 4: sections hold 2, 1.5 (edited) and 2.
                                // The total reaches 3.5 at the edited section; the next one adds 2
                                // for 5.5, an excess of 1.5, so that item is cut to 0.5 and the
                                // total returns to 4. An item whose excess exceeds its own amount
                                // is set to 0.
                                currentFoodCal = currentFoodCal + Float.parseFloat(foodLog.getFoodQuantity());
                                // reduce later meals so the total stays within the limit
                                if (markFlag && (currentFoodCal > maxQuantity)) {
                                    float f = Float.parseFloat(foodLog.getFoodQuantity());
                                    f = currentFoodCal - maxQuantity;
                                    float quantityValue;
                                    if ((Float.parseFloat(foodLog.getFoodQuantity()) - f) > 0) {
                                        quantityValue = (Float.parseFloat(foodLog.getFoodQuantity()) - f);
                                    } else {
                                        quantityValue = 0;
                                    }
                                    currentFoodCal = currentFoodCal - (Float.parseFloat(foodLog.getFoodQuantity()));
                                    foodLog.setFoodQuantity(String.valueOf(quantityValue));
                                    currentFoodCal = currentFoodCal + quantityValue;

                                }
                            }

                        }
                    }
                    // Sections up to and including the edited one are flagged tillEdited. markFlag
                    // is set only after the section whose time equals the item's time has been
                    // processed, so trimming starts with the following section.
                    if (markFlag == false) {
                        currentSection.setTillEdited(true);
                    }
                    if (currentSection.time.equalsIgnoreCase(itemData.getTime())) {
                        markFlag = true;
                    }

                }
            }

            adapter.notifyDataSetChanged();
            // Stores the change. The first quantity change rewrites the whole recent list; after
            // that, only stored rows with the edited item's time and food name get its new
            // quantity.
            updateRecentlyChangedList(adapter, (EODFoodLogData) SerialUtils.cloneObject(itemData), activityContext);

        }

    }

    /**
     * After a decrease, recomputes later sections for that food or food group. Items up to and
     * including the edited section add their current quantities to the running total. Each later
     * item is first reset to its planned quantity and then cut by any excess over the limit, so
     * amounts trimmed by an earlier increase can grow back.
     */
    @Override
    public void onItemQuantityMinus(EODFoodLogData itemData) {
        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }

        String key = itemData.getFoodName();

        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(key)) {
            key = "Snack";
        }
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(key)) {
            key = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(key)) {
            key = "Skimmed Milk/Curds";
        }

        if (quantityLimit.containsKey(key)) {

            float maxQuantity = quantityLimit.get(key);
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> totalCells = adapter.getAllItems();
            boolean markFlag = false;
            float currentFoodCal = 0;
            for (CellContentTypeInterface o : totalCells) {
                if (o.isSection()) {
                    EODSection currentSection = (EODSection) o;
                    List<EODContent> contents = currentSection.contents;

                    for (EODContent content : contents) {
                        List<EODFoodLogData> foodLogList = content.foodLogList;
                        for (EODFoodLogData foodLog : foodLogList) {

                            String key1 = foodLog.getFoodName();


                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(key1)) {
                                key1 = "Snack";
                            }
                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(key1)) {
                                key1 = "Vegetables";
                            }
                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(key1)) {
                                key1 = "Skimmed Milk/Curds";
                            }


                            if (key1.equalsIgnoreCase(key)) {
                                if (markFlag) {
                                    // restore later meals to their planned quantity, capped by the limit
                                    currentFoodCal = currentFoodCal + Float.parseFloat(foodLog.getConstantQuantity());
                                    // Example with a limit of 4: earlier items total 2.5 after the
                                    // decrease. A later item planned at 2 is restored to 2, giving
                                    // 4.5, an excess of 0.5, so it is set to 1.5.
                                    foodLog.setFoodQuantity(String.valueOf(Float.parseFloat(foodLog.getConstantQuantity())));
                                    if (markFlag && (currentFoodCal > maxQuantity)) {
                                        float f = Float.parseFloat(foodLog.getFoodQuantity());
                                        float quantityValue;
                                        f = currentFoodCal - maxQuantity;
                                        if ((Float.parseFloat(foodLog.getFoodQuantity()) - f) > 0) {
                                            quantityValue = (Float.parseFloat(foodLog.getFoodQuantity()) - f);
                                        } else {
                                            quantityValue = 0;
                                        }
                                        currentFoodCal = currentFoodCal - (Float.parseFloat(foodLog.getConstantQuantity()));

                                        foodLog.setFoodQuantity(String.valueOf(quantityValue));
                                        currentFoodCal = currentFoodCal + quantityValue;

                                    }
                                } else {
                                    float quantityValue = Float.parseFloat(foodLog.getFoodQuantity());
                                    currentFoodCal = currentFoodCal + quantityValue;
                                }

                            }

                        }
                    }
                    if (markFlag == false) {
                        currentSection.setTillEdited(true);
                    }
                    if (currentSection.time.equalsIgnoreCase(itemData.getTime())) {
                        markFlag = true;
                    }

                }
            }

            adapter.notifyDataSetChanged();
            updateRecentlyChangedList(adapter, (EODFoodLogData) SerialUtils.cloneObject(itemData), activityContext);


        }
    }

    /**
     * Sends increases and decreases from the adapter to their handlers; both trim the following
     * sections and store the change.
     */
    @Override
    public void onQuantityChange(EODFoodLogData data, boolean add) {
        if (add) {
            onItemQuantityAdd(data);
        } else {
            onItemQuantityMinus(data);
        }
    }

    @Override
    public void onRecord(EODSection sections) {
    }

    @Override
    public void onMealNameChange(EODContent foodLogData) {

        // Trims later sections for each item of the changed content, marks the rows up to that
        // content's position as edited, and saves the recent list. The record button is not
        // re-evaluated here.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<EODFoodLogData> foodLogList = foodLogData.foodLogList;
        for (EODFoodLogData foodLog : foodLogList) {
            updateDownMealQuantity(foodLog, activityContext);
        }
        int position = adapter.getPosition(foodLogData);
        updateTillSection(position);
        adapter.notifyDataSetChanged();
        saveRecentlyChangedList(adapter, activityContext);
    }

    @Override
    public void onMealTypeChange(EODSection sections, EODContent content, String title, int position) {


        // If the section's type changes to a different title, the section swaps its type, meal
        // name, label and items with a partner section; if no partner is found, it is cleared to
        // the new type. For a main meal title, the partner is the last section already carrying
        // that title. For Filler, the partner is the first Filler attached to the section's
        // current main meal.
        if (!(sections.title.equalsIgnoreCase(title))) {
            updateTillSection(position);
            List<String> titleList = new ArrayList<>();
            String mainTitle = sections.title;
            String mainMealName = sections.mealName;
            String mainTime = sections.label;
            List<EODFoodLogData> mainFoodLogList = sections.contents.get(0).foodLogList;
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> totalCells = adapter.getAllItems();

            List<EODSection> breakfastSection = new ArrayList<>();
            List<EODSection> lunchSection = new ArrayList<>();
            List<EODSection> snackSection = new ArrayList<>();
            List<EODSection> dinnerSection = new ArrayList<>();

            for (CellContentTypeInterface o : totalCells) {
                if (o.isSection()) {
                    EODSection currentSection = (EODSection) o;
                    titleList.add(currentSection.title);
                }
            }

            boolean addBreakFastFiller = false;
            boolean addLunchFiller = false;
            boolean addSnackFiller = false;
            boolean addDinnerFiller = false;

            // Sets the starting owner for Filler sections that come before any main meal: the
            // first meal that exists in the order Breakfast, Lunch, Evening Snack, Dinner. For
            // example, with no Breakfast but a Lunch present, only the lunch flag starts out true.
            addDinnerFiller = titleList.contains("Breakfast") ? false : titleList.contains("Lunch") ? false : titleList.contains("Evening Snack") ? false : titleList.contains("Dinner") ? true : false;

            addSnackFiller = titleList.contains("Breakfast") ? false : titleList.contains("Lunch") ? false : titleList.contains("Evening Snack") ? true : false;

            addLunchFiller = titleList.contains("Breakfast") ? false : titleList.contains("Lunch") ? true : false;

            addBreakFastFiller = titleList.contains("Breakfast") ? true : false;

            // assign every filler to the main meal it belongs to
            for (CellContentTypeInterface o : totalCells) {
                if (o.isSection()) {
                    EODSection currentSection = (EODSection) o;

                    // Each Filler goes into the list of every meal whose flag is on when it is
                    // reached. Passing a main meal turns on the next existing main meal's flag,
                    // and passing Lunch, Evening Snack or Dinner turns off earlier flags. So a
                    // Filler between Breakfast and Lunch lands in both the breakfast and lunch
                    // lists.
                    if (currentSection.title.equalsIgnoreCase("Filler")) {
                        if (addBreakFastFiller)
                            breakfastSection.add(currentSection);
                        if (addLunchFiller)
                            lunchSection.add(currentSection);
                        if (addSnackFiller)
                            snackSection.add(currentSection);
                        if (addDinnerFiller)
                            dinnerSection.add(currentSection);
                    } else if (currentSection.title.equalsIgnoreCase("Breakfast")) {

                        if (titleList.contains("Lunch")) {
                            addLunchFiller = true;
                        } else if (titleList.contains("Evening Snack")) {
                            addSnackFiller = true;
                        } else if (titleList.contains("Dinner")) {
                            addDinnerFiller = true;
                        }


                    } else if (currentSection.title.equalsIgnoreCase("Lunch")) {
                        addBreakFastFiller = false;

                        if (titleList.contains("Evening Snack")) {
                            addSnackFiller = true;
                        } else if (titleList.contains("Dinner")) {
                            addDinnerFiller = true;
                        }

                    } else if (currentSection.title.equalsIgnoreCase("Evening Snack")) {
                        addLunchFiller = false;

                        addBreakFastFiller = false;

                        if (titleList.contains("Dinner")) {
                            addDinnerFiller = true;
                        }

                    } else if (currentSection.title.equalsIgnoreCase("Dinner")) {
                        addBreakFastFiller = false;
                        addLunchFiller = false;
                        addSnackFiller = false;


                    }

                }
            }


            EODSection swapSection = null;
            EODContent swapContent = null;

            // Looks for the swap partner. For a main meal title, the loop keeps overwriting, so
            // the last section with that title is chosen. For Filler, the first entry in the list
            // of the section's original meal is chosen on every pass, so the result is the same.
            for (CellContentTypeInterface o : totalCells) {
                if (o.isSection()) {
                    EODSection currentSection = (EODSection) o;
                    if (!title.equalsIgnoreCase("Filler")) {
                        if (title.equalsIgnoreCase(currentSection.title)) {
                            if (titleList.contains(title)) {
                                swapContent = currentSection.contents.size() >= 0 ? currentSection.contents.get(0) : null;
                                swapSection = currentSection;
                            }
                        }
                    }

                    if (title.equalsIgnoreCase("Filler")) {
                        if (mainTitle.equalsIgnoreCase("Breakfast")) {
                            if (breakfastSection.size() > 0) {
                                swapSection = breakfastSection.get(0);
                                swapContent = swapSection.contents.get(0);
                            }
                        } else if (mainTitle.equalsIgnoreCase("Lunch")) {
                            if (lunchSection.size() > 0) {
                                swapSection = lunchSection.get(0);
                                swapContent = swapSection.contents.get(0);
                            }
                        } else if (mainTitle.equalsIgnoreCase("Evening Snack")) {
                            if (snackSection.size() > 0) {
                                swapSection = snackSection.get(0);
                                swapContent = swapSection.contents.get(0);
                            }
                        } else if (mainTitle.equalsIgnoreCase("Dinner")) {
                            if (dinnerSection.size() > 0) {
                                swapSection = dinnerSection.get(0);
                                swapContent = swapSection.contents.get(0);
                            }
                        }
                    }


                }
            }

            // A swap needs a partner that is not the edited section itself. Otherwise the edited
            // section is cleared to the new title in the branch below.
            if (swapSection != null && swapContent != null && sections != swapSection) {


                String sTitle = swapSection.title;
                String smName = swapSection.mealName;
                String sTime = swapSection.label;
                List<EODFoodLogData> sFoodList = swapSection.contents.get(0).foodLogList;


                for (CellContentTypeInterface o : totalCells) {
                    if (o.isSection()) {
                        EODSection currentSection = (EODSection) o;
                        // Special case: when Breakfast is changed to Lunch, the edited section's
                        // item list is emptied and the former Lunch section becomes an empty
                        // Filler instead of receiving the breakfast items. mainTitle becomes
                        // Filler on the first pass, so this runs at most once.
                        if (mainTitle.equalsIgnoreCase("Breakfast")) {
                            if (sTitle.equalsIgnoreCase("Lunch")) {
                                mainFoodLogList.clear();
                                mainTitle = "Filler";
                                mainMealName = "";
                                mainTime = "";
                            }
                        }

                        if (currentSection == sections) {

                            // The edited section takes the partner's title, name, label and item
                            // list, and its first content is updated to match. Only the first
                            // content of each section is swapped.
                            currentSection.title = sTitle;
                            currentSection.mealName = smName;
                            currentSection.label = sTime;
                            currentSection.contents.get(0).foodLogList = sFoodList;
                            currentSection.contents.get(0).mealName = smName;
                            currentSection.contents.get(0).mealType = sTitle;

                        } else if (currentSection == swapSection) {

                            swapSection.title = mainTitle;
                            swapSection.mealName = mainMealName;
                            swapSection.label = mainTime;
                            swapSection.contents.get(0).foodLogList = mainFoodLogList;
                            swapSection.contents.get(0).mealName = mainMealName;
                            swapSection.contents.get(0).mealType = mainTitle;

                        }

                    }
                }

                adapter.notifyDataSetChanged();
                saveRecentlyChangedList(adapter, activityContext);


            } else if (sections != null && content != null) {
                // With no partner, the edited section takes the new title with an empty meal name
                // and label, and its first content's items are cleared in place.
                for (CellContentTypeInterface o : totalCells) {
                    if (o.isSection()) {
                        EODSection currentSection = (EODSection) o;
                        if (currentSection == sections) {
                            currentSection.title = title;
                            currentSection.mealName = "";
                            currentSection.label = "";
                            currentSection.contents.get(0).foodLogList.clear();
                            currentSection.contents.get(0).mealName = "";
                            currentSection.contents.get(0).mealType = title;
                        }
                    }
                }


                adapter.notifyDataSetChanged();
                saveRecentlyChangedList(adapter, activityContext);
            }
        }


    }

    @Override
    public void onDeleteItem(EODSection sections) {
        // The adapter has already changed its rows; only the stored recent list is rewritten here.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        saveRecentlyChangedList(adapter, activityContext);
    }

    @Override
    public void onMoveItem(EODSection sections) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        saveRecentlyChangedList(adapter, activityContext);

    }


    /**
     * Row types that the click handlers compare against the adapter's getItemViewType result.
     */
    public static class ViewType {
        public static final int SECTION = 0;
        public static final int CONTENT = 1;
    }

    /**
     * Record log meal
     */
    private void recordMeal(List<EODSection> sections, int recordType) {
        // Builds one MealSection per section not yet recorded. The section's 12-hour time is
        // converted to 24-hour form and joined to the current date to form the due date. Only
        // items with a select status of 1 and a quantity above 0 are kept, and only the first
        // content of each section is read. A section with no such items is skipped and stays
        // unrecorded. A section with items is marked recorded before the save call, so a second
        // RECORD skips it.
        String date = NourishPreferences.getCurrentDate(activityContext);
        String dietId = NourishPreferences.getDietId(activityContext);
        List<MealSection> finalSection = new ArrayList<>();
        for (EODSection section : sections) {
            if (section.isRecord()) {
                continue;
            }
            String time = DateFormatOperation.converDateTimeFormat(section.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS);
            Date dueDate = DateFormatOperation.getDateFromString(date + " " + time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
            MealSection mealSection = new MealSection(-1L, section.title, time, date, new ArrayList<>(), new ArrayList<>(), dueDate);
            if (section.contents.size() > 0) {
                List<MealSection.FoodItem> foodItemList = new ArrayList<>();
                for (EODFoodLogData t : section.contents.get(0).foodLogList) {
                    if (t.getSelectStatus() == 1 && (Double.valueOf(t.getFoodQuantity()) > 0)) {
                        MealSection.FoodItem foodItem = new MealSection.FoodItem(t.getFoodName(), Double.valueOf(t.getFoodQuantity()), t.getContentType()
                                , t.getPriority(), mealSection, t.getOther().equalsIgnoreCase("0"));
                        foodItemList.add(foodItem);
                    }
                }

                mealSection.foodItems = foodItemList;
                if (foodItemList.size() > 0) {
                    finalSection.add(mealSection);
                    section.setRecord(true);
                }
            }
        }


        // The progress dialog is not closed in this method. InstantFeedbackReceiver hides it when
        // the broadcast arrives. When no section has anything to record, an analytics event and a
        // toast are issued and the buttons are re-enabled instead.
        if (finalSection.size() > 0) {
            progressDialog = ProgressDialog.show(activityContext, "", "Recording... ");
            progressDialog.setCancelable(false);

            // A successful save logs an analytics event; an unsuccessful one logs nothing.
            boolean success = FoodEntry.recordFoodEntry(finalSection, date, dietId, recordType, activityContext);
            if (success) {
                NourishEvent.getInstance().EndOfDayFillingWithoutPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), planType, "YES", "Record Successfully");
            }
        } else {
            NourishEvent.getInstance().EndOfDayFillingWithoutPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), planType, "NO", "Data Not Available");
            ToastHelper.showLongMessage(activityContext, "This meal not contain any food");
            enableMainClick();

        }

    }

    /**
     * Sets tillEdited on every section at or above the given adapter position. A position past the
     * end marks every section, and a negative position marks none.
     */
    private void updateTillSection(int position) {
        List<CellContentTypeInterface> totalCells = ((EODListAdapter) mListView.getAdapter()).getAllItems();
        for (int i = 0; i < totalCells.size(); i++) {
            if (i <= position) {
                CellContentTypeInterface o = totalCells.get(i);
                if (o.isSection()) {
                    EODSection currentSection = (EODSection) o;
                    currentSection.setTillEdited(true);
                }
            }
        }

    }

    /**
     * Callback
     *
     * @param itemWithQuantity addItem with Quantity
     */
    public void updateItemsCallBack(HashMap<String, EODFoodLogData> itemWithQuantity, String time, Context context) {


        // Replaces the items of each section whose time matches with the map's values, removing
        // each entry from the map as it is added. Only the first content of the first matching
        // section therefore receives the items; any later match is left empty. The items follow
        // HashMap iteration order, and each one is trimmed against its limit as it is added.
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> totalCells = adapter.getAllItems();


        for (CellContentTypeInterface o : totalCells) {
            if (o.isSection()) {
                EODSection currentSection = (EODSection) o;
                if (currentSection.time.equalsIgnoreCase(time)) {
                    for (EODContent content : currentSection.contents) {
                        content.foodLogList.clear();
                        Iterator<Map.Entry<String, EODFoodLogData>> iterator = itemWithQuantity.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, EODFoodLogData> entry = iterator.next();
                            content.foodLogList.add(entry.getValue());
                            updateDownMealQuantity(entry.getValue(), context);
                            iterator.remove();
                        }

                    }

                }
            }
        }

        adapter.notifyDataSetChanged();
        onMethodCallback();
        saveRecentlyChangedList(adapter, context);

    }


    /**
     * Applies the same trimming as onItemQuantityAdd but does not mark sections as edited or save
     * anything. It sums the item's food or food group in list order and cuts any excess only in
     * sections after the one whose time equals the item's time.
     */
    private void updateDownMealQuantity(EODFoodLogData logData, Context context) {

        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }
        String key = logData.getFoodName();

        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(key)) {
            key = "Snack";
        }
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(key)) {
            key = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(key)) {
            key = "Skimmed Milk/Curds";
        }

        if (quantityLimit.containsKey(key)) {

            float maxQuantity = quantityLimit.get(key);
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> totalCells = adapter.getAllItems();
            boolean markFlag = false;
            float currentFoodCal = 0;
            for (CellContentTypeInterface o : totalCells) {
                if (o.isSection()) {
                    EODSection currentSection = (EODSection) o;
                    List<EODContent> contents = currentSection.contents;

                    for (EODContent content : contents) {
                        List<EODFoodLogData> foodLogList = content.foodLogList;
                        for (EODFoodLogData foodLog : foodLogList) {

                            String key1 = foodLog.getFoodName();

                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(key1)) {
                                key1 = "Snack";
                            }
                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(key1)) {
                                key1 = "Vegetables";
                            }
                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(key1)) {
                                key1 = "Skimmed Milk/Curds";
                            }


                            if (key1.equalsIgnoreCase(key)) {
                                currentFoodCal = currentFoodCal + Float.parseFloat(foodLog.getFoodQuantity());
                                if (markFlag && (currentFoodCal > maxQuantity)) {
                                    float f = Float.parseFloat(foodLog.getFoodQuantity());
                                    f = currentFoodCal - maxQuantity;
                                    float quantityValue;
                                    if ((Float.parseFloat(foodLog.getFoodQuantity()) - f) > 0) {
                                        quantityValue = (Float.parseFloat(foodLog.getFoodQuantity()) - f);
                                    } else {
                                        quantityValue = 0;
                                    }
                                    currentFoodCal = currentFoodCal - (Float.parseFloat(foodLog.getFoodQuantity()));
                                    foodLog.setFoodQuantity(String.valueOf(quantityValue));
                                    currentFoodCal = currentFoodCal + quantityValue;

                                }
                            }

                        }
                    }
                    if (currentSection.time.equalsIgnoreCase(logData.getTime())) {
                        markFlag = true;
                    }

                }
            }

        }
    }


    /**
     * Returns only the section rows, collapsed and sorted by today's date plus their time.
     * Sections that DateFormatOperation.checkNightEntry flags are moved after the rest, keeping
     * the sorted order within each group. An unparsable time leaves dateTime null, and the
     * comparator returns 0 for any pair that involves it.
     */
    private List<EODSection> updateSectionListBasedTime(EODListAdapter adapter, Context context) {
        List<EODSection> list = new ArrayList<>();
        List<CellContentTypeInterface> totalCells = adapter.getAllItems();
        for (CellContentTypeInterface o : totalCells) {
            if (o.isSection()) {
                EODSection currentSection = (EODSection) o;
                if (currentSection.isCellExpanded()) {
                    currentSection.setCellExpanded(false);
                }

            }
        }

        adapter.notifyDataSetChanged();

        for (CellContentTypeInterface o : totalCells) {
            if (o.isSection()) {
                EODSection currentSection = (EODSection) o;
                list.add(currentSection);
            }
        }

        for (EODSection section : list) {
            try {
                section.dateTime = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(NourishPreferences.getCurrentDate(context) + " " + section.time);
            } catch (ParseException e) {
                e.printStackTrace();
                section.dateTime = null;
            }
        }

        // Example: 9:00 PM, 8:00 AM and 12:30 AM sort as 12:30 AM, 8:00 AM, 9:00 PM; if 12:30 AM
        // counts as a night entry, it then moves to the end.
        Collections.sort(list, new Comparator<EODSection>() {
            @Override
            public int compare(EODSection lhs, EODSection rhs) {
                if (lhs.dateTime != null && rhs.dateTime != null) {
                    return lhs.dateTime.compareTo(rhs.dateTime);
                }
                return 0;
            }
        });


        // night entries are moved behind the day entries
        List<EODSection> nightPlan = new ArrayList<>();
        List<EODSection> dayPlan = new ArrayList<>();
        for (EODSection section : list) {
            if (DateFormatOperation.checkNightEntry(context, section.dateTime, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                nightPlan.add(section);

            } else {
                dayPlan.add(section);
            }

        }

        list.clear();
        list.addAll(dayPlan);
        list.addAll(nightPlan);

        return list;
    }


    /**
     * Rewrites today's stored recent data from the adapter. It deletes the detail rows of the
     * existing sections, then those sections for the user, date and diet, and saves every adapter
     * section and its items in list order. The list view is disabled during the write and enabled
     * again at the end or on an exception. It returns without changes if the adapter, the list
     * view or the context is null.
     */
    private void saveRecentlyChangedList(EODListAdapter adapter, Context context) {
        if (null == adapter || mListView == null || context == null)
            return;
        mListView.setEnabled(false);
        mListView.setClickable(false);
        List<EODRecentSectionData> dataList = EODRecentSectionData.getList(NourishPreferences.getUserId(context),
                NourishPreferences.getDietId(context), NourishPreferences.getCurrentDate(context));
        if (null != dataList) {

            for (EODRecentSectionData dairy : dataList) {
                // Detail rows are deleted first, while their parent section ids can still be read
                // from the section rows.
                EODRecentDiaryDetailData.deleteAll(EODRecentDiaryDetailData.class, "section_id = ?", String.valueOf(dairy.getId()));
            }

        }
        EODRecentSectionData.deleteAll(EODRecentSectionData.class, "clinic_id = ? and date = ? and diet_id = ?",
                NourishPreferences.getUserId(context), NourishPreferences.getCurrentDate(context), NourishPreferences.getDietId(context));


        try {
            List<CellContentTypeInterface> finalList = adapter.getAllItems();
            synchronized (finalList) {

                for (CellContentTypeInterface cell : finalList) {
                    if (cell.isSection()) {
                        EODSection section = (EODSection) cell;

                        EODRecentSectionData sectionData = new EODRecentSectionData(NourishPreferences.getUserId(context), NourishPreferences.getDietId(context),
                                NourishPreferences.getCurrentDate(context), section.time, section.label, section.title, section.mealName, section.isRecord());
                        // Each section is saved before its items so that its generated id is
                        // available as their section id.
                        sectionData.save();

                        for (EODContent foodLog : section.contents) {
                            for (EODFoodLogData foodData : foodLog.foodLogList) {
                                EODRecentDiaryDetailData detailData = new EODRecentDiaryDetailData(sectionData.getId(), foodData.getDietItemId(),
                                        foodData.getFoodName(), foodData.getFoodQuantity(),
                                        foodData.getContentType(), foodData.getOther(), foodData.getSelectStatus(),
                                        foodData.getPriority());
                                detailData.save();
                            }
                        }
                    }
                }


                mListView.setEnabled(true);
                mListView.setClickable(true);
            }
        } catch (Exception e) {
            mListView.setEnabled(true);
            mListView.setClickable(true);
            Log.d(TAG, e.getMessage());
        }

    }

    /**
     * Rewrites everything when nothing is stored yet for today, or on the first change while
     * lastModifiedFlag is still set. Otherwise, only the stored rows matching the item's section
     * time and food name are updated in place with its quantity. Because && binds before ||, a
     * null stored list on later calls takes the in-place path.
     */
    private void updateRecentlyChangedList(EODListAdapter adapter, EODFoodLogData data, Context context) {
        if (context == null)
            return;
        List<EODRecentSectionData> dataList = EODRecentSectionData.getList(NourishPreferences.getUserId(context),
                NourishPreferences.getDietId(context), NourishPreferences.getCurrentDate(context));

        if (null != dataList && dataList.size() == 0 || lastModifiedFlag) {
            lastModifiedFlag = false;
            saveRecentlyChangedList(adapter, context);
        } else {
            if (null != data) {
                List<EODRecentSectionData> recentSectionDataList = EODRecentSectionData.getListByTime(NourishPreferences.getUserId(context),
                        NourishPreferences.getDietId(context), NourishPreferences.getCurrentDate(context), data.getTime());
                if (null != recentSectionDataList) {

                    for (EODRecentSectionData sectionData : recentSectionDataList) {
                        List<EODRecentDiaryDetailData> detailDataList = EODRecentDiaryDetailData.getList(sectionData.getId(), data.getFoodName());
                        for (EODRecentDiaryDetailData detailData : detailDataList) {
                            detailData.setFoodQuantity(data.getFoodQuantity());
                            detailData.save();
                        }

                    }
                }
            }
        }
    }


    /**
     * Handles the broadcast that ends a recording. For any record type, it re-enables the buttons
     * and hides the progress dialog. Only for type 8, the value recordMeal receives from the
     * record button, does it show a success dialog. Its Okay button pops this fragment's and the
     * plan fragment's back-stack entries inclusively. It then asks the activity to show the stats
     * screen, on the instant-feedback tab when the broadcast flagged new feedback and otherwise on
     * the quota tab.
     */
    private class InstantFeedbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED")) {

                List<MealSection> sections = (List<MealSection>) intent.getSerializableExtra("extra_meal_section_list");
                boolean newFeedBackTrigger = intent.getBooleanExtra("extra_new_feedback_trigger", false);
                int recordType = intent.getIntExtra("extra_meal_record_type", -1);
                enableMainClick();
                hideProgressDialog();
                if (recordType == 8) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setTitle("Success!");
                    builder.setMessage("Your plan recorded successfully");
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            try {

                                // If the context is not a FragmentActivity, the cast fails and is
                                // only logged; the stats screen is still requested afterwards.
                                FragmentManager fm = ((FragmentActivity) activityContext).getSupportFragmentManager();

                                fm.popBackStack(NourishConstants.Tag.END_OF_DAY_FILLING_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                fm.popBackStack(NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } catch (ClassCastException e) {
                                Log.d("", "Can't get the fragment manager with this");
                            }
                            if (fragmentChangeListener != null) {
                                if (newFeedBackTrigger) {
                                    fragmentChangeListener.showStatsFragment(StatsFragment.StatsTab.INSTANT_FEEDBACK_TAB);
                                } else {
                                    fragmentChangeListener.showStatsFragment(StatsFragment.StatsTab.QUOTA_REMAINING_TAB);
                                }
                            }

                        }
                    });

                    builder.setCancelable(false);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    builder.create().show();
                }

            }
        }
    }

}
