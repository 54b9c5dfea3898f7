/*
 * Lets the user adjust food quantities for one meal of the current diet and hands the merged
 * result back to the host activity. updateDietTab builds the list rows and the per-title quantity
 * limits from the stored diet, and it runs on every resume. The plus and minus listeners attached
 * to each row record pending totals in quantityUpdateList and priorities in itemWithQuantity, with
 * increases bounded by foodQuantityLimit. The record button folds the pending totals into oldData,
 * reports it through EODDietFragmentListener and pops this fragment off the back stack. Section
 * rows expand and collapse in place, and onAddFood appends a user-named item under the "Other"
 * section.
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
 * The host activity must implement EODDietFragmentListener, since onAttach rejects any other host.
 */
public class EODDietFragment extends Fragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private DisplayMetrics mDisplayMetrics;

    /**
     * Rows handed to DietListAdapter: section DietItems, plain DietItems and DietData rows added
     * by onAddFood; updateDietTab clears and refills this same list.
     */
    private List<CellContentTypeInterface> mListData;

    private ListView mListView;

    private DietResponse mDietResponse;

    private NourishData data;

    private Button mRecord;

    /**
     * Shown as the list header text and copied, together with mealName, into each pending
     * UpdateData.
     */
    private String mealType = "";
    private String mealName;
    /**
     * Passed to the listener on record and stored in every log entry created there.
     */
    private String time = "";


    public static final String TAG = "EODDietFragment";

    private static final String DIET_RESPONSE = "DietResponse";

    /**
     * Pending totals keyed by food title, filled by the plus and minus listeners and emptied when
     * the record button merges them into oldData.
     */
    private HashMap<String, UpdateData> quantityUpdateList;
    /**
     * Taken from the arguments under "itemWithQuantity". Without arguments it stays empty.
     */
    private HashMap<String, EODFoodLogData> oldData = new HashMap<>();
    /**
     * Upper bound per title checked by the plus listener; a title without an entry has no bound.
     * Rebuilt from the diet on every updateDietTab.
     */
    private HashMap<String, Float> foodQuantityLimit;
    /**
     * Title to priority number, given in the order titles are first increased; as a TreeMap it
     * iterates by title, not by priority. Entries go when a quantity returns to zero and all are
     * cleared on record.
     */
    private Map<String, Integer> itemWithQuantity;
    /**
     * Base for the first priority; getLastPriority returns 0, so the first title increased gets
     * priority 1.
     */
    private int lastPriority = 0;

    private TextView headerView;
    EODDietFragmentListener mListener;

    /**
     * updateDietTab matches these names case-insensitively against diet item names, while
     * onAddFood compares OTHER with equals.
     */
    private static final String SKIMMED_MILK_CURDS = "Skimmed Milk/Curds";
    private static final String SNACK = "Snack";
    private static final String VEGETABLES = "Vegetables";
    private static final String NORMAL = "Normal";
    private static final String OIL = "Oil";
    private static final String OTHER = "Other";

    RelativeLayout dietHelpScreen;


    /**
     * Row kinds, compared with the adapter's getItemViewType results in the click handlers.
     */
    public static class ViewType {
        public static final int SECTION_NORMAL = 0;

        public static final int SECTION_OTHER = 1;

        public static final int CONTENT = 2;

        public static final int CONTENT_SUB_CATEGORY = 3;
    }

    /**
     * No arguments are set, so mealType and time stay "" and oldData stays the empty map.
     */
    public static EODDietFragment newInstance() {
        return new EODDietFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so pending quantities and oldData
        // survive a rotation.
        setRetainInstance(true);
        quantityUpdateList = new HashMap<>();
        foodQuantityLimit=new HashMap<>();
        itemWithQuantity=new TreeMap<>();
        mDisplayMetrics = new DisplayMetrics();
        Bundle args = getArguments();
        if (args != null) {
            mealType = args.getString("mealType");
            mealName = args.getString("mealName");
            time = args.getString("time");
            lastPriority=getLastPriority();
            // Replaces the empty map with the caller's log entries keyed by food title; these are
            // what the record button adds to.
            oldData= (HashMap<String, EODFoodLogData>) args.getSerializable("itemWithQuantity");

        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    public interface EODDietFragmentListener{
        void onUpdateFoodItem(HashMap<String, EODFoodLogData> updatedList, String time);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting once here lets later code call onUpdateFoodItem directly; a host without the
            // interface gets a ClassCastException with a clearer message.
            mListener = (EODDietFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("EODDietFragment must implement EODDietFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_diet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the response saved in onSaveInstanceState; on a first creation it stays null.
        if (savedInstanceState != null) {
            mDietResponse = savedInstanceState.getParcelable(DIET_RESPONSE);
        }
        dietHelpScreen=(RelativeLayout)view.findViewById(R.id.diet_top_layout);
        NourishPreferences.isSmartHelpScreen(getContext());
        dietHelpScreen.setVisibility(View.INVISIBLE);
        mListView = (ListView) view.findViewById(android.R.id.list);
        // Adding a header makes ListView wrap the adapter in a HeaderViewListAdapter, which the
        // handlers unwrap, and shifts list positions one past adapter indices.
        headerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.header_text_view, null);
        headerView.setText(mealType+"");
        mListView.addHeaderView(headerView);
        View addOtherView = getActivity().getLayoutInflater().inflate(R.layout.cell_diet_add_other, null);
        addOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AddFoodDialogFragment()).show(getFragmentManager(),"");
            }
        });
        mListView.addFooterView(addOtherView);
        mListView.setOnItemClickListener(this);
        mRecord = view.findViewById(R.id.add);
        mRecord.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds rows and limits from the stored diet each time the fragment resumes;
        // quantityUpdateList and itemWithQuantity are not touched here.
        updateDietTab();
        lastPriority=getLastPriority();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DIET_RESPONSE, mDietResponse);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.add: {
                // Merges pending totals into oldData. A title already logged gets the pending
                // total added to its quantity, so a logged "2.0" plus a pending 1.5 becomes "3.5".
                // A new title gets a log entry numbered oldData.size() + 1, carrying the pending
                // total in both quantity arguments and the fragment's time.
                if(quantityUpdateList!=null&&quantityUpdateList.size()>0) {
                    Iterator<Map.Entry<String, UpdateData>> it = quantityUpdateList.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, UpdateData> pair = it.next();

                        UpdateData updateData = pair.getValue();

                        if(oldData.containsKey(updateData.getTitle())){
                            EODFoodLogData existingFoodLogData=oldData.get(updateData.getTitle());
                            // The logged quantity must be numeric text, or Float.valueOf throws
                            // NumberFormatException.
                            existingFoodLogData.setFoodQuantity(String.valueOf(Float.valueOf(existingFoodLogData.getFoodQuantity()) + updateData.getQuantity()));
                            oldData.put(updateData.getTitle(),existingFoodLogData);

                        }else {

                            EODFoodLogData foodLogData=new EODFoodLogData(NourishPreferences.getDietId(getContext()),
                                    updateData.getDietItemId(), updateData.getTitle(), String.valueOf(updateData.getQuantity()),
                                    (oldData.size() + 1), updateData.getMealType(), updateData.getMealName(),
                                    time, 1, updateData.getContentType(), updateData.getOther(), String.valueOf(updateData.getQuantity())) ;
                            oldData.put(updateData.getTitle(), foodLogData);
                        }

                        if(itemWithQuantity.containsKey(updateData.getTitle())){
                            itemWithQuantity.get(updateData.getTitle());
                        }else {
                            itemWithQuantity.size();
                        }

                        // Removing through the iterator is what allows deleting while iterating;
                        // the clear calls below then reset the pending totals and the priorities.
                        it.remove();

                    }
                    quantityUpdateList.clear();
                    itemWithQuantity.clear();
                }else {
                    // With nothing pending a toast is shown, yet the code below still runs.
                    ToastHelper.showLongMessage(getContext(),"Update atleast one food with quantity");
                }
                // Runs on both branches: the host receives the same oldData map, then the back
                // stack is popped up to and including the entry tagged EOD_DIET_FRAGMENT.
                mListener.onUpdateFoodItem(oldData,time);
                getActivity().getSupportFragmentManager().popBackStack(NourishConstants.Tag.EOD_DIET_FRAGMENT, getFragmentManager().POP_BACK_STACK_INCLUSIVE);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position counts the header row and the parent adapter is the header wrapper, so the type
        // lookup and getItemAtPosition both take list positions.
        int viewType = parent.getAdapter().getItemViewType(position);

        switch (viewType) {
            case ViewType.CONTENT: {
                break;
            }
            case ViewType.SECTION_NORMAL: {
                HeaderViewListAdapter hv = (HeaderViewListAdapter) parent.getAdapter();
                DietListAdapter dietAdapter = (DietListAdapter) hv.getWrappedAdapter();
                DietItem diet = (DietItem) parent.getItemAtPosition(position);
                // Expanding inserts the section's DietData rows after it; the DietItem's expanded
                // flag decides what the next click and onAddFood do.
                if (!diet.isCellExpanded()) {
                    // List positions include the header, so inserting at "position" places the rows right after the section
                    for (DietData data : diet.getDataList()) {
                        dietAdapter.addAt(data, position++);
                    }
                    dietAdapter.notifyDataSetChanged();
                    diet.setCellExpanded(true);
                } else {
                    // Collapsing removes the rows expansion added. A section at list position 3 is
                    // adapter index 2, so its 2 rows are adapter indices 3 and 4: start is 4 and
                    // the loop removes 4, then 3, going down so that each removal leaves the lower
                    // indices in place. An empty data list makes start position - 1, and nothing
                    // is removed.
                    int length = diet.getDataList().size(), start = (position + length) - 1;
                    for (int i = start; i >= (start - (length - 1)); i--) {
                        dietAdapter.remove(dietAdapter.getItem(i));
                    }
                    dietAdapter.notifyDataSetChanged();
                    diet.setCellExpanded(false);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Plus-button handler given to the adapter for every row. It raises a row by its step unless
     * that passes the title's limit, then stores the new total as pending. Priority and pending
     * entry are keyed by title, so rows with the same title share both.
     */
    private final View.OnClickListener mAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Offset by one for the list header
            int viewType, position = (mListView.getPositionForView(view)) - 1;
            // List position 0 is the header, which maps to -1; any higher position maps to an
            // adapter index.
            if (position == -1)
                return;
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) (mListView.getAdapter());
            DietListAdapter adapter = (DietListAdapter) headerViewListAdapter.getWrappedAdapter();
            viewType = adapter.getItemViewType(position);
            switch (viewType) {
                case ViewType.SECTION_NORMAL: {

                    break;
                }
                case ViewType.CONTENT: {
                    DietItem dietItem = (DietItem) adapter.getItem(position);
                    // quantityToUpdate must parse as a float. A click is dropped only when the new
                    // total would exceed the limit, so reaching the limit exactly is allowed.
                    float qty = NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR + Float.parseFloat(dietItem.quantityToUpdate);
                    if(foodQuantityLimit.containsKey(dietItem.getFoodName())) {
                        float maxQtyValue = foodQuantityLimit.get(dietItem.getFoodName());
                        if (maxQtyValue < qty) {
                            return;
                        }
                    }
                    dietItem.quantityToUpdate = String.valueOf(qty);
                    adapter.notifyDataSetChanged();
                    // Priority example: with none assigned the first title gets lastPriority + 1 =
                    // 1, and the next new title gets the current maximum plus one, 2; once all are
                    // removed, numbering restarts at 1.
                    if(!itemWithQuantity.containsKey(dietItem.getFoodName())){
                        int conStantPriority=lastPriority;
                        if(itemWithQuantity.size()>0){
                            conStantPriority=Collections.max(itemWithQuantity.values());
                        }
                        itemWithQuantity.put(dietItem.getFoodName(),conStantPriority+1);
                    }
                    // The pending entry holds the new total, not the change; record later adds
                    // this total to any logged quantity.
                    if (!quantityUpdateList.containsKey(dietItem.getFoodName())) {
                        UpdateData data = new UpdateData(dietItem.getId(), qty,
                                dietItem.getFoodName(), getString(R.string.Content), mealName, mealType,
                                "1");
                        quantityUpdateList.put(dietItem.getFoodName(), data);
                    } else {
                        quantityUpdateList.get(dietItem.getFoodName()).setQuantity(qty);
                    }
                    break;
                }
                case ViewType.CONTENT_SUB_CATEGORY: {
                    DietData dietData = (DietData) adapter.getItem(position);
                    float qty = Float.parseFloat(dietData.quantityToUpdate);
                    // NOURISHABLES rows use their own step, and all other content types use the
                    // default step.
                    float add = (dietData.contentType ==
                            DietData.ContentType.NOURISHABLES) ?
                            NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_INCR :
                            NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_INCR;
                    qty += add;
                    if(foodQuantityLimit.containsKey(dietData.getTitle())) {
                        float maxQtyValue = foodQuantityLimit.get(dietData.getTitle());
                        if (maxQtyValue < qty) {
                            return;
                        }
                    }
                    dietData.quantityToUpdate = String.valueOf(qty);
                    adapter.notifyDataSetChanged();
                    if(!itemWithQuantity.containsKey(dietData.getTitle())){
                        int conStantPriority=lastPriority;
                        if(itemWithQuantity.size()>0){
                            conStantPriority=Collections.max(itemWithQuantity.values());
                        }
                        itemWithQuantity.put(dietData.getTitle(),conStantPriority+1);
                    }
                    if (!quantityUpdateList.containsKey(dietData.getTitle())) {
                        String type;
                        // Rows of OTHER content, set for the "Other" section in updateDietTab and
                        // by onAddFood, carry type "0" in their UpdateData; all others carry "1".
                        if (dietData.contentType == DietData.ContentType.OTHER) {

                            type = "0";
                        } else {
                            type = "1";
                        }
                        UpdateData data = new UpdateData(dietData.dietItemId, qty,
                                dietData.getTitle(), getString(R.string.Sub_Content),
                                mealName, mealType, type);
                        quantityUpdateList.put(dietData.getTitle(), data);
                    } else {
                        quantityUpdateList.get(dietData.getTitle()).setQuantity(qty);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Minus-button handler: it lowers a row by its step only while the quantity is at least the
     * step, so totals never go below zero, and stores the lowered total as pending.
     */
    private final View.OnClickListener mSubtractClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Offset by one for the list header
            int viewType, position = (mListView.getPositionForView(view)) - 1;
            if (position == -1)
                return;
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) (mListView.getAdapter());
            DietListAdapter adapter = (DietListAdapter) headerViewListAdapter.getWrappedAdapter();
            viewType = adapter.getItemViewType(position);
            switch (viewType) {
                case ViewType.SECTION_NORMAL:

                    break;

                case ViewType.CONTENT: {
                    DietItem dietItem = (DietItem) adapter.getItem(position);
                    float qty = Float.parseFloat(dietItem.quantityToUpdate);
                    if (qty >= NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR) {
                        qty -= NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                        dietItem.quantityToUpdate = String.valueOf(qty);
                        adapter.notifyDataSetChanged();
                        // At zero the title loses its priority and its pending entry is removed;
                        // the containsKey check below is then always false, so a fresh entry with
                        // quantity 0 is stored, and record will merge 0 for this title.
                        if(qty==0){
                            if(itemWithQuantity.containsKey(dietItem.getFoodName())) {
                                itemWithQuantity.remove(dietItem.getFoodName());
                            }
                            if (quantityUpdateList.containsKey(dietItem.getFoodName())){
                                quantityUpdateList.remove(dietItem.getFoodName());
                            }
                            if (!quantityUpdateList.containsKey(dietItem.getFoodName())) {
                                UpdateData data = new UpdateData(dietItem.getId(), qty,
                                        dietItem.getFoodName(), getString(R.string.Content), mealName, mealType,
                                        "1");
                                quantityUpdateList.put(dietItem.getFoodName(), data);
                            } else {
                                quantityUpdateList.get(dietItem.getFoodName()).setQuantity(qty);
                            }
                        }else {
                            if (!quantityUpdateList.containsKey(dietItem.getFoodName())) {
                                UpdateData data = new UpdateData(dietItem.getId(), qty,
                                        dietItem.getFoodName(), getString(R.string.Content), mealName, mealType,
                                        "1");
                                quantityUpdateList.put(dietItem.getFoodName(), data);
                            } else {
                                quantityUpdateList.get(dietItem.getFoodName()).setQuantity(qty);
                            }
                        }
                    }
                    break;
                }
                case ViewType.CONTENT_SUB_CATEGORY: {
                    DietData dietData = (DietData) adapter.getItem(position);
                    float qty = Float.parseFloat(dietData.quantityToUpdate);
                    // Step chosen as in the plus handler.
                    float sub = (dietData.contentType ==
                            DietData.ContentType.NOURISHABLES) ?
                            NourishConstants.SmartDiary.NOURISHABLE_FOOD_QTY_DECR :
                            NourishConstants.SmartDiary.DEFAUT_FOOD_QTY_DECR;
                    if (qty >= sub) {
                        qty -= sub;
                        dietData.quantityToUpdate = String.valueOf(qty);

                        adapter.notifyDataSetChanged();
                        // Zero is handled as for DietItem rows, and the type string follows the
                        // same OTHER rule as the plus handler.
                        if(qty==0){
                            if(itemWithQuantity.containsKey(dietData.getTitle())) {
                                itemWithQuantity.remove(dietData.getTitle());
                            }
                            if (quantityUpdateList.containsKey(dietData.getTitle())){
                                quantityUpdateList.remove(dietData.getTitle());
                            }

                            if (!quantityUpdateList.containsKey(dietData.getTitle())) {
                                String type;
                                if (dietData.contentType == DietData.ContentType.OTHER) {

                                    type = "0";
                                } else {
                                    type = "1";
                                }

                                UpdateData data = new UpdateData(dietData.dietItemId, qty,
                                        dietData.getTitle(), getString(R.string.Sub_Content),
                                        mealName, mealType, type);
                                quantityUpdateList.put(dietData.getTitle(), data);
                            } else {
                                quantityUpdateList.get(dietData.getTitle()).setQuantity(qty);
                            }
                        }else {
                            if (!quantityUpdateList.containsKey(dietData.getTitle())) {
                                String type;
                                if (dietData.contentType == DietData.ContentType.OTHER) {

                                    type = "0";
                                } else {
                                    type = "1";
                                }

                                UpdateData data = new UpdateData(dietData.dietItemId, qty,
                                        dietData.getTitle(), getString(R.string.Sub_Content),
                                        mealName, mealType, type);
                                quantityUpdateList.put(dietData.getTitle(), data);
                            } else {
                                quantityUpdateList.get(dietData.getTitle()).setQuantity(qty);
                            }
                        }

                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };


    /**
     * Builds rows and limits from the items of the diet id held in preferences, then installs a
     * new DietListAdapter wired to the plus and minus listeners.
     */
    public void updateDietTab() {
        if (mListData == null) {
            mListData = new ArrayList();
        } else {
            mListData.clear();
        }
        List<String> itemNames=new ArrayList<>();
        // Limits are cleared first, so titles no longer in the diet lose theirs.
        foodQuantityLimit.clear();
        for (DietItem item : DietItem.getDietItemList(NourishPreferences.getDietId(getActivity()))) {
            List<DietData> subCatDataList = new ArrayList<>();
            DietData.ContentType itemConTentType = DietData.ContentType.NORMAL;
            // Classifies each item by name; any other name stays NORMAL and becomes a single row.
            if(item.getFoodName().equalsIgnoreCase(VEGETABLES)){
                itemConTentType = DietData.ContentType.VEGETABLE;
            } else if(item.getFoodName().equalsIgnoreCase(SKIMMED_MILK_CURDS)){
                itemConTentType = DietData.ContentType.MILK;
            } else if(item.getFoodName().equalsIgnoreCase(SNACK)) {
                itemConTentType = DietData.ContentType.SNACK;
            } else if(item.getFoodName().equalsIgnoreCase(OTHER)) {
                itemConTentType = DietData.ContentType.OTHER;
            }

            if (itemConTentType.equals(DietData.ContentType.NORMAL)) {
                // Oil is left out of the list entirely.
                if(item.getFoodName().equalsIgnoreCase(OIL)){
                    continue;
                }
                if(oldData.containsKey(item.getFoodName())){
                    item.quantityToUpdate= String.valueOf(oldData.get(item.getFoodName()));
                }
                mListData.add(item);
              // A null or empty quantity means no own limit, and such names may get a derived one
              // after the loop; otherwise the quantity, parsed as a float, is the limit.
              if(item.getQuantity()==null||item.getQuantity().equalsIgnoreCase("")){
                   itemNames.add(item.getFoodName());
               }else {
                  foodQuantityLimit.put(item.getFoodName(),Float.valueOf(item.getQuantity()));
              }
            } else {
                    // Grouped items load their DietData by diet_item_id; these rows are not added
                    // to mListData and appear only when the section is expanded.
                    item.setDataList(DietData.find(DietData.class,
                            "diet_item_id = ?", String.valueOf(item.getId())));
                    for (DietData dietData : item.getDataList()) {
                        dietData.contentType = itemConTentType;
                        dietData.isSubCategory = true;
                        subCatDataList.add(dietData);
                        // Sub-row limits come from the parent's quantity and exist only when it is
                        // set.
                        if (!(item.getQuantity()==null||item.getQuantity().equalsIgnoreCase(""))) {
                            if(oldData.containsKey(dietData.getTitle())){
                                dietData.quantityToUpdate= String.valueOf(oldData.get(dietData.getTitle()));
                            }
                            // A value "a,b" gives "Vegetable Juice" the limit b and every other
                            // sub row a, so "3,1" gives juice 1 and the rest 3. split with -1
                            // keeps empty parts, so "3," yields "3" and "" and sets no limit. A
                            // value without a comma is the limit for all sub rows.
                            if(item.getQuantity().contains(",")){
                                String[] separatedValues=item.getQuantity().split(",", -1);
                                if(separatedValues[0]!=null && !separatedValues[0].equalsIgnoreCase("")
                                        && separatedValues[1]!=null && !separatedValues[1].equalsIgnoreCase("")) {
                                    if(dietData.getTitle().equalsIgnoreCase("Vegetable Juice")){
                                        foodQuantityLimit.put(dietData.getTitle(), Float.valueOf(separatedValues[1]));
                                    }else{
                                        foodQuantityLimit.put(dietData.getTitle(), Float.valueOf(separatedValues[0]));
                                    }
                                }

                            }else{
                                foodQuantityLimit.put(dietData.getTitle(), Float.valueOf(item.getQuantity()));
                            }
                        }

                }
                // The section row is added after its sub rows were loaded and marked as a section.
                item.section = true;
                mListData.add(item);

            }
        }
        // Items without their own limit get one derived from related items' limits
        for(String itemName: itemNames) {
            // Runs after the loop so the source limits exist whatever the item order. Sada Dosa:
            // Biscuits 8 and Bread Slices 4 give 8/4 + 4/2 = 4. A missing source adds 0; with no
            // source the limit is 0, and the plus handler then drops any increase above 0. Names
            // outside these four keep no limit.
            if (itemName.equalsIgnoreCase("Sada Dosa")) {
                float qty = 0;
                if(foodQuantityLimit.containsKey("Biscuits")) {
                    qty = qty + (foodQuantityLimit.get("Biscuits")/4);
                }
                if(foodQuantityLimit.containsKey("Bread Slices")) {
                    qty =qty+ (foodQuantityLimit.get("Bread Slices")/2);
                }
                foodQuantityLimit.put(itemName,qty);
            }else if (itemName.equalsIgnoreCase("Idli/Khakra")) {
                float qty = 0;
                if(foodQuantityLimit.containsKey("Biscuits")) {
                    qty = qty + (foodQuantityLimit.get("Biscuits")/2);
                }
                if(foodQuantityLimit.containsKey("Bread Slices")) {
                    qty =qty+ (foodQuantityLimit.get("Bread Slices"));
                }
                foodQuantityLimit.put(itemName,qty);
            }else if(itemName.equalsIgnoreCase("Paneer(small cubes)")){
                 float qty = 0;
                if(foodQuantityLimit.containsKey("Pulses/Dal/Sprouts")) {
                    qty = qty + (foodQuantityLimit.get("Pulses/Dal/Sprouts")*3);
                }
                foodQuantityLimit.put(itemName,qty);

            }else if(itemName.equalsIgnoreCase("Chicken/Fish")){
                 float qty = 0;
                if(foodQuantityLimit.containsKey("Pulses/Dal/Sprouts")) {
                    qty = qty + (foodQuantityLimit.get("Pulses/Dal/Sprouts")*2);
                }
                foodQuantityLimit.put(itemName,qty);
            }
        }
        mListView.setAdapter(new DietListAdapter(getActivity(), mListData,
                mAddClickListener, mSubtractClickListener));
        mListView.setEnabled(true);
        mRecord.setVisibility(View.VISIBLE);

    }

    /**
     * Adds foodName as a new OTHER row with data "0.0" under the first DietItem named exactly
     * "Other". Without such an item nothing is added and the adapter is only refreshed; with an
     * empty or null mListData nothing happens.
     */
    public void onAddFood(String foodName){

        if(mListData!=null&&mListData.size()>0){
            int position=-1;
            DietData dt = null;
            CellContentTypeInterface cs=null;
            for(CellContentTypeInterface ccti:mListData){
                if(ccti instanceof DietItem){
                    DietItem dietItem=(DietItem) ccti;
                    if(dietItem.getFoodName().equals(OTHER)){
                        cs = ccti;
                        // position is an index into mListData, not a list position, so the
                        // section's sub rows start at position + 1.
                        position= mListData.indexOf(ccti);
                        List<DietData> subList=dietItem.getDataList();
                        if(subList!=null&&subList.size()>0) {
                            dt = new DietData();
                            dt.setTitle(foodName);
                            dt.setData(String.valueOf("0.0"));
                            dt.contentType =  DietData.ContentType.OTHER;
                            dt.isSubCategory = true;
                            subList.add(dt);
                        }else {
                            subList=new ArrayList<>();
                            dt = new DietData();
                            dt.setTitle(foodName);
                            dt.setData(String.valueOf("0.0"));
                            dt.contentType =  DietData.ContentType.OTHER;
                            dt.isSubCategory = true;
                            subList.add(dt);
                            dietItem.setDataList(subList);
                        }
                        break;
                    }

                }
            }
            if(cs!=null&& cs instanceof DietItem) {
                DietItem dietItem = (DietItem) cs;
                if (dietItem.isCellExpanded()) {
                    // Expanded: the new row goes right after the existing sub rows. A section at
                    // index 5 with 2 rows has 3 after the add, so index 8 follows the rows at 6
                    // and 7.
                    int index = position + dietItem.getDataList().size();
                    mListData.add(index, dt);
                } else {
                    // Collapsed: the section is expanded by inserting all its sub rows, the new
                    // one last, just after the section.
                    HeaderViewListAdapter hv = (HeaderViewListAdapter) mListView.getAdapter();
                    DietListAdapter dietAdapter = (DietListAdapter) hv.getWrappedAdapter();
                    DietItem diet = (DietItem) dietAdapter.getItem(position);
                    position = position + 1;
                    for(DietData data:diet.getDataList()){
                        dietAdapter.addAt(data, position);
                        position++;
                    }
                    diet.setCellExpanded(true);
                }
            }
            // One refresh serves both branches and the case where no "Other" item was found.
            HeaderViewListAdapter hv = (HeaderViewListAdapter) mListView.getAdapter();
            DietListAdapter dietAdapter = (DietListAdapter) hv.getWrappedAdapter();
            dietAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Always 0, so priorities start from 1.
     */
    public int getLastPriority() {
        return 0;
    }
}
