/*
 * Shows a paged grid of eating-in recipes fetched from a server with Volley, and opens
 * EatingInActivity for the tapped item. onResume starts the first fetch with global_id 0, or
 * continues from the last loaded item's id; scrolling the last cell into view requests the next
 * page the same way. Two flags coordinate paging: isGetEatingInCalled keeps a second request from
 * starting while one runs, and isReachedToEnd stops fetching once the server reports no more
 * records. Each successful page is parsed with Gson and appended to the list shared with the grid
 * adapter, which then refreshes and toggles the empty view.
 */
package com.dorvino.eatingin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.LoggerNourish;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.PixelDensity;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EatingInGalleryActivity extends AppCompatActivity {
    private static final String TAG = EatingInGalleryActivity.class.getSimpleName();
    private List<EatingInItem> eatingInItems;
    private EatingInAdapter eatingInAdapter;

    /**
     * Set once the server answers with a "No record found" message; after that neither scrolling
     * nor onResume requests more pages.
     */
    private Boolean isReachedToEnd = false;
    /**
     * True while a request is in flight; every callback path of connectToGetEatingInRecipes resets
     * it, so a failed page can be retried by scrolling or resuming.
     */
    private Boolean isGetEatingInCalled = false;
    private RelativeLayout emptyView;
    /**
     * Holds only the most recently queued request, which onDestroy cancels.
     */
    private StringRequest pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eating_in_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//to show in inner activity
        }
        //Get reference of widgets from XML layout
        final GridView gridView = findViewById(R.id.eating_in_gallery);
        emptyView = findViewById(R.id.emptyView);
        // Initializing a new ArrayList
        eatingInItems = new ArrayList<>();

        // Create the custom adapter object
        eatingInAdapter = new EatingInAdapter(this, -1, eatingInItems);

        // Set the data adapter to the GridView
        gridView.setAdapter(eatingInAdapter);

        // GridView item on click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(EatingInGalleryActivity.this, EatingInActivity.class);
                Bundle extras = new Bundle();
                // The cast requires EatingInItem to be Serializable; the receiving activity reads
                // it back under the EXTRA_EATING_IN_ITEM key.
                extras.putSerializable("EXTRA_EATING_IN_ITEM", (Serializable) eatingInItems.get(position));
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new GridView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last cell is visible: with firstVisibleItem 8, visibleItemCount 4
                // and totalItemCount 12, 8 + 4 - 1 = 11 equals 12 - 1. The totalItemCount check
                // keeps an empty grid from indexing into an empty list below.
                if (!isReachedToEnd && totalItemCount > 0 && (firstVisibleItem + visibleItemCount - 1) == totalItemCount - 1) {
                    if (!isGetEatingInCalled) {
                        // The last loaded item's NeiId serves as the paging cursor for the next
                        // request.
                        connectToGetEatingInRecipes(eatingInItems.get(eatingInItems.size() - 1).getNeiId());
                    }
                }
            }
        });
        // Appending nothing still runs the empty check, so the empty view shows until the first
        // page arrives.
        updateEatingAdapter(new ArrayList<EatingInItem>());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first fetch happens here rather than in onCreate, since onResume follows onCreate;
        // on later resumes it continues paging unless a request is running or the end was reached.
        if (!isGetEatingInCalled && !isReachedToEnd) {
            if (eatingInItems.size() > 0) {
                connectToGetEatingInRecipes(eatingInItems.get(eatingInItems.size() - 1).getNeiId());
            } else {
                connectToGetEatingInRecipes(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps Volley from delivering a response to this activity after it is
        // destroyed.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class EatingInAdapter extends ArrayAdapter<EatingInItem> {
        private final LayoutInflater mInflater;
        private List<EatingInItem> eatingInItemList;
        private Context context;

        /**
         * Keeps a reference to the activity's list rather than a copy, so appending to
         * eatingInItems and calling notifyDataSetChanged is enough to show new items.
         */
        EatingInAdapter(Context context, int resource, List<EatingInItem> items) {
            super(context, resource, items);
            this.context = context;
            this.eatingInItemList = items;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // Inflates a cell and caches its two child views in a ViewHolder tag only when there
            // is no recycled view; recycled cells reuse the cached lookups.
            if (convertView == null) {
                // Inflate the view since it does not exist
                view = mInflater.inflate(R.layout.cell_eating_out_thumbnail, null);

                holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.eating_out_image);
                holder.textView = view.findViewById(R.id.eating_out_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Gives each cell's image a position-based transition name such as "3image".
            ViewCompat.setTransitionName(holder.imageView, String.valueOf(position) + "image");

            EatingInItem object = eatingInItemList.get(position);

            RequestOptions requestOptions = new RequestOptions()
                    .override(PixelDensity.convertDpToPx(100, context), PixelDensity.convertDpToPx(150, context));
            // Only the first URL of the item is loaded, resized to 100 by 150 dp converted to
            // pixels for the device density.
            Glide.with(context).load(object.getUrls().get(0)).apply(requestOptions)
                    .into(holder.imageView);
            holder.textView.setText(object.getTitle());
            return view;
        }

        class ViewHolder {
            private ImageView imageView;
            private TextView textView;
        }
    }

    /**
     * Appends rather than replaces, so each page extends the grid; the empty view is visible only
     * while the list has no items.
     */
    private void updateEatingAdapter(List<EatingInItem> items) {
        eatingInItems.addAll(items);
        eatingInAdapter.notifyDataSetChanged();
        if (eatingInItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void connectToGetEatingInRecipes(final long globalId) {
        // When offline nothing is sent and the flags stay unchanged, so a later scroll or resume
        // tries again.
        if (Utils.isDeviceConnectedToInternet(this)) {
            isGetEatingInCalled = true;
            final String url = "https://clinic.example/clinic_app/apps/user/getEatingInRecipes";
            StringRequest periodRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String periodResponse) {
                    try {
                        // Cleared first so every outcome below, including a status of false, frees
                        // the way for the next request.
                        isGetEatingInCalled = false;
                        JSONObject jsonObject = new JSONObject(periodResponse);
                        // The envelope has two levels: status false reports its reason under
                        // "error", while response_status false carries its reason under
                        // "response_message".
                        boolean status = jsonObject.getBoolean("status");
                        if (status) {
                            boolean responseStatus = jsonObject.getBoolean("response_status");
                            if (responseStatus) {
                                JSONObject responseObject = jsonObject.getJSONObject("response");

                                JSONArray eatingInArray = responseObject.getJSONArray("eating_in_array");
                                final Gson gson = new Gson();
                                List<EatingInItem> items = new ArrayList<>();
                                for (int i = 0; i < eatingInArray.length(); i++) {
                                    String dishObj = eatingInArray.getJSONObject(i).toString();
                                    // Each array element is re-serialized to a string and mapped
                                    // by Gson onto EatingInItem fields.
                                    EatingInItem item = gson.fromJson(dishObj, EatingInItem.class);
                                    items.add(item);
                                }
                                updateEatingAdapter(items);

                            } else {
                                // A message containing "No record found" marks the last page; the
                                // message is still shown as a toast.
                                if (jsonObject.has("response_message") && jsonObject.getString("response_message").contains("No record found"))
                                    isReachedToEnd = true;

                                String errorMessage = "Error : ";
                                errorMessage += jsonObject.has("response_message") ? jsonObject.getString("response_message") : getString(R.string.technical_problem);
                                ToastHelper.showLongMessage(getApplicationContext(), errorMessage);
                            }

                        } else {
                            String errorMessage = "Error : ";
                            errorMessage += jsonObject.has("error") ? jsonObject.getString("error") : getString(R.string.try_again);
                            ToastHelper.showLongMessage(getApplicationContext(), errorMessage);
                        }
                    } catch (JSONException e) {
                        isGetEatingInCalled = false;
                        LoggerNourish.d(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isGetEatingInCalled = false;
                    LoggerNourish.d(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as form parameters of the POST: the user's id under clinic_id, session
                    // and device identifiers, and the paging cursor global_id.
                    Map<String, String> params = new HashMap<>();
                    params.put("clinic_id",
                            NourishPreferences.getUserId(EatingInGalleryActivity.this));
                    params.put("SID", NourishPreferences.getSID(EatingInGalleryActivity.this));
                    params.put("device_id", Utils.getAndroidId(EatingInGalleryActivity.this));
                    params.put("global_id", String.valueOf(globalId));
                    params.put("platform", "Android");
                    params.put("version_code", "12");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };
            // Tagged with the class name and kept in pendingRequest for cancellation in onDestroy,
            // then added to the queue from NetworkSingleton.
            periodRequest.setTag(TAG);
            pendingRequest = periodRequest;
            NetworkSingleton.getInstance(this).addToRequestQueue(periodRequest);
        }
    }
}
