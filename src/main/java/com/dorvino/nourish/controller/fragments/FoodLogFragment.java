/*
 * Shows the day's food entries as a list of collapsible sections, one per entry, each holding the
 * foods logged under it. On every resume, updateListView rebuilds the adapter from the stored
 * entries for the date and diet plan held in preferences, and renumbers food priorities when two
 * consecutive ones repeat. Tapping a section inserts its foods below it in priority order, and
 * tapping again removes them. A click handler given to the adapter asks for confirmation, deletes
 * the entry and its dependent rows, recomputes quota and feedback, and notifies the host through
 * WakeUpListener. onViewCreated must run before updateListView because it creates the list view
 * and the adapter.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.FoodLogListAdapter;
import com.dorvino.nourish.model.bean.FoodLogContent;
import com.dorvino.nourish.model.bean.FoodLogSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.FoodEntryDetails;
import com.dorvino.nourish.model.provider.FoodLog;
import com.dorvino.nourish.model.provider.InstantFeedback;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FoodLogFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "FoodLogFragment";
    /**
     * Set only when the host implements WakeUpListener and stays null otherwise, so every use
     * checks for null first.
     */
    private WakeUpListener wakeUpListener;
    private Context activityContext;
    private ListView mListView;

    public FoodLogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Above API level 22 this overload returns without touching the listener, leaving that
            // work to the Context overload below.
            if (Build.VERSION.SDK_INT > 22)
                return;
            if (activity instanceof WakeUpListener)
                wakeUpListener = (WakeUpListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement WakeUpListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof WakeUpListener)
                wakeUpListener = (WakeUpListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WakeUpListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the preference reads done later in updateListView and in the delete
        // dialog.
        activityContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_food_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(android.R.id.list);
        View emptyView = view.findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);
        // The adapter starts empty and onResume fills it; the listener handles clicks on views
        // inside rows, so the row position comes from getPositionForView rather than from a click
        // argument.
        mListView.setAdapter(new FoodLogListAdapter(getActivity(), new ArrayList<CellContentTypeInterface>(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = FoodLogFragment.this.mListView.getPositionForView(v);
                if (position != AdapterView.INVALID_POSITION) {
                    final FoodLogListAdapter listAdapter = (FoodLogListAdapter) mListView.getAdapter();
                    // Only section rows offer deletion; taps on content rows do nothing here.
                    if (listAdapter.getItemViewType(position) == ViewType.SECTION) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("Delete Log");

                        alertDialogBuilder.setMessage("Are you sure?");
                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String date = NourishPreferences.getCurrentDate(activityContext);
                                String dietPlanId = NourishPreferences.getDietId(activityContext);
                                NourishData nourishData = NourishData.getNourishDataObject(date, dietPlanId);
                                String wakeUpTime = null;
                                if (nourishData != null)
                                    wakeUpTime = nourishData.wakeUpTime;

                                // Deletion goes ahead only when the day's data exists and has a
                                // wake-up time, which is passed to the quota update; otherwise
                                // tapping Yes does nothing.
                                if (nourishData != null && !StringUtil.isNullOrEmpty(wakeUpTime)) {
                                    FoodLogSection foodLogSection = (FoodLogSection) listAdapter.getItem(position);
                                    // Stored rows are removed child tables first: feedback and
                                    // details for this user and entry, then the entry's food logs,
                                    // then the entry itself.
                                    InstantFeedback.deleteAll(InstantFeedback.class, "clinic_id = ? and food_entry_id = ?", NourishPreferences.getUserId(getContext()), String.valueOf(foodLogSection.foodEntryId));
                                    FoodEntryDetails.deleteAll(FoodEntryDetails.class, "clinic_id = ? and food_entry_id = ?", NourishPreferences.getUserId(getContext()), String.valueOf(foodLogSection.foodEntryId));
                                    FoodLog.deleteAll(FoodLog.class, "food_entry_id = ?", String.valueOf(foodLogSection.foodEntryId));
                                    FoodEntry.deleteAll(FoodEntry.class, "id = ?", String.valueOf(foodLogSection.foodEntryId));
                                    // The entry's time is converted from 24-hour format to 12-hour
                                    // format with am/pm before the record flag is changed.
                                    EODAndPlanManager.newInstance().CHANGE_RECORD_FLAG_AFTER_DELETE_ENTRY(getContext(),
                                            DateFormatOperation.converDateTimeFormat(foodLogSection.time , DateFormatOperation.TIME_FORMAT_24_HOURS , DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
                                    // Runs after the deletes so that the quota and feedback are
                                    // recomputed without the removed entry.
                                    FoodEntry.updateQuotaAndInstantFeedback(activityContext, date, dietPlanId, wakeUpTime, false, 6);

                                    NourishData.updateSyncFlag(date, dietPlanId);
                                    // Content rows are removed whether or not the section is
                                    // expanded, so an expanded section leaves no rows behind in
                                    // the list.
                                    for (FoodLogContent foodLogContent : foodLogSection.contents)
                                        listAdapter.remove(foodLogContent);
                                    listAdapter.remove(foodLogSection);
                                    listAdapter.notifyDataSetChanged();

                                    if (wakeUpListener != null)
                                        wakeUpListener.updateWakeUpVisibility();
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton("No", null);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        }));
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListView();
    }

    /**
     * Clears the adapter and adds one fresh section per stored entry; content rows are not added
     * here, only when a section is expanded.
     */
    public void updateListView() {
        FoodLogListAdapter listAdapter = (FoodLogListAdapter) mListView.getAdapter();
        listAdapter.clear();
        String date = NourishPreferences.getCurrentDate(activityContext);
        String dietPlanId = NourishPreferences.getDietId(activityContext);
        List<FoodEntry> foodEntryList = FoodEntry.getFoodEntryList(date, dietPlanId);
        if (foodEntryList != null && foodEntryList.size() > 0) {
            for (FoodEntry foodEntry : foodEntryList) {
                ArrayList<FoodLogContent> foodLogContents = new ArrayList<>();
                List<FoodLog> foodLogList = FoodLog.getFoodLogs(foodEntry.getId());


                // Flags any two neighbouring logs that share a priority; for example, priorities
                // 1, 2, 2 set the flag, while 1, 2, 1 do not because the repeats are not adjacent.
                boolean prioritySame = false;
                int previousPriority = -1;
                for (FoodLog foodLog : foodLogList) {
                    if (foodLog.getPriority() == previousPriority) {
                        prioritySame = true;
                    }
                    previousPriority = foodLog.getPriority();
                }

                // When the flag is set, every log in the entry is renumbered 1, 2, 3 in list order
                // and saved, so 1, 2, 2 becomes 1, 2, 3.
                if (prioritySame) {
                    int priorityCounter = 0;
                    for (FoodLog foodLog : foodLogList) {
                        priorityCounter = priorityCounter + 1;
                        foodLog.setPriority(priorityCounter);
                        foodLog.save();
                    }
                }

                // The meal type is the section title; if it is empty, the first non-empty
                // combination name among the logs is used instead.
                String sectionName = foodEntry.getMealType();
                for (FoodLog foodLog : foodLogList) {
                    if (StringUtil.isNullOrEmpty(sectionName))
                        sectionName = foodLog.getCombination_name();
                    foodLogContents.add(new FoodLogContent(foodLog.getId(), foodLog.getFoodName(), foodLog.getQuantity(), foodLog.getPriority()));
                }
                // The section carries its contents in memory so that expanding it can insert them
                // without reading storage again.
                listAdapter.add(new FoodLogSection(foodEntry.getId(), foodEntry.getTime(), sectionName, foodLogContents));
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only section rows expand or collapse; clicks on content rows are ignored.
        if (((AdapterView<FoodLogListAdapter>) parent).getAdapter().getItemViewType(position) == ViewType.SECTION) {
            FoodLogListAdapter listAdapter = (FoodLogListAdapter) ((AdapterView<FoodLogListAdapter>) parent).getAdapter();
            FoodLogSection foodLogSection = (FoodLogSection) parent.getItemAtPosition(position);
            int insertIndex = position + 1;
            if (!foodLogSection.isCellExpanded()) {
                // The TreeMap orders contents by ascending priority before they are inserted
                // directly after the section row.
                Map<Integer, FoodLogContent> map = new TreeMap<>();

                for (FoodLogContent content : foodLogSection.contents)
                    map.put(content.priority, content);
                Set<Integer> set = map.keySet();
                for (Integer key : set) {
                    listAdapter.addAt(map.get(key), insertIndex++);
                }

                listAdapter.notifyDataSetChanged();
                foodLogSection.setCellExpanded(true);
                // Scrolls the expanded section to the top of the list over 500 milliseconds so
                // that its foods come into view.
                mListView.smoothScrollToPositionFromTop(position, 0, 500);
            } else {
                // Collapsing removes as many rows as the section has contents, all at the index
                // just after the section; each removal shifts the next row into that index. For
                // example, a section at position 3 with two foods has index 4 removed twice.
                insertIndex = position + 1;
                int contentCount = foodLogSection.contents.size();
                for (int i = 0; i < contentCount; i++) {
                    listAdapter.remove(listAdapter.getItem(insertIndex));
                }
                listAdapter.notifyDataSetChanged();
                foodLogSection.setCellExpanded(false);
            }
        }
    }

    /**
     * Implemented by the host activity so it can refresh its wake-up display after an entry is
     * deleted.
     */
    public interface WakeUpListener {
        void updateWakeUpVisibility();
    }

    /**
     * Holds the values compared against the adapter's getItemViewType to tell section rows from
     * content rows.
     */
    public static class ViewType {
        public static final int SECTION = 0;
        public static final int CONTENT = 1;
    }
}
