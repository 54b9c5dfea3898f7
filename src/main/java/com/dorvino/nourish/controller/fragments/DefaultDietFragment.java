/*
 * Shows the current diet's foods in a list with a header and an add-food footer, lets the user
 * raise or lower each food's quantity, and records the changes as one meal. Each onResume clears
 * the change tracking and calls updateDietTab, which rebuilds the rows from the stored diet.
 * Tapping a section row expands or collapses it in place, and onAddFood appends a food to the
 * Other section. The add and subtract listeners edit each row's quantity string and keep three
 * records in step: the list of changed names, the map of accumulated changes, and the shared
 * priority map in NourishConstants, which orders foods by when they were first raised. The Record
 * button turns these into a MealSection for FoodEntry, and raising a quantity needs a wake-up time
 * for the day, which a time picker asks for and saves.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.UserSleepTimeListActivity;
import com.dorvino.nourish.controller.adapters.DefaultDietListAdapter;
import com.dorvino.nourish.controller.dialogs.AddFoodDialogFragment;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.DietData;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.UserSleepTime;
import com.dorvino.nourish.model.service.InstantFeedbackIntentService;
import com.dorvino.nourish.model.services.DietResponse;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Food diary tab showing the default diet items.
 */
public class DefaultDietFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Also tags this screen's network requests, which onDestroy cancels by this value.
     */
    public static final String TAG = "DefaultDietFragment";
    /**
     * These names are compared with the diet's item names. Vegetables, Skimmed Milk/Curds, Snack
     * and Other become expandable sections, Oil is left out of the list, and Other also receives
     * foods added through onAddFood.
     */
    private static final String OTHER = "Other";
    private static final String VEGETABLES = "Vegetables";
    private static final String OIL = "Oil";
    private static final String NORMAL = "Normal";
    private static final String SKIMMED_MILK_CURDS = "Skimmed Milk/Curds";
    private static final String SNACK = "Snack";
    /**
     * Bundle key under which mDietResponse is saved and restored across instance state.
     */
    private static final String DIET_RESPONSE = "DietResponse";
    private Button mRecord;
    private ListView mListView;
    private DisplayMetrics mDisplayMetrics;
    private DietResponse mDietResponse;


    /**
     * Rows handed to the adapter. updateDietTab rebuilds it in place with top-level rows, and
     * onAddFood inserts sub rows when Other is expanded.
     */
    private List<CellContentTypeInterface> mListData;
    /**
     * Per-day quantity ceilings by food name; an increase whose total would exceed the ceiling is
     * ignored.
     */
    private HashMap<String, Float> foodQuantityLimit;
    /**
     * Names of foods changed since the last onResume, in order of first change; Record only writes
     * foods listed here.
     */
    private List<String> updatedItems;
    /**
     * Net change per food name made on this screen since the last onResume, not the displayed
     * total; Record stores this change as the food's quantity.
     */
    private HashMap<String, Float> updateItemWithQuantity;
    private Context activityContext;
    /**
     * Today's record for the current diet. While it is null or has no wake-up time, increases are
     * refused, and while it is null Record does nothing.
     */
    private NourishData data;
    /**
     * Becomes true once a wake-up time was picked and saved, which stops showWakeUpTimePicker from
     * opening the picker again.
     */
    private boolean wakeUpTimeVisible;
    private TextView headerView;


    /**
     * OnClickListener for add icon
     */
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The header view takes ListView position 0, so one is subtracted to get the index in
            // the wrapped adapter; the header itself maps to -1 and is skipped.
            int position = mListView.getPositionForView(v) - 1;

            if (position != -1) {
                // Quantities may only rise once the day has a wake-up time; otherwise the user is
                // asked for one and the tap changes nothing.
                if (data != null && data.wakeUpTime != null) {
                    // The ListView wraps the adapter in a HeaderViewListAdapter because of the
                    // header and footer, so it is unwrapped to reach the rows by the shifted
                    // index.
                    DefaultDietListAdapter adapter = (DefaultDietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();

                    int viewType = adapter.getItemViewType(position);

                    // Section rows have no quantity, so taps on their buttons are ignored.
                    switch (viewType) {
                        case DefaultDietFragment.ViewType.SECTION_NORMAL:

                            break;
                        case DefaultDietFragment.ViewType.SECTION_OTHER:

                            break;
                        case DefaultDietFragment.ViewType.CONTENT:
                            DietItem dietItem = (DietItem) adapter.getItem(position);
                            // The quantity is kept as a string on the row and parsed on each tap;
                            // the new total is the current value plus one fixed step.
                            float currentFoodQuantity = Float.parseFloat(dietItem.quantityToUpdate);
                            float foodQuantityToUpdate = NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                            float foodQuantityToStore = currentFoodQuantity + foodQuantityToUpdate;
                            /**
                             * Check whether the current food item have food quantity limit set
                             */
                            if (foodQuantityLimit.containsKey(dietItem.getFoodName())) {
                                /**
                                 * Check the limit has been exceeded
                                 */
                                float foodQuantityLimitPerDay = foodQuantityLimit.get(dietItem.getFoodName());
                                // The ceiling is inclusive: a total equal to the limit is stored,
                                // while one above it returns early and leaves the row, the change
                                // tracking and the priority untouched. For a limit of 2.0 and a
                                // total that would become 2.5, the tap has no effect.
                                if ((foodQuantityLimitPerDay < foodQuantityToStore)) {
                                    return;
                                } else {
                                    dietItem.quantityToUpdate = String.valueOf(foodQuantityToStore);
                                }

                            } else {
                                dietItem.quantityToUpdate = String.valueOf(foodQuantityToStore);
                            }

                            // Redraws the rows so the new quantity shows at once.
                            adapter.notifyDataSetChanged();

                            // A food gets a priority only on its first increase, one above the
                            // highest in the shared map, so priorities follow the order in which
                            // foods were first raised. With priorities 1 and 3 in use, the next
                            // new food gets 4.
                            if (!NourishConstants.food_log_entry_with_priority.containsKey(dietItem.getFoodName())) {
                                int priorityCount = highestPriority();
                                NourishConstants.food_log_entry_with_priority.put(dietItem.getFoodName(), (priorityCount + 1));
                            }

                            if (!updatedItems.contains(dietItem.getFoodName())) {
                                updatedItems.add(dietItem.getFoodName());
                            }

                            // Accumulates the step rather than the total. Two taps on a food
                            // starting at 1.0 leave the displayed total at 1.0 plus two steps, and
                            // the tracked change at two steps.
                            if (!updateItemWithQuantity.containsKey(dietItem.getFoodName())) {
                                updateItemWithQuantity.put(dietItem.getFoodName(), NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR);
                            } else {
                                float newQuantity = updateItemWithQuantity.get(dietItem.getFoodName()) + NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                                updateItemWithQuantity.put(dietItem.getFoodName(), newQuantity);
                            }
                            break;
                        case DefaultDietFragment.ViewType.CONTENT_SUB_CATEGORY:
                            DietData dietData = (DietData) adapter.getItem(position);
                            float currentFoodQuantity1 = Float.parseFloat(dietData.quantityToUpdate);
                            // Sub rows of the nourishables type move by their own step and every
                            // other sub row uses the default step; the same step is added to the
                            // tracked change below.
                            float foodQuantityToUpdate1 = dietData.contentType == DietData.ContentType.NOURISHABLES ?
                                    NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_INCR :
                                    NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                            float foodQuantityToStore1 = currentFoodQuantity1 + foodQuantityToUpdate1;
                            /**
                             * Check whether the current food item have food quantity limit set
                             */
                            if (foodQuantityLimit.containsKey(dietData.getTitle())) {
                                /**
                                 * Check the limit has been exceeded
                                 */
                                float foodQuantityLimitPerDay = foodQuantityLimit.get(dietData.getTitle());
                                if ((foodQuantityLimitPerDay < foodQuantityToStore1)) {
                                    return;
                                } else {
                                    dietData.quantityToUpdate = String.valueOf(foodQuantityToStore1);
                                }

                            } else {
                                dietData.quantityToUpdate = String.valueOf(foodQuantityToStore1);
                            }

                            adapter.notifyDataSetChanged();

                            if (!NourishConstants.food_log_entry_with_priority.containsKey(dietData.getTitle())) {
                                int priorityCount = highestPriority();
                                NourishConstants.food_log_entry_with_priority.put(dietData.getTitle(), (priorityCount + 1));
                            }

                            if (!updatedItems.contains(dietData.getTitle())) {
                                updatedItems.add(dietData.getTitle());
                            }

                            if (!updateItemWithQuantity.containsKey(dietData.getTitle())) {
                                updateItemWithQuantity.put(dietData.getTitle(), foodQuantityToUpdate1);
                            } else {
                                float newQuantity = updateItemWithQuantity.get(dietData.getTitle()) + foodQuantityToUpdate1;
                                updateItemWithQuantity.put(dietData.getTitle(), newQuantity);
                            }
                            break;
                    }

                } else {
                    ToastHelper.showLongMessage(getContext(), "please insert the wake-up time...");
                    showWakeUpTimePicker();

                }
            }
        }
    };

    /**
     * OnClickListener for subtract icon
     */
    private final View.OnClickListener mSubtractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Same header offset as in the add listener: the header maps to -1 and is skipped.
                int position = mListView.getPositionForView(v) - 1;
                if (position != -1) {
                    DefaultDietListAdapter adapter = (DefaultDietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
                    int viewType = adapter.getItemViewType(position);
                    switch (viewType) {
                        case DefaultDietFragment.ViewType.SECTION_NORMAL:
                            break;
                        case DefaultDietFragment.ViewType.SECTION_OTHER:
                            break;
                        case DefaultDietFragment.ViewType.CONTENT:
                            DietItem dietItem = (DietItem) adapter.getItem(position);
                            float currentFoodQuantity = Float.parseFloat(dietItem.quantityToUpdate);
                            float foodQuantityToUpdate = NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                            // A step is taken off only when the quantity holds at least one step,
                            // so the displayed value never drops below zero. A smaller remainder
                            // is left as it is but still written back.
                            if (currentFoodQuantity >= foodQuantityToUpdate) {
                                currentFoodQuantity -= foodQuantityToUpdate;
                            }
                            dietItem.quantityToUpdate = String.valueOf(currentFoodQuantity);

                            adapter.notifyDataSetChanged();

                            // At exactly zero the food loses its priority and leaves the changed
                            // list, so Record skips it. Any other value marks it changed, even
                            // when the tap did not lower it.
                            if (currentFoodQuantity == 0) {
                                /**
                                 * Reset the food name flag, if the quantity is zero
                                 */
                                if (NourishConstants.food_log_entry_with_priority.containsKey(dietItem.getFoodName())) {
                                    NourishConstants.food_log_entry_with_priority.remove(dietItem.getFoodName());
                                }
                                /**
                                 * remove it from the update track list
                                 */
                                if (updatedItems.contains(dietItem.getFoodName())) {
                                    updatedItems.remove(dietItem.getFoodName());
                                }

                            } else {
                                if (!updatedItems.contains(dietItem.getFoodName())) {
                                    updatedItems.add(dietItem.getFoodName());
                                }

                            }

                            // The tracked change is lowered by a step while it is zero or more, so
                            // it can go one step below zero; once it is negative, the next
                            // subtraction drops the entry. Starting from one step, a tap gives 0,
                            // the next gives minus one step, and the next removes it. The change
                            // is lowered even when the displayed quantity was not.
                            if (updateItemWithQuantity.containsKey(dietItem.getFoodName()) && updateItemWithQuantity.get(dietItem.getFoodName()) >= 0) {
                                if (updateItemWithQuantity.containsKey(dietItem.getFoodName())) {
                                    float newQuantity = updateItemWithQuantity.get(dietItem.getFoodName()) - NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                                    updateItemWithQuantity.put(dietItem.getFoodName(), newQuantity);
                                }
                            } else {
                                updateItemWithQuantity.remove(dietItem.getFoodName());
                            }
                            break;

                        case DefaultDietFragment.ViewType.CONTENT_SUB_CATEGORY:
                            DietData dietData = (DietData) adapter.getItem(position);
                            float currentFoodQuantity1 = Float.parseFloat(dietData.quantityToUpdate);
                            // Uses the same nourishables step as the add listener, so one add
                            // followed by one subtract returns the row to where it started.
                            float foodQuantityToUpdate1 = dietData.contentType == DietData.ContentType.NOURISHABLES ?
                                    NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_DECR :
                                    NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                            if (currentFoodQuantity1 >= foodQuantityToUpdate1) {
                                currentFoodQuantity1 -= foodQuantityToUpdate1;
                            }
                            dietData.quantityToUpdate = String.valueOf(currentFoodQuantity1);

                            adapter.notifyDataSetChanged();

                            if (currentFoodQuantity1 == 0) {
                                /**
                                 * Reset the food name flag, if the quantity is zero
                                 */
                                if (NourishConstants.food_log_entry_with_priority.containsKey(dietData.getTitle())) {
                                    NourishConstants.food_log_entry_with_priority.remove(dietData.getTitle());
                                }
                                /**
                                 * remove it from the update track list
                                 */
                                if (updatedItems.contains(dietData.getTitle())) {
                                    updatedItems.remove(dietData.getTitle());
                                }

                            } else {
                                if (!updatedItems.contains(dietData.getTitle())) {
                                    updatedItems.add(dietData.getTitle());
                                }

                            }

                            if (updateItemWithQuantity.containsKey(dietData.getTitle()) && updateItemWithQuantity.get(dietData.getTitle()) >= 0) {
                                if (updateItemWithQuantity.containsKey(dietData.getTitle())) {
                                    float newQuantity = updateItemWithQuantity.get(dietData.getTitle()) - foodQuantityToUpdate1;
                                    updateItemWithQuantity.put(dietData.getTitle(), newQuantity);
                                }
                            } else {
                                updateItemWithQuantity.remove(dietData.getTitle());
                            }
                            break;
                    }
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(TAG, "Null pointer ", e);
            } catch (ArrayIndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    };

    /**
     * Instantiate with the default
     */
    public static DefaultDietFragment newInstance() {
        // Creates the fragment without arguments; onClick reads the meal name from the arguments,
        // so a caller must set them before Record is used.
        return new DefaultDietFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so onCreate runs once and the
        // tracking collections and limits survive; onResume still clears the tracking.
        setRetainInstance(true);
        activityContext = getActivity();
        foodQuantityLimit = new HashMap<>();
        // Replaces the empty map above with the ceilings that FoodUtility reads for all foods.
        foodQuantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        updatedItems = new ArrayList<>();
        updateItemWithQuantity = new HashMap<>();
        mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is taken here as well as in onCreate, so it is set before onCreate runs.
        activityContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_diet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the response saved by onSaveInstanceState.
            mDietResponse = savedInstanceState.getParcelable(DIET_RESPONSE);
        }
        mListView = (ListView) view.findViewById(android.R.id.list);
        // Looked up on each view creation for the current date and diet. It may be null, which
        // blocks increases and recording until a wake-up time is saved through the picker.
        data = NourishData.getNourishDataObject(NourishPreferences.getCurrentDate(getActivity()),
                NourishPreferences.getDietId(getActivity()));

        // The header is added before onResume calls updateDietTab, so the adapter set there is
        // wrapped and every row index seen through the ListView is one higher than in the adapter.
        headerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.header_text_view, null);
        headerView.setText("Food Diary");
        mListView.addHeaderView(headerView);

        View footer_view = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_add_other, null);

        // Tapping the footer opens the dialog for adding a food that is not in the diet.
        footer_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddFoodDialogFragment().show(getFragmentManager(), "");
            }
        });

        mListView.addFooterView(footer_view);
        // Row taps go to onItemClick, which expands or collapses sections; the add and subtract
        // buttons have their own listeners, which are passed to the adapter.
        mListView.setOnItemClickListener(this);
        mRecord = (Button) view.findViewById(R.id.record);
        mRecord.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unrecorded changes are dropped each time the screen returns, and the list is rebuilt
        // from the stored diet; the shared priority map is not cleared here.
        updatedItems.clear();
        updateItemWithQuantity.clear();
        updateDietTab();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onViewCreated reads back.
        outState.putParcelable(DIET_RESPONSE, mDietResponse);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending requests tagged with this screen's tag, so no response arrives after
        // the fragment is gone.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
    }

    @Override
    public void onClick(View v) {
        // Record: the changed items go into the diary as one meal at the current time, under this
        // screen's name, through the same recording as the other diaries; then back to the list.
        if (v.getId() == R.id.record && data != null && !updatedItems.isEmpty()) {
            // The new section has id -1 and takes the meal name from the fragment's "Name"
            // argument; its food list starts empty and is filled below.
            MealSection section = new MealSection(-1L, getArguments().getString("Name"), DateFormatOperation.TIME_FORMAT_24_HOURS.format(Calendar.getInstance().getTime()), data.date, new ArrayList<MealSection.FoodItem>(), new ArrayList(), null);
            // Only foods in the changed list that still have both a tracked change and a priority
            // are recorded, each with its change as the quantity and its priority as the order.
            for (String foodName : updatedItems)
                if (updateItemWithQuantity.containsKey(foodName) && NourishConstants.food_log_entry_with_priority.containsKey(foodName))
                    section.foodItems.add(new MealSection.FoodItem(foodName, updateItemWithQuantity.get(foodName), "", NourishConstants.food_log_entry_with_priority.get(foodName), section, false));
            // The screen closes only when recordFoodEntry reports success; otherwise it stays open
            // with all changes kept.
            if (FoodEntry.recordFoodEntry(Collections.singletonList(section), data.date, data.dietId, InstantFeedbackIntentService.FOOD_DIARY_RECORD, activityContext))
                getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The type is read from the outer adapter, so the header and footer return the
            // header-or-footer type, match no case and do nothing.
            int viewType = adapterView.getAdapter().getItemViewType(position);
            switch (viewType) {
                case DefaultDietFragment.ViewType.SECTION_NORMAL:
                    DefaultDietListAdapter adapter = (DefaultDietListAdapter) ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter();

                    DietItem item = (DietItem) adapterView.getItemAtPosition(position);
                    // The click position counts the header, so it equals the section's adapter
                    // index plus one, and inserting there puts the sub rows right below the
                    // section. A section at list position 3 is adapter index 2, and two sub rows
                    // go to adapter indices 3 and 4.
                    if (!item.isCellExpanded()) {
                        // Insert the sub items right at the clicked position
                        for (DietData dietData : item.getDataList()) {
                            adapter.addAt(dietData, position);
                            position++;
                        }
                        adapter.notifyDataSetChanged();
                        // This flag decides whether the next tap expands or collapses the section,
                        // so it must match what is on screen.
                        item.setCellExpanded(true);
                    } else {
                        List<DietData> dietDataList = item.getDataList();
                        // Collapsing removes the same span from its end backwards, so each removal
                        // leaves the lower indices in place. For position 3 and two sub rows,
                        // adapter indices 4 and then 3 are removed.
                        int lastPosition = position + dietDataList.size() - 1;
                        for (int i = lastPosition; i >= position; i--) {
                            adapter.remove(adapter.getItem(i));
                        }
                        adapter.notifyDataSetChanged();
                        item.setCellExpanded(false);
                    }


                    break;
                case DefaultDietFragment.ViewType.SECTION_OTHER:
                    break;
                case DefaultDietFragment.ViewType.CONTENT:
                    break;
            }
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Update tab with the current data
     */
    public void updateDietTab() {
        // The list object is reused and emptied in place rather than replaced.
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }
        String licPlanId = NourishPreferences.getDietId(getActivity());
        List<DietItem> dietItemList = DietItem.getDietItemList(licPlanId);

        for (DietItem item : dietItemList) {
            List<DietData> dataList = new ArrayList<>();

            DietData.ContentType cType = DietData.ContentType.NORMAL;

            // Names are matched ignoring case; any name other than the four section names stays a
            // plain row.
            if (item.getFoodName().equalsIgnoreCase(VEGETABLES)) {
                cType = DietData.ContentType.VEGETABLE;
            } else if (item.getFoodName().equalsIgnoreCase(DefaultDietFragment.SKIMMED_MILK_CURDS)) {
                cType = DietData.ContentType.MILK;
            } else if (item.getFoodName().equalsIgnoreCase(DefaultDietFragment.SNACK)) {
                cType = DietData.ContentType.SNACK;
            } else if (item.getFoodName().equalsIgnoreCase(DefaultDietFragment.OTHER)) {
                cType = DietData.ContentType.OTHER;
            }

            // Plain rows are added as they are, except Oil, which is not shown.
            if (cType.equals(DietData.ContentType.NORMAL)) {

                if (!item.getFoodName().equalsIgnoreCase(OIL)) {
                    mListData.add(item);
                }
            } else {
                // A section row loads its sub entries by the item's id and stamps each with the
                // section's content type and the sub-category flag. Only the section row enters
                // the list; its sub rows are inserted when it is tapped.
                List<DietData> dietDataList = DietData.getDietData(item.getId());
                item.setDataList(dietDataList);
                for (DietData data : item.getDataList()) {
                    data.contentType = cType;
                    data.isSubCategory = true;
                    dataList.add(data);
                }
                item.section = true;
                mListData.add(item);

            }
        }

        // A fresh adapter is set on every rebuild with both quantity listeners, and only after
        // that are the list and the Record button made usable.
        DefaultDietListAdapter listAdapter = new DefaultDietListAdapter(getActivity(), mListData, mAddClickListener, mSubtractClickListener);
        mListView.setAdapter(listAdapter);
        mListView.setEnabled(true);
        mRecord.setVisibility(View.VISIBLE);
    }

    public void onAddFood(String foodName) {

        // No rows exist before the first updateDietTab, so the food is dropped.
        if (mListData == null || mListData.size() <= 0) {
            // Do nothing if the list is null or empty
            return;
        }

        int others_ind = -1;
        DietData addedData = null;
        DietItem others_item = null;

        for (CellContentTypeInterface item : mListData) {
            if (item instanceof DietItem) {
                DietItem itemD = (DietItem) item;
                // The section is found by an exact, case-sensitive name match, unlike in
                // updateDietTab. If no section matches, the food is not added and only the adapter
                // is refreshed.
                if (itemD.getFoodName().equals(OTHER)) {
                    others_item = itemD;
                    others_ind = mListData.indexOf(item);
                    List<DietData> dietDataList = itemD.getDataList();
                    // A new entry starts at "0.0". Added to an existing list it is typed as plain,
                    // while a section with no entries gets a new list whose first entry is typed
                    // as other.
                    if (dietDataList != null && dietDataList.size() > 0) {
                        DietData dietData = new DietData();
                        dietData.setTitle(foodName);
                        dietData.setData("0.0");
                        dietData.contentType = DietData.ContentType.NORMAL;
                        dietData.isSubCategory = true;
                        dietDataList.add(dietData);
                        addedData = dietData;
                    } else {
                        List<DietData> other_list = new ArrayList<>();
                        DietData dietData = new DietData();
                        dietData.setTitle(foodName);
                        dietData.setData("0.0");
                        dietData.contentType = DietData.ContentType.OTHER;
                        dietData.isSubCategory = true;
                        other_list.add(dietData);
                        itemD.setDataList(other_list);
                        addedData = dietData;
                    }
                    break;
                }
            }
        }

        if (others_item != null && others_item instanceof DietItem) {
            if (others_item.isCellExpanded()) {
                // When the section is expanded, the food is inserted right after the existing rows
                // of the Other section.
                int lastPosition = others_ind + others_item.getDataList().size();
                // The section's list already holds the new entry, so its size points one past the
                // old rows: Other at index 5, with two shown rows at 6 and 7, gets the new one at
                // 8.
                mListData.add(lastPosition, addedData);
            } else {
                DefaultDietListAdapter adapter = (DefaultDietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
                DietItem item = (DietItem) adapter.getItem(others_ind);

                // A collapsed section is expanded by inserting all its entries, the new one
                // included, right after the section row, as a tap would do.
                int position = others_ind + 1;

                List<DietData> dietDataList = item.getDataList();
                for (DietData dietData : dietDataList) {
                    adapter.addAt(dietData, position);
                    position++;
                }
                item.setCellExpanded(true);
            }
        }

        DefaultDietListAdapter adapter1 = (DefaultDietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
        // One refresh covers both branches.
        adapter1.notifyDataSetChanged();
    }

    /**
     * Row kinds that the listeners compare against the adapter's view types: two section kinds, a
     * plain food row, and a sub row within a section.
     */
    public static class ViewType {
        public static final int SECTION_NORMAL = 0;
        public static final int SECTION_OTHER = 1;
        public static final int CONTENT = 2;
        public static final int CONTENT_SUB_CATEGORY = 3;
    }

    private static int highestPriority() {
        int max = 0;
        // Finds the largest priority in the shared map, skipping nulls. It returns 0 when the map
        // is empty, so the first food gets 1; for values 2 and 5 it returns 5.
        for (Integer p : NourishConstants.food_log_entry_with_priority.values()) {
            if (p != null && p > max) {
                max = p;
            }
        }
        return max;
    }

    private void showWakeUpTimePicker() {
        String diet_id = NourishPreferences.getDietId(activityContext);
        String userId = NourishPreferences.getUserId(activityContext);
        String cur_date = NourishPreferences.getCurrentDate(activityContext);
        // The picker is shown only when a diet id is set and no time has been saved yet on this
        // screen, and then only if the day's record has no wake-up time.
        if (!StringUtil.isNullOrEmpty(diet_id) && !wakeUpTimeVisible) {
            final NourishData nourishData = NourishData.createNourishDataObject(cur_date,
                    diet_id,
                    userId);

            if (nourishData != null) {
                if (TextUtils.isEmpty(nourishData.wakeUpTime)) {
                    final TimePickerDialog mTimePicker;
                    // Opens on the current time; the last argument selects the 12-hour display.
                    mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            Calendar calendarInstance = Calendar.getInstance();

                            calendarInstance.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendarInstance.set(Calendar.MINUTE, minute);

                            boolean fbCheckin = NourishPreferences.isFbDateMatch(getContext());

                            // The chosen time on today's date is checked against the user's sleep
                            // periods for the current date. A time inside one is rejected, and the
                            // sleep-time list is opened instead with nothing saved.
                            boolean isBetweenSleepTime = UserSleepTime.checkTimeBetweenSleepTime(NourishPreferences.getCurrentDate(activityContext),
                                    DateFormatOperation.TIME_FORMAT_24_HOURS.format(calendarInstance.getTime()),
                                    DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, activityContext);

                            if (isBetweenSleepTime) {
                                ToastHelper.showLongMessage(getContext(), "WakeUp time is between sleep time");
                                startActivity(new Intent(getContext(), UserSleepTimeListActivity.class));
                            } else {
                                // Saved in 24-hour form and marked synced. The fragment's own
                                // record takes the time too, so the next add tap passes the
                                // wake-up check.
                                nourishData.wakeUpTime = DateFormatOperation.TIME_FORMAT_24_HOURS.format(calendarInstance.getTime());
                                nourishData.synced = true;
                                nourishData.save();
                                if (data == null) {
                                    data = nourishData;
                                } else {
                                    data.wakeUpTime = nourishData.wakeUpTime;
                                    data.save();
                                }
                                wakeUpTimeVisible = true;
                                updateHeader(nourishData.wakeUpTime);
                            }

                        }
                    }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false);
                    mTimePicker.setTitle("Set wake up time");
                    mTimePicker.show();
                    mTimePicker.setButton(TimePickerDialog.BUTTON_POSITIVE, "OK", mTimePicker);

                    // The flag stays false while the dialog is open and turns true only after a
                    // time is saved.
                    wakeUpTimeVisible = false;

                    mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            NourishPreferences.isFbDateMatch(getContext());
                        }
                    });
                }
            }
        }
    }


    public void updateHeader(String wakeUpTime) {
        // The header keeps its fixed title; the wake-up time only decides whether the title is set
        // again and is not shown.
        if (headerView != null) {
            if (!TextUtils.isEmpty(wakeUpTime)) {
                headerView.setText("Food Diary");
            }
        }
    }
}
