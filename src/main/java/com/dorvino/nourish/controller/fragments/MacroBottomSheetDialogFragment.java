/*
 * Shows a bottom sheet summarising how much of a daily food quota a meal plan uses. onCreate reads
 * five integer percentages and a map of food names to remaining quota from the fragment arguments.
 * onViewCreated then colours and fills one large and four small progress bars, writes the
 * percentage labels and heading, and builds the remaining-quota list. Each bar's colour comes from
 * comparing its percentage with a per-bar lower limit and with 100. The list is built from a copy
 * of the map into the LinearLayout remQuotaItemLY, with a header row followed by one
 * RelativeLayout row per listed food.
 */
package com.dorvino.nourish.controller.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MacroBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "MacroBottomSheetDialogF";

    /**
     * Lower bounds, in percent, of the green range for each bar: a value below its limit is drawn
     * yellow, one above 100 orange, and anything from the limit to 100 green. PLAN_AVG_LMT applies
     * to the large daily-quota bar, the others to the four nutrient bars.
     */
    public static final int PLAN_AVG_LMT = 70;
    public static final int PRO_AVG_LMT = 75;
    public static final int FAT_AVG_LMT = 50;
    public static final int CAB_AVG_LMT = 75;
    public static final int FIB_AVG_LMT = 75;
    /**
     * Argument keys read in onCreate. REM_FOOD_ITEM_MAP holds a serialized HashMap of food name to
     * remaining quota, and the other five hold int percentages.
     */
    public static final String REM_FOOD_ITEM_MAP = "REM_FOOD_ITEM_MAP";
    public static final String DAILY_QUOTA_PERCENTAGE = "DAILY_QUOTA_PERCENTAGE";
    public static final String PROTEIN = "PROTEIN";
    public static final String FAT = "FAT";
    public static final String CARBS = "CARBS";
    public static final String FIBER = "FIBER";
    /**
     * Set in onCreate from getActivity and used later for drawables, dp conversion and new views,
     * so it is only meaningful while the fragment is attached.
     */
    private Context activityContext;
    private TextView heading1;
    private LinearLayout remQuotaItemLY;

    private TextView dailyQuotaPercentageTV;
    private TextView proteinPercentageTV;
    private TextView fatPercentageTV;
    private TextView carbsPercentageTV;
    private TextView fiberPercentageTV;

    private ProgressBar dailyQuotaPB;
    private ProgressBar proteinPB;
    private ProgressBar fatPB;
    private ProgressBar carbsPB;
    private ProgressBar fiberPB;
    /**
     * Food name to remaining quota, as passed in; stays null when the fragment has no arguments.
     */
    private HashMap<String, Float> foodWithItem;
    /**
     * Each percentage defaults to 0 when there are no arguments or its key is absent.
     */
    private int dailyQuotaPercentage = 0;
    private int proteinPercentage = 0;
    private int fatPercentage = 0;
    private int carbsPercentage = 0;
    private int fiberPercentage = 0;

    /**
     * The framework recreates fragments through this constructor, so all input has to come through
     * the arguments Bundle rather than constructor parameters.
     */
    public MacroBottomSheetDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = getActivity();
        // Without arguments every percentage stays 0 and foodWithItem stays null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            // A stored value of another class makes this cast throw ClassCastException; the key
            // and value types inside the map are not checked here.
            foodWithItem = (HashMap<String, Float>) args.getSerializable(REM_FOOD_ITEM_MAP);
            dailyQuotaPercentage = args.getInt(DAILY_QUOTA_PERCENTAGE,0);
            proteinPercentage = args.getInt(PROTEIN, 0);
            carbsPercentage = args.getInt(CARBS, 0);
            fatPercentage = args.getInt(FAT, 0);
            fiberPercentage = args.getInt(FIBER, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.macro_bottom_sheet_layout, container, false);
    }

    /**
     * Runs after onCreate, so the percentages and the map are already read. Views are looked up
     * first because the helpers below write to them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        remQuotaItemLY = view.findViewById(R.id.remQuotaItemLY);
        dailyQuotaPB = view.findViewById(R.id.dailyQuotaPB);
        proteinPB = view.findViewById(R.id.proteinPB);
        fatPB = view.findViewById(R.id.fatPB);
        carbsPB = view.findViewById(R.id.carbsPB);
        fiberPB = view.findViewById(R.id.fiberPB);

        dailyQuotaPercentageTV = view.findViewById(R.id.dailyQuotaPercentageTV);
        proteinPercentageTV = view.findViewById(R.id.proteinPercentageTV);
        fatPercentageTV = view.findViewById(R.id.fatPercentageTV);
        carbsPercentageTV = view.findViewById(R.id.carbsPercentageTV);
        fiberPercentageTV = view.findViewById(R.id.fiberPercentageTV);

        heading1 = view.findViewById(R.id.heading1);

        // The daily bar uses the large drawables and PLAN_AVG_LMT; the four nutrient bars use the
        // standard drawables with their own limits.
        setBigProgress(dailyQuotaPB,dailyQuotaPercentage,PLAN_AVG_LMT);
        setProgress(proteinPB,proteinPercentage,PRO_AVG_LMT);
        setProgress(fatPB,fatPercentage,FAT_AVG_LMT);
        setProgress(carbsPB,carbsPercentage,CAB_AVG_LMT);
        setProgress(fiberPB,fiberPercentage,FIB_AVG_LMT);

        // The daily number is set on its label but hidden; the heading below shows the same value
        // instead.
        dailyQuotaPercentageTV.setText(String.valueOf(dailyQuotaPercentage));
        dailyQuotaPercentageTV.setVisibility(View.INVISIBLE);
        proteinPercentageTV.setText(String.valueOf(proteinPercentage)+"%");
        fatPercentageTV.setText(String.valueOf(fatPercentage)+"%");
        carbsPercentageTV.setText(String.valueOf(carbsPercentage)+"%");
        fiberPercentageTV.setText(String.valueOf(fiberPercentage)+"%");

        // For example, a dailyQuotaPercentage of 85 gives "This meal plan uses 85% of your daily
        // food quota."
        heading1.setText("This meal plan uses "+dailyQuotaPercentage+"% of your daily food quota.");

        updateQuotaItemList(foodWithItem,remQuotaItemLY,activityContext);
    }

    /**
     * Picks the drawable before setting progress. The below-limit test runs first, so with a limit
     * of 75 a value of 60 is yellow, 80 is green and 120 is orange. Values above 100 are passed to
     * the bar unchanged.
     */
    private void setProgress(ProgressBar progressBar, int progressPercentage, int avgLimit){
        if(progressPercentage<avgLimit) {
            progressBar.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.yellow_progress_bar));
        } else if(progressPercentage>100){
            progressBar.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.orange_progress_bar));
        } else {
            progressBar.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.green_progress_bar));
        }

        // The animated setProgress overload exists only from API 24 on, so older devices jump
        // straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progressPercentage, true);
        } else{
            // for versions below Android N (24) only update immediately
            progressBar.setProgress(progressPercentage);
        }
    }

    /**
     * Same thresholds and API split as setProgress, but with the larger drawables used for the
     * daily-quota bar.
     */
    private void setBigProgress(ProgressBar progressBar, int progressPercentage, int avgLimit){
        if(progressPercentage<avgLimit) {
            progressBar.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.yellow_progress_bar_big));
        } else if(progressPercentage>100){
            progressBar.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.orange_progress_bar_big));
        } else {
            progressBar.setProgressDrawable(activityContext.getResources().getDrawable(R.drawable.green_progress_bar_big));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progressPercentage, true);
        } else{
            // for versions below Android N (24) only update immediately
            progressBar.setProgress(progressPercentage);
        }
    }

    /**
     * Appends a header row, then one row for each food that is not in the snack, vegetable or milk
     * arrays and has a remaining quota above 0, and finally a notice if no food qualified. The
     * layout is not cleared first, so rows are added after whatever it already holds.
     */
    private void updateQuotaItemList(HashMap<String, Float> itemWithQuota,LinearLayout remQuotaItemLY, Context context){
        synchronized(remQuotaItemLY) {
            // Pixel sizes are converted from dp once per call so every row shares the same values.
            int padding = Utils.convertDpToPixels(context, 3);
            int strokeWidth = Utils.convertDpToPixels(context, 3);
            int quotaWidth = Utils.convertDpToPixels(context, 200);
            int backgroundColor = ContextCompat.getColor(getActivity(), R.color.gray_300);
            int fontColorWhite = ContextCompat.getColor(getActivity(), R.color.white);
            int fontColorBlack = ContextCompat.getColor(getActivity(), android.R.color.black);
            int strokeLineColor = ContextCompat.getColor(getActivity(), android.R.color.darker_gray);
            // Create a new GradientDrawable for the background
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            bgShape.setShape(GradientDrawable.RECTANGLE);
            bgShape.setColor(backgroundColor);
            bgShape.setStroke(strokeWidth, 0);
            bgShape.setCornerRadius(padding);

            int buttonPadding = Utils.convertDpToPixels(context, 8);
            int leftPadding = Utils.convertDpToPixels(context, 48);

            // Create a new LinearLayout.LayoutParams for the LinearLayout
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(leftPadding, 0, 0, 0);
            LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View strokeLine = new View(context);
            // Create a new LinearLayout.LayoutParams for the View
            LinearLayout.LayoutParams sViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPixels(activityContext, 1));
            strokeLine.setLayoutParams(sViewParams);
            strokeLine.setBackgroundColor(strokeLineColor);

            // itemWithQuota must not be null, because the HashMap copy constructor rejects null.
            // HashMap iteration order is unspecified, so row numbers do not follow any particular
            // order of the foods.
            Iterator it = new HashMap<>(itemWithQuota).entrySet().iterator();
            // Counts only the rows actually listed; it numbers each row and decides whether the
            // finished notice is shown.
            int counter = 0;
            // The header row goes in before any food row, so it appears even when no food is
            // listed.
            remQuotaItemLY.addView(getItemView(activityContext,buttonPadding,quotaWidth,"Sr. No.","Food Name","Quota Remaining"));
            while (it.hasNext()) {
                Map.Entry mapElement = (Map.Entry) it.next();
                float remQuota = (float) mapElement.getValue();
                // Foods named in any of the three FoodDiaryArrays lists are skipped whatever their
                // quota, matched by equals on the exact name. Any other food is listed only when
                // its remaining quota is positive, so 0 or a negative value is skipped too.
                if (Arrays.asList(FoodDiaryArrays.snakItem).contains(mapElement.getKey())
                        || Arrays.asList(FoodDiaryArrays.vegetableItems).contains(mapElement.getKey())
                        || Arrays.asList(FoodDiaryArrays.milkItems).contains(mapElement.getKey())
                ){
                    // this element is not to be added to quota remaining.
                }else if(remQuota>0f) {
                    // this is for other items
                    TextView remQuotaItem = new TextView(context);
                    remQuotaItem.setLayoutParams(cellParams);
                    // The counter is incremented before the text is built, so the first listed
                    // food is numbered 1.
                    counter++;
                    String text = counter+".\t" + mapElement.getKey()+"\t"+remQuota;
                    remQuotaItem.setText(text);
                    remQuotaItem.setGravity(Gravity.CENTER_VERTICAL);
                    remQuotaItem.setBackground(bgShape);
                    remQuotaItem.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    if (Build.VERSION.SDK_INT < 23) {
                        remQuotaItem.setTextAppearance(context, android.R.style.TextAppearance_Small);
                    } else {
                        remQuotaItem.setTextAppearance(android.R.style.TextAppearance_Small);
                    }

                    // The quota column shows the value as Float.toString renders it, so 2.5
                    // appears as "2.5" and 3 as "3.0".
                    remQuotaItemLY.addView(getItemView(activityContext,buttonPadding,quotaWidth,String.valueOf(counter),String.valueOf(mapElement.getKey()),String.valueOf(mapElement.getValue())));
                }
                // Every entry is removed, whether it was listed or skipped. Only a copy is
                // emptied, so the passed map keeps its entries for a later call.
                it.remove(); // drops the processed entry from the map
            }

            // counter stays 0 when the map was empty or every entry was skipped, leaving only the
            // header above this notice.
            if (counter == 0){
                // no item left: show the daily quota finished text.
                TextView defaultRemQuotaItem = new TextView(context);
                defaultRemQuotaItem.setLayoutParams(headingParams);
                defaultRemQuotaItem.setText("Daily Quota Finised");
                defaultRemQuotaItem.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                if (Build.VERSION.SDK_INT < 23) {
                    defaultRemQuotaItem.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                } else {
                    defaultRemQuotaItem.setTextAppearance(android.R.style.TextAppearance_Medium);
                }
                remQuotaItemLY.addView(defaultRemQuotaItem);
            }
        } // end of synchronized block
    }

    /**
     * Builds one row with a left-aligned name view and a right-aligned quota view, each with small
     * text and buttonPadding on every side. It is used both for the header, with column titles as
     * the text, and for each food row.
     */
    private RelativeLayout getItemView(Context context, int buttonPadding, int quotaWidth,String sNo, String foodItem, String remQuota){
        // Create new RelativeLayout.LayoutParams for the views to be added to RelativeLayout
        RelativeLayout.LayoutParams sNoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sNoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams fItemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fItemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The fixed width (200 dp from the caller) keeps the quota column aligned across rows
        // regardless of text length.
        RelativeLayout.LayoutParams fQuotaParams = new RelativeLayout.LayoutParams(quotaWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fQuotaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        TextView sNoTV = new TextView(context);
        sNoTV.setText(sNo);
        sNoTV.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        sNoTV.setLayoutParams(sNoParams);
        sNoTV.setGravity(Gravity.CENTER);

        TextView foodItemTV = new TextView(context);
        foodItemTV.setText(foodItem);
        foodItemTV.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        foodItemTV.setLayoutParams(fItemParams);
        foodItemTV.setGravity(Gravity.LEFT);

        TextView foodQuotaTV = new TextView(context);
        foodQuotaTV.setText(remQuota);
        foodQuotaTV.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        foodQuotaTV.setLayoutParams(fQuotaParams);
        foodQuotaTV.setGravity(Gravity.CENTER);


        // The single-argument setTextAppearance exists only from API 23, so older versions need
        // the Context overload.
        if (Build.VERSION.SDK_INT < 23) {
            foodQuotaTV.setTextAppearance(context, android.R.style.TextAppearance_Small);
            foodItemTV.setTextAppearance(context, android.R.style.TextAppearance_Small);
            sNoTV.setTextAppearance(context, android.R.style.TextAppearance_Small);

        } else {
            foodQuotaTV.setTextAppearance(android.R.style.TextAppearance_Small);
            foodItemTV.setTextAppearance(android.R.style.TextAppearance_Small);
            sNoTV.setTextAppearance(android.R.style.TextAppearance_Small);
        }

        // MATCH_PARENT width lets ALIGN_PARENT_RIGHT place the quota at the far right edge of the
        // list.
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout relRow = new RelativeLayout(context);
        relRow.setLayoutParams(rowParams);
        relRow.addView(foodItemTV);
        relRow.addView(foodQuotaTV);

        return relRow;

    }

}
