/*
 * Shows the price breakdown for one subscription package and takes the user through coupon entry
 * and payment. onCreate reads a cached plan response from preferences, picks the plan whose
 * package id matches the "packagID" extra, works out tax, subtotal and total, and fills a
 * bottom-sheet table with one row per payment mode. A coupon is checked by a POST in applyCoupon,
 * which changes the shared mSubTotal, mDiscount, mTotal and mCouponId fields. A payment-mode row
 * either opens a cash or cheque dialog or calls proceedPayment directly, which posts the order and
 * opens the internet-banking screen or the confirmation screen. The three dialogs share the
 * alertDialogAndroid field, so the dialog opened last is the one the callbacks dismiss.
 */
package com.dorvino.nourish.controller.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.RenewPlanData;
import com.dorvino.nourish.model.services.PaymentMode;
import com.dorvino.nourish.model.services.PaymentPlans;
import com.dorvino.nourish.model.services.StatusRenewPlan;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPlanDetailActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {

    /**
     * Log tag, also set as the Volley request tag on both requests this screen sends.
     */
    private static final String TAG = "PaymentPlanDetails";

    private TextView priceRupeeAmount, serviceTaxAmount,
            subTotalAmount, corporateDiscountTxt, corporateDiscountAmount,
            priceAfterDiscountTxt, priceAfterDiscountAmount, totalAmount, coupan;
    private RelativeLayout corporateDiscountRelativeLayout, priceAfterDiscountRelativeLayout,
            mainView;
    private TableLayout tableLayout;
    /**
     * Currency symbol taken from resources and put in front of every amount shown on screen.
     */
    String currencyLabel;

    /**
     * Named webView, but it holds the LinearLayout with the package_details id that collects the
     * plan benefit rows; it is dimmed while the payment sheet is open.
     */
    private LinearLayout webView;
    private ProgressDialog mProgressDialog;
    /**
     * The dialog on screen at the moment, whether coupon, cash or cheque; it is replaced each time
     * one of them opens, and applyCoupon dismisses whichever one it holds.
     */
    private AlertDialog alertDialogAndroid;
    private List<PaymentPlans> paymentPlans;
    private List<PaymentMode> paymentModes;
    private Button proceed;
    private NestedScrollView nestedScrollView;
    /**
     * Controls the payment-mode sheet: the proceed button expands it and touches on the main area
     * collapse it.
     */
    private BottomSheetBehavior behavior;
    private ActionBar actionBar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * An empty mCouponId means no coupon is applied; it is sent as coupon_id with the payment. The
     * cheque fields are filled by the cheque dialog and go into every payment request.
     * mTansactionID holds the tran_track_id returned by the payment call.
     */
    private String mCouponId = "",mCheckNumberTxt="",mCheckDatetxt="",mTansactionID="";
    private RenewPlanData renewPlanData;
    /**
     * Amounts worked out from the cached plan. mSubTotal is price plus tax, and mTotal is
     * mSubTotal less mDiscount once a coupon is accepted.
     */
    double mPriceRupee, mServiceTax, mSubTotal, mDiscount, mTotal;
    /**
     * Package chosen on the previous screen, read from the "packagID" extra and sent as package_id
     * when paying.
     */
    private String packageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_plan_detail);

        // The action bar is tinted orange and shows an up arrow, which onOptionsItemSelected
        // handles by closing the screen.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.activity_payment_plan_detail);

        priceRupeeAmount = findViewById(R.id.price_number);
        serviceTaxAmount = findViewById(R.id.service_tax_amount);
        subTotalAmount = findViewById(R.id.subTotalAmount);
        corporateDiscountTxt = findViewById(R.id.corporateDiscountTxt);
        corporateDiscountAmount = findViewById(R.id.corporateDiscountAmount);
        priceAfterDiscountTxt = findViewById(R.id.priceAfterDiscountTxt);
        priceAfterDiscountAmount = findViewById(R.id.priceAfterDiscountAmount);
        totalAmount = findViewById(R.id.totalAmount);
        corporateDiscountRelativeLayout = findViewById(R.id.corporateDiscount);
        priceAfterDiscountRelativeLayout = findViewById(R.id.priceAfterDiscount);
        mainView = findViewById(R.id.mainView);
        webView = findViewById(R.id.package_details);

        coupan = findViewById(R.id.coupanTxt);
        proceed = findViewById(R.id.proceed);
        // This activity handles clicks on the coupon link, the proceed button and the discount
        // label. In onClick, a tap on the discount label removes an applied coupon.
        coupan.setOnClickListener(this);
        proceed.setOnClickListener(this);
        corporateDiscountTxt.setOnClickListener(this);

        nestedScrollView = findViewById(R.id.view);
        // The nested scroll view acts as a bottom sheet that holds the payment-mode table.
        behavior = BottomSheetBehavior.from(nestedScrollView);

        tableLayout = findViewById(R.id.paymentModeTable);
        // getExtras() is dereferenced at once, so this screen must be started with an extras
        // bundle. A missing key gives an empty id, which matches no plan.
        packageId = getIntent().getExtras().getString("packagID", "");
        currencyLabel = getString(R.string.label_rupee);

        // The plan list is not fetched here; this screen depends on an earlier screen having
        // stored the plan response in preferences under its "NA" marker scheme.
        if (null != NourishPreferences.getPaymentPlanResponse(getApplicationContext())
                && NourishPreferences.getPaymentPlanResponse(getApplicationContext()) != "NA") {

            try {
                // Gson maps the stored JSON onto StatusRenewPlan. Only ClassCastException is
                // caught below, so a parse failure raised by Gson itself is not handled in this
                // block.
                StatusRenewPlan statusRenewPlan = new Gson().fromJson(NourishPreferences.getPaymentPlanResponse(getApplicationContext()), StatusRenewPlan.class);

                if (null == statusRenewPlan) {
                    ToastHelper.showUnableToProcess(PaymentPlanDetailActivity.this);
                } else {

                    paymentPlans = statusRenewPlan.getPaymentPlans();
                    paymentModes = statusRenewPlan.getPaymentModes();

                    // Both lists are required: plans supply the prices, and modes supply the rows
                    // of the payment sheet.
                    if (null == paymentPlans || null == paymentModes) {
                        ToastHelper.showLongMessage(getApplicationContext(), "information not fetched try again...");
                    } else {

                        for (PaymentPlans paymentPlans : paymentPlans) {
                            // Package ids are compared as strings ignoring case, so a numeric id
                            // such as 12 matches the extra "12".
                            if (packageId.equalsIgnoreCase(String.valueOf(paymentPlans.getPackageId()))) {
                                renewPlanData = new RenewPlanData(paymentPlans.getPackageId(),
                                        paymentPlans.getPlanName(),
                                        paymentPlans.getDefaultPlan(),
                                        paymentPlans.getPriceRupee(),
                                        paymentPlans.getServiceTax(),
                                        paymentPlans.getTotalPrice(),
                                        paymentPlans.getSubScriptionStatus());

                                // Worked example: price "1000" and tax "18" give mServiceTax =
                                // 1000 * 18 / 100 = 180, mSubTotal = 1180, and mTotal = 1180 until
                                // a coupon is applied. The values are parsed as float before being
                                // widened to double.
                                mPriceRupee = Float.valueOf(paymentPlans.getPriceRupee());
                                mServiceTax = ((mPriceRupee * Float.valueOf(paymentPlans.getServiceTax())) / 100);
                                mSubTotal = mPriceRupee + mServiceTax;
                                mTotal = mSubTotal;

                                // The base price is shown exactly as the server sent it, while
                                // tax, subtotal and total are formatted to two decimals, for
                                // example "1180.00".
                                priceRupeeAmount.setText(currencyLabel + paymentPlans.getPriceRupee());
                                serviceTaxAmount.setText(currencyLabel + String.format("%.2f", mServiceTax));
                                subTotalAmount.setText(currencyLabel + String.format("%.2f", mSubTotal));
                                totalAmount.setText(currencyLabel + String.format("%.2f", mTotal));


                                // The benefit list is added only when a matching plan is found, so
                                // an unknown package id leaves the details area empty.
                                insertPlanDetailsText("");

                                if (null != actionBar) {
                                    // The title uses the server's total price, not mTotal, so it
                                    // does not change when a coupon is applied.
                                    actionBar.setTitle(paymentPlans.getPlanName() + " " + currencyLabel + paymentPlans.getTotalPrice());
                                }
                            }
                        }

                        // Adds one tappable row to the payment table for each mode, in the order
                        // the response lists them.
                        for (PaymentMode paymentMode : paymentModes) {
                            insertPaymentMode(paymentMode.getPaymentMethod());
                        }
                    }
                }

            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Touches on these two views collapse the payment sheet and undo the dimming; see onTouch.
        mainView.setOnTouchListener(this);
        webView.setOnTouchListener(this);
    }

    /**
     * Checks a coupon code with the server and, if it is valid, applies its percentage discount to
     * the subtotal. An empty code does nothing apart from hiding the keyboard.
     */
    private void applyCoupon(final String coupanCode) {

        Utils.hideKeyboard(PaymentPlanDetailActivity.this);

        if (!TextUtils.isEmpty(coupanCode)) {

            showProgressDialog(getString(R.string.apply_coupan));

            // The code is wrapped as {"coupon_code": ...} and sent as the "data" form field built
            // in getParams below.
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("coupon_code", coupanCode);
            } catch (JSONException e) {
                hideProgressDialog();
                e.printStackTrace();
            }

            Log.d(TAG, jsonObject.toString());
            StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/apps/subscription/check_coupon_code", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    hideProgressDialog();
                    Log.d(TAG, response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // When the server rejects the code, the discount rows are hidden, the
                        // coupon id is cleared and the server's message is shown. The coupon
                        // dialog stays open so the user can try another code.
                        if (!jsonObject.getBoolean("response_status")) {

                            corporateDiscountRelativeLayout.setVisibility(View.INVISIBLE);
                            priceAfterDiscountRelativeLayout.setVisibility(View.INVISIBLE);

                            corporateDiscountAmount.setText("0");
                            mCouponId = "";

                            ToastHelper.showLongMessage(getApplicationContext(), "" + jsonObject.get("message"));
                            return;
                        }

                        mCouponId = jsonObject.getString("coupon_id");
                        // The discount is a percentage of the subtotal. Example: subtotal 1180 and
                        // discount "10" give mDiscount = 118 and mTotal = 1062.
                        mDiscount = mSubTotal * Float.valueOf(jsonObject.getString("discount")) / 100;
                        mTotal = mSubTotal - mDiscount;

                        coupan.setVisibility(View.GONE);
                        corporateDiscountRelativeLayout.setVisibility(View.VISIBLE);
                        priceAfterDiscountRelativeLayout.setVisibility(View.VISIBLE);

                        // The discounted amounts are shown rounded to whole units with Math.round,
                        // unlike the two-decimal figures set in onCreate.
                        corporateDiscountAmount.setText(currencyLabel + String.valueOf(Math.round(mDiscount)));
                        priceAfterDiscountAmount.setText(currencyLabel + String.valueOf(Math.round(mTotal)));

                        totalAmount.setText(currencyLabel + String.valueOf(Math.round(mTotal)));

                        ToastHelper.showLongMessage(getApplicationContext(), "" + jsonObject.get("message"));


                        // On success alertDialogAndroid is the coupon dialog opened in onClick, so
                        // this closes it once the discount is shown.
                        alertDialogAndroid.dismiss();

                    } catch (JSONException e) {
                        Log.d(TAG, e.toString());
                        mCouponId = "";
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    hideProgressDialog();
                    // On a network or server error no coupon is kept, and the dialog stays open.
                    mCouponId = "";
                    Log.d(TAG, error.toString());
                }
            }) {
                // Volley calls this while building the POST body. The three ids are URL-encoded
                // here, and the JSON payload goes in as it is under "data".
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    try {
                        params.put("clinic_id", URLEncoder.encode(NourishPreferences.getUserId(PaymentPlanDetailActivity.this), "UTF-8"));
                        params.put("SID", URLEncoder.encode(NourishPreferences.getSID(PaymentPlanDetailActivity.this), "UTF-8"));
                        params.put("device_id", URLEncoder.encode(Utils.getAndroidId(PaymentPlanDetailActivity.this), "UTF-8"));
                        params.put("data", jsonObject.toString());

                    } catch (UnsupportedEncodingException e) {
                        hideProgressDialog();
                        e.printStackTrace();

                        mCouponId = "";
                        Log.d(TAG, e.toString());
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Adds no headers beyond those of the base request.
                    Map<String, String> headers = super.getHeaders();

                    return headers;
                }
            };

            request.setTag(TAG);
            // The request goes to the shared queue; its tag lets requests from this screen be
            // cancelled as a group.
            NetworkSingleton.getInstance(PaymentPlanDetailActivity.this).addToRequestQueue(request);
        }
    }

    /**
     * Posts the chosen package, coupon and payment mode, then sends the user on based on the
     * requested mode. Without a connection it only shows a toast. An empty package id or mode
     * returns before any progress dialog is shown.
     */
    private void proceedPayment(final String packID, final String coupID, final String modeOfPayment) {

        if (Utils.isDeviceConnectedToInternet(PaymentPlanDetailActivity.this)) {

            if (TextUtils.isEmpty(packID) || TextUtils.isEmpty(modeOfPayment)) {
                return;
            }

            showProgressDialog(getString(R.string.proceed_payment));

            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("package_id", packID);
                jsonObject.put("coupon_id", coupID);
                jsonObject.put("mode_of_payment", modeOfPayment);
                jsonObject.put("internet_banking_web_view", "false");
                // The cheque fields are always sent. For a non-cheque mode they hold whatever the
                // cheque dialog last stored, or empty strings.
                jsonObject.put("cheque_number", mCheckNumberTxt);
                jsonObject.put("cheque_date", mCheckDatetxt);

            } catch (JSONException e) {
                hideProgressDialog();
                e.printStackTrace();
            }

            Log.d(TAG, jsonObject.toString());
            StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/apps/subscription/proceed_to_make_payment", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d(TAG, response);
                    hideProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A failed status only shows the server's message; the user stays on the
                        // payment sheet and can pick another mode.
                        if (!jsonObject.getBoolean("response_status")) {
                            ToastHelper.showLongMessage(getApplicationContext(), "" + jsonObject.get("message"));
                            return;
                        }

                        String plan_name = jsonObject.getString("plan_name");
                        String package_id = jsonObject.getString("package_id");
                        String price_rupee = jsonObject.getString("price_rupee");
                        String service_tax = jsonObject.getString("service_tax");
                        String total_price = jsonObject.getString("total_price");
                        String subscription_status = jsonObject.getString("subscription_status");
                        String corporate_discount = jsonObject.getString("corporate_discount");
                        String response_status = jsonObject.getString("response_status");
                        String mode_of_payment = jsonObject.getString("mode_of_payment");
                        String price_after_discount = jsonObject.getString("price_after_discount");
                        String coupon_id = jsonObject.getString("coupon_id");

                        // The transaction id is kept in a field and passed to the next screen in
                        // either branch below.
                        mTansactionID = jsonObject.getString("tran_track_id");

                        String confirmText = "Plan name : " + plan_name + "\nServiceTax : " + service_tax + "\nPrice Rupee : " + price_rupee
                                + "\nCorporate Discount : " + corporate_discount
                                + "\nPrice After Discount :" + price_after_discount
                                + "\nTotal Price : " + total_price;

                        // Repeats the server's reply, plus the cheque details kept on this screen,
                        // as one JSON string that the confirmation screen receives under
                        // "confirmDetails".
                        final JSONObject confirm = new JSONObject();
                        try {
                            confirm.put("plan_name", plan_name);
                            confirm.put("package_id", package_id);
                            confirm.put("price_rupee", price_rupee);
                            confirm.put("service_tax", service_tax);
                            confirm.put("total_price", total_price);
                            confirm.put("subscription_status", subscription_status);
                            confirm.put("corporate_discount", corporate_discount);
                            confirm.put("response_status", response_status);
                            confirm.put("mode_of_payment", mode_of_payment);
                            confirm.put("price_after_discount", price_after_discount);
                            confirm.put("coupon_id", coupon_id);
                            confirm.put("tran_track_id", mTansactionID);
                            confirm.put("cheque_number", mCheckNumberTxt);
                            confirm.put("cheque_date", mCheckDatetxt);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The branch depends on the mode this method was called with, not on the
                        // mode_of_payment echoed by the server.
                        if (modeOfPayment.equalsIgnoreCase(NourishConstants.ModeOfPayment.INTERNET_BANKING)) {

                            // Internet banking gets separate extras (package, coupon, mode,
                            // transaction id) rather than the confirm JSON, and returns before the
                            // confirmation screen starts.
                            Intent internetBanking = new Intent(PaymentPlanDetailActivity.this, InternetBankingWebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("packagID", package_id);
                            bundle.putString("couponID", coupon_id);
                            bundle.putString("modeOfPayment", mode_of_payment);
                            bundle.putString("transactionID", mTansactionID);
                            internetBanking.putExtras(bundle);
                            startActivity(internetBanking);
                            return;
                        }

                        Intent paymentConfirmation = new Intent(PaymentPlanDetailActivity.this, PaymentConfirmation.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("confirmDetails", confirm.toString());
                        paymentConfirmation.putExtras(bundle);
                        startActivity(paymentConfirmation);

                    } catch (JSONException e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    hideProgressDialog();
                    Log.d(TAG, error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    try {
                        params.put("clinic_id", URLEncoder.encode(NourishPreferences.getUserId(PaymentPlanDetailActivity.this), "UTF-8"));
                        params.put("SID", URLEncoder.encode(NourishPreferences.getSID(PaymentPlanDetailActivity.this), "UTF-8"));
                        params.put("device_id", URLEncoder.encode(Utils.getAndroidId(PaymentPlanDetailActivity.this), "UTF-8"));
                        params.put("data", jsonObject.toString());

                    } catch (UnsupportedEncodingException e) {
                        hideProgressDialog();
                        e.printStackTrace();
                        Log.d(TAG, e.toString());
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = super.getHeaders();

                    return headers;
                }
            };

            request.setTag(TAG);
            NetworkSingleton.getInstance(PaymentPlanDetailActivity.this).addToRequestQueue(request);

        } else {
            ToastHelper.showNoInternetConnectionError(PaymentPlanDetailActivity.this);
        }
    }

    /**
     * Adds one payment-mode row to the sheet's table. The mode string is stored as the view tag,
     * and the click handler reads it back to pick the flow.
     */
    public void insertPaymentMode(String str) {

        View cellTableHeader = getLayoutInflater().inflate(R.layout.cell_nested_scorll_view_plan_header, null);
        cellTableHeader.setTag(str);

        cellTableHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tag = (String) v.getTag();

                // Cash and cheque first ask for confirmation in a dialog; any other mode, internet
                // banking included, calls proceedPayment straight away with the current coupon.
                if (tag.equalsIgnoreCase(NourishConstants.ModeOfPayment.CASH)) {
                    openPaymentCashDialog(tag);
                } else if (tag.equalsIgnoreCase(NourishConstants.ModeOfPayment.CHEQUE)) {
                    openPaymentCheckDialog(tag);
                } else {
                    proceedPayment(packageId, mCouponId, tag);
                }
            }
        });

        TextView paymentModeText = cellTableHeader.findViewById(R.id.plan_info);
        paymentModeText.setText(str);
        tableLayout.addView(cellTableHeader);
    }

    /**
     * Fills the package-details area with a bold orange heading and a fixed list of benefit rows,
     * all inflated from the same cell layout as the payment rows. The str argument does not change
     * what is added.
     */
    private void insertPlanDetailsText(String str) {

        // Each row has 8dp above and 16dp at each side; the heading also has 8dp below, while the
        // list rows have none.
        int topMargin = Utils.convertDpToPixels(getApplicationContext(), 8);
        int bottomMargin = Utils.convertDpToPixels(getApplicationContext(), 8);
        int leftMargin = Utils.convertDpToPixels(getApplicationContext(), 16);
        int rightMargin = Utils.convertDpToPixels(getApplicationContext(), 16);

        int imageSize = Utils.convertDpToPixels(getApplicationContext(), 48);

        View cellTableHeader = getLayoutInflater().inflate(R.layout.cell_nested_scorll_view_plan_header, null);

        LinearLayout.LayoutParams heading = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        heading.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        TextView headerRow = cellTableHeader.findViewById(R.id.plan_info);
        headerRow.setText("What Does A One-Month Subscription Get You?");
        headerRow.setLayoutParams(heading);
        headerRow.setTextColor(getResources().getColor(R.color.orange));
        headerRow.setTypeface(null, Typeface.BOLD);
        webView.addView(cellTableHeader);
        // The cell layout comes with a divider; it is hidden on the heading and, inside the loop,
        // on every row.
        cellTableHeader.findViewById(R.id.divider).setVisibility(View.GONE);

        List<String> rowContent = new ArrayList<>();
        rowContent.add("Boosting of your metabolism");
        rowContent.add("Analysis of your blood reports");
        rowContent.add("The meal plan for the month");
        rowContent.add("Vitamin and mineral recommendations/prescriptions based on deficiencies (if found in your blood investigations)");
        rowContent.add("Start-up Kit");
        rowContent.add("On confirmation of subscription, one-time access to Riya's step by step video guide to following the programme");
        rowContent.add("One-month access to the online MotivEat Support Group");
        rowContent.add("Free download of the Meal Coach app");
        rowContent.add("One open house session i.e. a live video chat with Riya to clear your queries and myths");
        rowContent.add("One direct message to Riya");

        // add data to the table
        for (String row: rowContent) {

            View cellTableRow = getLayoutInflater().inflate(R.layout.cell_nested_scorll_view_plan_header, null);
            LinearLayout.LayoutParams header = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            header.setMargins(leftMargin, topMargin, rightMargin, 0);

            TextView planRow = cellTableRow.findViewById(R.id.plan_info);
            planRow.setText(row);
            planRow.setLayoutParams(header);
            planRow.setTextColor(getResources().getColor(R.color.light_black));

            webView.addView(cellTableRow);

            LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixels(getApplicationContext(), 1));
            dividerParam.setMargins(leftMargin, 0, rightMargin, 0);

            View divider = cellTableRow.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for a cheque number and date before paying by cheque. Both are required, and the number
     * is limited to 20 characters.
     */
    public void openPaymentCheckDialog(final String mode) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.payment_cheque, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        final EditText mCheckNo = promptsView.findViewById(R.id.check_no);
        final EditText mCheckDate = promptsView.findViewById(R.id.check_date);

        mCheckNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // The calendar starts at today and keeps the last date picked, so reopening the picker
        // shows that date.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The chosen date is written into the field in MM-dd-yyyy form, for example
                // 03-07-2024, and sent as cheque_date in that form.
                String myFormat = "MM-dd-yyyy";
                mCheckDate.setText(DateFormatOperation.getDateFormat(myFormat).format(myCalendar.getTime()));
            }
        };

        mCheckDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(PaymentPlanDetailActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The builder's Confirm listener is left empty and replaced after show() below. Only after
        // show() does getButton return the button, and the replacement stops the dialog from
        // closing on its own when validation fails.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Confirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        alertDialogAndroid = alertDialogBuilder.create();
        alertDialogAndroid.show();

        (alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(mCheckNo.getText().toString().trim())) {
                    ToastHelper.showLongMessage(getApplicationContext(), " Enter your check number");
                } else if (TextUtils.isEmpty(mCheckDate.getText().toString().trim())) {
                    ToastHelper.showLongMessage(getApplicationContext(), " Enter your check date");
                } else {
                    // The values must be stored before proceedPayment runs, because it reads these
                    // fields when it builds the request JSON.
                    mCheckDatetxt = mCheckDate.getText().toString().trim();
                    mCheckNumberTxt = mCheckNo.getText().toString().trim();

                    proceedPayment(packageId, mCouponId, mode);
                    alertDialogAndroid.dismiss();
                }
            }
        });
    }

    /**
     * Asks the user to confirm a cash payment; Confirm posts it with the current coupon and closes
     * the dialog, with no input to check.
     */
    public void openPaymentCashDialog(final String mode) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.payment_cash, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Confirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // The button is replaced after show() as in the cheque dialog; here Confirm always
        // proceeds.
        alertDialogAndroid = alertDialogBuilder.create();
        alertDialogAndroid.show();

        (alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                proceedPayment(packageId, mCouponId, mode);
                alertDialogAndroid.dismiss();
            }
        });
    }

    /**
     * The spinner is indeterminate and cannot be cancelled, so it stays until a response or error
     * callback hides it.
     */
    private void showProgressDialog(String str) {
        mProgressDialog = ProgressDialog.show(this, null, str, true, false);
    }

    /**
     * Must follow showProgressDialog. The reference is cleared here, so every hide needs a show
     * before it.
     */
    private void hideProgressDialog() {
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); // close this activity and return to preview activity (if there is any)
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {

        // The proceed button opens the payment sheet, the discount label removes the coupon, and
        // the coupon link opens the coupon entry dialog.
        switch (view.getId()) {

            case R.id.proceed: {

                // Dims the background and the details area while the payment-mode sheet is
                // expanded; onTouch undoes both.
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.light_black));
                webView.setAlpha((float) 0.5);

                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            break;

            case R.id.corporateDiscountTxt: {

                corporateDiscountRelativeLayout.setVisibility(View.GONE);
                priceAfterDiscountRelativeLayout.setVisibility(View.GONE);

                coupan.setVisibility(View.VISIBLE);

                // Shows the amount before the discount again. Example: 1062 + 118 = 1180. Clearing
                // the coupon id means the next payment is sent without a coupon.
                totalAmount.setText(currencyLabel + String.valueOf(Math.round(mTotal + mDiscount)));
                mCouponId = "";
            }
            break;

            case R.id.coupanTxt: {
                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.dialog_coupan, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setView(promptsView);

                final EditText userInputDialogEditText = promptsView.findViewById(R.id.userInputDialog);

                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                alertDialogAndroid = alertDialogBuilder.create();
                alertDialogAndroid.show();

                (alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(userInputDialogEditText.getText().toString().trim())) {
                            applyCoupon(userInputDialogEditText.getText().toString());
                        } else {
                            ToastHelper.showLongMessage(getApplicationContext(), " Enter your coupon");
                        }
                    }
                });

            }
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.mainView:{
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                webView.setAlpha((float) 1.0);
            }
            break;

            case R.id.package_details:{
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                webView.setAlpha((float) 1.0);
            }
            break;
        }
        return false;
    }
}
