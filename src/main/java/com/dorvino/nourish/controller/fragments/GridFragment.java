/*
 * Lists one meal type's saved meal cards for the current diet in a draggable grid, using rows read
 * from the ORM tables. It also adds new cards through a label dialog and opens a detail fragment
 * when a card is tapped. onCreate reads the meal type argument and the remaining-quota map, then
 * registers a broadcast receiver. onViewCreated wires the views and calls updateGridView, which
 * fills arrayList and builds a fresh adapter, while the card order is kept in record_id and
 * written back from the adapter order by updateSmartDietGridDataPositions. Cards named with
 * "Default" are shown as quota-capped copies marked by DEFAULT_ALTER; these copies are deleted on
 * the next rebuild and by removeEmptyCards in onDestroy.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvino.dynamicgrid.DynamicGridView;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.GridViewAdapter;
import com.dorvino.nourish.model.interfaces.FragmentChangeListener;
import com.dorvino.nourish.model.provider.QuotaRemaining;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridFragment extends Fragment {

    private static final String TAG = GridFragment.class.getSimpleName();

    /**
     * updateGridView only appends to this list, so every caller clears it first; otherwise each
     * card would appear twice in the grid.
     */
    private List<SmartDiaryGridData> arrayList; //list to store the root data
    /**
     * Maps an item name to its remaining quota for the current diet and date; it is read once in
     * onCreate and caps quantities when default cards are copied.
     */
    private HashMap<String, Float> foodWithRemainingQuota;

    /**
     * Shown while a new card is saved and positions are rewritten; it stays null until the first
     * add, which hideProgressDialog allows for.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced on every updateGridView call, and the position methods read card order and count
     * from it, so updateGridView must have run before they are used.
     */
    private GridViewAdapter gridViewAdpter; //gridViewAdpter object
    private DynamicGridView gridView; //object to the grid view present in the layout
    private LinearLayout linearLayout; // object to the base layout
    private TextView addItem; //object to the addNewMeal button in the layout
    private TextView header; //object to the heading textview in the layout
    private TextView hintText; //object to the hint textview in the layout
    private RelativeLayout gridHelpScreen;
    private ImageView ivInstruction;

    private DisplayMetrics metrics;
    private Context activityContext;

    /**
     * Taken from the "Name" argument in onCreate; it is the header text and the meal_type filter
     * in every query in this class.
     */
    private String meal_type = null; //to store name of the meal_type

    private FragmentChangeListener fragmentChangeListener;
    private InstantFeedbackReceiver instantFeedbackReceiver;

    /**
     * Sets no arguments, yet onCreate calls getArguments().getString, so the caller must attach a
     * Bundle before the fragment is created.
     */
    public static GridFragment newInstant() {
        return new GridFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the receiver can build its dialog and onDestroy can unregister, even while the
        // fragment has no view.
        activityContext = getActivity();
        // Falls back to "Other" when the Bundle has no "Name" key.
        meal_type = getArguments().getString("Name", "Other");

        // The quota snapshot is not refreshed later, so default copies made during this fragment's
        // life use the values from creation.
        foodWithRemainingQuota = QuotaRemaining
                .getQuotaRemaining(NourishPreferences.getDietId(activityContext),
                        NourishPreferences.getCurrentDate(activityContext));

        // The display size becomes the target size for decoding the help image on first run.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The host activity must implement FragmentChangeListener, or this cast throws during
        // creation.
        fragmentChangeListener = (FragmentChangeListener) activityContext;

        // Registered in onCreate and unregistered in onDestroy, so broadcasts are still handled
        // while the fragment sits on the back stack without a view; RECEIVER_NOT_EXPORTED keeps
        // other apps from sending to it.
        instantFeedbackReceiver = new InstantFeedbackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED");
        ContextCompat.registerReceiver(getContext(), instantFeedbackReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (DynamicGridView) view.findViewById(R.id.dynamic_grid);
        linearLayout = (LinearLayout) view.findViewById(R.id.grid_linear_layout);
        gridHelpScreen = (RelativeLayout) view.findViewById(R.id.grid_top_layout);
        addItem = (TextView) view.findViewById(R.id.addNewMeal);
        header = (TextView) view.findViewById(R.id.smartDiaryHeader);
        hintText = (TextView) view.findViewById(R.id.hintText);
        ivInstruction = (ImageView) view.findViewById(R.id.ivInstruction);

        header.setText(meal_type);

        // The flag is saved before the overlay is shown, so the help screen appears at most once,
        // even if the user never touches it.
        if (NourishPreferences.isGridHelpScreen(getContext())) {
            gridHelpScreen.setVisibility(View.GONE);
        } else {
            NourishPreferences.saveGridHelpScreen(getContext(), true);
            ivInstruction.setImageBitmap(Utils.decodeSampledBitmapFromResource(getContext().getResources(),
                    R.drawable.help_screen_gridview, metrics.widthPixels, metrics.heightPixels));
            gridHelpScreen.setVisibility(View.VISIBLE);

            // Returning true consumes the touch, so the tap that hides the overlay does not reach
            // the grid below it.
            gridHelpScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gridHelpScreen.setVisibility(View.INVISIBLE);
                    return true;
                }
            });
        }

        arrayList = new ArrayList<>();
        arrayList.clear();
        updateGridView();

        // A long press starts drag mode at the pressed card; the touch listener on linearLayout
        // below ends it and saves the new order.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gridView.startEditMode(position);
                return true;
            }
        });


        // Asks for a label, creates a card for this meal type, then reorders so the new card is
        // shown first.
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.dialog_label, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setView(promptsView);


                final EditText userInputDialogEditText = (EditText) promptsView
                        .findViewById(R.id.userInputDialog);

                // The positive button's real handler is set after show() so the dialog stays open on invalid input
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {
                                    // Empty on purpose; the builder needs a listener to create the
                                    // button, and the real handler replaces it after show().
                                    public void onClick(DialogInterface dialog, int id) {


                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                final AlertDialog alertDialogAndroid = alertDialogBuilder.create();
                alertDialogAndroid.show();

                // The button exists only after show(), and replacing its listener stops the
                // automatic dismiss, so the dialog closes only through the explicit dismiss below.
                Button button = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank or whitespace-only labels are rejected; the trim is only used for
                        // this check, and the untrimmed text is what gets queried and stored.
                        if (!TextUtils.isEmpty(userInputDialogEditText.getText().toString().trim())) {

                            Utils.hideKeyboard(getActivity());

                            // The duplicate check covers every meal type of the diet and matches
                            // the raw text exactly, so "Lunch" and "Lunch " count as different
                            // labels.
                            List<SmartDiaryGridData> smartDiaryGridData = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and label_name = ? ",
                                    NourishPreferences.getDietId(getContext()), userInputDialogEditText.getText().toString());

                            if (smartDiaryGridData.size() == 0) {

                                // The two branches differ only in the first record id and meal
                                // name, and both values are overwritten right after the first
                                // save.
                                if (gridViewAdpter.getCount() == 0) {

                                    SmartDiaryGridData newGridItem = new SmartDiaryGridData(NourishPreferences.getDietId(getContext()),
                                            0,
                                            meal_type,
                                            meal_type,
                                            "",
                                            true);
                                    // The first save assigns the database id, and the second save
                                    // stores values derived from it; for example id 17 with meal
                                    // type "Lunch" gives record id 17 and meal name "Lunch17", so
                                    // each card's meal name is unique.
                                    newGridItem.save();

                                    newGridItem.setRecordId(newGridItem.getId().intValue());
                                    newGridItem.setMealName(meal_type + newGridItem.getId().intValue());
                                    newGridItem.setLabelName(userInputDialogEditText.getText().toString());
                                    newGridItem.save();
                                } else {
                                    // This reads the last card in adapter order; recordId + 2 and
                                    // the combined name are only placeholders until the row is
                                    // saved and renamed.
                                    SmartDiaryGridData sdgd = (SmartDiaryGridData) gridViewAdpter.getItem(gridViewAdpter.getCount() - 1);

                                    SmartDiaryGridData newGridItem = new SmartDiaryGridData(NourishPreferences.getDietId(getContext()),
                                            sdgd.recordId + 2,
                                            meal_type,
                                            sdgd.getMealName() + (sdgd.recordId + 2),
                                            "",
                                            true);

                                    newGridItem.save();
                                    newGridItem.setRecordId(newGridItem.getId().intValue());
                                    newGridItem.setMealName(meal_type + newGridItem.getId().intValue());
                                    newGridItem.setLabelName(userInputDialogEditText.getText().toString());
                                    newGridItem.save();
                                }

                                alertDialogAndroid.dismiss();
                                // The cancelable flag passed here is false, and it is set again on
                                // the next line.
                                progressDialog = ProgressDialog.show(getActivity(), null, "Please wait...", false);
                                progressDialog.setCancelable(false);

                                // Rebuild from the database, write adapter order as record ids,
                                // then move the last card to id 0 and rebuild again; a new card
                                // that sorts last by record_id therefore ends up shown first.
                                gridViewAdpter.notifyDataSetChanged();
                                // Cleared because updateGridView appends rather than replaces.
                                arrayList.clear();
                                updateGridView();
                                updateSmartDietGridDataPositions();
                                addItemFirstPosition();

                                arrayList.clear();
                                updateGridView();
                                hideProgressDialog();
                            } else {
                                ToastHelper.showLongMessage(getContext(), " Entered label already exists");
                            }

                        } else {
                            ToastHelper.showLongMessage(getContext(), " Enter label");
                        }
                    }
                });
            }
        });

        // A tap opens SmartDietFragment for the card's meal name, replacing the R.id.group
        // container under the SMART_DIET_FRAGMENT back stack tag, which the receiver later pops.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                SmartDiaryGridData sdgd = (SmartDiaryGridData) arg0
                        .getItemAtPosition(position);

                SmartDietFragment smartDietFragment = new SmartDietFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mealType", meal_type);
                bundle.putString("mealName", sdgd.getMealName());

                smartDietFragment.setArguments(bundle);
                // getFragmentManager returns null when the fragment is not attached, and the tap
                // is then ignored.
                if (getFragmentManager() != null) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.group, smartDietFragment);
                    fragmentTransaction.attach(smartDietFragment);
                    fragmentTransaction.addToBackStack(NourishConstants.Tag.SMART_DIET_FRAGMENT);
                    fragmentTransaction.commit();
                }
            }
        });

        // Any touch on the base layout ends drag mode and persists the current order; returning
        // false lets the touch continue to other handlers.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gridView.stopEditMode();

                updateSmartDietGridDataPositions();

                return false;
            }
        });

    }

    // Moves the last card to record id 0 and shifts all others up by one
    public void addItemFirstPosition() {
        // Renumbers in record_id order, where the last row gets 0 and the others get 1, 2, … in
        // turn; for example stored ids 0, 1, 2, 5 become 1, 2, 3, 0. Only the database changes, so
        // callers must rebuild the grid afterwards.
        List<SmartDiaryGridData> smartDietGridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and meal_type = ?",
                new String[]{NourishPreferences.getDietId(getContext()), meal_type}, null, " record_id ASC", null);
        int index = 0;

        if (smartDietGridDataList.size() != 0 && smartDietGridDataList.size() > 0) {
            for (int count = 0; count < smartDietGridDataList.size(); count++) {
                if (count == smartDietGridDataList.size() - 1) {
                    smartDietGridDataList.get(count).setRecordId(0);
                    smartDietGridDataList.get(count).save();
                } else {
                    smartDietGridDataList.get(count).setRecordId(1 + index);
                    smartDietGridDataList.get(count).save();
                    index = index + 1;

                }

            }
        }

    }

    /**
     * Persists the adapter's current order, including any drag result, as record_id for this meal
     * type. Each card's position becomes its record id, except the last card, which gets one more
     * than the highest stored id.
     */
    public void updateSmartDietGridDataPositions() {

        List<SmartDiaryGridData> smartDietGridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class,
                "diet_id = ? and meal_type = ?", new String[]{NourishPreferences.getDietId(getContext()), meal_type}, null, " record_id ASC", null);
        // The largest stored record id plus one, or -1 when there are no rows; for example stored
        // ids 0, 1, 2, 9 with four cards give them 0, 1, 2 and 10, so the last card still sorts
        // last.
        int max_record_id = smartDietGridDataList.size() > 0 ? (smartDietGridDataList.get(smartDietGridDataList.size() - 1).getRecordId() + 1) : -1;
        int index = 0;

        for (Object item : gridViewAdpter.getItems()) {
            SmartDiaryGridData sdgd = (SmartDiaryGridData) item;

            // Cards are found by meal name, and index advances even when none is found, so
            // positions stay aligned with adapter positions.
            List<SmartDiaryGridData> smartDiaryGridDatas = SmartDiaryGridData.find(SmartDiaryGridData.class,
                    "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), meal_type, sdgd.getMealName());

            if (smartDiaryGridDatas.size() != 0 && smartDiaryGridDatas.size() > 0) {
                // The max_record_id value applies only to the last adapter card, and only when
                // rows exist.
                int pos = (max_record_id != -1 && gridViewAdpter.getCount() == index + 1) ? max_record_id : index;
                // A shown default copy passes its position on to the original card, found by
                // removing DEFAULT_ALTER from its name, so the order survives when the copy is
                // deleted on the next rebuild.
                if (smartDiaryGridDatas.get(0).getMealName().contains(NourishConstants.SmartDiary.DEFAULT_ALTER)) {
                    String fullMealName = smartDiaryGridDatas.get(0).getMealName().replace(NourishConstants.SmartDiary.DEFAULT_ALTER, "");
                    List<SmartDiaryGridData> data = SmartDiaryGridData.find(SmartDiaryGridData.class,
                            "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), meal_type, fullMealName);
                    data.get(0).setRecordId(pos);
                    data.get(0).save();
                }
                smartDiaryGridDatas.get(0).setRecordId(pos);
                smartDiaryGridDatas.get(0).save();

            }
            index++;
        }
    }

    /**
     * Rebuilds the grid in two passes: the first deletes the previous default copies, and the
     * second appends cards to arrayList, making a fresh quota-capped copy of each "Default" card.
     */
    public void updateGridView() {

        List<SmartDiaryGridData> dietGridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class,
                "diet_id = ? and meal_type = ?", new String[]{NourishPreferences.getDietId(getContext()), meal_type}, null, " record_id ASC", null);

        // Copies are found by DEFAULT_ALTER in the meal name and deleted with their detail rows,
        // matching on meal_name only, so each rebuild starts from the originals and the current
        // quota map.
        for (SmartDiaryGridData smartDiaryGridData : dietGridDataList) {
            if (smartDiaryGridData.getMealName().contains(NourishConstants.SmartDiary.DEFAULT_ALTER)) {
                SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "meal_name = ?", smartDiaryGridData.mealName);
                SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "meal_name = ?", smartDiaryGridData.mealName);
            }
        }

        // Queried again so the deleted copies are not processed in the second pass.
        dietGridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class,
                "diet_id = ? and meal_type = ?", new String[]{NourishPreferences.getDietId(getContext()), meal_type}, null, " record_id ASC", null);

        for (SmartDiaryGridData smartDiaryGridData : dietGridDataList) {
            if (smartDiaryGridData.getMealName().contains("Default")) {
                // Copy the default card, capping each item's quantity at the remaining quota
                SmartDiaryGridData smartDiaryGridData1 = new SmartDiaryGridData();
                smartDiaryGridData1.dietId = smartDiaryGridData.getDietId();
                smartDiaryGridData1.recordId = smartDiaryGridData.getRecordId();
                smartDiaryGridData1.mealType = smartDiaryGridData.getMealType();
                // The DEFAULT_ALTER suffix is how the first pass, removeEmptyCards and the
                // position update recognise a copy; the copy keeps the original's record id, so it
                // sorts in the same place.
                smartDiaryGridData1.mealName = smartDiaryGridData.getMealName() + NourishConstants.SmartDiary.DEFAULT_ALTER;
                smartDiaryGridData1.labelName = smartDiaryGridData.getLabelName();
                smartDiaryGridData1.synced = false;
                smartDiaryGridData1.save();

                boolean flag = true;

                // Loads the original card's items in priority order, and each one becomes a
                // candidate item of the copy.
                List<SmartDiaryDetailData> smartDiaryDetailDataList = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC").where("diet_id = ? and meal_type = ? and meal_name = ?", new String[]{NourishPreferences
                        .getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName()}).list();

                for (SmartDiaryDetailData smartDiaryDetailData : smartDiaryDetailDataList) {

                    float quantity;
                    // The quantity becomes the smaller of the stored amount and the remaining
                    // quota for that item name; for example 2.0 stored with 0.5 remaining gives
                    // 0.5, and with 0 remaining gives 0. Items with no quota entry keep their
                    // stored amount.
                    if (foodWithRemainingQuota.containsKey(smartDiaryDetailData.getItemName())) {
                        if (smartDiaryDetailData.getQuantity() >
                                foodWithRemainingQuota.get(smartDiaryDetailData.getItemName())) {
                            quantity = foodWithRemainingQuota.get(smartDiaryDetailData.getItemName());
                        } else {
                            quantity = smartDiaryDetailData.getQuantity();
                        }
                    } else {
                        quantity = smartDiaryDetailData.getQuantity();
                    }

                    // Only positive quantities are copied. Any item at zero or below clears flag,
                    // so the copy stays saved but is not shown, until the next rebuild or
                    // removeEmptyCards deletes it.
                    if (quantity > 0) {
                        SmartDiaryDetailData smartDiaryDetailData1 = new SmartDiaryDetailData();
                        smartDiaryDetailData1.dietId = smartDiaryDetailData.getDietId();
                        smartDiaryDetailData1.itemId = smartDiaryDetailData.getItemId();
                        smartDiaryDetailData1.mealType = smartDiaryGridData1.getMealType();
                        smartDiaryDetailData1.mealName = smartDiaryGridData1.getMealName();
                        smartDiaryDetailData1.category = smartDiaryDetailData.getCategory();
                        smartDiaryDetailData1.itemName = smartDiaryDetailData.getItemName();
                        smartDiaryDetailData1.quantity = quantity;
                        smartDiaryDetailData1.priority = smartDiaryDetailData.getPriority();
                        smartDiaryDetailData1.other = smartDiaryDetailData.getOther();
                        smartDiaryDetailData1.defaultItem = smartDiaryDetailData.getDefaultItem();
                        smartDiaryDetailData1.save();
                    } else {
                        flag = false;
                    }
                }
                if (flag)
                    arrayList.add(smartDiaryGridData1);
            } else {
                // Cards that are not defaults are shown unchanged.
                arrayList.add(smartDiaryGridData);
            }

            // Checked after each card: while nothing has been added yet, for example when the
            // first card is a hidden default copy, the add button shakes and the hint shows; the
            // hint hides once any card is in the list.
            if (arrayList.isEmpty()) {
                Animation animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.wobble);
                addItem.startAnimation(animShake);
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.GONE);
            }
        }
        //update the gridview adapter with the set data and set it as the layout
        gridViewAdpter = new GridViewAdapter(getContext(), arrayList, 2);
        // A new adapter is built on each call, so any reference to the previous one no longer
        // matches what the grid shows.
        gridView.setAdapter(gridViewAdpter);
    }

    /**
     * Cleans the database for this meal type when the fragment is destroyed. A card with detail
     * rows is kept unless it is a default copy, which is deleted with its details, and a card with
     * no detail rows is deleted. This includes a card added through the dialog with no items
     * chosen yet.
     */
    public void removeEmptyCards() {

        List<SmartDiaryGridData> gridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and meal_type = ?",
                NourishPreferences.getDietId(getContext()), meal_type);

        for (SmartDiaryGridData smartDiaryGridData : gridDataList) {

            List<SmartDiaryDetailData> gridDetailList = SmartDiaryDetailData.find(SmartDiaryDetailData.class, "diet_id = ? and meal_type = ? and meal_name = ?",
                    NourishPreferences.getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());

            if (gridDetailList.size() > 0) {
                if (smartDiaryGridData.getMealName().contains(NourishConstants.SmartDiary.DEFAULT_ALTER)) {
                    SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "diet_id = ? and meal_type = ? and meal_name = ?",
                            NourishPreferences.getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());
                    SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "diet_id = ? and meal_type = ? and meal_name = ?",
                            NourishPreferences.getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());
                }
            } else {
                SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "diet_id = ? and meal_type = ? and meal_name = ?",
                        NourishPreferences.getDietId(getContext()), smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName());
            }
        }
    }

    /**
     * Called from the add flow and from the view and fragment teardown, so it must tolerate a
     * dialog that was never shown.
     */
    private void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not stay attached to the window once the view is gone.
        hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        // Runs after the dialog is dismissed and uses meal_type and getContext, so it depends on
        // state set in onCreate.
        removeEmptyCards();
        // Pairs with the registration in onCreate; the null check covers a failure before the
        // receiver was created.
        if (instantFeedbackReceiver != null) {
            activityContext.unregisterReceiver(instantFeedbackReceiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Reacts to the meal-recorded broadcast by confirming success, clearing the diary fragments
     * from the back stack and opening a stats tab.
     */
    private class InstantFeedbackReceiver extends BroadcastReceiver {

        public InstantFeedbackReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED")) {
                    // Only record types 3 and 4 are handled; a missing extra reads as -1 and the
                    // broadcast is ignored.
                    int recordType = intent.getIntExtra("extra_meal_record_type", -1);
                    if (recordType == 3
                            || recordType == 4) {
                        List<String> meal_section_list =
                                (List<String>) intent.getSerializableExtra("extra_meal_section_list");
                        // Decides which stats tab opens after the user confirms: the instant
                        // feedback tab when true, the quota remaining tab otherwise.
                        boolean newFeedbacktrigger = intent.getBooleanExtra("extra_new_feedback_trigger", false);


                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
                        alertDialog.setTitle("Success!");
                        alertDialog.setMessage("Your meal recorded successfully.");

                        alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // The cast fails when the host is not a FragmentActivity. The
                                    // exception is only logged, and the listener calls below still
                                    // run.
                                    FragmentManager fragmentManager = ((FragmentActivity) activityContext).getSupportFragmentManager();
                                    //remove the smart diary detail fragment and grid fragment from the back stack
                                    fragmentManager.popBackStack(NourishConstants.Tag.SMART_DIET_FRAGMENT,
                                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    // The inclusive pop also removes the entry recorded under
                                    // GRID_FRAGMENT, which is expected to hold this fragment
                                    // itself.
                                    fragmentManager.popBackStack(NourishConstants.Tag.GRID_FRAGMENT,
                                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } catch (ClassCastException e) {
                                    Log.d("", "Can't get the fragment manager with this");
                                }

                                // The notification service is refreshed before the stats fragment
                                // is shown.
                                if (fragmentChangeListener != null) {
                                    fragmentChangeListener.updateNotificationService();

                                    if (newFeedbacktrigger)
                                        fragmentChangeListener
                                                .showStatsFragment(StatsFragment.StatsTab.INSTANT_FEEDBACK_TAB);
                                    else
                                        fragmentChangeListener
                                                .showStatsFragment(StatsFragment.StatsTab.QUOTA_REMAINING_TAB);
                                }
                            }
                        });


                        // Not cancelable, so "Okay" is the only way to close the dialog, and that
                        // button is the only path to the navigation above.
                        alertDialog.setCancelable(false);
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        AlertDialog alert11 = alertDialog.create();
                        alert11.show();
                    }
                }
            }
        }
    }
}
