/*
 * Drives a list in which each section row (EODSection) is directly followed by a content row
 * (EODContent), and lets the user edit the content row's food entries in place. getView binds
 * section rows to a colored summary of selected foods. It binds content rows to a table of food
 * rows built by insertRecord, a meal-type spinner filled by updateSpinnerData, and a button that
 * opens a bottom sheet of stored meal combinations. Each food row's buttons find their
 * EODFoodLogData by food name, change it, tell the host through AdapterCallback and call
 * notifyDataSetChanged, so every row is rebuilt from the shared items list. undoItemsList collects
 * entries turned on or moved here, and showPopupMenu leaves the chosen row and food in fields that
 * MyMenuItemClickListener reads later.
 */
package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.EODContent;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Also registered as a spinner listener and Cloneable; the rows it binds read and write the
 * EODSection and EODContent objects held in items, so the host sees every change on its own
 * objects.
 */
public class EODListAdapter extends ArrayAdapter<CellContentTypeInterface> implements AdapterView.OnItemSelectedListener, Cloneable {

    static final String TAG = "EODListAdapter";

    private Context context;
    /**
     * Holds sections and contents in display order, and every content must sit right after its
     * section, because content rows read items.get(position - 1) as their EODSection. The same
     * list is handed to the base ArrayAdapter, so the row count follows changes made through this
     * field.
     */
    private List<CellContentTypeInterface> items;
    private LayoutInflater inflater;
    /**
     * Kept as a field so the move-target rows, whose listeners are attached before the dialog is
     * built, can dismiss the dialog that is created and shown afterwards.
     */
    private AlertDialog alertDialogAndroid = null;
    /**
     * Attached in getView to every view referenced by a section row's edit_time_group.
     */
    private View.OnClickListener mEditTimeListene;
    /**
     * Attached to the add-new-food view of each content row.
     */
    private View.OnClickListener mAddClickListener;
    /**
     * Attached to the delete icon of each section row.
     */
    private View.OnClickListener mDeleteClickListener;
    /**
     * Rebuilt by updateSpinnerData on each content-row bind and then set on that row's spinner, so
     * it only holds the choices of the row bound last.
     */
    private ArrayAdapter<String> mealTypeDataAdapter;
    /**
     * Food name of the row whose more-menu was opened last; read by MyMenuItemClickListener to
     * find the entry to move or delete.
     */
    private String foodName;
    /**
     * List position of the content row whose more-menu was opened last; used together with
     * foodName.
     */
    private int itemPosition;
    /**
     * Compared with the Planned_Plan string to decide whether a content row shows its record
     * action.
     */
    private String EODType;
    /**
     * Maximum quantity per food name; a food with no key falls back to 5 in the picker and in the
     * add button.
     */
    private HashMap<String, Float> quantityLimit;
    private AdapterCallback mAdapterCallback;
    /**
     * Entries turned on with the select button or moved to another section; removed again when
     * unselected, deleted or replaced by a meal combination.
     */
    private List<EODFoodLogData> undoItemsList;


    /**
     * Implemented by the host to hear about every change made through this adapter's rows and
     * dialogs.
     */
    public interface AdapterCallback {

        /**
         * Called after a select toggle, a delete, a move and a meal-combination choice, including
         * when that choice fails with an exception.
         */
        public void onMethodCallback();

        /**
         * Called when the spinner of a content row settles on any value other than "--select--",
         * with the section before that row and the row's position.
         */
        public void onMealTypeChange(EODSection section, EODContent eodContent, String mealType, int position);

        /**
         * Called after a meal combination has replaced the content's food list, mealName and
         * label.
         */
        public void onMealNameChange(EODContent content);

        /**
         * Called after the add button raised a quantity by one step within the allowed limit.
         */
        public void onItemQuantityAdd(EODFoodLogData data);

        /**
         * Called after the subtract button lowered a quantity by one step without going below
         * zero.
         */
        public void onItemQuantityMinus(EODFoodLogData data);

        /**
         * Called when the picker's Done button sets a different quantity; isAdd is true when the
         * new value is larger.
         */
        public void onQuantityChange(EODFoodLogData data, boolean isAdd);

        /**
         * Called when the record action of a content row is tapped and its section is not yet a
         * record.
         */
        public void onRecord(EODSection record);

        /**
         * Called only from a food row's own delete button, not from the popup menu's delete.
         */
        public void onDeleteItem(EODSection section);

        /**
         * Called only from a food row's own move button, with the target section; the popup menu's
         * move does not call it.
         */
        public void onMoveItem(EODSection section);
    }

    /**
     * Keeps the listeners, type and limits for later binding; limit may be null or empty, in which
     * case limits for all foods are loaded through FoodUtility.
     */
    public EODListAdapter(Context context, List<CellContentTypeInterface> items, View.OnClickListener mEditTimeListene, View.OnClickListener mAddClickListener, View.OnClickListener mDeleteClickListener, AdapterCallback adapterCallback, String eodType, HashMap<String, Float> limit) {
        // The resource ids are -1 because getView inflates its own layouts for both row types.
        super(context, -1, -1, items);
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mEditTimeListene = mEditTimeListene;
        this.mAddClickListener = mAddClickListener;
        this.mDeleteClickListener = mDeleteClickListener;
        this.EODType = eodType;
        this.quantityLimit = limit;
        if (quantityLimit == null || quantityLimit.size() == 0)
            this.quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(this.context);
        try {
            //set the listener
            this.mAdapterCallback = adapterCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
        // Starts empty for each adapter and is filled only by user actions on the rows.
        this.undoItemsList = new ArrayList<>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int getViewTypeCount() {
        // Two types of views: section rows and content rows
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isSection() ? 0 : 1;
    }

    /**
     * Inserts into the shared list without refreshing; callers need to call notifyDataSetChanged
     * afterwards and keep each content directly after its section.
     */
    public void addAt(CellContentTypeInterface interface_type, int pos) {
        items.add(pos, interface_type);
    }

    /**
     * Returns the live list, so the host sees later changes and can change what this adapter
     * holds.
     */
    public List<EODFoodLogData> getUndoItemsList() {
        return undoItemsList;
    }

    /**
     * Returns the same list the adapter renders, not a copy.
     */
    public List<CellContentTypeInterface> getAllItems() {
        return this.items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Check if an existing view is being reused, otherwise inflate the view
        // Type depends on row position
        // Section row
        if (type == 0) {
            final SectionViewHolder mSectionViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_eod_section, parent, false);

                mSectionViewHolder = new SectionViewHolder();
                mSectionViewHolder.mainLayout = convertView.findViewById(R.id.mainLayout);
                mSectionViewHolder.sectionTitle = convertView.findViewById(R.id.title);

                mSectionViewHolder.sectionMealName = convertView.findViewById(R.id.meal_name);
                mSectionViewHolder.sectionMealItems = convertView.findViewById(R.id.meal_items);

                mSectionViewHolder.sectionTimeHint = convertView.findViewById(R.id.sectionTimeHint);
                mSectionViewHolder.sectionTime = convertView.findViewById(R.id.time);
                mSectionViewHolder.arrow = convertView.findViewById(R.id.cell_expansion_indicator);
                mSectionViewHolder.globalTimeEditLy = convertView.findViewById(R.id.globalTimeEdit);
                mSectionViewHolder.cell_delete = convertView.findViewById(R.id.cell_delete);
                mSectionViewHolder.editTimeGroup = convertView.findViewById(R.id.edit_time_group);
                // The listener goes on each referenced view individually, since a ConstraintLayout
                // Group only groups visibility and does not forward clicks.
                int[] list = mSectionViewHolder.editTimeGroup.getReferencedIds();

                for (int id : list) {
                    convertView.findViewById(id).setOnClickListener(mEditTimeListene);
                }
                mSectionViewHolder.cell_delete.setOnClickListener(mDeleteClickListener);

                // The holder is stored once per inflated view so recycled views skip the
                // findViewById lookups.
                convertView.setTag(mSectionViewHolder);
            } else {
                mSectionViewHolder = (SectionViewHolder) convertView.getTag();
            }

            // An expanded section hides its delete icon and shows the collapse arrow; a collapsed
            // one shows the delete icon and the expand arrow.
            EODSection section = (EODSection) items.get(position);
            if(section.isCellExpanded()){
                mSectionViewHolder.arrow.setImageResource(R.drawable.ic_collapse);
                mSectionViewHolder.cell_delete.setVisibility(View.GONE);
            }else {
                mSectionViewHolder.arrow.setImageResource(R.drawable.ic_expand);
                mSectionViewHolder.cell_delete.setVisibility(View.VISIBLE);
            }
            // Marks sections edited so far with a different background.
            if (section.isTillEdited())
                mSectionViewHolder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.eod_section_select_bg));
            else
                mSectionViewHolder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.eod_section_bg));

            // Runs after the expanded and edited checks, so a recorded section always ends with
            // the grey border and hidden delete icon and arrow, whatever those checks set.
            if(section.isRecord()){
                mSectionViewHolder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.standard_grey_border_bg));
                mSectionViewHolder.cell_delete.setVisibility(View.INVISIBLE);
                mSectionViewHolder.arrow.setVisibility(View.INVISIBLE);
            }else
                mSectionViewHolder.arrow.setVisibility(View.VISIBLE);

            mSectionViewHolder.sectionTime.setText(section.time);
            mSectionViewHolder.sectionTitle.setText(section.title);
            // Built only to detect whether any entry is selected; the visible text is the colored
            // CharSequence assembled next to it.
            String foodItems = "(";
            CharSequence text = "";
            // Reads the first content of the section, so every section needs at least one content;
            // only entries with select status 1 are listed.
            for(EODFoodLogData data : section.contents.get(0).foodLogList){
                if(data.getSelectStatus() == 1) {
                    foodItems = foodItems + data.getFoodName() + " : " + data.getFoodQuantity() + ", ";
                    int color;
                    // A quantity above zero is shown in green and zero or less in red; for example
                    // "Rice : 0.0, " turns red.
                    if(Float.valueOf(data.getFoodQuantity()) > 0)
                        color = ContextCompat.getColor(getContext(), android.R.color.holo_green_dark);
                    else
                        color = ContextCompat.getColor(getContext(), R.color.red);
                    CharSequence black = getSpanableString(data.getFoodName() + " : " + data.getFoodQuantity() + ", ", color);
                    text = TextUtils.concat(text, black);
                }
            }
            foodItems = foodItems + ")";
            // "()" means no entry was selected, so a fixed orange message replaces the summary.
            if (foodItems.equalsIgnoreCase("()")) {
                mSectionViewHolder.sectionMealItems.setText("(No Foods Selected)");
                // This sets the orange color on the holder, and the other branch does not reset
                // it, so a recycled view may keep it.
                mSectionViewHolder.sectionMealItems.setTextColor(context.getResources().getColor(R.color.orange));
            } else
                mSectionViewHolder.sectionMealItems.setText(text);
            // An empty label falls back to the default label constant.
            mSectionViewHolder.sectionMealName.setText(section.label.equalsIgnoreCase("") ? NourishConstants.EndOfDay.DEFAULT_LABEL : section.label);

        }
        // Content row
        else if (type == 1) {
            final ContentViewHolder contentViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_eod_content, parent, false);
                contentViewHolder = new ContentViewHolder();
                contentViewHolder.recordSection = convertView.findViewById(R.id.recordSection);
                contentViewHolder.tableLayout = convertView.findViewById(R.id.tableLayout);
                contentViewHolder.mealTypeSpinner = convertView.findViewById(R.id.mealTypeSpinner);
                contentViewHolder.selectMeal = convertView.findViewById(R.id.selectMeal);
                contentViewHolder.addNewFoodTv = convertView.findViewById(R.id.addNewFood);
                contentViewHolder.addNewFoodTv.setOnClickListener(mAddClickListener);
                convertView.setTag(contentViewHolder);
            } else {
                contentViewHolder = (ContentViewHolder) convertView.getTag();
            }
            // Takes the section from the row above, so a content row at position 0 or after
            // another content would fail the cast or the index.
            final EODSection contentSection = (EODSection) items.get(position - 1);
            final EODContent content = (EODContent) items.get(position);
            // The record action is offered only for the Planned_Plan type and only while the
            // section is not yet a record.
            if (EODType.equalsIgnoreCase(context.getString(R.string.Planned_Plan)) && !contentSection.isRecord())
                contentViewHolder.recordSection.setVisibility(View.VISIBLE);
            else
                contentViewHolder.recordSection.setVisibility(View.INVISIBLE);
            // Clears the rows left from a recycled view before adding one row per food entry of
            // this content.
            contentViewHolder.tableLayout.removeAllViews();

            for (EODFoodLogData data : content.foodLogList) {
                contentViewHolder.tableLayout.addView(insertRecord(data.getFoodName(), data.getFoodQuantity(), data.getFoodName(), position));
            }

            // The row's position is kept in the view tag for code that only has the view.
            contentViewHolder.mealTypeSpinner.setTag(position);
            // Refills mealTypeDataAdapter from this content's meal type and time, so it must run
            // before the adapter is set on the spinner.
            updateSpinnerData(content.mealType, content.time);
            contentViewHolder.mealTypeSpinner.setAdapter(mealTypeDataAdapter);
            // getPosition returns -1 when the content's meal type is not among the computed
            // choices.
            int spinnerPosition = mealTypeDataAdapter.getPosition(content.mealType);
            contentViewHolder.mealTypeSpinner.setSelection(spinnerPosition);
            contentViewHolder.selectMeal.setTag(position);
            contentViewHolder.selectMeal.setText(((EODSection) items.get(position - 1)).label.equalsIgnoreCase("") ? NourishConstants.EndOfDay.DEFAULT_LABEL : ((EODSection) items.get(position - 1)).label);
            // A new listener is set on every bind so it captures this row's section rather than
            // the one a recycled view was last bound to.
            contentViewHolder.recordSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!contentSection.isRecord() && mAdapterCallback != null)
                        mAdapterCallback.onRecord(contentSection);
                }
            });
            contentViewHolder.selectMeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder and position are passed so the chosen combination can redraw this
                    // row's table directly.
                    openMealCombBottomSheet(content, contentViewHolder, position);
                }
            });

            // Set after setSelection on each bind, and it reads the section again from items at
            // click time.
            contentViewHolder.mealTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The "--select--" placeholder is ignored so no meal-type change is reported
                    // for it.
                    if (!contentViewHolder.mealTypeSpinner.getSelectedItem().equals("--select--")) {
                        EODSection mSection = (EODSection) items.get(position - 1);
                        if (mAdapterCallback != null)
                            mAdapterCallback.onMealTypeChange(mSection, content, (String) adapterView.getItemAtPosition(i), position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            return super.getView(position, convertView, parent);
        }
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Lists every stored meal combination for the current diet id and the content's meal type,
     * each with its items and quantities, and on a pick replaces the content's foods with that
     * combination's items.
     */
    private void openMealCombBottomSheet(final EODContent content, ContentViewHolder contentViewHolder, final int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.select_meal_type_layout, null);
        //Set the custom view to the dialog
        bottomSheetDialog.setContentView(dialogView);
        TableLayout mTableLayout = dialogView.findViewById(R.id.selectMealTypeTL);
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        // Rows are matched on the diet id from preferences and the content's meal type, so another
        // diet's combinations never appear.
        List<SmartDiaryGridData> foodGridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and meal_type = ?", NourishPreferences.getDietId(getContext()), content.mealType);
        for (SmartDiaryGridData gridData : foodGridDataList) {
            // Combinations whose name contains the DEFAULT_ALTER constant are left out of the
            // sheet.
            if (!gridData.getMealName().contains(NourishConstants.SmartDiary.DEFAULT_ALTER)) {
                String mealName = "";
                // Builds the preview text with one "item :   quantity" line per detail row,
                // ordered by priority.
                List<SmartDiaryDetailData> list = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC")
                        .where("diet_id = ? and meal_type = ? and meal_name = ?",
                                new String[]{NourishPreferences.getDietId(getContext()), content.mealType, gridData.mealName})
                        .list();
                for (SmartDiaryDetailData detailsGridData : list) {
                    mealName = mealName + detailsGridData.getItemName() + " :   " + String.valueOf(detailsGridData.getQuantity()) + "\n";
                }
                View mealRowView = inflater.inflate(R.layout.cell_select_meal_type, null);
                // The meal name is kept in the tag, and the click reads it back instead of the
                // label, because the label may be empty and replaced by the default text.
                mealRowView.setTag(gridData.mealName);
                mealRowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String selectedMealName = String.valueOf(mealRowView.getTag());
                        bottomSheetDialog.dismiss();
                        try {
                            // Reads the content and section again from items, so the replacement
                            // lands on whatever sits at that position when the row is tapped.
                            EODContent eodContent = (EODContent) items.get(position);
                            EODSection eodSection = (EODSection) items.get(position - 1);
                            // Entries of the old list are dropped from undoItemsList before the
                            // list is cleared, so it holds no entries that are no longer shown.
                            for (EODFoodLogData data : eodContent.foodLogList) {
                                if (undoItemsList.contains(data))
                                    undoItemsList.remove(data);
                            }
                            eodContent.foodLogList.clear();
                            eodContent.mealName = selectedMealName;
                            eodSection.mealName = selectedMealName;
                            List<SmartDiaryGridData> gridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and meal_type = ? and meal_name = ?",
                                    NourishPreferences.getDietId(getContext()), eodContent.mealType, selectedMealName);
                            // The section label is copied from the first matching combination row;
                            // with no match the old label stays.
                            if (gridDataList.size() > 0)
                                eodSection.label = gridDataList.get(0).labelName;
                            List<EODFoodLogData> foodlist = new ArrayList<>();
                            List<SmartDiaryDetailData> newList = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC")
                                    .where("diet_id = ? and meal_type = ? and meal_name = ?",
                                            new String[]{NourishPreferences.getDietId(getContext()), eodContent.mealType, selectedMealName})
                                    .list();
                            // New entries take their quantity from the detail row, twice as a
                            // string, and the content's time.
                            for (SmartDiaryDetailData dd : newList) {
                                EODFoodLogData data = new EODFoodLogData(dd.getDietId(), dd.getItemId(), dd.getItemName(), String.valueOf(dd.getQuantity()), dd.getPriority(), dd.getMealType(), dd.getMealName(), eodContent.time, 1, dd.getCategory(), dd.getOther(), String.valueOf(dd.getQuantity()));
                                foodlist.add(data);
                            }
                            eodContent.foodLogList = foodlist;
                            // Redraws the table on the passed holder at once, before
                            // notifyDataSetChanged rebinds the whole list.
                            contentViewHolder.tableLayout.removeAllViews();
                            for (EODFoodLogData data : eodContent.foodLogList) {
                                contentViewHolder.tableLayout.addView(insertRecord(data.getFoodName(), data.getFoodQuantity(), data.getFoodName(), position));
                            }
                            // Refreshes the whole list, so the section row above shows the new
                            // label and summary too.
                            notifyDataSetChanged();
                            if (mAdapterCallback != null)
                                mAdapterCallback.onMealNameChange(eodContent);
                        } catch (IndexOutOfBoundsException ex) {
                            Log.e(TAG, ex.getMessage());
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage());
                        }
                        // Runs after the try block, so the host is notified even when the
                        // replacement failed and was only logged.
                        if (mAdapterCallback != null)
                            mAdapterCallback.onMethodCallback();
                    }
                });
                ((TextView) mealRowView.findViewById(R.id.mealNameTV)).setText(gridData.labelName.equalsIgnoreCase("") ? NourishConstants.EndOfDay.DEFAULT_LABEL : gridData.labelName);
                ((TextView) mealRowView.findViewById(R.id.valueTV)).setText(mealName);
                mTableLayout.addView(mealRowView);
            }
        }
        // A transparent window background lets the sheet layout's own shape show.
        if (bottomSheetDialog.getWindow() != null) {
            Drawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            //Set the color
            bottomSheetDialog.getWindow().setBackgroundDrawable(colorDrawable);
        }
        bottomSheetDialog.show();
    }

    /**
     * Inflates one food row and wires its quantity, add, subtract, select, delete, move and more
     * controls; every control finds its entry by comparing its tag to food names in the content's
     * list, ignoring case.
     */
    private TableRow insertRecord(String tag, String quantity, String foodName, final int position) {

        ViewGroup.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) mParams).setMargins(
                Utils.convertDpToPixels(getContext(), 8),
                Utils.convertDpToPixels(getContext(), 8),
                Utils.convertDpToPixels(getContext(), 4),
                Utils.convertDpToPixels(getContext(), 8)
        );
        View mCardView;
        mCardView = inflater.inflate(R.layout.cell_eod_food_content, null);
        ((TextView) mCardView.findViewById(R.id.title)).setText(tag);
        final TextView quantityTv = mCardView.findViewById(R.id.quantity);
        quantityTv.setText(quantity);
        final ImageView addButton = mCardView.findViewById(R.id.add);
        final ImageView substractButton = mCardView.findViewById(R.id.subtract);
        final ImageView moreButton = mCardView.findViewById(R.id.more);
        final ImageView selectButton = mCardView.findViewById(R.id.selectItem);
        final ImageView deleteButton = mCardView.findViewById(R.id.deleteItem);
        final ImageView moveButton = mCardView.findViewById(R.id.moveItem);
        // Each control carries the food name as its tag, which is how the listeners find the
        // entry; two entries with the same name in one content match the same controls.
        quantityTv.setTag(foodName);
        addButton.setTag(foodName);
        substractButton.setTag(foodName);
        moreButton.setTag(foodName);
        selectButton.setTag(foodName);
        deleteButton.setTag(foodName);
        moveButton.setTag(foodName);

        // The content at position and the section just above it are captured for all listeners of
        // this row.
        final EODSection section = (EODSection) items.get(position - 1);
        final EODContent content = (EODContent) items.get(position);

        // Shows the select icon on for an entry with select status 1 and off for any other value.
        for (EODFoodLogData data : content.foodLogList) {
            if (data.getFoodName().equalsIgnoreCase(tag)) {
                if (data.getSelectStatus() == 1)
                    selectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_circle_on));
                else
                    selectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_circle_off));
            }
        }

        // Opens a bottom sheet with a NumberPicker listing every allowed quantity for this food,
        // starting at the current quantity when it is one of them.
        quantityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (final EODFoodLogData data : content.foodLogList) {
                    if (data.getFoodName().equalsIgnoreCase(String.valueOf(addButton.getTag()))) {
                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottomsheet_meal_quantity, null);
                        //Set the custom view to the dialog
                        bottomSheetDialog.setContentView(bottomSheetView);
                        final NumberPicker numberP =
                                (NumberPicker) bottomSheetView.findViewById(R.id.numberPicker);
                        Button mButtonCancel = bottomSheetView.findViewById(R.id.cancel);
                        Button mButtonDone = bottomSheetView.findViewById(R.id.done);
                        final TextView qtyHeaderTv = bottomSheetView.findViewById(R.id.quantity_header_tv);
                        TextView qtyUnitTv = bottomSheetView.findViewById(R.id.quantity_unit_tv);
                        final String unit = FoodUtility.getFoodUnit(data.getFoodName());
                        qtyHeaderTv.setText(data.getFoodName() + "  " + data.getFoodQuantity() + " " + unit);
                        qtyUnitTv.setText(unit);
                        // Foods missing from quantityLimit get a limit of 5.
                        float qLimit = 5f;
                        if (quantityLimit.containsKey(data.getFoodName()))
                            qLimit = quantityLimit.get(data.getFoodName());
                        // Foods listed in FoodDiaryArrays.nourishables step by the nourishable
                        // increment; all others step by the default increment.
                        float qIncr = Arrays.asList(FoodDiaryArrays.nourishables).contains(data.getFoodName()) ? NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_INCR : NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                        float qTemp = 0.0f;
                        int indexValue = 0;
                        // The array holds limit divided by step values, truncated, running step, 2
                        // steps and so on; with a limit of 5 and a step of 0.5 it holds 10 values
                        // from 0.5 to 5.0, and zero is never offered.
                        final String mVal[] = new String[(int) (qLimit / qIncr)];
                        for (int i = 0; i < mVal.length; i++) {
                            qTemp = qTemp + qIncr;
                            mVal[i] = String.valueOf(qTemp);
                            // Marks the index whose value equals the current quantity; when none
                            // equals it the picker starts at index 0.
                            if (qTemp == Float.valueOf(data.getFoodQuantity()))
                                indexValue = i;
                        }
                        numberP.setDisplayedValues(mVal);
                        numberP.setWrapSelectorWheel(false);
                        // A limit smaller than one step gives an empty array, and then no range is
                        // set on the picker.
                        if (mVal.length > 0) {
                            numberP.setMinValue(0);
                            numberP.setMaxValue(mVal.length - 1);
                            numberP.setValue(indexValue);
                        }
                        numberP.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                                // The header follows the wheel by reading the picker's current
                                // index into mVal.
                                qtyHeaderTv.setText(data.getFoodName() + "  " + mVal[numberP.getValue()] + " " + unit);
                            }
                        });
                        mButtonDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing is stored or reported when the picked value equals the
                                // old one; otherwise the string from mVal becomes the new
                                // quantity.
                                float oldVal = Float.valueOf(data.getFoodQuantity());
                                float newVal = Float.valueOf(mVal[numberP.getValue()]);
                                if (oldVal != newVal) {
                                    data.setFoodQuantity(mVal[numberP.getValue()]);
                                    notifyDataSetChanged();
                                    // The rows are refreshed first, then the host learns the
                                    // direction, for example 1.0 to 1.5 gives isAdd true.
                                    mAdapterCallback.onQuantityChange(data, oldVal < newVal);
                                }
                                bottomSheetDialog.dismiss();
                            }
                        });
                        mButtonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheetDialog.dismiss();

                            }
                        });
                        if (bottomSheetDialog.getWindow() != null) {
                            Drawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                            //Set the color
                            bottomSheetDialog.getWindow().setBackgroundDrawable(colorDrawable);
                        }
                        bottomSheetDialog.show();
                    }
                }
            }
        });

        // Raises the matching entry's quantity by one step when the result stays within its
        // allowed range.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (EODFoodLogData data : content.foodLogList) {
                    if (data.getFoodName().equalsIgnoreCase(String.valueOf(addButton.getTag()))) {
                        float fVal = Float.parseFloat(data.getFoodQuantity());
                        float incVal = Arrays.asList(FoodDiaryArrays.nourishables).contains(data.getFoodName()) ? NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_INCR : NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                        fVal = fVal + incVal;
                        // The new value is accepted when it is within the food's limit, when the
                        // food is a nourishable, which has no cap here, or when it has no limit
                        // and is at most 5; for example with limit 2.0 and step 0.5 a quantity of
                        // 2.0 becomes 2.5 and is rejected.
                        if ((quantityLimit.containsKey(data.getFoodName()) && fVal <= quantityLimit.get(data.getFoodName())) || Arrays.asList(FoodDiaryArrays.nourishables).contains(data.getFoodName()) || (!quantityLimit.containsKey(data.getFoodName()) && fVal <= 5)) {
                            data.setFoodQuantity(String.valueOf(fVal));
                            try {
                                mAdapterCallback.onItemQuantityAdd(data);
                                notifyDataSetChanged();
                            } catch (ClassCastException e) {
                            }
                        }
                    }
                }
            }
        });
        // Lowers the matching entry's quantity by one step, using the decrement constants that go
        // with the food's kind.
        substractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (EODFoodLogData data : content.foodLogList) {
                    if (data.getFoodName().equalsIgnoreCase(String.valueOf(substractButton.getTag()))) {
                        float fVal = Float.parseFloat(data.getFoodQuantity());
                        float incVal = Arrays.asList(FoodDiaryArrays.nourishables).contains(data.getFoodName()) ? NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_DECR : NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                        fVal = fVal - incVal;
                        // Zero is allowed but negative is not; with a step of 0.5 a quantity of
                        // 0.5 becomes 0.0, while 0.0 stays unchanged.
                        if (fVal >= 0) {
                            data.setFoodQuantity(String.valueOf(fVal));
                            try {
                                mAdapterCallback.onItemQuantityMinus(data);
                                notifyDataSetChanged();
                            } catch (ClassCastException e) {
                            }
                        }
                    }
                }
            }
        });
        // Toggles the matching entry between select status 1 and 0, swaps the icon and keeps
        // undoItemsList in step: added when turned on, removed when turned off.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (EODFoodLogData data : content.foodLogList) {
                    if (data.getFoodName().equalsIgnoreCase(String.valueOf(selectButton.getTag()))) {
                        if (data.getSelectStatus() == 1) {
                            data.setSelectStatus(0);
                            selectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_circle_off));
                            if (undoItemsList.contains(data))
                                undoItemsList.remove(data);
                        } else {
                            data.setSelectStatus(1);
                            selectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_circle_on));
                            undoItemsList.add(data);
                        }
                    }
                }
                try {
                    // The host is told once after all matching entries were toggled, and then the
                    // list is refreshed so the section summary follows.
                    mAdapterCallback.onMethodCallback();
                } catch (ClassCastException e) {
                }
                notifyDataSetChanged();
            }
        });

        // Removes the entry named by this row's tag from the content's list and from
        // undoItemsList.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<EODFoodLogData> foodLogList = content.foodLogList;
                int index = 0;
                // The loop keeps overwriting index, so the last entry with a matching name is the
                // one removed.
                for (EODFoodLogData data : foodLogList) {
                    if (data.getFoodName().equalsIgnoreCase(String.valueOf(deleteButton.getTag()))) {
                        index = foodLogList.indexOf(data);
                    }
                }
                // The entry is read and removed from undoItemsList before it leaves the food list,
                // since get(index) afterwards would return a different entry.
                undoItemsList.remove(foodLogList.get(index));
                foodLogList.remove(index);
                try {
                    mAdapterCallback.onMethodCallback();
                    // The host hears the general callback first and then the delete for this row's
                    // section.
                    mAdapterCallback.onDeleteItem(section);
                } catch (ClassCastException e) {
                }
                notifyDataSetChanged();
            }
        });

        // Shows a dialog listing every section whose time differs from this content's time;
        // tapping one moves this food entry into that section's contents.
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EODContent eodContent = content;
                View dialogLayout = inflater.inflate(R.layout.move_to_layout, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogLayout);
                TableLayout mTableLayout = dialogLayout.findViewById(R.id.moveItemtableLayout);
                for (CellContentTypeInterface ci : items) {
                    if (ci.isSection()) {
                        final EODSection section = (EODSection) ci;
                        // Sections are told apart by their time string, so the content's own
                        // section, and any other with the same time, is left out.
                        if (!section.time.equalsIgnoreCase(eodContent.time)) {
                            String time = section.time;
                            String medType = section.title;
                            String mealName = section.mealName;
                            final View moveItemView;
                            moveItemView = inflater.inflate(R.layout.cell_move_item, null);
                            moveItemView.setTag(time);
                            // The target time is read back from the tag and used to find the
                            // section again when the row is tapped.
                            moveItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String mParentTime = (String) moveItemView.getTag();
                                    List<EODFoodLogData> foodLogList = eodContent.foodLogList;
                                    int index = 0;
                                    // The last entry whose name matches the move button's tag is
                                    // chosen, as in delete.
                                    for (EODFoodLogData data : foodLogList) {
                                        if (data.getFoodName().equalsIgnoreCase(String.valueOf(moveButton.getTag()))) {
                                            index = foodLogList.indexOf(data);
                                        }
                                    }
                                    for (CellContentTypeInterface ci : items) {
                                        if (ci.isSection()) {
                                            final EODSection section = (EODSection) ci;
                                            // Retimes the entry and gives it the target section's
                                            // title as meal type and its meal name before merging.
                                            if (section.time.equalsIgnoreCase(mParentTime)) {
                                                for (EODContent content : section.contents) {
                                                    EODFoodLogData data = foodLogList.get(index);
                                                    data.setTime(mParentTime);
                                                    data.setMealType(section.title);
                                                    data.setMealName(section.mealName);
                                                    boolean isFoundData = false;
                                                    // When the target already has a food with the same
                                                    // name, only its quantity is overwritten with the
                                                    // moved quantity; otherwise the moved entry itself
                                                    // is appended.
                                                    for (EODFoodLogData contentData : content.foodLogList) {
                                                        if (contentData.getFoodName().equalsIgnoreCase(data.getFoodName())) {
                                                            contentData.setFoodQuantity(data.getFoodQuantity());
                                                            isFoundData = true;
                                                        }
                                                    }
                                                    if (!isFoundData)
                                                        content.foodLogList.add(data);
                                                    // Removes the entry from undoItemsList and the
                                                    // source list, then adds it to undoItemsList again,
                                                    // so a moved entry is always listed there.
                                                    undoItemsList.remove(foodLogList.get(index));
                                                    foodLogList.remove(index);
                                                    undoItemsList.add(data);
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        mAdapterCallback.onMethodCallback();
                                        // Here section is the target section captured for this
                                        // dialog row, so onMoveItem reports where the item went.
                                        mAdapterCallback.onMoveItem(section);
                                    } catch (ClassCastException e) {
                                    }
                                    // alertDialogAndroid is set at the end of the outer click,
                                    // before show, so it already holds this dialog whenever a
                                    // target row can be tapped.
                                    alertDialogAndroid.dismiss();
                                    notifyDataSetChanged();
                                }
                            });
                            ((TextView) moveItemView.findViewById(R.id.item_name)).setText(time);
                            ((TextView) moveItemView.findViewById(R.id.item_meal_type)).setText(medType);
                            mTableLayout.addView(moveItemView);
                        }
                    }
                }
                //finally creating the alert dialog and displaying it
                alertDialogAndroid = builder.create();
                alertDialogAndroid.show();
            }
        });

        // Opens the popup menu, which handles move and delete through the fields set in
        // showPopupMenu.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(moreButton, position, String.valueOf(moreButton.getTag()));
            }
        });
        // The inflated layout's root must be a TableRow, or this cast throws.
        return (TableRow) mCardView;
    }

    /**
     * Saves the position and food name in fields before showing the menu, because
     * MyMenuItemClickListener has no other way to know which row was tapped.
     */
    private void showPopupMenu(View view, int position, String title) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        // These fields are overwritten by each new popup, so a menu choice always acts on the row
        // of the popup opened last.
        this.itemPosition = position;
        this.foodName = title;
        inflater.inflate(R.menu.menu_eod_more_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }


    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        /**
         * Handles the menu's move and delete items in the same way as the row's own buttons,
         * reading the row and food from itemPosition and foodName; neither action calls onMoveItem
         * or onDeleteItem.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_move:
                    // The content is taken at itemPosition as it is when the menu item is tapped.
                    final EODContent eodContent = (EODContent) items.get(itemPosition);
                    View dialogLayout = inflater.inflate(R.layout.move_to_layout, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(dialogLayout);
                    TableLayout mTableLayout = dialogLayout.findViewById(R.id.moveItemtableLayout);
                    for (CellContentTypeInterface ci : items) {
                        if (ci.isSection()) {
                            final EODSection section = (EODSection) ci;
                            if (!section.time.equalsIgnoreCase(eodContent.time)) {
                                String time = section.time;
                                String medType = section.title;
                                String mealName = section.mealName;
                                final View moveItemView;
                                moveItemView = inflater.inflate(R.layout.cell_move_item, null);
                                moveItemView.setTag(time);
                                moveItemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String mParentTime = (String) moveItemView.getTag();
                                        List<EODFoodLogData> foodLogList = eodContent.foodLogList;
                                        int index = 0;
                                        for (EODFoodLogData data : foodLogList) {
                                            // Matches against the foodName field rather than a
                                            // view tag.
                                            if (data.getFoodName().equalsIgnoreCase(String.valueOf(foodName))) {
                                                index = foodLogList.indexOf(data);
                                            }
                                        }
                                        for (CellContentTypeInterface ci : items) {
                                            if (ci.isSection()) {
                                                final EODSection section = (EODSection) ci;
                                                if (section.time.equalsIgnoreCase(mParentTime)) {
                                                    for (EODContent content : section.contents) {
                                                        EODFoodLogData data = foodLogList.get(index);
                                                        data.setTime(mParentTime);
                                                        data.setMealType(section.title);
                                                        data.setMealName(section.mealName);
                                                        boolean isFoundData = false;
                                                        for (EODFoodLogData contentData : content.foodLogList) {
                                                            if (contentData.getFoodName().equalsIgnoreCase(data.getFoodName())) {
                                                                contentData.setFoodQuantity(data.getFoodQuantity());
                                                                isFoundData = true;
                                                            }
                                                        }
                                                        if (!isFoundData)
                                                            content.foodLogList.add(data);
                                                        undoItemsList.remove(foodLogList.get(index));
                                                        foodLogList.remove(index);
                                                        undoItemsList.add(data);
                                                    }
                                                }
                                            }
                                        }
                                        // Only the general callback runs after a move from the
                                        // popup menu.
                                        try {
                                            mAdapterCallback.onMethodCallback();
                                        } catch (ClassCastException e) {
                                        }
                                        alertDialogAndroid.dismiss();
                                        notifyDataSetChanged();
                                    }
                                });
                                ((TextView) moveItemView.findViewById(R.id.item_name)).setText(time);
                                ((TextView) moveItemView.findViewById(R.id.item_meal_type)).setText(medType);
                                mTableLayout.addView(moveItemView);
                            }
                        }
                    }
                    //finally creating the alert dialog and displaying it
                    alertDialogAndroid = builder.create();
                    alertDialogAndroid.show();
                    return true;
                // Removes the last entry matching foodName from the content at itemPosition and
                // from undoItemsList, then notifies the host and refreshes.
                case R.id.action_delete:
                    List<EODFoodLogData> foodLogList = ((EODContent) items.get(itemPosition)).foodLogList;
                    int index = 0;
                    for (EODFoodLogData data : foodLogList) {
                        if (data.getFoodName().equalsIgnoreCase(String.valueOf(foodName))) {
                            index = foodLogList.indexOf(data);
                        }
                    }
                    undoItemsList.remove(foodLogList.get(index));
                    foodLogList.remove(index);
                    try {
                        mAdapterCallback.onMethodCallback();
                    } catch (ClassCastException e) {
                    }
                    notifyDataSetChanged();
                    return true;
                default:
            }
            // Any other menu item is reported as not handled.
            return false;
        }
    }

    /**
     * Used when this adapter is set as a spinner listener: it shows the selected view's tag as a
     * toast.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        final String item = String.valueOf(view.getTag());
        ToastHelper.showMessage(context, item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Caches the section row's views; the listeners set at inflation stay with the view across
     * recycling.
     */
    private static class SectionViewHolder {
        private TextView sectionTime;
        private TextView sectionTitle;
        private TextView sectionMealName;
        private TextView sectionMealItems;
        private TextView sectionTimeHint;
        private ImageView arrow;
        private ImageView globalTimeEditLy;
        private ImageView cell_delete;
        private ConstraintLayout mainLayout;
        private Group editTimeGroup;
    }

    /**
     * Caches the content row's views; the per-row listeners are replaced on every bind.
     */
    private static class ContentViewHolder {
        private TextView time;
        private TableLayout tableLayout;
        private TextView recordSection;
        private Spinner mealTypeSpinner;
        private Button selectMeal;
        private TextView addNewFoodTv;
    }

    /**
     * Fills mealTypeDataAdapter with the meal types a content may switch to, based on its current
     * meal type and, for other types, the named sections nearest its time.
     */
    private void updateSpinnerData(String mealType, String selectedTime) {
        List<String> list = new ArrayList<>();
        list.addAll(NourishConstants.mealTypeList);
        List<String> newList = new ArrayList<>();
        // Lunch, Dinner and Evening Snack may only stay or become Filler; Breakfast may also
        // become Lunch.
        if (mealType.equalsIgnoreCase("Lunch") ||
                mealType.equalsIgnoreCase("Dinner") ||
                mealType.equalsIgnoreCase("Evening Snack")) {
            newList.add(mealType);
            newList.add("Filler");
            list = newList;
        } else if (mealType.equalsIgnoreCase("Breakfast")) {
            newList.add(mealType);
            newList.add("Filler");
            newList.add("Lunch");
            list = newList;
        } else {
            // Any other type, such as Filler, keeps the full mealTypeList in newList as a fallback
            // and starts the choices with Filler.
            newList.addAll(list);
            list.clear();
            list.add("Filler");
            String breakfastTime = "";
            String lunchTime = "";
            String eveningSnackTime = "";
            String dinnerTime = "";
            // Records the time of the last section carrying each of the four named titles, for the
            // comparisons further down.
            for (CellContentTypeInterface ci : items) {
                if (ci.isSection()) {
                    final EODSection section = (EODSection) ci;
                    if (section.title.equalsIgnoreCase("Breakfast")) {
                        breakfastTime = section.time;
                    } else if (section.title.equalsIgnoreCase("Lunch")) {
                        lunchTime = section.time;
                    } else if (section.title.equalsIgnoreCase("Evening Snack")) {
                        eveningSnackTime = section.time;
                    } else if (section.title.equalsIgnoreCase("Dinner")) {
                        dinnerTime = section.time;
                    }
                }
            }
            // Walks sections in order, appending each non-Filler title; before the selected time
            // is reached the list is cut back to Filler plus the latest title, and the first named
            // section after it ends the walk.
            boolean isFoundTime = false;
            for (CellContentTypeInterface ci : items) {
                if (ci.isSection()) {
                    final EODSection section = (EODSection) ci;
                    if (!section.title.equalsIgnoreCase("Filler")) {
                        list.add(section.title);
                        if (isFoundTime)
                            break;
                        // For example Breakfast, Lunch, Filler at the selected time, then Dinner
                        // gives Filler and Breakfast, then Filler and Lunch, and finally Filler,
                        // Lunch and Dinner.
                        if (!isFoundTime && list.size() >= 3) {
                            list.clear();
                            list.add("Filler");
                            list.add(section.title);
                        }
                    }
                    if (section.time.equalsIgnoreCase(selectedTime)) {
                        isFoundTime = true;
                    }
                }
            }
            // Only Filler means no named section was found, so the whole mealTypeList is offered.
            if (list.size() == 1) {
                list.clear();
                list.addAll(newList);
            } else if (list.size() == 2) {
                // Two entries mean only one named neighbour was found, so compareDateTime against
                // that neighbour's recorded time decides which other meal types are added.
                if (list.get(1).equalsIgnoreCase("Lunch")) {
                    // When compareDateTime returns -1 Breakfast is added; otherwise Evening Snack
                    // and Dinner are added.
                    int result = DateFormatOperation.compareDateTime(selectedTime, lunchTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    if (result == -1)
                        list.add("Breakfast");
                    else {
                        list.add("Evening Snack");
                        list.add("Dinner");
                    }
                } else if (list.get(1).equalsIgnoreCase("Evening Snack")) {
                    // When compareDateTime returns -1 Breakfast and Lunch are added; otherwise
                    // Dinner is added.
                    int result = DateFormatOperation.compareDateTime(selectedTime, eveningSnackTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    if (result == -1) {
                        list.add("Breakfast");
                        list.add("Lunch");
                    } else {
                        list.add("Dinner");
                    }
                } else if (list.get(1).equalsIgnoreCase("Dinner")) {
                    // When compareDateTime returns -1 the three earlier meal types are added;
                    // otherwise the list stays Filler and Dinner.
                    int result = DateFormatOperation.compareDateTime(selectedTime, dinnerTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    if (result == -1) {
                        list.add("Breakfast");
                        list.add("Lunch");
                        list.add("Evening Snack");
                    }
                }
            }
        }
        // The result replaces the shared adapter field, which getView sets on the spinner right
        // after this call.
        mealTypeDataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        mealTypeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }


    /**
     * Wraps the whole string in one foreground color span; getView joins these pieces with
     * TextUtils.concat so each food keeps its own color.
     */
    public SpannableString getSpanableString(String source, int color) {
        SpannableString s = new SpannableString(source);
        ForegroundColorSpan foregroundColorSpan;
        foregroundColorSpan = new ForegroundColorSpan(
                color);
        s.setSpan(foregroundColorSpan, 0, source.length(), 0);
        return s;
    }
}
