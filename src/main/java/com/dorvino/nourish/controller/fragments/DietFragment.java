/*
 * Shows one meal's diet plan as an expandable list in which the user steps food quantities up or
 * down and then saves them to the local diary tables. updateDietTab loads the saved quantities for
 * the current diet id, meal type and meal name. It builds top-level rows and collapsible sections,
 * and computes per-food quantity caps, some of them derived from other foods' caps. The plus and
 * minus listeners edit rows in place and collect pending changes in quantityUpdateList, with
 * ordering numbers in itemWithQuantity that continue after lastPriority. The record button writes
 * those changes as SmartDiaryDetailData rows, clears both maps and pops this screen; onAddFood
 * appends a user-named child under the Other section.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.DietListAdapter;
import com.dorvino.nourish.controller.dialogs.AddFoodDialogFragment;
import com.dorvino.nourish.model.bean.UpdateData;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.DietData;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.model.services.DietResponse;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handles two kinds of taps: row taps from the list, which expand or collapse sections, and the
 * record button, which saves. Plus and minus taps inside rows go to the two listener fields
 * instead.
 */
public class DietFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    public final static String TAG = "DietFragment";

    /**
     * Food names below are matched case-insensitively in updateDietTab to decide which section
     * type a DietItem becomes.
     */
    private static final String SKIMMED_MILK_CURDS = "Skimmed Milk/Curds";
    /**
     * View type codes that the adapter reports for each row; onItemClick and the plus and minus
     * listeners switch on these values, so they must match what DietListAdapter returns.
     */
    public static class ViewType {
        public final static int SECTION_NORMAL = 0;
        public final static int SECTION_OTHER = 1;
        public final static int CONTENT = 2;
        public final static int CONTENT_SUB_CATEGORY = 3;
    }

    /**
     * An item whose name equals one of these becomes a section with child rows; any other name is
     * a plain row, except Oil, which is left out of the list entirely.
     */
    private static final String OTHER = "Other";
    private static final String VEGETABLES = "Vegetables";
    private static final String SNACK = "Snack";
    private static final String OIL = "Oil";
    private static final String NORMAL = "Normal";
    /**
     * Bundle key under which mDietResponse is saved and restored across recreation.
     */
    private static final String DIET_RESPONSE = "DietResponse";
    private static final String NOURISHABLES = "Nourishables";
    // Class Level variables
    private ListView mListView;
    /**
     * Header row whose text is the meal type; because it takes list position 0, list positions are
     * one higher than adapter indexes.
     */
    private TextView headerView;
    private RelativeLayout dietHelpScreen;
    private DisplayMetrics mDisplayMetrics;
    private Button mRecord;

    // Variables to hold response data (in case of orientation change)
    private DietResponse mDietResponse;

    // Data to be supplied to adapter
    private List<CellContentTypeInterface> mListData;
    private String mealType = "";
    private String mealName;

    /**
     * This field is shadowed by local variables named data in the click handlers and in onAddFood.
     */
    private NourishData data;

    /**
     * Pending quantity edits keyed by food or child title, filled by the plus and minus listeners
     * and written to the database only when the record button is pressed.
     */
    private HashMap<String,UpdateData> quantityUpdateList;

    /**
     * Ordered map from food title to the priority it will be saved with; a new title gets one more
     * than the current maximum, or lastPriority + 1 when the map is empty.
     */
    private Map<String, Integer> itemWithQuantity;

    /**
     * Highest priority already stored for this meal, so newly tapped foods are numbered after the
     * saved ones.
     */
    private int lastPriority = 0;

    // Default constructor
    public DietFragment() {    }

    /**
     * Creates the fragment with no arguments; callers that need a specific meal must set the
     * mealType and mealName arguments before it is attached.
     */
    public static DietFragment newInstance() {
        return new DietFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the pending maps and the limits alive across configuration
        // changes instead of rebuilding them.
        setRetainInstance(true);
        // The maps are created here, before any view exists, because both the listeners and
        // updateDietTab assume they are non-null.
        quantityUpdateList = new HashMap<>();
        foodQuantityLimit = new HashMap<>();
        itemWithQuantity = new TreeMap<>();
        mDisplayMetrics = new DisplayMetrics();

        Bundle mBundle = getArguments();
        // Without arguments, mealType stays empty, mealName stays null and lastPriority stays 0.
        if (mBundle != null) {
            mealType = mBundle.getString("mealType");
            mealName = mBundle.getString("mealName");
            // The meal names must be read before this call, since the database query filters on
            // them.
            lastPriority =  getLastPriority();
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore response data (After orientation change)
        if (savedInstanceState != null) {
            // Only the response is restored here; the list itself is rebuilt from the database in
            // onResume.
            mDietResponse = savedInstanceState.getParcelable(DIET_RESPONSE);
        }


        // The help overlay is looked up and then always hidden.
        dietHelpScreen = (RelativeLayout) view.findViewById(R.id.diet_top_layout);

        dietHelpScreen.setVisibility(View.GONE);

        mListView = (ListView) view.findViewById(android.R.id.list);
        headerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.header_text_view, null);
        // Concatenating with an empty string turns a null mealType into the text "null" instead of
        // throwing.
        headerView.setText(""+mealType);
        // Adding a header or footer makes ListView wrap whatever adapter it is given in a
        // HeaderViewListAdapter, which is why every handler below unwraps it with
        // getWrappedAdapter.
        mListView.addHeaderView(headerView);
        View view1 = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_add_other, null);
        // The footer row opens the add-food dialog; the chosen name is expected to come back
        // through onAddFood.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                AddFoodDialogFragment dialog = new AddFoodDialogFragment();
                dialog.show(fm, "");
            }
        });
        // Both header and footer are attached here, before updateDietTab sets the adapter in
        // onResume.
        mListView.addFooterView(view1);
        mListView.setOnItemClickListener(this);
        mRecord = (Button) view.findViewById(R.id.add);
        mRecord.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so quantities saved elsewhere appear when the user
        // returns. The priority is then recomputed from the stored rows.
        updateDietTab();
        lastPriority =  getLastPriority();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(DIET_RESPONSE, mDietResponse);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any network requests queued under this fragment's tag so that no callbacks reach a
        // destroyed fragment.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                SmartDiaryDetailData mDiaryDetails = null;
                // With no pending edits, the else branch shows a toast and breaks out of the
                // switch before the back stack is popped.
                if(quantityUpdateList != null && quantityUpdateList.size() > 0) {
                    // Iterates with an explicit Iterator so that entries can be removed while
                    // walking the map.
                    Iterator it = quantityUpdateList.entrySet().iterator();
                    List<SmartDiaryDetailData> smartDiaries;
                    int priority = 1;
                    String defaultItem;
                    UpdateData updateData;
                    while (it.hasNext()) {

                        Map.Entry<String, UpdateData> pair = (Map.Entry)it.next();
                        updateData = pair.getValue();
                        // Looks for an existing diary row for this exact diet, meal name, meal
                        // type and item title; only the first match is updated.
                        smartDiaries = SmartDiaryDetailData.find(SmartDiaryDetailData.class,
                                "diet_id = ? and meal_name = ? and meal_type = ? and item_name = ?",
                                NourishPreferences.getDietId(getContext()), mealName, mealType, updateData.getTitle());
                        if(smartDiaries != null && smartDiaries.size() > 0) {
                            mDiaryDetails = smartDiaries.get(0);
                            mDiaryDetails.quantity = Float.valueOf(updateData.quantity);
                            // For meals whose name contains "Default", a positive quantity marks
                            // the row as changed_default; a zero quantity leaves the flag
                            // unchanged.
                            if(mealName.contains("Default")) {
                                if (mDiaryDetails.quantity > 0) {
                                    mDiaryDetails.setDefaultItem("changed_default");
                                }
                            }
                            mDiaryDetails.save();
                        } else {
                            // Uses the priority assigned when the item was first tapped; an item
                            // missing from itemWithQuantity (for example one stepped down to zero
                            // in a Default meal) gets the map size + 1.
                            if(itemWithQuantity.containsKey(updateData.getTitle())) {
                                priority = itemWithQuantity.get(updateData.getTitle());
                            } else {
                                priority = itemWithQuantity.size() + 1;
                            }
                            // The flag is the opposite of what the meal name suggests: Default
                            // meals store not_default and the other meals store default.
                            if(mealName.contains("Default")) {
                                defaultItem = "not_default";
                            } else {
                                defaultItem = "default";
                            }
                            mDiaryDetails = new SmartDiaryDetailData(NourishPreferences.getDietId(getContext()),updateData.getDietItemId(),
                                    updateData.getMealType(),updateData.getMealName(), updateData.getContentType(),updateData.getTitle(),
                                    Float.valueOf(updateData.getQuantity()), priority, updateData.getOther(), defaultItem);
                            mDiaryDetails.save();
                        }
                        it.remove(); // avoids a ConcurrentModificationException
                    }
                    quantityUpdateList.clear();
                    itemWithQuantity.clear();
                    // For meals that are not Default, the first grid row for this diet and meal is
                    // marked synced after the details are saved.
                    if(!mealName.contains("Default")) {
                        List<SmartDiaryGridData> smartDiaryDataList;
                        smartDiaryDataList = SmartDiaryGridData.find(SmartDiaryGridData.class,
                                "diet_id = ? and meal_type = ? and meal_name = ?", NourishPreferences.getDietId(getContext()), mealType, mealName);
                        if (smartDiaryDataList != null && smartDiaryDataList.size() > 0) {
                            smartDiaryDataList.get(0).setSynced(true);
                            smartDiaryDataList.get(0).save();
                        }
                    }
                } else {
                    ToastHelper.showLongMessage(getContext(), "Update atleast one food with quantity");
                    break;
                }
                // The back stack is popped only after something was saved; when nothing changed the
                // toast is shown and the screen stays open.
                getActivity().getSupportFragmentManager().popBackStack(NourishConstants.Tag.DIET_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            default:
                break;
        }

    }

    // ---------------------------------------------------------------------------------------------
    // Interface methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter is the header wrapper, so both the view type and the item are
        // looked up by list position, header included.
        int type = parent.getAdapter().getItemViewType(position);
        switch (type) {
            case DietFragment.ViewType.SECTION_NORMAL:
                // Only normal section rows react; other rows, including the header and footer,
                // fall through without any action.
                final DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
                final DietItem item = (DietItem) parent.getItemAtPosition(position);
                // Expanding inserts the section's children starting at the list position. Because
                // of the header, this is the adapter index just after the section. For example, a
                // section at adapter index 3 is at list position 4, and three children land at
                // indexes 4, 5 and 6.
                if (!item.isCellExpanded()) {
                    int pos = position;
                    List<DietData> mData = item.getDataList();
                    for (DietData data: mData) {
                        adapter.addAt(data, pos);
                        pos++;
                    }
                    adapter.notifyDataSetChanged();
                    item.setCellExpanded(true);
                } else {
                    // Collapsing removes the same span backwards, from the last child down to the
                    // first, so the indexes still to be removed are not shifted. With three
                    // children at list position 4, it removes 6, then 5, then 4.
                    int pos1 = position + item.getDataList().size() - 1;
                    while (pos1 >= position) {
                        adapter.remove(adapter.getItem(pos1));
                        pos1-- ;
                    }
                    adapter.notifyDataSetChanged();
                    item.setCellExpanded(false);
                }
                break;
            case DietFragment.ViewType.SECTION_OTHER:
                break;
        }
    }

    /**
     * Plus button handler shared by every row; it finds the row from the tapped view, since the
     * adapter receives only this one listener.
     */
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offset by one for the list header view
            int position = mListView.getPositionForView(v) - 1;
            if (position != -1) {
                final DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case DietFragment.ViewType.CONTENT:
                        DietItem item = (DietItem) adapter.getItem(position);
                        String quantity = item.quantityToUpdate;
                        float foodQuantity;
                        // The new value is the current text parsed as a float plus the default
                        // step. A food with no entry in foodQuantityLimit has no cap.
                        foodQuantity = Float.parseFloat(quantity)+ NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                        if(foodQuantityLimit.containsKey(item.getFoodName())) {
                            float limitQty = foodQuantityLimit.get(item.getFoodName());
                            // The step is rejected only when it would exceed the limit. With a
                            // limit of 2.0, a step that reaches exactly 2.0 is kept and the next
                            // step is refused.
                            if(limitQty < foodQuantity) {
                                return;
                            }
                        }
                        item.quantityToUpdate = String.valueOf(foodQuantity);
                        adapter.notifyDataSetChanged();
                        // A title is given a priority only the first time it is raised. With
                        // lastPriority 3, the first new food gets 4 and the next gets 5.
                        if(!itemWithQuantity.containsKey(item.getFoodName())) {
                            int pos;
                            if(itemWithQuantity.size() > 0) {
                                pos = Collections.max(itemWithQuantity.values());
                            } else {
                                pos = lastPriority;
                            }
                            itemWithQuantity.put(item.getFoodName(), pos+1);
                        }
                        UpdateData data;
                        // Pending edits are keyed by food name, so repeated taps update one
                        // UpdateData instead of adding more. The trailing "1" marks it as not an
                        // Other entry.
                        if(!quantityUpdateList.containsKey(item.getFoodName())) {
                            data = new UpdateData(item.getId(), foodQuantity, item.getFoodName(),
                                    getString(R.string.Content), mealName, mealType, "1");
                            quantityUpdateList.put(item.getFoodName(), data);
                        }  else {
                            data = quantityUpdateList.get(item.getFoodName());
                            data.setQuantity(foodQuantity);
                        }
                        break;
                    case DietFragment.ViewType.CONTENT_SUB_CATEGORY:
                        DietData subData = (DietData) adapter.getItem(position);
                        String quantityString = subData.quantityToUpdate;
                        float foodQuantityToUpdate;
                        // Nourishables children step by their own increment; all other child types
                        // use the default step.
                        if(subData.contentType == DietData.ContentType.NOURISHABLES) {
                            foodQuantityToUpdate = Float.parseFloat(quantityString)+ NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_INCR;
                        } else {
                            foodQuantityToUpdate = Float.parseFloat(quantityString)+ NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                        }
                        if(foodQuantityLimit.containsKey(subData.getTitle())) {
                            float limitQty = foodQuantityLimit.get(subData.getTitle());
                            if(limitQty < foodQuantityToUpdate) {
                                return;
                            }
                        }
                        subData.quantityToUpdate = String.valueOf(foodQuantityToUpdate);
                        adapter.notifyDataSetChanged();
                        if(!itemWithQuantity.containsKey(subData.getTitle())) {
                            int pos;
                            if(itemWithQuantity.size() > 0) {
                                pos = Collections.max(itemWithQuantity.values());
                            } else {
                                pos = lastPriority;
                            }
                            itemWithQuantity.put(subData.getTitle(), pos+1);
                        }
                        if(!quantityUpdateList.containsKey(subData.getTitle())) {
                            // Children of the Other section are flagged "0", and every other child
                            // is flagged "1". This flag is stored as the row's other value when
                            // saving.
                            String other = subData.contentType == DietData.ContentType.OTHER ? "0" : "1";
                            UpdateData subUpdateData = new UpdateData(subData.dietItemId, foodQuantityToUpdate,
                                    subData.getTitle(), getString(R.string.Sub_Content), mealName, mealType, other);
                            quantityUpdateList.put(subData.getTitle(), subUpdateData);
                        }  else {
                            UpdateData data1 = quantityUpdateList.get(subData.getTitle());
                            data1.setQuantity(foodQuantityToUpdate);
                        }
                        break;

                }
            }
        }
    };

    /**
     * Minus button handler; it mirrors the plus handler, but reaching zero also removes the
     * pending state for that food.
     */
    private final View.OnClickListener mSubtractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offset by one for the list header view
            int position = mListView.getPositionForView(v) - 1;
            if (position != -1) {
                final DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case DietFragment.ViewType.CONTENT:
                        DietItem item = (DietItem) adapter.getItem(position);
                        String quantity = item.quantityToUpdate;
                        float foodQuantity;
                        foodQuantity = Float.parseFloat(quantity);
                        // A quantity smaller than one step is left alone, so values never go below
                        // zero.
                        if(foodQuantity < NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR) {
                            return;
                        }
                        UpdateData data;
                        foodQuantity = foodQuantity - NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;

                        item.quantityToUpdate = String.valueOf(foodQuantity);
                        adapter.notifyDataSetChanged();
                        // At zero, the item loses its priority and its pending edit. In meals that
                        // are not Default, its stored diary row is deleted immediately rather than
                        // on save.
                        if(foodQuantity == 0) {
                            if(itemWithQuantity.containsKey(item.getFoodName())) {
                                itemWithQuantity.remove(item.getFoodName());
                            }
                            if(quantityUpdateList.containsKey(item.getFoodName())) {
                                quantityUpdateList.remove(item.getFoodName());
                            }
                            if(!mealName.contains("Default")) {
                                SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class,
                                        "diet_id = ? and meal_name = ? and meal_type = ? and item_name = ?",
                                        NourishPreferences.getDietId(getContext()), mealName, mealType, item.getFoodName());
                            } else {
                                // In Default meals, the entry was removed just above, so this
                                // always records a fresh pending edit with quantity zero; that
                                // zero is written when the user saves.
                                if (!quantityUpdateList.containsKey(item.getFoodName())) {
                                    data = new UpdateData(item.getId(), foodQuantity, item.getFoodName(),
                                            getString(R.string.Content), mealName, mealType, "1");
                                    quantityUpdateList.put(item.getFoodName(), data);
                                } else {
                                    data = quantityUpdateList.get(item.getFoodName());
                                    data.setQuantity(foodQuantity);
                                }
                            }
                        } else {
                            if (!quantityUpdateList.containsKey(item.getFoodName())) {
                                data = new UpdateData(item.getId(), foodQuantity, item.getFoodName(),
                                        getString(R.string.Content), mealName, mealType, "1");
                                quantityUpdateList.put(item.getFoodName(), data);
                            } else {
                                data = quantityUpdateList.get(item.getFoodName());
                                data.setQuantity(foodQuantity);
                            }
                        }
                        break;
                    case DietFragment.ViewType.CONTENT_SUB_CATEGORY:
                        DietData subData = (DietData) adapter.getItem(position);
                        String quantityString = subData.quantityToUpdate;
                        float foodQuantityToUpdate  = Float.parseFloat(quantityString);
                        float decreaseFactor;

                        if(subData.contentType == DietData.ContentType.NOURISHABLES) {
                            decreaseFactor = NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_DECR;
                        } else {
                            decreaseFactor = NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                        }

                        // Uses the step that matches the child's type, so a Nourishables child can
                        // go down by a different amount than other foods.
                        if(foodQuantityToUpdate < decreaseFactor) {
                            return;
                        }

                        foodQuantityToUpdate = foodQuantityToUpdate - decreaseFactor;
                        subData.quantityToUpdate = String.valueOf(foodQuantityToUpdate);
                        adapter.notifyDataSetChanged();
                        // The zero case follows the same rules as for top-level items: an
                        // immediate delete for meals that are not Default, and a pending zero for
                        // Default meals.
                        if(foodQuantityToUpdate == 0) {
                            if(itemWithQuantity.containsKey(subData.getTitle())) {
                                itemWithQuantity.remove(subData.getTitle());
                            }
                            if(quantityUpdateList.containsKey(subData.getTitle())) {
                                quantityUpdateList.remove(subData.getTitle());
                            }
                            if(!mealName.contains("Default")) {
                                SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class,
                                        "diet_id = ? and meal_name = ? and meal_type = ? and item_name = ?",
                                        NourishPreferences.getDietId(getContext()), mealName, mealType, subData.getTitle());
                            } else {
                                String other = subData.contentType == DietData.ContentType.OTHER ? "0" : "1";
                                if (!quantityUpdateList.containsKey(subData.getTitle())) {
                                    UpdateData subUpdateData = new UpdateData(subData.dietItemId, foodQuantityToUpdate,
                                            subData.getTitle(), getString(R.string.Sub_Content), mealName, mealType, other);
                                    quantityUpdateList.put(subData.getTitle(), subUpdateData);
                                } else {
                                    UpdateData data1 = quantityUpdateList.get(subData.getTitle());
                                    data1.setQuantity(foodQuantityToUpdate);
                                }
                            }
                        } else {
                            String other = subData.contentType == DietData.ContentType.OTHER ? "0" : "1";
                            if (!quantityUpdateList.containsKey(subData.getTitle())) {
                                UpdateData subUpdateData = new UpdateData(subData.dietItemId, foodQuantityToUpdate,
                                        subData.getTitle(), getString(R.string.Sub_Content), mealName, mealType, other);
                                quantityUpdateList.put(subData.getTitle(), subUpdateData);
                            }  else {
                                UpdateData data1 = quantityUpdateList.get(subData.getTitle());
                                data1.setQuantity(foodQuantityToUpdate);
                            }
                        }
                        break;
                }
            }
        }
    };


    /**
     * Rebuilds the whole list and the limit map from the database, then installs a new adapter.
     * The list data object is reused and cleared so that the same list instance stays in use.
     */
    public void updateDietTab(){


        if (mListData == null) {
            mListData = new ArrayList<>();
        }else{
            mListData.clear();
        }


        ArrayList<DietData> subData;

        List<DietData> dietDataList;

        Map<String, Float> dbValues = new HashMap<>();

        List<String> productsToAdd = new ArrayList<>();

        List<SmartDiaryDetailData> diaryDetailDatas;

        // populating local db values
        diaryDetailDatas = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC")
                .where("diet_id = ? and meal_type = ? and meal_name = ?",
                        new String[]{NourishPreferences.getDietId(getContext()), mealType, mealName}).list();

        for (SmartDiaryDetailData mDiaryDetails : diaryDetailDatas) {
            dbValues.put(mDiaryDetails.getItemName(), mDiaryDetails.getQuantity());
        }
        // Limits are recomputed from scratch on every rebuild; entries from a previous pass are
        // not kept.
        foodQuantityLimit.clear();

        // Every food of the current diet is walked in the order returned, and each becomes either
        // a plain row or a section.
        List<DietItem> diaryFoodItemList = DietItem.getDietItemList(NourishPreferences.getDietId(getActivity()));

        for (DietItem result : diaryFoodItemList) {
            subData = new ArrayList<>();
            DietData.ContentType contentType = DietData.ContentType.NORMAL;

            if(result.getFoodName().equalsIgnoreCase(VEGETABLES)) {
                contentType = DietData.ContentType.VEGETABLE;
            } else if(result.getFoodName().equalsIgnoreCase(SKIMMED_MILK_CURDS)) {
                contentType = DietData.ContentType.MILK;
            } else if(result.getFoodName().equalsIgnoreCase(SNACK)) {
                contentType = DietData.ContentType.SNACK;
            } else if(result.getFoodName().equalsIgnoreCase(OTHER)) {
                contentType = DietData.ContentType.OTHER;
            } else if(result.getFoodName().equalsIgnoreCase(NOURISHABLES)) {
                contentType = DietData.ContentType.NOURISHABLES;
            }

            if(contentType.equals(DietData.ContentType.NORMAL)) {
                if(result.getFoodName().equalsIgnoreCase(OIL)) {
                    // Oil is skipped before any row or limit is created for it.
                    continue;
                }

                // A saved quantity replaces the row's displayed starting quantity; foods with no
                // saved row keep what the item already holds.
                if(dbValues.containsKey(result.getFoodName())){
                    result.quantityToUpdate = String.valueOf(dbValues.get(result.getFoodName()));
                }
                this.mListData.add(result);
                // A food with its own quantity gets that value as its cap. A food without one is
                // queued so that its cap can be derived after every item has been seen.
                if(result.getQuantity() != null && !result.getQuantity().equalsIgnoreCase("")) {
                    foodQuantityLimit.put(result.getFoodName(), Float.valueOf(result.getQuantity()));
                } else {
                    productsToAdd.add(result.getFoodName());
                }
            } else {
                // Section children are loaded by the section's id and tagged with the section's
                // content type, which the plus and minus handlers use to pick step sizes and the
                // other flag.
                dietDataList = DietData.find(DietData.class, "diet_item_id = ?", String.valueOf(result.getId()));
                result.setDataList(dietDataList);

                for(DietData content : dietDataList) {
                    content.contentType = contentType;
                    content.isSubCategory = true;
                    subData.add(content);
                    // Stored quantities are applied to every child. Limits are applied only when
                    // the section itself has a quantity; otherwise children have no cap.
                    if(dbValues.containsKey(content.getTitle())) {
                        content.quantityToUpdate = String.valueOf(dbValues.get(content.getTitle()));
                    }
                    if(result.getQuantity() != null && !result.getQuantity().equalsIgnoreCase("")) {
                        // A comma-separated quantity holds two caps: "Vegetable Juice" takes the
                        // second value and every other child takes the first. Both parts must be
                        // non-empty, or no cap is set.
                        if(result.getQuantity().contains(",")) {
                            String[] str = result.getQuantity().split(",");
                            if(str[0] != null && !str[0].equalsIgnoreCase("") && str[1] != null && !str[1].equalsIgnoreCase("")) {
                                if(content.getTitle().equalsIgnoreCase("Vegetable Juice")) {
                                    foodQuantityLimit.put(content.getTitle(), Float.valueOf(str[1]));
                                } else {
                                    foodQuantityLimit.put(content.getTitle(), Float.valueOf(str[0]));
                                }
                            }
                        } else {
                            float nourishableQty = 0;
                            // A Nourishables child's cap is 4 times the Biscuits cap plus 8 times
                            // the Bread Slices cap, using only caps recorded so far. Biscuits 2
                            // and Bread Slices 1 give 16.
                            if(contentType.equals(DietData.ContentType.NOURISHABLES)) {
                                if(foodQuantityLimit.containsKey("Biscuits")) {
                                    nourishableQty = nourishableQty + (4.0f * (foodQuantityLimit.get("Biscuits")));
                                }
                                if(foodQuantityLimit.containsKey("Bread Slices")) {
                                    nourishableQty = nourishableQty + (8.0f * (foodQuantityLimit.get("Bread Slices")));
                                }
                                foodQuantityLimit.put(content.getTitle(), nourishableQty);
                            } else {
                                foodQuantityLimit.put(content.getTitle(), Float.valueOf(result.getQuantity()));
                            }
                        }
                    }
                }
                // Only the section row goes into the list; its children enter the adapter when the
                // section is expanded.
                result.section = true;
                this.mListData.add(result);
            }
        }

        // NOURISHABLES Food qty
        for (String productToAtItem : productsToAdd) {
            float value;
            // Sada Dosa allows Biscuits/4 plus Bread Slices/2. With Biscuits 4 and Bread Slices 2,
            // that is 1 + 1 = 2. A missing source food adds nothing.
            if(productToAtItem.equalsIgnoreCase("Sada Dosa")) {
                value = 0;
                if(foodQuantityLimit.containsKey("Biscuits")) {
                    value = value + (foodQuantityLimit.get("Biscuits")/4.0f);
                }
                if(foodQuantityLimit.containsKey("Bread Slices")) {
                    value = value + (foodQuantityLimit.get("Bread Slices")/2.0f);
                }
                foodQuantityLimit.put(productToAtItem, value);
            } else if(productToAtItem.equalsIgnoreCase("Idli/Khakra")) {
                // Idli/Khakra allows Biscuits/2 plus the full Bread Slices cap. With Biscuits 4
                // and Bread Slices 2, that is 2 + 2 = 4.
                value = 0;
                if(foodQuantityLimit.containsKey("Biscuits")) {
                    value = value + (foodQuantityLimit.get("Biscuits")/2.0f);
                }
                if(foodQuantityLimit.containsKey("Bread Slices")) {
                    value = value + (foodQuantityLimit.get("Bread Slices"));
                }
                foodQuantityLimit.put(productToAtItem, value);
            } else if(productToAtItem.equalsIgnoreCase("Paneer(small cubes)")) {
                // Paneer allows three times the Pulses/Dal/Sprouts cap, and Chicken/Fish below
                // allows twice it. Pulses 2 gives 6 and 4 respectively, and 0 when Pulses has no
                // cap.
                value = 0;
                if(foodQuantityLimit.containsKey("Pulses/Dal/Sprouts")) {
                    value = value + (3.0f * (foodQuantityLimit.get("Pulses/Dal/Sprouts")));
                }
                foodQuantityLimit.put(productToAtItem, value);
            } else if(productToAtItem.equalsIgnoreCase("Chicken/Fish")) {
                value = 0;
                if(foodQuantityLimit.containsKey("Pulses/Dal/Sprouts")) {
                    value = value + (2.0f * (foodQuantityLimit.get("Pulses/Dal/Sprouts")));
                }
                foodQuantityLimit.put(productToAtItem, value);
            }
        }

        // A new adapter is created with the two shared listeners on each rebuild, so any rows
        // expanded in the old adapter are replaced by the fresh list.
        mListView.setAdapter(new DietListAdapter(getActivity(), mListData, mAddClickListener, mSubtractClickListener));
        mListView.setEnabled(true);
        // The record button is made visible only once the list has been built.
        mRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Appends a child with quantity "0.0", typed OTHER, to the section whose food name is exactly
     * "Other" (case-sensitive). The section is expanded if it was collapsed, so the new row
     * appears. When the list is empty or has no Other section, nothing changes.
     */
    public void onAddFood(String foodName) {
        if(mListData != null && mListData.size() > 0) {
            CellContentTypeInterface entry = null;
            int index = -1;
            DietData data = null;
            for(CellContentTypeInterface myEntry : mListData) {
                if(myEntry instanceof DietItem) {
                    DietItem item = (DietItem) myEntry;
                    if(item.getFoodName().equals("Other")) {
                        entry = myEntry;
                        // The index is taken from the list data, which has no header offset, so
                        // index + 1 is the first child slot after the section.
                        index = mListData.indexOf(entry);
                        List<DietData> mDataList = item.getDataList();
                        // Every added food is typed OTHER, whether or not the section already has
                        // children.
                        if(mDataList != null & mDataList.size() > 0) {
                            data = new DietData();
                            data.setTitle(foodName);
                            data.setData("0.0");
                            data.contentType = DietData.ContentType.OTHER;
                            data.isSubCategory = true;
                            mDataList.add(data);
                        } else {
                            mDataList = new ArrayList<>();
                            data = new DietData();
                            data.setTitle(foodName);
                            data.setData("0.0");
                            data.contentType = DietData.ContentType.OTHER;
                            data.isSubCategory = true;
                            mDataList.add(data);
                            item.setDataList(mDataList);
                        }
                        // Stops at the first Other section found.
                        break;
                    }
                }
            }
            if(entry != null && entry instanceof DietItem) {
                boolean isExpanded = ((DietItem) entry).isCellExpanded();
                // When the section is expanded, the new row is inserted right after the last
                // existing child of Other.
                if(isExpanded) {
                    final int size = index + ((DietItem) entry).getDataList().size();
                    mListData.add(size,data);
                } else {
                    // For a collapsed section, every child (the new one included) is inserted
                    // after the section and the section is marked expanded, the same way
                    // onItemClick expands it.
                    final DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
                    final DietItem item = (DietItem) adapter.getItem(index);
                    int pos = index + 1;
                    List<DietData> mData = item.getDataList();
                    for (DietData dataTemp: mData) {
                        adapter.addAt(dataTemp, pos);
                        pos++;
                    }
                    item.setCellExpanded(true);
                }
            }
            // The adapter is notified in both branches so that the list redraws with the inserted
            // rows.
            final DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maximum allowed quantity per food or child title, rebuilt in updateDietTab and checked only
     * by the plus handler.
     */
    private HashMap<String, Float> foodQuantityLimit;
    /**
     * Scans every saved row for this diet, meal name and meal type and returns the largest
     * priority. It returns 0 when there are none; priorities 1, 3 and 2 give 3.
     */
    public int getLastPriority(){
        int lastPriority = 0;
        int valuePriority;
        List<SmartDiaryDetailData> diaryDetailDatas;

        diaryDetailDatas = SmartDiaryDetailData.find(SmartDiaryDetailData.class, "diet_id = ? and meal_name = ? and meal_type = ? ",
                NourishPreferences.getDietId(getContext()), mealName, mealType);

        for(SmartDiaryDetailData detail : diaryDetailDatas){
            valuePriority = detail.getPriority();
            if(lastPriority < valuePriority){
                lastPriority = valuePriority;
            }
        }
        return lastPriority;
    }
}
