/*
 * Shows the food entries of one meal box of a smart food diary as a list, lets the user step each
 * entry's quantity up or down and delete several entries at once, and records the box on request.
 * The meal type and box name come from the fragment arguments and select rows from the persisted
 * SmartDiaryDetailData and SmartDiaryGridData tables. updateDietTab reloads those rows into a
 * shared list and a new adapter whenever the view is created, resumed or edited. For boxes whose
 * name contains "Default", edits are tracked in memory and revertDefaultGridData copies them into
 * a new box, then restores the default box's quantities, either when recording or when the
 * fragment is destroyed. Duplicate detection and record-id renumbering run after each revert so
 * that identical boxes collapse.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.SmartDietListAdapter;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.QuotaRemaining;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.model.services.DietResponse;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Hosts the list, the record button and the item-click callback; the meal type and box name read
 * in onCreate scope every query the fragment makes.
 */
public class SmartDietFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final static String TAG = "SmartDietFragment";
    private static final String DIET_RESPONSE = "DietResponse";
    /**
     * Refreshed in both onCreate and onAttach so preference and storage lookups have an activity
     * context.
     */
    private Context activityContext;
    private DietResponse mDietResponse;
    private Button mRecord;
    /**
     * Maximum allowed quantity per item name, loaded once in onCreate and checked only when a
     * quantity is increased.
     */
    private HashMap<String, Float> foodQuantityLimit;
    /**
     * Original quantity of each default-box item edited in this session, keyed by item name;
     * revertDefaultGridData writes these back and then empties the map.
     */
    private HashMap<String, Float> defaultChangedItemQuantity;
    private NourishData nourishData;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the quantity
     * listeners index the same rows the adapter shows.
     */
    private List<SmartDiaryDetailData> smartDiaryDetailDataList;
    /**
     * The adapter most recently set by updateDietTab; the selection and delete callbacks go
     * through it.
     */
    SmartDietListAdapter smartDietListAdapterObj;
    /**
     * mealType and mealName come from the arguments; mealName must be present, because
     * onViewCreated and revertDefaultGridData call methods on it directly.
     */
    public String mealType = null;
    public String mealName = null;
    private ListView mListView;
    private TextView headerView;

    public SmartDietFragment() {
    }

    public static SmartDietFragment newInstance() {
        SmartDietFragment fragment = new SmartDietFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = getActivity();
        // keep this fragment instance across configuration changes
        this.setRetainInstance(true);
        foodQuantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        defaultChangedItemQuantity = new HashMap<String, Float>();
        DisplayMetrics metrics = new DisplayMetrics();

        // A missing argument bundle leaves both meal fields null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mealType = bundle.getString("mealType");
            mealName = bundle.getString("mealName");
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_smart_diet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Brings back the diet response saved in onSaveInstanceState when the view is rebuilt.
        if (savedInstanceState != null) {
            mDietResponse = savedInstanceState.getParcelable(DIET_RESPONSE);
        }

        NourishPreferences.isSmartHelpScreen(getContext());

        mListView = (ListView) view.findViewById(android.R.id.list);
        // Only non-default boxes get modal multi-select, so long-press deletion is never offered
        // for a default box.
        if (!mealName.contains("Default"))
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        mListView.setMultiChoiceModeListener(multiChoiceModeListener);

        // The header and footer are added here, before updateDietTab sets the adapter, so the
        // ListView wraps its adapter in a HeaderViewListAdapter; that is why list positions are
        // one more than row indexes everywhere below.
        headerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.header_text_view, null);
        headerView.setClickable(false);

        updateHeader(mealType);
        mListView.addHeaderView(headerView);

        // Loaded for the current date and diet; the add-quantity listener works only when this
        // object has a wake-up time.
        nourishData = NourishData.getNourishDataObject(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getDietId(activityContext));

        View otherFoodView = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_add_other, null);
        // The footer row opens DietFragment for the same meal type and box in place of this
        // fragment; the back-stack entry brings the user back here, where onResume refreshes the
        // list.
        otherFoodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DietFragment dietFragment = new DietFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mealType", mealType);
                bundle.putString("mealName", mealName);
                dietFragment.setArguments(bundle);
                // open diet fragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.group, dietFragment, NourishConstants.Tag.DIET_FRAGMENT);
                ft.attach(dietFragment);
                ft.addToBackStack(NourishConstants.Tag.DIET_FRAGMENT);
                ft.commit();
            }
        });
        TextView addOtherTextView = (TextView) otherFoodView.findViewById(R.id.addOtherFood);
        String addFoodText = getString(R.string.add_food);
        addOtherTextView.setText(addFoodText);
        mListView.addFooterView(otherFoodView);

        mListView.setOnItemClickListener(this);

        mRecord = (Button) view.findViewById(R.id.record);
        mRecord.setOnClickListener(this);

        //update diet tab first time
        updateDietTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads storage so the list again matches the database whenever the fragment comes back
        // to the foreground.
        updateDietTab();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DIET_RESPONSE, mDietResponse);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending network requests tagged with this fragment's TAG so none complete after it
        // is gone.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);

        //reseting default data to previous state
        revertDefaultGridData(true, false);
    }

    @Override
    public void onClick(View view) {


        // The button stays unclickable while the quota is read, the box is recorded and the list
        // is rebuilt, then it is enabled again.
        if (view.getId() == R.id.record) {
            dissableMainClick();
            String dietId = NourishPreferences.getDietId(activityContext);
            HashMap<String, Float> quotaData = QuotaRemaining.getQuotaRemaining(dietId, NourishPreferences.getCurrentDate(activityContext));

            SmartDiaryGridData smartDiaryGridData = SmartDiaryGridData.getDataWithMealTypeAndName(dietId,
                    mealType, mealName);
            // Records this meal's grid entry against the remaining quota for today's date.
            SmartDiaryGridData.recordGridData(activityContext, quotaData, smartDiaryGridData, 4);
            //reseting default data to previous state
            revertDefaultGridData(true, true);
            updateDietTab();
            enableMainClick();
        }
    }

    private void dissableMainClick() {
        mRecord.setClickable(false);
    }

    private void enableMainClick() {
        mRecord.setClickable(true);
    }

    /**
     * Drives the contextual action mode used for multi-delete; it is attached to the list for
     * every box, but only non-default boxes enable the modal choice mode.
     */
    private final AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

            // For a default box the action mode shows a toast and reports the menu as updated; for
            // other boxes it reports no change.
            if (mealName.contains("Default")) {
                ToastHelper.showMessage(getContext(), "Default Items");
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // The title shows the ListView's own checked count, while the adapter keeps its own
            // toggled set that the delete handler reads.
            mode.setTitle("" + mListView.getCheckedItemCount() + "  Selected");
            // The position passed here is the list position, header included, so the adapter's
            // selected ids are stored as list positions.
            smartDietListAdapterObj.toggleSelection(position);


        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.multiple_delete, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            int id = item.getItemId();
            if (id == R.id.delete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Do you  want to delete selected record(s)?");

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Deletes each confirmed selection from the database and from the adapter,
                        // then closes the action mode and rebuilds the list from storage.
                        SparseBooleanArray ids = smartDietListAdapterObj.getSelectedIds();
                        // Walks the selected keys from highest to lowest so removing an item does
                        // not shift the indexes of items not yet handled.
                        for (int i = (ids.size() - 1); i >= 0; i--) {
                            // Subtracts one because of the header row: list position 1 is adapter
                            // row 0, and a key of 0 (the header) yields -1 and is skipped.
                            int keyRow = ids.keyAt(i) - 1;
                            if (ids.valueAt(i)) {
                                if (keyRow >= 0) {
                                    SmartDiaryDetailData smartDiaryDetailDataObj = smartDietListAdapterObj.getItem(keyRow);
                                    // The row is removed from storage by diet id and row id, so
                                    // only that entry is affected even when item names repeat.
                                    SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "diet_id = ? and id = ?", NourishPreferences.getDietId(getContext()),
                                            String.valueOf(smartDiaryDetailDataObj.getId()));
                                    smartDietListAdapterObj.remove(smartDiaryDetailDataObj);
                                }
                            }

                        }
                        // Clears the adapter's selection set so it does not carry over into the
                        // next action mode.
                        ids.clear();

                        mode.finish();
                        updateDietTab();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setIcon(R.drawable.ic_delete);
                alert.setTitle("Confirmation");
                alert.show();
                return true;
            } else {
                return false;
            }
        }

    };

    /**
     * Reloads every detail row for the current diet, meal type and box name into the shared list
     * and sets a fresh adapter, wired to both quantity listeners, on the list.
     */
    public void updateDietTab() {

        // The same list object is kept after the first call so references held by the quantity
        // listeners stay valid.
        if (smartDiaryDetailDataList == null)
            smartDiaryDetailDataList = new ArrayList<>();
        else
            smartDiaryDetailDataList.clear();

        for (SmartDiaryDetailData data : SmartDiaryDetailData.getDataWithMealTypeAndName(NourishPreferences.getDietId(activityContext),
                mealType, mealName)) {
            smartDiaryDetailDataList.add(data);
        }

        SmartDietListAdapter smartDietListAdapter = new SmartDietListAdapter(getActivity(), smartDiaryDetailDataList, mAddQuantityClickListener, mSubtractQuantityClickListener);

        // setAdapter wraps the new adapter with the existing header and footer, which is why the
        // listeners unwrap it through HeaderViewListAdapter.
        mListView.setAdapter(smartDietListAdapter);
        smartDietListAdapterObj = smartDietListAdapter;
        mListView.setEnabled(true);
    }


    /**
     * Raises an entry's quantity by one step, saves it and refreshes the row; the tap is ignored
     * when no wake-up time is set for today.
     */
    private final View.OnClickListener mAddQuantityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Subtracting one for the header turns the header's list position 0 into -1, which the
            // check below rejects.
            int position = mListView.getPositionForView(v) - 1;
            if (position != -1 && nourishData != null && !StringUtil.isNullOrEmpty(nourishData.wakeUpTime)) {

                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                SmartDietListAdapter listAdapter = (SmartDietListAdapter) headerViewListAdapter.getWrappedAdapter();

                SmartDiaryDetailData itemData = smartDiaryDetailDataList.get(position);

                float quantity = itemData.getQuantity();
                // Items listed in FoodDiaryArrays.nourishables use the nourishable step; all
                // others use the default step.
                quantity += (Arrays.asList(FoodDiaryArrays.nourishables).contains(itemData.getItemName())) ?
                        NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_INCR :
                        NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;

                // The tap is dropped only when the new quantity would exceed the limit: with a
                // limit of 2.0, a step reaching 2.0 is kept and one reaching 2.5 is ignored. Items
                // without a limit have no cap.
                if (foodQuantityLimit.containsKey(itemData.getItemName())
                        && foodQuantityLimit.get(itemData.getItemName()) < quantity)
                    return;
                // The quantity from before this tap is stored only on the first edit of an item,
                // so after several taps the map still holds the value to restore.
                if (itemData.getMealName().contains("Default")) {
                    if (!defaultChangedItemQuantity.containsKey(itemData.getItemName()))
                        defaultChangedItemQuantity.put(itemData.getItemName(), itemData.getQuantity());
                }
                itemData.setQuantity(quantity);
                itemData.save();
                listAdapter.notifyDataSetChanged();
                // For a non-default box the box's grid record has its synced flag set and is saved
                // after any quantity change.
                if (!itemData.getMealName().contains("Default")) {
                    SmartDiaryGridData gridData = SmartDiaryGridData.getDataWithMealTypeAndName(NourishPreferences.getDietId(getContext()), itemData.getMealType(), itemData.getMealName());
                    if (gridData != null) {
                        gridData.setSynced(true);
                        gridData.save();
                    }
                }
            }
        }
    };

    /**
     * Lowers an entry's quantity by one step while it is above zero, tracking default-box items
     * and setting the grid record's synced flag as the add listener does.
     */
    private final View.OnClickListener mSubtractQuantityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Null and index errors from the position lookup or the list are reported to
            // Crashlytics and the tap is dropped.
            try {

                int position = mListView.getPositionForView(v) - 1;
                if (position != -1) {
                    SmartDiaryDetailData itemData = smartDiaryDetailDataList.get(position);
                    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                    SmartDietListAdapter listAdapter = (SmartDietListAdapter) headerViewListAdapter.getWrappedAdapter();
                    float quantityTobeAltered = itemData.getQuantity();
                    // A quantity of zero or less is left unchanged; any positive quantity is
                    // reduced by a full step, whatever its size.
                    if (quantityTobeAltered > 0) {
                        float quantity = quantityTobeAltered;
                        // The step is chosen by item name in the same way as in the add listener,
                        // using the decrement constants.
                        quantity -= (Arrays.asList(FoodDiaryArrays.nourishables).contains(itemData.getItemName())) ?
                                NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_DECR :
                                NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                        // As with increments, only the first edit of an item in this session
                        // records its original quantity.
                        if (itemData.getMealName().contains("Default")) {
                            if (!defaultChangedItemQuantity.containsKey(itemData.getItemName()))
                                defaultChangedItemQuantity.put(itemData.getItemName(), itemData.getQuantity());
                        }
                        itemData.setQuantity(quantity);
                        itemData.save();
                        listAdapter.notifyDataSetChanged();
                        if (!itemData.getMealName().contains("Default")) {
                            SmartDiaryGridData gridData = SmartDiaryGridData.getDataWithMealTypeAndName(NourishPreferences.getDietId(getContext()), itemData.getMealType(), itemData.getMealName());
                            if (gridData != null) {
                                gridData.setSynced(true);
                                gridData.save();
                            }
                        }
                    }
                }
            } catch (NullPointerException npe) {
                FirebaseCrashlytics.getInstance().recordException(npe);
            } catch (ArrayIndexOutOfBoundsException obe) {
                FirebaseCrashlytics.getInstance().recordException(obe);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Shows the meal type passed in, or "Smart Food Diary" when it is null or empty; it does
     * nothing before the header view has been inflated.
     */
    public void updateHeader(String headerName) {
        if (headerView != null) {
            if (TextUtils.isEmpty(headerName))
                headerView.setText("Smart Food Diary");
            else
                headerView.setText(headerName);
        }

    }

    /**
     * Applies and then undoes edits made to a default box. addNewOne copies the box into a new
     * named box, removeOldOne false deletes that copy again, and in every case the default box's
     * edited quantities are restored. For non-default boxes it only removes duplicates and
     * zero-quantity rows.
     */
    public void revertDefaultGridData(boolean addNewOne, boolean removeOldOne) {

        // Rows flagged "not_default" or "changed_default" mark additions and changes in the
        // default box; either one triggers the revert even when the in-memory map is empty.
        List<SmartDiaryDetailData> defaultItems1 = SmartDiaryDetailData.find(SmartDiaryDetailData.class,
                "diet_id = ? and meal_type = ? and meal_name = ? and default_item = ?", NourishPreferences.getDietId(getContext()),
                mealType, mealName, "not_default");

        List<SmartDiaryDetailData> defaultItems2 = SmartDiaryDetailData.find(SmartDiaryDetailData.class,
                "diet_id = ? and meal_type = ? and meal_name = ? and default_item = ?", NourishPreferences.getDietId(getContext()),
                mealType, mealName, "changed_default");


        if (!mealName.isEmpty() && mealName.contains("Default") &&
                (defaultChangedItemQuantity.size() > 0 || defaultItems1.size() > 0 || defaultItems2.size() > 0)) {

            SmartDiaryGridData smartDiaryGridData = null;
            // The new grid record is saved first so it gets a database id. The id then becomes its
            // record id and the suffix of its name: meal type "Lunch" with id 12 gives box name
            // "Lunch12".
            if (addNewOne) {
                smartDiaryGridData = new SmartDiaryGridData();
                smartDiaryGridData.save();
                smartDiaryGridData.setDietId(NourishPreferences.getDietId(getContext()));
                smartDiaryGridData.setRecordId(smartDiaryGridData.getId().intValue());
                smartDiaryGridData.setMealType(mealType);
                smartDiaryGridData.setMealName(mealType + smartDiaryGridData.getId().intValue());
                smartDiaryGridData.setSynced(true);
                smartDiaryGridData.save();


                SmartDiaryDetailData smartDiaryDetailData;
                List<SmartDiaryDetailData> defaultGridDataList = SmartDiaryDetailData.find(SmartDiaryDetailData.class,
                        "diet_id = ? and meal_type = ? and meal_name = ?",
                        NourishPreferences.getDietId(getContext()), mealType, mealName);
                // "not_default" rows move into the new box and become "default". "changed_default"
                // rows are reset to "default" in place and copied into the new box. Plain default
                // rows are copied only when their quantity is above zero.
                for (SmartDiaryDetailData defaultGridData : defaultGridDataList) {
                    if (defaultGridData.getDefaultItem().equalsIgnoreCase("not_default")) {
                        defaultGridData.setMealName(smartDiaryGridData.getMealName());
                        defaultGridData.setDefaultItem("default");
                        defaultGridData.save();

                    } else if (defaultGridData.getDefaultItem().equalsIgnoreCase("changed_default")) {
                        // The flag is reset before copying, so the copy carries "default" rather
                        // than "changed_default".
                        defaultGridData.setDefaultItem("default");
                        defaultGridData.save();
                        smartDiaryDetailData = new SmartDiaryDetailData();
                        smartDiaryDetailData.save();
                        smartDiaryDetailData.setDietId(NourishPreferences.getDietId(getContext()));
                        smartDiaryDetailData.setItemId(defaultGridData.getItemId());
                        smartDiaryDetailData.setMealType(defaultGridData.getMealType());
                        smartDiaryDetailData.setMealName(smartDiaryGridData.getMealName());
                        smartDiaryDetailData.setCategory(defaultGridData.getCategory());
                        smartDiaryDetailData.setItemName(defaultGridData.getItemName());
                        smartDiaryDetailData.setQuantity(defaultGridData.getQuantity());
                        smartDiaryDetailData.setPriority(defaultGridData.getPriority());
                        smartDiaryDetailData.setOther(defaultGridData.getOther());
                        smartDiaryDetailData.setDefaultItem(defaultGridData.getDefaultItem());
                        smartDiaryDetailData.save();
                    } else {
                        if (defaultGridData.getQuantity() > 0.0) {
                            smartDiaryDetailData = new SmartDiaryDetailData();
                            smartDiaryDetailData.save();
                            smartDiaryDetailData.setDietId(NourishPreferences.getDietId(getContext()));
                            smartDiaryDetailData.setItemId(defaultGridData.getItemId());
                            smartDiaryDetailData.setMealType(defaultGridData.getMealType());
                            smartDiaryDetailData.setMealName(smartDiaryGridData.getMealName());
                            smartDiaryDetailData.setCategory(defaultGridData.getCategory());
                            smartDiaryDetailData.setItemName(defaultGridData.getItemName());
                            smartDiaryDetailData.setQuantity(defaultGridData.getQuantity());
                            smartDiaryDetailData.setPriority(defaultGridData.getPriority());
                            smartDiaryDetailData.setOther(defaultGridData.getOther());
                            smartDiaryDetailData.setDefaultItem(defaultGridData.getDefaultItem());
                            smartDiaryDetailData.save();
                        }
                    }
                }
                List<SmartDiaryDetailData> smartDiaryDetailDataList = SmartDiaryDetailData.getDataWithMealTypeAndName(NourishPreferences.getDietId(activityContext),
                        smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());
                // If the new box received no rows, its grid record is deleted. Otherwise it is
                // compared with the other boxes of this meal type and removed if it duplicates
                // one.
                if (!(smartDiaryDetailDataList != null && smartDiaryDetailDataList.size() == 0))
                    deleteDuplicateBox(smartDiaryGridData.getMealName());
                else {
                    SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());
                }

            }
            // With removeOldOne false, any new box and its detail rows are deleted again, so only
            // the resets and restores below remain.
            if (!removeOldOne) {
                if (smartDiaryGridData != null) {
                    SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());
                    SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());
                }
            }

            List<SmartDiaryDetailData> defaultGridDataList = SmartDiaryDetailData.find(SmartDiaryDetailData.class,
                    "diet_id = ? and meal_type = ? and meal_name = ?",
                    NourishPreferences.getDietId(getContext()), mealType, mealName);
            // Puts back the quantities saved before the first edit of each default item, so the
            // default box shows its original amounts again.
            for (SmartDiaryDetailData defaultGridData : defaultGridDataList) {
                if (defaultChangedItemQuantity.containsKey(defaultGridData.getItemName())) {
                    defaultGridData.setQuantity(defaultChangedItemQuantity.get(defaultGridData.getItemName()));
                    defaultGridData.save();

                }
            }
            defaultChangedItemQuantity.clear();

            // Renumbers the meal's grid records so the newest box gets record id 0.
            addItemFirstPosition();
        } else if (!mealName.contains("Default")) {
            deleteDuplicateBox(mealName);

        }

        // Entries whose quantity was stepped down to zero are removed from non-default boxes; the
        // quantity is matched against the text "0.0".
        if (!mealName.isEmpty() && !mealName.contains("Default")) {
            SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "diet_id = ? and meal_type = ? and meal_name = ? and quantity = ?", NourishPreferences.getDietId(getContext()), mealType, mealName, String.valueOf(0.0));
        }


    }

    /**
     * Deletes the named box when another box of the same meal type holds exactly the same items in
     * the same order with equal quantities. Boxes whose name contains DEFAULT_ALTER are never
     * compared, and boxes whose name contains DEFAULT are never deleted.
     */
    public void deleteDuplicateBox(String boxName) {
        LinkedHashMap<String, Float> uniqueItemGrid = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> uniqueItemGridPosition = new LinkedHashMap<>();
        List<SmartDiaryDetailData> mealBoxDataList;
        int position = 0;
        mealBoxDataList = SmartDiaryDetailData.getDataWithMealTypeAndName(NourishPreferences.getDietId(activityContext),
                mealType, boxName);
        // Maps each item name to its quantity and its index in the box. A repeated name keeps its
        // last quantity and index, so the map can be smaller than the box.
        for (SmartDiaryDetailData mealBoxData : mealBoxDataList) {
            uniqueItemGrid.put(mealBoxData.getItemName(), mealBoxData.getQuantity());
            uniqueItemGridPosition.put(mealBoxData.getItemName(), position);
            position++;
        }
        List<SmartDiaryGridData> recordList = SmartDiaryGridData.find(SmartDiaryGridData.class,
                "diet_id = ? and meal_type = ?", NourishPreferences.getDietId(getContext()), mealType);
        for (SmartDiaryGridData data : recordList) {
            // Compares with every other box of this meal type except the box itself and boxes
            // marked DEFAULT_ALTER.
            if (!boxName.equalsIgnoreCase(data.getMealName()) && !data.getMealName().contains(NourishConstants.SmartDiary.DEFAULT_ALTER)) {

                List<SmartDiaryDetailData> smartDiaryDetailDataList = SmartDiaryDetailData.getDataWithMealTypeAndName(NourishPreferences.getDietId(activityContext),
                        mealType, data.getMealName());
                boolean isNotDuplicated = false;
                // Only boxes with the same number of items can match. [Rice 1.0, Dal 0.5] matches
                // [Rice 1.0, Dal 0.5] but not [Dal 0.5, Rice 1.0], because each index must also
                // agree.
                if (uniqueItemGrid.size() == smartDiaryDetailDataList.size()) {
                    int counter = 0;
                    for (SmartDiaryDetailData mealBoxDataDB : smartDiaryDetailDataList) {
                        if (!(uniqueItemGrid.containsKey(mealBoxDataDB.getItemName()) && uniqueItemGridPosition.get(mealBoxDataDB.getItemName()) == counter
                                && uniqueItemGrid.get(mealBoxDataDB.getItemName()) == mealBoxDataDB.getQuantity())) {
                            isNotDuplicated = true;
                            break;
                        }
                        counter++;
                    }


                    // A full match deletes the named box's grid and detail rows. The loop goes on
                    // over the remaining boxes.
                    if (isNotDuplicated == false) {
                        if (!boxName.contains(NourishConstants.SmartDiary.DEFAULT)) {
                            SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), mealType, boxName);
                            SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), mealType, boxName);
                        }

                    }
                }

            }
        }

    }


    /**
     * Loads the meal type's grid records by ascending record id, gives the last one record id 0
     * and numbers the rest from 1 in their current order.
     */
    public void addItemFirstPosition() {
        String[] selectionArgs = {NourishPreferences.getDietId(getContext()), mealType};
        List<SmartDiaryGridData> gridBoxDataList = SmartDiaryGridData.find(SmartDiaryGridData.class,
                "diet_id = ? and meal_type = ?", selectionArgs, null, " record_id ASC", null);
        if (!(gridBoxDataList.size() == 0)) {
            if (gridBoxDataList.size() > 0) {
                int recordId = 1;
                for (int index = 0; index < gridBoxDataList.size(); index++) {
                    SmartDiaryGridData data = gridBoxDataList.get(index);
                    if (index == gridBoxDataList.size() - 1) {

                        // Record ids 3, 5 and 9 become 1, 2 and 0, so the box with the highest
                        // record id sorts first afterwards.
                        data.setRecordId(0);
                        data.save();
                    } else {
                        data.setRecordId(recordId);
                        data.save();
                        recordId++;
                    }
                }

            }
        }

    }

    /**
     * Groups four integer view-type constants, numbered 0 through 3.
     */
    public static class ViewType {
        public final static int SECTION_NORMAL = 0;
        public final static int SECTION_OTHER = 1;
        public final static int CONTENT = 2;
        public static final int CONTENT_SUB_CATEGORY = 3;
    }
}
