/*
 * Shows the user's recorded weight checks as an expandable list loaded from a web service. Each
 * resume starts a request through updateTab when the device is online, and redraws the list from
 * the last cached response. The Volley callbacks onResponse and onErrorResponse hide the progress
 * bar; on success the returned checks are reversed in place and the list is rebuilt. Each check
 * becomes a Section row, and tapping it inserts or removes its five Content rows. The record
 * button opens AddWeightActivity, a RESULT_OK return triggers a new request, and onStop cancels
 * pending requests tagged with TAG.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.AddWeightActivity;
import com.dorvino.nourish.controller.adapters.WeightCheckListAdapter;
import com.dorvino.nourish.model.bean.Content;
import com.dorvino.nourish.model.bean.Section;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.services.StatusWeightCheck;
import com.dorvino.nourish.model.services.WeightCheck;
import com.dorvino.nourish.model.services.WeightCheckResponse;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own Volley success and error listener and as the list's click listener, so network
 * results and row taps all arrive on methods of this class.
 */
public class WeightCheckFragment extends Fragment implements Response.ErrorListener, Response.Listener<StatusWeightCheck>, AdapterView.OnItemClickListener {

    /**
     * Serves both as the log tag and as the request tag that onStop cancels by.
     */
    private static final String TAG = "WeightCheckFragment";

    private ProgressBar progressBar;
    private ListView listView;

    /**
     * Matched in onActivityResult to tell a return from AddWeightActivity apart from other
     * results.
     */
    public static final int REQUEST_CODE_WEIGHT_CHECK = 8;

    /**
     * These values are compared with the adapter's getItemViewType in onItemClick, so the adapter
     * must report SECTION (0) for header rows.
     */
    public static class ViewType {
        public static final int SECTION = 0;
        public static final int CONTENT = 1;
    }

    /**
     * Rows handed to the adapter; the list object is reused and cleared on each rebuild and holds
     * one Section per weight check.
     */
    private List<CellContentTypeInterface> mListData;
    /**
     * Last successful response, kept so onResume can redraw before a new request returns; null
     * until the first success.
     */
    private WeightCheckResponse weightCheckResponse;
    private Button mRecord;
    /**
     * Panel shown by updateTab while offline; its retry button calls updateTab again.
     */
    private View mNoInternet;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment WeightCheckFragment.
     */

    public static WeightCheckFragment newInstance() {
        WeightCheckFragment fragment = new WeightCheckFragment();
        return fragment;
    }

    public WeightCheckFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_weight_check, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list_view);
        // Shown by the ListView whenever the adapter has no rows, such as before the first
        // response or when the service returns no checks.
        View emptyView = view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mNoInternet = view.findViewById(R.id.layout_internet);
        mNoInternet.setVisibility(View.GONE);
        View retry = view.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTab();
            }
        });
        mRecord = (Button) view.findViewById(R.id.record);
        mRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(),
                        AddWeightActivity.class);
                // The result comes back through onActivityResult with this request code.
                startActivityForResult(in, REQUEST_CODE_WEIGHT_CHECK);
            }
        });
        // The bar stays hidden until updateTab starts a request.
        hideProgressDialog();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The request is asynchronous, so updateListView first draws the cached response (an empty
        // list on the first resume), and onResponse redraws when new data arrives.
        updateTab();
        updateListView();
    }


    private void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }


    private void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }

    private void connectToGetWeightCheckWebService() {
        String url;

        try {
            url = NourishServiceURL.userWeightCheckDoneURL(getActivity());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "WeightCheckFragment : connectToGetWeightCheckWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            // Returns before any request is queued.
            return;
        }
        Log.d(TAG, url);
        // Results arrive on onResponse or onErrorResponse of this fragment.
        GsonRequest<StatusWeightCheck> gsonRequest = new GsonRequest<StatusWeightCheck>(url,
                StatusWeightCheck.class, null, this, this);

        // The tag lets onStop cancel this request through the shared queue.
        gsonRequest.setTag(TAG);
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        hideProgressDialog();
        Log.e(TAG, "WeightCheckFragment : connectToWebService : GsonRequest : onErrorResponse : " + volleyError.getMessage());
        ToastHelper.showUnableToProcess(getActivity());
    }

    @Override
    public void onResponse(StatusWeightCheck statusWeightCheck) {
        hideProgressDialog();
        Log.d(TAG, "WeightCheckFragment : connectToStartupWebService : GsonRequest : onResponse : " + statusWeightCheck.toString());
        // Two status levels: if isStatus is false, the server's error text is shown. If isStatus
        // is true but isResponseStatus is false, no message appears and the list is redrawn from
        // any earlier cached response.
        if (statusWeightCheck.isStatus()) {
            if (statusWeightCheck.isResponseStatus()) {
                weightCheckResponse = statusWeightCheck.getWeightCheckResponse();
                if (weightCheckResponse != null) {
                    if (weightCheckResponse.getWeightChecks() != null) {
                        // Reverses the list in place, so rows appear in the opposite order to the
                        // one the service sent.
                        Collections.reverse(weightCheckResponse.getWeightChecks());
                    }
                    updateListView();
                } else {
                    ToastHelper.showUnableToProcess(getActivity());
                }
            }
        } else {
            ToastHelper.showMessage(getActivity(), statusWeightCheck.getError());
        }
        // Runs on every branch, so the list always reflects the current cached response.
        updateListView();
    }

    private void updateListView() {
        // getActivity is null once the fragment is detached, for example when a response lands
        // after it was removed, so rendering is skipped then.
        if (getActivity() != null) {
            if (mListData == null)
                mListData = new ArrayList<>();
            else
                mListData.clear();
            if (weightCheckResponse != null) {
                if (weightCheckResponse.getWeightChecks() != null)
                    for (WeightCheck weightCheck : weightCheckResponse.getWeightChecks()) {
                        ArrayList<Content> contentList = new ArrayList<>();

                        // Each check becomes five labelled rows kept inside its Section; they are
                        // shown only when the section is tapped open.
                        Content content = new Content("Weight (kgs)", weightCheck.getWeight());
                        contentList.add(content);

                        content = new Content("Waist (cms)", weightCheck.getWaist());
                        contentList.add(content);

                        content = new Content("Hip (cms)", weightCheck.getHip());
                        contentList.add(content);

                        content = new Content("Your Comment", weightCheck.getComment());
                        contentList.add(content);

                        content = new Content("BMI ", weightCheck.getBmi());
                        contentList.add(content);

                        // The section header carries the check's date and weight.
                        Section section = new Section(weightCheck.getDate(), weightCheck.getWeight(), contentList);
                        mListData.add(section);
                    }
            }

            // A new adapter is built each time, so rows expanded earlier are not carried over.
            WeightCheckListAdapter adapter = new WeightCheckListAdapter(getActivity(), mListData);
            listView.setAdapter(adapter);
            listView.setEnabled(true);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels all requests tagged TAG, so no callbacks arrive for requests still queued after
        // the fragment stops.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
    }


    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
        // Only section headers react to taps; tapping an inserted content row does nothing.
        if (adapterView.getAdapter().getItemViewType(position) == ViewType.SECTION) {
            WeightCheckListAdapter adapter = (WeightCheckListAdapter) adapterView.getAdapter();
            Section section = (Section) adapterView.getItemAtPosition(position);
            if (!section.isCellExpanded()) {
                // Contents are inserted directly below the header. For example, a section at
                // position 2 gets its five rows at positions 3 to 7.
                int index = position + 1;
                for (Content content : section.contents) {
                    adapter.addAt(content, index++);
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(true);
            } else {
                // Collapsing removes the item at position + 1 once per content row, because each
                // removal shifts the next row into that slot. This relies on the rows still
                // sitting directly below the header.
                int index = position + 1;
                for (int i = 0; i < section.contents.size(); i++) {
                    adapter.remove(adapter.getItem(index));
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(false);
            }
        }
    }

    public void updateTab() {
        // Online: show progress, send the request and hide the offline panel. Offline: hide
        // progress and show the panel with its retry button.
        if (Utils.isDeviceConnectedToInternet(getActivity())) {
            showProgressDialog();
            connectToGetWeightCheckWebService();
            mNoInternet.setVisibility(View.GONE);
        } else {
            hideProgressDialog();
            mNoInternet.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful save in AddWeightActivity refreshes the list; a cancelled one leaves
        // it unchanged.
        if (requestCode == REQUEST_CODE_WEIGHT_CHECK && resultCode == Activity.RESULT_OK) {
            updateTab();
        }
    }

}
