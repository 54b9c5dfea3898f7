/*
 * Shows the user's vitamin plans as an expandable list and stores local records for tablets that
 * match the UPRISE_D3 constant. When the device is online, onResume queues a tagged request for
 * the data. onResponse keeps the parsed VitaminResponse and calls updateListView, which turns each
 * VitaminData into a section row carrying its content rows and saves matching tablets as
 * VitaminDetails records. Tapping a section inserts its content rows into the adapter, or removes
 * them, in place. onStop cancels any pending request by its tag.
 */
package com.dorvino.nourish.controller.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.VitaminsListAdapter;
import com.dorvino.nourish.model.bean.VitaminContent;
import com.dorvino.nourish.model.bean.VitaminData;
import com.dorvino.nourish.model.bean.VitaminList;
import com.dorvino.nourish.model.bean.VitaminSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.VitaminDetails;
import com.dorvino.nourish.model.services.StatusVitamins;
import com.dorvino.nourish.model.services.VitaminResponse;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to Displays vitamins status of user from webservice
 */
public class UserVitaminsFragment extends Fragment
        implements Response.ErrorListener, Response.Listener<StatusVitamins>,
        AdapterView.OnItemClickListener {

    private static final String TAG = "UserVitaminsFragment";
    private ProgressBar progressBar;
    /**
     * Holds the last successful payload. It persists between onResume calls, so updateListView can
     * rebuild the list from it before a new reply arrives.
     */
    private VitaminResponse vitaminsResponse;
    private ListView listView;
    private View mNoInternet;
    /**
     * Reused across rebuilds: it is cleared rather than replaced, then handed to a new adapter
     * each time.
     */
    private List<CellContentTypeInterface> mListData;

    /**
     * These values are compared with what the adapter's getItemViewType returns, and onItemClick
     * uses SECTION to decide whether a tap expands or collapses a row.
     */
    public static class ViewType {
        public static final int SECTION = 0;
        public static final int CONTENT = 1;
    }

    /**
     * New Instance of this fragment class
     *
     * @return a new UserVitaminsFragment
     */
    public static UserVitaminsFragment newInstance() {
        return new UserVitaminsFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UserVitaminsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_vitamins, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialising view and adapters
        this.listView = (ListView) view.findViewById(R.id.list_view);
        View emptyView = view.findViewById(R.id.empty);
        // The empty view appears whenever the adapter has no rows, for example before the first
        // reply when no earlier payload is held.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(this);

        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.mNoInternet = view.findViewById(R.id.layout_internet);

        // Retry repeats the online or offline branch that onResume runs, toggling the spinner and
        // the no-internet layout in the same way.
        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    showProgressDialog();
                    connectToGetUserVitaminsWebService();
                    mNoInternet.setVisibility(View.GONE);
                } else {
                    hideProgressDialog();
                    mNoInternet.setVisibility(View.VISIBLE);
                }

            }
        });
        // The spinner starts hidden; onResume shows it again only if a request is actually queued.
        hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isDeviceConnectedToInternet(getActivity())) {
            showProgressDialog();
            connectToGetUserVitaminsWebService();
            mNoInternet.setVisibility(View.GONE);
        } else {
            hideProgressDialog();
            mNoInternet.setVisibility(View.VISIBLE);
        }

        // Runs straight after the request is queued, so it redraws from the previous
        // vitaminsResponse, which gives an empty list on first open. Fresh data is drawn later,
        // when onResponse calls this method again.
        updateListView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by TAG drops the pending request, so its callbacks are not delivered after
        // the fragment has stopped.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
    }

//////////////////// Webservice - Start /////////////////////////////////

    /**
     * Method to show progress bar
     */
    private void showProgressDialog() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Method to hide progress bar
     */
    private void hideProgressDialog() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Method to call the user vitamins web service using Volley.
     * The request is tagged and added to the shared request queue.
     */
    private void connectToGetUserVitaminsWebService() {
        String url = null;
        try {
            url = NourishServiceURL.userVitaminsURL(getActivity());
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, TAG + " : connectToGetUserVitaminsWebService : " +
                    "UnsupportedEncodingException : " + ex.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }
        Log.d(TAG, url);
        GsonRequest<StatusVitamins> gsonObjRequest = new GsonRequest<>(url,
                StatusVitamins.class, null, this, this);

        // Set the tag on the request.
        gsonObjRequest.setTag(TAG);
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(gsonObjRequest);
    }

    /**
     * Method to handle error response in webservice
     *
     * @param error - to handle error response
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        //Show messages for Errors
        this.hideProgressDialog();
        Log.e(TAG, TAG + " : connectToWebService : GsonRequest : onErrorResponse : "
                + error.getMessage());
        ToastHelper.showUnableToProcess(getActivity());
    } // method end for onErrorResponse


    /**
     * Method to handle success response in webservice
     *
     * @param response to get the Vitamins from webservice
     */
    @Override
    public void onResponse(StatusVitamins response) {
        this.hideProgressDialog();
        Log.d(TAG, TAG + " : connectToStartupWebService : GsonRequest : onResponse : " + response.toString());
        // The list refreshes only when status and responseStatus are both true and the payload is
        // not null. A null payload shows a generic toast. When status is true and responseStatus
        // is false, nothing happens. When status is false, the server's error text is shown.
        if (response.isStatus()) {
            if (response.isResponseStatus()) {
                this.vitaminsResponse = response.getVitaminsResponse();
                if (this.vitaminsResponse != null) {
                    updateListView();
                } else {
                    ToastHelper.showUnableToProcess(getActivity());
                }
            }
        } else
            ToastHelper.showMessage(getActivity(), response.getError());
    } // method end for onResponse


    /**
     * Method to update list view with vitamins from webservice
     */
    private void updateListView() {
        if (this.mListData == null) {
            this.mListData = new ArrayList<>();
        } else {
            this.mListData.clear();
        }

        if (this.vitaminsResponse != null) {
            List<VitaminData> datas = this.vitaminsResponse.getDatas();

            if (datas != null) {
                for (VitaminData vitaminData : datas) {

                    // The same index i reads all three lists to form one content row. So
                    // whenToHave and forHowLong must each hold at least as many entries as
                    // tabletName.
                    ArrayList<VitaminContent> contents = new ArrayList<>();
                    VitaminList vitaminList = vitaminData.getVitaminList();
                    for (int i = 0; i < vitaminList.getTabletName().size(); i++) {
                        VitaminContent vitaminContent = new VitaminContent(vitaminList.getTabletName().get(i), vitaminList.getWhenToHave().get(i), vitaminList.getForHowLong().get(i));
                        contents.add(vitaminContent);
                    }

                    VitaminSection vitaminSection = new VitaminSection(vitaminData.getCreatedDate(), contents);
                    mListData.add(vitaminSection);
                }

                // A second pass over the same data writes the local records, and only for tablets
                // whose name contains the UPRISE_D3 constant.
                for (VitaminData vitaminData : datas) {
                    VitaminList vitaminList = vitaminData.getVitaminList();
                    for (int i = 0; i < vitaminList.getTabletName().size(); i++) {
                        if (vitaminList.getTabletName().get(i).contains(NourishConstants.Vitamin.UPRISE_D3)) {
                            String quantity = vitaminList.getForHowLong().get(i);
                            String whenToTake = vitaminList.getWhenToHave().get(i);
                            String tabletName = vitaminList.getTabletName().get(i);
                            String createdDate = vitaminData.getCreatedDate();
                            // days falls back to the WEEKS constant when quantity contains neither
                            // unit constant.
                            String days = NourishConstants.Vitamin.WEEKS;

                            //calculate days
                            if (quantity.contains(NourishConstants.Vitamin.WEEKS))
                                days = NourishConstants.Vitamin.WEEKS;
                            else if (quantity.contains(NourishConstants.Vitamin.MONTHS))
                                days = NourishConstants.Vitamin.MONTHS;

                            // Splitting on runs of letters and spaces leaves the digit groups, and
                            // the first token that parses as an int is kept. For example, "take 4
                            // units" splits into "" and "4". The empty first token fails
                            // isInteger, so value becomes "4".
                            String[] tokens = quantity.split("[a-zA-Z ]+");
                            String value = null;
                            for (String string : tokens) {
                                if (isInteger(string)) {
                                    value = string;
                                    break;
                                }
                            }

                            // When no number is found the expiry is 0. Otherwise a value of 4
                            // gives 28 with WEEKS or 120 with MONTHS.
                            int expireDate = value == null ? 0 : converIntoDays(days, value);

                            // createdDate is parsed and reformatted with DATE_FORMAT_STANDARD, so
                            // it must already be in that format. The stored value is the day after
                            // creation.
                            String nextDayDate = DateFormatOperation.DATE_FORMAT_STANDARD.format(DateFormatOperation.addDays(createdDate, 1, DateFormatOperation.DATE_FORMAT_STANDARD));

                            String whenToTakes = vitaminList.getWhenToHave().get(i);
                            String isSynced = "0";

                            // Rows whose expire column equals "1" are deleted each time a matching
                            // tablet is reached, before the duplicate check below.
                            VitaminDetails.deleteAll(VitaminDetails.class, "expire = ? ", "1");

                            // The lookup by created_date and tablet_name allows only one record
                            // per plan date and tablet, so repeated refreshes add no duplicates.
                            List<VitaminDetails> vitaminDetailses = VitaminDetails.find(VitaminDetails.class, "created_date = ? and tablet_name = ?", createdDate, tabletName);
                            if (vitaminDetailses.size() == 0) {
                                VitaminDetails vitaminDetails = new VitaminDetails(createdDate, tabletName, whenToTakes, quantity, expireDate, "0", nextDayDate, days, isSynced);
                                vitaminDetails.save();
                            }
                        }
                    }
                }
            }
        }
        // mListData holds only section rows, and every section is a new object on each rebuild. So
        // the list redraws with content rows hidden until a section is tapped.
        listView.setAdapter(new VitaminsListAdapter(getActivity(), mListData));
        listView.setEnabled(true);
    }

    /**
     * Used to pick number tokens. An empty string or a value beyond int range returns false.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Weeks count as 7 days and months as 30, and any other unit gives 0. value must parse as an
     * int, which the caller ensures through isInteger.
     */
    public static int converIntoDays(String days, String value) {

        if (days.equalsIgnoreCase(NourishConstants.Vitamin.WEEKS)) {
            return Integer.valueOf(value) * 7;
        } else if (days.equalsIgnoreCase(NourishConstants.Vitamin.MONTHS)) {
            return Integer.valueOf(value) * 30;
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only section rows react to taps; content rows fall through unchanged.
        if (parent.getAdapter().getItemViewType(position) == ViewType.SECTION) {

            VitaminsListAdapter adapter = (VitaminsListAdapter) parent.getAdapter();
            VitaminSection item = (VitaminSection) parent.getItemAtPosition(position);

            if (!item.isCellExpanded()) {
                // Content rows are placed directly below the section, in order. For example, a
                // section at position 2 with three contents fills positions 3, 4 and 5.
                int insertIndex = position + 1;
                for (VitaminContent content : item.contents) {
                    adapter.addAt(content, insertIndex++);
                }

                adapter.notifyDataSetChanged();
                // The flag is set after the rows are inserted and read on the next tap to choose
                // between inserting and removing. It must stay in step with the rows in the
                // adapter.
                item.setCellExpanded(true);

            } else {
                int startIndex = position + 1;
                // removing at the same index repeatedly drops the section's content rows
                for (int i = 0; i < item.contents.size(); i++) {
                    adapter.remove(adapter.getItem(startIndex));
                }
                adapter.notifyDataSetChanged();
                item.setCellExpanded(false);
            }
        }
    }
}
