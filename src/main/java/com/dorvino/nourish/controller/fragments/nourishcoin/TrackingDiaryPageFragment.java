package com.dorvino.nourish.controller.fragments.nourishcoin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.provider.TrackingActivtyEntity;
import com.dorvino.nourish.utils.NourishPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Diary page of the step tracking screen: the user's finished tracked activities from the given
 * month on, newest first, each with its type, place and time, duration, distance and calories.
 * The list is read from TrackingActivtyEntity and read again when a tracked activity ends.
 */
public class TrackingDiaryPageFragment extends Fragment {

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_PADDING = "padding";

    /**
     * First month listed: year, and month 1-12 as ActivityCategory stores it.
     */
    private int year, month;
    /**
     * Shows the spacers above and below the list, for a page drawn under the tab and button bars.
     */
    private boolean padding;

    private ListView listView;
    private ArrayAdapter<ActivityCategory> adapter;
    private BroadcastReceiver resetReceiver;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param year    year of the first month listed
     * @param month   first month listed, 1-12
     * @param padding true to leave room for the bars drawn over the page
     * @return A new instance of fragment TrackingDiaryPageFragment.
     */
    public static Fragment newInstance(int year, int month, boolean padding) {
        Fragment fragment = new TrackingDiaryPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putBoolean(ARG_PADDING, padding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            year = args.getInt(ARG_YEAR);
            month = args.getInt(ARG_MONTH);
            padding = args.getBoolean(ARG_PADDING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking_diary_page, container, false);
        if (padding) {
            view.findViewById(R.id.spacer1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.spacer2).setVisibility(View.VISIBLE);
        }
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.empty));
        adapter = new DiaryAdapter(getActivity(), new ArrayList<ActivityCategory>());
        listView.setAdapter(adapter);

        // The tracking service sends this when a tracked activity has been stopped and stored.
        resetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateListView();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorvino.nourish.INTENT_RESET_UI");
        ContextCompat.registerReceiver(getActivity(), resetReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListView();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(resetReceiver);
        super.onDestroyView();
    }

    /**
     * Reloads the user's activities of the first month and later, newest first.
     */
    private void updateListView() {
        if (getActivity() == null) {
            return;
        }
        List<TrackingActivtyEntity> entities = TrackingActivtyEntity.find(TrackingActivtyEntity.class,
                "user_id = ? and (year > ? or (year = ? and month >= ?))",
                new String[]{NourishPreferences.getUserId(getActivity()), String.valueOf(year), String.valueOf(year), String.valueOf(month)},
                null, "start_time DESC", null);
        adapter.clear();
        for (TrackingActivtyEntity entity : entities) {
            adapter.add(entity.toActivityCategory(getActivity()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One row per activity, in the cell_tracking_diary layout.
     */
    private static class DiaryAdapter extends ArrayAdapter<ActivityCategory> {

        private final LayoutInflater inflater;

        DiaryAdapter(Context context, List<ActivityCategory> items) {
            super(context, R.layout.cell_tracking_diary, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_tracking_diary, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.cityDate = (TextView) convertView.findViewById(R.id.tv_city_date);
                holder.duration = (TextView) convertView.findViewById(R.id.tv_duration_value);
                holder.distance = (TextView) convertView.findViewById(R.id.tv_distance_value);
                holder.calories = (TextView) convertView.findViewById(R.id.tv_calories_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActivityCategory activity = getItem(position);
            Context context = getContext();
            holder.title.setText(activity.getTitle());
            holder.title.setTextColor(ActivityCategory.getActivityColor(activity.getType(), context));
            holder.cityDate.setText(activity.getFormattedCityDateTime());
            holder.duration.setText(activity.getFormattedDuration());
            boolean imperial = NourishPreferences.isImperialSystemActivated(context);
            holder.distance.setText((imperial ? activity.getMiles() : activity.getKilometer()) + " "
                    + context.getString(imperial ? R.string.unit_mi_short : R.string.unit_km_short));
            holder.calories.setText(context.getString(R.string.tracking_diary_calories, activity.getCalories()));
            return convertView;
        }

        static class ViewHolder {
            TextView title, cityDate, duration, distance, calories;
        }
    }
}
