/*
 * Runs the live activity-tracking screen. The user picks walking, running or cycling, and then
 * starts, pauses, resumes or stops a recording by sending broadcasts and launching a countdown
 * screen or the tracking service. The statistics pushed back through broadcast intents are shown
 * in twelve labelled tiles. onCreateView inflates the root view or reuses it, wires the buttons,
 * animations and two broadcast receivers, and draws the first values. onResume starts GPS updates,
 * installs the toolbar and creates the two-page map/result ViewPager the first time. State 0 from
 * OngoingActivityState means idle, 1 means recording and 2 means paused. Animation end callbacks
 * hide views once they have slid or zoomed out, and boolean flags keep an out-animation that is
 * already running from being restarted.
 */
package com.dorvino.nourish.controller.fragments.nourishcoin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.nourishcoin.ActivityGoalSettingActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.NourishCoinMainActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.StepCountDownActivity;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.bean.OngoingActivityState;
import com.dorvino.nourish.model.service.CompatServiceLauncher;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.TempConstant;
import com.dorvino.nourish.utils.TimeUtil;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.nourishcoin.ActivityGoalUtil;
import com.dorvino.nourish.utils.nourishcoin.ActivityUtil;
import com.dorvino.nourish.utils.nourishcoin.GpsManager;
import com.dorvino.nourish.view.CustomSpinner;
import com.dorvino.nourish.view.DeepHorizontalScrollView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracking fragment for the step tracking screen.
 */
public class StepTrackingFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        Animation.AnimationListener,
        AdapterView.OnItemSelectedListener,
        GpsManager.LocationEventListener,
        CustomSpinner.OnSpinnerEventsListener {

    /**
     * Log tag used by the notification receiver when it logs an incoming action.
     */
    private static final String TAG = "StepTrackingFragment";
    private static final int UNKNOWN_TAB = -1;
    /**
     * Array of tab IDs.
     */
    private static final int[] tabIds = new int[]{R.id.walking_ib, R.id.running_ib, R.id.cycling_ib};
    /**
     * Statistics of the ongoing activity.
     */
    private final DisplayingOngoingFitnessActivity ongoingActivity = new DisplayingOngoingFitnessActivity();
    /**
     * Root view, kept across onCreateView calls; a later onCreateView detaches it from its old
     * parent and reuses it instead of inflating a new one.
     */
    private View view;
    /**
     * Flag controlling if GPS fix is available.
     */
    private boolean isGpsFix = true;
    /**
     * The button to start/save the recording of an activity.
     */
    private Button startButton;

    /**
     * The button to active gps/permission.
     */
    private View activatePermissionButton;
    /**
     * Holds the activity-type selector; it is shown through playActivityLayoutZoomInAnimation only
     * while it is GONE, and the end of the zoom-out animation sets it back to GONE.
     */
    private RelativeLayout activityRL;
    /**
     * The button to stop the recording of an activity.
     */
    private Button stopButton;
    /**
     * Looked up only when the host is NourishCoinMainActivity; otherwise it stays null, and
     * onResume then skips setSupportActionBar.
     */
    private Toolbar toolbar;
    /**
     * The container that contains the status info elements; GPS, heart status, BLE status.
     */
    private View statusContainer;

    /**
     * The container that contains the activity type tabs.
     */
    private View tabContainer;
    /**
     * The text view activity type text.
     */
    private TextView activityHeaderTV;
    /**
     * The container of the bottom activity info views.
     */
    private View bottomBar;
    /**
     * The container of the display type views.
     */
    private FrameLayout bottomDisplayFl;
    /**
     * Animations for the buttons.
     */
    private Animation slideOutTabs, slideOutButtons, slideOutBottomLayout,
            slideInBottomLayout, slideInButtons, slideInTabs,
            indicatorZoomIn, indicatorZoomOut,
            activityZoomIn, activityZoomOut;
    /**
     * Pulse animation for the heart icon; its start and end callbacks toggle
     * heartRateAnimationActive, which tells updateUi whether there is an animation to clear.
     */
    private Animation heartAnimation;

    /**
     * The heart image view.
     */
    private ImageView heartIcon;

    /**
     * The statistics text views.
     */

    private TextView durationValue, distanceValue, caloriesValue, pauseValue, stepsValue,
            stepsPerMinuteValue, speedValue, avgSpeedValue, speedMaxValue, paceValue, elevationValue,
            elevationGainValue,
            locationStatus, heartRate, permissionDeniedMessage;


    /**
     * Label views that updateDisplayTitles fills by the same setting ids (0 to 11) that
     * getDisplayValueString uses, so each title matches the value shown beside it.
     */
    private TextView durationTitle, distanceTitle, caloriesTitle, pauseTitle, stepsTitle,
            stepsPerMinuteTitle, speedTitle, avgSpeedTitle, speedMaxTitle, paceTitle, elevationTitle,
            elevationGainTitle;

    /**
     * The view displayed when the GPS and Location Permission are required.
     */
    private View permissionDeniedView;

    /**
     * The activity state
     **/
    private OngoingActivityState activityState;

    /**
     * The current heart rate value in bpm.
     */
    private int heartRateValue;

    /**
     * Firebase Analytics instance
     */

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Flag controlling if the button animations are active.
     */
    private boolean buttonAnimationActive;
    /**
     * Set when the status zoom-out starts and cleared in onAnimationEnd, so repeated page scroll
     * callbacks do not restart a zoom-out that is already running.
     */
    private boolean indicatorZoomOutAnimationActive;
    /**
     * Same guard for the activity selector's zoom-out, checked in
     * playActivityLayoutZoomOutAnimation and cleared when that animation ends.
     */
    private boolean activityZoomOutAnimationActive;

    /**
     * Flag controlling if the bottom layout animations are active.
     */
    private boolean bottomAnimationActive;
    /**
     * Flag controlling if the heart rate animation is running.
     */
    private boolean heartRateAnimationActive;
    /**
     * Flag controlling if GPS is disabled.
     */
    private boolean gpsDisabled;
    /**
     * True only when both the fine and the coarse location permission are missing. updateGpsView
     * computes it, and onClick reads it to choose between asking for permission and opening the
     * location settings.
     */
    private boolean gpsPermissionDenied;
    /**
     * Flag controlling if the "activate view" is displayed.
     */
    private boolean showPermissionView;
    /**
     * Flag controlling if the spinner is opened.
     */
    private boolean spinnerOpened;
    /**
     * Object responsible for handling GPS and Location Permission requests.
     */
    private GpsManager gpsManager;


    /**
     * Page index from the last onPageSelected; onPageScrollStateChanged zooms the status indicator
     * back in only when scrolling settles on page 0.
     */
    private int selectedPage;
    /**
     * Tab layout.
     */
    private TabLayout tabs;
    /**
     * Tab pager.
     */
    private ViewPager pager;
    /**
     * Flag identifying if the bottom bar was already animated.
     */
    private boolean playedBottomBarAnimation;
    /**
     * Broadcast receiver for the notification.
     */
    private NotificationBroadcastReceiver notificationReceiver;
    /**
     * Broadcast receiver for the tracking activity.
     */
    private TrackingActivityReceiver receiver;
    /**
     * Primary theme color.
     */
    private int themeColor;
    /**
     * Secondary theme color.
     */
    private int secondaryThemeColor;
    /**
     * Checked for null by the notification receiver before it refreshes the notification status.
     */
    private MenuItem feedItem;
    /**
     * Maps each tab button's view id (the ids in tabIds) to its button. setupTabs rebuilds it for
     * every new view, so lookups by currentActivityID and previousActivityID hit the buttons of
     * the current layout.
     */
    private Map<Integer, ImageButton> mTabs;
    /**
     * View id of the highlighted type tab and of the one highlighted before the last change; -1
     * for the previous id means there is none, which changeActivityType uses to skip resetting a
     * background.
     */
    private int currentActivityID = R.id.walking_ib, previousActivityID = -1;
    /**
     * Horizontal scroller around the type buttons; slideScrollView scrolls it so that the selected
     * button moves to its left edge.
     */
    private DeepHorizontalScrollView mHorizontalScrollView;
    /**
     * Loaded from a string-array resource in onCreateView.
     */
    private String[] premiumDisplayFeatureList;


    /**
     * Flag indicating if the start button was clicked.
     */
    private boolean startButtonClicked;
    /**
     * Tap handler shared by the three type buttons. It saves the chosen type as the standard
     * activity, which startActivity and setupTabs later read. It then moves the highlight and
     * scrolls the tapped button into view.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            previousActivityID = currentActivityID;
            currentActivityID = v.getId();
            // Maps the tapped view id to an activity type integer; ActivityUtil.getActivityID does
            // the reverse in setupTabs and changeActivityType.
            int activityType = ActivityUtil.getActivityType(currentActivityID);

            // Persisted right away, so a start pressed after this tap records the new type.
            NourishPreferences.setStandardActivity(getActivity().getApplicationContext(), activityType);
            activityHeaderTV.setText(ActivityCategory.getActivityTitleInEnglish(activityType));
            ImageButton prev = mTabs.get(previousActivityID);
            ImageButton current = mTabs.get(currentActivityID);
            // The previous tab is reset before the current one is highlighted, so tapping the
            // already selected tab (previous equals current) still ends with the selector
            // background on it.
            prev.setBackgroundResource(R.drawable.activity_circle_background);
            current.setBackgroundResource(R.drawable.activity_circle_background_selector);
            slideScrollView( current.getId());
        }
    };
    private View pauseContainer;
    private View elevationContainer;
    private View elevationGainContainer;
    private View paceContainer;
    private View distanceContainer;
    private View caloriesContainer;
    private View durationContainer;
    private View speedContainer;
    private View stepsContainer;
    private View avgSpeedContainer;
    private View stepsPerMinuteContainer;
    private ImageView ivWorkoutBanner;

    private View speedMaxContainer;

    /**
     * Returns a new fragment instance.
     */
    public static StepTrackingFragment newInstance() {
        // Needs no arguments; every setting is read from preferences or broadcasts.
        return new StepTrackingFragment();
    }

    @Override
    public void onAttach(Context context) {
        // The GPS manager is created here, so it exists before onResume starts location updates
        // and before onPause stops them.
        super.onAttach(context);
        // Create the GPS manager to handle device location requests.
        gpsManager = new GpsManager(context);
    }

    /**
     * Sets id to each tab and listens to click events.
     */
    private void setupTabs() {
        // A fresh map for every call, because each call follows the lookup of a new or reused
        // view.
        mTabs = new HashMap<Integer, ImageButton>();

        // Each id in tabIds must exist in the layout, or the cast result is null and setting the
        // listener throws.
        for (int id : tabIds) {
            ImageButton iv = (ImageButton) view.findViewById(id);
            iv.setOnClickListener(tabClickListener);
            mTabs.put(id, iv);
        }

        // The selection is restored from the stored standard activity; previousActivityID is reset
        // because there is no earlier selection for this view.
        int standardActivity = NourishPreferences.getStandardActivity(getActivity().getApplicationContext());
        currentActivityID = ActivityUtil.getActivityID(standardActivity);
        previousActivityID = -1;
        mTabs.get(currentActivityID).setBackgroundResource(R.drawable.activity_circle_background_selector);
        activityHeaderTV.setText(ActivityCategory.getActivityTitleInEnglish(standardActivity));
    }

    /**
     * Slides horizontal scroll view.
     */
    private void slideScrollView(final int id) {
        // Posting defers the measurement until after the pending layout pass; before a view is
        // laid out, getWidth returns 0 and the scroll offset would come out as 0.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                //Locating the LinearLayout which contains the buttons in the ScrollView & getting the count of buttons contained:
                LinearLayout linearLayout = (LinearLayout) mHorizontalScrollView.getChildAt(0);
                // The scroll view's first child is a row of wrapper LinearLayouts; in each
                // wrapper, child index 1 is the tab button whose id is compared.
                final int childCount = linearLayout.getChildCount();
                //A variable used within the for-loop below:
                int i;
                //A variable to add up the widths of the buttons before the selected one:
                int buttonWidths = 0;
                //A for-loop that collects the width value of each button until the selected one
                for (i = 0; i < childCount; i++) {
                    // Adds up the widths of the wrappers before the matching button. Example:
                    // wrappers of 120, 120 and 120 px with the third one selected give
                    // buttonWidths 240.
                    LinearLayout ll = (LinearLayout) ((LinearLayout) mHorizontalScrollView.getChildAt(0)).getChildAt(i);
                    View child = ll.getChildAt(1);
                    if (child.getId() == id) {
                        break;
                    }
                    buttonWidths += ll.getWidth();
                }
                // Scrolls to the summed offset, which the scroll view limits to its scrollable
                // range. If no button matched, the sum of all widths pins it to the far end.
                mHorizontalScrollView.smoothScrollTo(buttonWidths, 0);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained once and used when startActivity logs the live-tracking start event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // We have to programmatically check if the view had a parent to prevent the (sometimes faulty) crash when removing.
        if (view == null) {
            // Inflated without a parent so that the same view object can later be attached to
            // whichever container the fragment is placed in.
            view = inflater.inflate(R.layout.step_tracking_fragment, null);
        } else {
            // A reused view may still sit in its old container, and adding a view that already has
            // a parent throws IllegalStateException, so it is detached first.
            if (view.getParent() != null) {
                ViewGroup vg = (ViewGroup) view.getParent();
                vg.removeView(view);
            }
        }

        //init activity state
        activityState = new OngoingActivityState(getContext());
        // Only this host gets the custom toolbar; onResume installs it as that activity's support
        // action bar.
        if (getActivity() instanceof NourishCoinMainActivity) {
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        }

        // Raises this view to the top of its parent's drawing order and asks for a redraw, so it
        // is drawn over its siblings.
        View viewpagerElevation = view.findViewById(R.id.viewpager_elevation);
        viewpagerElevation.bringToFront();
        viewpagerElevation.invalidate();
        tabContainer = view.findViewById(R.id.tab_container);
        bottomBar = view.findViewById(R.id.bottom_bar);

        /**
         * Elements in the status container.
         */

        heartIcon = (ImageView) view.findViewById(R.id.heart_icon);

        // Both buttons route to onClick(View), which tells them apart by view id.
        stopButton = (Button) view.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(this);
        startButton = (Button) view.findViewById(R.id.start_button);
        startButton.setOnClickListener(this);

        /**
         * Elements of the tracking layout; the actual values of the activity.
         */
        durationValue = (TextView) view.findViewById(R.id.tv_duration_value);
        distanceValue = (TextView) view.findViewById(R.id.tv_distance_value);
        caloriesValue = (TextView) view.findViewById(R.id.tv_calories_value);
        paceValue = (TextView) view.findViewById(R.id.tv_pace_avg_value);
        stepsValue = (TextView) view.findViewById(R.id.tv_step_value);
        speedValue = (TextView) view.findViewById(R.id.tv_speed_value);
        stepsPerMinuteValue = (TextView) view.findViewById(R.id.tv_step_per_minute_value);
        avgSpeedValue = (TextView) view.findViewById(R.id.tv_speed_avg_value);
        pauseValue = (TextView) view.findViewById(R.id.tv_pause_value);
        speedMaxValue = (TextView) view.findViewById(R.id.tv_max_speed_value);
        elevationValue = (TextView) view.findViewById(R.id.tv_elevation_value);
        elevationGainValue = (TextView) view.findViewById(R.id.tv_elevation_gain_value);

        durationTitle = (TextView) view.findViewById(R.id.tv_duration_title);
        distanceTitle = (TextView) view.findViewById(R.id.tv_distance_title);
        caloriesTitle = (TextView) view.findViewById(R.id.tv_calories_title);
        paceTitle = (TextView) view.findViewById(R.id.tv_pace_avg_title);
        stepsTitle = (TextView) view.findViewById(R.id.tv_step_title);
        speedTitle = (TextView) view.findViewById(R.id.tv_speed_title);
        stepsPerMinuteTitle = (TextView) view.findViewById(R.id.tv_step_per_minute_title);
        avgSpeedTitle = (TextView) view.findViewById(R.id.tv_speed_avg_title);
        pauseTitle = (TextView) view.findViewById(R.id.tv_pause_title);
        speedMaxTitle = (TextView) view.findViewById(R.id.tv_max_speed_title);
        elevationTitle = (TextView) view.findViewById(R.id.tv_elevation_title);
        elevationGainTitle = (TextView) view.findViewById(R.id.tv_elevation_gain_title);
        locationStatus = (TextView) view.findViewById(R.id.location_status);
        heartRate = (TextView) view.findViewById(R.id.heart_rate);
       
        /**
         * View for permission management.
         */
        permissionDeniedMessage = (TextView) view.findViewById(R.id.permission_denied_message);
        activityRL = (RelativeLayout) view.findViewById(R.id.activity_rl);
        mHorizontalScrollView = (DeepHorizontalScrollView) view.findViewById(R.id.activity_hsv);
        activityHeaderTV = (TextView) view.findViewById(R.id.activity_title_tv);
        bottomDisplayFl = (FrameLayout) view.findViewById(R.id.display_fm);
        // Must run after activityHeaderTV and mHorizontalScrollView are found, because it writes
        // the selected type's title, and later taps scroll the selector.
        setupTabs();

        paceContainer = view.findViewById(R.id.pace_container);
        distanceContainer = view.findViewById(R.id.distance_container);
        caloriesContainer = view.findViewById(R.id.calories_container);
        durationContainer = view.findViewById(R.id.duration_container);

        // This button and permissionDeniedView match neither the start id nor the stop id, so both
        // reach the last branch of onClick.
        activatePermissionButton = view.findViewById(R.id.activate);
        activatePermissionButton.setOnClickListener(this);

        // slideOutButtons and slideOutBottomLayout load the same resource, and so do the two
        // slide-ins, but as separate instances. onAnimationEnd tells animations apart by object
        // identity, so each needs its own instance.
        slideOutButtons = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_slide_out);
        slideOutBottomLayout = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_slide_out);
        slideOutTabs = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.tabs_slide_out);
        slideInButtons = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_slide_in);
        slideInBottomLayout = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_slide_in);
        slideInTabs = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.tabs_slide_in);
        heartAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.pulse_multiple);
        indicatorZoomIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.status_indicator_zoom_in);
        activityZoomIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.activity_indicator_zoom_in);
        indicatorZoomOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.status_indicator_zoom_out);
        activityZoomOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.activity_indicator_zoom_out);


        // Only animations given this listener reach onAnimationStart and onAnimationEnd;
        // slideInButtons and slideInBottomLayout get none, so their end changes nothing.
        slideOutButtons.setAnimationListener(this);
        slideOutBottomLayout.setAnimationListener(this);
        slideOutTabs.setAnimationListener(this);
        statusContainer = view.findViewById(R.id.status_container);
        permissionDeniedView = view.findViewById(R.id.permission_denied_view);
        permissionDeniedView.setOnClickListener(this);
        heartAnimation.setAnimationListener(this);
        indicatorZoomOut.setAnimationListener(this);
        indicatorZoomIn.setAnimationListener(this);
        activityZoomIn.setAnimationListener(this);
        activityZoomOut.setAnimationListener(this);
        slideInTabs.setAnimationListener(this);
        // Fills the tiles with whatever ongoingActivity holds; that object is a fragment field, so
        // a recreated view shows the last received values rather than zeros.
        updateUi();

        /**
         * Register the broadcast receiver.
         */
        IntentFilter filter = new IntentFilter();
        // Actions shared by both receivers; each receiver reacts only to the actions it checks
        // for.
        filter.addAction("com.dorvino.nourish.INTENT_LOCATION_TRACKING_STATE_CHANGED");
        filter.addAction("com.dorvino.nourish.INTENT_UPDATE_UI");
        filter.addAction("com.dorvino.nourish.INTENT_RESET_UI");
        filter.addAction("com.dorvino.nourish.UNIT_SYSTEM_CHANGED");
        filter.addAction("com.dorvino.nourish.INTENT_PREMIUM_STATUS_CHANGED");
        filter.addAction("com.dorvino.nourish.INTENT_PLAY_TRACKING_FRAGMENT_ANIMATION");
        filter.addAction("com.dorvino.nourish.INTENT_BLUETOOTH_HEART_RATE_DATA_AVAILABLE");
        filter.addAction("com.dorvino.nourish.INTENT_BLUETOOTH_GATT_CONNECTED");
        filter.addAction("com.dorvino.nourish.INTENT_BLUETOOTH_GATT_DISCONNECTED");
        filter.addAction("com.dorvino.nourish.INTENT_LOCATION_PERMISSION_GRANTED");
        filter.addAction("com.dorvino.nourish.INTENT_GPS_DISABLED");
        filter.addAction("com.dorvino.nourish.INTENT_NOTIFICATIONS_READ");
        filter.addAction("com.dorvino.nourish.INTENT_NOTIFICATIONS_RECEIVED");

        // Registered on the host activity with RECEIVER_NOT_EXPORTED, so broadcasts from other
        // apps are not delivered; onDestroyView unregisters both receivers on the same activity.
        receiver = new TrackingActivityReceiver();
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        notificationReceiver = new NotificationBroadcastReceiver();
        ContextCompat.registerReceiver(getActivity(), notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // A freshly loaded instance with no listener, so this entry slide-in of the bottom bar
        // triggers none of the onAnimationEnd branches.
        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_slide_in_app_start);
        bottomBar.startAnimation(animation);

        // Set to GONE first because playActivityLayoutZoomInAnimation acts only on a GONE layout;
        // it then shows the layout with the zoom-in.
        activityRL.setVisibility(View.GONE);
        playActivityLayoutZoomInAnimation();
        // Applies the stored fix flag (true at first); updateLocationStatus downgrades it to false
        // when neither location permission is granted.
        updateLocationStatus(isGpsFix);


        Resources resources = getResources();
        resources.getStringArray(R.array.display_settings_values);
        premiumDisplayFeatureList = resources.getStringArray(R.array.display_settings_premium_feature_list);
        // Titles first, then values, both read by setting id 0 to 11.
        updateDisplayTitles();
        updateDisplayValues();

        // The fragment itself is passed as subscriber; this is undone in onDestroyView.
        activityState.subscribeToStateChanges(this);
        // Overrides the constructor's imperial default with the stored unit setting; later changes
        // arrive as UNIT_SYSTEM_CHANGED broadcasts.
        ongoingActivity.setImperial(NourishPreferences.isImperialSystemActivated(getContext().getApplicationContext()));
      
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only between onResume and onPause; the listener routes fix changes
        // to onLocationStatusChanged.
        gpsManager.startLocationUpdates();
        gpsManager.setListener(this);
        updateNotificationStatus();
        // Button labels follow the recording state, which may have changed while the fragment was
        // paused.
        updateButtons();
        // When idle, the type selector comes back only if the bottom bar is showing (it is hidden
        // on the other pages). While recording or paused, the selector is zoomed out.
        if (activityState.getState() == 0) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                playActivityLayoutZoomInAnimation();
            }
        } else {
            playActivityLayoutZoomOutAnimation();
        }
        // Any Throwable from here on is reported to Crashlytics and printed, and the remaining
        // setup in this block is skipped.
        try {
            updateGpsView();
            updateHeartStatus();
            if (getActivity() instanceof NourishCoinMainActivity) {
                NourishCoinMainActivity activity = (NourishCoinMainActivity) getActivity();
                //Inject our custom Toolbar
                if (null != toolbar) {
                    activity.setSupportActionBar(toolbar);
                    if (null != activity.getSupportActionBar()) {
                        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }
                }
                // Rebuilds the options menu for the toolbar just installed.
                activity.supportInvalidateOptionsMenu();

                if (null != activity.getSupportActionBar()) {
                    activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
                // The pager is built once per fragment instance, on the first resume in
                // NourishCoinMainActivity; until then pager stays null, and setCurrentItem and the
                // animation replay depend on it.
                if (pager == null) {
                    // The child fragment manager makes the pages children of this fragment.
                    TrackingFragmentAdapter mTabsAdapter = new TrackingFragmentAdapter(getChildFragmentManager());
                    pager = (ViewPager) view.findViewById(R.id.viewpager);
                    pager.setAdapter(mTabsAdapter);

                    // Set number of tabs to keep them in memory at all times(avoid reloading).
                    pager.setOffscreenPageLimit(3);
                    // Routes scroll and selection events to the onPage* callbacks, which drive the
                    // bottom bar and indicator animations.
                    pager.addOnPageChangeListener(this);

                    // Cache the primary and secondary theme colors.
                    themeColor = ContextCompat.getColor(getContext(), R.color.theme_color);
                    secondaryThemeColor = ContextCompat.getColor(getContext(), R.color.theme_secondary_color);

                    // Initialize the tabs
                    tabs = (TabLayout) view.findViewById(R.id.tabs);
                    // Creates one tab per adapter page, in adapter order.
                    tabs.setupWithViewPager(pager);

                    // Selection changes retint tab icons through onTabSelected and
                    // onTabUnselected.
                    tabs.setOnTabSelectedListener(this);
                    // onGlobalLayout runs once the tabs are laid out, attaches the touch guard to
                    // the second tab, and then removes itself.
                    tabs.getViewTreeObserver().addOnGlobalLayoutListener(this);

                    // Page 0 starts selected, so its icon gets the primary color and the others
                    // the secondary color; later switches go through the tab callbacks.
                    for (int i = 0; i < TrackingItem.values().length; i++) {
                        TabLayout.Tab tab = tabs.getTabAt(i);

                        if (tab != null) {
                            switch (i) {
                                case 0:
                                    tab.setIcon(ImageUtil.getTintDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tab_map), themeColor));
                                    break;

                                case 1:
                                    tab.setIcon(ImageUtil.getTintDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_list_black), secondaryThemeColor));
                                    break;

                                case 2:
                                    tab.setIcon(ImageUtil.getTintDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tab_nourish_point), secondaryThemeColor));
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Reported without rethrowing, so a failure here does not crash the resume.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // Stops updates and clears the listener before the superclass pause, so no location
        // callbacks reach the fragment while it is paused.
        gpsManager.stopLocationUpdates();
        gpsManager.setListener(null);
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the subscription made in onCreateView.
        activityState.unsubscribeFromStateChanges(this);
        // Unregister the broadcast receivers.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (notificationReceiver != null) {
            getActivity().unregisterReceiver(notificationReceiver);
        }
    }


    /**
     * Updates the titles displayed in the statistics layout.
     */
    private void updateDisplayTitles() {
        durationTitle.setText(getDisplayTitleString(0));
        distanceTitle.setText(getDisplayTitleString(1));
        caloriesTitle.setText(getDisplayTitleString(2));
        paceTitle.setText(getDisplayTitleString(3));
        pauseTitle.setText(getDisplayTitleString(4));
        stepsTitle.setText(getDisplayTitleString(5));
        stepsPerMinuteTitle.setText(getDisplayTitleString(6));
        speedTitle.setText(getDisplayTitleString(7));
        avgSpeedTitle.setText(getDisplayTitleString(8));
        speedMaxTitle.setText(getDisplayTitleString(9));
        elevationTitle.setText(getDisplayTitleString(10));
        elevationGainTitle.setText(getDisplayTitleString(11));
    }

    /**
     * Returns the title string associated with a display setting.
     *
     * @param settingId the display setting id
     * @return the viewable title string
     */
    private String getDisplayTitleString(int settingId) {
        // The label text, which can depend on the unit system, comes from StringUtil; it is
        // refreshed after a unit change.
        return StringUtil.getDisplayTitleString(getContext(), settingId);
    }

    /**
     * Updates the values displayed in the statistics layout.
     */
    private void updateDisplayValues() {
        // Same id order as updateDisplayTitles, so each value lands under its title.
        durationValue.setText(getDisplayValueString(0));
        distanceValue.setText(getDisplayValueString(1));
        caloriesValue.setText(getDisplayValueString(2));
        paceValue.setText(getDisplayValueString(3));
        pauseValue.setText(getDisplayValueString(4));
        stepsValue.setText(getDisplayValueString(5));
        stepsPerMinuteValue.setText(getDisplayValueString(6));
        speedValue.setText(getDisplayValueString(7));
        avgSpeedValue.setText(getDisplayValueString(8));
        speedMaxValue.setText(getDisplayValueString(9));
        elevationValue.setText(getDisplayValueString(10));
        elevationGainValue.setText(getDisplayValueString(11));
    }

    /**
     * Returns the value string associated with a display setting.
     *
     * @param settingId the display setting id
     * @return the viewable value string
     */
    private String getDisplayValueString(int settingId) {
        // Stays empty for an id outside 0 to 11, which falls to the default case.
        String result = "";

        // Each case formats one field of ongoingActivity in the current unit system; the case
        // order does not matter.
        switch (settingId) {
            case 0:
                result = ongoingActivity.getDuration();
                break;

            case 4:
                result = ongoingActivity.getPauseDuration();
                break;

            case 1:
                result = ongoingActivity.getDistance();
                break;

            case 2:
                result = ongoingActivity.getCalories();
                break;

            case 3:
                result = ongoingActivity.getAveragePace();
                break;

            case 5:
                result = ongoingActivity.getStepCount();
                break;

            case 6:
                result = ongoingActivity.getStepsPerMinute();
                break;

            case 7:
                result = ongoingActivity.getCurrentSpeed();
                break;

            case 8:
                result = ongoingActivity.getAverageSpeed();
                break;

            case 9:
                result = ongoingActivity.getMaximumSpeed();
                break;

            case 10:
                result = ongoingActivity.getAltitude();
                break;

            case 11:
                result = ongoingActivity.getElevationGain();
                break;

            default:
                break;
        }

        return result;
    }


    /**
     * Updates the view responsible for allowing the user to activate functions like
     * GPS or the location permission.
     */
    private void updateGpsView() {
        // Reads the provider state again on every call rather than trusting the gpsDisabled flag,
        // which receivers and clicks set ahead of time.
        boolean gpsEnabled = isGpsEnabled(getContext());
        gpsDisabled = !gpsEnabled;

        // Counts as denied only when neither permission is granted; coarse location alone is
        // enough.
        gpsPermissionDenied = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // The GPS message appears only when a permission is granted but GPS is off; in every other
        // case the permission text shows. Example: denied false and disabled true gives the GPS
        // message.
        if (gpsPermissionDenied || !gpsDisabled) {
            permissionDeniedMessage.setText(getResources().getString(R.string.NSLocationAlwaysUsageDescription));
        } else {
            permissionDeniedMessage.setText(getResources().getString(R.string.tracking_activity_msg_gps));
        }

        // Check if the status indicator container must be shown.
        if (showPermissionView && (!gpsPermissionDenied || !gpsDisabled)) {
            statusContainer.setVisibility(View.VISIBLE);
        }

        // Shown while either problem remains; onTouch returns this flag, which blocks touches on
        // the second tab.
        showPermissionView = gpsPermissionDenied || gpsDisabled;

        if (!showPermissionView) {
            permissionDeniedView.setVisibility(View.GONE);
        } else {
            permissionDeniedView.setVisibility(View.VISIBLE);
            // The status container and the permission view take turns: hidden here, restored by
            // the branch above or by the indicator zoom-in.
            statusContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Checks is GPS is enabled on the current device.
     *
     * @param context the fragment context
     * @return true if GPS is enabled, false otherwise
     */
    private boolean isGpsEnabled(Context context) {
        // No location service means GPS counts as disabled.
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    private void updateHeartStatus() {
        // Sets the heart icon, tinted with the secondary theme color, then refreshes the
        // statistics. It runs on resume and on Bluetooth connect or disconnect broadcasts.
        heartIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.heart_small_status));
        heartIcon.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.heart_small_status), ContextCompat.getColor(getContext(), R.color.theme_secondary_color)));

        updateUi();
    }


    /**
     * Updates the view responsible for giving information about GPS accuracy.
     *
     * @param isGpsFix flag controlling if a GPS fix is obtained from the device or not
     */
    public void updateLocationStatus(boolean isGpsFix) {
        // A fix is never shown as present while neither location permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isGpsFix = false;
        }

        // Stored for handleStartClick, which asks for confirmation when there is no fix.
        this.isGpsFix = isGpsFix;

        if (isGpsFix) {
            try {
                // locationStatus is null until onCreateView has run.
                if (locationStatus != null) {
                    locationStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green));

                    // A fix while the GPS was flagged off clears the flag and re-runs
                    // updateGpsView, which checks the provider again and may hide the permission
                    // view.
                    if (gpsDisabled) {
                        gpsDisabled = false;
                        updateGpsView();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            if (locationStatus != null) {
                locationStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_secondary_color));
            }
        }
    }


    /**
     * Changes the current activity type (bike to run or walk etc.).
     *
     * @param activityType the type of activity to be used in tracking
     */
    public void changeActivityType(int activityType) {
        // Broadcasts the new type in the extra "type", then moves the tab highlight; unlike the
        // tab tap, it does not store the type as the standard activity.
        Intent intent = new Intent("com.dorvino.nourish.INTENT_UPDATE_TYPE");
        intent.putExtra("type", activityType);
        getActivity().sendBroadcast(intent);
        previousActivityID = currentActivityID;
        currentActivityID = ActivityUtil.getActivityID(activityType);
        // The background reset is skipped when there is no previous tab or the tab is unchanged,
        // so the current tab keeps its highlight.
        if (previousActivityID != -1 && previousActivityID != currentActivityID) {
            mTabs.get(previousActivityID).setBackgroundResource(R.drawable.activity_circle_background);
        }
        ImageButton iv = mTabs.get(currentActivityID);
        iv.setBackgroundResource(R.drawable.activity_circle_background_selector);
        activityHeaderTV.setText(ActivityCategory.getActivityTitleInEnglish(activityType));
        slideScrollView(iv.getId());
    }


    /**
     * Updates the start/stop/save button in the bottom bar of the activity.
     */
    private void updateButtons() {
        // Idle hides the stop button and labels start as start. Otherwise stop shows, and the
        // start button reads continue in state 2 or pause in state 1, matching what startActivity
        // does for each state.
        if (activityState.getState() == 0) {
            stopButton.setVisibility(View.GONE);
            startButton.setText(R.string.tracking_activity_start);
        } else {
            stopButton.setVisibility(View.VISIBLE);
            // Asks for a new layout pass now that the stop button has become visible.
            stopButton.requestLayout();
            int startButtonText = activityState.getState() == 2 ? R.string.tracking_activity_continue : R.string.tracking_activity_pause;
            startButton.setText(startButtonText);
        }
    }

    /**
     * Updates the values displayed in the statistics layout.
     */
    private void updateUi() {
        updateDisplayValues();
        // The heart rate text is hidden on every refresh.
        heartRate.setVisibility(View.GONE);
        // A running heart pulse is cleared whenever the statistics are refreshed.
        if (heartRateAnimationActive) {
            heartIcon.clearAnimation();
        }
    }

    /**
     * Handles the start button press.
     */
    public void handleStartClick() {
        // With a fix, starting goes ahead at once; without one, the user must confirm, and "no"
        // does nothing. Both paths pass true, so a fresh start still shows the goal dialog.
        if (isGpsFix) {
            startActivity(true);
            return;
        }

        Log.d("StepTrackingFragment", "Notifying the user if bad GPS.");
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tracking_activity_dialog_gps)
                .setNegativeButton(R.string.button_text_no, null)
                .setPositiveButton(R.string.button_text_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(true);
                    }
                })
                .show();
    }

    /**
     * Starts, pauses or resumes the recording of an activity.
     */

    private void startActivity(boolean checkGoal) {
        // Check if the start button is pressed, otherwise resume an already started activity.
        if (getActivity() != null) {
            // Overloads Fragment.startActivity(Intent); calls that pass an Intent, as in the
            // countdown, goal and settings branches, go to the framework method instead. Here
            // state 1 sends pause and state 2 sends resume, and any other state begins a new
            // recording.
            if (activityState.getState() == 1) {
                Log.d("StepTrackingFragment", "started state: :make pause.");

                // Ask the service to pause the activity.
                getActivity().sendBroadcast(new Intent("com.dorvino.nourish.INTENT_LOCATION_SERVICE_PAUSE"));
            } else if (activityState.getState() == 2) {
                Log.d("StepTrackingFragment", "paused state: :resuming.");

                // Notify the step tracking service to resume the recording.
                getActivity().sendBroadcast(new Intent("com.dorvino.nourish.INTENT_LOCATION_SERVICE_RESUME"));
            } else {
                // The type comes from the preference written by tab taps.
                int standardActivity = NourishPreferences.getStandardActivity(getActivity().getApplicationContext());
                // The goal dialog comes first; its "no" button calls back here with false to
                // continue the start.
                if (checkGoal) {
                    showTrackGoalNotification();
                } else {
                    // The countdown flag decides between opening the countdown screen and starting
                    // the tracking service directly; the type selector is zoomed out in both
                    // cases.
                    if (TempConstant.is_activity_countdown_activated) {
                        playActivityLayoutZoomOutAnimation();
                        // The live-tracking analytics event is logged only on the countdown path.
                        NourishEvent.getInstance().LiveTrackingStart(mFirebaseAnalytics, NourishPreferences.getUserId(getContext()), ActivityCategory.getActivityTitleInEnglish(standardActivity), Utils.getDeviceName());
                        Intent intent = new Intent(getActivity(), StepCountDownActivity.class);
                        intent.putExtra("activity_type", standardActivity);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        // Replaces the default window transition with a fade.
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        playActivityLayoutZoomOutAnimation();
                        CompatServiceLauncher.startTracking(getContext(), standardActivity);
                    }
                }
            }
        }
    }

    /**
     * Displays the dialog to start an activity goal.
     */
    private void showTrackGoalNotification() {
        // Goal type -1 or a value of zero or less means no goal, and the title then shows "NA";
        // otherwise the goal's type name and formatted value follow the title.
        int goalType = NourishPreferences.getActivityGoalType(getActivity());
        long goalValue = NourishPreferences.getActivityGoalValue(getActivity());
        String goalDescription = "NA";

        // Display activity goal dialog.
        if (goalType != -1 && goalValue > 0) {
            goalDescription = ActivityGoalUtil.getActivityGoalType(goalType)
                    + " " + ActivityGoalUtil.getActivityGoalText(getContext(), goalType, goalValue);
        }

        // "No" starts recording without checking the goal again; "yes" opens goal setting and does
        // not start recording.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.tracking_activity_goal_title) + ": " + goalDescription)
                .setMessage(R.string.dialog_activity_goal_active_message)
                .setNegativeButton(R.string.button_text_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(false);
                    }
                })
                .setPositiveButton(R.string.button_text_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), ActivityGoalSettingActivity.class));
                    }
                })
                .show();
    }


    private void playStatusIndicatorZoomOutAnimation() {
        // Runs only while the container is visible and no zoom-out is running; the end callback
        // sets the container to GONE.
        if (statusContainer.getVisibility() == View.VISIBLE && !indicatorZoomOutAnimationActive) {
            indicatorZoomIn.cancel();
            statusContainer.startAnimation(indicatorZoomOut);
            indicatorZoomOutAnimationActive = true;
        }
    }

    private void playStatusIndicatorZoomInAnimation() {
        // Acts only on a GONE container and makes it visible first, because a GONE view does not
        // draw its animation.
        if (statusContainer.getVisibility() == View.GONE) {
            indicatorZoomOut.cancel();
            statusContainer.setVisibility(View.VISIBLE);
            statusContainer.startAnimation(indicatorZoomIn);
        }
    }

    private void playActivityLayoutZoomInAnimation() {
        // Acts only on a GONE layout; when the zoom-in ends, the selector is scrolled to the
        // current tab.
        if (activityRL.getVisibility() == View.GONE) {
            activityZoomOut.cancel();
            activityRL.setVisibility(View.VISIBLE);
            activityRL.startAnimation(activityZoomIn);
        }
    }

    private void playActivityLayoutZoomOutAnimation() {
        // Acts only on a visible layout with no zoom-out running; when the zoom-out ends, the
        // layout is set to GONE.
        if (activityRL.getVisibility() == View.VISIBLE && !activityZoomOutAnimationActive) {
            activityZoomIn.cancel();
            activityRL.startAnimation(activityZoomOut);
            activityZoomOutAnimationActive = true;
        }
    }

    public int getSelectedPage() {
        // Last page reported by onPageSelected; 0 before any page change.
        return selectedPage;
    }

    public void setCurrentItem(int selectedPosition) {
        // Requires the pager, which exists only after the first onResume in
        // NourishCoinMainActivity.
        pager.setCurrentItem(selectedPosition);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new spinner choice redraws titles and values.
        updateDisplayTitles();
        updateDisplayValues();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Only the heart pulse is tracked at start; the other flags are set by the code that
        // starts those animations.
        if (animation.equals(heartAnimation)) {
            heartRateAnimationActive = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The start tap is recorded even if a permission prompt follows. With either location
        // permission it goes on to handleStartClick; otherwise it asks for both, and the host
        // activity receives the result under request code 2.
        if (v.getId() == R.id.start_button) {
            startButtonClicked = true;

            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                handleStartClick();
            } else {
                try {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.stop_button) {
            // Stop sends the stop broadcast and also sets state 0 here.
            getActivity().sendBroadcast(new Intent("com.dorvino.nourish.INTENT_LOCATION_SERVICE_STOP"));
            activityState.setState(0);
        } else {
            // The activate button and the permission view land here: a missing permission triggers
            // the same request as the start button; otherwise the location settings screen opens.
            if (gpsPermissionDenied) {
                try {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {
                // The flag is cleared before leaving; updateGpsView then checks the provider again
                // and sets the flag back while GPS is still off.
                gpsDisabled = false;
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                updateGpsView();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Dispatched by object identity. Slide-outs set their view to GONE only after the
        // animation has played, the activity zoom-in re-scrolls to the current tab, and the tabs
        // slide-in chains into the status zoom-in.
        if (animation.equals(slideOutButtons)) {
            buttonAnimationActive = false;
            bottomBar.setVisibility(View.GONE);
        } else if (animation.equals(slideOutBottomLayout)) {
            bottomAnimationActive = false;
            bottomDisplayFl.setVisibility(View.GONE);
        } else if (animation.equals(slideOutTabs)) {
            tabContainer.setVisibility(View.GONE);
        } else if (animation.equals(indicatorZoomIn)) {
            statusContainer.setVisibility(View.GONE);
        } else if (animation.equals(activityZoomIn)) {
            slideScrollView(mTabs.get(currentActivityID).getId());
        } else if (animation.equals(indicatorZoomOut)) {
            indicatorZoomOutAnimationActive = false;
            statusContainer.setVisibility(View.GONE);
        } else if (animation.equals(activityZoomOut)) {
            activityZoomOutAnimationActive = false;
            activityRL.setVisibility(View.GONE);
        } else if (animation.equals(slideInTabs)) {
            playStatusIndicatorZoomInAnimation();
        } else if (animation.equals(heartAnimation)) {
            heartRateAnimationActive = false;
        }
    }

    public boolean isStartButtonClicked() {
        // Becomes true on the first start tap; nothing in this fragment resets it.
        return startButtonClicked;
    }


    @Override
    public void onSpinnerOpened(Spinner spin) {
        // While the spinner is open, INTENT_UPDATE_UI broadcasts are also forwarded as goal UI
        // updates.
        spinnerOpened = true;
    }


    @Override
    public void onSpinnerClosed(Spinner spin) {
        spinnerOpened = false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void updateNotificationStatus() {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Retints the selected tab's icon with the primary color; onTabUnselected restores the
        // secondary color.
        tab.setIcon(ImageUtil.getTintDrawable(tab.getIcon(), themeColor));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setIcon(ImageUtil.getTintDrawable(tab.getIcon(), secondaryThemeColor));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onGlobalLayout() {
        // The TabLayout's first child is its tab strip, and index 1 is the second tab's view; the
        // touch guard goes there once layout has created it.
        LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);
        tabStrip.getChildAt(1).setOnTouchListener(this);

        // Removed right away, so the guard is attached only once.
        tabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the second tab cannot be tapped while the
        // permission view is showing.
        return showPermissionView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any drag offset above zero zooms out the status indicator; the guard flag keeps the many
        // scroll callbacks from restarting it.
        if (positionOffsetPixels > 0) {
            playStatusIndicatorZoomOutAnimation();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored for onPageScrollStateChanged and getSelectedPage.
        selectedPage = position;

        // On page 0 the bottom bar and display frame slide back in, and the selector shows only
        // when idle. On other pages the bottom bar slides out, unless it is already hidden or
        // sliding.
        if (position == 0) {
            if (activityState.isStopped()) {
                playActivityLayoutZoomInAnimation();
            } else {
                playActivityLayoutZoomOutAnimation();
            }

            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(slideInButtons);
            bottomDisplayFl.setVisibility(View.VISIBLE);
            bottomDisplayFl.startAnimation(slideInBottomLayout);
        } else if (bottomBar.getVisibility() == View.VISIBLE && !buttonAnimationActive) {
            playActivityLayoutZoomOutAnimation();
            bottomBar.startAnimation(slideOutButtons);
            buttonAnimationActive = true;
            // Records that the bottom bar has left the screen at least once; this gates the replay
            // in the tracking receiver.
            playedBottomBarAnimation = true;
        } else {
            playActivityLayoutZoomOutAnimation();
            buttonAnimationActive = false;
            playedBottomBarAnimation = true;
        }

        // The display frame slides out only on pages 1 and 2, and only if it is visible and not
        // already sliding.
        if (position == 1 || position == 2) {
            if (bottomDisplayFl.getVisibility() == View.VISIBLE && !bottomAnimationActive) {
                bottomDisplayFl.startAnimation(slideOutBottomLayout);
                bottomAnimationActive = true;
            } else {
                bottomAnimationActive = false;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The status indicator returns only when scrolling comes to rest on page 0.
        if (selectedPage == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
            playStatusIndicatorZoomInAnimation();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any preference change redraws the start and stop buttons.
        updateButtons();
    }

    @Override
    public void onLocationStatusChanged(boolean isFix) {
        // Forwards the GPS manager's fix state to the status text.
        updateLocationStatus(isFix);
    }

    /**
     * Handles the display of fragments.
     */
    private enum TrackingItem {
        /**
         * The pager pages in order: map at index 0 and result at index 1; getCount and the icon
         * loop both follow this count.
         */
        MAP(0), RESULT(1),
        ;

        private final int id;

        TrackingItem(int id) {
            this.id = id;
        }

        /**
         * Returns the item whose id equals that of the item at ordinal id. Example: from(1)
         * compares against RESULT's id 1 and returns RESULT. id must be 0 or 1.
         */
        public static TrackingItem from(int id) {
            for (TrackingItem t : TrackingItem.values()) {
                if (TrackingItem.values()[id].id == t.id) {
                    return t;
                }
            }

            return TrackingItem.values()[0];
        }
    }

    /**
     * Tracking Fragment Adapter
     */
    private class TrackingFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Constructor
         *
         * @param fm the child fragment manager
         */
        TrackingFragmentAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Each page is built on demand by the state adapter, so the map listener is attached
            // to every new map instance.
            TrackingItem trackingItem = TrackingItem.from(position);

            switch (trackingItem) {
                case MAP:
                    TrackingMapFragment trackingMapFragment = TrackingMapFragment.newInstance();
                    // Tapping the map slides out the bottom bar and tabs and zooms out the
                    // indicators, giving a full-screen map; exiting makes them visible again,
                    // slides them in and shows the selector only when idle.
                    trackingMapFragment.setListener(new TrackingMapFragment.MapEventListener() {
                        @Override
                        public void onMapClick() {
                            bottomBar.startAnimation(slideOutButtons);
                            tabContainer.startAnimation(slideOutTabs);
                            playStatusIndicatorZoomOutAnimation();
                            playActivityLayoutZoomOutAnimation();
                        }

                        @Override
                        public void onExitFullScreenClick() {
                            bottomBar.setVisibility(View.VISIBLE);
                            tabContainer.setVisibility(View.VISIBLE);

                            bottomBar.startAnimation(slideInButtons);
                            tabContainer.startAnimation(slideInTabs);
                            if (activityState.isStopped()) {
                                playActivityLayoutZoomInAnimation();
                            } else {
                                playActivityLayoutZoomOutAnimation();
                            }
                        }
                    });
                    return trackingMapFragment;

                case RESULT:
                    // The result page is a diary page fragment built with fixed arguments.
                    return TrackingDiaryPageFragment.newInstance(2019, 1, false);

                default:
                    return TrackingMapFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // Two pages, one per TrackingItem.
            return TrackingItem.values().length;
        }
    }

    /**
     * Stores and controls the statistics values.
     */
    private class DisplayingOngoingFitnessActivity {
        /**
         * Two-decimal formatter for distance, following the default locale's separators.
         */
        final NumberFormat nfFloat;
        /**
         * One-decimal formatter for the speed values.
         */
        final NumberFormat nfTinyFloat;
        /**
         * Integer formatter for calories, steps and elevation values.
         */
        final NumberFormat nfInteger;
        private boolean imperial;
        /**
         * Durations are in milliseconds: getStepsPerMinute divides duration by MINUTE_IN_MILLIS to
         * get minutes.
         */
        private long duration, pauseDuration, gpsSteps;
        /**
         * distance is held in meters and the velocities in meters per second, as the conversions
         * in the getters show.
         */
        private double distance, currentVelocity, averageVelocity, maximumVelocity;
        private long currentPace, averagePace;
        private int altitude, calories, elevationGain, steps, heartRate;

        /**
         * Constructor.
         */
        public DisplayingOngoingFitnessActivity() {
            // Imperial until setImperial applies the stored setting in onCreateView.
            imperial = true;

            // Set the distance formatter to a decimal point and 2 decimals.
            nfFloat = NumberFormat.getNumberInstance();
            // Minimum and maximum both set to 2 always print two decimals; for example 2.5 becomes
            // "2.50".
            nfFloat.setMaximumFractionDigits(2);
            nfFloat.setMinimumFractionDigits(2);

            // Set the distance formatter to a decimal point and 1 decimal.
            nfTinyFloat = NumberFormat.getNumberInstance();
            // Exactly one decimal; for example 12 becomes "12.0".
            nfTinyFloat.setMaximumFractionDigits(1);
            nfTinyFloat.setMinimumFractionDigits(1);

            // Set the integer number formatter.
            nfInteger = NumberFormat.getIntegerInstance();
        }

        /**
         * Returns whether imperial units are shown.
         *
         * @return imperial setting
         */
        public boolean isImperial() {
            return imperial;
        }

        /**
         * Sets the imperial unit setting.
         *
         * @param imperial imperial setting
         */
        public void setImperial(boolean imperial) {
            this.imperial = imperial;
        }


        /**
         * Returns the total duration in hours:minutes:seconds.
         *
         * @return total duration
         */
        public String getDuration() {
            // The second argument is true here and for the pause duration but false for pace.
            return TimeUtil.getFormattedDuration(duration, true);
        }


        /**
         * Returns the total distance.
         *
         * @return total distance
         */
        public String getDistance() {
            // Check if the metric system should be used, otherwise use imperial.
            if (!imperial) {
                // Metric converts meters to kilometers; imperial first divides by 1000 to get
                // kilometers and then converts to miles. Example: 2500 m shows "2.50", or about
                // "1.55" in imperial.
                return nfFloat.format(CalculationUtil.convertMeterToKilometer((float) distance));
            } else {
                return nfFloat.format(CalculationUtil.convertKilometerToMile((float) (distance / 1000)));
            }
        }

        /**
         * Returns the total calories.
         *
         * @return total calories
         */
        public String getCalories() {
            return nfInteger.format(calories);
        }

        /**
         * Returns the calculated pace based on total distance and duration.
         *
         * @return average pace
         */
        public String getAveragePace() {
            // Check if the metric system should be used, otherwise use imperial.
            if (!imperial) {
                // averagePace is scaled by MINUTE_IN_MILLIS into milliseconds per kilometer.
                // Imperial divides by the miles in one kilometer, giving time per mile: 6 minutes
                // per km becomes about 9 minutes 39 seconds per mile.
                return TimeUtil.getFormattedDuration(averagePace * DateFormatOperation.MINUTE_IN_MILLIS, false);
            } else {
                long milePerTime = (long) (averagePace * DateFormatOperation.MINUTE_IN_MILLIS / CalculationUtil.convertKilometerToMile(1F));
                return TimeUtil.getFormattedDuration(milePerTime, false);
            }
        }


        /**
         * Returns the total pause duration.
         *
         * @return total pause duration
         */
        public String getPauseDuration() {
            return TimeUtil.getFormattedDuration(pauseDuration, true);
        }

        /**
         * Returns the total step count.
         *
         * @return total step count
         */
        public String getStepCount() {
            return nfInteger.format(steps);
        }

        /**
         * Returns the average step count per minute.
         *
         * @return average step count per minute
         */
        public String getStepsPerMinute() {
            // Zero until both the duration and the step count are non-zero.
            int averageStepsMin = 0;

            if (duration != 0 && steps != 0) {
                // Whole minutes only, by integer division; under one minute of duration gives 0
                // and the result stays 0. Example: 250 steps over 150000 ms gives 2 minutes and
                // 125 per minute.
                long timeMinutes = duration / DateFormatOperation.MINUTE_IN_MILLIS;

                if (timeMinutes > 0) {
                    averageStepsMin = (int) (steps / timeMinutes);
                }
            }

            return nfInteger.format(averageStepsMin);
        }

        /**
         * Returns the step count estimated from the GPS distance.
         *
         * @return estimated step count
         */
        public String getGPSStepsPerMinute() {
            // The mile value is cast to long before being multiplied by 2000. Example: 2500 m
            // gives about 1.55 miles, which becomes 1 and then 2000.
            gpsSteps = (long) CalculationUtil.convertKilometerToMile((float) (distance / 1000)) * 2000L;
            return nfInteger.format(gpsSteps);
        }
        /**
         * Returns the current moving velocity.
         *
         * @return the current moving velocity
         */
        public String getCurrentSpeed() {
            // Check if the metric system should be used, otherwise use imperial.
            if (!imperial) {
                // Converts the stored meters per second to km/h, or to mph in imperial.
                return nfTinyFloat.format(CalculationUtil.getKmhFromMps(currentVelocity));
            } else {
                return nfTinyFloat.format(CalculationUtil.getMphFromMps(currentVelocity));
            }
        }

        /**
         * Returns the average moving velocity.
         *
         * @return the average moving velocity
         */
        public String getAverageSpeed() {
            // Check if the metric system should be used, otherwise use imperial.
            if (!imperial) {
                return nfTinyFloat.format(CalculationUtil.getKmhFromMps(averageVelocity));
            } else {
                return nfTinyFloat.format(CalculationUtil.getMphFromMps(averageVelocity));
            }
        }

        /**
         * Returns the maximum moving velocity.
         *
         * @return the maximum moving velocity
         */
        public String getMaximumSpeed() {
            // Check if the metric system should be used, otherwise use imperial.
            if (!imperial) {
                return nfTinyFloat.format(CalculationUtil.getKmhFromMps(maximumVelocity));
            } else {
                return nfTinyFloat.format(CalculationUtil.getMphFromMps(maximumVelocity));
            }
        }

        /**
         * Returns the altitude.
         *
         * @return the altitude
         */
        public String getAltitude() {
            // Check if the metric system should be used, otherwise use imperial.
            if (!imperial) {
                // Altitude is in meters; imperial converts it to feet.
                return nfInteger.format(altitude);
            } else {
                return nfInteger.format(CalculationUtil.convertMeterToFeet(altitude));
            }
        }

        /**
         * Returns the altitude gain.
         *
         * @return the altitude gain
         */
        public String getElevationGain() {
            // Check if the metric system should be used, otherwise use imperial.
            if (!imperial) {
                // Elevation gain uses the same meter-to-feet rule as altitude.
                return nfInteger.format(elevationGain);
            } else {
                return nfInteger.format(CalculationUtil.convertMeterToFeet(elevationGain));
            }
        }

        /**
         * Updates the statistics with the values received from the
         * step tracking service intent.
         *
         * @param intent from the step tracking service
         */
        public void updateFromIntent(Intent intent) {
            // Each extra falls back to 0 when it is missing, so passing an empty Intent zeroes
            // every statistic; the reset branch in TrackingActivityReceiver relies on this.
            duration = intent.getLongExtra("duration", 0);
            distance = intent.getDoubleExtra("distance", 0);
            calories = intent.getIntExtra("calories", 0);
            pauseDuration = intent.getLongExtra("pause_time", 0);
            steps = intent.getIntExtra("steps", 0);

            maximumVelocity = intent.getDoubleExtra("speed_max", 0);
            averageVelocity = intent.getDoubleExtra("speed_avg", 0);
            currentVelocity = intent.getDoubleExtra("speed", 0);

            altitude = intent.getIntExtra("altitude", 0);
            elevationGain = intent.getIntExtra("elevation_gain", 0);

            currentPace = intent.getLongExtra("pace_current", 0);
            averagePace = intent.getLongExtra("pace_avg", 0);
        }
    }

    /**
     * Activity broadcast receiver used to receive status changes from the activity tracking service.
     */
    private class TrackingActivityReceiver extends BroadcastReceiver {

        /**
         * Constructor.
         */
        public TrackingActivityReceiver() {
            super();
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // GPS data received. Update the UI accordingly.
            if ("com.dorvino.nourish.INTENT_UPDATE_UI".equals(intent.getAction()) && getContext() != null) {
                ongoingActivity.updateFromIntent(intent);
                // Update Goal UI
                if (spinnerOpened) {
                    if (NourishPreferences.getActivityGoalType(context) != -1) {
                        Intent goalIntent = new Intent("com.dorvino.nourish.INTENT_UPDATE_GOAL_UI");

                        if (intent.getExtras() != null) {
                            goalIntent.putExtras(intent.getExtras());
                        }

                        getContext().sendBroadcast(goalIntent);
                    }
                }

                updateUi();

            } else if (intent.getAction().equals("com.dorvino.nourish.UNIT_SYSTEM_CHANGED")) { // Units changed. Make relevant updates.
                // The unit flag is reread and both values and titles are redrawn, since labels can
                // change with the unit system.
                ongoingActivity.setImperial(NourishPreferences.isImperialSystemActivated(context));
                updateUi();
                updateDisplayTitles();

            } else if (intent.getAction().equals("com.dorvino.nourish.INTENT_LOCATION_TRACKING_STATE_CHANGED")) { // Tracking state changed. Update UI.
                // Tracking-state changes only redraw the start and stop buttons.
                updateButtons();

            } else if (intent.getAction().equals("com.dorvino.nourish.INTENT_RESET_UI")) {

                // User paused or stopped the activity. Reset the UI.
                changeActivityType(NourishPreferences.getStandardActivity(getActivity().getApplicationContext()));
                updateButtons();
                ongoingActivity.updateFromIntent(new Intent()); // Reset values.
                updateUi();
            } else if (intent.getAction().equals("com.dorvino.nourish.INTENT_PLAY_TRACKING_FRAGMENT_ANIMATION")) {
                // The entry slide-in is replayed only after the pager exists and the bottom bar
                // has left the screen at least once; clearAnimation first stops anything running
                // on the bar.
                if (bottomBar != null && pager != null && playedBottomBarAnimation) {
                    playedBottomBarAnimation = true;
                    bottomBar.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_slide_in_app_start);
                    bottomBar.startAnimation(animation);
                }
            } else if (intent.getAction().equals("com.dorvino.nourish.INTENT_BLUETOOTH_HEART_RATE_DATA_AVAILABLE")) {
                // Stored from the extra "data", or 0 if it is absent.
                heartRateValue = intent.getIntExtra("data", 0);
                updateUi();
            } else if (intent.getAction().equals("com.dorvino.nourish.INTENT_BLUETOOTH_GATT_CONNECTED") || intent.getAction().equals("com.dorvino.nourish.INTENT_BLUETOOTH_GATT_DISCONNECTED")) {
                // Connect and disconnect are handled the same way: the heart icon is redrawn.
                updateHeartStatus();
            } else if (intent.getAction().equals("com.dorvino.nourish.INTENT_GPS_DISABLED")) {
                // The flag is set before updateGpsView, which reads the provider state again and
                // shows the permission view while GPS is off.
                gpsDisabled = true;
                updateGpsView();
            } else if (intent.getAction().equals("com.dorvino.nourish.INTENT_LOCATION_PERMISSION_GRANTED")) {
                // Restarts location updates once the permission arrives.
                gpsManager.startLocationUpdates();
            }
        }
    }

    /**
     * Notification broadcast receiver used to receive status changes from the notification activity.
     */
    private class NotificationBroadcastReceiver extends BroadcastReceiver {

        /**
         * Constructor.
         */
        public NotificationBroadcastReceiver() {
            super();
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs every action delivered here; it receives all thirteen actions because it shares
            // the tracking receiver's filter.
            Log.d(TAG, "Received intent: " + intent.getAction() + ", feedItem is not null: " + (feedItem != null));

            // Acts only on newly received notifications, and only when feedItem is set.
            if (intent.getAction().equals("com.dorvino.nourish.INTENT_NOTIFICATIONS_RECEIVED")) {
                if (feedItem != null) {
                    updateNotificationStatus();
                }
            }
        }
    }
}
