/*
 * Builds, edits and saves an end-of-day meal plan as a list of meal sections in an EODListAdapter,
 * where a section row can expand to show its content rows of food entries. The arguments pick one
 * of three start modes: a generated plan that arrives by broadcast at GeniePlanReceiver, a saved
 * plan reloaded from EODPlanSectionData and EODPlanDiaryDetailData, or an empty list. Adapter
 * callbacks and click listeners change the shared section objects in place, then re-run quantity
 * capping, the calorie bar and the save bar through onMethodCallback and updatePlanMacro. savePlan
 * writes the plan tree and one EODPlanMaster row per covered date, then pops this fragment off the
 * back stack.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.EODAddItemActivity;
import com.dorvino.nourish.controller.activities.NourishClockActivity;
import com.dorvino.nourish.controller.adapters.EODListAdapter;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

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
 * Acts as its own list item click, button click, touch and adapter callback listener, so list
 * rows, buttons, touches and adapter events all land on this one instance and the mutable fields
 * below.
 */
public class EODMakePlanFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener, EODListAdapter.AdapterCallback, View.OnTouchListener {
    public static final String TAG = "EODMakePlanFragment";

    /**
     * Request code for EODAddItemActivity; under this code onActivityResult reads back the edited
     * item map and the time of the section it belongs to.
     */
    private static final int ADD_ITEM_REQUEST = 101;
    /**
     * Request code for NourishClockActivity when a section's meal time is changed; the returned
     * time is applied by changeMealTime.
     */
    private static final int EOD_PLAN_MEAL_TIME_REQUEST = 102;

    private Button verifyButton;
    private ListView mListView;
    private Button savePlanButton;
    private AlertDialog alertDialogAndroid = null;
    private RelativeLayout bottomLayout;
    private TextView selectedItemsTextView;
    private NestedScrollView nestedScrollView, planMacroInfoNSV;
    private RelativeLayout headerView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView planInfoTxt, updateSleepTime;
    private LinearLayout savePlanTL, planMacroTL;
    /**
     * planTypeOption is the analytics label for how the plan began. onViewCreated sets it, any
     * calorie change in plan-for-me mode switches it to the modified label, and savePlan stores it
     * in each EODPlanMaster row.
     */
    private String planID, planType, planTypeOption;
    private TextView planHintTxt;
    private RelativeLayout percentageRL, mainView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Both sheets are kept at peek height zero and collapsed, which hides them; only the Save
     * button expands the save sheet, and touches on the list or main view collapse both again.
     */
    private BottomSheetBehavior saveBSBehavior, planMacroBSBehavior;
    private ViewStub stub;
    private Context activityContext, context;
    /**
     * Denominator for the plan percentages. onCreate fills it from preferences, or from the diet's
     * oil-free total when the stored value is zero.
     */
    private float dietTotalCalories = 0;
    private String wakeUpTime, sleepTime;
    private ProgressDialog progressDialog;
    /**
     * Holds the time-sorted sections; it is replaced by the list that updateSectionListBasedTime
     * returns each time sections are reordered.
     */
    private List<EODSection> sectionList;
    private ImageView updatePlan;
    private DisplayMetrics metrics;
    private RelativeLayout helpScreen;
    private ImageView ivInstruction;
    /**
     * Running calorie total of the plan. The quantity callbacks adjust it step by step,
     * updatePlanMacro resets it from the adapter, and the plan broadcast sets it from its extra.
     */
    private float planTotalCalories = 0;
    private TextView planPercentageTV, addNewMeal;
    private ProgressBar planPercentagePB;
    /**
     * quantityLimit maps a food group name to the most units the whole plan may hold across all
     * meals; dietTotalmacroMap gives the diet's PROTEIN, FAT, FIBER and CARBS targets used as
     * percentage denominators in updateMacroTL.
     */
    private HashMap<String, Float> quantityLimit, dietTotalmacroMap;
    /**
     * List scroll state captured in onPause and reapplied in onViewCreated when the view is
     * rebuilt within the same fragment instance.
     */
    private Parcelable listState;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in fields because the listeners, dialogs and callbacks below use them long after
        // onCreate returns.
        activityContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        context = getContext();

        // Initialize metrics
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A stored total of zero is treated as unset, so the diet's total without oil is used
        // instead.
        if(NourishPreferences.getTotalCalories(activityContext) == 0){
            dietTotalCalories = FoodUtility.getTotalCaloriesWithoutOil(NourishPreferences.getDietId(activityContext));
        }else {
            dietTotalCalories = NourishPreferences.getTotalCalories(activityContext);
        }

        // Registered in onCreate and unregistered in onDestroy, so the receiver spans the
        // fragment's lifetime rather than the view's. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside this app.
        geniePlanReceiver = new GeniePlanReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorvino.nourish.INTENT_GENIE_PLAN_RECIEVED");
        ContextCompat.registerReceiver(getActivity(), geniePlanReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Loaded once here; the quantity callbacks and updateDownMealQuantity reload it on each
        // change.
        quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        dietTotalmacroMap = FoodUtility.getMacroInfoForDietID(NourishPreferences.getDietId(activityContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.end_of_day_makeplan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);

        savePlanButton = (Button) view.findViewById(R.id.savePlan);
        verifyButton = (Button) view.findViewById(R.id.verify);
        selectedItemsTextView = (TextView) view.findViewById(R.id.selectItems);
        mListView = (ListView) view.findViewById(android.R.id.list);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedView);
        planMacroInfoNSV = (NestedScrollView) view.findViewById(R.id.planMacroInfoNSV);

        // BottomSheetBehavior.from needs each NestedScrollView to be a direct child of a
        // CoordinatorLayout in the inflated layout, or it throws.
        saveBSBehavior = BottomSheetBehavior.from(nestedScrollView);
        planMacroBSBehavior = BottomSheetBehavior.from(planMacroInfoNSV);

        savePlanTL = (LinearLayout) view.findViewById(R.id.planTable);
        planMacroTL = (LinearLayout) view.findViewById(R.id.planMacroTL);

        headerView = (RelativeLayout) view.findViewById(R.id.headerView);
        percentageRL = (RelativeLayout) view.findViewById(R.id.percentageRL);
        mainView = (RelativeLayout) view.findViewById(R.id.mainView);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.activity_payment_plan);
        planHintTxt = (TextView) view.findViewById(R.id.planHint);
        planInfoTxt = (TextView) view.findViewById(R.id.plan_info);
        addNewMeal = (TextView) view.findViewById(R.id.addNewMeal);
        updateSleepTime = (TextView) view.findViewById(R.id.updateSleepTime);
        updatePlan = (ImageView) view.findViewById(R.id.update_plan);

        planPercentagePB = (ProgressBar) view.findViewById(R.id.planPercentagePB);
        planPercentageTV = (TextView) view.findViewById(R.id.planPercentageTV);

        helpScreen = (RelativeLayout) view.findViewById(R.id.eod_top_layout);
        ivInstruction = (ImageView) view.findViewById(R.id.ivInstruction);

        stub = (ViewStub) view.findViewById(R.id.stub_view);

        // All six views share onClick below, which branches on the view id.
        savePlanButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        updatePlan.setOnClickListener(this);
        addNewMeal.setOnClickListener(this);
        updateSleepTime.setOnClickListener(this);
        planPercentagePB.setOnClickListener(this);

        sectionList = new ArrayList<>();

        // These three views share onTouch, which collapses both sheets. onTouch matches only the
        // list and main view ids, so a touch on the coordinator falls to its default branch and
        // does nothing.
        mainView.setOnTouchListener(this);
        coordinatorLayout.setOnTouchListener(this);
        mListView.setOnTouchListener(this);

        saveBSBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.d(TAG, "");
            }
        });

        // Posted so the peek height and state are applied after the sheet has been laid out; this
        // makes the save sheet start hidden.
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                saveBSBehavior.setPeekHeight(0);
                saveBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        planMacroBSBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.d(TAG, "");
            }
        });

        // Same deferred setup as the save sheet, so the macro sheet also starts hidden.
        planMacroInfoNSV.post(new Runnable() {
            @Override
            public void run() {
                planMacroBSBehavior.setPeekHeight(0);
                planMacroBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // The keys must match the ones the caller puts in the arguments. planType is required: it
        // is dereferenced without a null check when the start mode is chosen further down.
        Bundle bundle = getArguments();
        if (bundle != null) {
            planID = bundle.getString("Plan ID");
            planType = bundle.getString("Plan Option");
            sleepTime = bundle.getString("SleepTime");
        }

        // Hidden by default; only plan-for-me mode shows the sleep time control.
        updateSleepTime.setVisibility(View.GONE);
        // Check Plan Expiration
        try {
            Date lastAcceptedPlanDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(NourishPreferences.getCurrentDate(activityContext));
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            // Formatting and parsing again strips the time of day, so equals and before compare
            // calendar days only.
            currentDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(DateFormatOperation.DATE_FORMAT_STANDARD.format(currentDate));
            // A stored date later than today also falls through here and keeps the normal screen.
            if (!currentDate.equals(lastAcceptedPlanDate)) {
                if(lastAcceptedPlanDate.before(currentDate)) {
                    planHintTxt.setText(getString(R.string.plan_validation));
                    planHintTxt.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.GONE);
                    hideBottomLayout();
                    return;
                }
            }

            headerView.setVisibility(View.VISIBLE);
            planHintTxt.setVisibility(View.GONE);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The wake-up time is passed to the plan service and to ValidEODPlanManager during verify
        // and save.
        wakeUpTime = Utils.getWakeUpTime(NourishPreferences.getDietId(activityContext), NourishPreferences.getCurrentDate(activityContext));
        // The adapter starts empty and each mode below fills it. The three listeners passed here
        // are the row-level meal time, add and delete handlers defined further down, and this
        // fragment is the AdapterCallback that receives quantity and meal changes.
        mListView.setAdapter(new EODListAdapter(activityContext, new ArrayList<CellContentTypeInterface>(), mMealTimeChangeListener, mAddClickListener, mDeleteClickListener, this, getString(R.string.Creat_Planned_Plan), quantityLimit));
        mListView.setOnItemClickListener(this);

        // Non-null only after onPause has run once, that is, when the view is recreated within the
        // same fragment instance.
        if (listState != null) {
            Log.d(TAG, "trying to restore listview state..");
            mListView.onRestoreInstanceState(listState);
        }

        // Plan-for-me mode shows the percentage bar and the sleep time control and asks the
        // service for a generated plan; nothing is added to the list here, as the plan arrives
        // later through GeniePlanReceiver and updateGeniePlan.
        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_unchanged";
            percentageRL.setVisibility(View.VISIBLE);

            planInfoTxt.setText(getString(R.string.eod_make_heading2));
            updateSleepTime.setVisibility(View.VISIBLE);
            updateSleepTime.setText("Tap here to update sleep time ("+ DateFormatOperation.converDateTimeFormat(sleepTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM) +")");

            getActivity().startService(GeniePlanIntentservice.newInstance(getActivity(), wakeUpTime, sleepTime));
        } else if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_OLD_PLAN)) {
            planTypeOption = "reflect_old_plan";
            planInfoTxt.setText(getString(R.string.eod_make_heading1));
            updatePlan.setVisibility(View.INVISIBLE);
            updateSleepTime.setVisibility(View.GONE);
            updateListViewWithOldPlan(planID, activityContext);
        } else if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.MAKE_NEW_PLAN)) {
            View stubView = stub.inflate();
            mListView.setEmptyView(stubView);
            planTypeOption = "make_new_plan";
            planInfoTxt.setText(getString(R.string.eod_make_heading1));
            updatePlan.setVisibility(View.INVISIBLE);
            updateSleepTime.setVisibility(View.GONE);
        }

        // Insert plan
        insertPlan(NourishConstants.EndOfDay.TODAY, activityContext);
        // Together with the TODAY call just above, this adds one header per save option to the
        // save sheet in a fixed order; insertPlan skips options that cover no dates, except the
        // custom range option.
        insertPlan(NourishConstants.EndOfDay.REFLECT_FULL_WEEK, activityContext);
        insertPlan(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS, activityContext);
        insertPlan(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_END, activityContext);
        insertPlan(NourishConstants.EndOfDay.START_AND_END_END, activityContext);
        // End of insert plan

        // Set Help Screen
        int displayCount = NourishPreferences.getEODMakeplanScreenCount(getContext());
        // The help overlay is shown on the first three visits. While the stored count is 0, 1 or 2
        // it is raised by one, saved and the overlay shown; once it reaches 3 the overlay stays
        // hidden.
        if (displayCount > 2) {
            helpScreen.setVisibility(View.GONE);
        } else {
            ++displayCount;
            // The bitmap is decoded sampled to the screen size; an out-of-memory or null failure
            // is reported to Crashlytics and the overlay is still shown, only without its image.
            try {
                NourishPreferences.saveEODMakeplanHelpScreen(getActivity(), displayCount);
                ivInstruction.setImageBitmap(Utils.decodeSampledBitmapFromResource(getContext().getResources(), R.drawable.hs_eod_make_plan, metrics.widthPixels, metrics.heightPixels));
            } catch (OutOfMemoryError ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (NullPointerException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            helpScreen.setVisibility(View.VISIBLE);
            // Any touch on the overlay dismisses it and is consumed, so it does not reach the
            // views underneath.
            helpScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    helpScreen.setVisibility(View.GONE);
                    return true;
                }
            });

        }
        // End of Set Help Screen
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saved here so that onViewCreated can restore the scroll position when the view is
        // rebuilt.
        listState = mListView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (geniePlanReceiver != null) {
            getActivity().unregisterReceiver(geniePlanReceiver);
        }
    }

    /**
     * Hides the save bar and dims and disables Save and Verify; used when nothing is selected, the
     * list is empty or the plan date has passed.
     */
    public void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
        savePlanButton.setClickable(false);
        savePlanButton.setAlpha(0.5f);
        verifyButton.setClickable(false);
        verifyButton.setAlpha(0.5f);
    }

    /**
     * Also hides the hint text, so the hint and the save bar are never shown together by this
     * path.
     */
    public void showBottomLayout() {
        planHintTxt.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        savePlanButton.setClickable(true);
        savePlanButton.setAlpha(1.0f);
        verifyButton.setClickable(true);
        verifyButton.setAlpha(1.0f);
    }

    /**
     * Blocks the main buttons while a progress dialog, picker or macro dialog is open;
     * enableMainClick restores the same six views.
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
     * Shows the plan's share of the diet's daily calories, rounded. Example: 1400 of 2000 gives
     * 0.7, so 70, drawn green; 69 or below is yellow, 101 or above orange. The same value sets the
     * bar's progress, animated on API 24 and above.
     */
    private void changePlanPB() {
        float percentage = planTotalCalories / dietTotalCalories;
        int percent = Math.round(percentage * 100);

        planPercentageTV.setText(String.valueOf(percent) + "%");

        if (percent < 70) {
            planPercentagePB.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.yellow_progress_bar));
        } else if (percent > 100) {
            planPercentagePB.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.orange_progress_bar));
        } else {
            planPercentagePB.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.green_progress_bar));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            planPercentagePB.setProgress(percent, true);
        }
        else {
            planPercentagePB.setProgress(percent);
        }
    }

    /**
     * Adds the calories of foodQuantity units of foodName to the running total and redraws the
     * bar; in plan-for-me mode any change marks the plan as modified for analytics.
     */
    private void increasePlanTotalCalories(String foodName, float foodQuantity) {
        planTotalCalories += FoodUtility.getCaloriesByFoodName(foodName, foodQuantity);
        changePlanPB();

        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_modified";
        }
    }

    /**
     * Mirror of increasePlanTotalCalories: subtracts the calories of foodQuantity units and
     * redraws the bar.
     */
    private void decreasePlanTotalCalories(String foodName, float foodQuantity) {
        planTotalCalories -= FoodUtility.getCaloriesByFoodName(foodName, foodQuantity);
        changePlanPB();

        if (planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_modified";
        }
    }

    /**
     * Recomputes the total from every item the adapter holds, replacing the total kept by the
     * step-by-step updates. If the returned map is null or has no CALORIES key, the old total and
     * bar are left as they are.
     */
    private void updatePlanMacro() {
        // Update Macro Info
        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        HashMap<String, Float> macrosInfoForPlan = EODAndPlanManager.getMacrosInfoForPlan(adapter);
        if (macrosInfoForPlan != null && macrosInfoForPlan.containsKey("CALORIES")) {
            planTotalCalories = macrosInfoForPlan.get("CALORIES");
            changePlanPB();
        }

        if(planType.equalsIgnoreCase(NourishConstants.EndOfDay.PLAN_FOR_ME)) {
            planTypeOption = "genie_plan_for_me_modified";
        }
    }

    /**
     * Computes the plan's calorie and macro shares against the diet targets and shows them,
     * together with the remaining quantity per food group, in MacroBottomSheetDialogFragment. The
     * view argument is only checked for null and cleared; the results go to the dialog, not into
     * that view.
     */
    private void updateMacroTL(LinearLayout view, EODListAdapter listAdapter) {
        // quantity_remaining starts from the diet's prescribed quantities per group; the loop
        // subtracts each planned item's quantity from its group's entry.
        HashMap<String, Float> fooditems = (HashMap) FoodUtility.GET_DIET_PRESCRIBED_ARRAY(NourishPreferences.getDietId(activityContext)).get("quantity_remaining");

        if (view == null || fooditems == null) {
            return;
        }

        // populate advised plan
        view.removeAllViews();
        float totalCalories = 0, proteinT = 0, fatT = 0, fiberT = 0, carbsT = 0;

        if (listAdapter != null) {
            List<CellContentTypeInterface> allItems = listAdapter.getAllItems();

            for (CellContentTypeInterface ccti : allItems) {
                if (ccti.isSection()) {
                    EODSection section = (EODSection) ccti;
                    // Only the first content of each section is read; sections built in this class
                    // carry exactly one content.
                    List<EODFoodLogData> foodLogDataArrayList = section.contents.get(0).foodLogList;

                    for (EODFoodLogData eodfoodLogData : foodLogDataArrayList) {
                        float quantityFloat = Float.valueOf(eodfoodLogData.getFoodQuantity());
                        String foodName = eodfoodLogData.getFoodName();

                        // Names are mapped to group names, milk first, then snack, then vegetable,
                        // so remaining quantities are tracked per group rather than per food.
                        if(Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName))
                            foodName = "Skimmed Milk/Curds";

                        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName))
                            foodName = "Snack";

                        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName))
                            foodName = "Vegetables";

                        // Vegetable Juice is subtracted from its own remaining entry, but its
                        // macros are then looked up under Vegetables.
                        if (foodName.equalsIgnoreCase("Vegetable Juice")) {
                            if (fooditems.containsKey(foodName)) {
                                fooditems.put(foodName, fooditems.get(foodName) - Float.valueOf(eodfoodLogData.getFoodQuantity()));
                            }
                            foodName = "Vegetables";
                        } else {
                            if (fooditems.containsKey(foodName)) {
                                fooditems.put(foodName, fooditems.get(foodName) - Float.valueOf(eodfoodLogData.getFoodQuantity()));
                            }
                        }

                        // Milk items are looked up by their original food name in the macro
                        // tables, not by the shared group name; every other item uses its mapped
                        // name, so a snack item is looked up as Snack.
                        if (foodName.equalsIgnoreCase("Skimmed Milk/Curds")) {

                            if (NourishConstants.protein.containsKey(eodfoodLogData.getFoodName()))
                                proteinT = proteinT + (NourishConstants.protein.get(eodfoodLogData.getFoodName()) * quantityFloat);
                            if (NourishConstants.fat.containsKey(eodfoodLogData.getFoodName()))
                                fatT = fatT + (NourishConstants.fat.get(eodfoodLogData.getFoodName()) * quantityFloat);
                            if (NourishConstants.fiber.containsKey(eodfoodLogData.getFoodName()))
                                fiberT = fiberT + (NourishConstants.fiber.get(eodfoodLogData.getFoodName()) * quantityFloat);
                            if (NourishConstants.carbs.containsKey(eodfoodLogData.getFoodName()))
                                carbsT = carbsT + (NourishConstants.carbs.get(eodfoodLogData.getFoodName()) * quantityFloat);
                            if (NourishConstants.allCalories.containsKey(eodfoodLogData.getFoodName()))
                                totalCalories = totalCalories + (NourishConstants.allCalories.get(eodfoodLogData.getFoodName()) * quantityFloat);

                            } else {

                            if (NourishConstants.protein.containsKey(foodName))
                                proteinT = proteinT + (NourishConstants.protein.get(foodName) * quantityFloat);
                            if (NourishConstants.fat.containsKey(foodName))
                                fatT = fatT + (NourishConstants.fat.get(foodName) * quantityFloat);
                            if (NourishConstants.fiber.containsKey(foodName))
                                fiberT = fiberT + (NourishConstants.fiber.get(foodName) * quantityFloat);
                            if (NourishConstants.carbs.containsKey(foodName))
                                carbsT = carbsT + (NourishConstants.carbs.get(foodName) * quantityFloat);
                            if (NourishConstants.allCalories.containsKey(foodName))
                                totalCalories = totalCalories + (NourishConstants.allCalories.get(foodName) * quantityFloat);
                        }
                    }
                }
            }
        }

        // Each share is the plan amount over the diet target, times 100, rounded. Example: 45 g
        // protein against a 60 g target gives 75.
        float percentage = totalCalories / dietTotalCalories;
        int totalPer = Math.round(percentage * 100);

        float protienPer = (proteinT / dietTotalmacroMap.get("PROTEIN")) * 100;
        int proteinPercentage = Math.round(protienPer);

        float fatPer = (fatT / dietTotalmacroMap.get("FAT")) * 100;
        int fatPercentage = Math.round(fatPer);

        float fiberPer = (fiberT / dietTotalmacroMap.get("FIBER")) * 100;
        int fiberPercentage = Math.round(fiberPer);

        float carbPer = (carbsT / dietTotalmacroMap.get("CARBS")) * 100;
        int carbsPercentage = Math.round(carbPer);

        // Show Bottom Dialog Fragment
        MacroBottomSheetDialogFragment macroBotomSheetFragmentDialog = new MacroBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putInt("DAILY_QUOTA_PERCENTAGE", totalPer);
        args.putInt("PROTEIN", proteinPercentage);
        args.putInt("FAT", fatPercentage);
        args.putInt("CARBS", carbsPercentage);
        args.putInt("FIBER", fiberPercentage);
        args.putSerializable("REM_FOOD_ITEM_MAP", fooditems);
        macroBotomSheetFragmentDialog.setArguments(args);
        // The fragment manager is null once the fragment is detached, in which case the dialog is
        // not shown.
        if(getFragmentManager() != null)
            macroBotomSheetFragmentDialog.show(getFragmentManager(), macroBotomSheetFragmentDialog.getTag());
        // End of Show Bottom Dialog Fragment
    }

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private GeniePlanReceiver geniePlanReceiver = null;

    /**
     * Values compared with the adapter's getItemViewType: section rows report 0 and the content
     * rows inserted under an expanded section report 1.
     */
    public static class ViewType {
        public static final int CONTENT = 1;
        public static final int SECTION = 0;
    }

    /**
     * Receives the generated-plan broadcast registered in onCreate, with waking hours, total
     * calories and the serialized section list, and passes them to updateGeniePlan. As an inner
     * class it writes this fragment's planTotalCalories directly.
     */
    public class GeniePlanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action =  intent.getAction();
            if (action.equals("com.dorvino.nourish.INTENT_GENIE_PLAN_RECIEVED")) {
                double planWakingHours = intent.getDoubleExtra("extra_plan_waking_hours", 0.0);
                // Missing extras default to zero waking hours and zero calories, which
                // updateGeniePlan treats as no plan available.
                planTotalCalories = intent.getFloatExtra("extra_plan_total_calories", 0);
                List<EODSection> sectionList = (List<EODSection>) intent.getSerializableExtra("extra_genie_plan_section_list");
                updateGeniePlan(sectionList, planTotalCalories, planWakingHours);
            }
        }
    }

    /**
     * Replaces the list with the received sections. With six waking hours or fewer the list is
     * left empty and the not-available hint is shown instead; for example 6.0 hours is rejected
     * and 6.5 accepted. Every exit, including the caught failures, re-enables the buttons and
     * dismisses any progress dialog.
     */
    public void updateGeniePlan(List<EODSection> sectionList, float planTotalCalories, double wakingHours) {
        try {
            this.planTotalCalories = planTotalCalories;
            EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
            adapter.clear();

            if (wakingHours <= 6) {
                // Calling This Method to remove Save bottom Sheet
                onMethodCallback();
                planHintTxt.setText(getString(R.string.plan_not_available4));
                hideBottomLayout();
                planHintTxt.setVisibility(View.VISIBLE);
                enableMainClick();
                hideProgressDialog();
                return;
            }

            // The received sections are added collapsed and without content rows; the percentage
            // bar then shows the broadcast's calorie total.
            adapter.addAll(sectionList);
            adapter.notifyDataSetChanged();
            changePlanPB();
            planInfoTxt.setText(getString(R.string.eod_make_heading2));
            planHintTxt.setVisibility(View.GONE);

            // Calling This Method to Show Save bottom Sheet
            onMethodCallback();
            enableMainClick();

            hideProgressDialog();
        } catch (NullPointerException e) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, e.getMessage());
        } catch (IndexOutOfBoundsException ex) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, ex.getMessage());
        } catch (UnsupportedOperationException ex) {
            enableMainClick();
            hideProgressDialog();
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Synchronously rebuilds the list from a saved plan: one section per EODPlanSectionData row,
     * each holding a single content with its EODPlanDiaryDetailData items. Buttons are locked
     * behind a progress dialog until the load and the macro refresh finish.
     */
    public void updateListViewWithOldPlan(String planID, Context context) {
        progressDialog = ProgressDialog.show(context, null, "Please wait...", false);
        progressDialog.setCancelable(false);
        dissableMainClick();

        EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
        adapter.clear();

        List<EODPlanSectionData> planSectionList = EODPlanSectionData.getList(NourishPreferences.getUserId(context), NourishPreferences.getDietId(activityContext), planID, null);
        if (planSectionList != null && planSectionList.size() > 0) {
            EODPlanSectionData eodPlanSectionData = planSectionList.get(0);

            for (EODPlanSectionData planSection : planSectionList) {
                List<EODPlanDiaryDetailData> sectionFoodList = EODPlanDiaryDetailData.getList(planSection.getDietId(), planSection.getTime(), planSection.getId());

                List<EODFoodLogData> foodLogDataList = new ArrayList<>();
                // The section's meal type and name come from its last detail row; a section with
                // no rows gets empty strings.
                String mealType = "", mealName = "";
                for (EODPlanDiaryDetailData detailData : sectionFoodList) {
                    EODFoodLogData foodLogData = new EODFoodLogData(detailData.getDietId(), detailData.getDietItemId(), detailData.getFoodName(), String.valueOf(detailData.getFoodQuantity()),
                            detailData.getPriority(), detailData.getMealType(), detailData.getMealName(), detailData.getTime(), 1, detailData.getContentType(), detailData.getOther(), String.valueOf(detailData.getFoodQuantity()));
                    foodLogDataList.add(foodLogData);
                    mealType = detailData.getMealType();
                    mealName = detailData.getMealName();
                }

                EODContent eodContent = new EODContent(foodLogDataList, planSection.getTime(), mealType, mealName);
                ArrayList<EODContent> contentArrayList = new ArrayList<>();
                contentArrayList.add(eodContent);
                EODSection eodSection = new EODSection(planSection.getTime(), mealType, mealName, contentArrayList, planSection.label, false);
                adapter.add(eodSection);
            }
            planHintTxt.setVisibility(View.GONE);

            // Calling This Method to Show Save bottom Sheet
            onMethodCallback();
        } else {
            // Calling This Method to remove Save bottom Sheet
            onMethodCallback();
            // No saved sections: the empty list hides the save bar, and the not-available hint
            // explains why.
            planHintTxt.setText(getString(R.string.plan_not_available6));
            planHintTxt.setVisibility(View.VISIBLE);
        }
        // The macro refresh runs for both outcomes, so the percentage bar follows whatever was
        // loaded.
        adapter.notifyDataSetChanged();
        updatePlanMacro();
        enableMainClick();
        hideProgressDialog();
    }

    /**
     * Accordion behaviour for section rows: every section is collapsed and every content row
     * removed, then, if the clicked section was collapsed before, its contents are inserted
     * directly below it and it is scrolled to the top. Clicking an already expanded section
     * therefore just collapses it.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        int type = parent.getAdapter().getItemViewType(position);

        // Only section rows toggle expansion
        if (type == ViewType.SECTION) {
            EODListAdapter eodListAdapter = (EODListAdapter) parent.getAdapter();
            EODSection eodSection = (EODSection) parent.getItemAtPosition(position);

            List<Integer> removeItemPositions = new ArrayList<>();
            List<CellContentTypeInterface> allItems = eodListAdapter.getAllItems();

            // Captured before the loop, because the loop clears every section's expanded flag,
            // including this one's.
            boolean isExpaned = !eodSection.isCellExpanded();
            for (CellContentTypeInterface ccti : allItems) {
                if (ccti.isSection()) {
                    EODSection eodSection1 = (EODSection) ccti;
                    eodSection1.setCellExpanded(false);
                } else {
                    // Positions are collected first and removal done afterwards, so the list being
                    // iterated is not changed while looping.
                    removeItemPositions.add(eodListAdapter.getPosition(ccti));
                }
            }

            // remove item
            for (Integer integer : removeItemPositions) {
                CellContentTypeInterface item = (CellContentTypeInterface) eodListAdapter.getItem(integer);
                eodListAdapter.remove(item);
            }
            eodListAdapter.notifyDataSetChanged();
            // end of remove item

            // add Item
            if (!eodSection.isCellExpanded() && isExpaned) {
                // Contents go directly after the section row in order; for a section at position 3
                // with two contents they land at 4 and 5.
                int toBePos = eodListAdapter.getPosition(eodSection) + 1;
                for (EODContent eodContent : eodSection.contents) {
                    eodListAdapter.addAt(eodContent, toBePos);
                    toBePos++;
                }
                eodSection.setCellExpanded(true);

                eodListAdapter.notifyDataSetChanged();
                // Scrolls the section to the top over 500 ms so that its expanded contents are in
                // view.
                mListView.smoothScrollToPositionFromTop(eodListAdapter.getPosition(eodSection), 0, 500);
            }

            // end of add item
        }
    }

    /**
     * Bound to each section row's delete control; the row position comes from the clicked view's
     * place in the list. Sections up to and including this one are marked edited before the
     * confirm dialog opens, so the marks remain even when the user answers No.
     */
    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Get the position of the item to delete
            int position = mListView.getPositionForView(v);
            if (position != ListView.INVALID_POSITION) {
                EODListAdapter listAdapter = (EODListAdapter) mListView.getAdapter();
                int type = listAdapter.getItemViewType(position);

                // Only sections can be deleted
                if (type == ViewType.SECTION) {
                    // mark sections up to this one as edited
                    updateTillSection(position);

                    final EODSection eodSection = (EODSection) listAdapter.getItem(position);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
                    alertDialog.setTitle("Remove " + eodSection.title + "?");
                    alertDialog.setMessage("Are you sure you want to delete this meal from your plan?");
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After removal the save bar and the calorie bar are recomputed from
                            // what is left in the list.
                            listAdapter.remove(eodSection);
                            listAdapter.notifyDataSetChanged();

                            // Show and Hide bottom save bar
                            onMethodCallback();
                            // update macro
                            updatePlanMacro();
                        }
                    });
                    alertDialog.setNegativeButton("No", null);
                    alertDialog.create().show();

                }
            }
        }
    };

    /**
     * Opens the clock screen with the section's current time, clock tag 1 and the time string;
     * onActivityResult applies the chosen time only when tag 1 comes back.
     */
    private final View.OnClickListener mMealTimeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mListView.getPositionForView(v);
            if (position != ListView.INVALID_POSITION) {
                EODListAdapter listAdapter = (EODListAdapter) mListView.getAdapter();
                int type = listAdapter.getItemViewType(position);

                // Only sections carry a meal time
                if (type == ViewType.SECTION) {
                    EODSection eodSectionObj = (EODSection) listAdapter.getItem(position);

                    // Checked Record or Not
                    if (eodSectionObj.isRecord()) {
                        return;
                    }

                    Intent intent = NourishClockActivity.newInstance(activityContext, "Change meal time", 1, DateFormatOperation.getDateFromString(eodSectionObj.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM).getTime(), eodSectionObj.time);
                    startActivityForResult(intent, EOD_PLAN_MEAL_TIME_REQUEST);
                }
            }
        }
    };

    /**
     * Content rows open EODAddItemActivity with the meal's type, name, time and current items
     * keyed by food name; the edited map comes back in onActivityResult under ADD_ITEM_REQUEST.
     */
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mListView.getPositionForView(v);
            if (position != ListView.INVALID_POSITION) {
                EODListAdapter listAdapter = (EODListAdapter) mListView.getAdapter();
                int type = listAdapter.getItemViewType(position);

                if (type == ViewType.SECTION) {
                    EODSection eodSection = (EODSection) listAdapter.getItem(position);
                    if(eodSection.contents.get(0).foodLogList.contains("")){

                    }

                } else if (type == ViewType.CONTENT) {
                    // Add Item Button Click
                    // mark sections up to this one as edited
                    updateTillSection(position);

                    EODContent eodContent = (EODContent) listAdapter.getItem(position);
                    List<EODFoodLogData> eodFoodLogDataList = eodContent.foodLogList;
                    // Keyed by food name, so when two entries share a name only the later one is
                    // sent.
                    HashMap<String, EODFoodLogData> itemQuantityMap = new HashMap<String, EODFoodLogData>();
                    for (EODFoodLogData eodfoodLogData : eodFoodLogDataList) {
                        itemQuantityMap.put(eodfoodLogData.getFoodName(), eodfoodLogData);
                    }

                    Intent intent = new Intent(activityContext, EODAddItemActivity.class);
                    intent.putExtra("mealType", eodContent.mealType);
                    intent.putExtra("mealName", eodContent.mealName);
                    intent.putExtra("time", eodContent.time);
                    intent.putExtra("itemWithQuantity", itemQuantityMap);
                    startActivityForResult(intent, ADD_ITEM_REQUEST);
                }
            }
        }
    };

    /**
     * Shifts the matched section's time by the difference calculateTimeDifference reports between
     * old and new time and, when isChangeGlobally is set, every later non-record section by the
     * same amount; then the list is rebuilt as sections only, sorted by time. Each returns early
     * when the adapter is missing, a time is empty, or the new time equals the old one.
     */
    private void changeMealTime(String oldTime, String newTime, boolean isChangeGlobally) {
        EODListAdapter listAdapter = (EODListAdapter) mListView.getAdapter();
        if (listAdapter == null || StringUtil.isNullOrEmpty(oldTime) || StringUtil.isNullOrEmpty(newTime)) {
            return;
        }

        // The clock screen returns a 24-hour time, which is converted to the 12-hour form sections
        // store before the equality check.
        newTime = DateFormatOperation.converDateTimeFormat(newTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
        if (oldTime.equalsIgnoreCase(newTime)) {
            return;
        }

        // Calculation
        int minutesDiff = DateFormatOperation.calculateTimeDifference(oldTime, newTime, "Minutes", activityContext, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
        boolean isTillEdited = false;

        for (CellContentTypeInterface ccti : ((EODListAdapter) mListView.getAdapter()).getAllItems()) {
            if (!ccti.isSection()) continue;

            EODSection eodSection = (EODSection) ccti;
            ArrayList<EODContent> contentArrayList = eodSection.contents;
            // isTillEdited turns on at the first section whose time matches oldTime and stays on,
            // so only that section and the ones after it are considered.
            if (oldTime.equalsIgnoreCase(eodSection.time) || isTillEdited) {
                isTillEdited = true;
            } else {
                continue;
            }

            if(isTillEdited){
                // Checked Record or Not
                if(eodSection.isRecord()) continue;

                eodSection.time = DateFormatOperation.addMinutes(eodSection.time, minutesDiff, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                // The new time is pushed down into every content and food entry so they stay in
                // step with their section.
                for (EODContent eodContent : contentArrayList) {
                    eodContent.time = eodSection.time;
                    for (EODFoodLogData foodLogData : eodContent.foodLogList) {
                        foodLogData.setTime(eodContent.time);
                    }
                }

                if (!isChangeGlobally) {
                    break;
                }
            }
        }

        listAdapter.notifyDataSetChanged();

        // Re-sorting collapses all sections, and the adapter is refilled with the sorted sections
        // only, which drops any expanded content rows.
        sectionList.clear();
        sectionList = updateSectionListBasedTime(listAdapter, activityContext);
        listAdapter.clear();
        listAdapter.addAll(sectionList);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Handles both request codes; any other result code, such as a cancelled screen, leaves the
     * plan unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_ITEM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The map carries the time of the section it belongs to; updateItemsCallBack
                // replaces that section's items with it and the macro refresh follows.
                HashMap<String, EODFoodLogData> updateItemMapList = (HashMap<String, EODFoodLogData>) data.getSerializableExtra("itemWithQuantity");
                String time = data.getStringExtra("time");
                if (updateItemMapList != null) {
                    updateItemsCallBack(updateItemMapList, time, activityContext);
                }

                // update macro info
                updatePlanMacro();
            }
        } else if (requestCode == EOD_PLAN_MEAL_TIME_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String time = data.getStringExtra("extra_clock_time");
                int clockTag = data.getIntExtra("extra_clock_tag", -1);
                // Tag 1 marks a section time change started by mMealTimeChangeListener; other tags
                // are ignored.
                if (clockTag == 1) {
                    String oldTime = data.getStringExtra("extra_clock_eodsection_time");
                    boolean isChangeGlobally = data.getBooleanExtra("extra_clock_eodsection_change_global", false);
                    changeMealTime(oldTime, time, isChangeGlobally);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final EODListAdapter listAdapter = (EODListAdapter) mListView.getAdapter();
        switch (v.getId()) {
            // Shows a dialog for adding an empty meal section at a chosen time and meal type. When
            // the last list row is a section, the time field is prefilled two hours after its time
            // and the spinner lists the meal types Utils allows at that time.
            case R.id.addNewMeal: {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                View dialog = layoutInflater
                        .inflate(R.layout.add_meal_eod_dialog, null);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                        activityContext);

                alertBuilder.setView(dialog);

                alertDialogAndroid = alertBuilder.create();

                if (alertDialogAndroid.getWindow() != null)
                    alertDialogAndroid.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));

                alertDialogAndroid.show();

                final EditText selectTime = (EditText) dialog
                        .findViewById(R.id.selectTime);

                final Spinner spinner = (Spinner) dialog
                        .findViewById(R.id.spinner);

                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogAndroid.dismiss();
                    }
                });

                selectTime.setLongClickable(false);
                selectTime.setTextIsSelectable(false);


                // The last row is indexed by getAllItems().size() - 1; when it is an expanded
                // content row, no default time or spinner list is set.
                if (listAdapter != null && listAdapter.getAllItems().size() > 0) {
                    CellContentTypeInterface ccti = listAdapter.getItem(listAdapter.getAllItems().size() - 1);
                    if (ccti.isSection()) {
                        EODSection eodSection = (EODSection) ccti;
                        String time = eodSection.time;

                        // For a last section at 7:00 PM the suggested time is 9:00 PM.
                        time = DateFormatOperation.addMinutes(time, 120, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                        selectTime.setText(time);

                        List<String> stringList = new ArrayList<>();
                        // Unlike the picker path below, this prefilled list has no placeholder
                        // entry, so the first valid meal type starts selected.
                        stringList.addAll(Utils.getMealValidTypeBasedOnTime(listAdapter, time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext));

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_spinner_item, stringList);

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);
                    }
                }

                Button doneBtn = (Button) dialog.findViewById(R.id.doneBtn);
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires a time and a real meal type; the placeholder entry counts as no
                        // type chosen.
                        if (String.valueOf(selectTime.getText()).trim().equalsIgnoreCase("")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal time");
                        } else if (String.valueOf(spinner.getSelectedItem()).equalsIgnoreCase("- select meal type -")) {
                            ToastHelper.showLongMessage(activityContext, "Please select meal type");
                        } else {
                            alertDialogAndroid.dismiss();

                            // A new section starts with one empty content and no meal name or
                            // label, so it can be expanded and filled through the add item screen.
                            ArrayList<EODContent> eodContentArrayList = new ArrayList<>();
                            EODContent eodContent = new EODContent(new ArrayList<EODFoodLogData>(), String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()), "");
                            eodContentArrayList.add(eodContent);
                            EODSection eodSection = new EODSection(String.valueOf(selectTime.getText()), String.valueOf(spinner.getSelectedItem()), "", eodContentArrayList, "", false);
                            listAdapter.add(eodSection);
                            listAdapter.notifyDataSetChanged();

                            // Re-sorting places the new section at its time slot and collapses
                            // every section.
                            sectionList.clear();
                            sectionList = updateSectionListBasedTime(listAdapter, activityContext);
                            listAdapter.clear();
                            listAdapter.addAll(sectionList);
                            listAdapter.notifyDataSetChanged();

                            // Show Hide Save Bottom Sheet
                            onMethodCallback();

                            NourishEvent.getInstance().AddNewMealInPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),planTypeOption,String.valueOf(spinner.getSelectedItem()));
                        }
                    }
                });

                selectTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Made unclickable while the picker is open so a second tap cannot open
                        // another one; both the time-set and the dismiss handlers restore it.
                        selectTime.setClickable(false);

                        Calendar mcurrentTime = Calendar.getInstance();
                        // The picker opens at the field's current time, or at the current clock
                        // time when the field is empty.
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

                                // Built as hour:minute without zero padding, e.g. 21 and 5 give
                                // 21:5, then converted to the 12-hour form shown in the field.
                                String time = selectedHour + ":" + selectedMinute;
                                time = DateFormatOperation.converDateTimeFormat(time, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                                selectTime.setText(time);

                                List<String> stringList = new ArrayList<>();
                                stringList.add("- select meal type -");
                                stringList.addAll(Utils.getMealValidTypeBasedOnTime(listAdapter, time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, activityContext));

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_spinner_item, stringList);

                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(dataAdapter);
                                // With exactly one valid meal type besides the placeholder, Filler
                                // is preselected.
                                if(stringList.size()==2)
                                spinner.setSelection(stringList.indexOf("Filler"));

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

            // Reverts the most recent selection by setting its select status back to 0 and
            // dropping it from the adapter's undo list, then refreshes the save bar and the rows.
            case R.id.undo: {
                List<EODFoodLogData> eodFoodLogDataList = listAdapter.getUndoItemsList();
                if (eodFoodLogDataList.size() > 0) {
                    EODFoodLogData eodFoodLogData = eodFoodLogDataList.get(eodFoodLogDataList.size() - 1);
                    eodFoodLogData.setSelectStatus(0);
                    eodFoodLogDataList.remove(eodFoodLogDataList.size() - 1);

                    onMethodCallback();
                    listAdapter.notifyDataSetChanged();
                }
            }
            break;

            // Runs ValidEODPlanManager over the whole list with both flags set. The progress
            // dialog and the locked buttons are released after a fixed 3 second delay.
            case R.id.verify: {
                int itemCount = listAdapter.getCount();
                if (itemCount > 0) {
                    progressDialog = ProgressDialog.show(activityContext, null, "Please wait...", false);
                    progressDialog.setCancelable(false);
                    dissableMainClick();

                    ValidEODPlanManager validEODPlanManager = new ValidEODPlanManager(activityContext, quantityLimit, wakeUpTime, listAdapter);
                    validEODPlanManager.validAllMealInstantFeedback(true, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableMainClick();
                            hideProgressDialog();
                        }
                    }, 3000);
                    NourishEvent.getInstance().VerifyPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),planTypeOption);
                } else {
                    ToastHelper.showLongMessage(activityContext, "Data not available");
                }
            }
            break;

            // Opens the save sheet with the option headers that insertPlan added; the actual save
            // happens when one of those headers is tapped.
            case R.id.savePlan: {
                int itemCount = listAdapter.getCount();
                if (itemCount > 0) {
                    nestedScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            saveBSBehavior.setPeekHeight(0);
                            saveBSBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                } else {
                    ToastHelper.showLongMessage(activityContext, "Data not available");
                }
            }
            break;
            // Asks for a new sleep time and requests a regenerated plan with it. The stored
            // sleepTime must parse with TIME_FORMAT_24_HOURS for the picker to open; a parse
            // failure is only logged.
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
                            // Stored unpadded, e.g. 22:5, and used both for the label and for the
                            // service request; the new plan comes back through GeniePlanReceiver.
                            sleepTime = selectedHour + ":" + selectedMinute;
                            updateSleepTime.setText("Tap here to update sleep time (" + DateFormatOperation.converDateTimeFormat(sleepTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM) + ")");
                            getActivity().startService(GeniePlanIntentservice.newInstance(getActivity(), wakeUpTime, sleepTime));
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

            // Regenerates the plan with the current wake and sleep times; the result replaces the
            // list in updateGeniePlan.
            case R.id.update_plan:
                getActivity().startService(GeniePlanIntentservice.newInstance(getActivity(), wakeUpTime, sleepTime));
                break;

            // Opens the macro breakdown dialog and locks the main buttons for 2 seconds, which
            // keeps repeated taps from opening more dialogs during that time.
            case R.id.planPercentagePB: {
                dissableMainClick();
                EODListAdapter adapter = (EODListAdapter) mListView.getAdapter();
                updateMacroTL(planMacroTL, adapter);

                NourishEvent.getInstance().MacroInfoForPlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),planTypeOption);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableMainClick();
                    }
                }, 2000);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onMoveItem(EODSection section) {

    }

    @Override
    public void onRecord(EODSection section) {

    }

    /**
     * Counts sections and the food entries with select status 1 across all contents. The save bar
     * shows only with at least one section and one selected item; 3 sections with 0 selected hides
     * it. In every case the hint is hidden and the selected count label updated.
     */
    @Override
    public void onMethodCallback() {
        int sectionCount = 0;
        int selecteditemCount = 0;

        EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> cellContentTypeInterfaceList = eodListAdapter.getAllItems();
        for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
            if (ccti.isSection()) {
                sectionCount++;
                EODSection eodSection = (EODSection) ccti;
                for (EODContent eodContent : eodSection.contents) {
                    for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                        if (eodFoodLogData.getSelectStatus() == 1) {
                            selecteditemCount++;
                        }
                    }
                }
            }
        }

        if (sectionCount > 0) {
            if (selecteditemCount > 0) {
                showBottomLayout();
            } else {
                hideBottomLayout();
            }
        } else {
            hideBottomLayout();
        }
        planHintTxt.setVisibility(View.GONE);

        selectedItemsTextView.setText(selecteditemCount + " Foods Selected");

    }

    /**
     * Adds the calories of a 0.25 unit step to the total, then caps the item's food group
     * plan-wide at its limit. Sections up to and including the first one whose time matches the
     * item are summed only and marked edited; in later sections each entry of the group is
     * reduced, to zero at most, so the running total stays within the limit, and the removed
     * calories are subtracted.
     */
    @Override
    public void onItemQuantityAdd(EODFoodLogData eodFoodLogData) {
        // The limits are reloaded on every change whenever a map is already held.
        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }
        increasePlanTotalCalories(eodFoodLogData.getFoodName(), 0.25f);

        String foodName = eodFoodLogData.getFoodName();
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
            foodName = "Snack";
        }

        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            foodName = "Vegetables";
        }

        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
            foodName = "Skimmed Milk/Curds";
        }


        // Foods whose group has no limit entry only get the calorie update.
        if (quantityLimit.containsKey(foodName)) {
            float limit = quantityLimit.get(foodName);
            EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> cellContentTypeInterfaceList = eodListAdapter.getAllItems();

            boolean isVerified = false;
            float totalQun = 0;
            for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
                if (ccti.isSection()) {
                    EODSection eodSection = (EODSection) ccti;
                    for (EODContent eodContent : eodSection.contents) {
                        for (EODFoodLogData eodFoodLogData1 : eodContent.foodLogList) {
                            String foodName1 = eodFoodLogData1.getFoodName();
                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName1)) {
                                foodName1 = "Snack";
                            }

                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName1)) {
                                foodName1 = "Vegetables";
                            }

                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName1)) {
                                foodName1 = "Skimmed Milk/Curds";
                            }

                            // Example with limit 3: earlier sections hold 1 and 1.5 units and the
                            // edited one 1, a running 3.5 left untouched; a later entry of 1
                            // brings it to 4.5, the extra 1.5 exceeds its 1, so it drops to 0, 1
                            // unit of calories is subtracted and the running total returns to 3.5.
                            if(foodName1.equalsIgnoreCase(foodName)){
                                totalQun = totalQun + Float.parseFloat(eodFoodLogData1.getFoodQuantity());

                                if(isVerified){
                                    if(totalQun > limit){
                                        float qun = Float.parseFloat(eodFoodLogData1.getFoodQuantity());
                                        float extraQun = totalQun - limit;
                                        float newQun = 0;
                                        if ((qun - extraQun) > 0) {
                                            newQun = Float.parseFloat(eodFoodLogData1.getFoodQuantity()) - extraQun;
                                        }

                                        decreasePlanTotalCalories(eodFoodLogData1.getFoodName(), Float.parseFloat(eodFoodLogData1.getFoodQuantity()) - newQun);
                                        totalQun = (totalQun - Float.parseFloat(eodFoodLogData1.getFoodQuantity())) + newQun;
                                        eodFoodLogData1.setFoodQuantity(String.valueOf(newQun));
                                    }
                                }
                            }
                        }
                    }

                    // The mark is set before the flag flips, so the edited section is marked along
                    // with all sections before it.
                    if(!isVerified){
                        eodSection.setTillEdited(true);
                    }

                    // The first section whose time equals the item's time is taken as the edited
                    // point; a later section with the same time counts as after it.
                    if (eodSection.time.equalsIgnoreCase(eodFoodLogData.getTime())) {
                        isVerified = true;
                    }
                }
            }
            eodListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subtracts a 0.25 unit step's calories, then walks the item's food group. Up to and including
     * the edited section quantities are only summed; after it, each entry of the group is reset to
     * its constant quantity and trimmed again if the running total passes the limit. Lowering one
     * meal can therefore let later meals regain quantity that earlier caps removed.
     */
    @Override
    public void onItemQuantityMinus(EODFoodLogData eodFoodLogData) {

        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }

        decreasePlanTotalCalories(eodFoodLogData.getFoodName(), 0.25f);

        String foodName = eodFoodLogData.getFoodName();
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
            foodName = "Snack";
        }

        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            foodName = "Vegetables";
        }

        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
            foodName = "Skimmed Milk/Curds";
        }

        if (quantityLimit.containsKey(foodName)) {
            float limit = quantityLimit.get(foodName);
            EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> cellContentTypeInterfaceList = eodListAdapter.getAllItems();

            boolean isUpdated = false;
            float totalQun = 0;
            for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
                if (ccti.isSection()) {
                    EODSection eodSection = (EODSection) ccti;
                    for (EODContent eodContent : eodSection.contents) {
                        for (EODFoodLogData eodFoodLogData1 : eodContent.foodLogList) {
                            String foodName1 = eodFoodLogData1.getFoodName();
                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName1)) {
                                foodName1 = "Snack";
                            }

                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName1)) {
                                foodName1 = "Vegetables";
                            }

                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName1)) {
                                foodName1 = "Skimmed Milk/Curds";
                            }

                            if(foodName1.equalsIgnoreCase(foodName)){
                                if(isUpdated){
                                    decreasePlanTotalCalories(eodFoodLogData1.getFoodName(), Float.parseFloat(eodFoodLogData1.getFoodQuantity()));
                                    // Example with limit 3 and 2.5 units up to the edited point: a
                                    // later entry at 0.5 with constant 1 is reset to 1, total 3.5,
                                    // extra 0.5, so it is set to 0.5 and the total returns to 3;
                                    // the calorie total follows each step.
                                    totalQun = totalQun + Float.parseFloat(eodFoodLogData1.getConstantQuantity());
                                    eodFoodLogData1.setFoodQuantity(String.valueOf(Float.parseFloat(eodFoodLogData1.getConstantQuantity())));
                                    increasePlanTotalCalories(eodFoodLogData1.getFoodName(), Float.parseFloat(eodFoodLogData1.getFoodQuantity()));

                                    if(totalQun > limit){
                                        float qun = Float.parseFloat(eodFoodLogData1.getFoodQuantity());
                                        float extraQun = totalQun - limit;
                                        float newQun = 0;
                                        if ((qun - extraQun) > 0) {
                                            newQun = Float.parseFloat(eodFoodLogData1.getFoodQuantity()) - extraQun;
                                        }

                                        decreasePlanTotalCalories(eodFoodLogData1.getFoodName(), Float.parseFloat(eodFoodLogData1.getFoodQuantity()) - newQun);
                                        totalQun = (totalQun - Float.parseFloat(eodFoodLogData1.getConstantQuantity())) + newQun;
                                        eodFoodLogData1.setFoodQuantity(String.valueOf(newQun));
                                    }
                                }else {
                                    totalQun = totalQun + Float.parseFloat(eodFoodLogData1.getFoodQuantity());
                                }
                            }
                        }
                    }
                    if(!isUpdated){
                        eodSection.setTillEdited(true);
                    }

                    if (eodSection.time.equalsIgnoreCase(eodFoodLogData.getTime())) {
                        isUpdated = true;
                    }
                }
            }
            eodListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter entry point for plus and minus; after the capping pass updatePlanMacro recomputes
     * the calorie total from the adapter, replacing the step-by-step sums.
     */
    @Override
    public void onQuantityChange(EODFoodLogData data, boolean add) {
        if(add){
            onItemQuantityAdd(data);
        }else {
            onItemQuantityMinus(data);
        }

        // update macro info
        updatePlanMacro();
    }

    /**
     * Runs the downstream cap for each item of the changed content, marks sections up to its row
     * as edited and refreshes the rows. updateDownMealQuantity changes quantities without touching
     * the calorie total, which updatePlanMacro then recomputes.
     */
    @Override
    public void onMealNameChange(EODContent eodContent) {

        EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
        for (EODFoodLogData eodFoodLogData1 : eodContent.foodLogList) {
            updateDownMealQuantity(eodFoodLogData1, activityContext);
        }
        int contentIndex = eodListAdapter.getPosition(eodContent);
        updateTillSection(contentIndex);
        eodListAdapter.notifyDataSetChanged();
        // update macro info
        updatePlanMacro();
    }

    /**
     * When a section's type changes to a different one, it swaps type, meal name, label and food
     * list with a target section, or is cleared to the new type when no target exists. For a main
     * meal type the target is a section already titled with it; for Filler it is the first Filler
     * in the current meal's slot, as worked out below.
     */
    @Override
    public void onMealTypeChange(EODSection eodSection, EODContent eodContent, String selectedMealType, int pos) {

        if(!eodSection.title.equalsIgnoreCase(selectedMealType)){
            updateTillSection(pos);
            List<String> stringList = new ArrayList<>();
            String currentMealType = eodSection.title;
            String currentMealName = eodSection.mealName;
            String label = eodSection.label;
            List<EODFoodLogData> currentContent = eodSection.contents.get(0).foodLogList;

            EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> cellContentTypeInterfaceList = eodListAdapter.getAllItems();

            List<EODSection> lunchFillers = new ArrayList<>();
            List<EODSection> eveningSnackFillers = new ArrayList<>();
            List<EODSection> dinnerFillers = new ArrayList<>();
            List<EODSection> breakfastFillers = new ArrayList<>();
            boolean isBreakFast=false;
            boolean isLunch=false;
            boolean isSnack=false;
            boolean isDinner=false;

            // stringList collects every section title in list order, duplicates included.
            for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
                if (ccti.isSection()) {
                    EODSection eodSection1 = (EODSection)ccti;
                    stringList.add(eodSection1.title);
                }
            }
                // Only the earliest present main meal, in the order Breakfast, Lunch, Evening
                // Snack, Dinner, starts as the active slot, so Fillers listed before any main meal
                // join that meal's list.
                if(stringList.contains("Breakfast")){
                isBreakFast=true;
                }
            if(!stringList.contains("Breakfast")){
                if(stringList.contains("Lunch")){
                    isLunch=true;
                }
            }
            if(!stringList.contains("Breakfast")){
            if(!stringList.contains("Lunch")){
               if( (stringList.contains("Evening Snack")))
                   {
                       isSnack = true;
                   }
            }
            }
            if(!stringList.contains("Breakfast")){
                if(!stringList.contains("Lunch")){
                    if(!stringList.contains("Evening Snack")) {
                        if((stringList.contains("Dinner")))
                        {
                            isDinner=true;
                        }
                    }
                }
            }
            // Passing a main meal turns on the flag of the next main meal present and turns off
            // the flags of earlier meals, so a Filler can join two lists. With Breakfast, Filler,
            // Lunch, Filler the first Filler goes to breakfastFillers and lunchFillers, the second
            // only to lunchFillers.
            for (CellContentTypeInterface ccti : cellContentTypeInterfaceList)
            {
                if (ccti.isSection())
                {
                    EODSection eodSectionList = (EODSection)ccti;

                    if(eodSectionList.title.equalsIgnoreCase("Filler"))
                    {
                        if(isBreakFast)
                        {
                            breakfastFillers.add(eodSectionList);
                        }

                        if(isLunch){
                            lunchFillers.add(eodSectionList);
                        }
                        if(isSnack){
                            eveningSnackFillers.add(eodSectionList);
                        }
                        if(isDinner){
                            dinnerFillers.add(eodSectionList);
                        }

                    }
                    else if(eodSectionList.title.equalsIgnoreCase("Breakfast"))
                    {

                        if(stringList.contains("Lunch"))
                        {

                            isLunch=true;
                        }
                        else if(stringList.contains("Evening Snack")){

                            isSnack=true;

                        }
                        else   if(stringList.contains("Dinner")){

                            isDinner=true;

                        }
                    }
                    else if(eodSectionList.title.equalsIgnoreCase("Lunch"))
                    {
                        isBreakFast=false;
                        if(stringList.contains("Evening Snack"))
                        {
                            isSnack=true;

                        }
                        else   if(stringList.contains("Dinner")){

                            isDinner=true;

                        }
                    }
                    else if(eodSectionList.title.equalsIgnoreCase("Evening Snack"))
                    {
                        isBreakFast=false;
                        isLunch=false;
                        if(stringList.contains("Dinner"))
                        {

                            isDinner=true;

                        }
                    }
                    else if(eodSectionList.title.equalsIgnoreCase("Dinner"))
                    {
                        isBreakFast=false;
                        isLunch=false;
                        isSnack=false;
                    }
                }

            }

            // For a main meal type the last section in list order with that title becomes the
            // target; for Filler it is the first Filler collected for the current meal type.
            EODSection swapTargetSection = null;
            EODContent swapTargetContent = null;
            for (CellContentTypeInterface ccti : cellContentTypeInterfaceList)
            {
                if (ccti.isSection())
                {
                    EODSection eodSectionList = (EODSection)ccti;

                    if(!selectedMealType.equalsIgnoreCase("Filler")&&(selectedMealType.equalsIgnoreCase(eodSectionList.title)&&stringList.contains(selectedMealType))){
                        swapTargetSection=eodSectionList;
                        swapTargetContent=swapTargetSection.contents.size()>=0?swapTargetSection.contents.get(0):null;
                    }else{
                        if(selectedMealType.equalsIgnoreCase("Filler")){
                            if(currentMealType.equalsIgnoreCase("Breakfast")&&breakfastFillers.size()>0){
                                swapTargetSection=breakfastFillers.get(0);
                                swapTargetContent=swapTargetSection.contents.get(0);
                            }
                            else if(currentMealType.equalsIgnoreCase("Lunch")&&lunchFillers.size()>0){
                                swapTargetSection=lunchFillers.get(0);
                                swapTargetContent=swapTargetSection.contents.get(0);
                            }else if(currentMealType.equalsIgnoreCase("Evening Snack")&&eveningSnackFillers.size()>0){
                                swapTargetSection=eveningSnackFillers.get(0);
                                swapTargetContent=swapTargetSection.contents.get(0);
                            }
                            else if(currentMealType.equalsIgnoreCase("Dinner")&&dinnerFillers.size()>0){
                                swapTargetSection=dinnerFillers.get(0);
                                swapTargetContent=swapTargetSection.contents.get(0);
                            }
                        }
                    }
                }
            }
            // Swapping needs a target other than the changed section itself; otherwise the section
            // is converted to the selected type with its items, meal name and label cleared.
            if(swapTargetSection!=null&&swapTargetContent!=null&&eodSection!=swapTargetSection){
                String selectedSectionMealType = swapTargetSection.title;
                String selectedSectionMealName = swapTargetSection.mealName;
                String selectedLabel = swapTargetSection.label;
                List<EODFoodLogData> selectedContent = swapTargetSection.contents.get(0).foodLogList;

                for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
                    if (ccti.isSection())
                    {
                        EODSection eodSectionList = (EODSection)ccti;

                        // Breakfast changed to Lunch: the old breakfast becomes an empty Filler
                        if (currentMealType.equalsIgnoreCase("Breakfast")&&selectedSectionMealType.equalsIgnoreCase("Lunch")) {
                            currentContent.clear();
                            currentMealName = "";
                            label = "";
                            currentMealType = "Filler";
                        }
                        // The two sections exchange their food lists by reference, and each first
                        // content's type and name are kept in step with its section.
                        if(eodSectionList==eodSection){
                            eodSectionList.title=selectedSectionMealType;
                            eodSectionList.mealName=selectedSectionMealName;
                            eodSectionList.label=selectedLabel;
                            eodSectionList.contents.get(0).foodLogList=selectedContent;
                            eodSectionList.contents.get(0).mealName=selectedSectionMealName;
                            eodSectionList.contents.get(0).mealType=selectedSectionMealType;

                        }else if(eodSectionList==swapTargetSection){
                            swapTargetSection.title=currentMealType;
                            swapTargetSection.mealName=currentMealName;
                            swapTargetSection.label=label;
                            swapTargetSection.contents.get(0).foodLogList=currentContent;
                            swapTargetSection.contents.get(0).mealName=currentMealName;
                            swapTargetSection.contents.get(0).mealType=currentMealType;
                        }
                    }
                }


                eodListAdapter.notifyDataSetChanged();

            }else if(eodContent!=null){
                for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
                    if (ccti.isSection())
                    {
                        EODSection eodSectionList = (EODSection) ccti;
                        if (eodSectionList == eodSection) {
                            eodSectionList.title = selectedMealType;
                            eodSectionList.mealName = "";
                            eodSectionList.label = "";
                            eodSectionList.contents.get(0).foodLogList.clear();
                            eodSectionList.contents.get(0).mealName = "";
                            eodSectionList.contents.get(0).mealType = selectedMealType;
                        }
                    }




                }
                eodListAdapter.notifyDataSetChanged();

            }
            // update macro info
            updatePlanMacro();
        }
    }

    /**
     * Called through AdapterCallback with a section; only recomputes the calorie total from what
     * the adapter now holds.
     */
    @Override
    public void onDeleteItem(EODSection eodSection) {
        // update macro info
        updatePlanMacro();
    }

    /**
     * Marks every section whose list index is at or above position as edited; a position past the
     * end marks all sections and a negative one none.
     */
    public void updateTillSection(int position) {

        EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> cellContentTypeInterfaceList = eodListAdapter.getAllItems();

        for (int i = 0; i < cellContentTypeInterfaceList.size(); i++) {
            if (i <= position) {
                CellContentTypeInterface cellContentTypeInterface = cellContentTypeInterfaceList.get(i);
                if (cellContentTypeInterface.isSection()) {
                    EODSection eodSection1 = (EODSection) cellContentTypeInterface;
                    eodSection1.setTillEdited(true);
                }
            }
        }
    }

    /**
     * Replaces the food lists of each section whose time equals the returned time with the map's
     * entries, running the downstream cap for each entry. Entries are removed from the map as they
     * are used, so if two sections or contents share the time only the first gets the items; their
     * order follows HashMap iteration.
     */
    public void updateItemsCallBack(HashMap<String, EODFoodLogData> updateItemMapList, String time, Context context) {
        EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
        List<CellContentTypeInterface> cellContentTypeInterfaceList = eodListAdapter.getAllItems();
        for (CellContentTypeInterface oilContentTypeInterface : cellContentTypeInterfaceList) {
            if (oilContentTypeInterface.isSection()) {
                EODSection eodSection = (EODSection) oilContentTypeInterface;
                if (eodSection.time.equalsIgnoreCase(time)) {
                    for (EODContent eodContent : eodSection.contents) {
                        eodContent.foodLogList.clear();

                        Iterator<Map.Entry<String, EODFoodLogData>> iter = updateItemMapList.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, EODFoodLogData> entry = iter.next();
                            eodContent.foodLogList.add(entry.getValue());

                            // Each entry is added before its cap runs, so its new quantity is
                            // counted when later sections are trimmed.
                            updateDownMealQuantity(entry.getValue(), context);
                            iter.remove();
                        }
                    }
                }
            }
        }
        eodListAdapter.notifyDataSetChanged();

        // Show Save Menu Bar and Hide
        onMethodCallback();
    }

    /**
     * Caps a food group plan-wide like onItemQuantityAdd but without any calorie update: sections
     * up to the one whose time matches the item are summed only, and later entries of the same
     * group are reduced, to zero at most, so the running total stays within the limit.
     */
    public void updateDownMealQuantity(EODFoodLogData data, Context context) {
        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(activityContext);
        }

        String foodName1 = data.getFoodName();
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName1)) {
            foodName1 = "Snack";
        }

        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName1)) {
            foodName1 = "Vegetables";
        }

        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName1)) {
            foodName1 = "Skimmed Milk/Curds";
        }

        if (quantityLimit.containsKey(foodName1)) {
            float limit = quantityLimit.get(foodName1);
            EODListAdapter eodListAdapter = (EODListAdapter) mListView.getAdapter();
            List<CellContentTypeInterface> cellContentTypeInterfaceList = eodListAdapter.getAllItems();

            float totalQun = 0;
            boolean isTillEdited = false;

            for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
                if (ccti.isSection()) {
                    EODSection eodSection = (EODSection) ccti;
                    for (EODContent eodContent : eodSection.contents) {
                        for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                            String foodName = eodFoodLogData.getFoodName();
                            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
                                foodName = "Snack";
                            }

                            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
                                foodName = "Vegetables";
                            }

                            if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
                                foodName = "Skimmed Milk/Curds";
                            }

                            if(foodName.equalsIgnoreCase(foodName1)){
                                totalQun = totalQun + Float.parseFloat(eodFoodLogData.getFoodQuantity());

                                if(isTillEdited){
                                    if(totalQun > limit){
                                        float qun = Float.parseFloat(eodFoodLogData.getFoodQuantity());
                                        float extraQun = totalQun - limit;
                                        float newQun = 0;
                                        if((qun - extraQun) > 0){
                                            newQun = Float.parseFloat(eodFoodLogData.getFoodQuantity()) - extraQun;
                                        }else {
                                            newQun = 0;
                                        }
                                        totalQun = (totalQun - Float.parseFloat(eodFoodLogData.getFoodQuantity())) + newQun;
                                        eodFoodLogData.setFoodQuantity(String.valueOf(newQun));
                                    }
                                }
                            }
                        }
                    }
                    // The first section whose time equals the item's time is the edited point;
                    // only sections after it are trimmed.
                    if (eodSection.time.equalsIgnoreCase(data.getTime())) { // edit section find
                        isTillEdited = true;
                    }
                }
            }
        }
    }

    /**
     * Returns only the section rows, collapsed and ordered by time of day, with the sections that
     * checkNightEntry flags moved to the end in their sorted order. Each section's dateTime is set
     * from the stored plan date plus its time, or null when that fails to parse.
     */
    public List<EODSection> updateSectionListBasedTime(EODListAdapter listAdapter, Context context) {
        List<EODSection> sectionList = new ArrayList<>();

        List<CellContentTypeInterface> cellContentTypeInterfaceList = listAdapter.getAllItems();

        // collapse all section
        for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
            if (ccti.isSection()) {
                EODSection section = (EODSection) ccti;
                if (section.isCellExpanded()) {
                    section.setCellExpanded(false);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
        // end of collapse all section

        for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
            if (ccti.isSection()) {
                EODSection oilSection = (EODSection) ccti;
                sectionList.add(oilSection);
            }
        }

        // Joining the stored plan date gives each time a full date, so the times compare
        // correctly.
        for (EODSection sc : sectionList) {
            try {
                String dateString = NourishPreferences.getCurrentDate(context) + " " + sc.time;
                sc.dateTime = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                sc.dateTime = null;
            }
        }

        Collections.sort(sectionList, new Comparator<EODSection>() {
            @Override
            public int compare(EODSection oilSection, EODSection eodSection) {
                // A section with no dateTime compares as equal to any other, so it keeps no
                // defined place in the order.
                if (oilSection.dateTime == null || eodSection.dateTime == null) return 0;
                return oilSection.dateTime.compareTo(eodSection.dateTime);
            }
        });


        // Sections at 7:00 AM, 1:00 PM and 12:30 AM sort with 12:30 AM first; if checkNightEntry
        // flags it, it is moved after 1:00 PM.
        List<EODSection> afterNoonSectionList = new ArrayList<>();
        List<EODSection> noonSectionList = new ArrayList<>();

        // move night entries to the end
        for (EODSection section : sectionList) {
            boolean isNightEntryExists = DateFormatOperation.checkNightEntry(context, section.dateTime, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM);
            if (isNightEntryExists) {
                afterNoonSectionList.add(section);
            } else {
                noonSectionList.add(section);
            }
        }
        sectionList.clear();
        sectionList.addAll(noonSectionList);
        sectionList.addAll(afterNoonSectionList);

        return sectionList;
    }

    /**
     * Adds one tappable header for a save option to the save sheet. getWeekDays supplies the dates
     * the option covers, and options with none are skipped except the custom range, which opens a
     * date dialog. Tapping TODAY saves with 0 extra days from the first date; other options save
     * with the number of dates minus one, so five dates give 4.
     */
    public void insertPlan(String planShortInfo, final Context context) {
        final List<String> weekdays = DateFormatOperation.getWeekDays(planShortInfo, NourishPreferences.getCurrentDate(context));
        if ((weekdays == null || weekdays.size() <= 0) && !planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.START_AND_END_END)) {
            return;
        }

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View header = layoutInflater.inflate(R.layout.cell_nested_scorll_eod_plan_header, null);
        // The dates travel on the header's tag and are read back when the header is tapped.
        header.setTag(weekdays);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> weekDaysList = (List<String>) header.getTag();
                int index = weekDaysList.size() - 1;

                if (planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.START_AND_END_END)) {
                    showPlanRangSelectDialoge(context);
                    NourishEvent.getInstance().MakePlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),planTypeOption,planShortInfo);
                } else {
                    if (planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.TODAY)) {
                        savePlan(0, weekDaysList.get(0), context);
                        NourishEvent.getInstance().MakePlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),planTypeOption,planShortInfo);
                    } else {
                        savePlan(index, weekDaysList.get(0), context);
                        NourishEvent.getInstance().MakePlan(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext),planTypeOption,planShortInfo);
                    }
                }
            }
        });

        String headerString = planShortInfo;

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(DateFormatOperation.DATE_FORMAT_STANDARD.parse(NourishPreferences.getCurrentDate(context)));
            // On Saturday or Sunday the weekdays option gets the alternative heading
            // REFLECT_THIS_WEEK_DAYS2.
            if (planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS) && (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                headerString = NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS2;
            } else {
                headerString = planShortInfo;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Other headers get their date range appended: a single date alone, or the first and last
        // date joined by to, in DATE__MONTH_DAY form.
        if (!planShortInfo.equalsIgnoreCase(NourishConstants.EndOfDay.START_AND_END_END)) {
            headerString = headerString + " (";
            if (weekdays.size() == 1) {
                headerString = headerString + " " + DateFormatOperation.converDateTimeFormat(weekdays.get(0), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY);
            } else if (weekdays.size() >= 2) {
                headerString = headerString + " " + DateFormatOperation.converDateTimeFormat(weekdays.get(0), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY) + " to";
                headerString = headerString + " " + DateFormatOperation.converDateTimeFormat(weekdays.get(weekdays.size() - 1), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY);
            }
            headerString = headerString + " )";
        }

        TextView headertextView = (TextView) header.findViewById(R.id.plan_info);
        headertextView.setText(headerString);

        savePlanTL.addView(header);
    }

    /**
     * Date range dialog for the custom save option. Each button's tag is -1 until a date is picked
     * and 1 afterwards; the end date needs a start date first. Start dates run from today to 15
     * days ahead, end dates from the start date to the same limit.
     */
    public void showPlanRangSelectDialoge(Context context) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialog = layoutInflater.inflate(R.layout.eod_plan_save_option_layout, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(dialog);

        Button startDateBtn = (Button) dialog.findViewById(R.id.startDate);
        Button endDateBtn = (Button) dialog.findViewById(R.id.endDate);
        Button save = (Button) dialog.findViewById(R.id.save);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);

        startDateBtn.setText("Start Date");
        startDateBtn.setTag("-1");
        endDateBtn.setText("End Date");
        endDateBtn.setTag("-1");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialogAndroid is assigned at the end of this method, so cancel dismisses
                // this dialog as long as no other dialog has replaced the field since.
                alertDialogAndroid.dismiss();
            }
        });

        startDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Date todayDate = Calendar.getInstance().getTime();
                    String todayDateString = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.format(todayDate);
                    // Formatting and parsing again drops the time of day, so the earliest pickable
                    // date is today.
                    todayDate = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.parse(todayDateString);
                    Date maxDate = DateFormatOperation.addDays(todayDate, 15);
                    getDate(startDateBtn, maxDate, todayDate, context);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        endDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (String.valueOf(startDateBtn.getTag()).equalsIgnoreCase("1")) {
                    try {

                        Date startDate = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.parse(String.valueOf(startDateBtn.getText()));

                        Date todayDate = Calendar.getInstance().getTime();
                        String todayDateString = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.format(todayDate);
                        todayDate = DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.parse(todayDateString);
                        Date maxDate = DateFormatOperation.addDays(todayDate, 15);
                        getDate(endDateBtn, maxDate, startDate, context);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.showLongMessage(context, "Select Start Date");
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (String.valueOf(startDateBtn.getTag()).equalsIgnoreCase("1") && String.valueOf(endDateBtn.getTag()).equalsIgnoreCase("1")) {

                    String startDateString = String.valueOf(startDateBtn.getText());
                    String endDateString = String.valueOf(endDateBtn.getText());

                    // The day count between start and end is passed to savePlan as reflectDayCount
                    // with the start date converted to DATE_FORMAT_STANDARD. A negative count
                    // saves nothing, but the dialog still closes.
                    int difference = DateFormatOperation.getDaysBetweenDates(startDateString, endDateString, DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH);
                    if (difference >= 0) {
                        startDateString = DateFormatOperation.converDateTimeFormat(startDateString, DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH, DateFormatOperation.DATE_FORMAT_STANDARD);
                        savePlan(difference, startDateString, context);
                    }

                    alertDialogAndroid.dismiss();
                } else {
                    ToastHelper.showLongMessage(context, "Select Start and End Date");
                }
            }
        });

        alertDialogAndroid = alertBuilder.create();
        alertDialogAndroid.show();
    }

    /**
     * Shows a date picker that opens on today and is limited to minDate through maxDate; a pick
     * writes the formatted date into the button text and sets its tag to 1, which the range dialog
     * reads as picked.
     */
    public void getDate(final Button button, final Date maxDate, final Date minDate, Context context) {
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                button.setText(DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH.format(myCalendar.getTime()));
                button.setTag("1");
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        datePickerDialog.show();
    }

    /**
     * Persists the plan when at least one item has select status 1 and a positive quantity: an
     * EODPlanRoot with the plan's macro totals, instant feedback rows linked to it, one
     * EODPlanMaster per covered date, and section and item rows for the selected items only. If
     * today is among the dates the plan also becomes the recent changed plan and notifications are
     * rescheduled; finally this fragment is popped.
     */
    public void savePlan(int reflectDayCount, String startDateString, Context context) {
       try {
           final EODListAdapter listAdapter = (EODListAdapter) mListView.getAdapter();
           List<CellContentTypeInterface> cellContentTypeInterfaceList = listAdapter.getAllItems();
           boolean isDataExits = false;
           for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
               if (ccti.isSection()) {
                   EODSection eodSection = (EODSection) ccti;
                   for (EODContent eodContent : eodSection.contents) {
                       List<EODFoodLogData> selectedFoodList = new ArrayList<>();
                       for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                           // A quantity that does not parse as a number throws here; the outer
                           // catch then ends the save with only the progress dialog hidden.
                           if (eodFoodLogData.getSelectStatus() == 1 && Float.valueOf(eodFoodLogData.getFoodQuantity()) > 0) {
                               selectedFoodList.add(eodFoodLogData);
                           }
                       }

                       if (selectedFoodList.size() > 0) {
                           isDataExits = true;
                       }
                   }
               }
           }

           if (isDataExits) {
               HashMap<String, Float> foodMacro = EODAndPlanManager.getMacrosInfoForPlan(listAdapter);
               EODPlanRoot ePlanRoot = new EODPlanRoot(NourishPreferences.getUserId(context), NourishPreferences.getDietId(context), startDateString, reflectDayCount, false);

               // Macro keys missing from the map are saved as 0.
               ePlanRoot.setCalories(foodMacro.containsKey("CALORIES") ? foodMacro.get("CALORIES") : 0);
               ePlanRoot.setProtien(foodMacro.containsKey("PROTEIN") ? foodMacro.get("PROTEIN") : 0);
               ePlanRoot.setCarbs(foodMacro.containsKey("CARBS") ? foodMacro.get("CARBS") : 0);
               ePlanRoot.setFiber(foodMacro.containsKey("FIBER") ? foodMacro.get("FIBER") : 0);
               ePlanRoot.setFat(foodMacro.containsKey("FAT") ? foodMacro.get("FAT") : 0);

               // The root must be saved first, because its id is read by the feedback, master and
               // section rows written below.
               ePlanRoot.save();


               if (listAdapter.getCount() > 0) {
                   progressDialog = ProgressDialog.show(activityContext, null, "Please wait...", false);
                   progressDialog.setCancelable(false);
                   dissableMainClick();

                   ValidEODPlanManager validEODPlanManager = new ValidEODPlanManager(activityContext, quantityLimit, wakeUpTime, listAdapter);
                   // Unlike Verify the second flag is false; the feedback list is read from
                   // InstantFeedbackManager right after this call and each entry is linked to this
                   // root and saved.
                   validEODPlanManager.validAllMealInstantFeedback(true, false);
                   new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           enableMainClick();
                           hideProgressDialog();
                       }
                   }, 3000);

                   for (ValidInstantFeedback validInstantFeedback : InstantFeedbackManager.validInstantFeedbackList){
                       validInstantFeedback.setEodPlanRoot(ePlanRoot);
                       validInstantFeedback.save();
                   }
               }

               boolean isCurrentDateExits = false;
               List<String> insertDateList = DateFormatOperation.getPlanRflectDates(ePlanRoot.getCreatedDate(), ePlanRoot.getReflectDays());
               for (String insertDate : insertDateList) {
                   // Existing master rows for the same user, diet and date are deleted first, so
                   // each covered date ends with one master row pointing at this root.
                   EODPlanMaster.deleteAll(EODPlanMaster.class, "clinic_id = ? and diet_id = ? and date = ?", NourishPreferences.getUserId(context), NourishPreferences.getDietId(context), insertDate);
                   EODPlanMaster eodPlanMaster = new EODPlanMaster(ePlanRoot.getUserId(), ePlanRoot.getDietId(), ePlanRoot.getId(), insertDate, false,planTypeOption, (sleepTime!=null)?sleepTime:"");
                   eodPlanMaster.save();

                   Utils.deleteLastModifiedPlan(insertDate, context);

                   // Today is taken from the device clock here, not from the stored current date.
                   if (insertDate.equalsIgnoreCase(DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime()))) {
                       isCurrentDateExits = true;
                   }
               }


               for (CellContentTypeInterface ccti : cellContentTypeInterfaceList) {
                   if (ccti.isSection()) {
                       EODSection eodSection = (EODSection) ccti;
                       for (EODContent eodContent : eodSection.contents) {
                           List<EODFoodLogData> selectedFoodList = new ArrayList<>();
                           for (EODFoodLogData eodFoodLogData : eodContent.foodLogList) {
                               if (eodFoodLogData.getSelectStatus() == 1 && Float.valueOf(eodFoodLogData.getFoodQuantity()) > 0) {
                                   selectedFoodList.add(eodFoodLogData);
                               }
                           }

                           if (selectedFoodList.size() > 0) {
                               // Section rows are written only for contents with selected items,
                               // and only those items are stored, so unselected or zero-quantity
                               // foods are left out of the saved plan.
                               EODPlanSectionData ePlanSectionData = new EODPlanSectionData(ePlanRoot.getId(), ePlanRoot.getUserId(), ePlanRoot.getDietId(), eodSection.time, ePlanRoot.getCreatedDate(), reflectDayCount, eodSection.label);
                               ePlanSectionData.save();

                               for (EODFoodLogData eodFoodLogData : selectedFoodList) {
                                   EODPlanDiaryDetailData ePlanDiaryDetailData = new EODPlanDiaryDetailData(ePlanSectionData.getId(), eodFoodLogData.getDietId(), eodFoodLogData.getDietItemId(), eodFoodLogData.getFoodName(),
                                           eodFoodLogData.getFoodQuantity(), eodFoodLogData.getPriority(), eodFoodLogData.getMealType(), eodFoodLogData.getMealName(), eodFoodLogData.getTime(), eodFoodLogData.getSelectStatus(), eodFoodLogData.getContentType(), eodFoodLogData.getOther());

                                   ePlanDiaryDetailData.save();
                               }
                           }
                       }
                   }
               }

               if (isCurrentDateExits) {   // update Changed Plan Entry
                   String currentDate = DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime());
                   String wakeUp = Utils.getWakeUpTime(NourishPreferences.getDietId(context), currentDate);
                   // Without a wake-up time the recent-plan copy is skipped, but notifications are
                   // still rescheduled.
                   if (!TextUtils.isEmpty(wakeUp)) {
                       EODAndPlanManager.newInstance().SAVE_PLAN_AS_RECENT_CHANGED_PLAN(wakeUp, NourishPreferences.getUserId(context), NourishPreferences.getDietId(context), currentDate, context);
                   }

                   NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(context, true);
               }

               try {
                   // Pops the back stack inclusively by this fragment's tag. The success toast and
                   // the sync flag update run only when the pop call does not throw.
                   getActivity().getSupportFragmentManager().popBackStack(NourishConstants.Tag.END_OF_DAY_MAKEPLAN_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                   ToastHelper.showLongMessage(activityContext, "Success! Your plan has been save successfully");
                   NourishData.updateSyncFlag(NourishPreferences.getCurrentDate(activityContext),NourishPreferences.getDietId(activityContext));
               } catch (ClassCastException e) {
                   Log.d("", "Can't get the fragment manager with this");
               }
           }

           hideProgressDialog();
       }catch (Exception e){
           hideProgressDialog();
       }
    }

    /**
     * Dismisses the dialog last stored in progressDialog; the field stays non-null after
     * dismissal, so later calls dismiss it again.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A touch on the list or main view collapses both bottom sheets. false is returned, so the
     * touch still reaches the view's own handling, such as scrolling and row clicks.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case android.R.id.list:
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        saveBSBehavior.setPeekHeight(0);
                        saveBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });

                planMacroInfoNSV.post(new Runnable() {
                    @Override
                    public void run() {
                        planMacroBSBehavior.setPeekHeight(0);
                        planMacroBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
                break;

            case R.id.mainView:
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        saveBSBehavior.setPeekHeight(0);
                        saveBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });

                planMacroInfoNSV.post(new Runnable() {
                    @Override
                    public void run() {
                        planMacroBSBehavior.setPeekHeight(0);
                        planMacroBSBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
                break;

            default:
                break;
        }

        return false;
    }
}
