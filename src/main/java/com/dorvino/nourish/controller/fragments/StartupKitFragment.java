package com.dorvino.nourish.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.StartupKitGalleryAdapter;
import com.dorvino.nourish.model.provider.StartupKit;
import com.dorvino.nourish.model.provider.StartupKitMenu;
import com.dorvino.nourish.model.services.StartupKitResponse;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Startup kit tab of the main screen: the list of the kit's menus (sample menu, veggie juice
 * list, roti size, permitted biscuits, fruit portion size). Tapping a menu opens its pictures in a
 * full screen, zoomable gallery (StartupKitGalleryAdapter, which holds the pictures of each menu
 * title).
 * <p>
 * The kit comes from the get_startup_kit service and is kept in the StartupKit and StartupKitMenu
 * tables, so the list shows at once, and offline, from the last kit fetched. It is fetched again
 * on every resume while the device is online.
 */
public class StartupKitFragment extends Fragment implements Response.Listener<String>, Response.ErrorListener, AdapterView.OnItemClickListener {

    private static final String TAG = "StartupKitFragment";

    private ListView listView;
    private ProgressBar progressBar;
    private List<String> menuNames;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment StartupKitFragment.
     */
    public static StartupKitFragment newInstance() {
        return new StartupKitFragment();
    }

    public StartupKitFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_startup_kit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setOnItemClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        menuNames = new ArrayList<>();
        // One row per menu name.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.cell_startup_kit_item, R.id.text_view, menuNames));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored kit shows first; a fetch, when online, then replaces it.
        updateListView();
        if (Utils.isDeviceConnectedToInternet(getActivity())) {
            connectToGetStartupKitWebService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending fetches are cancelled here, so their callbacks never reach a stopped fragment.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
        progressBar.setVisibility(View.GONE);
    }

    private void connectToGetStartupKitWebService() {
        String url;
        try {
            url = NourishServiceURL.startupKitURL(getActivity());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "StartupKitFragment : connectToGetStartupKitWebService : UnsupportedEncodingException : " + e.getMessage());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, this, this);
        request.setTag(TAG);
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        progressBar.setVisibility(View.GONE);
        // The stored kit stays on screen.
        Log.e(TAG, "StartupKitFragment : connectToGetStartupKitWebService : onErrorResponse : " + volleyError.getMessage());
    }

    /**
     * The reply uses the usual envelope; its "response" object holds "startup_kit". Only a reply
     * with both status flags true and a kit replaces the stored one.
     */
    @Override
    public void onResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status") && jsonObject.getBoolean("response_status")) {
                StartupKitResponse startupKitResponse = new Gson().fromJson(jsonObject.getJSONObject("response").toString(), StartupKitResponse.class);
                if (startupKitResponse.getStartupKit() != null) {
                    saveStartupKit(startupKitResponse.getStartupKit());
                    updateListView();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "StartupKitFragment : onResponse : JSONException : " + e.getMessage());
        }
    }

    /**
     * Replaces the stored kit. The menus are saved first, because the kit row stores their ids.
     */
    private void saveStartupKit(StartupKit startupKit) {
        StartupKit.deleteAll(StartupKit.class);
        StartupKitMenu.deleteAll(StartupKitMenu.class);
        for (StartupKitMenu menu : getMenus(startupKit)) {
            menu.save();
        }
        startupKit.save();
    }

    /**
     * The kit's menus in display order, leaving out the ones it does not have.
     */
    private List<StartupKitMenu> getMenus(StartupKit startupKit) {
        List<StartupKitMenu> menus = new ArrayList<>();
        StartupKitMenu[] all = {startupKit.getSampleMenu(), startupKit.getVeggieJuiceList(), startupKit.getRotiSize(),
                startupKit.getPermittedBiscuitList(), startupKit.getFruitPortionList()};
        for (StartupKitMenu menu : all) {
            if (menu != null) {
                menus.add(menu);
            }
        }
        return menus;
    }

    /**
     * Rebuilds the list from the stored kit. Skipped while detached or before the view exists.
     */
    private void updateListView() {
        if (getActivity() == null || listView == null) {
            return;
        }
        menuNames.clear();
        List<StartupKit> startupKits = StartupKit.listAll(StartupKit.class);
        if (startupKits.size() > 0) {
            for (StartupKitMenu menu : getMenus(startupKits.get(0))) {
                menuNames.add(menu.getName());
            }
        }
        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        showGallery(menuNames.get(position));
    }

    /**
     * Shows the pictures of a menu in a full screen pager; Back closes it.
     */
    private void showGallery(String menuName) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_startup_kit_gallery);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(menuName);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewpager);
        pager.setAdapter(new StartupKitGalleryAdapter(getActivity(), metrics, menuName));
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
