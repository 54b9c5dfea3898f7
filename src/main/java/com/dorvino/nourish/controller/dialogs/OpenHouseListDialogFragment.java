/*
 * Shows a dialog that lists open-house sessions fetched from the server and books the one the user
 * taps. Each onResume checks connectivity and then sends a Volley GsonRequest for the session
 * list, with this fragment as both listeners. A good response fills the ListView through
 * ListViewAdapter. A tap on a row goes through onItemClick to requestOpenHouse, which sends a
 * second request and closes the dialog when the server reports success. Both requests share one
 * ProgressDialog field: each is shown before the request is queued and dismissed in every listener
 * callback.
 */
package com.dorvino.nourish.controller.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.OpenHouse;
import com.dorvino.nourish.model.services.OpenHouseSession;
import com.dorvino.nourish.model.services.StatusOpenHouseSessions;
import com.dorvino.nourish.model.services.StatusReachUs;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Serves as the error and success listener for the session-list request and as the row click
 * listener, so those callbacks live on the fragment itself; the booking request uses anonymous
 * listeners instead.
 */
public class OpenHouseListDialogFragment extends DialogFragment implements Response.ErrorListener,
        Response.Listener<StatusOpenHouseSessions>, AdapterView.OnItemClickListener {

    public static final String TAG = "OpenHouseList";
    private ProgressDialog mProgressDialog;
    private ListView mListView;
    /**
     * Holds the session object from the most recent successful list response; each new response
     * replaces it, and it stays null until the first one arrives.
     */
    private OpenHouseSession openHouseSession;

    public OpenHouseListDialogFragment() {
    }

    /**
     * Takes no arguments, because the list is fetched from the network rather than passed in.
     */
    public static OpenHouseListDialogFragment newInstance() {
        OpenHouseListDialogFragment fragment = new OpenHouseListDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_open_house_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list_view);
        // A click ends up in onItemClick, which relies on the adapter set in onResponse being a
        // ListViewAdapter.
        mListView.setOnItemClickListener(this);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is requested on the dialog returned by super before the fragment's
        // view becomes its content, since Android only accepts window features before content is
        // set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Dialog title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the dialog fetches the list again; without a
        // connection the dialog closes at once and nothing is sent.
        super.onResume();
        //Internet connection check
        if (Utils.isDeviceConnectedToInternet(getActivity())) {
            connectToReachUsWebService();
        } else {
            ToastHelper.showNoInternetConnectionError(getActivity());
            dismiss();
        }
    }

    private void showProgressDialog() {
        // Creates a new spinner only when none is visible, so overlapping requests share one
        // dialog and the first callback to run dismisses it for both.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Please wait....", true);
        }
    }

    private void hideProgressDialog() {
        // Dismisses whatever dialog the field holds; every callback calls it before handling its
        // result.
        mProgressDialog.dismiss();
    }

    //Connect to Webservice - To Get all Online Sessions
    private void connectToReachUsWebService() {
        String url;

        try {
            // The URL is built before the spinner is shown, so this early return has nothing to
            // hide.
            url = NourishServiceURL.allOnlineSessionsURL(getActivity());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "OpenHouseList : connectToReachUsWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }

        showProgressDialog();
        //Initialize ResponseStatus Request with above details.
        GsonRequest request = new GsonRequest<>(url, StatusOpenHouseSessions.class, null, this, this);
        //Add tag to request, tag is used for cancel the request.
        request.setTag(TAG);
        //Send Request to queue.
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On a network or parse failure the list stays as it was and the dialog stays open; only a
        // toast reports it.
        hideProgressDialog();
        Log.e(TAG, "OpenHouseList : connectToReachUsWebService : GsonRequest : onErrorResponse : " + error.getMessage());
        ToastHelper.showUnableToProcess(getActivity());
    }

    @Override
    public void onResponse(StatusOpenHouseSessions response) {
        hideProgressDialog();
        Log.d(TAG, "OpenHouseList : connectToReachUsWebService : GsonRequest : onResponse : " + response.toString());

        // Three outcomes: status false shows the server's error text; status and responseStatus
        // both true fills the list, or shows a generic error if no session came back; status true
        // with responseStatus false changes nothing on screen.
        if (response.isStatus()) {
            if (response.isResponseStatus()) {
                openHouseSession = response.getOpenHouseSession();
                if (null != openHouseSession) {
                    List<OpenHouse> openHouses = openHouseSession.getOpenHouses();
                    // The resource id -1 is passed because ListViewAdapter.getView inflates its
                    // own row layout, so ArrayAdapter's own resource is never used.
                    mListView.setAdapter(new ListViewAdapter(getActivity(), -1, openHouses));
                } else {
                    ToastHelper.showUnableToProcess(getActivity());
                }
            }
        } else {
            ToastHelper.showMessage(getActivity(), response.getError());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the same list the adapter was built from, so getItem returns the
        // tapped session.
        ListViewAdapter adapter = (ListViewAdapter) adapterView.getAdapter();
        OpenHouse openHouse = adapter.getItem(position);

        requestOpenHouse(openHouse);
    }

    private void requestOpenHouse(OpenHouse openHouse) {
        String url = null;
        try {
            // The booking URL is built from the tapped session's id and name; if encoding fails,
            // no spinner has been shown yet and the method returns.
            url = NourishServiceURL.reachUsOpenHose(openHouse.getSessionId(), openHouse.getName(), getActivity());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "OpenHouseList : requestOpenHouse : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }

        Log.d(TAG, url);

        showProgressDialog();

        //Initialize NetworkSingleton(Volley) Request with above details.
        GsonRequest request = new GsonRequest<>(
                url,
                StatusReachUs.class,
                null,
                //Listener for success response
                new Response.Listener<StatusReachUs>() {
                    @Override
                    public void onResponse(StatusReachUs response) {
                        hideProgressDialog();
                        Log.d(TAG, "OpenHouseList : requestVideo1 : GsonRequest : onResponse : " + response.toString());
                        // On success the server's message is shown and the dialog closes. On
                        // failure the error is shown and the dialog stays open, so another session
                        // can be picked.
                        if (response.isStatus()) {
                            ToastHelper.showMessage(getActivity(), response.getResponseMessage());
                            dismiss();
                        } else {
                            ToastHelper.showMessage(getActivity(), response.getError());
                        }
                    }
                },
                //Listener for error response
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                        Log.e(TAG, "OpenHouseList : requestVideo1 : GsonRequest : onErrorResponse : " + error.getMessage());
                        ToastHelper.showUnableToProcess(getActivity());
                    }
                });
        //Add tag to request, tag is used for cancel the request.
        request.setTag(TAG);
        //Send Request to queue.
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Caches the row's TextView in the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView textView;
    }

    /**
     * Inner class so it can use the fragment's imports and layout; it keeps its own reference to
     * the list to look up names by position.
     */
    class ListViewAdapter extends ArrayAdapter<OpenHouse> {

        private Context context;
        private LayoutInflater layoutInflater;
        private List<OpenHouse> items;

        public ListViewAdapter(Context context, int resource, List<OpenHouse> items) {
            super(context, resource, items);
            this.context = context;
            // The inflater is fetched once here, not on every getView call.
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            //Inflate a new row only when there is no recycled one
            if (row == null) {
                // Inflated with a null parent, so the row layout's own root size is used without
                // attaching it to the list.
                row = layoutInflater.inflate(R.layout.cell_startup_kit_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) row.findViewById(R.id.text_view);
                row.setTag(holder);
            }
            // The name at this position, for example items.get(3) for the fourth row, is written
            // into the cached TextView.
            String name = items.get(position).getName();
            holder = (ViewHolder) row.getTag();
            holder.textView.setText(name);
            return row;
        }
    }

}
