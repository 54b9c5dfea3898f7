/*
 * Hosts the app's main screen: a navigation drawer, a custom toolbar holding the working date, and
 * a ViewPager of thirteen pages, each tied to a tab button. Tab buttons, pager swipes, drawer
 * items and launch extras all go through updatePage or onPageSelected, which keep currentTab and
 * previousTab in step and toggle the selected state of the matching ImageButtons. On resume it
 * asks the server for a status record and may download the offline diet package; the package is
 * applied to the local database at once, or stored as JSON to apply later, depending on
 * SaveResponse. syncData uploads one NourishData day per POST, together with the diary, EOD, plan,
 * alarm and sleep rows for that day, and calls itself after each accepted round until nothing is
 * left. Shared state lives in SharedPreferences (NourishPreferences), the ORM tables and static
 * config in NourishConstants and FoodDiaryArrays, which updateConstantData fills from the
 * database.
 */
package com.dorvino.nourish.controller.activities;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.calculator.HealthCalculatorMainActivty;
import com.dorvino.eatingin.EatingInGalleryActivity;
import com.dorvino.gratitude.controller.MyJournalActivity;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.nourishcoin.NourishCoinMainActivity;
import com.dorvino.nourish.controller.dialogs.AddActivityDialogFragment;
import com.dorvino.nourish.controller.dialogs.AddFoodDialogFragment;
import com.dorvino.nourish.controller.dialogs.CalendarFragment;
import com.dorvino.nourish.controller.fragments.ActivityFragment;
import com.dorvino.nourish.controller.fragments.DefaultDietFragment;
import com.dorvino.nourish.controller.fragments.DietDetailsFragment;
import com.dorvino.nourish.controller.fragments.DietFragment;
import com.dorvino.nourish.controller.fragments.EODDietFragment;
import com.dorvino.nourish.controller.fragments.EODPlanFragment;
import com.dorvino.nourish.controller.fragments.EndOfDayFillingFragment;
import com.dorvino.nourish.controller.fragments.FoodLogFragment;
import com.dorvino.nourish.controller.fragments.HomeFragment;
import com.dorvino.nourish.controller.fragments.MealFragment;
import com.dorvino.nourish.controller.fragments.MessagesFragment;
import com.dorvino.nourish.controller.fragments.OpenHouseFragment;
import com.dorvino.nourish.controller.fragments.PdfFragment;
import com.dorvino.nourish.controller.fragments.ReachUsFragment;
import com.dorvino.nourish.controller.fragments.SmartDiary;
import com.dorvino.nourish.controller.fragments.SmartDietFragment;
import com.dorvino.nourish.controller.fragments.StartupKitFragment;
import com.dorvino.nourish.controller.fragments.StatsFragment;
import com.dorvino.nourish.controller.fragments.UserVitaminsFragment;
import com.dorvino.nourish.controller.fragments.WaterIntakeFragment;
import com.dorvino.nourish.controller.fragments.WeightCheckFragment;
import com.dorvino.nourish.controller.gcm.RegistrationIntentService;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.interfaces.FragmentChangeListener;
import com.dorvino.nourish.model.provider.Activity;
import com.dorvino.nourish.model.provider.AlarmNotification;
import com.dorvino.nourish.model.provider.CarbsArray;
import com.dorvino.nourish.model.provider.ChangedDietData;
import com.dorvino.nourish.model.provider.Constants;
import com.dorvino.nourish.model.provider.DietData;
import com.dorvino.nourish.model.provider.DietDetail;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.model.provider.EODPlanDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanMaster;
import com.dorvino.nourish.model.provider.EODPlanRecentDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanRecentSectionData;
import com.dorvino.nourish.model.provider.EODPlanRoot;
import com.dorvino.nourish.model.provider.EODPlanSectionData;
import com.dorvino.nourish.model.provider.EODRecentDiaryDetailData;
import com.dorvino.nourish.model.provider.EODRecentSectionData;
import com.dorvino.nourish.model.provider.EatLiquidArray;
import com.dorvino.nourish.model.provider.Flags;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.FoodLog;
import com.dorvino.nourish.model.provider.InstantFeedback;
import com.dorvino.nourish.model.provider.LiquidArray;
import com.dorvino.nourish.model.provider.Message;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.QuotaRemaining;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.model.provider.SolidArray;
import com.dorvino.nourish.model.provider.UserSleepTime;
import com.dorvino.nourish.model.provider.ValidInstantFeedback;
import com.dorvino.nourish.model.provider.Water;
import com.dorvino.nourish.model.services.CombFood;
import com.dorvino.nourish.model.services.ConstantData;
import com.dorvino.nourish.model.services.DietResponse;
import com.dorvino.nourish.model.services.FoodCombination;
import com.dorvino.nourish.model.services.FoodItems;
import com.dorvino.nourish.model.services.StatusBackground;
import com.dorvino.nourish.model.services.StatusOfflineData;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager;
import com.dorvino.nourish.nourishmanager.NourishAlarmManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.dorvino.nourish.view.DeepHorizontalScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.orm.query.Select;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity represents one holding container for our different fragments.
 * According to the tab buttons we load our fragments.
 */
public class MainScreenActivity extends AppCompatActivity implements CalendarFragment.CalendarListener, AddActivityDialogFragment.AddActivityDialogListener, Response.ErrorListener, Response.Listener<StatusOfflineData>, AddFoodDialogFragment.OtherFoodListener, FoodLogFragment.WakeUpListener, EODDietFragment.EODDietFragmentListener, FragmentChangeListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * The request code for requesting multiple permissions
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Launch extras read in onCreate. The redirect branch runs only when both
     * EXTRA_FRAGMENT_REDIRECT (a boolean) and EXTRA_FRAGMENT_REDIRECT_TAB are present, and the tab
     * extra is a pager position such as TAB_10, not a button id.
     */
    public static final String EXTRA_FRAGMENT_REDIRECT_TAB = "EXTRA_FRAGMENT_REDIRECT_TAB";
    public static final String EXTRA_FRAGMENT_REDIRECT = "EXTRA_FRAGMENT_REDIRECT";
    /**
     * Optional string copied into smartDiary.redirectTime before the pager is moved, and read only
     * when the redirect flag is true.
     */
    public static final String EXTRA_FRAGMENT_REDIRECT_TIME = "EXTRA_FRAGMENT_REDIRECT_TIME";
    /**
     * Read only when both redirect extras are present but EXTRA_FRAGMENT_REDIRECT is false; when
     * true, onCreate opens the wake-up time picker.
     */
    public static final String EXTRA_OPEN_WAKE_UP_TIME = "EXTRA_OPEN_WAKE_UP_TIME";
    /**
     * Read only when the redirect extras are absent; when true, onCreate refreshes the tabs and
     * moves the pager to TAB_10, the messages page.
     */
    public static final String EXTRA_OPEN_MESSAGE = "EXTRA_OPEN_MESSAGE";
    /**
     * The TAG which we use for logging. Use the simple name so we always have the name
     * of the actual class which added this log message.
     */
    private static final String TAG = MainScreenActivity.class.getSimpleName();

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Sentinel for previousTab meaning no earlier tab; setupTabs stores it after selecting the
     * first tab.
     */
    private static final int UNKNOWN_TAB = -1;
    public static final String EXTRA_MSG = "message";
    /**
     * Intent extra holding a String array of stars; initFragments passes it to
     * HomeFragment.newInstance.
     */
    public static final String EXTRA_STARS = "stars";
    public static final String EXTRA_RESPONSE_STATUS = "response_status";
    /**
     * Delay before onResume's first getTipsLikeCount call: 8000 ms, that is 8 seconds after the
     * activity resumes.
     */
    private final static int INTERVAL_REQUEST_GET_TIPS_LIKES = 8000; // milliseconds
    /**
     * Pager positions, used both as ViewPager item indexes and as NourishTabsAdapter switch cases.
     * TAB_n is position n-1, and positions run 0..12 to match tabIds.length.
     */
    public static final int TAB_1 = 0;
    /**
     * The constants are declared out of numeric order from TAB_10 to TAB_7, but every TAB_n still
     * equals n - 1, so the switch in NourishTabsAdapter covers positions 0 to 12 without gaps.
     */
    public static final int TAB_2 = 1;
    public static final int TAB_3 = 2;
    public static final int TAB_4 = 3;
    public static final int TAB_5 = 4;
    public static final int TAB_6 = 5;
    public static final int TAB_10 = 9;
    public static final int TAB_9 = 8;
    public static final int TAB_8 = 7;
    public static final int TAB_7 = 6;
    public static final int TAB_11 = 10;
    public static final int TAB_12 = 11;
    public static final int TAB_13 = 12;
    /**
     * Button ids in pager order: the index of an id here is its pager position. R.id.tab3 sits at
     * index 1 and R.id.tab2 at index 2, so tapping tab3 opens TAB_2 (stats) and tapping tab2 opens
     * TAB_3 (the smart diary page), which is why the wake-up check uses R.id.tab2 in the click
     * listener and TAB_3 in the page listener.
     */
    private static final int[] tabIds = {R.id.tab1, R.id.tab3, R.id.tab2, R.id.tab4, R.id.tab5, R.id.tab6, R.id.tab7, R.id.tab8, R.id.tab9, R.id.tab10, R.id.tab11, R.id.tab12, R.id.tab13};

    /**
     * Created in setupPager; its adapter returns the fragment instances built in initFragments.
     */
    private ViewPager mViewPager;
    /**
     * Scrollable tab bar; the page listener scrolls it so the selected button comes into view.
     */
    private DeepHorizontalScrollView mHorizontalScrollView;
    /**
     * Progress dialog shown while the offline diet package downloads; onPause, onDestroy,
     * onResponse and onErrorResponse each dismiss it and set it back to null.
     */
    private ProgressDialog offlineDialog;
    /**
     * Button id to ImageButton, filled by setupTabs from tabIds and cleared in onDestroy.
     */
    private Map<Integer, ImageButton> mTabs;

    /**
     * Header label showing the working date; set in setupActionBar and in onDateUpdate.
     */
    private TextView mDateTextView;
    private HomeFragment mHomeFragment;
    private MessagesFragment mMessagesFragment;
    private DietFragment mDietFragment;
    private SmartDietFragment mSmartDietFragment;
    private DefaultDietFragment mDefaultDietFragment;
    private ActivityFragment mActivityFragment;
    private WaterIntakeFragment mWaterIntakeFragment;
    private StatsFragment mStatsFragment;
    private OpenHouseFragment mOpenHouseFragment;
    private StartupKitFragment mStartupKitFragment;
    private WeightCheckFragment mWeightCheckFragment;
    private UserVitaminsFragment mUserVitaminsFragment;
    private ReachUsFragment mReachUsFragment;
    /**
     * Page shown at TAB_13; showWakeUpTimePicker opens it once per date when the share-date check
     * passes.
     */
    private PdfFragment pdfFragment;
    private DietDetailsFragment mDietDetailsFragment;
    /**
     * Fragment for TAB_3; onCreate may set its redirectTime from the launch intent before the
     * pager moves there.
     */
    private SmartDiary smartDiary;
    /**
     * Drawer menu item id to badge text; initialiseNavBadge fills it and writes the text into each
     * item's action view.
     */
    private HashMap<Integer, String> badgesHashMap;

    /**
     * Guard for connectToGetOfflineData: it is set to true when a download starts and is not reset
     * by the response or the error callback, so any caller that wants a fresh download sets it
     * back to false first.
     */
    private boolean offline_data_called = false;
    /**
     * When true, onResponse stores the downloaded package as an OfflineDataResponse row instead of
     * applying it, then clears the flag. onResume sets it true when the current date already has
     * food entries, and false when it has none.
     */
    private boolean SaveResponse = false;
    private Toolbar toolbar;

    /**
     * Logs whether the FCM token reached the server; onResume registers it for local
     * "registrationComplete" broadcasts and onPause unregisters it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * onResume schedules the delayed tips-likes call only while this is 0; getTipsLikeCount
     * increments it once a call is actually sent, so later resumes of this instance no longer
     * schedule one.
     */
    private int callGetTipLikeCountsNoOfTimes = 0;
    /**
     * Indicator made visible while a syncData round is in flight and hidden when a round fails or
     * nothing is left to send.
     */
    private View mSyncView;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Button id to pager position, the inverse of tabIds; updatePage uses it to turn the new tab
     * id into a ViewPager index.
     */
    private Map<Integer, Integer> mTabPositions;
    private DrawerLayout drawer;
    /**
     * Holds a button view id, not a pager position; starts as R.id.tab1, the Home page at position
     * 0.
     */
    private int currentTab = R.id.tab1;
    private int previousTab = UNKNOWN_TAB;
    private NavigationView navigationView;
    /**
     * True for 2 seconds after the first back press on the root screen; a second press within that
     * window lets the activity close.
     */
    boolean doubleBackToExit = false;

    /**
     * showWakeUpTimePicker runs its empty wake-up handling only while this is false; nothing in
     * this class sets it to true.
     */
    private boolean wakeUpTimeVisible;

    /**
     * Click listener for all the tabs.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        // Every tab except R.id.tab2 switches straight away. R.id.tab2 opens the smart diary page,
        // and it is entered only when the wake-up time for the current diet and date is set.
        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.tab2) {
                updatePage(currentTab, v.getId());
            }else {

                // Looks up the saved wake-up time for the diet id and working date held in
                // preferences; null or empty means none has been set for that day.
                String wakeUpDate = Utils.getWakeUpTime(NourishPreferences.getDietId(getApplicationContext()), NourishPreferences.getCurrentDate(getApplicationContext()));
                //Don't allow to select floating tab in case wakeup time not selected yet
                if (!StringUtil.isNullOrEmpty(wakeUpDate)){
                    // Moves from the current tab to the tapped one; updatePage toggles both
                    // buttons and moves the pager.
                    updatePage(currentTab, v.getId());
                }

                //If wake time not selected yet, show wake time picker
                else {
                    // The picker's OK handler moves to tab2 once a valid time is saved, and
                    // cancelling it returns to the Home tab.
                    updateWakeUpTimePicker();
                }
            }
        }
    };

    /**
     * Records the new current tab and flips, rather than sets, its button's selected state, so
     * calls must pair with setPreviousTab on the old id. For example, updatePage(tab1, tab1) turns
     * tab1 off in setPreviousTab and back on here, leaving it selected.
     */
    private void setCurrentTab(int tabId) {
        currentTab = tabId;
        // An id that is not in tabIds gives null here, and the next line then throws
        // NullPointerException.
        ImageButton b = mTabs.get(currentTab);
        b.setSelected(!b.isSelected());
    }

    /**
     * Records the tab being left and flips its button's selected state; callers pass the id that
     * is currently selected so that the flip turns it off.
     */
    private void setPreviousTab(int tabId) {
        previousTab = tabId;
        ImageButton b = mTabs.get(previousTab);
        b.setSelected(!b.isSelected());
    }



    /**
     * Page Change Listener for the View Pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Runs for swipes and for setCurrentItem calls that change the page. When updatePage has
        // already toggled the buttons, this toggles the new button off and on again, which leaves
        // it selected.
        @Override
        public void onPageSelected(int position) {
            FragmentManager fm = getSupportFragmentManager();
            // Pops any child screen pushed over a page, each by its back-stack tag and including
            // the tagged entry, so a page change never leaves a diet, grid, EOD or default-diet
            // screen stacked over the new page.
            fm.popBackStack(NourishConstants.Tag.SMART_DIET_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack(NourishConstants.Tag.GRID_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack(NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack(NourishConstants.Tag.END_OF_DAY_MAKEPLAN_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack(NourishConstants.Tag.END_OF_DAY_FILLING_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack("DefaultDietFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // We have been swiped
            if (position == TAB_3) {
                // The pager has already moved to the diary page at this point; only the tab button
                // state waits for a saved wake-up time.
                String wakeUpDate = Utils.getWakeUpTime(NourishPreferences.getDietId(getApplicationContext()), NourishPreferences.getCurrentDate(getApplicationContext()));
                //Don't allow to select floating tab in case wakeup time not selected yet
                if (!StringUtil.isNullOrEmpty(wakeUpDate)){
                    // Wake-up time exists, so the button selection follows the swipe as for any
                    // other page.
                    setPreviousTab(currentTab);
                    setCurrentTab(tabIds[position]);
                }

                //If wake time not selected yet, show wake time picker
                else {
                    // No wake-up time: the tab buttons keep their old selection and the picker
                    // opens; its OK moves to tab2 and its cancel returns to tab1.
                    updateWakeUpTimePicker();
                }
            }else {
                // Turns the previously selected button off and the button for this position on,
                // looking the id up in tabIds by position.
                setPreviousTab(currentTab);
                setCurrentTab(tabIds[position]);
            }

            // Captured before posting so the runnable scrolls to the button that was selected at
            // this moment.
            final ImageButton b = mTabs.get(currentTab);
            // scroll the tab bar to the selected tab
            mHorizontalScrollView.post(new Runnable() {
                // Posted to the scroll view's queue so the tab widths have been measured before
                // they are summed.
                @Override
                public void run() {
                    // Sums the widths of the tab wrappers that come before the selected one. With
                    // wrappers 120 px wide and the selected button in the third wrapper, scrollX
                    // is 240. The layout must have one LinearLayout as the scroll view's child,
                    // each wrapper being a LinearLayout whose first child is the tab button.
                    int scrollX = 0;
                    // calculate our position
                    int numberOfTabs = ((LinearLayout) mHorizontalScrollView.getChildAt(0)).getChildCount();
                    for (int index = 0; index < numberOfTabs; index++) {

                        final LinearLayout tabBar = (LinearLayout) ((LinearLayout) mHorizontalScrollView.getChildAt(0)).getChildAt(index);
                        // Matches by the wrapper's first child id against the selected button's
                        // id; the loop stops at the first match.
                        if (tabBar.getChildAt(0).getId() == b.getId()) {
                            break;
                        } else {
                            scrollX += tabBar.getWidth();
                        }
                    }

                    // If no wrapper matches, scrollX holds the total width of all wrappers and the
                    // bar scrolls as far right as it can.
                    mHorizontalScrollView.smoothScrollTo(scrollX, 0);
                }
            });
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    };

    /**
     * Adds nothing to the saved state; the tab selection is rebuilt in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: the toolbar is looked up before setupActionBar attaches the
        // custom header to it, and the fragments are created before the pager adapter that hands
        // them out.
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_main_screen);
        toolbar = findViewById(R.id.toolbar);
        // Also decides the working date: before the extended time of day a saved date is kept,
        // otherwise today's date is saved.
        setupActionBar();
        badgesHashMap = new HashMap<>();

        drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's home button; syncState draws the icon in the state
        // that matches the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        // The sync icon in the drawer header closes the drawer and starts an upload that does not
        // log out when it ends.
        headerView.findViewById(R.id.nav_header_sync_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                syncData(false);
            }
        });

        TextView shortName = headerView.findViewById(R.id.nav_header_title_short);
        TextView headerTitle = headerView.findViewById(R.id.nav_header_title);

        // Fills the header from the saved first name: the first letter in upper case as the
        // initial, and the name in title case as the title. For "aNNA" the initial is "A" and the
        // title "Anna"; a one-letter name "b" gives "B" for both.
        if (!StringUtil.isNullOrEmpty(NourishPreferences.getFirstName(this))){
            shortName.setText(String.valueOf(NourishPreferences.getFirstName(this).charAt(0)).toUpperCase());

            if (NourishPreferences.getFirstName(this).length() > 1) {
                headerTitle.setText(String.format("%s%s"
                        , Character.toUpperCase(NourishPreferences.getFirstName(this).charAt(0))
                        , NourishPreferences.getFirstName(this).substring(1).toLowerCase()));
            }else {
                // A one-character name has no remainder to lower-case, so only the capitalised
                // letter is shown.
                headerTitle.setText(String.format("%s", Character.toUpperCase(NourishPreferences.getFirstName(this).charAt(0))));
            }

        }else {
            // No saved first name: both header texts are cleared.
            shortName.setText("");
            headerTitle.setText("");
        }

        mHorizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        mSyncView = findViewById(R.id.sync);
        // Hidden until syncData starts a round.
        mSyncView.setVisibility(View.GONE);

        // Only logs the "sentFCMTokenToServer" preference each time a registration broadcast
        // arrives; it changes no state.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentFCMTokenToServer", false);
                if (sentToken) {
                    Log.d(TAG, "token sent");
                } else {
                    Log.d(TAG, "token not sent");
                }
            }
        };

        // Runtime permissions exist from API 23 (M) onwards; earlier versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only asks the system for the missing permissions; onCreate does not use the returned
            // boolean.
            checkApplicationRequiredPermission();
        }
        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // Fetch the FCM token and register it if it was not sent to the server yet
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // The token is fetched and handed on only while the preference still says it has not
            // been sent.
            boolean sentToken = sharedPreferences.getBoolean("sentFCMTokenToServer", false);
            if (!sentToken) {

                // Registering the listener with this activity ties it to the activity's lifecycle,
                // so it is removed when the activity stops.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(MainScreenActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", "token received");
                        // Hands the token to RegistrationIntentService in the "fcm_token" extra;
                        // that service is what sends it to the server.
                        Intent intent = new Intent(MainScreenActivity.this, RegistrationIntentService.class);
                        intent.putExtra("fcm_token", newToken);
                        startService(intent);
                        Log.d(TAG, "RegistrationIntentService");
                    }
                });
            }
        }


        // The fragment instances must exist before setupPager creates the adapter, and setupTabs
        // must fill mTabs before any page change reaches the listener.
        initFragments();
        setupTabs();
        setupPager();

        // Launch extras are handled only here; a later intent delivered to this instance does not
        // pass through this code.
        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra(EXTRA_FRAGMENT_REDIRECT) && i.hasExtra(EXTRA_FRAGMENT_REDIRECT_TAB)) {
                // Check if a redirect to a particular tab was requested
                boolean shouldRedirect = i.getBooleanExtra(EXTRA_FRAGMENT_REDIRECT, false);

                if (shouldRedirect) {
                    // Refreshes the resumed fragments before the pager moves, so the target page
                    // shows current data.
                    updateTabs();

                    if (i.hasExtra(EXTRA_FRAGMENT_REDIRECT_TIME)) {
                        String time = i.getStringExtra(EXTRA_FRAGMENT_REDIRECT_TIME);
                        // Passed to the smart diary fragment as a plain field, so it must be set
                        // before that page is shown.
                        smartDiary.redirectTime = time;
                    }

                    // Get the redirect tab
                    int redirectTab = i.getIntExtra(EXTRA_FRAGMENT_REDIRECT_TAB, TAB_1);
                    // The extra is a pager position, defaulting to TAB_1 (Home); the page change
                    // then updates the tab buttons through onPageSelected.
                    mViewPager.setCurrentItem(redirectTab, true);

                }else if (i.hasExtra(EXTRA_OPEN_WAKE_UP_TIME)) {

                    // Reached only when both redirect extras are present and the redirect flag is
                    // false.
                    boolean shouldOpen = i.getBooleanExtra(EXTRA_OPEN_WAKE_UP_TIME, false);

                    if (shouldOpen)
                        updateWakeUpTimePicker();
                }
            }else if (i.hasExtra(EXTRA_OPEN_MESSAGE)) {
                boolean shouldRedirect = i.getBooleanExtra(EXTRA_OPEN_MESSAGE, false);
                if (shouldRedirect) {

                    // Refreshes the resumed fragments before showing the messages page.
                    updateTabs();

                    mViewPager.setCurrentItem(TAB_10, true);
                }

            }
        }


        // Adds the badge texts beside the drawer items.
        initialiseNavBadge();
        // Loads the stored constant rows into the static rule values and food arrays, so they are
        // ready even when no new diet is downloaded.
        updateConstantData();
        // Checks yesterday's leftover quota and may post a local notification and message, at most
        // once per day.
        quotaRemainigNotification();
        // Schedules the notification service for the app with its second argument set to true.
        NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(getApplicationContext(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // triggerNotification puts notification_id 50 into the intent it wraps, so opening the app
        // from that alert cancels it here; cancelAll then clears every other notification of the
        // app as well.
        int alarmId = getIntent().getIntExtra("notification_id", -1);
        if (alarmId != -1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(alarmId);
                notificationManager.cancelAll();
            }
        }

        // Entries for the working date decide below whether a downloaded diet may be applied now
        // or must be held.
        String date = NourishPreferences.getCurrentDate(this);
        List<FoodEntry> list2 = FoodEntry.find(FoodEntry.class, "date = ?", date);

        // A diet held back earlier is applied only once the working date has no food entries, so
        // it does not replace the diet under an already logged day; the stored row is then
        // deleted.
        if (list2.size() == 0) {
            List<ChangedDietData> list3 = ChangedDietData.find(ChangedDietData.class, "name = ? ", "OfflineDataResponse");
            if (list3.size() > 0) {
                ChangedDietData changedDietData = list3.get(0);
                Gson gson = new Gson();
                StatusOfflineData response = gson.fromJson(changedDietData.getData(), StatusOfflineData.class);
                update_changed_data(response);

                ChangedDietData.deleteAll(ChangedDietData.class, "name = ? ", "OfflineDataResponse");
            }
        }

        // Registered here and unregistered in onPause, so the receiver is live only while the
        // activity is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        Log.d(TAG, "onResume: " + TextUtils.isEmpty(NourishPreferences.getDietId(this)));
        Log.d(TAG, "onResume: " + NourishPreferences.getDietId(this));
        // First check if we have diet id set or not or if no food items is selected then refresh the data from server to check for diet changed.
        if (TextUtils.isEmpty(NourishPreferences.getDietId(this))) {

            // No diet id is saved yet. The status check runs with showConnection false, so it
            // never triggers the download itself; the download is started directly after the guard
            // is reset.
            connectToGetBackgroundStatus(false);

            offline_data_called = false;
            connectToGetOfflineData();
        } else if (list2.size() == 0) {

            // No entries today, so a downloaded diet may be applied at once; the status check can
            // trigger the download when the server's diet id differs.
            SaveResponse = false;
            connectToGetBackgroundStatus(true);

            // Creates today's NourishData and quota rows for the current diet, and uploads the day
            // when no wake-up time is set yet.
            showWakeUpTimePicker();

        } else {

            // Today already has entries, so a new diet found by the status check is downloaded and
            // stored, not applied; the block near the top of onResume applies it on a later day
            // with no entries.
            SaveResponse = true;
            connectToGetBackgroundStatus(true);

        }

        // update all the tabs
        updateTabs();

        // Fallback download when there is nothing local at all: no entries today, no diary grid
        // rows and no stored package, and the guard shows that no download has started.
        List<SmartDiaryGridData> gridDataList = SmartDiaryGridData.listAll(SmartDiaryGridData.class);
        List<ChangedDietData> list1 = ChangedDietData.find(ChangedDietData.class, "name = ? ", "OfflineDataResponse");

        if (list2.size() == 0 && gridDataList.size() == 0 && list1.size() == 0) {
            if (!offline_data_called) {
                connectToGetOfflineData();
            }
        }

        // Runs once per activity instance, 8 seconds after the first resume, because the counter
        // rises only when a request is sent.
        if (callGetTipLikeCountsNoOfTimes == 0) {

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            getTipsLikeCount();
                        }
                    },
                    INTERVAL_REQUEST_GET_TIPS_LIKES);

        }
    }

    @Override
    protected void onPause() {
        // Dismisses the progress dialog so it does not outlive the activity's window; a download
        // still running then finishes without it.
        if (offlineDialog != null) {
            offlineDialog.dismiss();
            offlineDialog = null;
        }

        // super.onPause is inside the try, so either exception is logged and ends in finish; the
        // IllegalArgumentException path also tries the unregister once more.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            super.onPause();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
            finish();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            finish();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Cancels the requests tagged TAG: the offline download, the sync rounds and the
            // profile fetch. The status request uses its own tag and is not cancelled here.
            NetworkSingleton.getInstance(this).cancelAllRequests(TAG);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
            finish();
        } catch (IllegalArgumentException e) {
            NetworkSingleton.getInstance(this).cancelAllRequests(TAG);
            Log.e(TAG, e.getMessage(), e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {

            // Clears the tab maps after super.onDestroy; from then on updatePage cannot resolve a
            // position.
            super.onDestroy();
            if (offlineDialog != null) {
                offlineDialog.dismiss();
                offlineDialog = null;
            }
            if (mTabs != null) {
                mTabs.clear();
            }

            mTabs = null;

            mTabPositions.clear();
            mTabPositions = null;

        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
            finish();
        } catch (IllegalArgumentException e) {
            if (mTabs != null) {
                mTabs.clear();
            }

            mTabs = null;

            mTabPositions.clear();
            mTabPositions = null;
            Log.e(TAG, e.getMessage(), e);
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // The drawer closes before the chosen action, so it is already shut when a new page or
        // activity appears.
        drawer.closeDrawer(GravityCompat.START);

        // check the id and compare to launch each new activity class
        if (item.getItemId() == R.id.nav_activity_diary) {
            // Drawer items that map to pager pages go through updatePage with the button id, for
            // example tab5 for the activity page at position 4 and tab10 for the messages page at
            // position 9.
            updatePage(currentTab, R.id.tab5);
        } else if (item.getItemId() == R.id.nav_live_tracking) {
            // Checks the saved body profile first and may fetch it instead of opening the screen.
            startLiveActivity();
        } else if (item.getItemId() == R.id.nav_meal_plan) {
            updatePage(currentTab, R.id.tab6);
        } else if (item.getItemId() == R.id.nav_eating_out) {
            startActivity(new Intent(this, FoodGalleryActivity.class));
        } else if (item.getItemId() == R.id.nav_eating_in) {
            openEatingInActivity();
        } else if (item.getItemId() == R.id.nav_startup_kit) {
            updatePage(currentTab, R.id.tab7);
        } else if (item.getItemId() == R.id.nav_your_weight) {
            updatePage(currentTab, R.id.tab8);
        }  else if (item.getItemId() == R.id.nav_blood_report) {
           startActivity(new Intent(this, BloodReportsActivity.class));
        } else if (item.getItemId() == R.id.nav_your_vitamin) {
            updatePage(currentTab, R.id.tab9);
        } else if (item.getItemId() == R.id.nav_message) {
            updatePage(currentTab, R.id.tab10);
        } else if (item.getItemId() == R.id.nav_my_journal) {
            startActivity(new Intent(this, MyJournalActivity.class));
        } else if (item.getItemId() == R.id.nav_health_calculators) {
            startActivity(new Intent(this, HealthCalculatorMainActivty.class));
        } else if (item.getItemId() == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.nav_sync) {
            // Uploads pending days without logging out afterwards.
            syncData(false);
        } else if (item.getItemId() == R.id.nav_logout) {
            // Records the logout event with user id, working date and device name, then logs out
            // without uploading pending days first; syncData(true) is the path that uploads and
            // then logs out.
            NourishEvent.getInstance().LogoutTap(mFirebaseAnalytics, NourishPreferences.getUserId(this), NourishPreferences.getCurrentDate(this), Utils.getDeviceName());

            didPressLogout();
        }

        // Returning true shows the item as selected for every item, including ones that open
        // another activity.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. With fragments on the back stack it pops them through
        // super. Only on the bare screen does it ask for a second press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0){
                try {
                    // The second press within the window lets the system finish the activity.
                    if (doubleBackToExit) {
                        super.onBackPressed();
                        return;
                    }

                    // For example, a press at 0 s shows the toast, a press at 1.5 s exits, and a
                    // press at 2.5 s shows the toast again because the flag was cleared at 2 s.
                    this.doubleBackToExit = true;
                    ToastHelper.showLongMessage(this, "Press back again to exit");

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExit = false;
                        }
                    }, 2000);
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage(), e);
                    finish();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, e.getMessage(), e);
                    finish();
                }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Announces new recipes with a custom layout. The dialog is not cancelable, so only its Cancel
     * and OK buttons close it, and OK also opens the recipe gallery.
     */
    private void showNewEatingInRecipesDialog() {
        View customView = getLayoutInflater().inflate(R.layout.dialog_eating_in_new_recipes, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        final AlertDialog alertDialogAndroid = builder.create();
        TextView title_txt = customView.findViewById(R.id.title);
        TextView message_txt = customView.findViewById(R.id.message_txt);
        message_txt.setText(getString(R.string.eating_in_popup_msg));
        title_txt.setText(getString(R.string.menu_eating_in));

        customView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAndroid.dismiss();
            }
        });
        customView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAndroid.dismiss();
                openEatingInActivity();
            }
        });

        if (alertDialogAndroid.getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            alertDialogAndroid.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialogAndroid.setCancelable(false);
        alertDialogAndroid.show();
    }

    private void openEatingInActivity() {
        startActivity(new Intent(this, EatingInGalleryActivity.class));
    }

    /**
     * Fetches the likes counts of the tips of the day and the voice tips, at most once per
     * interval tracked in preferences, and only while online.
     */
    private void getTipsLikeCount() {
        if (Utils.isDeviceConnectedToInternet(this)) {
            boolean callService = false;
            String currentTimeStamp = DateFormatOperation.getDateTime(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS);
            if (!StringUtil.isNullOrEmpty(NourishPreferences.getTipLikeCountLastCall(this))) {
                String oldTimeStamp = NourishPreferences.getTipLikeCountLastCall(this);
                try {
                    // Sends when calculateTimeDifference between the saved and the current
                    // timestamp is more than 60. A saved value that fails to parse leaves
                    // callService false, so nothing is sent and the saved timestamp stays as it
                    // was.
                    if (DateFormatOperation.calculateTimeDifference(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(oldTimeStamp), DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(currentTimeStamp)) > 60) {
                        callService = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // No timestamp saved yet, so this is the first call.
                callService = true;
            }
            if (callService) {
                // The timestamp is saved before the requests go out, so the interval counts from
                // the attempt, whatever the requests return.
                NourishPreferences.setTipLikeCountLastCall(this, currentTimeStamp);
                callGetTipLikeCountsNoOfTimes++;
                NetworkSingleton.getInstance(this).getTipsOfDayLikes();
                NetworkSingleton.getInstance(this).getVoiceTipsLikes();
            }
        }
    }

    /**
     * Opens the live tracking screen only when the profile holds weight, height, gender and date
     * of birth; otherwise it fetches them and the user has to tap again afterwards.
     */
    private void startLiveActivity(){
        // API level 19 is the lowest version allowed for this feature; below it the user sees a
        // message and an analytics event is logged.
        if (Build.VERSION.SDK_INT < 19){
            ToastHelper.showLongMessage(this, "This device is not support this feature");
            NourishEvent.getInstance().LiveTrackingNotSupport(mFirebaseAnalytics, NourishPreferences.getUserId(this), Utils.getDeviceName());
        }else {
            // check user detail on share preference else fetch user detail from api
            if (NourishPreferences.getUserCurrentWeight(this) == -1
                    || NourishPreferences.getUserHeight(this) == -1
                    || NourishPreferences.getUserGender(this) == -1
                    || NourishPreferences.getUserDOB(this).equalsIgnoreCase("")){

                // The -1 values and the empty birth date mark profile fields never saved. The
                // fetch runs only online, and the toast tells the user to come back once it has
                // finished.
                if (Utils.isDeviceConnectedToInternet(this)){

                    ToastHelper.showLongMessage(this, "please try after some time");

                    StringRequest stringRequest = new StringRequest
                            (Request.Method.POST, "https://api.service.example/apps/user/get_user_info_detail",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // On a true status it reads client_details with nested
                                            // height and weight objects, whose "value" strings are
                                            // parsed to floats; gender "female" in any case is
                                            // saved as 0 and anything else as 1.
                                            Log.d(TAG, response);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                boolean status = jsonObject.getBoolean("status");
                                                if (status){

                                                    JSONObject jsonRes = jsonObject.getJSONObject("response");
                                                    if (jsonRes != null){
                                                        JSONObject jsonClientDetail = jsonRes.getJSONObject("client_details");
                                                        JSONObject jsonHeight = jsonClientDetail.getJSONObject("height");
                                                        JSONObject jsonWeight = jsonClientDetail.getJSONObject("weight");
                                                        String birthDate = jsonClientDetail.getString("dob");
                                                        String userGender = jsonClientDetail.getString("gender");
                                                        String height = jsonHeight.getString("value");
                                                        String weight = jsonWeight.getString("value");

                                                        NourishPreferences.saveUserDOB(MainScreenActivity.this, birthDate);

                                                        NourishPreferences.saveUserHeight(MainScreenActivity.this, Float.valueOf(height));

                                                        NourishPreferences.saveUserCurrentWeight(MainScreenActivity.this, Float.valueOf(weight));

                                                        NourishPreferences.saveUserGender(MainScreenActivity.this, userGender.equalsIgnoreCase("female")?0:1);
                                                    }
                                                    Log.d(TAG, "onResponse: ");
                                                }else {
                                                    Log.d(TAG, "onResponse: ");
                                                }
                                            } catch (JSONException e) {
                                                // A missing key or malformed body ends here with a
                                                // log line, and no profile value is saved.
                                                Log.d(TAG, e.toString());
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Log.d(TAG, error.toString());
                                }
                            }) {
                        // Sent as form fields: the saved user id as clinic_id, the session id and
                        // the device's Android id.
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError
                        {
                            Map<String, String> params = new HashMap<>();
                            // Volley URL-encodes the values when it builds the form body.
                            params.put("clinic_id",  NourishPreferences.getUserId(getApplicationContext()));
                            params.put("SID",  NourishPreferences.getSID(getApplicationContext()));
                            params.put("device_id", Utils.getAndroidId(getApplicationContext()));
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return super.getHeaders();
                        }
                    };

                    // Tagged with TAG so onStop cancels it when it is still pending.
                    NetworkSingleton.getInstance(this).addToRequestQueue(stringRequest.setTag(TAG));

                }else {
                    ToastHelper.showLongMessage(this, "Please check your internet connection or try again later");
                }
            }
            else {
                // All four profile values are present, so the tracking screen opens straight away.
                startActivity(new Intent(this, NourishCoinMainActivity.class));
            }
        }
    }
    /**
     * Clears the shared preferences and opens the login screen.
     */
    private void didPressLogout() {
        // Clears every saved preference, then opens the login screen and closes this one so back
        // does not return here.
        NourishPreferences.clearPreferences(this);
        startActivity(new Intent(MainScreenActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Sets up the custom action bar view with the settings, date and blood report buttons.
     */
    private void setupActionBar() {
        // Builds the toolbar header from a custom layout: settings on the right, blood reports on
        // the left and the working date in the middle.
        View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        View settingsButton = actionBarView.findViewById(R.id.right_button);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreenActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // Both times are parsed at the resolution of DATE_TIME_FORMAT_24_HOURS: now, and today's
        // date joined with NourishConstants.TIME.EXTENDED_TIME.
        Date mDate = DateFormatOperation.getDateFromString(DateFormatOperation.getDateTime(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS), DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

        Date mExtendedDate24H = DateFormatOperation.getDateFromString(DateFormatOperation.getDateTime(DateFormatOperation.DATE_FORMAT_STANDARD) + " " + NourishConstants.TIME.EXTENDED_TIME, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

        mDateTextView = actionBarView.findViewById(R.id.date);

        //Check if current time is before the extended time then show the previously saved date
        if (mDate.before(mExtendedDate24H) && !NourishPreferences.getCurrentDate(MainScreenActivity.this).equalsIgnoreCase("") && !NourishPreferences.getCurrentDate(MainScreenActivity.this).isEmpty()) {
            // Before the extended time of today, a saved working date is kept and shown, so
            // entries made late at night stay on the day that was already being logged.
            ToastHelper.showLongMessage(getApplicationContext(), "Night entry");

            mDateTextView.setText(DateFormatOperation.converDateTimeFormat(NourishPreferences.getCurrentDate(MainScreenActivity.this), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE_FORMAT_E_D_M));
        } else {

            // From the extended time onwards, or when no date is saved yet, the working date
            // becomes today and is saved in DATE_FORMAT_STANDARD.
            mDateTextView.setText(DateFormatOperation.DATE_FORMAT_E_D_M.format(Calendar.getInstance().getTime()));

            NourishPreferences.saveCurrentDate(MainScreenActivity.this, DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime()));
        }

        // The calendar dialog returns the picked date through onDateUpdate.
        mDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarFragment dialog = new CalendarFragment();
                dialog.show(getSupportFragmentManager(), "CalendarFragment");
            }
        });

        View bloodReport = actionBarView.findViewById(R.id.left_button);

        bloodReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreenActivity.this, BloodReportsActivity.class);
                startActivity(intent);
            }
        });

        // Without a toolbar the header is never attached, although mDateTextView still refers to
        // its label.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.addView(actionBarView);
        }
    }

    /**
     * Warns once per day about yesterday's leftover quota of three foods. It needs at least four
     * food entries yesterday for the current diet and no flag row saved for today; when both hold,
     * it may post a notification and message and then saves the flag.
     */
    private void quotaRemainigNotification() {
        try {
            String message = getString(R.string.yesterday_quota_alert);
            Calendar calendar = Calendar.getInstance();
            // Yesterday's date, built by moving the calendar one day back and formatted in
            // DATE_FORMAT_STANDARD for the queries.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            int alertCount = 0;
            List<FoodEntry> entryList = FoodEntry.find(FoodEntry.class
                    , "diet_id = ? and date = ?"
                    , NourishPreferences.getDietId(MainScreenActivity.this)
                    , DateFormatOperation.DATE_FORMAT_STANDARD.format(calendar.getTime()));

            // The flag row stores today's date in its message column; finding one means the check
            // already ran today.
            List<Flags> messageList = Flags.find(Flags.class, "flagname = ? and message = ?", NourishConstants.Flags.NEXT_DAY_REM_QUOTA_NOTIFICATION, DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime()));

            // With fewer than four entries no flag is written, so the check runs again on the next
            // call that day.
            if (messageList.size() == 0 && entryList.size() >= 4) {
                Map<String, Float> sortedLinkedHashMap = new HashMap<>();
                List<QuotaRemaining> quotaRemainingList = QuotaRemaining.find(QuotaRemaining.class
                        , "diet_id = ? and date = ?"
                        , NourishPreferences.getDietId(MainScreenActivity.this), DateFormatOperation.DATE_FORMAT_STANDARD.format(calendar.getTime()));

                if (quotaRemainingList != null && quotaRemainingList.size() > 0) {
                    for (QuotaRemaining q : quotaRemainingList) {

                        // Oil and Other quotas are left out of the map.
                        if (!q.getFoodName().equals("Oil") && !q.getFoodName().equals("Other")) {
                            if (q.getFoodName().equals("Vegetables")) {
                                // split for string and add veg &  veg_juice separately
                                String[] vegFoodString = q.getQuantity().split(",");
                                // The Vegetables quantity holds two comma-separated numbers:
                                // vegetables first, vegetable juice second. For "1.5,0.5" the map
                                // gets Vegetables 1.5 and Vegetable Juice 0.5.
                                float vegQuantity = Float.parseFloat(vegFoodString[0]);
                                float vegJuiceQuantity = Float.parseFloat(vegFoodString[1]);
                                sortedLinkedHashMap.put("Vegetables", vegQuantity);
                                sortedLinkedHashMap.put("Vegetable Juice", vegJuiceQuantity);
                            } else {
                                // Every other food's quantity string is parsed to a float under
                                // its own name.
                                sortedLinkedHashMap.put(q.getFoodName(), Float.valueOf(q.getQuantity()));
                            }
                        }
                    }
                }

                // Gathers names in a fixed order: vegetable juice, egg whites, fruits. Each one is
                // added only when its leftover quota is above zero, and no other food is checked.
                String itemName = "";


                // first get veg juice quantity as sequence
                if (sortedLinkedHashMap.containsKey("Vegetable Juice") && sortedLinkedHashMap.get("Vegetable Juice") > 0) {
                    // Vegetable juice is added without a leading space, so the first name has
                    // none, while the two later names start with one.
                    alertCount++;
                    itemName += "" + "Vegetable Juice" + ",";
                }

                // second get Egg quantity
                if (sortedLinkedHashMap.containsKey("Egg Whites") && sortedLinkedHashMap.get("Egg Whites") > 0) {
                    // Each found food raises alertCount and adds its name followed by a comma.
                    alertCount++;
                    itemName += " Egg Whites,";
                }

                // third get Fruit quantity
                if (sortedLinkedHashMap.containsKey("Fruits") && sortedLinkedHashMap.get("Fruits") > 0) {
                    // With juice 0.5 and fruits 1 left, itemName becomes "Vegetable Juice,
                    // Fruits," and the trailing comma is removed before use.
                    alertCount++;
                    itemName += " Fruits,";
                }


                // show the alert for every food with remaining quota
                if (alertCount > 0) {

                    // drop the trailing comma
                    itemName = itemName.substring(0, itemName.length() - 1);
                    // The resource text must contain the {{food_name}} placeholder, which is
                    // replaced by the joined names.
                    String remain = message.replace("{{food_name}}", itemName);
                    // The same text is stored as a message and shown as a notification, and the
                    // names are saved for the next sync payload.
                    saveMessage(remain);
                    triggerNotification(remain);

                    NourishPreferences.saveYesterdayQuota(getApplicationContext(), itemName);

                } else {
                    // No leftover quota among the three foods, so the saved value is cleared.
                    NourishPreferences.saveYesterdayQuota(getApplicationContext(), "");
                }

                // Saved on both branches, so the check is not repeated today once it has run past
                // the entry count.
                new Flags(NourishConstants.Flags.NEXT_DAY_REM_QUOTA_NOTIFICATION, 0, DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime())).save();

            }


        } catch (NullPointerException ne) {
            // Any NullPointerException from the lookups is reported to Crashlytics and the check
            // stops without writing the flag.
            FirebaseCrashlytics.getInstance().recordException(ne);
        }
    }

    /**
     * Stores the alert text as a local Message addressed to "-1", stamped with the current date
     * and time.
     */
    private void saveMessage(String remain) {
        Message msg = new Message();
        msg.setMsgText(remain);
        msg.setToId("-1");
        Calendar calendar = Calendar.getInstance();
        msg.setDate(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.format(calendar.getTime()));
        msg.save();
    }

    /**
     * Shows a notification with the given message.
     *
     * @param msg
     */
    public void triggerNotification(String msg) {
        // Posts the quota alert under id 50. The same id goes into the tap intent's
        // notification_id extra, so onResume can cancel this alert when the app opens from it.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(), MainScreenActivity.class);
        notificationIntent.putExtra("notification_id", 50);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance at the top of the task instead of
        // stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent built the
        // same way, so the latest extras are used.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int color = getResources().getColor(R.color.orange);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        // setColor exists only from API 21 (LOLLIPOP), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setColor(color);
        }

        // Big-text style lets a long list of foods show in full when the notification is expanded.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(msg);
        Resources res = this.getResources();
        bigTextStyle.setBigContentTitle(res.getString(R.string.nourish_genie));

        // Summary text
        String summaryText = "Food Alerts";
        bigTextStyle.setSummaryText(summaryText);

        builder.setStyle(bigTextStyle);

        builder.setSmallIcon(R.drawable.ic_notification_nourish);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(false);
        builder.build();
        Notification myNotication = builder.getNotification();
        builder.getNotification().flags = Notification.FLAG_AUTO_CANCEL;
        builder.setAutoCancel(true);
        // The notify id matches the extra set above; posting again replaces the previous quota
        // alert.
        notificationManager.notify(50, myNotication);

    }

    /**
     * Get the unsynced NourishData, send it to the server and repeat until all are synced
     */
    private void syncData(boolean logout) {
        // Get the top most NourishData
        List<NourishData> list = NourishData.getNourishData(NourishPreferences.getUserId(this), false);
        // Takes the first NourishData row returned for this user and the false argument, uploads
        // it, and after an accepted round calls syncData again; the loop stops when the query
        // returns an empty list.
        if (list != null && list.size() > 0) {
            NourishData mNourishData = list.get(0);
            JSONObject mainObject = new JSONObject();
            try {
                // An empty clinic id is sent as 0; any other value must parse as an int.
                mainObject.put("clinic_id", StringUtil.isNullOrEmpty(mNourishData.clinicId) ? 0 : Integer.parseInt(mNourishData.clinicId));
                mainObject.put("date", mNourishData.date);
                mainObject.put("wake_up_time", mNourishData.wakeUpTime);
                mainObject.put("diet_id", mNourishData.dietId);

                // get the water count because that might be changed
                List<Water> waterList = Water.find(Water.class, "clinic_id = ? and date = ?", mNourishData.clinicId, mNourishData.date);
                if (waterList.size() > 0) {
                    // Sends 12 minus the stored waterCount as a string; a stored 4 is sent as "8".
                    mainObject.put("water_count", String.valueOf(12 - waterList.get(0).waterCount));
                }

                // A one-element array describing the device: OS version, app version, Android id
                // and device name.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("OS", Utils.getOSVersion());
                jsonObject.put("version", Utils.getAppVersionName(getApplicationContext()));
                jsonObject.put("device_id", Utils.getAndroidId(getApplicationContext()));
                jsonObject.put("device_Name", Utils.getDeviceName());
                jsonArray.put(jsonObject);
                mainObject.put("loginDetail", jsonArray);

                List<QuotaRemaining> quotaRemainingList = QuotaRemaining.find(QuotaRemaining.class, "diet_id = ? and date = ?", mNourishData.dietId, mNourishData.date);
                List<FoodEntry> foodEntryList = FoodEntry.find(FoodEntry.class, "diet_id = ? and date = ?", mNourishData.dietId, mNourishData.date);
                List<Activity> activityList = Activity.find(Activity.class, "clinic_id = ? and date = ?", mNourishData.clinicId, mNourishData.date);

                // get remaining quota
                JSONArray quotaRemainingArray = new JSONArray();
                // Only prescribed quota rows are sent.
                if (quotaRemainingList.size() > 0) {
                    for (QuotaRemaining q : quotaRemainingList) {
                        if (q.getPrescribed()){
                            JSONObject quotaObject = new JSONObject();
                            quotaObject.put("food_name", q.getFoodName());
                            quotaObject.put("quantity", q.getQuantity());
                            quotaRemainingArray.put(quotaObject);
                        }
                    }
                }
                mainObject.put("quota_remaining", quotaRemainingArray);

                JSONArray foodLogArray = new JSONArray();
                // One object per food entry of that day: its meal time, record time, its log rows
                // ordered by priority and its instant feedback rows.
                for (FoodEntry e : foodEntryList) {
                    JSONObject foodLogObject = new JSONObject();
                    foodLogObject.put("meal_time", e.getTime());
                    foodLogObject.put("meal_record_time", e.getTimeStamp());
                    // get all logs of particular food entry
                    List<FoodLog> logList = FoodLog.find(FoodLog.class, "food_entry_id = ? ", new String[]{String.valueOf(e.getId())}, null, " priority ASC", null);
                    JSONArray parentCategoryArray = new JSONArray();
                    for (FoodLog f : logList) {
                        JSONObject logObject = new JSONObject();
                        logObject.put("parent", f.getParentCategory());
                        logObject.put("food_name", f.getFoodName());
                        logObject.put("quantity", f.getQuantity());
                        logObject.put("food_type", f.getCombination_name());
                        parentCategoryArray.put(logObject);
                    }
                    // add log array to food object
                    foodLogObject.put("log", parentCategoryArray);

                    // get all instant feedback of particular food entry
                    List<InstantFeedback> instantFeedbackList = InstantFeedback.find(InstantFeedback.class, "food_entry_id = ? ", String.valueOf(e.getId()));
                    JSONArray feedbackArray = new JSONArray();
                    for (InstantFeedback f : instantFeedbackList) {
                        JSONObject feedbackObject = new JSONObject();
                        feedbackObject.put("alert_name", f.getFeedback());
                        feedbackObject.put("alert_message", f.getMessage());
                        feedbackArray.put(feedbackObject);
                    }
                    foodLogObject.put("log_feedback", feedbackArray);
                    foodLogArray.put(foodLogObject);
                }
                mainObject.put("food_log", foodLogArray);


                // create activity array

                JSONArray activityArray = new JSONArray();

                // Null activity fields are replaced: type with "-1", level and distance with "",
                // start time with "".
                if (activityList.size() > 0){

                    for (Activity a: activityList){

                        String start_time = "";

                        if (a.startTime != null) start_time = a.startTime;

                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("name", a.activityName);
                        jsonObject1.put("type", a.activityType == null ? String.valueOf(-1) : a.activityType);
                        jsonObject1.put("level", a.activityLevel == null ? "" : a.activityLevel);
                        jsonObject1.put("distance", a.activityDistance == null ? "" : a.activityDistance);
                        jsonObject1.put("duration", a.activityDuration);
                        jsonObject1.put("start_time", start_time);

                        activityArray.put(jsonObject1);
                    }
                }
                mainObject.put("activity", activityArray);


                JSONArray jsonArray1 = new JSONArray();

                // Two-hourly alarms and EOD plan alarms of this day are sent together in one
                // array, in that order.
                List<AlarmNotification> alarmNotificationList = AlarmNotification.find(AlarmNotification.class, "clinic_id = ? and alarm_type = ? and date = ?", NourishPreferences.getUserId(getApplicationContext()), "TWO_HOURLY_NOTIFICATION", mNourishData.date);
                for (AlarmNotification t: alarmNotificationList){
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("time", t.getTime());
                    jsonObject1.put("alarm_status", t.isOnOffStatus());
                    jsonObject1.put("alarm_type", t.getAlarmType());
                    jsonArray1.put(jsonObject1);
                }

                List<AlarmNotification> alarmNotificationList1 = AlarmNotification.find(AlarmNotification.class, "clinic_id = ? and alarm_type = ? and date = ?", NourishPreferences.getUserId(getApplicationContext()), "EOD_PLAN_NOTIFICATION", mNourishData.date);
                for (AlarmNotification t: alarmNotificationList1){
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("time", t.getTime());
                    jsonObject1.put("alarm_status", t.isOnOffStatus());
                    jsonObject1.put("alarm_type", t.getAlarmType());
                    jsonArray1.put(jsonObject1);
                }

                mainObject.put("alarm", jsonArray1);

                JSONArray jsonArray2 = new JSONArray();

                // Sleep periods are converted from the 12-hour AM/PM format to the 24-hour format
                // before sending.
                List<UserSleepTime> userSleepTimeList = UserSleepTime.find(UserSleepTime.class, "clinic_id = ? and date = ?", NourishPreferences.getUserId(MainScreenActivity.this), mNourishData.date);
                for (UserSleepTime u: userSleepTimeList){
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("startTime", DateFormatOperation.converDateTimeFormat(u.getStarttime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));
                    jsonObject2.put("endTime", DateFormatOperation.converDateTimeFormat(u.getEndtime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));
                    jsonArray2.put(jsonObject2);

                }
                mainObject.put("sleepTime", jsonArray2);

                // Sends the saved yesterday-quota names, which are cleared a few lines below
                // before the request goes out, so later rounds send an empty value.
                mainObject.put("yesterday_quota", NourishPreferences.getYesterdayQuota(getApplicationContext()));

                // for new diary
                JSONArray foodCombinationArray = syncSmartDiaryData(mNourishData.dietId);
                // Smart diary rows and plan roots are marked as handled only after the server
                // accepts.
                mainObject.put("food_combination", foodCombinationArray);

                // for EOD record
                JSONArray EODfoodCombinationArray = syncEODData(mNourishData.date, mNourishData.dietId, mNourishData.clinicId);
                // Recent EOD sections for this day, each with its food rows.
                mainObject.put("eod_food_combination", EODfoodCombinationArray);

                // for EOD Plan record
                JSONArray EODPlanfoodCombinationArray = syncEODPlanData(mNourishData.date, mNourishData.dietId, mNourishData.clinicId);
                // Recent EOD plan sections for this day, each with its food rows.
                mainObject.put("eod_plan_food_combination", EODPlanfoodCombinationArray);

                // for all EOD Plan (new architecture)
                JSONArray AllNewPlan = syncAllNewPlan(mNourishData.dietId, mNourishData.clinicId);
                // Every plan root of this diet whose sync column is still "0", together with its
                // dates, feedback and sections.
                mainObject.put("make_plan", AllNewPlan);

                // update yesterday flag in sharedPrefernce
                NourishPreferences.saveYesterdayQuota(getApplicationContext(), "");


            } catch (JSONException e) {
                // A JSONException only prints the stack trace; the request below is still sent
                // with the fields built so far.
                e.printStackTrace();
            }

            Log.d(TAG, mainObject.toString());

            // Shown for each round; only a failed round or an empty queue hides it again.
            mSyncView.setVisibility(View.VISIBLE);
            String url = "https://api.service.example/apps/offline/sync_offline_data";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean status = jsonObject.getBoolean("status");
                                // Status true marks this day as synced, flags the sent plan roots
                                // and diary rows as done, then calls syncData again for the next
                                // day with the same logout flag.
                                if (status) {
                                    // Save
                                    mNourishData.synced = true;
                                    mNourishData.save();
                                    // Call again to check if we have anymore sync available or not
                                    changeSyncAllNewPlanStatus(mNourishData.dietId, mNourishData.clinicId);
                                    // Clears the pending flag of the diary grid rows so the next
                                    // round does not send them again.
                                    changeSyncSmartDiaryStatus(mNourishData.dietId);
                                    syncData(logout);
                                } else {
                                    // A false status stops the loop; the day stays in the queue
                                    // for the next sync.
                                    mSyncView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                mSyncView.setVisibility(View.GONE);
                                Log.d(TAG, e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error stops the loop and leaves every pending row
                            // unchanged for the next attempt.
                            mSyncView.setVisibility(View.GONE);
                            Log.d(TAG, error.toString());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The JSON body travels as the "data" form field next to the user id, session
                    // id and device id.
                    params.put("clinic_id", NourishPreferences.getUserId(MainScreenActivity.this));
                    params.put("SID", NourishPreferences.getSID(MainScreenActivity.this));
                    params.put("device_id", Utils.getAndroidId(MainScreenActivity.this));
                    // The identifiers and the JSON payload are passed as they are; Volley
                    // URL-encodes the form body.
                    params.put("data", mainObject.toString());
                    return params;
                }

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };

            // Tagged with TAG, so onStop cancels a round that is still pending.
            NetworkSingleton.getInstance(MainScreenActivity.this).addToRequestQueue(request.setTag(TAG));

        } else {
            // Nothing left to upload: the indicator is hidden and, when asked, the user is logged
            // out. A failed round never reaches this branch, so syncData(true) logs out only after
            // every day has been accepted.
            mSyncView.setVisibility(View.GONE);
            if (logout)
                syncAndLogOut();
        }

    }

    private void syncAndLogOut() {
        didPressLogout();
    }

    /**
     * sync smart diary data for new diary
     *
     * @param dietId
     */
    private JSONArray syncSmartDiaryData(String dietId) {
        // Builds the diary grid part of the payload. The dietId argument is only checked for being
        // non-empty; the query uses the diet id held in preferences.
        JSONArray foodCombinationArray = new JSONArray();
        if (!StringUtil.isNullOrEmpty(dietId)) {
            try {
                List<SmartDiaryGridData> gridDataNotSyncedList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and synced = ?", new String[]{NourishPreferences.getDietId(MainScreenActivity.this)
                        , "1"}, null, " record_id ASC", null);


                // In this table synced = 1 marks a row as waiting to upload; rows come in
                // record_id order.
                for (SmartDiaryGridData mSmartDiaryData : gridDataNotSyncedList) {

                    // CREATE grid object
                    JSONObject gridObject = new JSONObject();
                    gridObject.put("food_type", mSmartDiaryData.getMealType());
                    gridObject.put("diet_id", mSmartDiaryData.getDietId());
                    gridObject.put("box_name", mSmartDiaryData.getMealName());
                    gridObject.put("position", mSmartDiaryData.getRecordId());
                    // Grid rows whose meal name contains "Default" are sent with default true.
                    if (mSmartDiaryData.getMealName().contains("Default")) {

                        gridObject.put("default", true);
                    } else {

                        gridObject.put("default", false);
                    }

                    // get all log of particular grid row
                    JSONArray combFoodArray = new JSONArray();

                    // Food rows of this grid box, matched by diet, meal type and meal name and
                    // ordered by priority.
                    List<SmartDiaryDetailData> smartDiaryDataList = Select.from(SmartDiaryDetailData.class)
                            .orderBy("priority ASC")
                            .where("diet_id = ? and meal_type = ? and meal_name = ?"
                                    , new String[]{NourishPreferences.getDietId(MainScreenActivity.this)
                                            , mSmartDiaryData.getMealType()
                                            , mSmartDiaryData.getMealName()}).list();

                    for (SmartDiaryDetailData f : smartDiaryDataList) {
                        JSONObject logObject = new JSONObject();
                        logObject.put("food_name", f.getItemName());
                        logObject.put("qty", f.getQuantity());
                        logObject.put("priority", f.getPriority());
                        combFoodArray.put(logObject);
                    }
                    gridObject.put("comb_food", combFoodArray);

                    // assign grid obj to grid array obj
                    foodCombinationArray.put(gridObject);
                }
            } catch (JSONException e) {
                // A JSONException is reported, and the rows built until then are still returned.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return foodCombinationArray;
    }

    /**
     * Called only after the server accepts a sync round. Clears the synced flag of the diary grid
     * rows that syncSmartDiaryData sends, so they are not picked up again by the next round.
     */
    private void changeSyncSmartDiaryStatus(String dietId) {
        // Resets the pending flag only for the diet id in preferences; rows added after the
        // payload was built but before this runs are reset as well.
        if (!StringUtil.isNullOrEmpty(dietId)) {
            List<SmartDiaryGridData> gridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and synced = ?", NourishPreferences.getDietId(MainScreenActivity.this), "1");
            for (SmartDiaryGridData mSmartDiaryData : gridDataList) {
                mSmartDiaryData.setSynced(false);
                mSmartDiaryData.save();
            }
        }
    }

    /**
     * sync eod data for new diary
     */
    public JSONArray syncEODData(String date, String dietId, String userId) {
        // Builds one object per recent EOD section of the user, diet and date, with its time in
        // 24-hour format and its food rows; a null or empty diet id gives an empty array.
        JSONArray foodCombinationArray = new JSONArray();
        if (dietId != null && !dietId.equalsIgnoreCase("")) {

            // get all EOD sectionlist by diet id
            List<EODRecentSectionData> sectionList = EODRecentSectionData.getList(userId, dietId, date);
            if (sectionList != null) {
                try {


                    for (EODRecentSectionData se : sectionList) {

                        // CREATE sectionObject
                        JSONObject sectionObj = new JSONObject();

                        sectionObj.put("time", DateFormatOperation.converDateTimeFormat(se.getTime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));
                        sectionObj.put("meal_type", se.getMealType());
                        sectionObj.put("meal_name", se.getMealName());
                        sectionObj.put("date", se.getDate());
                        sectionObj.put("label", se.getLabel());
                        sectionObj.put("record", se.isRecord());

                        // get all log of particular sectionid
                        JSONArray detailArray = new JSONArray();
                        // Food rows of a section are looked up by the section's id.
                        List<EODRecentDiaryDetailData> detaiList = EODRecentDiaryDetailData.getList(se.getId(), null);
                        for (EODRecentDiaryDetailData f : detaiList) {
                            JSONObject detailObj = new JSONObject();
                            detailObj.put("food_name", f.getFoodName());
                            detailObj.put("qty", f.getFoodQuantity());
                            detailObj.put("priority", f.getPriority());

                            detailArray.put(detailObj);
                        }

                        // assign detail obj to section array obj
                        sectionObj.put("comb_food", detailArray);
                        foodCombinationArray.put(sectionObj);
                    }


                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        return foodCombinationArray;
    }

    /**
     * Builds one object per plan root of this user and diet whose sync column is "0". Unlike the
     * other builders it does not check the diet id for empty.
     */
    public JSONArray syncAllNewPlan(String dietId, String userId) {
        JSONArray foodCombinationArray = new JSONArray();

            // get all EODPlanRoot by user id and diet id
           List<EODPlanRoot> eodPlanRootList = EODPlanRoot.find(EODPlanRoot.class, "clinic_id = ? and diet_id = ? and sync = ?", userId, dietId, "0");

            // No pending roots leave the array empty.
            if (eodPlanRootList != null && eodPlanRootList.size() > 0) {
                try {

                    for (EODPlanRoot se : eodPlanRootList) {
                        // CREATE sectionObject
                        JSONObject sectionObj = new JSONObject();

                        // Nutrition totals, creation date and reflect days are copied from the
                        // root.
                        sectionObj.put("calories", se.getCalories());
                        sectionObj.put("protien", se.getProtien());
                        sectionObj.put("fat", se.getFat());
                        sectionObj.put("carbs", se.getCarbs());
                        sectionObj.put("fiber", se.getFiber());
                        sectionObj.put("create_date", se.getCreatedDate());
                        sectionObj.put("reflect_days", se.getReflectDays());


                        // get Plan fill date
                        List<EODPlanMaster> eodPlanMasterList = EODPlanMaster.getListByRecord(userId, se.getId(), dietId, true);
                        String planType = "";
                        String sleepTime = "";
                        JSONArray detailPlanFillDate = new JSONArray();
                        for (EODPlanMaster f : eodPlanMasterList) {
                            // Plan type and sleep time come from the master rows; the last row
                            // read wins, and the unfilled list is read after the filled one.
                            detailPlanFillDate.put(f.getDate());
                            planType = f.getPlanType();
                            sleepTime = f.getSleepTime();
                        }

                        // get Plan un fill date
                        List<EODPlanMaster> eodPlanMasterListUnfill = EODPlanMaster.getListByRecord(userId, se.getId(), dietId, false);
                        JSONArray detailPlanUnFillDate = new JSONArray();
                        for (EODPlanMaster f : eodPlanMasterListUnfill) {
                            detailPlanUnFillDate.put(f.getDate());
                            planType = f.getPlanType();
                            sleepTime = f.getSleepTime();
                        }

                        // get feedback data list
                        List<ValidInstantFeedback> validInstantFeedbackList = se.getValidInstantFeedbackList();

                        JSONArray jsonArrayFeedback = new JSONArray();

                        // Each valid feedback item is sent with its time, title, meal type,
                        // description and correction messages, and a null message list gives an
                        // empty array.
                        if (validInstantFeedbackList != null && validInstantFeedbackList.size() > 0) {

                            for (ValidInstantFeedback validInstantFeedback : validInstantFeedbackList) {

                                // CREATE feedback object
                                JSONObject jsonObjectFB = new JSONObject();
                                jsonObjectFB.put("time", validInstantFeedback.getTime());
                                jsonObjectFB.put("feedback_title", validInstantFeedback.getFeedbackTitle());
                                jsonObjectFB.put("meal_type", validInstantFeedback.getMealType());
                                jsonObjectFB.put("description", validInstantFeedback.getDescription());

                                JSONArray jsonArrayCorrection = new JSONArray();
                                if (validInstantFeedback.getCorrectionMsgList() != null) {
                                    for (String val : validInstantFeedback.getCorrectionMsgList()) {
                                        jsonArrayCorrection.put(val);
                                    }
                                }

                                jsonObjectFB.put("correction_msg", jsonArrayCorrection);
                                jsonArrayFeedback.put(jsonObjectFB);

                            }
                        }


                        sectionObj.put("plan_fill_date", detailPlanFillDate);
                        sectionObj.put("plan_unfill_date", detailPlanUnFillDate);

                        sectionObj.put("type", planType);

                        sectionObj.put("sleep_time", sleepTime);

                        sectionObj.put("verify_instant_feedback", jsonArrayFeedback);


                        // get all EOD plan sections of this plan
                        List<EODPlanSectionData> eodPlanSectionDataList = EODPlanSectionData.getList(userId, dietId, String.valueOf(se.getId()), null);

                        JSONArray detailFoodCombinationArray = new JSONArray();
                        if (eodPlanSectionDataList != null && eodPlanSectionDataList.size() > 0) {

                            for (EODPlanSectionData sectionData : eodPlanSectionDataList) {

                                // CREATE sectionObject
                                JSONObject jsonObjectSection = new JSONObject();
                                // Section time is converted from the 12-hour AM/PM format to the
                                // 24-hour format.
                                jsonObjectSection.put("time", DateFormatOperation.converDateTimeFormat(sectionData.getTime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));
                                jsonObjectSection.put("label", sectionData.getLabel());

                                // get all log of particular sectionid
                                JSONArray detailArray = new JSONArray();
                                List<EODPlanDiaryDetailData> detaiList = EODPlanDiaryDetailData.getList(sectionData.getDietId(), sectionData.getTime(), sectionData.getId());
                                // Meal type and name are taken from the section's detail rows, the
                                // last one read winning; a section without rows sends two empty
                                // strings.
                                String mealType = "";
                                String mealName = "";
                                for (EODPlanDiaryDetailData f : detaiList) {
                                    mealType = f.getMealType();
                                    mealName = f.getMealName();
                                    JSONObject detailObj = new JSONObject();
                                    detailObj.put("food_name", f.getFoodName());
                                    detailObj.put("qty", f.getFoodQuantity());
                                    detailObj.put("priority", f.getPriority());
                                    detailArray.put(detailObj);

                                }
                                jsonObjectSection.put("meal_type", mealType);
                                jsonObjectSection.put("meal_name", mealName);

                                // assign detail obj to section array obj
                                jsonObjectSection.put("comb_food", detailArray);
                                detailFoodCombinationArray.put(jsonObjectSection);

                            }
                        }

                        sectionObj.put("food_combination", detailFoodCombinationArray);

                     // merge root object to total object
                    foodCombinationArray.put(sectionObj);

                    // Saves the root again; its sync column changes only in
                    // changeSyncAllNewPlanStatus after the server accepts the round.
                    se.save();
                }

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return foodCombinationArray;
    }

    /**
     * Sets sync to true on every root of this user and diet still marked "0", so the next round
     * does not send them.
     */
    public void changeSyncAllNewPlanStatus(String dietId, String userId) {
        // get all unsynced EOD plan roots by user id and diet id
        List<EODPlanRoot> eodPlanRootList = EODPlanRoot.find(EODPlanRoot.class, "clinic_id = ? and diet_id = ? and sync = ?", userId, dietId, "0");

        if (eodPlanRootList != null && eodPlanRootList.size() > 0) {

            for (EODPlanRoot se : eodPlanRootList) {
                // change sync for EOD Plan Root
                se.setSync(true);
                se.save();
            }
        }
    }
    /**
     * sync eod plan data for new diary
     */
    public JSONArray syncEODPlanData(String date, String dietId, String userId) {
        // Builds one object per recent EOD plan section of the user, date and diet, with its time
        // in 24-hour format and its food rows; a null or empty diet id gives an empty array.
        JSONArray foodCombinationArray = new JSONArray();
        if (dietId != null && !dietId.equalsIgnoreCase("")) {

            // get all EOD sectionlist by diet id
            List<EODPlanRecentSectionData> sectionList = EODPlanRecentSectionData.getList(userId, date, dietId);
            if (sectionList != null) {
                try {


                    for (EODPlanRecentSectionData se : sectionList) {

                        // CREATE sectionObject
                        JSONObject sectionObj = new JSONObject();

                        sectionObj.put("time", DateFormatOperation.converDateTimeFormat(se.getTime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));
                        sectionObj.put("meal_type", se.getMealType());
                        sectionObj.put("meal_name", se.getMealName());
                        sectionObj.put("date", se.getDate());
                        sectionObj.put("label", se.getLabel());
                        sectionObj.put("record", se.isRecord());

                        // get all log of particular sectionid
                        JSONArray detailArray = new JSONArray();
                        // Food rows of each section are looked up by the section's id.
                        List<EODPlanRecentDiaryDetailData> detaiList = EODPlanRecentDiaryDetailData.getList(se.getId(), null);
                        for (EODPlanRecentDiaryDetailData f : detaiList) {
                            JSONObject detailObj = new JSONObject();
                            detailObj.put("food_name", f.getFoodName());
                            detailObj.put("qty", f.getFoodQuantity());
                            detailObj.put("priority", f.getPriority());

                            detailArray.put(detailObj);
                        }

                        // assign detail obj to section array obj
                        sectionObj.put("comb_food", detailArray);
                        foodCombinationArray.put(sectionObj);
                    }


                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        return foodCombinationArray;
    }
    /**
     * Get background status for update & maintenance
     */
    private void connectToGetBackgroundStatus(final boolean showConnection) {
        // Asks the server for the status record: app version, session and maintenance state, the
        // diet id, stars and share settings. Its response decides whether to prompt for an update,
        // log out or download a new diet.
        String url = null;
        try {
            url = NourishServiceURL.backgroundStatus(MainScreenActivity.this);
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, TAG + " : connectToGetBackgroundStatus : UnsupportedEncodingException : " + uee.getMessage());
            FirebaseCrashlytics.getInstance().recordException(uee);
            // The URL cannot be built, so the exception is reported and no request is sent.
            return;
        }
        Log.d(TAG, url);

        // remove all previous requests for cleanliness
        NetworkSingleton.getInstance(MainScreenActivity.this).cancelAllRequests("connectToGetBackgroundStatus");

        GsonRequest<StatusBackground> statusBackgroundGsonRequest = new GsonRequest<>(
                url,
                StatusBackground.class,
                null,
                new Response.Listener<StatusBackground>() {
                    @Override
                    public void onResponse(StatusBackground response) {


                        // A false status leaves everything unchanged, and network errors are
                        // ignored below.
                        if (response.isStatus()) {
                            try {
                                // Check if we should update version or not
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                // The update check compares the installed versionCode with the
                                // server's aVer parsed as an int.
                                String version = pInfo.versionName;
                                int verCode = pInfo.versionCode;

                                // For example, installed code 40 and server 42 with no flag row
                                // for "42" show the dialog; either button saves that flag, so each
                                // server version prompts once.
                                if (verCode < Integer.parseInt(response.aVer())) {
                                    final String app_ver = response.aVer();
                                    // get include this version in db or not
                                    List<Flags> flagsList = Flags.find(Flags.class, "flagname = ? and message = ?", NourishConstants.Flags.VERSION_CODE, response.aVer());
                                    if (flagsList.size() == 0) {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                                MainScreenActivity.this);
                                        builder.setTitle("Nourish Android App update ?");
                                        builder.setMessage("Nourish android application update available");
                                        builder.setIcon(R.mipmap.ic_nourish_icon);

                                        builder.setPositiveButton("UPDATE",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        new Flags(NourishConstants.Flags.VERSION_CODE, 0, app_ver).save();
                                                        final String appPackageName = getPackageName();
                                                        try {
                                                            // Opens the store app first and falls back to the
                                                            // store's web page when no app can handle the market
                                                            // link.
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                        } catch (ActivityNotFoundException anfe) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                        }
                                                    }
                                                });
                                        builder.setNegativeButton("CANCEL",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Cancel saves the same flag as Update, so declining
                                                        // also silences this version; closing the dialog
                                                        // with back saves nothing and it shows again later.
                                                        new Flags(NourishConstants.Flags.VERSION_CODE, 0, app_ver).save();
                                                        dialog.cancel();
                                                    }
                                                });

                                        builder.show();
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Check if we should refresh fb date matching from server or not
                            if (response.isFacebookShare()) {
                                // With the share option on, the PDF link and password are saved
                                // and the share-date match is cleared; otherwise the match comes
                                // from the server.
                                NourishPreferences.savePdfUrl(MainScreenActivity.this, response.passwordPDFUrl());
                                NourishPreferences.savePdfPassword(MainScreenActivity.this, response.pdfPassword());
                                NourishPreferences.saveFBDate(MainScreenActivity.this, false);
                            } else {
                                NourishPreferences.saveFBDate(MainScreenActivity.this, response.isFBDate());
                            }

                            NourishPreferences.setFbShareStatus(MainScreenActivity.this, response.isFacebookShare());

                            // Check the diet id of the not yet applied offline data as well
                            DietDetail dietDetail = null;
                            // Reads the diet id inside a stored but not yet applied package, so a
                            // diet already downloaded does not trigger a second download.
                            List<ChangedDietData> changedDietDataList = ChangedDietData.find(ChangedDietData.class, "name = ? ", "OfflineDataResponse");
                            if (changedDietDataList != null && changedDietDataList.size() > 0) {
                                ChangedDietData changedDietData = changedDietDataList.get(0);
                                Gson gson = new Gson();
                                StatusOfflineData offlineData = gson.fromJson(changedDietData.getData(), StatusOfflineData.class);
                                if (offlineData != null) {
                                    DietResponse dietResponse = offlineData.getDietResponse();
                                    if (dietResponse != null) {
                                        dietDetail = dietResponse.getDietDetail();
                                    }
                                }
                            }

                            // Branch for days with entries: a changed diet is downloaded only when
                            // it differs from both the saved diet and the stored package. For
                            // example, saved "A", server "B" and stored "B" leads to no download.
                            if (SaveResponse) {

                                // Check with non saved data as well and connect to get offline data if diet is not matching
                                if (!response.dietId().equals(NourishPreferences.getDietId(MainScreenActivity.this))) {
                                    // With showConnection false the diet check never downloads,
                                    // which is the case when onResume found no diet id and started
                                    // the download itself.
                                    if (dietDetail != null) {
                                        if (!response.dietId().equals(dietDetail.dietId) && showConnection) {
                                            ToastHelper.showLongMessage(MainScreenActivity.this, "Diet getting updated");
                                            offline_data_called = false;
                                            connectToGetOfflineData();
                                        }
                                    } else if (showConnection) {
                                        ToastHelper.showLongMessage(MainScreenActivity.this, "Diet getting updated");
                                        offline_data_called = false;
                                        connectToGetOfflineData();
                                    }
                                } else {
                                    // Session and maintenance checks run only when the server's
                                    // diet matches the saved one. An expired session uploads
                                    // pending days and then logs out; maintenance logs out at once
                                    // without uploading.
                                    if (response.isExpired()) {
                                        ToastHelper.showMessage(MainScreenActivity.this, "Session expired");
                                        syncData(true);
                                    } else if (response.isMaintenance()) {
                                        ToastHelper.showMessage(MainScreenActivity.this, "Under maintenance");
                                        didPressLogout();
                                    }
                                }

                                // update stars
                                if (response.stars() != null && response.stars().length > 0) {
                                    // In this branch the stars go straight to the Home fragment.
                                    mHomeFragment.updateStarts(response.stars());
                                }

                            } else {
                                // connect to get offline data if diet is not matching
                                if (!response.dietId().equals(NourishPreferences.getDietId(MainScreenActivity.this))) {
                                    // Branch for days without entries: any diet mismatch starts a
                                    // download when showConnection is true, and the download is
                                    // applied at once.
                                    if (showConnection) {
                                        offline_data_called = false;
                                        ToastHelper.showLongMessage(MainScreenActivity.this, "Diet getting updated");
                                        connectToGetOfflineData();
                                    }
                                } else {
                                    // An expired session uploads pending days and then logs out;
                                    // maintenance logs out at once.
                                    if (response.isExpired()) {
                                        ToastHelper.showMessage(MainScreenActivity.this, "Session expired");
                                        syncData(true);
                                    } else if (response.isMaintenance()) {
                                        ToastHelper.showMessage(MainScreenActivity.this, "Under maintenance");
                                        didPressLogout();
                                    }

                                }

                                // update stars; a Home page not attached yet (another page was
                                // opened first) shows the saved stars when it is created
                                if (response.stars() != null && response.stars().length > 0) {
                                    // When the Home page has not been attached yet, the stars are
                                    // saved so it can show them once it is created.
                                    if (mHomeFragment.isAdded())
                                        mHomeFragment.updateStarts(response.stars());
                                    else
                                        NourishPreferences.saveStars(MainScreenActivity.this, response.stars());

                                }

                                // Show dialog for new eating in recipes
                                if (NourishPreferences.isEatingInAlertOn(MainScreenActivity.this) && response.getEatingInLatestId() > NourishPreferences.getEatingInLastRecipesId(MainScreenActivity.this)) {
                                    // The latest recipe id is saved before the dialog, so each new
                                    // id prompts only once; the dialog shows 1.5 seconds later.
                                    NourishPreferences.setEatingInLastRecipesId(MainScreenActivity.this, response.getEatingInLatestId());

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNewEatingInRecipesDialog();
                                        }
                                    }, 1500);
                                }
                            }

                            // save genie plan schedule info
                            response.saveGeniePlanScheduleInfo(getApplicationContext());

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        // Tagged with its own name, which the cancel call above uses and onStop's cancel does not.
        NetworkSingleton.getInstance(MainScreenActivity.this).addToRequestQueue(statusBackgroundGsonRequest.setTag("connectToGetBackgroundStatus"));
    }

    private void connectToGetOfflineData() {
        // The guard is set before the URL is built, so a URL failure also leaves it true until a
        // caller resets it.
        if (!offline_data_called) {

            String url = null;
            offline_data_called = true;
            try {
                url = NourishServiceURL.offlineData(MainScreenActivity.this);
            } catch (UnsupportedEncodingException uee) {
                Log.e(TAG, TAG + " : connectToGetOfflineData : UnsupportedEncodingException : " + uee.getMessage());
                return;
            }
            Log.d(TAG, url);

            // A progress dialog covers the screen until one of the two callbacks below dismisses
            // it.
            offlineDialog = ProgressDialog.show(MainScreenActivity.this, null, "Fetching your info...", false);
            // This activity is both the success and the error listener, so the answer arrives in
            // onResponse(StatusOfflineData) or onErrorResponse.
            GsonRequest<StatusOfflineData> request = new GsonRequest<>(
                    url,
                    StatusOfflineData.class,
                    null,
                    this,
                    this
            );

            // Tagged with TAG, so onStop cancels it when it is still pending.
            NetworkSingleton.getInstance(MainScreenActivity.this).addToRequestQueue(request.setTag(TAG));
        }
    }

    @Override
    public void onResponse(StatusOfflineData response) {

        // Success path of the offline download; the dialog goes first whatever the content.
        if (offlineDialog != null) {
            offlineDialog.dismiss();
            offlineDialog = null;
        }

        Log.d(TAG, TAG + " : connectToLoginWebService : GsonRequest : onResponse : " + response.toString());

        // In store mode the package replaces any earlier stored one as Gson JSON and the flag is
        // cleared, so the next download is applied directly.
        if (SaveResponse) {

            SaveResponse = false;

            ChangedDietData.deleteAll(ChangedDietData.class, "name = ? ", "OfflineDataResponse");

            Gson gson = new Gson();
            String result = gson.toJson(response);

            new ChangedDietData("OfflineDataResponse", result).save();

        } else {

            // Applied only when both the request status and the response status are true; a false
            // request status shows the server's error text, and a false response status does
            // nothing.
            if (response.isStatus()) {
                if (response.isResponseStatus()) {
                    update_changed_data(response);
                }
            } else {
                ToastHelper.showMessage(this, response.getError());
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Failure path: hides the dialog and logs. The download guard stays true, so another
        // download starts only after a caller resets it.
        if (offlineDialog != null) {
            offlineDialog.dismiss();
            offlineDialog = null;
        }
        Log.e(TAG, TAG + " : connectToLoginWebService : GsonRequest : onErrorResponse : " + error.getMessage());
    }

    /**
     * Replaces the local diet with the downloaded one. It rewrites the diet detail, items and data
     * rows, saves the diet settings to preferences, ensures a NourishData row for the new diet,
     * may replace the constant rules and default diary, then clears the stored package and returns
     * to Home.
     */
    private void update_changed_data(StatusOfflineData pcStatus) {
        try {
            // A null diet response skips everything, including clearing the stored package.
            DietResponse response = pcStatus.getDietResponse();

            if (response != null) {
                List<DietItem> dietItems = response.getDietItems();

                DietDetail mDietDetail = response.getDietDetail();

                // A response without diet detail throws here, and the outer catch reports it and
                // ends the method.
                DietDetail.deleteAll(DietDetail.class, "clinic_id = ? and diet_id = ?", mDietDetail.clinicId, mDietDetail.dietId);
                DietItem.deleteAll(DietItem.class, "diet_id = ?", mDietDetail.dietId);

                // Each item is saved before its data rows, because the rows store the item's
                // generated id.
                for (DietItem dietItem : dietItems) {
                    dietItem.setDietId(mDietDetail.dietId);
                    dietItem.save();

                    for (DietData dietData : dietItem.getDataList()) {
                        dietData.dietItemId = dietItem.getId();
                        dietData.save();
                    }
                }

                // An extra item named "Other" is added to every downloaded diet.
                DietItem di = new DietItem();
                di.setDietId(mDietDetail.dietId);
                di.setFoodName("Other");
                di.save();
                mDietDetail.waterIntake = response.getWaterIntake();
                NourishPreferences.saveDietId(this, mDietDetail.dietId);
                NourishPreferences.saveWaterCount(this, mDietDetail.waterIntake);
                // Activity duration arrives as a string and is saved as an int.
                NourishPreferences.saveActivityDuration(this, Integer.parseInt(mDietDetail.activityDuration));
                NourishPreferences.saveCreatedDate(this, mDietDetail.createdDate);
                NourishPreferences.saveDietCount(this, response.getDietCount());
                NourishPreferences.saveDefinedActivities(this, response.getActivities());
                try {
                    // Weight check and diet change dates are parsed in DATE_FORMAT_STANDARD and
                    // saved again through getCurrentDateInSpecificFormat; a date that fails to
                    // parse is skipped and the rest still runs.
                    Date mPreviousDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(mDietDetail.weightCheck);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mPreviousDate);
                    NourishPreferences.saveNextWeightCheck(this, DateFormatOperation.getCurrentDateInSpecificFormat(cal));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    Date mPreviousDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(mDietDetail.dietChange);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mPreviousDate);
                    NourishPreferences.saveDietChangeOn(this, DateFormatOperation.getCurrentDateInSpecificFormat(cal));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                NourishPreferences.saveSubscriptionEndDate(this, response.getSubscriptionEndDate());


                // The diet detail row is saved only after the water intake has been copied into
                // it.
                mDietDetail.save();

                //Create new nourish data object only if for current date no object exists
                String date = NourishPreferences.getCurrentDate(getApplicationContext());
                String clinicId = NourishPreferences.getUserId(getApplicationContext());
                // A NourishData row is created only when none exists for this user and the new
                // diet; the row for the working date is deleted first, and the new one starts
                // without a wake-up time.
                List<NourishData> list = NourishData.getNourishData(clinicId, mDietDetail.dietId, null);
                if (list.size() == 0) {
                    // Delete old NourishData for old diet id, to remove problems on changed diet
                    NourishData.deleteData(clinicId, null, date);
                    NourishData mNourishData = new NourishData();
                    mNourishData.clinicId = NourishPreferences.getUserId(this);
                    mNourishData.dietId = mDietDetail.dietId;
                    mNourishData.date = NourishPreferences.getCurrentDate(this);
                    mNourishData.save();
                }


                ////////////////// Fetch constant data ///////////////////

                ConstantData mConstantData = response.getConstantData();
                // Constant rules are replaced only when the package holds them with a heavy-meal
                // value; otherwise the old rows and static values stay.
                if (mConstantData != null && mConstantData.heavy_meal_comp != null) {
                    // clear old data
                    Constants.deleteAll(Constants.class);
                    // The four food-name tables are emptied together with the constants because
                    // each row points at a constant row's id.
                    SolidArray.deleteAll(SolidArray.class);
                    LiquidArray.deleteAll(LiquidArray.class);
                    EatLiquidArray.deleteAll(EatLiquidArray.class);
                    CarbsArray.deleteAll(CarbsArray.class);

                    // Saving constantData on DB and get saves Id
                    int first_hour_of_rising = mConstantData.first_hour_of_rising;
                    int all_together = mConstantData.all_together;
                    int eating_often = mConstantData.eating_often;
                    int long_break = mConstantData.long_break;
                    int fluid_after_meal = mConstantData.fluid_after_meal;
                    float more_breads = mConstantData.more_breads;
                    float more_biscuit = mConstantData.more_biscuit;
                    int lunch_qty_percent = mConstantData.lunch_qty_percent;
                    int dinner_qty_percent = mConstantData.dinner_qty_percent;
                    String heavy_meal_comp = mConstantData.heavy_meal_comp;
                    float other_kcal_percent = mConstantData.other_kcal_percent;
                    int filler_kcal = mConstantData.filler_kcal;
                    int breakfast_kcal = mConstantData.breakfast_kcal;
                    int carbs_kcal_grace = mConstantData.carbs_kcal_grace;
                    int other_kcal_grace = mConstantData.other_kcal_grace;


                    // save data
                    Constants mConstant = new Constants(first_hour_of_rising, all_together, eating_often, long_break, fluid_after_meal, more_breads, more_biscuit, lunch_qty_percent,
                            dinner_qty_percent, heavy_meal_comp, other_kcal_percent, filler_kcal, breakfast_kcal, carbs_kcal_grace, other_kcal_grace);

                    // Saved first so that getId returns the id the array rows below refer to.
                    mConstant.save();

                    // Pass constantId to get related solid item
                    for (String itemName : mConstantData.getSolid_item()) {
                        // Each name row stores the constant id as a string.
                        new SolidArray(String.valueOf(mConstant.getId()), itemName).save();
                    }

                    // Pass constantId to get related Liquid item
                    for (String itemName : mConstantData.getLiquid_item()) {
                        new LiquidArray(String.valueOf(mConstant.getId()), itemName).save();
                    }

                    // Pass constantId to get related Liquid item For Eating often meal
                    for (String itemName : mConstantData.getLiquid_eating_often_item()) {
                        new EatLiquidArray(String.valueOf(mConstant.getId()), itemName).save();
                    }

                    // Pass constantId to get related carbs_food array for heavy meal
                    for (String itemName : mConstantData.getCarbs_food_item()) {
                        new CarbsArray(String.valueOf(mConstant.getId()), itemName).save();
                    }

                    // update constant array
                    updateConstantData();

                    // The default diary is rebuilt from the same package only inside this branch,
                    // that is, when new constants arrive.
                    List<FoodCombination> combinationList = response.getFoodCombination();

                    // Save Default smart data
                    updateSmartData(combinationList);
                }


                // update heavy calories data
                FoodUtility.updateHeavyCaloriesData(NourishPreferences.getDietId(getApplicationContext()), NourishPreferences.getUserId(getApplicationContext()));

                // Prepares today's rows for the new diet and uploads the day if no wake-up time is
                // set.
                showWakeUpTimePicker();

                ChangedDietData.deleteAll(ChangedDietData.class, "name = ? ", "OfflineDataResponse");

                // Refreshes the resumed pages, then returns to Home when another tab is selected.
                updateTabs();
                if (currentTab != R.id.tab1) {
                    updatePage(currentTab, R.id.tab1);
                }
            }

        } catch (NullPointerException ne) {
            FirebaseCrashlytics.getInstance().recordException(ne);
            Log.e(TAG, "Null pointer ", ne);
        }
    }

    /**
     * Replaces the default diary rows of the current diet with the package's combinations; a null
     * list leaves the old rows alone.
     */
    public void updateSmartData(List<FoodCombination> combinationList) {
        if (combinationList != null) {
            try {
                // Delete old diet data
                if (NourishPreferences.getDietId(this) != null && !NourishPreferences.getDietId(this).equalsIgnoreCase("")) {
                    // Deletes only default and default-alternative rows, so rows the user made
                    // stay.
                    SmartDiaryGridData.deleteDefaultAndDefaultAlterAllData(NourishPreferences.getDietId(getApplicationContext()));
                    SmartDiaryDetailData.deleteDefaultAndDefaultAlterAllData(NourishPreferences.getDietId(getApplicationContext()));
                }
                // climbing numbers grid rows and detailclimbing numbers food rows, both counting
                // across all combinations, while defaultcount restarts at 1 for each combination.
                // For two combinations with 2 and 1 items the grid record ids are 1, 2, 3 and the
                // box names DEFAULT+1, DEFAULT+2, DEFAULT+1.
                int climbing = 0;
                int detailclimbing = 0;
                for (FoodCombination fc : combinationList) {

                    List<FoodItems> itemsList = fc.getFoodItems();
                    String mealtype = fc.getFoodType();
                    int defaultcount = 1;
                    for (FoodItems f : itemsList) {
                        climbing = climbing + 1;
                        // create smartDiaryGridData
                        new SmartDiaryGridData(
                                NourishPreferences.getDietId(getApplicationContext()),
                                climbing,
                                mealtype,
                                NourishConstants.SmartDiary.DEFAULT + defaultcount,
                                String.valueOf(f.getLabelName()),
                                true)
                                .save();

                        // Each food goes into the box named after the current defaultcount, with
                        // detailclimbing as both its record id and its priority.
                        for (CombFood cf : f.getCombFood()) {
                            String boxname = NourishConstants.SmartDiary.DEFAULT + defaultcount;
                            String type = getString(R.string.Content);
                            // Foods listed in FoodDiaryArrays.subCategoryItem get the sub-content
                            // type; all others get the content type.
                            if (Arrays.asList(FoodDiaryArrays.subCategoryItem).contains(cf.getFood_name())) {
                                // add sub category
                                type = getString(R.string.Sub_Content);

                            }
                            detailclimbing = detailclimbing + 1;
                            new SmartDiaryDetailData(NourishPreferences.getDietId(getApplicationContext()), detailclimbing, mealtype, boxname, type, cf.getFood_name(), cf.getQty().floatValue(), detailclimbing, "1", "default").save();

                        }

                        defaultcount++;
                    }

                }
            } catch (NullPointerException ne) {
                // Any exception is reported and logged; the rows saved before it are kept.
                FirebaseCrashlytics.getInstance().recordException(ne);
                Log.e(TAG, "Null pointer ", ne);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(TAG, "Exception ", e);
            }
        }

    }

    /**
     * Copies the stored constants into the static fields and arrays that the feedback and calorie
     * rules read. It uses the first Constants row, and does nothing when there is none.
     */
    public void updateConstantData() {
        try {
            List<Constants> constantsList = Constants.listAll(Constants.class);
            if (constantsList != null && constantsList.size() > 0) {
                Constants data = constantsList.get(0);

                List<SolidArray> solid_item = SolidArray.listAll(SolidArray.class);
                List<LiquidArray> liquid_item = LiquidArray.listAll(LiquidArray.class);
                List<EatLiquidArray> liquidItemEatingOften = EatLiquidArray.listAll(EatLiquidArray.class);
                List<CarbsArray> carbsItem = CarbsArray.listAll(CarbsArray.class);
                // set array in constant global variable so we can use to check solid, liquid and carbs item.
                if (solid_item != null && liquid_item != null && liquidItemEatingOften != null && carbsItem != null) {
                    FoodDiaryArrays.setSolidArray(solid_item);
                    FoodDiaryArrays.setLiquidArray(liquid_item);
                    FoodDiaryArrays.setLiquidArrayForEatingOften(liquidItemEatingOften);
                    FoodDiaryArrays.setCarbsArrayHeavyMeal(carbsItem);
                }

                NourishConstants.InstantFeedback.first_hour_of_rising = data.getFirst_hour_of_rising();
                NourishConstants.InstantFeedback.all_together = data.getAll_together();
                NourishConstants.InstantFeedback.eating_often = data.getEating_often();
                NourishConstants.InstantFeedback.long_break = data.getLong_break();
                NourishConstants.InstantFeedback.fluid_after_meal = data.getFluid_after_meal();
                NourishConstants.InstantFeedback.more_breads = data.getMore_breads();
                NourishConstants.InstantFeedback.more_biscuits = data.getMore_biscuit();
                NourishConstants.InstantFeedback.filler_calories = data.getFiller_kcal();
                // Some targets differ from the stored field names: eatingOften_allowed takes
                // breakfast_kcal, the before-6 PM and after-6 PM carb percentages take the lunch
                // and dinner percentages, and carbsPercentageChangeTime takes heavy_meal_comp.
                NourishConstants.InstantFeedback.eatingOften_allowed = data.getBreakfast_kcal();
                NourishConstants.Calories.carbsCaloriesPercentageBefore6PM = data.getLunch_qty_percent();
                NourishConstants.Calories.carbsCaloriesPercentageAfter6PM = data.getDinner_qty_percent();
                NourishConstants.Calories.otherCaloriesPercent = data.getOther_kcal_percent();
                NourishConstants.Calories.carbsPercentageChangeTime = data.getHeavy_meal_comp();

                NourishConstants.Calories.carbsExtraPercentege = data.getCarbs_kcal_grace();
                NourishConstants.Calories.otherExtraPercentege = data.getOther_kcal_grace();

            }
        } catch (NullPointerException ne) {
            FirebaseCrashlytics.getInstance().recordException(ne);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Creates the remaining-quota rows of the working date from the current diet's items.
     */
    private void updateQuantityRemining() {
        QuotaRemaining.createQuontaReminingDate(DietItem.getDietItemList(NourishPreferences.getDietId(MainScreenActivity.this)),
                NourishPreferences.getCurrentDate(this),
                NourishPreferences.getDietId(MainScreenActivity.this));
    }

    /**
     * Prepares the data for the current date and handles the case where no wake up time is set yet.
     */
    private void showWakeUpTimePicker() {
        // Prepares the working date without showing a picker. With a diet id it gets or creates
        // that day's NourishData and its quota rows; when the day has no wake-up time it marks the
        // row, uploads, and may open the share page.
        String clinicId = NourishPreferences.getUserId(MainScreenActivity.this);
        String dietId = NourishPreferences.getDietId(MainScreenActivity.this);
        String date = NourishPreferences.getCurrentDate(this);

        if (!StringUtil.isNullOrEmpty(dietId)) {

            // Gets or creates the day's record for this diet; a null result skips the wake-up
            // handling.
            final NourishData data = NourishData.createNourishDataObject(date, dietId, clinicId);
            updateQuantityRemining();

            if (!wakeUpTimeVisible) {
                if (data != null) {
                    // An empty wake-up time marks the row synced, saves it and starts an upload
                    // that does not log out.
                    if (TextUtils.isEmpty(data.wakeUpTime)) {
                        data.synced = true;
                        data.save();

                        syncData(false);

                        wakeUpTimeVisible = false;

                        // The share page opens at most once per date: the flag row stores the
                        // date, and it is written only when isFbDateMatch is true.
                        List<Flags> flagsList = Flags.find(Flags.class, "flagname = ? and message = ? ", NourishConstants.Flags.FB_SHARE_DATE, NourishPreferences.getCurrentDate(getApplicationContext()));
                        // Check FB_Share flag is saved on data base or not
                        if (flagsList.size() == 0){
                            // check is date matches for facebook share
                            if (NourishPreferences.isFbDateMatch(this)){
                                // Saved before switching to tab13, the PDF page at position 12.
                                new Flags(NourishConstants.Flags.FB_SHARE_DATE, 0, NourishPreferences.getCurrentDate(getApplicationContext())).save();
                                // open facebook share fragment
                                updatePage(currentTab, R.id.tab13);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a time picker to set the wake up time for the current date.
     */
    private void updateWakeUpTimePicker() {
        // Asks for the wake-up time of the working date, then either saves it and opens the diary
        // tab or, when it falls in a sleep period, sends the user to the sleep time list.
        try {
            String clinicId = NourishPreferences.getUserId(MainScreenActivity.this);
            String dietId = NourishPreferences.getDietId(MainScreenActivity.this);
            String date = NourishPreferences.getCurrentDate(MainScreenActivity.this);

            if (!StringUtil.isNullOrEmpty(dietId)) {

                // No day record means no dialog is shown.
                final NourishData data = NourishData.createNourishDataObject(date, dietId, clinicId);

                if (data != null) {
                    // Starts at the current hour of day, with a 12-hour clock.
                    TimePickerDialog mTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                        // The picked time is placed on today's calendar and checked against the
                        // sleep periods of the working date in the 24-hour format.
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cal.set(Calendar.MINUTE, minute);
                            if (UserSleepTime.checkTimeBetweenSleepTime(date, DateFormatOperation.TIME_FORMAT_24_HOURS.format(cal.getTime()), DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, MainScreenActivity.this)) {
                                // A time inside a sleep period is not saved; the user goes back to
                                // Home and the sleep time list opens.
                                updatePage(currentTab, R.id.tab1);
                                ToastHelper.showLongMessage(MainScreenActivity.this, "WakeUp time is between sleep time");
                                Intent intent = new Intent(MainScreenActivity.this, UserSleepTimeListActivity.class);
                                startActivity(intent);
                            } else {
                                // Saves the time in 24-hour form, marks the row synced and opens
                                // tab2, the smart diary page.
                                data.wakeUpTime = DateFormatOperation.TIME_FORMAT_24_HOURS.format(cal.getTime());
                                data.synced = true;
                                data.save();
                                updatePage(currentTab, R.id.tab2);

                                //Refresh EOD plan for new changed wakeuptime
                                if (!StringUtil.isNullOrEmpty(data.date)) {
                                    // Rebuilds the recent EOD plan around the new wake-up time for
                                    // this user, diet and date.
                                    EODAndPlanManager.newInstance().SAVE_PLAN_AS_RECENT_CHANGED_PLAN(data.wakeUpTime, clinicId, dietId, data.date, MainScreenActivity.this);
                                }

                                // If current date then only call api for notification service (all notification as well as push notifications)
                                if (date.equalsIgnoreCase(DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime())))
                                    NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(getApplicationContext(), true);

                                // Updates the meal screen's header when it is currently in the
                                // fragment manager.
                                try {
                                    MealFragment mealFragment = (MealFragment) getSupportFragmentManager().findFragmentByTag(NourishConstants.Tag.MEAL_FRAGMENT);
                                    if (mealFragment != null) {
                                        mealFragment.updateHeader(data.wakeUpTime);
                                        NourishPreferences.saveMealHelpScreen(MainScreenActivity.this, true);
                                    }
                                } catch (NullPointerException ne) {
                                    FirebaseCrashlytics.getInstance().recordException(ne);
                                    Log.e(TAG, "Null pointer ", ne);
                                }
                            }
                        }
                    }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false);
                    // Starts at the current hour and minute on a 12-hour clock.
                    mTimePickerDialog.setTitle("Set wake up time");

                    // TimePickerDialog is its own click listener, so the OK button calls onTimeSet
                    // with the chosen time.
                    mTimePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", mTimePickerDialog);
                    mTimePickerDialog.setCancelable(true);
                    // Cancelling returns to Home, which also keeps the diary tab from being
                    // selected without a wake-up time.
                    mTimePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            updatePage(currentTab, R.id.tab1);

                        }
                    });
                    mTimePickerDialog.show();
                    ToastHelper.showLongMessage(MainScreenActivity.this, "Set wake-up time");
                }
            }
        } catch (NullPointerException ne) {
            // A NullPointerException or ArrayIndexOutOfBoundsException while building the dialog
            // is reported, and no dialog is shown.
            FirebaseCrashlytics.getInstance().recordException(ne);
        } catch (ArrayIndexOutOfBoundsException ae) {
            FirebaseCrashlytics.getInstance().recordException(ae);
        }
    }

    @Override
    public void addActivity(Activity activity) {
        // Passes the new activity from the add dialog on to the activity page, if it has been
        // created.
        if (mActivityFragment != null)
            mActivityFragment.addActivity(activity);
    }

    @Override
    public void showStatsFragment(StatsFragment.StatsTab tab) {
        // Refreshes the pages, moves to TAB_2 (stats) and then opens the requested tab inside it.
        updateTabs();
        mViewPager.setCurrentItem(TAB_2, true);
        mStatsFragment.changeTab(tab);
    }

    @Override
    public void updateNotificationService() {
        // Reschedules notifications only when the working date is today.
        if (NourishPreferences.getCurrentDate(this).equalsIgnoreCase(DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime()))) {
            NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(getApplicationContext(), true);
        }
    }

    /**
     * Pager adapter returning the fragment of each tab position.
     */
    private class NourishTabsAdapter extends FragmentStatePagerAdapter {
        /**
         * Hands out the instances made in initFragments instead of building new ones.
         */
        public NourishTabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Positions follow the TAB_n constants; a position outside 0 to 12 returns null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_1:
                    return mHomeFragment;

                case TAB_2:
                    return mStatsFragment;

                case TAB_3:
                    return smartDiary;

                case TAB_4:
                    return mWaterIntakeFragment;

                case TAB_5:
                    return mActivityFragment;

                case TAB_6:
                    return mDietDetailsFragment;

                case TAB_7:
                    return mStartupKitFragment;

                case TAB_8:
                    return mWeightCheckFragment;

                case TAB_9:
                    return mUserVitaminsFragment;

                case TAB_10:
                    return mMessagesFragment;

                case TAB_11:
                    return mReachUsFragment;

                case TAB_12:
                    return mOpenHouseFragment;

                case TAB_13:
                    return pdfFragment;
            }
            return null;
        }

        /**
         * One page for each entry in tabIds, thirteen in all.
         */
        @Override
        public int getCount() {
            // One page per tab button.
            return tabIds.length;
        }

        /**
         * POSITION_NONE tells the pager that every page may have changed, so notifyDataSetChanged
         * rebuilds all of them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Called by the calendar dialog: sets the working date, marks that day for upload, then
     * refreshes quota, day data and pages and returns to Home.
     */
    @Override
    public void onDateUpdate(Date date) {
        mDateTextView.setText(DateFormatOperation.DATE_FORMAT_E_D_M.format(date));

        NourishPreferences.saveCurrentDate(MainScreenActivity.this, DateFormatOperation.DATE_FORMAT_STANDARD.format(date));

        String clinicId = NourishPreferences.getUserId(this);
        String currentDate = NourishPreferences.getCurrentDate(this);

        // An existing row for the day is marked unsynced and its diet becomes the current diet.
        // Otherwise a new unsynced row is made with the current diet.
        List<NourishData> list = NourishData.getNourishData(clinicId, null, currentDate);
        // Mark data to resync
        if (list.size() > 0) {
            NourishData mNourishData = list.get(0);
            mNourishData.synced = false;
            mNourishData.save();
            NourishPreferences.saveDietId(this, mNourishData.dietId);
        } else {
            NourishData mNourishData = new NourishData();
            mNourishData.clinicId = clinicId;
            mNourishData.dietId = NourishPreferences.getDietId(this);
            mNourishData.date = currentDate;
            mNourishData.synced = false;
            mNourishData.save();
        }

        // Uploads pending days right after the date change, without logging out.
        syncData(false);

        // update quota remaining
        quotaRemainigNotification();

        showWakeUpTimePicker();

        // pass date to change
        updateTabs();

        // Refreshes the pages first and then returns to Home when another tab is selected.
        if (currentTab != R.id.tab1) {
            updatePage(currentTab, R.id.tab1);
        }
    }

    /**
     * Forwards the added food to every open screen among the default diet, diet and EOD diet
     * fragments that is found by its tag; each may be absent.
     */
    @Override
    public void onAddFood(String foodName) {
        try {
            DefaultDietFragment mDefaultDietFragment = (DefaultDietFragment) getSupportFragmentManager().findFragmentByTag("DefaultDietFragment");

            DietFragment fragment = (DietFragment) getSupportFragmentManager().findFragmentByTag(NourishConstants.Tag.DIET_FRAGMENT);

            EODDietFragment mEodDietFragment = (EODDietFragment) getSupportFragmentManager().findFragmentByTag(NourishConstants.Tag.EOD_DIET_FRAGMENT);

            if (mDefaultDietFragment != null)
                mDefaultDietFragment.onAddFood(foodName);
            if (fragment != null) {
                fragment.onAddFood(foodName);
            }
            if (mEodDietFragment != null)
                mEodDietFragment.onAddFood(foodName);
        } catch (NullPointerException ne) {
            FirebaseCrashlytics.getInstance().recordException(ne);
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Refreshes the fragment currently in the container with id group: the clock icon of a meal
     * screen or the list of an EOD plan screen.
     */
    @Override
    public void updateWakeUpVisibility() {
        try {
            if (getSupportFragmentManager().findFragmentById(R.id.group) instanceof MealFragment) {
                MealFragment mealFragment = (MealFragment) getSupportFragmentManager().findFragmentById(R.id.group);
                if (mealFragment != null)
                    mealFragment.updateClockIcon();
            } else if (getSupportFragmentManager().findFragmentById(R.id.group) instanceof EODPlanFragment) {
                EODPlanFragment fragment = (EODPlanFragment) getSupportFragmentManager().findFragmentById(R.id.group);
                if (fragment != null)
                    fragment.updateListView();
            }

        } catch (ClassCastException ce) {
            throw new ClassCastException(TAG + " : ClassCastException");
        }
    }

    /**
     * Passes the changed EOD food log to the filling screen when it is in the fragment manager,
     * with the action string unchanged.
     */
    @Override
    public void onUpdateFoodItem(HashMap<String, EODFoodLogData> mEODFoodLogDataHashMap, String action) {
        try {
            EndOfDayFillingFragment fragment = (EndOfDayFillingFragment) getSupportFragmentManager().findFragmentByTag(NourishConstants.Tag.END_OF_DAY_FILLING_FRAGMENT);
            if (fragment != null)
                fragment.updateItemsCallBack(mEODFoodLogDataHashMap, action, getApplicationContext());
        } catch (ClassCastException ce) {
            FirebaseCrashlytics.getInstance().recordException(ce);
        }
    }

    /**
     * Each id must be a drawer menu item whose action view is a TextView, otherwise a
     * NullPointerException or ClassCastException is thrown.
     */
    public void initialiseNavBadge() {
        // add badge header against menu item
        badgesHashMap.put(R.id.nav_health_calculators, "new");
        badgesHashMap.put(R.id.nav_my_journal, "new");
        badgesHashMap.put(R.id.nav_eating_in, "new");
        badgesHashMap.put(R.id.nav_workout_coach, "coming soon");

        for (Map.Entry<Integer, String> pair : badgesHashMap.entrySet()) {
            TextView view = (TextView) navigationView.getMenu().findItem(pair.getKey()).getActionView();
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTypeface(null, Typeface.BOLD);
            view.setTextColor(getResources().getColor(R.color.colorAccent));
            view.setText(String.valueOf(pair.getValue()));
        }
    }

    /**
     * Creates each page's fragment once; the pager adapter returns these same instances, and
     * updateTabs calls into them directly.
     */
    private void initFragments() {
        // The stars come from the launch intent's EXTRA_STARS array.
        mHomeFragment = HomeFragment.newInstance(getIntent().getStringArrayExtra(EXTRA_STARS));
        mDietFragment = DietFragment.newInstance();
        mSmartDietFragment = SmartDietFragment.newInstance();
        mDefaultDietFragment = DefaultDietFragment.newInstance();
        mActivityFragment = ActivityFragment.newInstance();
        mWaterIntakeFragment = WaterIntakeFragment.newInstance();
        mStatsFragment = StatsFragment.newInstance();
        mStartupKitFragment = StartupKitFragment.newInstance();
        mWeightCheckFragment = WeightCheckFragment.newInstance();
        mReachUsFragment = ReachUsFragment.newInstance();
        pdfFragment = PdfFragment.newInstance();
        mOpenHouseFragment = OpenHouseFragment.newInstance();
        mMessagesFragment = MessagesFragment.newInstance();
        mUserVitaminsFragment = UserVitaminsFragment.newInstance();
        mDietDetailsFragment = DietDetailsFragment.newInstance();

        smartDiary = SmartDiary.newInstant();
    }

    /**
     * Setup the ViewPager for the different tabs.
     * <p>
     * ViewPager has its total fragments defined in the {@link MainScreenActivity.NourishTabsAdapter} class.
     */
    private void setupPager() {
        // Finds the pager and gives it the tab adapter.
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mViewPager.setAdapter(new NourishTabsAdapter(this.getSupportFragmentManager()));
        // setup the page listener which updates the current tab + scrolls the tabs container if need be
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // Keeps one page on each side of the visible page alive; updateTabs refreshes only
        // fragments that are resumed.
        mViewPager.setOffscreenPageLimit(1);
    }

    /**
     * Updates the content of the fragments that are currently resumed.
     */
    private void updateTabs() {

        // Refreshes the pages that are resumed; pages not resumed load their data when they
        // resume. The diet details page gets both updateContent and updateDietDetailTab.
        if (mHomeFragment != null && mHomeFragment.isResumed()) {
            mHomeFragment.updateContent();
        }

        if (mDietDetailsFragment != null && mDietDetailsFragment.isResumed()) {
            mDietDetailsFragment.updateContent();
        }

        if (mWaterIntakeFragment != null && mWaterIntakeFragment.isResumed()) {
            mWaterIntakeFragment.updateWater();
        }

        if (mActivityFragment != null && mActivityFragment.isResumed()) {
            mActivityFragment.updateActivityTab();
        }

        if (mDietFragment != null && mDietFragment.isResumed()) {
            mDietFragment.updateDietTab();
        }

        if (mSmartDietFragment != null && mSmartDietFragment.isResumed()) {
            mSmartDietFragment.updateDietTab();
        }

        if (mDefaultDietFragment != null && mDefaultDietFragment.isResumed()) {
            mDefaultDietFragment.updateDietTab();
        }

        if (mDietDetailsFragment != null && mDietDetailsFragment.isResumed()) {
            mDietDetailsFragment.updateDietDetailTab();
        }

        if (mStatsFragment != null && mStatsFragment.isResumed()) {
            mStatsFragment.updateStatsTab();
        }

        if (smartDiary != null) {
            smartDiary.isResumed();
        }

        if (mWeightCheckFragment != null && mWeightCheckFragment.isResumed()) {
            mWeightCheckFragment.updateTab();
        }

    }

    /**
     * Initializes the tabs
     * <p>
     * Registers each tab button with its pager position and selects the first tab.
     */
    private void setupTabs() {
        // Binds each button in tabIds to the shared click listener and records its id and
        // position, so R.id.tab3 maps to 1 and R.id.tab2 to 2.
        mTabs = new HashMap<>();
        mTabPositions = new HashMap<>();

        int position;
        int counter = 0;
        for (int id : tabIds) {
            ImageButton tab = (ImageButton) findViewById(id);
            tab.setOnClickListener(tabClickListener);
            position = counter++;
            mTabs.put(id, tab);
            mTabPositions.put(id, position);
        }

        // initial setup
        setCurrentTab(R.id.tab1);
        // Reset after selecting tab1, so no button counts as previously selected.
        previousTab = UNKNOWN_TAB;
    }

    /**
     * Updates the current tab and moves the view pager to it.
     *
     * @param newTabId
     */
    private void updatePage(int from, int newTabId) {
        // Toggles the old and the new button, then moves the pager to the new tab's position; the
        // page listener toggles the new button twice more, which keeps it selected.
        try {

            setPreviousTab(from);
            setCurrentTab(newTabId);

            // Ensure that the viewPager gets updated
            final int position = mTabPositions.get(currentTab);

            // When the position is already showing, the pager does not call onPageSelected, and
            // the button toggles above are the only change.
            mViewPager.setCurrentItem(position);
        } catch (IllegalArgumentException ie) {
            // An IllegalArgumentException clears the position map and closes the activity.
            mTabPositions.clear();
            mTabPositions = null;
            finish();
        }
    }

    /**
     * Returns true only when Play Services are available. A problem the user can fix shows the
     * system dialog; any other problem closes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Check the device to make sure it has the required permissions needed for the application functionality
     */
    private boolean checkApplicationRequiredPermission() {
        // Collects the permissions among network state, storage read and write, fine location and
        // wake lock that are not yet granted.
        int networkStatePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int writeToStoragePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readFromStoragePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int fineLocationPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int wakeLockPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (networkStatePermissionResult != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        if (writeToStoragePermissionResult != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readFromStoragePermissionResult != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (fineLocationPermissionResult != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (wakeLockPermissionResult != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WAKE_LOCK);
        // Requests only the missing permissions, in one call, and returns false; returns true when
        // all five are already granted.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

}
