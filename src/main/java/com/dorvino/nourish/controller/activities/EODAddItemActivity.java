/*
 * Shows the current diet's foods for one meal of the end-of-day log, lets the user step each
 * quantity up or down within a per-food limit, and returns the merged log to the caller. onCreate
 * reads the meal, time and previously logged items from the intent and builds the list with its
 * header, footer and record button; onResume then rebuilds the rows and limits through
 * updateDietTab. The plus and minus listeners keep pending changes in quantityUpdateList and an
 * ordering number per food in itemWithQuantity. The record click merges those into oldData and
 * finishes with it as the result, while onAddFood appends user-typed foods to the "Other" section.
 */
package com.dorvino.nourish.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.DietListAdapter;
import com.dorvino.nourish.controller.dialogs.AddFoodDialogFragment;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.UpdateData;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.DietData;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.services.DietResponse;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * EODAddItemActivity - Lets the user add food items with quantities to a meal of the end of day log.
 */
public class EODAddItemActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,AddFoodDialogFragment.OtherFoodListener {
    public static final String TAG = "EODAddItemActivity";
    private static final String DIET_RESPONSE = "DietResponse";

    /**
     * Saved into and restored from the instance-state bundle under DIET_RESPONSE.
     */
    private DietResponse mDietResponse;
    private DisplayMetrics mDisplayMetrics;

    private Button mRecord;
    private String mealName;
    private TextView headerView;

    /**
     * Rows backing the list adapter: plain foods and section headers are added by updateDietTab,
     * and child rows are inserted when a section is expanded.
     */
    private List<CellContentTypeInterface> mListData;

    /**
     * Pending quantity changes keyed by food name or sub-item title; each value holds the absolute
     * new quantity, not a difference, and the map is emptied once merged into oldData.
     */
    private HashMap<String, UpdateData> quantityUpdateList;
    /**
     * Highest allowed quantity per food name or title, rebuilt on every updateDietTab; a food with
     * no entry has no upper bound when increased.
     */
    private HashMap<String, Float> foodQuantityLimit;
    /**
     * Ordering number per food touched in this session; a TreeMap, so keys iterate alphabetically,
     * while numbers are assigned in tap order.
     */
    private Map<String, Integer> itemWithQuantity;
    /**
     * Highest priority among the already logged items, so that new items are numbered after them.
     */
    private int lastPriority = 0;
    private static final String OTHER = "Other";
    private static final String VEGETABLES = "Vegetables";
    private static final String SKIMMED_MILK_CURDS = "Skimmed Milk/Curds";
    private static final String SNACK = "Snack";
    private static final String OIL = "Oil";
    private static final String NOURISHABLES = "Nourishables";
    private static final String NORMAL = "Normal";

    /**
     * Log passed in as the "itemWithQuantity" extra, keyed by food title; it is updated in place
     * and sent back as the result.
     */
    private HashMap<String, EODFoodLogData> oldData;
    private String mealType = "";
    private String time = "";
    private RelativeLayout dietHelpScreen;

    private ListView mListView;

    private NourishData data;

    EODAddItemActivityListener mListener;

    /**
     * onCreate - Use this function to initialize views and variables.
     * @param savedInstanceState - Instance to store saved values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eod_add_item);
        quantityUpdateList = new HashMap<>();
        foodQuantityLimit = new HashMap<>();
        itemWithQuantity = new TreeMap<>();
        mDisplayMetrics = new DisplayMetrics();
        Bundle extras = getIntent().getExtras();
        // Restores the response kept by onSaveInstanceState after a recreation.
        if (savedInstanceState != null) {
            mDietResponse = savedInstanceState.getParcelable(DIET_RESPONSE);
        }
        // All list and button setup happens only when the launching intent carried extras.
        if (extras!=null){
            mealType=extras.getString("mealType");
            mealName = extras.getString("mealName");
            time =extras.getString("time");
            oldData = (HashMap<String, EODFoodLogData>) extras.getSerializable("itemWithQuantity");
            mListView = (ListView) findViewById(android.R.id.list);
            // The header occupies list position 0, which is why the quantity listeners subtract
            // one to reach the wrapped adapter's index.
            TextView headerView = (TextView) getLayoutInflater().inflate(R.layout.header_text_view, null);
            headerView.setText(""+mealType);
            mListView.addHeaderView(headerView);

            // The footer opens AddFoodDialogFragment; the food the user types there comes back
            // through onAddFood.
            View footerView = getLayoutInflater().inflate(R.layout.cell_diet_add_other, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFoodDialogFragment dialog = new AddFoodDialogFragment();
                    dialog.show(getSupportFragmentManager(), "");
                }
            });
            mListView.addFooterView(footerView);
            mListView.setOnItemClickListener(this);

            mRecord = (Button) findViewById(R.id.add);
            mRecord.setOnClickListener(this);
            // Needs oldData, so it is computed only when the caller passed a previous log.
            if (oldData!=null){
                lastPriority= getLastPriority();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds every row and limit on each resume, so quantities are re-read from oldData and
        // a fresh adapter is set; it uses mListView and mRecord, which onCreate assigns.
        updateDietTab();
        if (oldData!=null){
            lastPriority= getLastPriority();
        }

    }

    /**
     * onSaveInstanceState - Use this function to save values into the bundle.
     * @param outState - Bundle in which values are to be stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DIET_RESPONSE, mDietResponse);
    }

    /**
     * onDestroy - Use this function to cancel all the web service request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued network requests tagged with this activity's TAG so none complete after
        // the screen is gone.
        NetworkSingleton.getInstance(getApplicationContext())
                .cancelAllRequests(TAG);
    }


    /**
     * onClick - Use this function to check which button is clicked and what operation need to be performed.
     * @param v - Currently clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add:
            // Merges each pending change into oldData; with nothing pending a toast is shown, but
            // the result is still returned with oldData as it was.
            if (quantityUpdateList!=null && quantityUpdateList.size()>0){
                for (Iterator<Map.Entry<String, UpdateData>> it = quantityUpdateList.entrySet().iterator(); it.hasNext();){
                UpdateData mapValue = it.next().getValue();
                // A food already in the log has its quantity replaced by the pending value, not
                // added to it.
                if (oldData.containsKey(mapValue.getTitle())){
                    EODFoodLogData updatedEODData = oldData.get(mapValue.getTitle());
                    Float oldDataFloat = Float.valueOf(updatedEODData.getFoodQuantity());
                    Float newDataFloat = mapValue.getQuantity();
                    updatedEODData.setFoodQuantity(String.valueOf(mapValue.getQuantity()));
                    oldData.put(mapValue.getTitle(),updatedEODData);
                }else{
                    // A new food takes the number given on its first plus tap, or one past the
                    // count of numbered foods if it has none.
                    int priortyValue = 0;
                    if (itemWithQuantity.containsKey(mapValue.getTitle())){
                        priortyValue = itemWithQuantity.get(mapValue.getTitle());
                    }else{
                        priortyValue = itemWithQuantity.size()+1;
                    }
                    // Built with the current diet id from preferences and the time extra; the
                    // pending quantity is written into both quantity fields.
                    EODFoodLogData eodData = new EODFoodLogData(NourishPreferences.getDietId(getApplicationContext()),mapValue.getDietItemId(),mapValue.getTitle(),String.valueOf(mapValue.getQuantity()), priortyValue,mapValue.getMealType(), mapValue.getMealName(),time, 1, mapValue.getContentType(),mapValue.getOther(), String.valueOf(mapValue.getQuantity()));
                    oldData.put(mapValue.getTitle(),eodData);
                }

                    it.remove(); // avoids a ConcurrentModificationException
                    }
                    // Both session maps are emptied so a later record starts from a clean state.
                    quantityUpdateList.clear();
                    itemWithQuantity.clear();
                }else{
                ToastHelper.showLongMessage(getApplicationContext(), "Update atleast one food with quantity");
            }
            // Hands back the updated log and the time extra with RESULT_OK and closes the screen.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("itemWithQuantity", oldData);
            returnIntent.putExtra("time", time);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * onItemClick - Use this function to expand or collapse a section of the list.
     * @param parent - The parent view.
     * @param view - Curretly clicked view.
     * @param position - Position of the view clicked.
     * @param id - id of the current view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only section header rows toggle; plain food rows ignore the tap.
        if (parent.getAdapter().getItemViewType(position) == ViewType.SECTION_NORMAL) {
            // get the actual adapter, not the wrapped
            DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter)
                    parent.getAdapter()).getWrappedAdapter();
            // The click position counts the header, so it is one past the section's index in the
            // wrapped adapter; inserting at it places children right after the section. Example: a
            // section at list position 3 is wrapped index 2, and its children go to 3, 4 and so
            // on.
            int index = position;
            DietItem section = (DietItem) parent.getItemAtPosition(index);
            // open/collapse section
            if (!section.isCellExpanded()) {
                // Inserts each child in order, advancing the index so they keep the stored
                // sequence.
                for (DietData item : section.getDataList()) {
                    adapter.addAt(item, index);
                    index++;
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(true);
            } else {
                // move backwards from the end of the section, otherwise index's are off
                index = section.getDataList().size() + index - 1;
                for (int i = index; i >= position; i--) {
                    adapter.remove(adapter.getItem(i));
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(false);
            }
        }
    }
    // ----- Quantity listeners -----
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Converts the list position to the wrapped adapter index by skipping the header; -1
            // means the header itself was tapped.
            int index = mListView.getPositionForView(v) - 1;
            if (index != -1) {
                // get the actual adapter, not the wrapped
                DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.
                        getAdapter()).getWrappedAdapter();
                int viewType = adapter.getItemViewType(index);
                switch (viewType) {
                    case ViewType.CONTENT:
                        DietItem normalItemData = (DietItem) adapter.getItem(index);
                        // The new value is the current displayed quantity plus the fixed default
                        // step.
                        float normalItemAddquantToUpdate = Float.parseFloat(normalItemData.quantityToUpdate) + NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                        // The tap is applied only when the food has no limit or the new value does
                        // not exceed it; e.g. with a limit of 2 a step that would pass 2 is
                        // silently ignored.
                        if (!foodQuantityLimit.containsKey(normalItemData.getFoodName()) || !(foodQuantityLimit.get(normalItemData.getFoodName()) < normalItemAddquantToUpdate)) {
                            normalItemData.quantityToUpdate = String.valueOf(normalItemAddquantToUpdate);
                            adapter.notifyDataSetChanged();

                            // A food gets its number on its first successful tap: one past the
                            // largest number so far, or lastPriority + 1 when none exist yet, so
                            // with logged items up to 4 the first new food gets 5.
                            if (!itemWithQuantity.containsKey(normalItemData.getFoodName())) {
                                int maxPriority =0;
                                if (itemWithQuantity.size() > 0) {
                                    maxPriority = (int) Collections.max(itemWithQuantity.values());
                                }else {
                                    maxPriority = lastPriority;
                                }
                                itemWithQuantity.put(normalItemData.getFoodName(), maxPriority+1);
                            }

                            // Creates the pending entry on the first tap, flagged "1" and typed
                            // with the Content string; later taps only overwrite its quantity.
                            if (!quantityUpdateList.containsKey(normalItemData.getFoodName())) {
                                UpdateData updateList =new UpdateData(normalItemData.getId(),
                                       normalItemAddquantToUpdate,normalItemData.getFoodName(),getString(R.string.Content),mealName,mealType,"1");
                                quantityUpdateList.put(normalItemData.getFoodName(), updateList);
                            }else {
                                UpdateData updateList = quantityUpdateList.get(normalItemData.getFoodName());
                                updateList.setQuantity(normalItemAddquantToUpdate);

                            }
                        }
                        break;
                    case ViewType.CONTENT_SUB_CATEGORY:
                        DietData subItemData = (DietData) adapter.getItem(index);
                        // Sub-items of the Nourishables section use their own step size; every
                        // other section uses the default step.
                        float subItemAddquantToUpdate = Float.parseFloat(subItemData.quantityToUpdate) + ((subItemData.contentType==DietData.ContentType.NOURISHABLES)?NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_INCR : NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR);
                        if (!foodQuantityLimit.containsKey(subItemData.getTitle()) || !(foodQuantityLimit.get(subItemData.getTitle()) < subItemAddquantToUpdate)) {
                            subItemData.quantityToUpdate = String.valueOf(subItemAddquantToUpdate);
                            adapter.notifyDataSetChanged();
                            if (!itemWithQuantity.containsKey(subItemData.getTitle())) {
                                int maxPriority =0;
                                if (itemWithQuantity.size() > 0) {
                                    maxPriority = (int) Collections.max(itemWithQuantity.values());
                                }else {
                                    maxPriority = lastPriority;
                                }
                                itemWithQuantity.put(subItemData.getTitle(), maxPriority+1);
                            }
                            if (!quantityUpdateList.containsKey(subItemData.getTitle())) {
                                // Foods from the Other section are flagged "0", all other
                                // sub-items "1".
                                String mOther = (subItemData.contentType == DietData.ContentType.OTHER) ? "0" : "1";
                                UpdateData updateList = new UpdateData(subItemData.dietItemId,
                                       subItemAddquantToUpdate,subItemData.getTitle(),getString(R.string.Sub_Content),mealName,mealType,mOther);
                                quantityUpdateList.put(subItemData.getTitle(), updateList);
                            }else {
                                UpdateData updateList = quantityUpdateList.get(subItemData.getTitle());
                                updateList.setQuantity(subItemAddquantToUpdate);

                            }
                        }
                        break;
                }

            }
        }
    };

    private final View.OnClickListener mSubtractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same header offset as the plus listener: list position minus one gives the wrapped
            // index.
            int index = mListView.getPositionForView(v) - 1;
            if (index != -1) {
                // get the actual adapter, not the wrapped
                DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.
                        getAdapter()).getWrappedAdapter();
                int viewType = adapter.getItemViewType(index);
                switch (viewType) {
                    case ViewType.CONTENT:
                    DietItem normalItemData = (DietItem) adapter.getItem(index);
                    float normalItemSubquantToUpdate = Float.parseFloat(normalItemData.quantityToUpdate);
                    // Decreases only when at least one full step is left, so a quantity never
                    // drops below zero.
                    if (normalItemSubquantToUpdate>=NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR){
                        normalItemSubquantToUpdate = normalItemSubquantToUpdate - NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                        normalItemData.quantityToUpdate = String.valueOf(normalItemSubquantToUpdate);
                        adapter.notifyDataSetChanged();
                        // On reaching zero the food loses its number, so a later increase numbers
                        // it again after the others.
                        if (normalItemSubquantToUpdate == 0f){
                            if (itemWithQuantity.containsKey(normalItemData.getFoodName())){
                                itemWithQuantity.remove(normalItemData.getFoodName());
                            }

                            // The pending entry is replaced by a fresh one holding 0, so recording
                            // writes 0 for a food already in the log.
                            if (quantityUpdateList.containsKey(normalItemData.getFoodName())){
                                quantityUpdateList.remove(normalItemData.getFoodName());
                            }
                            if (!quantityUpdateList.containsKey(normalItemData.getFoodName())) {
                                UpdateData updateList =new UpdateData(normalItemData.getId(),
                                        normalItemSubquantToUpdate,normalItemData.getFoodName(),getString(R.string.Content),mealName,mealType,"1");
                                quantityUpdateList.put(normalItemData.getFoodName(), updateList);
                            }else {
                                UpdateData updateList = quantityUpdateList.get(normalItemData.getFoodName());
                                updateList.setQuantity(normalItemSubquantToUpdate);

                            }
                        }else {
                            // A non-zero result creates or updates the pending entry with the
                            // lowered absolute quantity.
                            if (!quantityUpdateList.containsKey(normalItemData.getFoodName())) {
                                UpdateData updateList =new UpdateData(normalItemData.getId(),
                                        normalItemSubquantToUpdate,normalItemData.getFoodName(),getString(R.string.Content),mealName,mealType,"1");
                                quantityUpdateList.put(normalItemData.getFoodName(), updateList);
                            }else {
                                UpdateData updateList = quantityUpdateList.get(normalItemData.getFoodName());
                                updateList.setQuantity(normalItemSubquantToUpdate);

                            }
                        }
                    }
                    break;
                    case ViewType.CONTENT_SUB_CATEGORY:
                        DietData subItemData = (DietData) adapter.getItem(index);
                        float subItemSubquantToUpdate = Float.parseFloat(subItemData.quantityToUpdate);
                        // The step matches the one used when increasing, so a Nourishables
                        // sub-item goes down by its own step.
                        float decresingNumber = ((subItemData.contentType==DietData.ContentType.NOURISHABLES)?NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_DECR : NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR);
                        // Same floor rule as for plain foods: no change when less than one step
                        // remains.
                        if(subItemSubquantToUpdate>=decresingNumber){
                            subItemSubquantToUpdate = subItemSubquantToUpdate - decresingNumber;
                            subItemData.quantityToUpdate = String.valueOf(subItemSubquantToUpdate);

                            adapter.notifyDataSetChanged();
                            // Reaching zero drops the number and replaces the pending entry with
                            // one holding 0, flagged "0" for Other foods and "1" otherwise.
                            if (subItemSubquantToUpdate==0f){
                                if (itemWithQuantity.containsKey(subItemData.getTitle())){
                                    itemWithQuantity.remove(subItemData.getTitle());
                                }
                                if (quantityUpdateList.containsKey(subItemData.getTitle())){
                                    quantityUpdateList.remove(subItemData.getTitle());
                                }

                                if (!quantityUpdateList.containsKey(subItemData.getTitle())) {
                                    String mOther = (subItemData.contentType==DietData.ContentType.OTHER)?"0":"1";
                                    UpdateData updateList =new UpdateData(subItemData.dietItemId,
                                            subItemSubquantToUpdate,subItemData.getTitle(),getString(R.string.Sub_Content),mealName,mealType,mOther);
                                    quantityUpdateList.put(subItemData.getTitle(), updateList);
                                }else {
                                    UpdateData updateList = quantityUpdateList.get(subItemData.getTitle());
                                    updateList.setQuantity(subItemSubquantToUpdate);

                                }
                            }else {
                                // A non-zero result creates or updates the pending sub-item entry.
                                if (!quantityUpdateList.containsKey(subItemData.getTitle())) {
                                    String mOther = (subItemData.contentType == DietData.ContentType.OTHER) ? "0" : "1";
                                    UpdateData updateList = new UpdateData(subItemData.dietItemId,
                                            subItemSubquantToUpdate,subItemData.getTitle(),getString(R.string.Sub_Content),mealName,mealType,mOther);
                                    quantityUpdateList.put(subItemData.getTitle(), updateList);
                                }else {
                                    UpdateData updateList = quantityUpdateList.get(subItemData.getTitle());
                                    updateList.setQuantity(subItemSubquantToUpdate);

                                }
                            }
                    }
                    break;
                }
            }
        }
    };

    /**
     * View types of the cells in the diet list.
     */
    public static class ViewType {
        public static final int SECTION_NORMAL = 0;
        public static final int SECTION_OTHER = 1;
        public static final int CONTENT = 2;
        public static final int CONTENT_SUB_CATEGORY = 3;
    }


    /**
     * updateDietTab - Use this function to display diet data in the view.
     */
    public void updateDietTab() {
        // The same list object is reused and cleared so the old rows are not kept.
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }
        // Collects plain foods that have no stored limit; their limits are derived after the loop
        // from other foods' limits.
        List<String> foodSorOther = new ArrayList<String>();
        foodQuantityLimit.clear();
        // Loads the diet entries for the diet id stored in preferences, in the order the provider
        // returns them.
        for (DietItem dietItem : DietItem.getDietItemList(NourishPreferences.getDietId(getApplicationContext()))) {
            List<DietData> sub_dietDataList = new ArrayList<DietData>();
            DietData.ContentType section_contendType = DietData.ContentType.NORMAL;
            // The section kind is chosen by a case-insensitive match on the entry's name; any
            // other name stays NORMAL and shows as a plain food row.
            if (dietItem.getFoodName().equalsIgnoreCase(VEGETABLES)) {
                section_contendType = DietData.ContentType.VEGETABLE;
            }else if(dietItem.getFoodName().equalsIgnoreCase(SKIMMED_MILK_CURDS)){
                section_contendType = DietData.ContentType.MILK;
            }else if(dietItem.getFoodName().equalsIgnoreCase(SNACK)){
                section_contendType = DietData.ContentType.SNACK;
            }else if(dietItem.getFoodName().equalsIgnoreCase(OTHER)){
                section_contendType = DietData.ContentType.OTHER;
            }else if(dietItem.getFoodName().equalsIgnoreCase(NOURISHABLES)){
                section_contendType = DietData.ContentType.NOURISHABLES;
            }
            if (section_contendType.equals(DietData.ContentType.NORMAL)) {
                    // Oil is never shown in this list.
                    if (dietItem.getFoodName().equalsIgnoreCase(OIL)) {
                        continue;
                    }
                    // Pre-fills the displayed quantity from the log passed in, so earlier entries
                    // reappear.
                    if (oldData.containsKey(dietItem.getFoodName())){
                        dietItem.quantityToUpdate = String.valueOf(oldData.get(dietItem.getFoodName()).getFoodQuantity());
                    }

                    mListData.add(dietItem);
                    // A non-empty quantity string on a plain food is parsed as its limit.
                    if (dietItem.getQuantity()!=null && !dietItem.getQuantity().equalsIgnoreCase("")){
                        foodQuantityLimit.put(dietItem.getFoodName(), Float.valueOf(dietItem.getQuantity()));
                    }else {
                        foodSorOther.add(dietItem.getFoodName());
                    }

                }else {
                // Non-normal entries become sections whose children are read from DietData rows
                // linked by diet_item_id.
                dietItem.setDataList(DietData.find(DietData.class, "diet_item_id = ?", String.valueOf(dietItem.getId())));
                for (DietData item : dietItem.getDataList()) {
                    // Children inherit the section kind, which later picks the step size and the
                    // Other flag.
                    item.contentType = section_contendType;
                    item.isSubCategory = true;
                    sub_dietDataList.add(item);
                    if (oldData.containsKey(item.getTitle())){
                        item.quantityToUpdate = String.valueOf(oldData.get(item.getTitle()).getFoodQuantity());
                    }
                    if(dietItem.getQuantity()!=null && !dietItem.getQuantity().equalsIgnoreCase("")){
                        // With a comma-separated quantity the first value is the limit, except
                        // that "Vegetable Juice" uses the second; e.g. "3,1" gives Vegetable Juice
                        // 1 and its siblings 3. Both parts must be non-empty or no limit is set.
                        if(dietItem.getQuantity().contains(",")){
                            String[] foodQuantities = null;
                            foodQuantities =dietItem.getQuantity().split(",");
                            if(foodQuantities[0]!=null && !foodQuantities[0].equalsIgnoreCase("") && foodQuantities[1]!=null && !foodQuantities[1].equalsIgnoreCase("")) {
                                if(item.getTitle().equalsIgnoreCase("Vegetable Juice")){
                                    foodQuantityLimit.put(item.getTitle(), Float.valueOf(foodQuantities[1]));
                                }else{
                                    foodQuantityLimit.put(item.getTitle(), Float.valueOf(foodQuantities[0]));
                                }
                            }
                        }else if(item!=null && section_contendType.equals(DietData.ContentType.NOURISHABLES)){
                            float totalLimitForEachSubCategory = 0f;
                            if(foodQuantityLimit.containsKey("Biscuits")){
                                totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Biscuits")*4);
                            }
                            if(foodQuantityLimit.containsKey("Bread Slices")){
                                totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Bread Slices")*8);
                            }
                            foodQuantityLimit.put(item.getTitle(), totalLimitForEachSubCategory);
                        }else {
                            // Otherwise the section's whole quantity string is each child's limit.
                            foodQuantityLimit.put(item.getTitle(), Float.valueOf(dietItem.getQuantity()));
                        }

                    }
                }
                // Only the header row is added; its children enter the list when the section is
                // expanded.
                dietItem.section = true;
                mListData.add(dietItem);
            }
        }

        // Runs after the loop so the Biscuits, Bread Slices and Pulses/Dal/Sprouts limits are
        // already known; plain foods not named here keep no limit.
        for (String fos:foodSorOther){
            // Example: Biscuits 4 and Bread Slices 2 give Sada Dosa 4/4 + 2/2 = 2.
            if (fos.equalsIgnoreCase("Sada Dosa")){
                float totalLimitForEachSubCategory = 0f;
                if(foodQuantityLimit.containsKey("Biscuits")){
                    totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Biscuits")/4);
                }
                if (foodQuantityLimit.containsKey("Bread Slices")){
                    totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Bread Slices")/2);
                }
                foodQuantityLimit.put(fos,totalLimitForEachSubCategory);
            }else if(fos.equalsIgnoreCase("Idli/Khakra")){
                float totalLimitForEachSubCategory = 0f;
                if(foodQuantityLimit.containsKey("Biscuits")){
                    totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Biscuits")/2);
                }
                if (foodQuantityLimit.containsKey("Bread Slices")){
                    totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Bread Slices"));
                }
                foodQuantityLimit.put(fos,totalLimitForEachSubCategory);
            }else if(fos.equalsIgnoreCase("Paneer(small cubes)")){
                float totalLimitForEachSubCategory = 0f;
                if(foodQuantityLimit.containsKey("Pulses/Dal/Sprouts")){
                    totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Pulses/Dal/Sprouts")*3);
                }
                foodQuantityLimit.put(fos,totalLimitForEachSubCategory);
            }else if(fos.equalsIgnoreCase("Chicken/Fish")){
                float totalLimitForEachSubCategory = 0f;
                if(foodQuantityLimit.containsKey("Pulses/Dal/Sprouts")){
                    totalLimitForEachSubCategory=totalLimitForEachSubCategory+(foodQuantityLimit.get("Pulses/Dal/Sprouts")*2);
                }
                foodQuantityLimit.put(fos,totalLimitForEachSubCategory);
            }
        }

        // A new adapter is created on each call, wired to the plus and minus listeners.
        mListView.setAdapter(new DietListAdapter(getApplicationContext(), mListData, mAddClickListener,
                mSubtractClickListener));
        mListView.setEnabled(true);
        mRecord.setVisibility(View.VISIBLE);
    }

    /**
     * onAddFood - Use this function to add an other food to the list.
     * @param food - Other food information.
     */
    @Override
    public void onAddFood(String food) {
        // Nothing happens until updateDietTab has filled the rows.
        if(mListData!=null && mListData.size()>0) {
            DietItem dietItem = null;
            int position =-1;
            DietData subItem = null;
            for (CellContentTypeInterface dietdata:mListData){
                if(dietdata instanceof DietItem){
                   dietItem = (DietItem)dietdata;
                   // Matches the section name exactly, with case, unlike the case-insensitive
                   // check in updateDietTab.
                   if(dietItem.getFoodName().equals(OTHER)){
                       position = mListData.indexOf(dietdata);
                       List<DietData> subItemList = dietItem.getDataList();
                       if(subItemList!=null & subItemList.size()>0){
                           subItem = new DietData();
                           subItem.setTitle(food);
                           subItem.setData("0.0");
                           // Typed as OTHER so that recording it sends the "0" flag.
                           subItem.contentType = DietData.ContentType.OTHER;
                           subItem.isSubCategory =true;
                           subItemList.add(subItem);

                       }else {
                           // A section with no children gets a new list holding just this food.
                           subItemList = new ArrayList<DietData>();
                           subItem = new DietData();
                           subItem.setTitle(food);
                           subItem.setData("0.0");
                           // The first item in an empty Other section is OTHER, so it is sent with
                           // flag "0". Items added after it are OTHER too and are sent with "0".
                           subItem.contentType = DietData.ContentType.OTHER;
                           subItem.isSubCategory = true;
                           subItemList.add(subItem);
                           dietItem.setDataList(subItemList);
                       }
                       break;
                   }
                   // only the "Other" section is kept
                   dietItem = null;
                }
            }
            // dietItem is non-null only when the Other section was found.
            if (dietItem!=null && dietItem instanceof DietItem){
                if (((DietItem)dietItem).isCellExpanded()) {
                    // The child list already includes the new food, so section position plus child
                    // count is the slot right after the last shown child; e.g. a section at 5 with
                    // two old children at 6 and 7 gets the new one at 8.
                    int endCellIndex = position + dietItem.getDataList().size();
                    mListData.add(endCellIndex,subItem);

                }else {
                    // A collapsed section is expanded, inserting every child, the new one
                    // included, just after the header.
                    DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.
                            getAdapter()).getWrappedAdapter();
                    DietItem section = (DietItem) adapter.getItem(position);
                    int index = position;
                    index++;
                    for (DietData item : section.getDataList()) {
                        adapter.addAt(item, index);
                        index++;
                    }
                    section.setCellExpanded(true);
                }
            }
            // Refreshes the list once, whichever branch ran.
            DietListAdapter adapter = (DietListAdapter) ((HeaderViewListAdapter) mListView.
                    getAdapter()).getWrappedAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getLastPriority - Use this function to get last priority
     * @return lastPriority - Last priority.
     */
    public int getLastPriority(){
        // Works on a shallow copy so that removing entries while scanning leaves oldData itself
        // untouched.
        Map<String, EODFoodLogData> tempMap = (HashMap)oldData.clone();
        Iterator<Map.Entry<String,EODFoodLogData>> iter = tempMap.entrySet().iterator();
        // Starts at 0, which is returned for an empty log; otherwise the largest priority wins,
        // e.g. 1, 3 and 2 give 3.
        int lastPriority =0;
        while (iter.hasNext()) {
            Map.Entry<String, EODFoodLogData> entry = iter.next();
            EODFoodLogData oldValues = entry.getValue();
            if (lastPriority<oldValues.getPriority()){
                lastPriority = oldValues.getPriority();
            }
            iter.remove();
        }
        return lastPriority;
    }

    /**
     * Callback taking a map of food name to quantity plus a tab title.
     */
    public interface EODAddItemActivityListener{
        void onUpdateFoodItem(HashMap<String,Float> updateList, String tabTitle);
    }
}
