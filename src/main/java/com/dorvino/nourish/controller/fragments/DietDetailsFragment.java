/*
 * Shows the current diet plan as three stacked panels of key/value rows plus three HTML text
 * blocks. Each resume rebuilds everything. The panels are emptied, then the diet's item list and
 * detail record are read by the diet id held in NourishPreferences, and one row view is inflated
 * per value through the addCell overloads. Prescribed food items fill the quota panel, and the
 * first detail record fills the summary panel, the HTML blocks and the info panel. The Weight
 * Check and Diet Change rows keep their value views in fields, so updateContent can change that
 * text later without a rebuild.
 */
package com.dorvino.nourish.controller.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.DietDetail;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DietDetailsFragment extends Fragment {

    /**
     * Receives one row per prescribed diet item and is emptied before each rebuild.
     */
    private LinearLayout mLinearLayoutQuota;
    /**
     * Summary receives the name, diet, age and date rows, and info receives the activity duration,
     * weight check and diet change rows; both are emptied along with the quota panel before each
     * rebuild.
     */
    private LinearLayout mLinearLayoutSummary, mLinearLayoutInfo;
    private HtmlTextView mFoodsToAvoid, mSwappingList, mGeneralInstructions;
    /**
     * Value views of the Weight Check and Diet Change rows, captured by addCell(String, String)
     * when it builds rows with those exact keys; null until the info panel has been built once.
     */
    private TextView mWeightCheck, mDietChange;


    public DietDetailsFragment() {

    }

    public static DietDetailsFragment newInstance() {
        DietDetailsFragment fragment = new DietDetailsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diet_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateDietDetailTab dereferences these fields, so it must not run before this method has
        // bound them.
        mFoodsToAvoid = (HtmlTextView) view.findViewById(R.id.food_to_avoid);
        mSwappingList = (HtmlTextView) view.findViewById(R.id.swapping_list);
        mGeneralInstructions = (HtmlTextView) view.findViewById(R.id.general_instructions);
        mLinearLayoutQuota = (LinearLayout) view.findViewById(R.id.meal_plan_quota);
        mLinearLayoutSummary = (LinearLayout) view.findViewById(R.id.meal_plan_summary);
        mLinearLayoutInfo = (LinearLayout) view.findViewById(R.id.general_info);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up preference and database changes made while the
        // fragment was not visible.
        updateDietDetailTab();
    }

    /**
     * Needs onViewCreated to have run, since it uses the bound layouts and HTML views, and an
     * attached activity, since getActivity() feeds both the preference reads and the row
     * inflation.
     */
    public void updateDietDetailTab() {
        mLinearLayoutInfo.removeAllViews();
        mLinearLayoutSummary.removeAllViews();
        mLinearLayoutQuota.removeAllViews();

        // Both queries use the same diet id from preferences; the detail list is used only through
        // its first element.
        List<DietDetail> dietDetails = DietDetail.find(DietDetail.class, "diet_id = ?", NourishPreferences.getDietId(getActivity()));

        List<DietItem> dietItemList = DietItem.getDietItemList(NourishPreferences.getDietId(getActivity()));

        if (dietItemList != null && dietItemList.size() > 0) {

            for (DietItem item : dietItemList) {
                // Items named "Other" and items not marked prescribed get no row; names are
                // compared exactly, so a differently cased "vegetables" or "snack" takes the plain
                // branch.
                if (!item.getFoodName().equals("Other") && item.getPrescribed() == true) {

                    if (item.getFoodName().equals("Vegetables")) {

                        // Commas become plus signs, a one-for-one swap that keeps the quantity's
                        // length, so the span below can find the " * " separator by offset;
                        // quantity "2,1" with unit "cup" gives "2+1 * cup", and the span covers
                        // indices 3 to 6, the " * ".
                        SpannableString s = new SpannableString(item.getQuantity().replace(",", "+") + " * " + item.getUnit());

                        s.setSpan(new ForegroundColorSpan(Color.GREEN), item.getQuantity().length(), item.getQuantity().length() + 3, 0);

                        mLinearLayoutQuota.addView(addCell(item.getFoodName(), s, item.getInfo()));

                    } else if (item.getFoodName().equals("Snack")) {

                        SpannableString s = new SpannableString("* " + item.getFoodName());

                        // Only the star at index 0 of "* Snack" is colored; the quantity and unit
                        // go unstyled into the value column.
                        s.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);

                        mLinearLayoutQuota.addView(addCell(s, item.getQuantity() + " " + item.getUnit(), item.getInfo()));

                    } else {

                        mLinearLayoutQuota.addView(addCell(item.getFoodName(), item.getQuantity() + " " + item.getUnit(), item.getInfo()));

                    }
                }
            }
        }


        if (dietDetails != null && dietDetails.size() > 0) {
            // Only the first matching detail record is shown, even if the query returns several.
            DietDetail dietDetail = dietDetails.get(0);
            mLinearLayoutSummary.addView(addCell("Name", NourishPreferences.getFirstName(getActivity()) + " " + NourishPreferences.getLastName(getActivity())));
            if (dietDetail.diet != null && !dietDetail.diet.equalsIgnoreCase("")) {
                mLinearLayoutSummary.addView(addCell("Diet", dietDetail.diet));
            } else {
                mLinearLayoutSummary.addView(addCell("Diet", "NA"));
            }

            // A non-empty date of birth takes priority, and the stored age field is used only when
            // dob is null or empty; getAge yields -1 when dob cannot be parsed.
            if (dietDetail.dob != null && !dietDetail.dob.equalsIgnoreCase("")) {
                mLinearLayoutSummary.addView(addCell("Age", String.valueOf(getAge(dietDetail.dob))));
            } else {
                mLinearLayoutSummary.addView(addCell("Age", String.valueOf(dietDetail.age)));
            }

            Calendar calendar = Calendar.getInstance();

            try {
                // A ParseException from the date formatting still adds the Date row, with "NA" as
                // its value.
                mLinearLayoutSummary.addView(addCell("Date", Utils.formatDateToDescriptiveDate(dietDetail.createdDate, DateFormatOperation.DATE_FORMAT_STANDARD, calendar, DateFormatOperation.getDateFormat("MMMM"))));
            } catch (ParseException e) {
                e.printStackTrace();
                mLinearLayoutSummary.addView(addCell("Date", "NA"));
            }

            // Null HTML fields become empty strings, so replaceAll and setHtmlFromString always
            // receive text.
            String avoidFood = dietDetail.foodsToAvoid != null ? dietDetail.foodsToAvoid : "";
            String swFood = dietDetail.swappingList != null ? dietDetail.swappingList : "";
            String genIns = dietDetail.generalInstructions != null ? dietDetail.generalInstructions : "";
            if (dietDetail != null) {
                // The Java literal is a backslash followed by a tab, a regex that matches a tab
                // character, so every tab is stripped before the HTML is rendered.
                String ins = avoidFood.replaceAll("\\\t", "");
                String ins_2 = swFood.replaceAll("\\\t", "");
                String ins_3 = genIns.replaceAll("\\\t", "");
                mFoodsToAvoid.setHtmlFromString(ins, false);
                mSwappingList.setHtmlFromString(ins_2, false);
                mGeneralInstructions.setHtmlFromString(ins_3, false);
            }

            // The info panel is built only when a detail record exists, and these rows go through
            // addCell(String, String), which captures the Weight Check and Diet Change value views
            // for updateContent.
            mLinearLayoutInfo.addView(addCell("Activity Duration", NourishPreferences.getActivityDuration(getActivity()) + " min"));
            mLinearLayoutInfo.addView(addCell("Weight Check", NourishPreferences.getNextWeightCheck(getActivity())));
            mLinearLayoutInfo.addView(addCell("Diet Change", NourishPreferences.getDietChangeOn(getActivity())));
        }

    }

    /**
     * The three-argument overloads share one shape: inflate a cell without a parent for the caller
     * to attach with addView, set key and value, and set and show extra_info only when info is
     * non-empty. They differ only in which side carries styled text.
     */
    private View addCell(SpannableString key, String value, String info) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_detail_cell, null);

        TextView textViewKey = (TextView) view.findViewById(R.id.key);
        TextView textViewValue = (TextView) view.findViewById(R.id.value);

        textViewKey.setText(key);
        textViewValue.setText(value);
        if (info != null && info.length() > 0) {
            TextView textViewInfo = (TextView) view.findViewById(R.id.extra_info);
            textViewInfo.setText(info);
            textViewInfo.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private View addCell(String key, SpannableString value, String info) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_detail_cell, null);

        TextView textViewKey = (TextView) view.findViewById(R.id.key);
        TextView textViewValue = (TextView) view.findViewById(R.id.value);

        textViewKey.setText(key);
        textViewValue.setText(value);

        if (info != null && info.length() > 0) {
            TextView textViewInfo = (TextView) view.findViewById(R.id.extra_info);
            textViewInfo.setText(info);
            textViewInfo.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private View addCell(String key, String value, String info) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_detail_cell, null);

        TextView textViewKey = (TextView) view.findViewById(R.id.key);
        TextView textViewValue = (TextView) view.findViewById(R.id.value);

        textViewKey.setText(key);
        textViewValue.setText(value);

        if (info != null && info.length() > 0) {
            TextView textViewInfo = (TextView) view.findViewById(R.id.extra_info);
            textViewInfo.setText(info);
            textViewInfo.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * The two-argument overloads never touch extra_info, so it keeps whatever visibility the cell
     * layout gives it.
     */
    private View addCell(SpannableString key, String value) {


        View view = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_detail_cell, null);
        TextView textViewKey = (TextView) view.findViewById(R.id.key);
        TextView textViewValue = (TextView) view.findViewById(R.id.value);


        textViewKey.setText(key);
        textViewValue.setText(value);

        return view;
    }
    private View addCell(String key, SpannableString value) {


        View view = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_detail_cell, null);
        TextView textViewKey = (TextView) view.findViewById(R.id.key);
        TextView textViewValue = (TextView) view.findViewById(R.id.value);


        textViewKey.setText(key);
        textViewValue.setText(value);

        return view;
    }

    private View addCell(String key, String value) {


        View view = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_detail_cell, null);
        TextView textViewKey = (TextView) view.findViewById(R.id.key);
        TextView textViewValue = (TextView) view.findViewById(R.id.value);

        // Only rows keyed exactly "Weight Check" or "Diet Change" are remembered, and each new row
        // with that key replaces the earlier reference.
        if (key.equals("Weight Check"))
            mWeightCheck = (TextView) view.findViewById(R.id.value);

        if (key.equals("Diet Change"))
            mDietChange = (TextView) view.findViewById(R.id.value);

        textViewKey.setText(key);


        textViewValue.setText(value);


        return view;
    }


    /**
     * Counts whole years from dob, parsed with DATE_FORMAT_STANDARD, to today, minus one when this
     * year's birthday has not yet arrived. Returns -1 when parsing fails or the result is
     * negative, as with a dob in the future.
     */
    public int getAge(String dob) {

        int age = -1;

        try {
            Date date = DateFormatOperation.DATE_FORMAT_STANDARD.parse(dob);


            GregorianCalendar cal = new GregorianCalendar();

            int y;

            int yearNow, monthNow, dayOfMonthNow;

            Calendar calDob = Calendar.getInstance();
            calDob.setTime(date);

            yearNow = cal.get(Calendar.YEAR);
            monthNow = cal.get(Calendar.MONTH);
            dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

            // cal is reused: the current year, month and day are read out first, then it is
            // overwritten with the birth date's fields, so those reads must stay before this call.
            cal.set(calDob.get(Calendar.YEAR), calDob.get(Calendar.MONTH), calDob.get(Calendar.DAY_OF_MONTH));

            y = yearNow - cal.get(Calendar.YEAR);

            // With a year difference of 30, a birth month later than the current one gives 29, and
            // the same month gives 29 only when the birth day is later than today's day, otherwise
            // 30.
            if (monthNow >= cal.get(Calendar.MONTH)) {

                if (monthNow == cal.get(Calendar.MONTH)) {
                    if (dayOfMonthNow < cal.get(Calendar.DAY_OF_MONTH)) {
                        y = y - 1;
                    }
                }

            } else {
                y = y - 1;
            }

            age = y;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (age < 0) {
            return -1;
        }

        return age;

    }

    /**
     * Reloads only the weight-check and diet-change texts from preferences and leaves the rest of
     * the tab as built; a row whose view was never captured is skipped.
     */
    public void updateContent() {

        if (mWeightCheck != null) {
            mWeightCheck.setText(NourishPreferences.getNextWeightCheck(getActivity()));
        }

        if (mDietChange != null) {
            mDietChange.setText(NourishPreferences.getDietChangeOn(getActivity()));
        }
    }
}
