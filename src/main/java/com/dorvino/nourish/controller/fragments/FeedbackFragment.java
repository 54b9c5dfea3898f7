/*
 * Lists the day's feedback in a ListView as collapsible sections grouped by food entry. Each
 * resume rebuilds the adapter. Feedback rows for the stored user id (matched against clinic_id),
 * diet id and current date are parsed into timestamps and sorted. They are then split into day and
 * night entries with day first, and reduced to the food entry ids in first-seen order. Each id's
 * rows are read again across all dates and diets, and each row with text becomes a section holding
 * one content row. Tapping a section inserts or removes its content rows directly below it, and
 * the expansion state is stored on the section object.
 */
package com.dorvino.nourish.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.FeedbackListAdapter;
import com.dorvino.nourish.model.bean.FeedbackContent;
import com.dorvino.nourish.model.bean.FeedbackSection;
import com.dorvino.nourish.model.provider.InstantFeedback;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class FeedbackFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    public static final String TAG = "FeedbackFragment";

    /**
     * Row type codes compared with the adapter's getItemViewType; onItemClick acts only on SECTION
     * rows.
     */
    public static class ViewType {
        public static final int SECTION = 0;
        public static final int CONTENT = 1;
    }

    public FeedbackFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feedback_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty and is filled by updateListView; the empty view shows while it
        // has no rows.
        mListView = (ListView) view.findViewById(android.R.id.list);

        View emptyView = view.findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);

        mListView.setAdapter(new FeedbackListAdapter(getActivity(), new ArrayList<>(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = mListView.getPositionForView(view);
                if (position != -1) {
                    FeedbackListAdapter adapter = (FeedbackListAdapter) mListView.getAdapter();
                    if (adapter.getItemViewType(position) != ViewType.SECTION) {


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

    public void updateListView() {
        // Depends on onViewCreated having installed the adapter; clearing it also drops any
        // expanded content rows before the rebuild.
        FeedbackListAdapter adapter = (FeedbackListAdapter) mListView.getAdapter();
        adapter.clear();
        List<InstantFeedback> instant_list = InstantFeedback.find(InstantFeedback.class,
                "clinic_id = ? and diet_id = ? and date = ?", NourishPreferences.getUserId(getActivity()), NourishPreferences.getDietId(getActivity()), NourishPreferences.getCurrentDate(getActivity()));

        for (InstantFeedback instant : instant_list) {
            try {
                instant.dateTime = DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(instant.getDate() + " " + instant.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                instant.dateTime = null;
            }
        }

        Collections.sort(instant_list, new Comparator<InstantFeedback>() {
            @Override
            public int compare(InstantFeedback lhs, InstantFeedback rhs) {
                if (lhs.dateTime != null && rhs.dateTime != null) {
                    return lhs.dateTime.compareTo(rhs.dateTime);
                }
                return 0;
            }
        });

        //Group by night

        List<InstantFeedback> instant_list_group_by_date = InstantFeedback.find(InstantFeedback.class,
                "clinic_id = ? and diet_id = ? and date = ?", NourishPreferences.getUserId(getActivity()), NourishPreferences.getDietId(getActivity()), NourishPreferences.getCurrentDate(getActivity()));

        // Each row's date and time strings are joined and parsed with the 24-hour format; a row
        // that fails to parse keeps a null dateTime.
        for (InstantFeedback instant : instant_list_group_by_date) {
            try {
                instant.dateTime = DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(instant.getDate() + " " + instant.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                instant.dateTime = null;
            }
        }

        // A row with a null dateTime compares equal to any other row, so the sort does not fail on
        // it, but its place in the result is not set by time.
        Collections.sort(instant_list_group_by_date, new Comparator<InstantFeedback>() {
            @Override
            public int compare(InstantFeedback lhs, InstantFeedback rhs) {
                if (lhs.dateTime != null && rhs.dateTime != null) {
                    return lhs.dateTime.compareTo(rhs.dateTime);
                }
                return 0;
            }
        });

        List<InstantFeedback> instant_list_group_night = new ArrayList<>();
        List<InstantFeedback> instant_list_group_day = new ArrayList<>();

        for (InstantFeedback instantFeedback : instant_list_group_by_date) {
            // checkNightEntry decides the group from the context and timestamp; both groups keep
            // the sorted order they had.
            if (DateFormatOperation.checkNightEntry(getContext(), instantFeedback.dateTime)) {
                instant_list_group_night.add(instantFeedback);

            } else {
                instant_list_group_day.add(instantFeedback);
            }
        }

        //Add night list after the day list

        instant_list_group_by_date.clear();
        // Day entries come before night entries, each still in time order, and this combined order
        // sets the order of the sections.
        instant_list_group_by_date.addAll(instant_list_group_day);
        instant_list_group_by_date.addAll(instant_list_group_night);

        List<Long> uniqueFoodEntryIds = new ArrayList<>();

        for (InstantFeedback o : instant_list_group_by_date) {
            uniqueFoodEntryIds.add(o.getFoodEntryId());
        }

        // LinkedHashSet drops repeated ids but keeps each id at its first position; ids 7, 7, 3, 7
        // become 7, 3.
        LinkedHashSet<Long> set_of_id = new LinkedHashSet<Long>(uniqueFoodEntryIds);

        List<Long> list_of_id = new ArrayList<Long>(set_of_id);

        if (list_of_id.size() > 0) {

            for (long foodEntryId : list_of_id) {

                // This query filters only by user and food entry id, not by diet or date, and its
                // rows are not sorted here.
                List<InstantFeedback> instantFeedbackList = InstantFeedback.find(InstantFeedback.class, "clinic_id = ? and food_entry_id = ?", NourishPreferences.getUserId(getActivity()), String.valueOf(foodEntryId));

                for (InstantFeedback instantFeedback : instantFeedbackList) {
                    ArrayList<FeedbackContent> content_items = new ArrayList<>();

                    // Rows with null or empty feedback produce no section, so a food entry whose
                    // rows all lack text adds nothing.
                    if (instantFeedback.getFeedback() != null && !instantFeedback.getFeedback().isEmpty()) {

                        //time
                        String time = instantFeedback.getTime();

                        content_items.add(new FeedbackContent(instantFeedback.getId(), instantFeedback.getFeedback(), instantFeedback.getFeedback()));


                        // Each qualifying row becomes its own section, so a food entry with two
                        // feedback rows yields two adjacent sections with the same id; the stored
                        // 24-hour time is shown in 12-hour AM/PM form.
                        adapter.add(new FeedbackSection(foodEntryId, DateFormatOperation.converDateTimeFormat(time, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM), instantFeedback.getFeedback(), content_items));
                    }
                }

            }
        }


        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItemViewType(position) == ViewType.SECTION) {
            FeedbackListAdapter adapter = (FeedbackListAdapter) parent.getAdapter();
            FeedbackSection section = (FeedbackSection) parent.getItemAtPosition(position);
            // Expanding inserts the section's contents in order at the positions right after it,
            // then scrolls the section to the top over 500 ms.
            if (!section.isCellExpanded()) {//insert items
                int index = position + 1;
                for (FeedbackContent content : section.contents) {
                    adapter.addAt(content, index);
                    index++;
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(true);

                mListView.smoothScrollToPositionFromTop(position, 0, 500);
            } else {//remove items
                int index = position + 1;
                for (int x = 0; x < section.contents.size(); x++) {
                    // index never advances: each removal shifts the next content row into position
                    // + 1, so removing contents.size() times at that slot clears the rows that
                    // expansion inserted, as long as nothing else was inserted after the section.
                    adapter.remove(adapter.getItem(index));
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(false);
            }
        }
    }
}
