/*
 * Shows each meal combination of the current diet as a card in a draggable grid, lists the
 * combination's foods from the stored detail rows, and offers record, move, relabel and delete
 * actions on it. The build method of the ViewHolder finds a card's detail rows by diet id, meal
 * type and meal name, so grid rows and detail rows are linked only through those matching values.
 * The overflow icon opens a popup whose listener reads the itemPosition field set just before it.
 * Each editing action also changes the adapter's own list, then calls notifyDataSetChanged to
 * redraw.
 */
package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.dorvino.dynamicgrid.BaseDynamicGridAdapter;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.QuotaRemaining;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every item is cast to SmartDiaryGridData by getView and by the menu listener, so the list passed
 * in must hold only that type.
 */
public class GridViewAdapter extends BaseDynamicGridAdapter {
    private LayoutInflater inflater;
    public List<?> item_list;
    private Context mContext;
    /**
     * Holds the move dialog so that the meal-type cells can dismiss it; their click listeners are
     * built before the dialog is created and assigned here.
     */
    private AlertDialog alertDialogAndroid = null;
    /**
     * Position of the card whose overflow menu was opened last. It is set only in showPopupMenu
     * and read when a menu item or dialog button is clicked, so it names the card of the last
     * popup shown.
     */
    private int itemPosition;
    /**
     * Reassigned by every ViewHolder constructor, so it refers to the most recently inflated card
     * view.
     */
    public View view2;
    /**
     * Remaining quota per food, fetched once at construction for the diet id and date then held in
     * preferences. Both record actions pass this same map, and it is not fetched again afterwards.
     */
    HashMap<String, Float> foodWithRemainingQuota;
    public GridViewAdapter(Context context, List<?> items, int numColumns) {
        super(context, items, numColumns);
        this.item_list = items;
        mContext = context;
        foodWithRemainingQuota = QuotaRemaining.getQuotaRemaining(NourishPreferences.getDietId(getContext()), NourishPreferences.getCurrentDate(getContext()));
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public List<Object> getItems() {
        return super.getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder parentHolder;
        // A null convertView means no recycled card is available, so a new layout is inflated and
        // its ViewHolder is stored as the tag. A recycled view reuses the tagged holder, and build
        // rebinds every field in both cases.
        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_grid, null);
            parentHolder= new ViewHolder((convertView));
            convertView.setTag(parentHolder);
        }
        else{
            parentHolder = (ViewHolder)convertView.getTag();
        }
        parentHolder.build((SmartDiaryGridData) getItem(position),position);
        return convertView;
    }

    private class ViewHolder {
        private TextView labelTV;
        private TextView hintText;
        private LinearLayout foodContainerLY;
        private LinearLayout foodContainerTLY;
        private ImageView moreOption;
        private TextView record;
        private View headerBorderView;

        /**
         * One density-independent pixel converted to whole pixels for this screen; on a display
         * with density 2.0 this gives 2.
         */
        int dip =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());

        private ViewHolder(View itemView) {
            foodContainerLY = ((LinearLayout) itemView.findViewById(R.id.text));
            foodContainerTLY = ((LinearLayout) itemView.findViewById(R.id.foodContainerTLY));
            moreOption = (ImageView) itemView.findViewById(R.id.overflow);
            record = (TextView) itemView.findViewById(R.id.record);
            hintText = (TextView) itemView.findViewById(R.id.hintText);
            labelTV = (TextView) itemView.findViewById(R.id.labelTV);
            headerBorderView = itemView.findViewById(R.id.headerBorderView);
            GridViewAdapter.this.view2 = itemView;
        }

        /**
         * Rebuilds a card from scratch. It looks up the combination's food rows in ascending
         * priority order, matching the current diet id and the card's exact meal type and meal
         * name, then fills the label header, the food cells, the hint and the click handlers.
         */
        void build(final SmartDiaryGridData data, final int position) {
            List<SmartDiaryDetailData> detailDataList = Select.from(SmartDiaryDetailData.class)
                    .orderBy("priority ASC")
                    .where("diet_id = ? and meal_type = ? and meal_name = ?",
                            new String[]{NourishPreferences.getDietId(getContext()),
                            data.getMealType(),
                            data.getMealName()})
                    .list();


            //start -- change view in table layout
            foodContainerTLY.removeAllViews();
            // Clearing the table first is needed because a recycled card still holds the previous
            // item's cells. The dark background is what a combination with no foods keeps; the
            // loop below overwrites it as soon as one food cell is added.
            foodContainerLY.setBackgroundColor(mContext.getResources().getColor(R.color.cardview_dark_background));

            // The label header and its border line are shown together, and only when the label is
            // non-empty.
            if (!StringUtil.isNullOrEmpty(data.getLabelName())) {
                labelTV.setVisibility(View.VISIBLE);
                headerBorderView.setVisibility(View.VISIBLE);
                labelTV.setText(data.getLabelName());
            } else {
                labelTV.setVisibility(View.GONE);
                headerBorderView.setVisibility(View.GONE);
            }

            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
            for(SmartDiaryDetailData datum : detailDataList){
                RelativeLayout cellGridItem = (RelativeLayout)inflater.inflate(R.layout.cell_grid_food_item,null);
                TextView foodTV = (TextView) cellGridItem.findViewById(R.id.foodTV);
                foodTV.setText(datum.getItemName());
                TextView quantityTV = ((TextView) cellGridItem.findViewById(R.id.quantityTV));
                quantityTV.setText(String.valueOf(datum.getQuantity()));
                // A meal name containing Default marks a preset combination, which gets a brown
                // card; every other combination gets an orange card. The move and delete actions
                // use the same test to refuse presets.
                if(data.getMealName().contains("Default")){//for default combo
                    foodTV.setTextColor(mContext.getResources().getColor(R.color.white));
                    quantityTV.setTextColor(mContext.getResources().getColor(R.color.white));
                    foodContainerLY.setBackgroundColor(mContext.getResources().getColor(R.color.brown));
                } else {
                    foodTV.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    quantityTV.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    foodContainerLY.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                }
                foodContainerTLY.addView(cellGridItem);
            }
            // With no food rows the hint text takes the place of the table, so an empty
            // combination still shows something.
            if(detailDataList.size() > 0){
                hintText.setVisibility(View.GONE);
                foodContainerTLY.setVisibility(View.VISIBLE);
            } else{
                hintText.setVisibility(View.VISIBLE);
                foodContainerTLY.setVisibility(View.GONE);
            }
            //end -- change view in table layout

            moreOption.setTag(position);
            moreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The position captured at bind time becomes itemPosition for the menu listener.
                showPopupMenu(moreOption, position);
                }
            });

            record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a tap the record button stays greyed out and unclickable for 3000 ms,
                    // so further taps within three seconds cannot record again. The Handler posts
                    // the re-enable back to the thread that handled the click.
                    record.setClickable(false);
                    record.setAlpha(0.5f);

                    // The item is looked up again by position at click time, rather than using the
                    // data bound to the card.
                    SmartDiaryGridData.recordGridData(mContext, foodWithRemainingQuota, (SmartDiaryGridData) getItem(position), 3);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            record.setClickable(true);
                            record.setAlpha(1);
                        }
                    },3000);
                }
            });
        }

    }

    /**
     * Stores position in the shared itemPosition field before the menu is shown, because the menu
     * listener has no other way to learn which card was tapped.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        itemPosition= position;
        inflater.inflate(R.menu.menu_smart_caard_view, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {

        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Every action works on the item at itemPosition. Its meal type and meal name are
            // captured first because a move changes them on the stored row, and the old values are
            // still needed to find its detail rows.
            final SmartDiaryGridData smartDiaryData = (SmartDiaryGridData) getItem(itemPosition);
            final String moveTo = smartDiaryData.getMealType();
            final String oldMealName = smartDiaryData.getMealName();

            switch (menuItem.getItemId()) {
                case R.id.action_record:
                    SmartDiaryGridData.recordGridData(mContext, foodWithRemainingQuota, smartDiaryData, 3);
                    return true;

                case R.id.action_move:
                    // A preset combination, found by Default in its meal name, cannot be moved. A
                    // toast explains this, and the menu event still counts as handled.
                    if (smartDiaryData.getMealName().contains("Default")) {
                        ToastHelper.showLongMessage(mContext, "Sorry you cannot move the default preset menu options.");
                    }
                    else {
                        View mView = inflater.inflate(R.layout.move_to_layout, null);
                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);
                        alertDialogBuilderUserInput.setView(mView);

                        TableLayout moveItemtableLayout = (TableLayout) mView.findViewById(R.id.moveItemtableLayout);

                        // All grid rows of the current diet supply the meal types to move to.
                        // mealTypeList keeps each type once and leaves out the card's own type,
                        // compared ignoring case. For example, rows typed Breakfast, Lunch, Lunch
                        // and Dinner on a Lunch card offer only Breakfast and Dinner.
                        List<SmartDiaryGridData> allList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ?", NourishPreferences.getDietId(getContext()));

                        List<String> mealTypeList = new ArrayList<String>();

                        for (SmartDiaryGridData data : allList) {
                            if (!mealTypeList.contains(data.getMealType()) && !moveTo.equalsIgnoreCase(data.mealType)) {
                                mealTypeList.add(data.getMealType());

                                final View cellContactName = inflater.inflate(R.layout.cell_move_item, null);
                                cellContactName.setTag(data.getMealType());
                                cellContactName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String tag = (String) cellContactName.getTag();
                                        // The card is removed from the adapter's list first, so
                                        // the grid drops it on the notifyDataSetChanged call at
                                        // the end.
                                        getItems().remove(itemPosition);

                                        // The stored row is fetched again by diet id and id. It
                                        // then gets the new type and a meal name built from the
                                        // type and the row id; for example, type Dinner and id 12
                                        // give Dinner12.
                                        List<SmartDiaryGridData> gridList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and id = ?", NourishPreferences.getDietId(mContext), String.valueOf(smartDiaryData.getId()));
                                        if (gridList != null && gridList.size() > 0) {
                                            SmartDiaryGridData smartDiaryGridDataTmp = gridList.get(0);
                                            smartDiaryGridDataTmp.setMealType(tag);
                                            smartDiaryGridDataTmp.setMealName(tag + smartDiaryData.getId().intValue());
                                            //update recordId
                                            List<SmartDiaryGridData> allDiaryList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and meal_type = ?", new String[]{NourishPreferences.getDietId(getContext()), tag}, null, " record_id ASC", null);
                                            // The moved row gets a recordId one above the highest
                                            // already used in the target type, or 0 if that type
                                            // has no rows. With existing recordIds 0, 2 and 1 the
                                            // loop ends at 3, whatever the order of the rows.
                                            int recordId = 0;
                                            if (allDiaryList.size() != 0 && allDiaryList.size() > 0) {
                                                for (int i = 0; i < allDiaryList.size(); i++) {
                                                    SmartDiaryGridData data = allDiaryList.get(i);
                                                    if (data.getRecordId() >= recordId) {
                                                        recordId = data.getRecordId() + 1;
                                                    }
                                                }
                                            }
                                            smartDiaryGridDataTmp.setRecordId(recordId);
                                            smartDiaryGridDataTmp.save();
                                        }

                                        // Detail rows are matched by the captured old type and
                                        // name, then given the same new type and name. build finds
                                        // a card's foods only through that pair, so without this
                                        // step the moved card would show no foods.
                                        List<SmartDiaryDetailData> detailList = SmartDiaryDetailData.find(SmartDiaryDetailData.class, "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(mContext), moveTo, oldMealName);
                                        for (SmartDiaryDetailData detail : detailList) {
                                            detail.setMealType(tag);
                                            detail.setMealName(tag + smartDiaryData.getId().intValue());
                                            detail.save();
                                        }

                                        // Closes the move dialog through the field, which was
                                        // assigned after all cells were built.
                                        alertDialogAndroid.dismiss();
                                        notifyDataSetChanged();
                                    }
                                });
                                ((TextView) cellContactName.findViewById(R.id.item_name)).setText(data.mealType);
                                ((TextView) cellContactName.findViewById(R.id.item_meal_type)).setVisibility(View.GONE);
                                moveItemtableLayout.addView(cellContactName);
                            }
                        }
                        alertDialogAndroid = alertDialogBuilderUserInput.create();
                        alertDialogAndroid.show();
                    }
                    return true;
                // Opens the relabel dialog, filled in with the current label when one exists.
                case R.id.action_change_label:
                    LayoutInflater changeLabInput = LayoutInflater.from(getContext());
                    final View mViewLabel = changeLabInput.inflate(R.layout.dialog_label, null);
                    AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                    alertDialogBuilderUserInput.setView(mViewLabel);
                    final EditText userInputDialogEditText = (EditText) mViewLabel.findViewById(R.id.userInputDialog);
                    if(smartDiaryData.getLabelName() != null)
                        userInputDialogEditText.setText(String.valueOf(smartDiaryData.getLabelName()));
                    // The positive button gets an empty handler here only so that the button
                    // exists. Its real listener is attached after show and replaces the default
                    // one, which would dismiss the dialog, so invalid input leaves the dialog
                    // open.
                    alertDialogBuilderUserInput
                            .setCancelable(false)
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {

                            }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });
                        // This local dialog hides the field of the same name; the field used by
                        // the move dialog is left unchanged.
                        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                                alertDialogAndroid.show();

                    final AlertDialog finalAlertDialogAndroid = alertDialogAndroid;
                                // getButton returns the button only once the dialog is shown,
                                // which is why the listener is attached at this point.
                                alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A label is accepted only if it is not blank after trimming
                                    // and no grid row of the current diet has a label equal to the
                                    // entered text. The untrimmed text is what gets checked and
                                    // saved. Re-entering the card's own label is rejected too, and
                                    // each failure shows a toast while the dialog stays open.
                                    if (!TextUtils.isEmpty(userInputDialogEditText.getText().toString().trim())) {
                                        if(SmartDiaryGridData.find(SmartDiaryGridData.class,"diet_id = ? and label_name = ? ",NourishPreferences.getDietId(getContext()),userInputDialogEditText.getText().toString()).size() == 0) {
                                            smartDiaryData.setLabelName(userInputDialogEditText.getText().toString());
                                            smartDiaryData.save();
                                            finalAlertDialogAndroid.dismiss();
                                            notifyDataSetChanged();
                                        }else
                                            ToastHelper.showLongMessage(getContext(), " Entered label already exists");
                                    }
                                    else
                                        ToastHelper.showLongMessage(getContext(), " Enter label");
                                }
                });
                        return true;

                case R.id.action_delete:
                    // Presets are protected from deletion by the same Default test used for
                    // moving.
                    if (smartDiaryData.getMealName().contains("Default")) {
                        ToastHelper.showLongMessage(mContext, "Sorry you cannot delete the default preset menu options.");
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setTitle("Delete Combination");
                        alert.setMessage("Are you surely want to delete?");
                        alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Yes removes the card from the adapter's list, deletes its grid
                                // row by diet id and id, and deletes its detail rows by the
                                // captured type and name; the grid is then redrawn.
                                getItems().remove(itemPosition);
                                SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "diet_id = ? and id = ?", NourishPreferences.getDietId(mContext), String.valueOf(smartDiaryData.getId()));
                                SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(mContext), moveTo, oldMealName);
                                notifyDataSetChanged();
                            }
                        });

                        // A null listener lets No simply close the dialog.
                        alert.setNegativeButton("No",null);
                        AlertDialog dialog = alert.create();
                        dialog.show();
                    }
                    return true;

                default:
            }
            // Any menu id other than the four actions is reported as not handled.
            return false;
        }
    }
}
