/*
 * Builds, edits and saves a daily meal plan as an expandable list of meal sections. onCreate calls
 * init, which reads the launch extras and installs an EODListAdapter. It then fills the list one
 * of three ways: a generated plan from GeniePlanIntentservice that arrives through
 * GeniePlanReceiver, a stored plan rebuilt from EODPlanSectionData rows, or an empty list the user
 * fills by hand. Edits come back through the adapter callbacks, which cap each food group's
 * quantity against quantityLimit and keep planTotalCalories and the percentage bar current. Saving
 * writes an EODPlanRoot, section and detail rows, and one EODPlanMaster per covered date, then
 * finishes the activity.
 */
package com.dorvino.nourish.controller.activities.fooddiary;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.EODAddItemActivity;
import com.dorvino.nourish.controller.activities.NourishClockActivity;
import com.dorvino.nourish.controller.adapters.EODListAdapter;
import com.dorvino.nourish.controller.fragments.MacroBottomSheetDialogFragment;
import com.dorvino.nourish.model.bean.EODContent;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.EODPlanDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanMaster;
import com.dorvino.nourish.model.provider.EODPlanRoot;
import com.dorvino.nourish.model.provider.EODPlanSectionData;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.ValidInstantFeedback;
import com.dorvino.nourish.model.service.GeniePlanIntentservice;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager;
import com.dorvino.nourish.nourishmanager.InstantFeedbackManager;
import com.dorvino.nourish.nourishmanager.NourishAlarmManager;
import com.dorvino.nourish.nourishmanager.ValidEODPlanManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
 * The activity is its own item-click, click, touch and EODListAdapter callback listener, so list
 * rows, buttons and adapter edits all land in methods of this class.
 */
public class MakePlanActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, EODListAdapter.AdapterCallback, View.OnTouchListener {

    public static final String TAG = "EODMakePlanFragment";
    /**
     * Request codes that onActivityResult switches on: 101 for the add-food screen and 102 for the
     * meal-time clock screen.
     */
    private static final int ADD_ITEM_REQUEST = 101;
    private static final int EOD_PLAN_MEAL_TIME_REQUEST = 102;
    private RelativeLayout bottomLayout;
    private Button savePlanButton, verifyButton;
    private TextView selectedItemsTextView, planHintTxt, planInfoTxt, addNewMeal, updateSleepTime;
    private ImageView updatePlan;
    private ListView mListView;
    private LinearLayout savePlanTL;
    private RelativeLayout headerView;
    private RelativeLayout percentageRL;
    /**
     * Filled by onPause from the list's saved instance state. init restores it only if it is
     * already non-null when init runs.
     */
    private Parcelable listState;
    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView nestedScrollView;
    private BottomSheetBehavior saveBSBehavior;
    private DisplayMetrics metrics;
    private ProgressBar planPercentagePB;
    private TextView planPercentageTV;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialogAndroid = null;
    private Context activityContext;
    /**
     * planType picks the loading path in init. wakeUpTime and sleepTime are 24-hour strings handed
     * to the plan service, and the sleep-time picker rewrites sleepTime as "H:m".
     */
    private String planType, sleepTime, wakeUpTime;
    /**
     * When planStartDate is non-empty, the save button writes the plan straight for these dates
     * with planReflectDays instead of opening the date-option sheet.
     */
    private String planStartDate = "";
    private int planReflectDays = 0;
    private String planID;
    /**
     * The denominator of the percentage bar and the macro sheet. It is set in onCreate from
     * preferences or, when that value is 0, from the diet's total without oil.
     */
    private float dietTotalCalories = 0;
    /**
     * The numerator of the percentage bar. The genie result replaces it, the quantity handlers
     * adjust it in whole calories, and updatePlanMacro recomputes it from the adapter.
     */
    private float planTotalCalories = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it carries the generated
     * plan back from the service.
     */
    private GeniePlanReceiver geniePlanReceiver = null;
    /**
     * Per-group quantity caps keyed by names such as "Snack", "Vegetables" and "Skimmed
     * Milk/Curds", which the quantity handlers map individual foods onto before comparing.
     */
    private HashMap<String, Float> quantityLimit;
    /**
     * Holds the time-sorted sections built by updateSectionListBasedTime. It is cleared and
     * reassigned after a meal is added or a meal time changes.
     */
    private List<EODSection> sectionList;
    /**
     * A label sent with analytics events and stored in each EODPlanMaster. For PLAN_FOR_ME it
     * switches from unchanged to modified on the first edit that goes through the calorie helpers.
     */
    private String planTypeOption;
    /**
     * Handles the delete control on a section row. It resolves the row from the tapped view, acts
     * only on SECTION rows and asks for confirmation. On Yes it removes the section, refreshes the
     * bottom bar and recomputes the plan macros.
     */
    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int position = mListView.getPositionForView(v);
            if (position != ListView.INVALID_POSITION) {
                final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case ViewType.SECTION: {
                        // Marks every section up to this row as edited before the dialog appears,
                        // so the flags stay set even if the user answers No.
                        updateTillSection(position);
                        final EODSection eodSection = (EODSection) adapter.getItem(position);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        builder.setTitle("Remove " + eodSection.title + "?");
                        builder.setMessage("Are you sure you want to delete this meal from your plan?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.remove(eodSection);
                                adapter.notifyDataSetChanged();
                                onMethodCallback();
                                updatePlanMacro();
                            }
                        });
                        builder.setNegativeButton("No", null);
                        builder.create().show();
                    }
                }
            }
        }
    };
    /**
     * Opens the clock screen for a section's meal time. Sections flagged as records are skipped.
     * Tag 2 and the section's current 12-hour time go along so onActivityResult can route the
     * answer to changeMealTime and find the section by that time.
     */
    private final View.OnClickListener mMealTimeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int position = mListView.getPositionForView(v);
            if (position != ListView.INVALID_POSITION) {
                final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case ViewType.SECTION: {
                        EODSection eodSection = (EODSection) adapter.getItem(position);
                        if (!eodSection.isRecord()) {
                            // The current time string is parsed and passed as epoch milliseconds,
                            // which the clock screen uses as its starting value.
                            Intent intent = NourishClockActivity.newInstance(activityContext,
                                    "Change meal time", 2,
                                    DateFormatOperation.getDateFromString(eodSection.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM).getTime(),
                                    eodSection.time);
                            startActivityForResult(intent, EOD_PLAN_MEAL_TIME_REQUEST);
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles the add control. On a CONTENT row it opens EODAddItemActivity with the meal's type,
     * name, time and current foods; the result comes back as ADD_ITEM_REQUEST.
     */
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int position = mListView.getPositionForView(v);
            if (position != ListView.INVALID_POSITION) {
                final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case ViewType.SECTION: {
                        EODSection eodSection = (EODSection) adapter.getItem(position);
                        EODContent eodContent = eodSection.contents.get(0);
                        if (eodContent.foodLogList.contains("")) {
                        }
                        break;
                    }
                    case ViewType.CONTENT: {
                        updateTillSection(position);
                        final EODContent eodContent = (EODContent) adapter.getItem(position);
                        if (eodContent != null) {
                            // Foods are keyed by name, so if two entries share a name the later
                            // one replaces the earlier in the map.
                            HashMap<String, EODFoodLogData> itemWithQuantity = new HashMap<>();
                            for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                                itemWithQuantity.put(eodFoodLogData.getFoodName(), eodFoodLogData);
                            }
                            Intent intentAddItem = new Intent(activityContext, EODAddItemActivity.class);
                            intentAddItem.putExtra("mealType", eodContent.mealType);
                            intentAddItem.putExtra("mealName", eodContent.mealName);
                            // This time is how updateItemsCallBack finds the section to refill
                            // when the result returns.
                            intentAddItem.putExtra("time", eodContent.time);
                            intentAddItem.putExtra("itemWithQuantity", itemWithQuantity);
                            startActivityForResult(intentAddItem, ADD_ITEM_REQUEST);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Packs the launch arguments into extras whose keys init reads back; a key changed on one side
     * and not the other silently falls back to null, 0 or false.
     */
    public static Intent newInstance(Context context, String planType, String wakeUpTime, String sleepTime, String planStartDate, int planReflectDays, String planID, boolean isDirectGeniePlan) {
        Intent intent = new Intent(context, MakePlanActivity.class);
        intent.putExtra("extra_plan_select_option", planType);
        intent.putExtra("extra_plan_wake_up_time", wakeUpTime);
        intent.putExtra("extra_plan_sleep_time", sleepTime);
        intent.putExtra("extra_plan_start_date", planStartDate);
        intent.putExtra("extra_plan_reflect_days", planReflectDays);
        intent.putExtra("extra_plan_id", planID);
        intent.putExtra("extra_is_direct_genie_plan", isDirectGeniePlan);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by every NourishEvent call in this class.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        activityContext = this;
        setContentView(R.layout.activity_make_plan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // init binds the views, reads the extras and starts loading plan content, so it must run
        // after activityContext is set above.
        init();
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A stored total of 0 means no custom target, so the diet's default total without oil is
        // used instead.
        if (NourishPreferences.getTotalCalories(activityContext) == 0) {
            this.dietTotalCalories = FoodUtility.getTotalCaloriesWithoutOil(NourishPreferences.getDietId(activityContext));
        } else {
            this.dietTotalCalories = NourishPreferences.getTotalCalories(activityContext);
        }
        geniePlanReceiver = new GeniePlanReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorvino.nourish.INTENT_GENIE_PLAN_RECIEVED");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app, which
        // is how the plan service reports its result.
        ContextCompat.registerReceiver(this, geniePlanReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Loaded once here; the quantity handlers and updateDownMealQuantity reload it before each
        // check.
        quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
    }

    /**
     * Wires views and listeners, hides the save sheet, reads the launch extras and gates on the
     * saved date. It then installs the adapter, loads content for the plan type and adds the
     * save-option rows. An early return skips the last three steps.
     */
    private void init() {
        bottomLayout = findViewById(R.id.bottom_layout);
        savePlanButton = findViewById(R.id.savePlan);
        verifyButton = findViewById(R.id.verify);
        selectedItemsTextView = findViewById(R.id.selectItems);
        mListView = findViewById(android.R.id.list);
        nestedScrollView = findViewById(R.id.nestedView);
        // The nested scroll view is the bottom sheet that holds the date-option rows added by
        // insertPlan.
        saveBSBehavior = BottomSheetBehavior.from(nestedScrollView);
        savePlanTL = findViewById(R.id.planTable);
        headerView = findViewById(R.id.headerView);
        percentageRL = findViewById(R.id.percentageRL);
        coordinatorLayout = findViewById(R.id.activityMakePlan);
        planHintTxt = findViewById(R.id.planHint);
        planInfoTxt = findViewById(R.id.plan_info);
        addNewMeal = findViewById(R.id.addNewMeal);
        updateSleepTime = findViewById(R.id.updateSleepTime);
        updatePlan = findViewById(R.id.update_plan);
        planPercentagePB = findViewById(R.id.planPercentagePB);
        planPercentageTV = findViewById(R.id.planPercentageTV);

        ViewStub stub = findViewById(R.id.stub_view);
        savePlanButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        updatePlan.setOnClickListener(this);
        addNewMeal.setOnClickListener(this);
        updateSleepTime.setOnClickListener(this);
        planPercentagePB.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);

        sectionList = new ArrayList<>();
        // Touches on the main view and the list collapse the save sheet in onTouch. The
        // coordinator also routes touches there but matches no case.
        findViewById(R.id.mainView).setOnTouchListener(this);
        coordinatorLayout.setOnTouchListener(this);
        mListView.setOnTouchListener(this);
        saveBSBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Log.d(TAG, "");
            }
        });

        // Posted so it runs after layout; a peek height of 0 plus the collapsed state hides the
        // sheet entirely until the save button expands it.
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                saveBSBehavior.setPeekHeight(0);
                saveBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            planID = intent.getStringExtra("extra_plan_id");
            planType = intent.getStringExtra("extra_plan_select_option");
            sleepTime = intent.getStringExtra("extra_plan_sleep_time");
            wakeUpTime = intent.getStringExtra("extra_plan_wake_up_time");
            planStartDate = intent.getStringExtra("extra_plan_start_date");
            planReflectDays = intent.getIntExtra("extra_plan_reflect_days", 0);
            boolean isDirectGeniePlan = intent.getBooleanExtra("extra_is_direct_genie_plan", false);

            // For a plan generated directly, a summary dialog lists the requested wake-up time,
            // sleep time, start date and day count. It cannot be cancelled, so the user must tap
            // Open, which only closes it.
            if (isDirectGeniePlan) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setTitle("Genie Plan!");
                // Times arrive in 24-hour form and are shown in 12-hour AM/PM form.
                String wakeUpTimeStr = "Wake-up time: " + DateFormatOperation.converDateTimeFormat(wakeUpTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                String sleepTimeStr = "Sleep time: " + DateFormatOperation.converDateTimeFormat(sleepTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                String planStartDateStr = "Start date: " + planStartDate;
                String planReflectDaysStr = "No. of days of this plan: " + planReflectDays;
                builder.setMessage("Here Nourish Genie's plan for you as per your following request details." + "\n\n" + wakeUpTimeStr + "\n" + sleepTimeStr + "\n" + planStartDateStr + "\n" + planReflectDaysStr);
                builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setCancelable(false);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                builder.create().show();
            }
        }
        // Hidden by default; only the PLAN_FOR_ME branch below shows it.
        updateSleepTime.setVisibility(View.GONE);

        // Plans may only be made when the saved current date is today or later. Today is cut to
        // midnight by formatting and reparsing it with the same date format so the comparison
        // ignores the time of day.
        try {
            SimpleDateFormat sdf = DateFormatOperation.DATE_FORMAT_STANDARD;
            Date savedDate = sdf.parse(NourishPreferences.getCurrentDate(activityContext));
            Date today = Calendar.getInstance().getTime();
            Date todayWithZeroTime = sdf.parse(sdf.format(today));
            // The equality test is already covered by !before, so the check passes whenever the
            // saved date is not earlier than today.
            if (todayWithZeroTime.equals(savedDate) || !savedDate.before(todayWithZeroTime)) {
                headerView.setVisibility(View.VISIBLE);
                planHintTxt.setVisibility(View.GONE);
            } else {
                // A saved date in the past shows the validation hint, hides the header and bottom
                // bar, and returns before the adapter, content and date-option rows are set up.
                planHintTxt.setText(getString(R.string.plan_validation));
                planHintTxt.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
                hideBottomLayout();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The adapter receives the three row listeners declared above, this activity as its
        // callback, a mode string and the quantity-limit map.
        mListView.setAdapter(new EODListAdapter(activityContext, new ArrayList<>(), mMealTimeChangeListener, mAddClickListener, mDeleteClickListener, this, getString(R.string.Creat_Planned_Plan), quantityLimit));
        mListView.setOnItemClickListener(this);
        if (listState != null) {
            Log.d(TAG, "trying to restore listview state..");
            mListView.onRestoreInstanceState(listState);
        }

        // PLAN_FOR_ME shows the percentage bar and sleep-time control and requests a generated
        // plan. REFLECT_OLD_PLAN loads the stored plan for planID. MAKE_NEW_PLAN inflates the stub
        // as the empty view so the user starts from a blank list. Any other value leaves the list
        // empty and planTypeOption null.
        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_unchanged";
            percentageRL.setVisibility(View.VISIBLE);
            planInfoTxt.setText(getString(R.string.eod_make_heading2));
            updateSleepTime.setVisibility(View.VISIBLE);
            updateSleepTime.setText("Tap here to update sleep time (" + DateFormatOperation.converDateTimeFormat(sleepTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM) + ")");
            updateListView(activityContext);
        } else if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_OLD_PLAN)) {
            planTypeOption = "reflect_old_plan";
            planInfoTxt.setText(getString(R.string.eod_make_heading1));
            updatePlan.setVisibility(View.INVISIBLE);
            updateSleepTime.setVisibility(View.GONE);
            updateListViewWithOldPlan(planID, activityContext);
        } else if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.MAKE_NEW_PLAN)) {
            View inflated = stub.inflate();
            mListView.setEmptyView(inflated);
            planTypeOption = "make_new_plan";
            planInfoTxt.setText(getString(R.string.eod_make_heading1));
            updatePlan.setVisibility(View.INVISIBLE);
            updateSleepTime.setVisibility(View.GONE);
        }

        // Adds the date-option rows to the save sheet in this order: today, full week, weekdays,
        // weekend, then a custom range. Each row is added only if insertPlan finds dates for it,
        // except the custom range, which is always added.
        insertPlan(NourishConstants.EndOfDay.TODAY, activityContext);
        insertPlan(NourishConstants.EndOfDay.REFLECT_FULL_WEEK, activityContext);
        insertPlan(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS, activityContext);
        insertPlan(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_END, activityContext);
        insertPlan(NourishConstants.EndOfDay.START_AND_END_END, activityContext);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Saves the scroll and selection state so init can restore it.
        Log.d(TAG, "saving listview state @ onPause");
        listState = mListView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, which happens even when init returned early.
        if (geniePlanReceiver != null) {
            unregisterReceiver(geniePlanReceiver);
        }
    }

    /**
     * Hides the save and verify bar and dims both buttons to half opacity while making them
     * unclickable.
     */
    public void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
        savePlanButton.setClickable(false);
        savePlanButton.setAlpha(0.5f);
        verifyButton.setClickable(false);
        verifyButton.setAlpha(0.5f);
    }

    /**
     * Also hides the hint text, since the bar and a hint are not shown together.
     */
    public void showBottomLayout() {
        planHintTxt.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        savePlanButton.setClickable(true);
        savePlanButton.setAlpha(1f);
        verifyButton.setClickable(true);
        verifyButton.setAlpha(1f);
    }

    /**
     * Blocks the six main controls while a progress dialog or picker is open; every path that
     * calls this is expected to end in enableMainClick.
     */
    private void dissableMainClick() {
        savePlanButton.setClickable(false);
        verifyButton.setClickable(false);
        updatePlan.setClickable(false);
        addNewMeal.setClickable(false);
        updateSleepTime.setClickable(false);
        planPercentagePB.setClickable(false);
    }

    private void enableMainClick() {
        savePlanButton.setClickable(true);
        verifyButton.setClickable(true);
        updatePlan.setClickable(true);
        addNewMeal.setClickable(true);
        updateSleepTime.setClickable(true);
        planPercentagePB.setClickable(true);
    }

    /**
     * Applies a generated plan delivered by GeniePlanReceiver. It clears the list and releases the
     * controls and progress dialog left by updateListView. It shows either the not-available hint
     * or the new sections with an updated percentage bar.
     */
    public void updateGeniePlanTemp(List<EODSection> sectionList, float planTotalCalories, double planWakingHours) {
        try {
            this.planTotalCalories = planTotalCalories;
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            adapter.clear();
            enableMainClick();
            hideProgressDialog();
            // The same six-hour floor as updateListView, applied to the waking hours the service
            // reports; 5.5 hours, for example, shows the not-available hint.
            if (planWakingHours <= 6) {
                planHintTxt.setText(getString(R.string.plan_not_available4));
                hideBottomLayout();
                planHintTxt.setVisibility(View.VISIBLE);
            } else {
                adapter.addAll(sectionList);
                adapter.notifyDataSetChanged();
                changePlanPB();
                planInfoTxt.setText(getString(R.string.eod_make_heading2));
                planHintTxt.setVisibility(View.GONE);
                onMethodCallback();
            }
        } catch (Exception e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Requests a generated plan. It shows a blocking progress dialog and computes the usable
     * waking hours from wakeUpTime and sleepTime. If that leaves six hours or less it clears the
     * list and shows a hint; otherwise it starts the service and leaves the dialog up until the
     * broadcast reaches updateGeniePlanTemp.
     */
    public void updateListView(Context context) {
        progressDialog = ProgressDialog.show(context, null, "Please wait...", false);
        progressDialog.setCancelable(false);
        dissableMainClick();
        double planWakingHours = 0;
        try {
            // calculateTimeDifference returns an int, so the division by 60 truncates: 410 minutes
            // gives 6, not 6.83. The LAST_MEAL_DINNER_MIN_GAP hours are then subtracted.
            planWakingHours = DateFormatOperation.calculateTimeDifference(wakeUpTime, sleepTime, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_24_HOURS) / 60;
            planWakingHours = planWakingHours - NourishConstants.EndOfDay.LAST_MEAL_DINNER_MIN_GAP;
        } catch (NullPointerException e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
            return;
        } catch (IndexOutOfBoundsException e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
            return;
        } catch (UnsupportedOperationException e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
            return;
        }
        try {
            // The boundary is inclusive, so exactly six usable hours also counts as too short.
            if (planWakingHours <= 6) {
                EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                adapter.clear();
                sectionList.clear();
                // Called after clearing so the bottom bar hides for the now empty list. The hint
                // text is set afterwards because onMethodCallback hides the hint.
                onMethodCallback();
                planHintTxt.setText(getString(R.string.plan_not_available4));
                hideBottomLayout();
                planHintTxt.setVisibility(View.VISIBLE);
                enableMainClick();
                hideProgressDialog();
            } else {
                // Only the wake-up and sleep times go to the service; the result arrives later as
                // the INTENT_GENIE_PLAN_RECIEVED broadcast.
                startService(GeniePlanIntentservice.newInstance(activityContext, wakeUpTime, sleepTime));
            }
        } catch (NullPointerException e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
        } catch (UnsupportedOperationException e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Shows the plan's share of the diet target. Under 70 is yellow, over 100 is orange and 70 to
     * 100 is green. For example, 1350 of 1800 calories gives round(75.0) = 75 and a green bar.
     */
    private void changePlanPB() {
        //  PROGRESSBAR
        int planCalPercentage = Math.round(this.planTotalCalories / this.dietTotalCalories * 100);
        planPercentageTV.setText(String.valueOf(planCalPercentage) + "%");
        if (planCalPercentage < 70) {
            planPercentagePB.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.yellow_progress_bar));
        } else if (planCalPercentage > 100) {
            planPercentagePB.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.orange_progress_bar));
        } else {
            planPercentagePB.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.green_progress_bar));
        }

        // The animated setProgress overload exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            planPercentagePB.setProgress(planCalPercentage, true);
        } else {
            planPercentagePB.setProgress(planCalPercentage);
        }
    }

    /**
     * Adds the calories of a quantity of one food. The value is truncated to whole calories, so
     * 37.8 adds 37. Any change made this way marks a PLAN_FOR_ME plan as modified.
     */
    private void increasePlanTotalCalories(String foodName, float quantity) {
        int cal = (int) FoodUtility.getCaloriesByFoodName(foodName, quantity);
        this.planTotalCalories = this.planTotalCalories + cal;
        changePlanPB();
        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_modified";
        }
    }

    /**
     * The mirror of increasePlanTotalCalories, with the same truncation, so adding and then
     * removing the same amount returns to the starting total.
     */
    private void decreasePlanTotalCalories(String foodName, float quantity) {
        int cal = (int) FoodUtility.getCaloriesByFoodName(foodName, quantity);
        this.planTotalCalories = this.planTotalCalories - cal;
        changePlanPB();
        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_modified";
        }
    }

    /**
     * Recomputes the totals from every item in the adapter, replacing whatever the step-by-step
     * helpers accumulated. If the manager returns null or no CALORIES entry, the old total and bar
     * stay as they were.
     */
    private void updatePlanMacro() {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        HashMap<String, Float> macrosinfoForPlan = EODAndPlanManager.getMacrosInfoForPlan(adapter);
        if (macrosinfoForPlan != null) {
            if (macrosinfoForPlan.containsKey("CALORIES")) {
                this.planTotalCalories = macrosinfoForPlan.get("CALORIES");
                changePlanPB();
            }
        }
        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_modified";
        }
    }

    /**
     * Rebuilds a stored plan. Each stored section row becomes one collapsed EODSection with a
     * single EODContent whose foods come from that section's detail rows. An empty result shows
     * the not-available hint instead. The progress dialog is shown and hidden within the call
     * because the reads are synchronous.
     */
    private void updateListViewWithOldPlan(String planID, Context context) {
        progressDialog = ProgressDialog.show(context, null, "Please wait...", false);
        progressDialog.setCancelable(false);
        dissableMainClick();
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        adapter.clear();
        final List<EODPlanSectionData> oldPlan = EODPlanSectionData.getList(NourishPreferences.getUserId(context), NourishPreferences.getDietId(activityContext), planID, null);
        if (oldPlan != null && oldPlan.size() > 0) {
            for (EODPlanSectionData eodPlanSectionData : oldPlan) {
                List<EODPlanDiaryDetailData> oldPlanDetail = EODPlanDiaryDetailData.getList(eodPlanSectionData.getDietId(), eodPlanSectionData.getTime(), eodPlanSectionData.getId());
                // The section's meal type and name come from its last detail row; a section with
                // no detail rows keeps "" for both.
                String sectionMealType = "", sectionMealName = "";
                List<EODFoodLogData> foodLogDataList = new ArrayList<>();
                EODFoodLogData eodFoodLogData;
                for (EODPlanDiaryDetailData plan : oldPlanDetail) {
                    // Each food is rebuilt with select status 1 so onMethodCallback counts it and
                    // savePlanForDates keeps it. The stored quantity also becomes the constant
                    // quantity that onItemQuantityMinus restores later items to.
                    eodFoodLogData = new EODFoodLogData(plan.getDietId(), plan.getDietItemId(),
                            plan.getFoodName(), String.valueOf(plan.getFoodQuantity()), plan.getPriority(),
                            plan.getMealType(), plan.getMealName(), plan.getTime(), 1, plan.getContentType(), plan.getOther(), String.valueOf(plan.getFoodQuantity()));
                    foodLogDataList.add(eodFoodLogData);
                    sectionMealType = plan.getMealType();
                    sectionMealName = plan.getMealName();
                }
                EODContent eodContent = new EODContent(foodLogDataList, eodPlanSectionData.getTime(), sectionMealType, sectionMealName);
                ArrayList<EODContent> contents = new ArrayList<>();
                contents.add(eodContent);
                EODSection eodSection = new EODSection(eodPlanSectionData.getTime(), sectionMealType, sectionMealName, contents, eodPlanSectionData.label, false);
                adapter.add(eodSection);
            }
            planHintTxt.setVisibility(View.GONE);
            onMethodCallback();
        } else {
            onMethodCallback();
            planHintTxt.setText(getString(R.string.plan_not_available6));
            planHintTxt.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // Recomputes the total from the loaded foods so the percentage bar matches the stored
        // plan.
        updatePlanMacro();
        enableMainClick();
        hideProgressDialog();
    }

    /**
     * Expands one section at a time. Every section is collapsed and every content row removed,
     * then the tapped section's contents are inserted under it if it was collapsed before the tap.
     * Tapping an already expanded section therefore just collapses it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewType = parent.getAdapter().getItemViewType(position);
        switch (viewType) {
            case ViewType.SECTION: {
                EODListAdapter adapter = (EODListAdapter) parent.getAdapter();
                EODSection section = (EODSection) parent.getItemAtPosition(position);
                List<Integer> positionToRemove = new ArrayList<Integer>();
                List<CellContentTypeInterface> alteredList = adapter.getAllItems();
                // Captured before the loop below resets every section's flag, which would
                // otherwise lose the tapped section's previous state.
                boolean isExpanding = !section.isCellExpanded();
                for (CellContentTypeInterface item : alteredList) {
                    if (item.isSection()) {
                        EODSection eodSection = (EODSection) item;
                        eodSection.setCellExpanded(false);
                    } else {
                        // Positions are gathered first and removed in a second loop, so the
                        // adapter's list is not changed while it is being iterated.
                        int itemPosition = adapter.getPosition(item);
                        positionToRemove.add(itemPosition);
                    }
                }
                for (Integer pos : positionToRemove) {
                    adapter.remove(adapter.getItem(pos));
                }
                adapter.notifyDataSetChanged();
                // The reset loop has just cleared the tapped section's flag, so this comes down to
                // whether the tap should expand it.
                if (!section.isCellExpanded() && isExpanding) {
                    final int sectionPosition = adapter.getPosition(section);
                    int contentPosition = sectionPosition + 1;
                    for (EODContent item : section.contents) {
                        adapter.addAt(item, contentPosition);
                        contentPosition++;
                    }
                    section.setCellExpanded(true);
                    adapter.notifyDataSetChanged();
                    // Brings the expanded section to the top of the list over 500 ms.
                    mListView.smoothScrollToPositionFromTop(adapter.getPosition(section), 0, 500);
                }
            }
        }
    }

    /**
     * Builds the macro summary sheet. It starts from the diet's prescribed remaining quantities
     * and subtracts every food in each section's first content. It sums protein, fat, fiber, carbs
     * and calories from the per-unit tables in NourishConstants and shows each as a percentage of
     * the diet's targets. Without a remaining map nothing is shown.
     */
    private void updateMacroTL(EODListAdapter adapter) {
        HashMap<String, Float> remainingFoodItems = (HashMap<String, Float>) FoodUtility.GET_DIET_PRESCRIBED_ARRAY(NourishPreferences.getDietId(activityContext)).get("quantity_remaining");
        if (remainingFoodItems != null) {
            float totalCalories = 0;
            // totalMilk sums protein, totalMilk1 fat, totalMilk2 fiber, totalMilk3 carbs and
            // totalMilk4 calories, as the table lookups below show.
            float totalMilk = 0;
            float totalMilk1 = 0;
            float totalMilk2 = 0;
            float totalMilk3 = 0;
            float totalMilk4 = 0;
            if (adapter != null) {
                List<CellContentTypeInterface> foodItemsList = adapter.getAllItems();
                for (CellContentTypeInterface item : foodItemsList) {
                    if (item.isSection()) {
                        EODSection section = (EODSection) item;
                        List<EODFoodLogData> foodLogData = section.contents.get(0).foodLogList;
                        for (EODFoodLogData eodFoodLogData : foodLogData) {
                            float currentQuantity = Float.valueOf(eodFoodLogData.getFoodQuantity());
                            String foodName = eodFoodLogData.getFoodName();
                            // Foods are folded into group names in the order milk, snack,
                            // vegetables, each test seeing the name left by the previous one, so
                            // remaining quantities are tracked per group.
                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
                                foodName = "Skimmed Milk/Curds";
                            }
                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
                                foodName = "Snack";
                            }
                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
                                foodName = "Vegetables";
                            }
                            // Vegetable juice is subtracted under its own remaining entry, then
                            // counted as Vegetables for the macro sums.
                            if (foodName.equalsIgnoreCase("Vegetable Juice")) {
                                if (remainingFoodItems.containsKey(foodName)) {
                                    remainingFoodItems.put(foodName, remainingFoodItems.get(foodName) - Float.valueOf(eodFoodLogData.getFoodQuantity()));
                                }
                                foodName = "Vegetables";
                            } else {
                                if (remainingFoodItems.containsKey(foodName)) {
                                    remainingFoodItems.put(foodName, remainingFoodItems.get(foodName) - Float.valueOf(eodFoodLogData.getFoodQuantity()));
                                }
                            }
                            // Milk-group items look up macros under their own food name, because
                            // the group name has replaced it in foodName; other foods use the
                            // group name.
                            if (foodName.equalsIgnoreCase("Skimmed Milk/Curds")) {
                                if (NourishConstants.protein.containsKey(eodFoodLogData.getFoodName())) {
                                    // Each table value is per unit of quantity; for example, 8
                                    // protein per unit times a quantity of 1.5 adds 12.
                                    totalMilk += NourishConstants.protein.get(eodFoodLogData.getFoodName()) * currentQuantity;
                                }
                                if (NourishConstants.fat.containsKey(eodFoodLogData.getFoodName())) {
                                    totalMilk1 += NourishConstants.fat.get(eodFoodLogData.getFoodName()) * currentQuantity;
                                }
                                if (NourishConstants.fiber.containsKey(eodFoodLogData.getFoodName())) {
                                    totalMilk2 += NourishConstants.fiber.get(eodFoodLogData.getFoodName()) * currentQuantity;
                                }
                                if (NourishConstants.carbs.containsKey(eodFoodLogData.getFoodName())) {
                                    totalMilk3 += NourishConstants.carbs.get(eodFoodLogData.getFoodName()) * currentQuantity;
                                }
                                if (NourishConstants.allCalories.containsKey(eodFoodLogData.getFoodName())) {
                                    totalMilk4 += NourishConstants.allCalories.get(eodFoodLogData.getFoodName()) * currentQuantity;
                                }
                            } else {
                                if (NourishConstants.protein.containsKey(foodName)) {
                                    totalMilk += NourishConstants.protein.get(foodName) * currentQuantity;
                                }
                                if (NourishConstants.fat.containsKey(foodName)) {
                                    totalMilk1 += NourishConstants.fat.get(foodName) * currentQuantity;
                                }
                                if (NourishConstants.fiber.containsKey(foodName)) {
                                    totalMilk2 += NourishConstants.fiber.get(foodName) * currentQuantity;
                                }
                                if (NourishConstants.carbs.containsKey(foodName)) {
                                    totalMilk3 += NourishConstants.carbs.get(foodName) * currentQuantity;
                                }
                                if (NourishConstants.allCalories.containsKey(foodName)) {
                                    totalMilk4 += NourishConstants.allCalories.get(foodName) * currentQuantity;
                                }
                            }
                        }
                    }
                }
                // With a null adapter the sums stay 0, so every percentage is 0 and the sheet
                // shows only the untouched remaining map.
                totalCalories = totalMilk4;
            } else {
                totalCalories = totalMilk4;
            }

            HashMap<String, Float> macroInfoForDietID = FoodUtility.getMacroInfoForDietID(NourishPreferences.getDietId(activityContext));
            // For example, 900 calories against a 1800 target gives round(50.0) = 50 for the
            // daily-quota figure.
            int totalCaloriesPercent = Math.round(totalCalories / this.dietTotalCalories * 100);
            int proteinPercent = Math.round(totalMilk / macroInfoForDietID.get("PROTEIN") * 100);
            int fatPercent = Math.round(totalMilk1 / macroInfoForDietID.get("FAT") * 100);
            int fiberPercent = Math.round(totalMilk2 / macroInfoForDietID.get("FIBER") * 100);
            int carbsPercent = Math.round(totalMilk3 / macroInfoForDietID.get("CARBS") * 100);
            MacroBottomSheetDialogFragment instance = new MacroBottomSheetDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("DAILY_QUOTA_PERCENTAGE", totalCaloriesPercent);
            bundle.putInt("PROTEIN", proteinPercent);
            bundle.putInt("FAT", fatPercent);
            bundle.putInt("CARBS", carbsPercent);
            bundle.putInt("FIBER", fiberPercent);
            bundle.putSerializable("REM_FOOD_ITEM_MAP", remainingFoodItems);
            instance.setArguments(bundle);
            instance.show(getSupportFragmentManager(), instance.getTag());
        }
    }

    /**
     * Dispatches every button registered in init, plus undo, by view id; the adapter is read once
     * for all cases.
     */
    @Override
    public void onClick(final View v) {
        final EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        switch (v.getId()) {
            case R.id.update_plan:
                // Times only the synchronous part of updateListView, the service start, and not
                // the plan's arrival.
                long startTime = System.currentTimeMillis();
                updateListView(activityContext);
                long endTime = System.currentTimeMillis();
                long timeTaken = endTime - startTime;
                // timeTaken / 1000 is integer division, so any time under one second is reported
                // as 0.
                NourishEvent.getInstance().RefreshPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), String.valueOf((timeTaken / 1000)));
                break;
            // Opens the add-meal dialog with a time field and a meal-type spinner. Done validates
            // both and inserts a new empty section, then rebuilds the list in time order.
            case R.id.addNewMeal: {
                View view = getLayoutInflater().inflate(R.layout.add_meal_eod_dialog, null);
                AlertDialog.Builder alertDialogBuilderUserSurrender = new AlertDialog.Builder(activityContext);
                alertDialogBuilderUserSurrender.setView(view);
                alertDialogAndroid = alertDialogBuilderUserSurrender.create();
                if (alertDialogAndroid.getWindow() != null) {
                    alertDialogAndroid.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                alertDialogAndroid.show();
                EditText selectTime = view.findViewById(R.id.selectTime);
                Spinner spinner = view.findViewById(R.id.spinner);
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogAndroid.dismiss();
                    }
                });
                selectTime.setLongClickable(false);
                selectTime.setTextIsSelectable(false);
                // When the last row is a section, the time is prefilled two hours after it, so
                // 7:00 PM gives 9:00 PM. The spinner gets the types valid at that time, without
                // the placeholder entry.
                if (adapter != null && adapter.getAllItems().size() > 0) {
                    CellContentTypeInterface lastItem = adapter.getItem(adapter.getAllItems().size() - 1);
                    if (lastItem.isSection()) {
                        String addTime = DateFormatOperation.addMinutes(((EODSection) lastItem).time, 120, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        selectTime.setText(addTime);
                        List<String> mealTypes = new ArrayList<>();
                        List<String> mealType = Utils.getMealValidTypeBasedOnTime(adapter, addTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext);
                        mealTypes.addAll(mealType);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activityContext, android.R.layout.simple_spinner_item, mealTypes);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);
                    }
                }
                Button doneBtn = view.findViewById(R.id.doneBtn);
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty time or the placeholder spinner entry is rejected with a toast
                        // and the dialog stays open.
                        String selected_date = String.valueOf(selectTime.getText());
                        if (selected_date.trim().equalsIgnoreCase("")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal time");
                        } else if (String.valueOf(spinner.getSelectedItem()).equalsIgnoreCase("- select meal type -")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal type");
                        } else {
                            alertDialogAndroid.dismiss();
                            // The new section has one content with no foods, an empty meal name
                            // and label, and is not a record, so its time can be changed later.
                            ArrayList<EODContent> eodContentArrayList = new ArrayList<>();
                            EODContent eodContent = new EODContent(new ArrayList<>(), String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()), "");
                            eodContentArrayList.add(eodContent);
                            EODSection eodSection = new EODSection(String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()), "", eodContentArrayList, "", false);

                            // The section is appended, then the list is rebuilt from the
                            // time-sorted sections; content rows are dropped and every section
                            // shows collapsed.
                            adapter.add(eodSection);
                            adapter.notifyDataSetChanged();
                            sectionList.clear();
                            sectionList = updateSectionListBasedTime(adapter, activityContext);
                            adapter.clear();
                            adapter.addAll(sectionList);
                            adapter.notifyDataSetChanged();
                            onMethodCallback();
                            NourishEvent.getInstance().AddNewMealInPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), planTypeOption, String.valueOf(spinner.getSelectedItem()));
                        }
                    }
                });
                // Opens a 12-hour time picker, starting from the field's time or from now when it
                // is empty. The field is made unclickable until the picker is set or dismissed so
                // repeated taps do not stack pickers.
                selectTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTime.setClickable(false);
                        Calendar mcurrentTime = Calendar.getInstance();
                        if (!StringUtil.isNullOrEmpty(String.valueOf(selectTime.getText()))) {
                            mcurrentTime.setTime(DateFormatOperation.getDateFromString(String.valueOf(selectTime.getText()), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
                        }
                        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mcurrentTime.get(Calendar.MINUTE);
                        TimePickerDialog mTimePicker;
                        mTimePicker = new TimePickerDialog(activityContext, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                selectTime.setClickable(true);
                                // The picked time is built without zero padding, so 9:05 becomes
                                // "9:5" before conversion to 12-hour form.
                                String time = String.valueOf(selectedHour) + ":" + String.valueOf(selectedMinute);
                                time = DateFormatOperation.converDateTimeFormat(time, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                                selectTime.setText(time);
                                List<String> mealTypes = new ArrayList<>();
                                mealTypes.add("- select meal type -");
                                mealTypes.addAll(Utils.getMealValidTypeBasedOnTime(adapter, time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext));
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activityContext, android.R.layout.simple_spinner_item, mealTypes);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(dataAdapter);
                                // When exactly one valid type follows the placeholder, the entry
                                // equal to "Filler" is preselected.
                                if (mealTypes.size() == 2) {
                                    int indexOf = mealTypes.indexOf("Filler");
                                    spinner.setSelection(indexOf);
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
            }
            break;
            // Lets the user change sleepTime with a picker that starts at the current value.
            // Setting a time stores it as "H:m", updates the label and requests a new generated
            // plan through updateListView. Dismissing without a choice re-enables the controls.
            case R.id.updateSleepTime:
                try {
                    dissableMainClick();
                    Calendar mcurrentTime = Calendar.getInstance();
                    mcurrentTime.setTime(DateFormatOperation.TIME_FORMAT_24_HOURS.parse(sleepTime));
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activityContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            enableMainClick();
                            sleepTime = String.valueOf(selectedHour) + ":" + String.valueOf(selectedMinute);
                            updateSleepTime.setText("Tap here to update sleep time (" + DateFormatOperation.converDateTimeFormat(sleepTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM) + ")");
                            updateListView(activityContext);
                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Update sleep time");
                    mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            enableMainClick();
                        }
                    });
                    mTimePicker.show();
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                }
                break;
            // Saving needs at least one row. Without a start date from the launch, the date-option
            // sheet is expanded so the user picks a range. Otherwise the plan is saved for the
            // launch's start date and day count.
            case R.id.savePlan:
                if (adapter.getCount() > 0) {
                    if (StringUtil.isNullOrEmpty(planStartDate)) {
                        nestedScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                saveBSBehavior.setPeekHeight(0);
                                saveBSBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });
                    } else {
                        savePlanForDates(planReflectDays, planStartDate, activityContext);
                    }
                } else {
                    ToastHelper.showLongMessage(activityContext, "Meals not available");
                }
                break;
            case R.id.undo:
                // Pops the most recent undo entry from the adapter, sets it back to unselected and
                // refreshes the selection count and list.
                List<EODFoodLogData> getUndoItemsList = adapter.getUndoItemsList();
                if (getUndoItemsList.size() > 0) {
                    getUndoItemsList.get(getUndoItemsList.size() - 1).setSelectStatus(0);
                    getUndoItemsList.remove(getUndoItemsList.size() - 1);
                    onMethodCallback();
                    adapter.notifyDataSetChanged();
                }
                break;
            // Runs plan validation with instant feedback. The progress dialog and control lock are
            // lifted after a fixed three seconds rather than when validation ends.
            case R.id.verify:
                if (adapter.getCount() > 0) {
                    progressDialog = ProgressDialog.show(activityContext, null, "Please wait...", false);
                    progressDialog.setCancelable(false);
                    dissableMainClick();
                    ValidEODPlanManager manager = new ValidEODPlanManager(activityContext, quantityLimit, wakeUpTime, adapter);
                    manager.validAllMealInstantFeedback(true, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableMainClick();
                            hideProgressDialog();
                        }
                    }, 3000);
                    NourishEvent.getInstance().VerifyPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), planTypeOption);
                } else {
                    ToastHelper.showLongMessage(activityContext, "Data not available");
                }
                break;
            // Shows the macro sheet. The controls stay disabled for two seconds so repeated taps
            // do not open several sheets.
            case R.id.planPercentagePB:
                dissableMainClick();
                EODListAdapter adapter1 = (EODListAdapter) mListView.getAdapter();
                updateMacroTL(adapter1);
                NourishEvent.getInstance().MacroInfoForPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), planTypeOption);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableMainClick();
                    }
                }, 2000);
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Moves a meal to a new time. It finds the section whose time equals mealTime and shifts it,
     * plus every later section when isAllOverWrite is set, by the same number of minutes, skipping
     * records. The list is then rebuilt in time order. For example, moving 1:00 PM to "14:30"
     * gives a difference of 90, so a later 4:00 PM section becomes 5:30 PM.
     */
    private void changeMealTime(String mealTime, String changedTime, boolean isAllOverWrite) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        if (adapter != null && !StringUtil.isNullOrEmpty(mealTime) && !StringUtil.isNullOrEmpty(changedTime)) {
            // The clock screen returns a 24-hour time; it is converted so it matches the 12-hour
            // section times, and an unchanged time returns early.
            changedTime = DateFormatOperation.converDateTimeFormat(changedTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
            if (mealTime.equalsIgnoreCase(changedTime)) {
                return;
            }
            int difference = DateFormatOperation.calculateTimeDifference(mealTime, changedTime, "Minutes", activityContext, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
            EODListAdapter mEODListAdapter = (EODListAdapter) mListView.getAdapter();

            boolean isChanged = false;
            for (CellContentTypeInterface item : mEODListAdapter.getAllItems()) {
                if (item.isSection()) {
                    EODSection eodSection = (EODSection) item;
                    ArrayList<EODContent> eodContentArrayList = eodSection.contents;
                    // Once the matching section is reached the flag stays true, so every later
                    // section qualifies for the shift.
                    if (mealTime.equalsIgnoreCase(eodSection.time) || isChanged) {
                        isChanged = true;
                    }
                    // Record sections are left at their time but do not stop the shift, which
                    // continues past them to later sections.
                    if (isChanged && !eodSection.isRecord()) {
                        // The new time is copied into every content and food entry, because
                        // updateItemsCallBack and the quantity handlers match sections and foods
                        // by time.
                        eodSection.time = DateFormatOperation.addMinutes(eodSection.time, difference, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        for (EODContent eodContent : eodContentArrayList) {
                            eodContent.time = eodSection.time;
                            for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                                eodFoodLogData.setTime(eodContent.time);
                            }
                        }
                        // Without the overwrite option only the first shiftable section moves,
                        // which is the matched one unless that section is a record.
                        if (!isAllOverWrite) {
                            break;
                        }
                    }
                }
            }
            mEODListAdapter.notifyDataSetChanged();
            sectionList.clear();
            sectionList = updateSectionListBasedTime(mEODListAdapter, activityContext);
            mEODListAdapter.clear();
            mEODListAdapter.addAll(sectionList);
            mEODListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the two screens this activity starts. The add-food result refills the section with
     * the returned time and recomputes the macros. The clock result is used only for tag 2, the
     * meal-time change started by mMealTimeChangeListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_ITEM_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The map comes back through Serializable and is cast unchecked to the type
                    // sent out in mAddClickListener.
                    HashMap<String, EODFoodLogData> itemWithQuantity = (HashMap<String, EODFoodLogData>) data.getSerializableExtra("itemWithQuantity");
                    String foodLogTime = data.getStringExtra("time");
                    if (itemWithQuantity != null)
                        updateItemsCallBack(itemWithQuantity, foodLogTime, activityContext);
                    updatePlanMacro();
                }
                break;
            case EOD_PLAN_MEAL_TIME_REQUEST:
                if (resultCode == RESULT_OK) {
                    String clockTime = data.getStringExtra("extra_clock_time");
                    int clockTag = data.getIntExtra("extra_clock_tag", -1);
                    switch (clockTag) {
                        case 2:
                            String eodSectionFirstContentTime = data.getStringExtra("extra_clock_eodsection_time");
                            boolean allOverWrite = data.getBooleanExtra("extra_clock_eodsection_change_global", false);
                            changeMealTime(eodSectionFirstContentTime, clockTime, allOverWrite);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Recounts sections and selected foods (select status 1). The save bar is shown only when
     * there is at least one section and at least one selected food. The hint is hidden every time,
     * so callers that want a hint set it after this call.
     */
    @Override
    public void onMethodCallback() {
        int selectedCount = 0, selectedSectionCount = 0;
        List<CellContentTypeInterface> selectedCurrentList = ((EODListAdapter) mListView.getAdapter()).getAllItems();
        for (CellContentTypeInterface object : selectedCurrentList) {
            if (object.isSection()) {
                EODSection eodSection = (EODSection) object;
                selectedSectionCount++;
                for (EODContent eodContent : eodSection.contents) {
                    for (EODFoodLogData data : eodContent.foodLogList) {
                        if (data.getSelectStatus() == 1) {
                            selectedCount++;
                        }
                    }
                }
            }
        }
        if (selectedSectionCount > 0) {
            if (selectedCount > 0) {
                showBottomLayout();
            } else {
                hideBottomLayout();
            }
        } else {
            hideBottomLayout();
        }
        planHintTxt.setVisibility(View.GONE);
        // The count covers selected foods across all sections, not sections.
        selectedItemsTextView.setText(selectedCount + " Foods Selected");
    }

    @Override
    public void onMoveItem(EODSection section) {

    }

    @Override
    public void onRecord(EODSection section) {

    }

    /**
     * Handles one step up in a food's quantity. It adds the calories for 0.25 of the food, then
     * walks the sections in list order summing that food group's quantity. Entries after the
     * edited section are trimmed so the running sum stays within the group's cap. Sections up to
     * and including the edited one are flagged as edited.
     */
    @Override
    public void onItemQuantityAdd(EODFoodLogData data) {
        // The limit map is reloaded from FoodUtility when one is already held, so the caps reflect
        // current data.
        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }
        increasePlanTotalCalories(data.getFoodName(), 0.25f);
        String foodName = data.getFoodName();
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(data.getFoodName())) {
            foodName = "Snack";
        }
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            foodName = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
            foodName = "Skimmed Milk/Curds";
        }
        if (quantityLimit.containsKey(foodName)) {
            float foodQuantityLimit = quantityLimit.get(foodName);
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> list = adapter.getAllItems();
            float foodQuantity = 0;
            boolean isTillEdited = false;
            for (CellContentTypeInterface object : list) {
                if (object.isSection()) {
                    EODSection section = (EODSection) object;
                    for (EODContent content : section.contents) {
                        for (EODFoodLogData item : content.foodLogList) {
                            String name = item.getFoodName();
                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(item.getFoodName())) {
                                name = "Snack";
                            }
                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
                                name = "Vegetables";
                            }
                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(name)) {
                                name = "Skimmed Milk/Curds";
                            }
                            // Worked example with a cap of 2: A has 1, the edited section B now
                            // has 1.5, and C has 1. The sum reaches 2.5 at B, which is not
                            // trimmed. At C it reaches 3.5, the excess 1.5 exceeds C's 1, so C is
                            // set to 0 and its calories are removed.
                            if (name.equalsIgnoreCase(foodName)) {
                                foodQuantity = foodQuantity + Float.parseFloat(item.getFoodQuantity());
                                if (isTillEdited) {
                                    if (foodQuantity > foodQuantityLimit) {
                                        float itemQuantity = Float.parseFloat(item.getFoodQuantity());
                                        float reminQuantity = foodQuantity - foodQuantityLimit;
                                        float usedQuantity = 0;
                                        if (itemQuantity - reminQuantity > 0) {
                                            usedQuantity = Float.parseFloat(item.getFoodQuantity()) - reminQuantity;
                                        }
                                        float decreaseQuantity = Float.parseFloat(item.getFoodQuantity()) - usedQuantity;
                                        decreasePlanTotalCalories(item.getFoodName(), decreaseQuantity);
                                        reminQuantity = foodQuantity - Float.parseFloat(item.getFoodQuantity());
                                        item.setFoodQuantity(String.valueOf(usedQuantity));
                                        // The running sum is rebuilt from the quantity before this
                                        // item plus what the item now keeps, so the following
                                        // items see the trimmed total.
                                        foodQuantity = reminQuantity + usedQuantity;
                                    }
                                }
                            }
                        }
                    }
                    // Runs before the time check below, so the edited section itself is still
                    // flagged; only sections after it are left unflagged.
                    if (!isTillEdited) {
                        section.setTillEdited(true);
                    }
                    // Sections are matched to the edited food by time, which is why changeMealTime
                    // keeps the food entries' times in step with their section.
                    if (section.time.equalsIgnoreCase(data.getTime())) {
                        isTillEdited = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles one step down in a food's quantity. It removes the calories for 0.25 of the food and
     * sums the group's quantity up to the edited section. Each later entry of the group goes back
     * to its constant quantity and is then trimmed to the cap, so lowering one meal can give
     * quantity back to later meals.
     */
    @Override
    public void onItemQuantityMinus(EODFoodLogData data) {
        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }
        decreasePlanTotalCalories(data.getFoodName(), 0.25f);
        String foodName = data.getFoodName();
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(data.getFoodName())) {
            foodName = "Snack";
        }
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            foodName = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
            foodName = "Skimmed Milk/Curds";
        }
        if (quantityLimit.containsKey(foodName)) {
            float foodQuantityLimit = quantityLimit.get(foodName);
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> list = adapter.getAllItems();
            boolean isTillEdited = false;
            float actualQuantity = 0;
            float usedQuantity = 0;
            for (CellContentTypeInterface object : list) {
                if (object.isSection()) {
                    EODSection section = (EODSection) object;
                    for (EODContent content : section.contents) {
                        for (EODFoodLogData item : content.foodLogList) {
                            String name = item.getFoodName();
                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(name)) {
                                name = "Snack";
                            }
                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
                                name = "Vegetables";
                            }
                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(name)) {
                                name = "Skimmed Milk/Curds";
                            }
                            if (name.equalsIgnoreCase(foodName)) {
                                // Worked example with a cap of 2: A has 1, the edited section B
                                // drops to 0.75, and C was trimmed to 0 from a constant 1. C is
                                // reset to 1, making 2.75. The excess 0.75 leaves C with 0.25, and
                                // the running sum becomes 1.75 + 0.25 = 2.
                                if (isTillEdited) {
                                    // The calorie total is adjusted by removing the entry's
                                    // current quantity and adding back the restored one, so the
                                    // total follows the reset before any trimming below.
                                    decreasePlanTotalCalories(item.getFoodName(), Float.parseFloat(item.getFoodQuantity()));
                                    actualQuantity += Float.parseFloat(item.getConstantQuantity());
                                    item.setFoodQuantity(String.valueOf(Float.parseFloat(item.getConstantQuantity())));
                                    increasePlanTotalCalories(item.getFoodName(), Float.parseFloat(item.getFoodQuantity()));
                                    if (actualQuantity > foodQuantityLimit) {
                                        float itemQuantity = Float.parseFloat(item.getFoodQuantity());
                                        float reminQuantity = actualQuantity - foodQuantityLimit;
                                        usedQuantity = 0;
                                        if (itemQuantity - reminQuantity > 0) {
                                            usedQuantity = Float.parseFloat(item.getFoodQuantity()) - reminQuantity;
                                        }
                                        float decreaseQuantity = Float.parseFloat(item.getFoodQuantity()) - usedQuantity;
                                        decreasePlanTotalCalories(item.getFoodName(), decreaseQuantity);
                                        reminQuantity = actualQuantity - Float.parseFloat(item.getConstantQuantity());
                                        item.setFoodQuantity(String.valueOf(usedQuantity));
                                        actualQuantity = reminQuantity + usedQuantity;
                                    }
                                } else {
                                    // Entries at or before the edited section are counted at their
                                    // current quantity and left unchanged.
                                    actualQuantity += Float.parseFloat(item.getFoodQuantity());
                                }
                            }
                        }
                    }
                    if (!isTillEdited) {
                        section.setTillEdited(true);
                    }
                    if (section.time.equalsIgnoreCase(data.getTime())) {
                        isTillEdited = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQuantityChange(EODFoodLogData item, boolean isAdd) {
        // Routes the adapter's single quantity event to the add or minus handler.
        if (isAdd) {
            onItemQuantityAdd(item);
        } else {
            onItemQuantityMinus(item);
        }
    }

    /**
     * After a meal's foods change, the caps are reapplied from each food's section onward.
     * Sections up to this content are flagged as edited and the plan macros are recomputed.
     */
    @Override
    public void onMealNameChange(EODContent content) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        for (EODFoodLogData foodLogDataEOD : content.foodLogList) {
            updateDownMealQuantity(foodLogDataEOD, activityContext);
        }
        updateTillSection(adapter.getPosition(content));
        adapter.notifyDataSetChanged();
        updatePlanMacro();
    }

    /**
     * Changes a section's meal type. If another section already holds that type, or for Filler a
     * filler tied to the old type, the two sections swap titles, names, labels and food lists.
     * Otherwise this section is emptied and simply retitled. The call does nothing when the type
     * is unchanged.
     */
    @Override
    public void onMealTypeChange(EODSection section, EODContent content, String mealType, int position) {
        if (!section.title.equalsIgnoreCase(mealType)) {
            updateTillSection(position);
            List<String> mealTypes = new ArrayList<>();
            String previousMealType = section.title;
            String previousMealName = section.mealName;
            String previousLabel = section.label;
            List<EODFoodLogData> previousFoodLogItems = section.contents.get(0).foodLogList;
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> list = adapter.getAllItems();
            List<EODSection> fillerMealBreakfast = new ArrayList<>();
            List<EODSection> fillerMealLunch = new ArrayList<>();
            List<EODSection> fillerMealSnack = new ArrayList<>();
            List<EODSection> fillerMealDinner = new ArrayList<>();
            for (CellContentTypeInterface object : list) {
                if (object.isSection()) {
                    EODSection section1 = (EODSection) object;
                    mealTypes.add(section1.title);
                }
            }
            // Fillers before any main meal belong to the first main meal present: Breakfast, else
            // Lunch, else Evening Snack, else Dinner.
            boolean fillerBreakfast = mealTypes.contains("Breakfast");
            boolean fillerLunch = false;
            boolean fillerSnack = false;
            boolean fillerDinner = false;
            if (!mealTypes.contains("Breakfast") && mealTypes.contains("Lunch")) {
                fillerLunch = true;
            }

            if (!mealTypes.contains("Breakfast") && !mealTypes.contains("Lunch") && mealTypes.contains("Evening Snack")) {
                fillerSnack = true;
            }

            if (!mealTypes.contains("Breakfast") && !mealTypes.contains("Lunch") && !mealTypes.contains("Evening Snack") && mealTypes.contains("Dinner")) {
                fillerDinner = true;
            }

            // Group filler sections by the main meal they follow
            for (CellContentTypeInterface object : list) {
                if (object.isSection()) {
                    EODSection section1 = (EODSection) object;
                    // A filler is added to every group whose flag is on. Reaching a main meal
                    // turns on the next present main meal's flag and clears the flags of earlier
                    // meals. So a filler between Breakfast and Lunch joins both the Breakfast and
                    // Lunch groups.
                    if (section1.title.equalsIgnoreCase("Filler")) {
                        if (fillerBreakfast) {
                            fillerMealBreakfast.add(section1);
                        }
                        if (fillerLunch) {
                            fillerMealLunch.add(section1);
                        }
                        if (fillerSnack) {
                            fillerMealSnack.add(section1);
                        }
                        if (fillerDinner) {
                            fillerMealDinner.add(section1);
                        }
                    } else {
                        if (section1.title.equalsIgnoreCase("Breakfast")) {
                            if (mealTypes.contains("Lunch")) {
                                fillerLunch = true;
                            } else if (mealTypes.contains("Evening Snack")) {
                                fillerSnack = true;
                            } else if (mealTypes.contains("Dinner")) {
                                fillerDinner = true;
                            }
                        } else if (section1.title.equalsIgnoreCase("Lunch")) {
                            fillerBreakfast = false;
                            if (mealTypes.contains("Evening Snack")) {
                                fillerSnack = true;
                            } else if (mealTypes.contains("Dinner")) {
                                fillerDinner = true;
                            }
                        } else if (section1.title.equalsIgnoreCase("Evening Snack")) {
                            fillerBreakfast = false;
                            fillerLunch = false;
                            if (mealTypes.contains("Dinner")) {
                                fillerDinner = true;
                            }
                        } else if (section1.title.equalsIgnoreCase("Dinner")) {
                            fillerBreakfast = false;
                            fillerLunch = false;
                            fillerSnack = false;
                        }
                    }
                }
            }
            EODSection newSelectedSection = null;
            EODContent newSelectedContent = null;
            for (CellContentTypeInterface object : list) {
                if (object.isSection()) {
                    EODSection section1 = (EODSection) object;
                    // For a main meal type the loop keeps overwriting the target, so the last
                    // section with that title is chosen.
                    if (!mealType.equalsIgnoreCase("Filler") && mealType.equalsIgnoreCase(section1.title) && mealTypes.contains(mealType)) {
                        newSelectedContent = section1.contents.size() >= 0 ? section1.contents.get(0) : null;
                        newSelectedSection = section1;
                    } else if (mealType.equalsIgnoreCase("Filler")) {
                        if (previousMealType.equalsIgnoreCase("Breakfast") && fillerMealBreakfast.size() > 0) {
                            newSelectedSection = fillerMealBreakfast.get(0);
                            newSelectedContent = newSelectedSection.contents.get(0);
                        } else if (previousMealType.equalsIgnoreCase("Lunch") && fillerMealLunch.size() > 0) {
                            newSelectedSection = fillerMealLunch.get(0);
                            newSelectedContent = newSelectedSection.contents.get(0);
                        } else if (previousMealType.equalsIgnoreCase("Evening Snack") && fillerMealSnack.size() > 0) {
                            newSelectedSection = fillerMealSnack.get(0);
                            newSelectedContent = newSelectedSection.contents.get(0);
                        } else if (previousMealType.equalsIgnoreCase("Dinner") && fillerMealDinner.size() > 0) {
                            newSelectedSection = fillerMealDinner.get(0);
                            newSelectedContent = newSelectedSection.contents.get(0);
                        }
                    }
                }
            }
            // No target, or a target that is this same section, means there is nothing to swap
            // with: the section takes the new type with an empty meal name, label and food list.
            if (newSelectedSection == null || newSelectedContent == null || section == newSelectedSection) {
                if (section != null && content != null) {
                    for (CellContentTypeInterface object : list) {
                        if (object.isSection()) {
                            EODSection section1 = (EODSection) object;
                            if (section1 == section) {
                                section1.title = mealType;
                                section1.mealName = "";
                                section1.label = "";
                                section1.contents.get(0).foodLogList.clear();
                                section1.contents.get(0).mealName = "";
                                section1.contents.get(0).mealType = mealType;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                String mealType1 = newSelectedSection.title;
                String mealName = newSelectedSection.mealName;
                String label = newSelectedSection.label;
                List<EODFoodLogData> selectedFoodLogItems = newSelectedSection.contents.get(0).foodLogList;
                for (CellContentTypeInterface object : list) {
                    if (object.isSection()) {
                        EODSection section1 = (EODSection) object;
                        // When Breakfast becomes Lunch, the old breakfast foods are dropped and
                        // the former lunch section becomes an empty Filler. previousFoodLogItems
                        // is the section's original list object, so clear() empties that list
                        // itself.
                        if (previousMealType.equalsIgnoreCase("Breakfast") && mealType1.equalsIgnoreCase("Lunch")) {
                            previousFoodLogItems.clear();
                            previousMealName = "";
                            previousLabel = "";
                            previousMealType = "Filler";
                        }
                        // The two sections exchange title, meal name, label and food list; the
                        // list objects are moved, not copied.
                        if (section1 == section) {
                            section1.title = mealType1;
                            section1.mealName = mealName;
                            section1.label = label;
                            section1.contents.get(0).foodLogList = selectedFoodLogItems;
                            section1.contents.get(0).mealName = mealName;
                            section1.contents.get(0).mealType = mealType1;
                        } else if (section1 == newSelectedSection) {
                            newSelectedSection.title = previousMealType;
                            newSelectedSection.mealName = previousMealName;
                            newSelectedSection.label = previousLabel;
                            newSelectedSection.contents.get(0).foodLogList = previousFoodLogItems;
                            newSelectedSection.contents.get(0).mealName = previousMealName;
                            newSelectedSection.contents.get(0).mealType = previousMealType;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            updatePlanMacro();
        }
    }

    @Override
    public void onDeleteItem(EODSection section) {
        updatePlanMacro();
    }

    /**
     * Flags every section whose adapter position is at or before the given position; content rows
     * in that range are passed over.
     */
    public void updateTillSection(int position) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> objects = adapter.getAllItems();
        for (int i = 0; i < objects.size(); i++) {
            if (i <= position) {
                CellContentTypeInterface object = objects.get(i);
                if (object.isSection()) {
                    EODSection eodSection = (EODSection) object;
                    eodSection.setTillEdited(true);
                }
            }
        }
    }

    /**
     * Applies the add-food result. Every section whose time equals foodLogTime has its content's
     * foods replaced by the map's values, with the caps reapplied after each added food.
     */
    public void updateItemsCallBack(HashMap<String, EODFoodLogData> itemWithQuantity, String foodLogTime, Context context) {
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> mContents = adapter.getAllItems();
        for (CellContentTypeInterface section : mContents) {
            if (section.isSection()) {
                EODSection eodSection = (EODSection) section;
                if (eodSection.time.equalsIgnoreCase(foodLogTime)) {
                    for (EODContent eodContent : eodSection.contents) {
                        eodContent.foodLogList.clear();
                        // Entries are removed from the map as they are copied, so the caller's map
                        // ends empty, and only the first matching content receives the foods.
                        // HashMap order also means the foods may come back in a different order
                        // than they were shown.
                        Iterator<Map.Entry<String, EODFoodLogData>> iterator = itemWithQuantity.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, EODFoodLogData> item = iterator.next();
                            eodContent.foodLogList.add(item.getValue());
                            updateDownMealQuantity(item.getValue(), context);
                            iterator.remove();
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        onMethodCallback();
    }

    /**
     * Trims later entries of a food's group to the cap, like onItemQuantityAdd, but it neither
     * changes the calorie total nor flags edited sections. Trimming starts with the first section
     * after the one whose time matches the food.
     */
    public void updateDownMealQuantity(EODFoodLogData data, Context context) {
        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }
        String foodName = data.getFoodName();
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(data.getFoodName())) {
            foodName = "Snack";
        }
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            foodName = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
            foodName = "Skimmed Milk/Curds";
        }
        if (quantityLimit.containsKey(foodName)) {
            float foodQuantityLimit = quantityLimit.get(foodName);
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> list = adapter.getAllItems();
            float actualQuantity = 0;
            boolean isTillEdited = false;
            for (CellContentTypeInterface object : list) {
                if (object.isSection()) {
                    EODSection section = (EODSection) object;
                    for (EODContent content : section.contents) {
                        for (EODFoodLogData item : content.foodLogList) {
                            String name = item.getFoodName();
                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(item.getFoodName())) {
                                name = "Snack";
                            }
                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(name)) {
                                name = "Vegetables";
                            }
                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(name)) {
                                name = "Skimmed Milk/Curds";
                            }
                            if (name.equalsIgnoreCase(foodName)) {
                                actualQuantity = actualQuantity + Float.parseFloat(item.getFoodQuantity());
                                if (isTillEdited) {
                                    if (actualQuantity > foodQuantityLimit) {
                                        float itemQuantity = Float.parseFloat(item.getFoodQuantity());
                                        float reminQuantity = actualQuantity - foodQuantityLimit;
                                        float usedQuantity = 0;
                                        if (itemQuantity - reminQuantity > 0) {
                                            usedQuantity = Float.parseFloat(item.getFoodQuantity()) - reminQuantity;
                                        }
                                        // Example with a cap of 3 and a sum of 4 reached on an
                                        // item holding 2: the excess is 1, the item keeps 1, and
                                        // the running sum becomes (4 - 2) + 1 = 3.
                                        reminQuantity = actualQuantity - Float.parseFloat(item.getFoodQuantity());
                                        item.setFoodQuantity(String.valueOf(usedQuantity));
                                        actualQuantity = reminQuantity + usedQuantity;
                                    }
                                }
                            }
                        }
                    }
                    if (section.time.equalsIgnoreCase(data.getTime())) {
                        isTillEdited = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the sections only, collapsed and in time order. Each time is parsed on the saved
     * current date, the list is sorted, and sections that checkNightEntry flags are moved after
     * the rest. Content rows are left out, so callers that clear and refill the adapter with this
     * list also drop them.
     */
    public List<EODSection> updateSectionListBasedTime(EODListAdapter adapter, Context context) {
        List<EODSection> eodSectionList = new ArrayList<>();
        List<CellContentTypeInterface> list = adapter.getAllItems();
        for (CellContentTypeInterface object : list) {
            if (object.isSection()) {
                EODSection section = (EODSection) object;
                if (section.isCellExpanded()) {
                    section.setCellExpanded(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        for (CellContentTypeInterface object : list) {
            if (object.isSection()) {
                eodSectionList.add((EODSection) object);
            }
        }
        for (EODSection eodSection : eodSectionList) {
            Date dateTime = null;
            try {
                // A time that fails to parse leaves dateTime null.
                dateTime = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(NourishPreferences.getCurrentDate(context) + " " + eodSection.time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            eodSection.dateTime = dateTime;
        }
        Collections.sort(eodSectionList, new Comparator<EODSection>() {
            @Override
            public int compare(EODSection o1, EODSection o2) {
                // A section with a null dateTime compares equal to everything, so it is not moved
                // by the sort.
                if (o1.dateTime != null && o2.dateTime != null)
                    return o1.dateTime.compareTo(o2.dateTime);
                else
                    return 0;
            }
        });
        List<EODSection> eodSubSectionList2 = new ArrayList<>();
        List<EODSection> eodSubSectionList1 = new ArrayList<>();
        for (EODSection eodSection : eodSectionList) {
            // Both sublists keep their sorted order, so a flagged section that sorts first, such
            // as one just after midnight, can end up last.
            if (DateFormatOperation.checkNightEntry(context, eodSection.dateTime, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                eodSubSectionList2.add(eodSection);
            } else {
                eodSubSectionList1.add(eodSection);
            }
        }
        eodSectionList.clear();
        eodSectionList.addAll(eodSubSectionList1);
        eodSectionList.addAll(eodSubSectionList2);
        return eodSectionList;
    }

    /**
     * Adds one date-option row to the save sheet. The dates from getWeekDays are stored in the
     * row's tag. Tapping saves the plan starting at the first date for one day fewer than the date
     * count, or opens the range dialog for the custom option. The label shows the option name and
     * its first and last dates.
     */
    public void insertPlan(final String planShortInfo, Context context) {
        List<String> weekDays = DateFormatOperation.getWeekDays(planShortInfo, NourishPreferences.getCurrentDate(context));

        if ((weekDays != null && weekDays.size() > 0) || planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.START_AND_END_END)) {
            View view = getLayoutInflater().inflate(R.layout.cell_nested_scorll_eod_plan_header, null);
            view.setTag(weekDays);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> tag = (List<String>) view.getTag();
                    // Seven dates give 6 reflect days, which savePlanForDates takes as the days
                    // after the start date.
                    int planReflectDays = tag.size() - 1;
                    if (planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.START_AND_END_END)) {
                        showPlanRangSelectDialoge(context);
                        NourishEvent.getInstance().MakePlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),
                                planTypeOption, planShortInfo);
                    } else {
                        if (planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.TODAY)) {
                            // Today always saves with 0 reflect days, a single day.
                            savePlanForDates(0, tag.get(0), context);
                            NourishEvent.getInstance().MakePlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),
                                    planTypeOption, planShortInfo);
                        } else {
                            savePlanForDates(planReflectDays, tag.get(0), context);
                            NourishEvent.getInstance().MakePlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),
                                    planTypeOption, planShortInfo);
                        }
                    }
                }
            });
            String planInfo = planShortInfo;
            Calendar mainDate = Calendar.getInstance();
            try {
                SimpleDateFormat sdf = DateFormatOperation.DATE_FORMAT_STANDARD;
                Date savedDate = sdf.parse(NourishPreferences.getCurrentDate(context));
                mainDate.setTime(savedDate);
                if (planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS)) {
                    // On a Saturday or Sunday the weekdays option shows its second label.
                    if (mainDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || mainDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        planInfo = NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS2;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // One date shows "( date )", two or more show "( first to last )"; the custom range
            // row has no date suffix.
            if (!planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.START_AND_END_END)) {
                planInfo += " (";
                if (weekDays.size() == 1) {
                    planInfo += " " + DateFormatOperation.converDateTimeFormat(weekDays.get(0), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY);
                } else if (weekDays.size() >= 2) {
                    planInfo += " " + DateFormatOperation.converDateTimeFormat(weekDays.get(0), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY) + " to";
                    planInfo += " " + DateFormatOperation.converDateTimeFormat(weekDays.get(weekDays.size() - 1), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY);
                }
                planInfo += " )";
            }
            TextView planInfoTxt = view.findViewById(R.id.plan_info);
            planInfoTxt.setText(planInfo);
            savePlanTL.addView(view);
        }
    }

    /**
     * Lets the user pick a start and end date, each within 15 days of today. A tag of "-1" means
     * unpicked and getDate sets it to "1". Save stores the plan from the start date for the number
     * of days between the two dates.
     */
    public void showPlanRangSelectDialoge(Context context) {
        View view = getLayoutInflater().inflate(R.layout.eod_plan_save_option_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        Button startDate = view.findViewById(R.id.startDate);
        Button endDate = view.findViewById(R.id.endDate);
        startDate.setText("Start Date");
        startDate.setTag("-1");
        endDate.setText("End Date");
        endDate.setTag("-1");
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
            }
        });
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SimpleDateFormat sdf = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH;
                    Date today = Calendar.getInstance().getTime();
                    // Today is cut to midnight by formatting and reparsing it with the month
                    // format, so the picker's lower bound starts at the start of the day.
                    Date todayWithZeroTime = sdf.parse(sdf.format(today));
                    getDate(startDate, DateFormatOperation.addDays(todayWithZeroTime, 15), todayWithZeroTime, context);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (String.valueOf(startDate.getTag()).equalsIgnoreCase("1")) {
                    try {
                        Date startDatem = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.parse(String.valueOf(startDate.getText()));
                        SimpleDateFormat sdf = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH;
                        Date today = Calendar.getInstance().getTime();
                        Date todayWithZeroTime = sdf.parse(sdf.format(today));
                        // The end picker's lower bound is the chosen start date and its upper
                        // bound the same today-plus-15 limit.
                        getDate(endDate, DateFormatOperation.addDays(todayWithZeroTime, 15), startDatem, context);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.showLongMessage(context, "Select Start Date");
                }
            }
        });
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (String.valueOf(startDate.getTag()).equalsIgnoreCase("1") && String.valueOf(endDate.getTag()).equalsIgnoreCase("1")) {
                    int difference = DateFormatOperation.getDaysBetweenDates(String.valueOf(startDate.getText()), String.valueOf(endDate.getText()), DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH);
                    // A negative difference, with the end before the start, saves nothing, but the
                    // dialog still closes.
                    if (difference >= 0) {
                        String startDateString = DateFormatOperation.converDateTimeFormat(String.valueOf(startDate.getText()), DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH, DateFormatOperation.DATE_FORMAT_STANDARD);
                        savePlanForDates(difference, startDateString, context);
                    }
                    alertDialogAndroid.dismiss();
                } else {
                    ToastHelper.showLongMessage(context, "Select Start and End Date");
                }
            }
        });
        alertDialogAndroid = builder.create();
        alertDialogAndroid.show();
    }

    /**
     * Opens a date picker at today's date, bounded by minDate and maxDate. A picked date is
     * written to the button in the month format, and the button's tag is set to "1" to mark it
     * chosen.
     */
    public void getDate(Button dateButton, Date maxDate, Date minDate, Context context) {
        Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateButton.setText(DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.format(myCalendar.getTime()));
                dateButton.setTag("1");
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        datePickerDialog.show();
    }

    /**
     * Saves the plan for reflectDate plus reflectDays. It checks that some selected food has a
     * positive quantity and creates an EODPlanRoot with the macro totals. It attaches validation
     * feedback, replaces the EODPlanMaster row for each covered date and writes section and food
     * rows. It refreshes today's plan and notifications when today is covered, marks data for sync
     * and shows a success dialog. Any exception only hides the progress dialog.
     */
    public void savePlanForDates(int reflectDays, String reflectDate, Context context) {
        try {
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> objects = adapter.getAllItems();
            boolean isContentAvailable = false;
            for (CellContentTypeInterface object : objects) {
                if (object.isSection()) {
                    EODSection section = (EODSection) object;
                    for (EODContent content : section.contents) {
                        List<EODFoodLogData> list = new ArrayList<>();
                        for (EODFoodLogData foodLogDataItem : content.foodLogList) {
                            // Only foods that are selected and have a quantity above 0 count; a
                            // quantity string that is not a number throws and ends the save in the
                            // catch.
                            if (foodLogDataItem.getSelectStatus() == 1 && Float.valueOf(foodLogDataItem.getFoodQuantity()) > 0) {
                                list.add(foodLogDataItem);
                            }
                        }
                        if (list.size() > 0) {
                            isContentAvailable = true;
                        }
                    }
                }
            }
            // With no qualifying foods nothing is written and no message is shown.
            if (isContentAvailable) {
                HashMap<String, Float> macrosinfoForPlan = EODAndPlanManager.getMacrosInfoForPlan(adapter);
                EODPlanRoot eodPlanRoot = new EODPlanRoot(NourishPreferences.getUserId(context),
                        NourishPreferences.getDietId(context), reflectDate, reflectDays, false);
                // Missing macro entries are stored as 0.
                eodPlanRoot.setCalories(macrosinfoForPlan.containsKey("CALORIES") ? macrosinfoForPlan.get("CALORIES") : 0);
                eodPlanRoot.setProtien(macrosinfoForPlan.containsKey("PROTEIN") ? macrosinfoForPlan.get("PROTEIN") : 0);
                eodPlanRoot.setCarbs(macrosinfoForPlan.containsKey("CARBS") ? macrosinfoForPlan.get("CARBS") : 0);
                eodPlanRoot.setFiber(macrosinfoForPlan.containsKey("FIBER") ? macrosinfoForPlan.get("FIBER") : 0);
                eodPlanRoot.setFat(macrosinfoForPlan.containsKey("FAT") ? macrosinfoForPlan.get("FAT") : 0);
                // The root is saved first so its id exists for the feedback, master and section
                // rows written below.
                eodPlanRoot.save();

                if (adapter.getCount() > 0) {
                    progressDialog = ProgressDialog.show(activityContext, null, "Please wait...", false);
                    progressDialog.setCancelable(false);
                    dissableMainClick();
                    ValidEODPlanManager manager = new ValidEODPlanManager(activityContext, quantityLimit, wakeUpTime, adapter);
                    // Unlike the verify button, this passes false as the second flag.
                    manager.validAllMealInstantFeedback(true, false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableMainClick();
                            hideProgressDialog();
                        }
                    }, 3000);
                    // Reads the feedback list held by InstantFeedbackManager right after
                    // validation and links each entry to this plan root before saving it.
                    List<ValidInstantFeedback> validMesseges = InstantFeedbackManager.validInstantFeedbackList;
                    for (ValidInstantFeedback validInstantFeedback : validMesseges) {
                        validInstantFeedback.setEodPlanRoot(eodPlanRoot);
                        validInstantFeedback.save();
                    }
                }
                List<String> timerDate = DateFormatOperation.getPlanRflectDates(eodPlanRoot.getCreatedDate(), eodPlanRoot.getReflectDays());
                boolean callConfirmFragment = false;
                for (String date : timerDate) {
                    // Each covered date keeps one master row per user and diet: the old row is
                    // deleted before the new one is inserted. The clinic_id column is matched
                    // against the user id.
                    EODPlanMaster.deleteAll(EODPlanMaster.class, "clinic_id = ? and diet_id = ? and date = ?", NourishPreferences.getUserId(context), NourishPreferences.getDietId(context), date);
                    // A null sleepTime is stored as "".
                    EODPlanMaster eodPlanMaster = new EODPlanMaster(eodPlanRoot.getUserId(), eodPlanRoot.getDietId(), eodPlanRoot.getId(), date, false, planTypeOption, sleepTime != null ? sleepTime : "");
                    eodPlanMaster.save();
                    Utils.deleteLastModifiedPlan(date, context);
                    String today = DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime());
                    // The dates are compared as strings in the standard format; a match means the
                    // plan covers today.
                    if (date.equalsIgnoreCase(today)) {
                        callConfirmFragment = true;
                    }
                }

                for (CellContentTypeInterface object : objects) {
                    if (object.isSection()) {
                        EODSection section = (EODSection) object;
                        for (EODContent content : section.contents) {
                            List<EODFoodLogData> list = new ArrayList<>();
                            for (EODFoodLogData foodLogDataItem : content.foodLogList) {
                                if (foodLogDataItem.getSelectStatus() == 1 && Float.valueOf(foodLogDataItem.getFoodQuantity()) > 0) {
                                    list.add(foodLogDataItem);
                                }
                            }
                            if (list.size() > 0) {
                                // Each content with at least one kept food gets one section row,
                                // and each kept food one detail row under it; contents with no
                                // kept foods write nothing.
                                EODPlanSectionData eodPlanSectionData = new EODPlanSectionData(eodPlanRoot.getId(),
                                        eodPlanRoot.getUserId(), eodPlanRoot.getDietId(), section.time, eodPlanRoot.getCreatedDate(), reflectDays, section.label);
                                eodPlanSectionData.save();
                                for (EODFoodLogData foodLogDataItem : list) {
                                    EODPlanDiaryDetailData eodPlanDiaryDetailData = new EODPlanDiaryDetailData(eodPlanSectionData.getId(),
                                            foodLogDataItem.getDietId(), foodLogDataItem.getDietItemId(), foodLogDataItem.getFoodName(),
                                            foodLogDataItem.getFoodQuantity(), foodLogDataItem.getPriority(), foodLogDataItem.getMealType(),
                                            foodLogDataItem.getMealName(), foodLogDataItem.getTime(), foodLogDataItem.getSelectStatus(), foodLogDataItem.getContentType(), foodLogDataItem.getOther());
                                    eodPlanDiaryDetailData.save();
                                }
                            }
                        }
                    }
                }

                // When today is covered, today's plan is saved as the recently changed plan, but
                // only if a wake-up time is stored for today. Notifications are rescheduled either
                // way.
                if (callConfirmFragment) {
                    String eodDate = DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime());
                    String lastWakeUpTime = Utils.getWakeUpTime(NourishPreferences.getDietId(context), eodDate);
                    if (!TextUtils.isEmpty(lastWakeUpTime)) {
                        EODAndPlanManager.newInstance().SAVE_PLAN_AS_RECENT_CHANGED_PLAN(lastWakeUpTime, NourishPreferences.getUserId(context),
                                NourishPreferences.getDietId(context), eodDate, context);
                    }
                    NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(context, true);
                }

                NourishData.updateSyncFlag(NourishPreferences.getCurrentDate(activityContext),
                        NourishPreferences.getDietId(activityContext));

                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                // Okay closes the activity, returning to the screen that opened it.
                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (activityContext != null) {
                            finish();
                        }
                    }
                }).setMessage("Your plan has been saved successfully");
                AlertDialog confirmDiag = builder.create();
                confirmDiag.setTitle("Success!");
                confirmDiag.show();
            }
            // Dismisses the validation progress as soon as the writes finish; the delayed runnable
            // above still re-enables the controls after three seconds.
            hideProgressDialog();

        } catch (Exception e) {
            hideProgressDialog();
        }
    }

    /**
     * Does nothing when no progress dialog has been shown yet.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Collapses the save sheet when the main view or the list is touched. Returning false lets the
     * touch continue to normal click and scroll handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.mainView:
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        saveBSBehavior.setPeekHeight(0);
                        saveBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
                break;
            case android.R.id.list:
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        saveBSBehavior.setPeekHeight(0);
                        saveBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
                break;
        }
        return false;
    }

    /**
     * Row types checked against EODListAdapter.getItemViewType: 0 is a meal section header and 1
     * its expanded content row.
     */
    public static class ViewType {
        public static final int SECTION = 0;
        public static final int CONTENT = 1;
    }

    /**
     * An inner, non-static receiver, so it can update the activity's fields and list. It reads the
     * service's waking hours, total calories and serialized section list and passes them to
     * updateGeniePlanTemp, with missing numbers defaulting to 0.
     */
    public class GeniePlanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.dorvino.nourish.INTENT_GENIE_PLAN_RECIEVED")) {
                double planWakingHours = intent.getDoubleExtra("extra_plan_waking_hours", 0);
                // Set here and again inside updateGeniePlanTemp, which receives the same value.
                planTotalCalories = intent.getFloatExtra("extra_plan_total_calories", 0);
                List<EODSection> sectionList = (List<EODSection>) intent.getSerializableExtra("extra_genie_plan_section_list");
                updateGeniePlanTemp(sectionList, planTotalCalories, planWakingHours);
            }
        }
    }
}
