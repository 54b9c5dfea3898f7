/*
 * Lists subscription plans fetched from a renew-plan web service inside a bottom sheet, and opens
 * a plan's detail screen when its row is tapped. onCreate sets up the views and starts the fetch
 * when online. connectToRenewPlanWebService shows a progress dialog and queues a GsonRequest
 * tagged with TAG, and onResponse or onErrorResponse dismisses the dialog. A successful response
 * is cached in preferences as JSON, and each plan becomes a row plus an entry in a map keyed by
 * package id. onStop cancels requests tagged TAG, and onRestart refetches if a dialog was still
 * set, so the dialog field doubles as an in-flight marker.
 */
package com.dorvino.nourish.controller.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.RenewPlanData;
import com.dorvino.nourish.model.services.PaymentMode;
import com.dorvino.nourish.model.services.PaymentPlans;
import com.dorvino.nourish.model.services.StatusRenewPlan;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class PaymentPlanActivity extends AppCompatActivity implements Response.Listener<StatusRenewPlan>,
        Response.ErrorListener, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "PaymentPlanActivity";
    private ProgressDialog mProgressDialog;
    private NestedScrollView nestedScrollView;
    /**
     * Controls the plan sheet: viewPlan expands it, and touches on the main view or the scroll
     * view collapse it.
     */
    private BottomSheetBehavior behavior;
    private RelativeLayout mainView;
    private CoordinatorLayout coordinatorLayout;
    private Button viewPlan;
    private List<PaymentPlans> paymentPlans;
    private List<PaymentMode> paymentModes;
    /**
     * Taken from the intent's "subscription_status" extra, empty if absent; only the renew value
     * changes the title.
     */
    private String mSubscriptionStatus;
    /**
     * Plan data keyed by package id; a repeated id overwrites the earlier entry while still adding
     * another row.
     */
    HashMap<String, RenewPlanData> renewPlanDataHashMap;
    private ScrollView scroll_view;
    /**
     * Container the plan rows are appended to, in response order.
     */
    private LinearLayout tableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("Subscription");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        }
        setContentView(R.layout.activity_payment_plan);
        mainView = (RelativeLayout) findViewById(R.id.mainView);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_payment_plan);
        viewPlan = (Button) findViewById(R.id.viewPlan);
        nestedScrollView = (NestedScrollView) findViewById(R.id.view);
        // BottomSheetBehavior.from throws unless the view's layout params carry a
        // BottomSheetBehavior.
        behavior = BottomSheetBehavior.from(nestedScrollView);
        tableLayout = (LinearLayout) findViewById(R.id.planTable);
        viewPlan.setOnClickListener(this);
        renewPlanDataHashMap = new HashMap<>();
        Bundle bundle = getIntent().getExtras();
        mSubscriptionStatus = bundle.getString("subscription_status", "");
        if (actionBar != null && mSubscriptionStatus.equalsIgnoreCase(NourishConstants.Payment.SUBSCRIPTION_STATUS_RENEW)) {
            // The title becomes the received status text followed by " Subscription".
            actionBar.setTitle(mSubscriptionStatus + " Subscription");
        }
        if (Utils.isDeviceConnectedToInternet(this)) {
            // Offline, no request is made and mProgressDialog stays null, so onRestart will not
            // fetch either.
            connectToRenewPlanWebService();
        } else {
            ToastHelper.showNoInternetConnectionError(this);
        }

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        // Touching outside the bottom sheet collapses it
        mainView.setOnTouchListener(this);
        // coordinatorLayout is registered too, but onTouch has no case for its id, so touches
        // reported for it change nothing.
        scroll_view.setOnTouchListener(this);
        coordinatorLayout.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewPlan:
                // Darkening the background marks the sheet as open; onTouch restores white when it
                // collapses.
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.light_black));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fetch that was still running when the screen stopped was cancelled; start it again.
        if (mProgressDialog != null) {
            hideProgressDialog();
            connectToRenewPlanWebService();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is always set here because connectToRenewPlanWebService shows it before
        // queuing the request.
        hideProgressDialog();
        Log.e(TAG, TAG + " : connectToPlanRenewWebService : GsonRequest : onErrorResponse : " + error.getMessage());
        ToastHelper.showUnableToProcess(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Volley delivers no response for cancelled requests, so leaving the screen mid-fetch
        // discards the result; onRestart runs the fetch again.
        NetworkSingleton.getInstance(PaymentPlanActivity.this).cancelAllRequests(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkSingleton.getInstance(PaymentPlanActivity.this).cancelAllRequests(TAG);
    }

    private void connectToRenewPlanWebService() {
        String url;
        try {
            // If building the URL throws, no dialog is shown and nothing is queued, which keeps
            // mProgressDialog null.
            url = NourishServiceURL.renewPlan(this);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, TAG + " : connectToRenewPlanWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(this);
            return;
        }

        Log.d(TAG, url);
        // Parses the reply into StatusRenewPlan; this activity is both the success and the error
        // listener.
        GsonRequest<StatusRenewPlan> request = new GsonRequest<StatusRenewPlan>(
                url,
                StatusRenewPlan.class,
                null,
                this,
                this);
        // The tag lets onStop and onDestroy cancel this request.
        request.setTag(TAG);

        // Shown after the URL is built and before queuing, so whichever listener runs finds a
        // dialog to dismiss.
        showProgressDialog();

        NetworkSingleton.getInstance(this).addToRequestQueue(request);
    }


    @Override
    public void onResponse(StatusRenewPlan response) {
        hideProgressDialog();
        Log.d(TAG, TAG + " : connectToLoginWebService : GsonRequest : onResponse : " + response);
        if (response != null) {

            paymentPlans = response.getPaymentPlans();
            paymentModes = response.getPaymentModes();

            // Both lists must be present; if either is null, a retry message appears and no rows
            // are drawn.
            if (paymentPlans != null && paymentModes != null) {
                Gson gson = new Gson();
                // The whole response is serialised back to JSON with Gson and stored through
                // NourishPreferences.
                String planResponse = gson.toJson(response);
                NourishPreferences.savePaymentPlanResponse(getApplicationContext(), String.valueOf(planResponse));
                for (PaymentPlans plans : paymentPlans) {
                    RenewPlanData renewPlanData = new RenewPlanData(plans.getPackageId(), plans.getPlanName()
                            , plans.getDefaultPlan(), plans.getPriceRupee(), plans.getServiceTax(),
                            plans.getTotalPrice(), plans.getSubScriptionStatus());
                    // The row label joins the plan name and total price; for example, a plan
                    // "Gold" with total 1180 shows "Gold: 1180".
                    insertPlan(plans.getPlanName() + ": " + plans.getTotalPrice(), plans.getPackageId());
                    renewPlanDataHashMap.put(plans.getPackageId(), renewPlanData);
                }
            } else {
                ToastHelper.showLongMessage(getApplicationContext(), "information not fetched try again...");
            }
        } else {
            ToastHelper.showUnableToProcess(this);
        }

    }

    public void insertPlan(String planInfo, String packageID) {
        // Inflated with a null parent, so the row gets default layout params from
        // tableLayout.addView instead of its root's XML layout attributes.
        View planView = (View) getLayoutInflater().inflate(R.layout.cell_nested_scorll_view_plan_header, null);
        planView.setTag(packageID);
        planView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package id is read back from the row's tag and passed to
                // PaymentPlanDetailActivity under the "packagID" key.
                String packagID = (String) planView.getTag();
                Intent intent = new Intent(PaymentPlanActivity.this, PaymentPlanDetailActivity.class);
                Bundle extras = new Bundle();
                extras.putString("packagID", packagID);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        TextView planTextView = (TextView) planView.findViewById(R.id.plan_info);

        planTextView.setText(planInfo);
        tableLayout.addView(planView);
    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so only hideProgressDialog removes it.
        mProgressDialog = ProgressDialog.show(PaymentPlanActivity.this, null, getString(R.string.fetching), true, false);
    }

    /**
     * To Remove the Progress Dialog
     */
    private void hideProgressDialog() {
        // Called from the request listeners and onRestart, after showProgressDialog has run.
        mProgressDialog.dismiss();
        // Clearing the field tells onRestart that no fetch is pending.
        mProgressDialog = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            case R.id.mainView:
                // Touches on the main view or the scroll view collapse the sheet and restore the
                // white background.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case R.id.scroll_view:
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }

        // Returning false leaves the event unconsumed, so scrolling and clicks on these views
        // still work.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action bar's up button simply closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
