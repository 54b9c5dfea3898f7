/*
 * Splits a recorded or live GPS track into fixed-distance intervals and lists the time taken for
 * each one, with a bar scaled against the slowest interval. Track points are held as parallel
 * latitude, longitude and timestamp string arrays. They are either split from the host activity's
 * ActivityCategory in reload, or built from TrackedPoint lists sent by the map-update broadcast
 * through onChanged. reload walks consecutive point pairs and fills paceArray, the best and
 * slowest paces and any trailing partial interval, then notifies PaceAdapter, which reads those
 * fields directly in getView. The header popup and the unit-change broadcast both recompute
 * interval in meters and reload, and the receivers registered in onCreateView are unregistered in
 * onDestroyView.
 */
package com.dorvino.nourish.controller.fragments.nourishcoin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.LoginActivity;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.bean.TrackedPoint;
import com.dorvino.nourish.model.interfaces.ActivityCategoryCallback;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.TempConstant;
import com.dorvino.nourish.utils.TimeUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PaceFragment extends Fragment implements View.OnClickListener {

    /**
     * Parallel point arrays indexed by point: reload loops over latitudes.length and expects
     * longitudes and timestamps to be at least as long.
     */
    private String[] latitudes;

    private String[] longitudes;

    /**
     * Selectable interval lengths in kilometres or miles. The index comes from
     * TempConstant.selected_pace_interval and matches the popup menu's item order.
     */
    private Float[] paceIntervalArray;

    /**
     * Treated as milliseconds, since reload divides timestamp differences by 1000 to get seconds.
     */
    private String[] timestamps;

    private TextView distanceTitle;

    /**
     * Interval length in meters. For example, index 0 in metric gives 0.5 × 1000 = 500 m, and
     * index 1 in imperial gives 1 × 1609 = 1609 m.
     */
    private float interval;

    /**
     * Seconds per row: full intervals first, then an optional trailing partial row, or a single 0
     * placeholder when nothing could be computed.
     */
    private ArrayList<Integer> paceArray;

    private PaceAdapter adapter;

    /**
     * Largest full-interval pace; getView scales every bar against it.
     */
    private int slowestPace;

    /**
     * Smallest positive full-interval pace; starts at Integer.MAX_VALUE so the first positive pace
     * replaces it.
     */
    private int bestPace;

    /**
     * Length of the trailing partial interval in km or mi, added to the last row's distance label.
     */
    private float unfinishedPaceDistance;

    private BroadcastReceiver updateMapReciever;

    /**
     * Set when reload produced no pace, so the placeholder row is drawn greyed out.
     */
    private boolean invalidPace = false;

    /**
     * Static, so the value is shared by every instance and read through the static getters. It
     * holds the count and pace of the last full interval from any reload, and reload does not
     * reset it.
     */
    private static int currentIntervalCounter = -1;

    private static int currentPace = -1;

    private boolean padding = false;

    private UpdateReceiver updateReceiver;

    /**
     * True when the last paceArray entry is a partial interval rather than a full one.
     */
    private boolean unfinishedPace = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment PaceFragment.
     */
    public static Fragment newInstance(final boolean padding) {
        // The flag goes into the arguments and is read back in onCreate.
        final Fragment fragment = new PaceFragment();
        final Bundle args = new Bundle();
        args.putBoolean("padding", padding);
        fragment.setArguments(args);
        return fragment;
    }

    public static int getCurrentIntervalCounter() {
        return currentIntervalCounter;
    }

    public static int getCurrentPace() {
        return currentPace;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            // Controls whether onCreateView shows the two spacer views.
            padding = args.getBoolean("padding");
        }
        super.onCreate(savedInstanceState);
        updateMapReciever = new BroadcastReceiver() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final List<TrackedPoint> trackingPoints = (List<TrackedPoint>) intent
                        .getSerializableExtra("points_list");
                onChanged(trackingPoints);
            }
        };

        final IntentFilter ui_update_filter = new IntentFilter();
        ui_update_filter.addAction("com.dorvino.nourish.INTENT_UPDATE_MAP");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.pace_fragment, null);

        paceArray = new ArrayList<Integer>();
        // Order matches the pace popup menu, whose items are retitled from these values in
        // onClick.
        paceIntervalArray = new Float[]{0.5f, 1f, 2f, 5f};
        updateMapReciever = new BroadcastReceiver() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final List<TrackedPoint> trackingPoints = (List<TrackedPoint>) intent
                        .getSerializableExtra("points_list");
                onChanged(trackingPoints);

            }
        };

        final IntentFilter ui_update_filter = new IntentFilter();
        ui_update_filter.addAction("com.dorvino.nourish.INTENT_UPDATE_MAP");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
        // unregistered in onDestroyView, pairing registration with the view's lifetime.
        ContextCompat.registerReceiver(getActivity(), updateMapReciever, ui_update_filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Handles UI reset and unit-system changes, both of which end in reload.
        updateReceiver = new UpdateReceiver();

        final IntentFilter intent_update_filter = new IntentFilter();
        intent_update_filter.addAction("com.dorvino.nourish.INTENT_RESET_UI");
        intent_update_filter.addAction("com.dorvino.nourish.UNIT_SYSTEM_CHANGED");
        ContextCompat.registerReceiver(getActivity(), updateReceiver, intent_update_filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        final View list_header = LayoutInflater.from(getActivity()).inflate(R.layout.pace_list_header_view, null,
                false);
        // The tinted expand icon is drawn to the right of the unit title, marking the header as
        // the interval chooser.
        final Drawable drawable = ImageUtil.getTintDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_expand),
                ContextCompat.getColor(getContext(), R.color.theme_color));
        distanceTitle = (TextView) list_header.findViewById(R.id.tv_distance_title);
        distanceTitle.setText(getActivity().getString(NourishPreferences.isImperialSystemActivated(getContext()) ? R.string.unit_mi_short :
                R.string.unit_km_short));
        distanceTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        if (padding) {
            v.findViewById(R.id.spacer1).setVisibility(View.VISIBLE);
            v.findViewById(R.id.spacer2).setVisibility(View.VISIBLE);
        }

        list_header.findViewById(R.id.distance_button).setOnClickListener(this);

        interval = paceIntervalArray[TempConstant.selected_pace_interval]
                * (NourishPreferences.isImperialSystemActivated(getContext()) ? 1609
                : 1000);

        adapter = new PaceAdapter();

        final ListView pace_list = (ListView) v.findViewById(R.id.list);
        // The header must be added before setAdapter; it sits above the pace rows and is not
        // counted by PaceAdapter.
        pace_list.addHeaderView(list_header);
        pace_list.setAdapter(adapter);

        // Computes the initial rows before the view is returned.
        reload();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (updateReceiver != null) {
            // Failures are recorded to Crashlytics rather than thrown, so a receiver that is not
            // registered does not crash teardown.
            try {
                getActivity().unregisterReceiver(updateReceiver);
            } catch (final Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        if (updateMapReciever != null) {
            getActivity().unregisterReceiver(updateMapReciever);
        }
    }

    private void reload() {
        try {
            final Activity activity = getActivity();
            ActivityCategory activityCategory;

            // When the host provides an ActivityCategory, its stored track replaces the current
            // arrays on every reload. The arrays from onChanged or a reset are used only when the
            // host does not implement the callback.
            if (activity instanceof ActivityCategoryCallback) {
                activityCategory = ((ActivityCategoryCallback) activity).getActivityCategory();
                // Each field is a ';'-separated string with one value per point.
                latitudes = activityCategory.getLatitude().split(";");
                longitudes = activityCategory.getLongitude().split(";");
                timestamps = activityCategory.getTimestamps().split(";");
            }

            // Clears the results of the previous run before recomputing.
            unfinishedPace = false;
            invalidPace = false;
            unfinishedPaceDistance = 0;
            paceArray.clear();

            if (timestamps != null && timestamps.length > 0) {
                float distanceSinceLastInterval = 0;
                int carriedSeconds = 0;
                // previousTime marks the timestamp at which the current interval began.
                long previousTime = Long.valueOf(timestamps[0]);
                bestPace = Integer.MAX_VALUE;
                slowestPace = 0;
                // Each step measures the segment from point i to point i + 1, so a track of n
                // points yields n − 1 segments.
                for (int i = 0; i < latitudes.length - 1; i++) {
                    final float distance = (float) CalculationUtil.getDistance(Double.parseDouble(latitudes[i]),
                            Double.parseDouble(longitudes[i]), Double.parseDouble(latitudes[i + 1]),
                            Double.parseDouble(longitudes[i + 1]));
                    distanceSinceLastInterval += distance;
                    // For example, with interval = 1000 m, an accumulated 1200 m reaches the
                    // interval, while 900 m does not.
                    final boolean distanceInterval = distanceSinceLastInterval / interval >= 1;
                    if (!distanceInterval) {
                        // A trailing partial interval counts once it reaches half a unit
                        unfinishedPace = distanceSinceLastInterval > (NourishPreferences.isImperialSystemActivated(getContext().getApplicationContext()) ? 804
                                : 500)
                                && i == latitudes.length - 2;

                    }

                    if (distanceInterval || unfinishedPace) {
                        // Scales the elapsed time to the portion of the distance that fills
                        // exactly one interval. For example, 1200 m covered in 360 s gives ratio
                        // 0.833 and an interval pace of 300 s.
                        final float ratio = interval / distanceSinceLastInterval;
                        long currentTime = Long.valueOf(timestamps[i + 1]);
                        final int intervalPaceSeconds = (int) ((currentTime - previousTime) * ratio) / 1000 + carriedSeconds;
                        if (!unfinishedPace) {
                            // Subtracts exactly one interval (ratio × distance = interval) and
                            // keeps the overshoot. In the example, 200 m carries into the next
                            // interval.
                            distanceSinceLastInterval -= ratio * distanceSinceLastInterval;
                        }
                        // Total seconds since previousTime plus any time carried over, without
                        // scaling.
                        final int elapsedSeconds = carriedSeconds + (int) (currentTime - previousTime) / 1000;
                        if (!unfinishedPace) {
                            paceArray.add(intervalPaceSeconds);
                            currentIntervalCounter = paceArray.size();
                            currentPace = intervalPaceSeconds;
                        } else if (NourishPreferences.isImperialSystemActivated(getContext().getApplicationContext())) {
                            // The partial row's pace is elapsed seconds divided by the partial
                            // distance in miles, giving seconds per mile.
                            final int partialPace = (int) (elapsedSeconds / CalculationUtil.convertKilometerToMile(distanceSinceLastInterval / 1000f));
                            paceArray.add(partialPace);
                            unfinishedPaceDistance = CalculationUtil.convertKilometerToMile((distanceSinceLastInterval - 50) / 1000f);
                        } else {
                            unfinishedPaceDistance = (distanceSinceLastInterval - 50) / 1000f;
                            // Metric partial pace: elapsed seconds divided by the partial distance
                            // in kilometres.
                            paceArray.add((int) (elapsedSeconds / (distanceSinceLastInterval / 1000f)));
                        }
                        // Time spent on the overshoot distance is carried into the next interval.
                        // In the example, 360 − 300 = 60 s goes with the 200 m.
                        carriedSeconds = elapsedSeconds - intervalPaceSeconds;
                        if (!unfinishedPace) {
                            // Best and slowest consider full intervals only, so a partial row
                            // never sets the bar scale or gets highlighted.
                            if (intervalPaceSeconds > slowestPace) {
                                slowestPace = intervalPaceSeconds;
                            }

                            // Zero-second intervals are ignored for the best pace.
                            if (intervalPaceSeconds < bestPace && intervalPaceSeconds > 0) {
                                bestPace = intervalPaceSeconds;
                            }
                        }

                        previousTime = currentTime;
                    }
                }
            }
        } catch (final Throwable e) {
            // Any parse or index failure is recorded and ends the walk; rows computed up to that
            // point are kept.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // With no rows, a single 0 placeholder keeps one row visible, and invalidPace greys it
        // out.
        if (paceArray.size() == 0) {
            invalidPace = true;
            paceArray.add(0);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {

        final Resources res = getResources();
        final String distance_unit_text = res
                .getString(NourishPreferences.isImperialSystemActivated(getContext()) ? R.string.unit_mi_short
                        : R.string.unit_km_short);

        final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        final boolean isSaleActive = TempConstant.is_sale_active;
        popupMenu.inflate(R.menu.pace_popup_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // The chosen interval index comes from the item's numeric shortcut in the menu
                // resource. For example, shortcut '2' selects paceIntervalArray[2], which is 2
                // units.
                final int index = Integer.valueOf(String.valueOf(item.getNumericShortcut()));
                // Without premium, the choice is not applied and LoginActivity opens instead.
                // FLAG_ACTIVITY_NEW_TASK is needed because it is started from the application
                // context.
                if (!TempConstant.is_premium_active && item != null) {
                    final Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().getApplicationContext().startActivity(intent);
                    return true;
                } else {
                    // Stored globally, so new views and the unit-change handler start from this
                    // selection.
                    TempConstant.selected_pace_interval = index;
                    interval = paceIntervalArray[index]
                            * (NourishPreferences.isImperialSystemActivated(getContext().getApplicationContext()) ? 1609
                            : 1000);
                    reload();

                    return true;
                }
            }
        });
        // Titles are set by menu position while the index comes from the shortcut, so the resource
        // must hold at least four items whose order and shortcuts agree.
        for (int i = 0; i < paceIntervalArray.length; i++) {
            popupMenu.getMenu().getItem(i)
                    .setTitle(paceIntervalArray[i] + " " + distance_unit_text);
        }

        // Force the popup to show item icons through the hidden helper
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (final Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    final Object menuPopupHelper = field.get(popupMenu);
                    final Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    final Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    // Icons are forced on only when premium is not active.
                    setForceIcons.invoke(menuPopupHelper, !TempConstant.is_premium_active);
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        popupMenu.show();

    }



    /**
     * Converts live tracking points into the parallel string arrays and recomputes; a null list
     * leaves the current rows unchanged.
     */
    public void onChanged(final List<TrackedPoint> trackingPoints) {
        if (trackingPoints != null) {
            timestamps = new String[trackingPoints.size()];
            latitudes = new String[trackingPoints.size()];
            longitudes = new String[trackingPoints.size()];
            for (int i = 0; i < trackingPoints.size(); i++) {
                final TrackedPoint point = trackingPoints.get(i);
                timestamps[i] = String.valueOf(point.getRecordingTime());
                latitudes[i] = String.valueOf(point.getLatitude());
                longitudes[i] = String.valueOf(point.getLongitude());
            }

            reload();
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.dorvino.nourish.INTENT_RESET_UI")) {
                // Empty arrays make reload skip the walk and show the placeholder row, unless the
                // host activity supplies its own track.
                timestamps = new String[0];
                latitudes = new String[0];
                longitudes = new String[0];
                reload();
            } else if (intent.getAction().equals("com.dorvino.nourish.UNIT_SYSTEM_CHANGED")) {
                // Refreshes the header unit and converts the current interval to the new unit's
                // meters before recomputing.
                distanceTitle.setText(getActivity().getString(NourishPreferences.isImperialSystemActivated(context) ? R.string.unit_mi_short
                        : R.string.unit_km_short));
                interval = paceIntervalArray[TempConstant.selected_pace_interval]
                        * (NourishPreferences.isImperialSystemActivated(context) ? 1609
                        : 1000);
                reload();
            }
        }
    }

    private class PaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paceArray.size();
        }

        @Override
        public Object getItem(final int position) {
            // Rows expose no item objects; getView reads paceArray by position.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pace_list_item_view, parent,
                        false);
            }

            final int pace = paceArray.get(position);

            boolean isLast = false;
            float itemDistance;
            // Only the final row can be partial, and only when reload flagged unfinishedPace.
            if (unfinishedPace && position == paceArray.size() - 1) {
                isLast = true;
            }

            // A full row shows its cumulative end distance in units: at 1 km intervals, position 2
            // shows 3.0. A partial row at position 3 shows 3 plus unfinishedPaceDistance, for
            // example 3.65.
            itemDistance = (interval / (NourishPreferences.isImperialSystemActivated(getContext().getApplicationContext()) ? 1609
                    : 1000))
                    * (position + (isLast ? 0 : 1));

            if (isLast) {
                itemDistance += unfinishedPaceDistance;
            }

            final TextView interval_view = (TextView) convertView.findViewById(R.id.interval);
            final TextView pace_view = (TextView) convertView.findViewById(R.id.pace);
            final View progressLeft = convertView.findViewById(R.id.progress_left);
            final View progressRight = convertView.findViewById(R.id.progress_right);
            final View paceBackground = convertView.findViewById(R.id.pace_container);

            // Bar fraction relative to the slowest interval, capped at 1. For example, pace 240
            // with slowest 300 gives 0.8 on the right and 0.2 on the left; with no slowest pace
            // the bar is empty.
            final float ratio = slowestPace > 0 ? Math.min(1f, (float) pace / (float) slowestPace) : 0f;

            progressLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f - ratio));
            progressRight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, ratio));

            // Splits seconds for display: 305 becomes 5 minutes and 5 seconds.
            final int minutes = pace / 60;
            final int seconds = pace % 60;
            pace_view.setText(TimeUtil.formatTime(minutes, seconds));
            interval_view.setText(StringUtil.convertToOneDigit(itemDistance));

            // Full rows get the gradient background, and the slowest and best rows get a different
            // text colour when more than one row exists. The placeholder and partial rows are
            // drawn grey.
            if (!invalidPace && !isLast) {
                if (pace == slowestPace && getCount() > 1) {
                    paceBackground.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.header_gradient));
                    pace_view.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.window_background_color));
                } else if (pace == bestPace && getCount() > 1) {
                    paceBackground.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.header_gradient));
                    pace_view.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.window_background_color));
                } else {
                    paceBackground.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.header_gradient));
                    pace_view.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.white));
                }
            } else {
                paceBackground.setBackground(ContextCompat.getDrawable(getContext(),
                        R.color.background_grey_color));
                pace_view.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.theme_secondary_color));
            }

            return convertView;
        }

        public Filter getFilter() {
            return null;
        }

    }


}
