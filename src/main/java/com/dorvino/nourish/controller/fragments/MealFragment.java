/*
 * Builds the diary home screen: a header with the wake-up time, one column of planning and
 * end-of-day buttons, and one column of meal-type buttons plus a Nourishables entry, with a help
 * overlay on first visit. Taps either swap another fragment into the R.id.group container on the
 * back stack or open dialogs. The planning and end-of-day flow goes from an option dialog, through
 * an old-plan bottom sheet, a sleep-time picker or nothing, into EODMakePlanFragment or
 * EndOfDayFillingFragment with string arguments. Wake-up time can be edited only while the
 * preference date has no food entries.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.UserSleepTimeListActivity;
import com.dorvino.nourish.controller.activities.nourishables.NourishablesMainActivity;
import com.dorvino.nourish.model.provider.EODPlanMaster;
import com.dorvino.nourish.model.provider.EODPlanRoot;
import com.dorvino.nourish.model.provider.EODRecentSectionData;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.UserSleepTime;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager;
import com.dorvino.nourish.nourishmanager.NourishAlarmManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Both listener interfaces are implemented on the fragment itself. onItemClick is empty. onClick
 * serves the food diary text and the update_time view, which onViewCreated registers.
 */
public class MealFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Argument key read in onViewCreated. A non-empty value opens the planned-plan fragment at
     * that section time, once per fragment instance.
     */
    public static final String EXTRA_OPEN_SECTION_TIME = "EXTRA_OPEN_SECTION_TIME";
    private static final String TAG = "SmartFragment";
    private TextView headerView;
    private TextView updateTime;
    private RelativeLayout mealHelpScreen;
    private ImageView ivInstruction;
    /**
     * Filled from the default display in onCreate, which runs before onViewCreated. The help image
     * decode uses its width and height as the target size.
     */
    private DisplayMetrics metrics;
    /*for eod*/
    private LinearLayout eodTableLayout;
    private LinearLayout smartDiaryTableLayout;
    private TextView quickDiaryTxt;
    private TextView liveDiaryTxt;
    private TextView foodDiaryTxt;
    /**
     * Captured in onCreate and used later to build the dynamic buttons, the bottom sheet, toasts
     * and preference lookups.
     */
    private Context context;
    /**
     * Diary record for the preference date and diet, loaded in onViewCreated. When it is null,
     * update_time gets no click listener, and onClick's data check also skips the wake-up picker.
     */
    private NourishData data;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;
    /**
     * Holds the option dialog built most recently by shwoPlanOptionDialog, so its button listeners
     * can dismiss it. Each call replaces the reference.
     */
    private AlertDialog alertDialogAndroid = null;
    /**
     * Starts true and is cleared the first time the section-time redirect runs. The redirect
     * therefore fires only once even though onViewCreated runs again when this fragment's view is
     * rebuilt after a back-stack return, with the same arguments still attached.
     */
    private boolean planRedirectCall = true;

    /**
     * Returns a fragment with no arguments, so the section-time redirect in onViewCreated does not
     * fire unless a caller sets arguments afterwards.
     */
    public static MealFragment newInstant() {
        return new MealFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DisplayMetrics object must exist before getMetrics fills it. The help-screen decode
        // in onViewCreated relies on the values filled here.
        metrics = new DisplayMetrics();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meal_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = (TextView) view.findViewById(R.id.header);
        mealHelpScreen = (RelativeLayout) view.findViewById(R.id.meal_top_layout);
        ivInstruction = (ImageView) view.findViewById(R.id.ivInstruction);
        updateTime = (TextView) view.findViewById(R.id.update_time);
        eodTableLayout = (LinearLayout) view.findViewById(R.id.eodTableLayout);
        smartDiaryTableLayout = (LinearLayout) view.findViewById(R.id.smartDiaryTableLayout);
        foodDiaryTxt = (TextView) view.findViewById(R.id.food_diary);
        quickDiaryTxt = (TextView) view.findViewById(R.id.quickDiary);
        liveDiaryTxt = (TextView) view.findViewById(R.id.liveDiary);

        // Only the food diary text is wired at this point. update_time is registered further down,
        // and only when a diary record exists.
        foodDiaryTxt.setOnClickListener(this);
        int headerTextSize = getResources().getDimensionPixelSize(R.dimen.header_text_size);
        int normalSize = getResources().getDimensionPixelSize(R.dimen.normal_text_size);

        // The heading is bold brown at the header size, followed by a newline and the tips text in
        // orange at normal size. Inside the tips, the keyword "not" is bolded through
        // getSpanableString's keyword option.
        CharSequence quickTxt = TextUtils.concat(
                getSpanableString("Quick Diary",
                        ContextCompat.getColor(getContext(), R.color.brown), headerTextSize, true, false, ""), "\n",
                TextUtils.concat(getSpanableString(getString(R.string.quick_diary_tips),
                        ContextCompat.getColor(getContext(), R.color.orange), normalSize, false, true, "not")));

        // Same layout as the quick diary text, except that considerKeyword is false, so nothing in
        // the tips is bolded.
        CharSequence livetxt = TextUtils.concat(
                getSpanableString("Live Diary",
                        ContextCompat.getColor(getContext(), R.color.brown), headerTextSize, true, false, ""), "\n",
                TextUtils.concat(getSpanableString(getString(R.string.live_diary_tips),
                        ContextCompat.getColor(getContext(), R.color.orange), normalSize, false, false, "")));
        quickDiaryTxt.setText(quickTxt);
        liveDiaryTxt.setText(livetxt);
        /*SHOW INSTRUCTIONS FOR FIRST TIME*/
        if (NourishPreferences.isMealHelpScreen(getContext())) {
            mealHelpScreen.setVisibility(View.INVISIBLE);
        } else {
            try {
                // The flag is saved before the bitmap is decoded. If decoding throws
                // OutOfMemoryError or NullPointerException, the error is recorded and the overlay
                // still will not appear on later visits.
                NourishPreferences.saveMealHelpScreen(getActivity(), true);
                // The image is decoded at a sample size fitted to the screen pixel size taken in
                // onCreate, to limit memory for a full-screen help image.
                ivInstruction.setImageBitmap(Utils.decodeSampledBitmapFromResource(getContext().getResources(), R.drawable.help_screen_smart_diary, metrics.widthPixels, metrics.heightPixels));
            } catch (OutOfMemoryError er) {
                FirebaseCrashlytics.getInstance().recordException(er);
            } catch (NullPointerException er) {
                FirebaseCrashlytics.getInstance().recordException(er);
            }
            mealHelpScreen.setVisibility(View.VISIBLE);
            // Any touch hides the overlay with GONE. Returning true consumes the event, so the
            // views beneath get no touches while it is visible.
            mealHelpScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mealHelpScreen.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        // The record is looked up by the preference date and diet id and kept in the data field
        // for the header, the click guard and the wake-up update.
        data = NourishData.getNourishDataObject(NourishPreferences.getCurrentDate(getActivity()), NourishPreferences.getDietId(getActivity()));
        if (data != null) {
            updateTime.setOnClickListener(this);
            if (!TextUtils.isEmpty(data.wakeUpTime)) {
                try {
                    // The stored wake-up time is parsed with the 24-hour format, reformatted with
                    // the 12-hour AM/PM format and lowercased. On a parse failure, or when no time
                    // is stored, the header falls back to the smart-diet menu string.
                    headerView.setText("Wakeup time : " + DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM.format(DateFormatOperation.TIME_FORMAT_24_HOURS.parse(data.wakeUpTime)).toLowerCase());
                } catch (ParseException e) {
                    e.printStackTrace();
                    headerView.setText(getString(R.string.menu_smart_diet));
                }
            } else {
                headerView.setText(getString(R.string.menu_smart_diet));
            }
        } else {
            TextView headerTextView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.header_text_view, null);
            headerTextView.setText("Food Diary");
        }

        List<String> eodTag = new ArrayList<>();
        eodTag.add(getString(R.string.Creat_Planned_Plan));
        eodTag.add(getString(R.string.Planned_Plan));
        eodTag.add(getString(R.string.End_Of_Day_Filling));
        // The Nourishables entry is appended to the list returned by the clone helper, not to
        // NourishConstants.mealTypeList itself. The meal-type buttons therefore end with a
        // Nourishables button.
        List<String> smartDiaryTag = Utils.cloneStringArraylist(NourishConstants.mealTypeList);
        smartDiaryTag.add(NourishConstants.NOURISHABLES);
        // updateLayout only appends buttons and never removes existing children. The button order
        // follows the list order.
        updateLayout(eodTableLayout, eodTag);
        updateLayout(smartDiaryTableLayout, smartDiaryTag);

        /*OPEN THE PLAN AT THE REQUESTED SECTION TIME*/
        if (getArguments() != null) {
            // The empty-string default together with the isEmpty check means a missing key and an
            // empty value behave the same: no redirect.
            String task = getArguments().getString(EXTRA_OPEN_SECTION_TIME, "");
            if (!TextUtils.isEmpty(task) && planRedirectCall) {
                planRedirectCall = false;
                showPlanFragment(task);
            }
        }

        // While the direct-plan preference is non-empty, the make-plan activity starts every time
        // this view is created.
        if (!StringUtil.isNullOrEmpty(NourishPreferences.getDirectGeniePlan(getActivity()))) {
            EODAndPlanManager.startMakePlanActivityForDirectGeniePlan(getActivity());
        }

    }

    /**
     * Makes update_time unclickable and dims it to half alpha while the wake-up picker is pending.
     * enableMainClick reverses both.
     */
    private void dissableMainClick() {
        updateTime.setClickable(false);
        updateTime.setAlpha(0.5f);
    }

    private void enableMainClick() {
        updateTime.setClickable(true);
        updateTime.setAlpha(1.0f);
    }

    /**
     * Creates one button per tag and appends it to the layout. The tag string is both the label
     * and the view tag that the click handler uses to choose an action. Returns without change
     * when the layout or the list is null, and adds nothing for an empty list.
     */
    private void updateLayout(final LinearLayout layout, List<String> tags) {
        if (layout == null || tags == null) {
            return;
        }
        synchronized (layout) {
            Utils.convertDpToPixels(context, 3);
            Utils.convertDpToPixels(context, 3);
            int padding = (int) Utils.convertDpToPx(context, 8);
            int margin = (int) Utils.convertDpToPx(context, 2);
            Utils.convertDpToPx(context, 48);
            // A single LayoutParams instance, with a 2dp margin on every side, is shared by all
            // buttons created in this call.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(margin);
                params.setMarginEnd(margin);
            }
            for (final String tag : tags) {
                final Button button = new Button(context);
                button.setLayoutParams(params);
                button.setTag(tag);
                button.setText(tag);
                button.setGravity(Gravity.CENTER_VERTICAL);
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_button_selector));
                button.setPadding(padding, padding, padding, padding);
                // The context-taking setTextAppearance overload is used on versions before M. From
                // M on, the overload with only a style is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    button.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                } else {
                    button.setTextAppearance(android.R.style.TextAppearance_Medium);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager manager = getFragmentManager();
                        String name = (String) button.getTag();
                        // Each tag is compared, ignoring case, first with the three plan resource
                        // strings, then with the literal "Nourishables". Any other tag is treated
                        // as a meal type and opens GridFragment with that name. The Nourishables
                        // branch matches only while NourishConstants.NOURISHABLES equals that
                        // literal ignoring case.
                        if (name.equalsIgnoreCase(getString(R.string.Creat_Planned_Plan))) {
                            try {
                                // The preference date and today are both parsed through the
                                // standard date format, so the time of day is dropped. A
                                // preference date earlier than today shows the plan_validation
                                // toast and stops. For example, if the diary is set to yesterday,
                                // no plan can be created, while today or a later day goes on to
                                // the option dialog.
                                Date fbDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(NourishPreferences.getCurrentDate(getContext()));
                                Date calDate = Calendar.getInstance().getTime();
                                String calStrCurrentDate = DateFormatOperation.DATE_FORMAT_STANDARD.format(calDate);
                                Date currentDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(calStrCurrentDate);
                                if (!currentDate.equals(fbDate) && fbDate.before(currentDate)) {
                                    ToastHelper.showLongMessage(context, getString(R.string.plan_validation));
                                    return;
                                }
                                shwoPlanOptionDialog(getString(R.string.Creat_Planned_Plan));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if (name.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                            // End-of-day filling is offered only when the query returns an empty
                            // list for this diet and date. A null result or any existing entry
                            // shows the toast instead.
                            List<FoodEntry> tmpFoodEntryList = FoodEntry.find(FoodEntry.class, "diet_id = ? and date = ?", NourishPreferences.getDietId(getActivity()), NourishPreferences.getCurrentDate(getActivity()));
                            if (tmpFoodEntryList != null && tmpFoodEntryList.size() == 0) {
                                shwoPlanOptionDialog(getString(R.string.End_Of_Day_Filling));
                            } else {
                                ToastHelper.showLongMessage(getContext(), "This option available when food logs have no entry");
                            }
                        } else if (name.equalsIgnoreCase(getString(R.string.Planned_Plan))) {
                            // Opens the planned-plan view with only the Name argument, so no
                            // section time is passed, unlike showPlanFragment.
                            EODPlanFragment fragment = new EODPlanFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("Name", getString(R.string.Planned_Plan));
                            fragment.setArguments(arguments);
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.group, fragment, NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT);
                            transaction.attach(fragment);
                            transaction.addToBackStack(NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT);
                            transaction.commit();
                        } else if (name.equalsIgnoreCase("Nourishables")) {
                            startActivity(new Intent(getActivity(), NourishablesMainActivity.class));
                        } else {
                            // Every fragment swap here replaces the R.id.group container and is
                            // added to the back stack, so Back returns to this screen.
                            GridFragment fragment = GridFragment.newInstant();
                            Bundle arguments = new Bundle();
                            arguments.putString("Name", name);
                            fragment.setArguments(arguments);
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.group, fragment, NourishConstants.Tag.GRID_FRAGMENT);
                            transaction.attach(fragment);
                            transaction.addToBackStack(NourishConstants.Tag.GRID_FRAGMENT);
                            transaction.commit();
                        }
                    }
                });
                layout.addView(button);
            }
        }
    }

    /**
     * Applies the given absolute text size and colour to the whole title, with bold added when
     * makeBold is set. When considerKeyword is set and keyword is non-empty, only the first
     * case-insensitive match of the keyword is also bolded.
     */
    public SpannableString getSpanableString(String title, int color, int size, boolean makeBold, boolean considerKeyword, String keyword) {
        SpannableString spString = new SpannableString(title);
        spString.setSpan(new AbsoluteSizeSpan(size), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spString.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
        if (makeBold)
            spString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // apply span let 'not' string to bold in special
        if (considerKeyword && !keyword.equalsIgnoreCase("")) {
            // Both strings are lowercased with Locale.US so the match ignores case. The indexes
            // found are then applied to the original title.
            String spStringText = title.toLowerCase(Locale.US);
            String keywordString = keyword.toLowerCase(Locale.US);
            // Example: title "Do not skip" with keyword "not" gives start 3 and end 6, so
            // characters 3 to 5 become bold. With no match, start is -1 and no span is added.
            int start = spStringText.indexOf(keywordString);
            int end = start + keywordString.length();
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            if (start >= 0 && end >= 0) {
                spString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spString;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the clock's visibility reflects food entries logged on
        // other screens.
        updateClockIcon();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. food_diary opens DefaultDietFragment on the back stack.
        // update_time opens the wake-up picker only when a diary record was loaded.
        int id = v.getId();
        if (id == R.id.add) {
            ToastHelper.showLongMessage(getContext(), "sdf");
        } else if (id == R.id.food_diary) {
            DefaultDietFragment dietFragment = DefaultDietFragment.newInstance();
            Bundle arguments = new Bundle();
            arguments.putString("Name", getString(R.string.Food_Diary));
            dietFragment.setArguments(arguments);
            if (getFragmentManager() != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.group, dietFragment, "DefaultDietFragment");
                transaction.attach(dietFragment);
                transaction.addToBackStack("DefaultDietFragment");
                transaction.commit();
            }
        } else {
            try {
                if (id == R.id.update_time && data != null) {
                    // The view is disabled before the picker opens, and a 3000 ms delayed task
                    // re-enables it. Taps in that window therefore cannot open a second picker.
                    // The picker's time-set and dismiss callbacks also re-enable it.
                    dissableMainClick();
                    updateWakeUpTimePicker();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableMainClick();
                        }
                    }, 3000);
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Refreshes the header from a 24-hour time string, shown in lowercase 12-hour form. Does
     * nothing when the view is not yet bound or the time is empty. On a parse failure it shows the
     * literal "Food Diary".
     */
    public void updateHeader(String wakeUpTime) {
        if (headerView != null && !TextUtils.isEmpty(wakeUpTime)) {
            try {
                headerView.setText("Wakeup time : " + DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM.format(DateFormatOperation.TIME_FORMAT_24_HOURS.parse(wakeUpTime)).toLowerCase());
            } catch (ParseException e) {
                e.printStackTrace();
                headerView.setText("Food Diary");
            }
        }
    }

    public void updateClockIcon() {
        // update_time is hidden when the current diet and date have at least one food entry, and
        // shown when the result is empty or null. This matches updateWakeUpTimePicker, which
        // refuses edits once entries exist.
        List<FoodEntry> tmpFoodEntryList = FoodEntry.find(FoodEntry.class, "diet_id = ? and date = ?", NourishPreferences.getDietId(getActivity()), NourishPreferences.getCurrentDate(getActivity()));
        if (tmpFoodEntryList != null && tmpFoodEntryList.size() > 0) {
            updateTime.setVisibility(View.GONE);
        } else {
            updateTime.setVisibility(View.VISIBLE);
        }
    }

    /*for option dialog mean type eod and plan*/
    public void shwoPlanOptionDialog(final String type) {
        /*Its option dialog */
        final View promptsView = getActivity().getLayoutInflater().inflate(R.layout.eod_plan_option_layout, null);
        // All four option buttons come from one inflated layout. Their text, visibility and tag
        // depend on type. Each tag holds type so the analytics call can tell end-of-day taps from
        // make-plan taps.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(promptsView);
        final Button reflectOldPlan = (Button) promptsView.findViewById(R.id.reflectOldPlan);
        final Button makeNewPlan = (Button) promptsView.findViewById(R.id.makeNewPlan);
        final Button planForMe = (Button) promptsView.findViewById(R.id.planForMe);
        final Button recentPlan = (Button) promptsView.findViewById(R.id.recentPlan);

        Button cancelBtn = (Button) promptsView.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
            }
        });
        // End-of-day mode hides plan-for-me. The last-modified button is shown only when recent
        // section records exist for the user, diet and preference date.
        if (type.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
            recentPlan.setTag(getString(R.string.End_Of_Day_Filling));
            reflectOldPlan.setTag(getString(R.string.End_Of_Day_Filling));
            makeNewPlan.setTag(getString(R.string.End_Of_Day_Filling));
            planForMe.setTag(getString(R.string.End_Of_Day_Filling));
            recentPlan.setText(getString(R.string.last_modified_plan_eod));
            reflectOldPlan.setText(getString(R.string.reflect_old_plan_eod));
            makeNewPlan.setText(getString(R.string.make_new_plan_eod));
            planForMe.setVisibility(View.GONE);
            /*first check exist of last entry of meal types*/
            List<EODRecentSectionData> recentSectionDataList = EODRecentSectionData.getList(NourishPreferences.getUserId(getContext()), NourishPreferences.getDietId(getContext()), NourishPreferences.getCurrentDate(getContext()));
            if (recentSectionDataList != null && recentSectionDataList.size() > 0) {
                recentPlan.setVisibility(View.VISIBLE);
            } else {
                recentPlan.setVisibility(View.GONE);
            }

        } else {
            // Plan-creation mode shows plan-for-me and hides the last-modified option, so
            // recentPlan's listener is only reachable in end-of-day mode.
            recentPlan.setTag(getString(R.string.Creat_Planned_Plan));
            reflectOldPlan.setTag(getString(R.string.Creat_Planned_Plan));
            makeNewPlan.setTag(getString(R.string.Creat_Planned_Plan));
            planForMe.setTag(getString(R.string.Creat_Planned_Plan));
            reflectOldPlan.setText(getString(R.string.reflect_old_plan_make_plan));
            makeNewPlan.setText(getString(R.string.make_new_plan_make_plan));
            planForMe.setText(getString(R.string.plan_for_me_make_plan));
            planForMe.setVisibility(View.VISIBLE);
            recentPlan.setVisibility(View.GONE);
        }
        // Dismisses the option dialog and opens the old-plan bottom sheet for the same type. It
        // then logs a tap event whose kind is chosen by the button tag and whose label is the
        // button text.
        reflectOldPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
                openOldPlanBottomSheet(type);
                if (String.valueOf(reflectOldPlan.getTag()).equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    NourishEvent.getInstance().EndOfDayTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(reflectOldPlan.getText()));

                } else {
                    NourishEvent.getInstance().MakePlanTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(reflectOldPlan.getText()));
                }
            }
        });
        // Opens the end-of-day filling screen with the recent-plan option, plan id "-1" and sleep
        // time "23:00". Outside end-of-day mode only the analytics event is sent.
        recentPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
                if (type.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    shwoEODFillingFragment(NourishConstants.EndOfDay.RECENT_PLAN, "-1", "23:00");
                }
                if (String.valueOf(recentPlan.getTag()).equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    NourishEvent.getInstance().EndOfDayTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(recentPlan.getText()));
                } else {
                    NourishEvent.getInstance().MakePlanTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(recentPlan.getText()));
                }
            }
        });
        // Starts a fresh plan or end-of-day fill, depending on type. The plan id is "-1" because
        // no existing plan was picked, and the sleep time is the fixed "23:00".
        makeNewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
                if (type.equalsIgnoreCase(getString(R.string.Creat_Planned_Plan))) {
                    shwoPlanFragment(NourishConstants.EndOfDay.MAKE_NEW_PLAN, "-1", "23:00");
                } else if (type.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    shwoEODFillingFragment(NourishConstants.EndOfDay.MAKE_NEW_PLAN, "-1", "23:00");
                }
                if (String.valueOf(makeNewPlan.getTag()).equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    NourishEvent.getInstance().EndOfDayTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(makeNewPlan.getText()));
                } else {
                    NourishEvent.getInstance().MakePlanTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(makeNewPlan.getText()));
                }
            }
        });
        // Asks for a sleep time in a picker that starts at the current time and uses 12-hour
        // display. The chosen time is then passed as the sleep time for the plan-for-me option.
        planForMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
                ToastHelper.showLongMessage(getContext(), getString(R.string.select_sleep_time));
                final SimpleDateFormat sdf = DateFormatOperation.TIME_FORMAT_24_HOURS;
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                        try {
                            // The hour and minute are joined as "H:M", for example "7:5", then
                            // parsed and reformatted with the same 24-hour format, so the text
                            // passed on is in that format's own form. A parse failure is only
                            // printed, and no screen opens.
                            String sleepTime = sdf.format(sdf.parse(selectedHour + ":" + selectedMinute)).toString();
                            if (type.equalsIgnoreCase(getString(R.string.Creat_Planned_Plan))) {
                                shwoPlanFragment(NourishConstants.EndOfDay.PLAN_FOR_ME, "-1", sleepTime);
                            } else if (type.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                                shwoEODFillingFragment(NourishConstants.EndOfDay.PLAN_FOR_ME, "-1", sleepTime);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, hour, minute, false);//No 24 hour time
                mTimePicker.setTitle("Set sleep time");
                mTimePicker.show();
                // The positive button is set explicitly with the picker itself as its listener, so
                // OK still delivers the selected time through onTimeSet.
                mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", mTimePicker);
                mTimePicker.setCancelable(true);
                mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                if (String.valueOf(planForMe.getTag()).equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    NourishEvent.getInstance().EndOfDayTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(planForMe.getText()));
                } else {
                    NourishEvent.getInstance().MakePlanTap(mFirebaseAnalytics, NourishPreferences.getUserId(context), String.valueOf(planForMe.getText()));
                }
            }
        });
        // The dialog is created and stored in the field before show. The button listeners dismiss
        // through that field, and they can only run after show.
        alertDialogAndroid = builder.create();
        if (alertDialogAndroid.getWindow() != null)
            alertDialogAndroid.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogAndroid.show();
    }

    /**
     * Lists old plans to reuse in a bottom sheet. In end-of-day mode, recent filled days come
     * first. Then, for each plan root, there is up to one "Yes" row of filled dates and one "No"
     * row of unfilled dates. The hint text is shown when no row at all was added.
     */
    private void openOldPlanBottomSheet(final String type) {
        final BottomSheetDialog mBottomSheet = new BottomSheetDialog(context);
        View sheetView = LayoutInflater.from(context).inflate(R.layout.eod_old_plan_layout, null);
        mBottomSheet.setContentView(sheetView);
        if (mBottomSheet.getWindow() != null)
            mBottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheet.show();
        NestedScrollView nestedScrollView = (NestedScrollView) sheetView.findViewById(R.id.scroll_view);
        final TableLayout tableLayout = (TableLayout) sheetView.findViewById(R.id.tableLayout);
        final TextView hintText = (TextView) sheetView.findViewById(R.id.hintText);
        View cancel = sheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheet.dismiss();
            }
        });

        // Counts rows added by either section, so the hint check at the end covers both.
        int i = 0;
        List<String> fillDates = new ArrayList<String>();
        List<String> unFillDates = new ArrayList<String>();
        List<String> dateWithLastAndOldPlan = new ArrayList<String>();
        List<String> dateWithLastAndForOldPlan = new ArrayList<String>();
        if (type.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
            /*getting date start seven days ago to today*/
            int days = 7;
            try {
                // Offsets 7 down to 0 give eight dates, oldest first, ending on the preference
                // date. If the date cannot be parsed, the list stays empty and no recent rows
                // appear.
                Date date = DateFormatOperation.DATE_FORMAT_STANDARD.parse(NourishPreferences.getCurrentDate(context));
                for (int offset = days; offset >= 0; offset--) {
                    Calendar datePointer = Calendar.getInstance();
                    datePointer.setTime(date);
                    datePointer.add(Calendar.DATE, -offset);
                    dateWithLastAndOldPlan.add(DateFormatOperation.DATE_FORMAT_STANDARD.format(datePointer.getTime()));
                }
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
            /*Create row for eod fill*/
            for (String date : dateWithLastAndOldPlan) {
                /*Add recent fill plan if added more section*/
                List<EODRecentSectionData> recentSectionDataList = EODRecentSectionData.getListByRecord(NourishPreferences.getUserId(getContext()), date, NourishPreferences.getDietId(getContext()), true);
                // A day gets a recent-fill row only when it has more than three section records.
                // Those dates are remembered so the plan rows below leave them out.
                if (recentSectionDataList != null && recentSectionDataList.size() > 3) {
                    dateWithLastAndForOldPlan.add(date);
                    View viewRow = getEODRecentPlan(type, true, date, mBottomSheet);
                    tableLayout.addView(viewRow);
                    i++;
                }
            }
        }
        // Plan roots are found by user id stored as clinic_id and by diet id. Each root's masters
        // are then split by the filled flag.
        List<EODPlanRoot> planRootList = EODPlanRoot.find(EODPlanRoot.class, "clinic_id = ? and diet_id = ?", NourishPreferences.getUserId(getContext()), NourishPreferences.getDietId(getContext()));
        if (planRootList != null && planRootList.size() > 0) {
            for (EODPlanRoot root : planRootList) {
                hintText.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                // The two lists are reused for each root and cleared first, so a row holds only
                // that root's dates.
                fillDates.clear();
                unFillDates.clear();

            /* add dates which had filled*/
                List<EODPlanMaster> planMasterList = EODPlanMaster.getListByRecord(NourishPreferences.getUserId(getContext()), root.getId(), NourishPreferences.getDietId(getContext()), true);
                for (EODPlanMaster master : planMasterList) {
                    // The exclusion check compares the raw standard-format date with the
                    // recent-day list. Only dates that pass are converted to the month-day form
                    // used for display.
                    if (!dateWithLastAndForOldPlan.contains(master.getDate())) {
                        fillDates.add(DateFormatOperation.converDateTimeFormat(master.getDate(), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY));
                    }
                }
            /*add dates which not filled*/
                planMasterList = EODPlanMaster.getListByRecord(NourishPreferences.getUserId(getContext()), root.getId(), NourishPreferences.getDietId(getContext()), false);
                for (EODPlanMaster master : planMasterList) {
                    if (!dateWithLastAndForOldPlan.contains(master.getDate())) {
                        unFillDates.add(DateFormatOperation.converDateTimeFormat(master.getDate(), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY));
                    }
                }
            /*Create row for eod fill*/
                if (fillDates.size() > 0) {
                    View viewRow = getOldPlanRow(type, root.getId(), true, fillDates, mBottomSheet);
                    tableLayout.addView(viewRow);
                    i++;
                }
            /*Create row for eod nut fill*/
                if (unFillDates.size() > 0) {
                    View viewRow = getOldPlanRow(type, root.getId(), false, unFillDates, mBottomSheet);
                    tableLayout.addView(viewRow);
                    i++;
                }

            }

        }
        if (i == 0) {
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one bottom-sheet row for a plan root. The row and its apply button are tagged with
     * the plan id, and the fill column shows "Yes" or "No". Apply dismisses the sheet and opens
     * the make-plan or filling screen with the reflect-old-plan option and that id as a string.
     */
    public View getOldPlanRow(final String type, final long plnID, boolean isFill, List<String> dates, final BottomSheetDialog mBottomSheet) {
        String fillText = "No";
        String dateText = "";
        String finalValue = "";
        if (isFill) {
            fillText = "Yes";
        }
        // Each date is followed by ",  ", so for dates A and B the text is "A,  B,  ".
        // Utils.replaceLast is then handed "," to drop the trailing separator's comma. An empty
        // list leaves the text empty.
        for (String date : dates) {
            dateText += date + ",  ";
        }
        if (dateText.length() > 0) {
            finalValue = Utils.replaceLast(dateText, ",", "");
        } else {
            finalValue = dateText;
        }
        View viewRow = getActivity().getLayoutInflater().inflate(R.layout.cell_eod_pld_plan_row, null);
        viewRow.setTag(plnID);
        TextView dateTextView = (TextView) viewRow.findViewById(R.id.dates);
        dateTextView.setText(finalValue);
        TextView fillTextView = (TextView) viewRow.findViewById(R.id.fill);
        fillTextView.setText(fillText);
        final Button button = (Button) viewRow.findViewById(R.id.apply);
        button.setTag(plnID);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheet.dismiss();
                if (type.equalsIgnoreCase(getString(R.string.Creat_Planned_Plan))) {
                    shwoPlanFragment(NourishConstants.EndOfDay.REFLECT_OLD_PLAN, String.valueOf(button.getTag()), "23:00");
                } else if (type.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    shwoEODFillingFragment(NourishConstants.EndOfDay.REFLECT_OLD_PLAN, String.valueOf(button.getTag()), "23:00");
                }
            }
        });
        return viewRow;
    }

    /**
     * Builds a bottom-sheet row for a recent end-of-day fill. Here the tag, and the "Plan ID"
     * argument, carry the day's standard-format date rather than a numeric plan id. The option
     * passed is REFLECT_OLD_EOD_FILL.
     */
    public View getEODRecentPlan(final String type, boolean isFill, String fillDate, final BottomSheetDialog mBottomSheet) {
        String fillText = "No";
        if (isFill) {
            fillText = "Yes";
        }
        View viewRow = getActivity().getLayoutInflater().inflate(R.layout.cell_eod_pld_plan_row, null);
        viewRow.setTag(fillDate);
        TextView dateTextView = (TextView) viewRow.findViewById(R.id.dates);
        dateTextView.setText(DateFormatOperation.converDateTimeFormat(fillDate, DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY));
        TextView fillTextView = (TextView) viewRow.findViewById(R.id.fill);
        fillTextView.setText(fillText);
        final Button button = (Button) viewRow.findViewById(R.id.apply);
        button.setTag(fillDate);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheet.dismiss();
                if (type.equalsIgnoreCase(getString(R.string.Creat_Planned_Plan))) {

                } else if (type.equalsIgnoreCase(getString(R.string.End_Of_Day_Filling))) {
                    shwoEODFillingFragment(NourishConstants.EndOfDay.REFLECT_OLD_EOD_FILL, String.valueOf(button.getTag()), "23:00");
                }
            }
        });
        return viewRow;
    }

    /**
     * Passes the plan option, plan id and sleep time as string arguments under literal keys, then
     * swaps the make-plan fragment into R.id.group on the back stack. Nothing happens when the
     * fragment manager is null, for example after detaching.
     */
    public void shwoPlanFragment(String type, String planID, String lastEntrySleepFormatTime) {
        EODMakePlanFragment fragment = new EODMakePlanFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Name", getString(R.string.Creat_Planned_Plan));
        arguments.putString("SleepTime", lastEntrySleepFormatTime);
        arguments.putString("Plan Option", type);
        arguments.putString("Plan ID", planID);
        fragment.setArguments(arguments);
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.group, fragment, NourishConstants.Tag.END_OF_DAY_MAKEPLAN_FRAGMENT);
            transaction.attach(fragment);
            transaction.addToBackStack(NourishConstants.Tag.END_OF_DAY_MAKEPLAN_FRAGMENT);
            transaction.commit();
        }
    }

    /**
     * Same argument keys and transaction steps as shwoPlanFragment, but it opens
     * EndOfDayFillingFragment under its own tag.
     */
    public void shwoEODFillingFragment(String type, String planID, String lastEntrySleepFormatTime) {
        EndOfDayFillingFragment fragment = new EndOfDayFillingFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Name", getString(R.string.End_Of_Day_Filling));
        arguments.putString("SleepTime", lastEntrySleepFormatTime);
        arguments.putString("Plan Option", type);
        arguments.putString("Plan ID", planID);
        fragment.setArguments(arguments);
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.group, fragment, NourishConstants.Tag.END_OF_DAY_FILLING_FRAGMENT);
            transaction.attach(fragment);
            transaction.addToBackStack(NourishConstants.Tag.END_OF_DAY_FILLING_FRAGMENT);
            transaction.commit();
        }
    }

    /**
     * Forwards the requested section time under the key "OPEN_SECTION_TIME", which differs from
     * the EXTRA_OPEN_SECTION_TIME key this fragment reads.
     */
    public void showPlanFragment(String slotTime) {
        EODPlanFragment fragment = new EODPlanFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Name", getString(R.string.Planned_Plan));
        arguments.putString("OPEN_SECTION_TIME", slotTime);
        fragment.setArguments(arguments);
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.group, fragment, NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT);
            transaction.attach(fragment);
            transaction.addToBackStack(NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT);
            transaction.commit();
        }
    }

    /**
     * Opens a picker for the day's wake-up time. The new value is saved only when it does not fall
     * inside a recorded sleep period. Each path that opens no picker re-enables update_time at
     * once, and caught NullPointerException or ArrayIndexOutOfBoundsException is recorded after
     * re-enabling.
     */
    private void updateWakeUpTimePicker() {
        try {
            final String dietId = NourishPreferences.getDietId(getContext());
            final String clinicId = NourishPreferences.getUserId(getContext());
            final String currentDate = NourishPreferences.getCurrentDate(getContext());
            if (!StringUtil.isNullOrEmpty(dietId)) {
                // Editing is allowed only while the preference date has no food entries. Otherwise
                // the user gets a toast explaining the rule.
                if (FoodEntry.getFoodEntryList(currentDate, dietId).size() == 0) {
                    final NourishData nourishData = NourishData.createNourishDataObject(currentDate, dietId, clinicId);
                    if (nourishData != null) {
                        // -1 marks "no stored time". If nothing was parsed, the picker starts at
                        // the current hour and minute instead.
                        int hrs = -1;
                        int min = -1;
                        if (!StringUtil.isNullOrEmpty(nourishData.wakeUpTime)) {
                            Date wakeUpDate = DateFormatOperation.getDateFromString(nourishData.wakeUpTime, DateFormatOperation.TIME_FORMAT_24_HOURS);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(wakeUpDate);
                            hrs = calendar.get(Calendar.HOUR_OF_DAY);
                            min = calendar.get(Calendar.MINUTE);
                        }

                        if (hrs == -1 || min == -1) {
                            hrs = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            min = Calendar.getInstance().get(Calendar.MINUTE);
                        }

                        TimePickerDialog mTimePicker;
                        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // Re-enabled as soon as a time is chosen, before the delayed task
                                // from onClick runs.
                                enableMainClick();

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                calendar.set(Calendar.MINUTE, selectedMinute);

                                NourishPreferences.isFbDateMatch(getContext());
                                UserSleepTime.getSleepEntryList(getContext());
                                // If the chosen time, combined with the preference date, falls
                                // within a recorded sleep period, a toast is shown, the sleep-time
                                // list opens and nothing is saved.
                                boolean checkBeforeSaveSleepTime = UserSleepTime.checkTimeBetweenSleepTime(
                                        currentDate, DateFormatOperation.TIME_FORMAT_24_HOURS.format(calendar.getTime()), DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, getContext());
                                if (checkBeforeSaveSleepTime) {
                                    ToastHelper.showLongMessage(getContext(), getString(R.string.InCorrect_WakeUp_Time) + "time");
                                    startActivity(new Intent(getContext(), UserSleepTimeListActivity.class));
                                    return;
                                }

                                // The time is written to the record created above and marked
                                // synced. It is also copied to the data field, so the header and
                                // later edits use the new value.
                                nourishData.wakeUpTime = DateFormatOperation.TIME_FORMAT_24_HOURS.format(calendar.getTime());
                                nourishData.synced = true;
                                nourishData.save();

                                data.wakeUpTime = nourishData.wakeUpTime;
                                data.save();
                                updateHeader(nourishData.wakeUpTime);

                                // Notifications are rescheduled only when the preference date is
                                // today, compared as standard-format strings ignoring case.
                                if (NourishPreferences.getCurrentDate(context).equalsIgnoreCase(DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime())))
                                    NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(getContext(), true);


                            }
                        }, hrs, min, false);
                        mTimePicker.setTitle("Update wake-up time");
                        // Dismissing without choosing a time also restores the clickable state.
                        mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                enableMainClick();
                            }
                        });
                        mTimePicker.show();
                        ToastHelper.showLongMessage(getContext(), "Update wake-up time");
                    }

                } else {
                    enableMainClick();
                    ToastHelper.showLongMessage(getContext(), "Wake time editable when food logs have no entry");
                }
            } else {
                enableMainClick();
            }
        } catch (NullPointerException el) {
            enableMainClick();
            FirebaseCrashlytics.getInstance().recordException(el);
        } catch (ArrayIndexOutOfBoundsException el) {
            enableMainClick();
            FirebaseCrashlytics.getInstance().recordException(el);
        }

    }

}
