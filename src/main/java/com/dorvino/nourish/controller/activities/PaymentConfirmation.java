/*
 * Shows a payment summary built from the JSON string in the launching intent's "confirmDetails"
 * extra and, when confirm is tapped, posts that same JSON to a subscription confirm-payment
 * endpoint. onCreate parses the JSON into the shared object field, computes service tax, subtotal,
 * the optional corporate discount and the total, and fills the views, showing cheque rows only for
 * cheque payments. onClick passes object, its mode of payment and its transaction track id to
 * confirmPayment, which shows a progress dialog and queues a Volley POST. On a successful reply it
 * opens either the card web page or the pending screen, depending on the mode. Confirm is dimmed
 * and made unclickable on tap, and both response listeners restore it.
 */
package com.dorvino.nourish.controller.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.RenewPlanData;
import com.dorvino.nourish.model.services.PaymentMode;
import com.dorvino.nourish.model.services.PaymentPlans;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PaymentConfirmation";
    private ProgressDialog mProgressDialog;
    private TextView serviceTaxAmount, totalAmount, subTotalAmount, fullname, mobileNo, priceRupeeAmount, fullNameTxt, emailIdTxt, emailId;
    private TextView corporateDiscountTxt, priceAfterDiscountTxt, priceAfterDiscountAmount, corporateDiscountAmount, checkNo, checkDate;
    private String packageId;
    private RelativeLayout mainView, corporateDiscountRelativeLayout, priceAfterDiscountRelativeLayout, checkNoRelativeLayout, checkDateRelativeLayout;
    private Button confirm;
    private AlertDialog alertDialogAndroid;
    private List<PaymentPlans> paymentPlans;
    private List<PaymentMode> paymentModes;
    private ActionBar actionBar;
    /**
     * Raw JSON from the intent extra; an empty string skips all parsing and leaves every view as
     * laid out.
     */
    private String confirmDetails;
    private RenewPlanData renewPlanData;
    private TextView checkDetails;

    /**
     * Currency prefix placed before each formatted amount.
     */
    String currencyLabel;

    /**
     * Amounts derived in onCreate; mTotal is the unrounded subtotal unless a positive corporate
     * discount applies, in which case it is the rounded discounted price.
     */
    double mPriceRupee, mServiceTax, mSubTotal, mDiscount, mCorporateDiscount, mPriceAfterDiscount, mTotal;

    /**
     * Parsed confirmation payload shared by onCreate and onClick; it stays null when the extra is
     * empty or fails to parse.
     */
    JSONObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_confirmation);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.payment_confirmation));
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing key yields the empty default rather than null.
        confirmDetails = bundle.getString("confirmDetails", "");
        if (!confirmDetails.equalsIgnoreCase("")) {
            try {
                // Parsed before any view lookup, so malformed JSON jumps to the catch with no
                // views bound and no click listener set on confirm.
                object = new JSONObject(confirmDetails);
                currencyLabel = getString(R.string.label_rupee);
                priceRupeeAmount = (TextView) findViewById(R.id.price_number);
                serviceTaxAmount = (TextView) findViewById(R.id.service_tax_amount);
                subTotalAmount = (TextView) findViewById(R.id.subTotalAmount);
                corporateDiscountTxt = (TextView) findViewById(R.id.corporateDiscountTxt);
                corporateDiscountAmount = (TextView) findViewById(R.id.corporateDiscountAmount);
                priceAfterDiscountTxt = (TextView) findViewById(R.id.priceAfterDiscountTxt);
                priceAfterDiscountAmount = (TextView) findViewById(R.id.priceAfterDiscountAmount);
                totalAmount = (TextView) findViewById(R.id.totalAmount);
                corporateDiscountRelativeLayout = (RelativeLayout) findViewById(R.id.corporateDiscount);
                priceAfterDiscountRelativeLayout = (RelativeLayout) findViewById(R.id.priceAfterDiscount);
                fullname = (TextView) findViewById(R.id.full_name);
                mobileNo = (TextView) findViewById(R.id.mobile_no);
                fullNameTxt = (TextView) findViewById(R.id.full_name_txt);
                emailId = (TextView) findViewById(R.id.email_id);
                emailIdTxt = (TextView) findViewById(R.id.email_id_txt);
                checkNo = (TextView) findViewById(R.id.check_no);
                checkDate = (TextView) findViewById(R.id.check_date);
                checkDetails=(TextView)findViewById(R.id.check_details);

                checkNoRelativeLayout = (RelativeLayout) findViewById(R.id.check);
                checkDateRelativeLayout = (RelativeLayout) findViewById(R.id.checkDateDetails);
                mainView = (RelativeLayout) findViewById(R.id.mainView);
                confirm = (Button) findViewById(R.id.confirm);
                confirm.setOnClickListener(this);
                // Name, email and mobile come from stored preferences, not from the payload.
                fullname.setText(NourishPreferences.getFirstName(this) + " " + NourishPreferences.getLastName(this));
                emailId.setText(NourishPreferences.getEmail(this));
                mobileNo.setText(NourishPreferences.getMobileNo(this));

                packageId = object.getString("package_id");

                // Each amount arrives as a string, is parsed as a float and then widened to
                // double.
                mPriceRupee = Float.valueOf(object.getString("price_rupee"));
                // Service tax is a percentage of the base price: price 999 with service_tax 18
                // gives 999 * 18 / 100 = 179.82.
                mServiceTax = (mPriceRupee * (double) Float.valueOf(object.getString("service_tax"))) / 100;

                // Continuing the example, the subtotal is 999 + 179.82 = 1178.82, and the discount
                // percentage applies to this taxed subtotal, so corporate_discount 10 gives
                // 117.882.
                mSubTotal = mPriceRupee + mServiceTax;
                mCorporateDiscount = (mSubTotal * (double) Float.valueOf(object.getString("corporate_discount"))) / 100;
                mTotal = mSubTotal;

                if (mCorporateDiscount > 0) {
                    corporateDiscountRelativeLayout.setVisibility(View.VISIBLE);
                    priceAfterDiscountRelativeLayout.setVisibility(View.VISIBLE);
                    // Rounded to a whole number: 1178.82 - 117.882 = 1060.938 becomes 1061, which
                    // is shown as 1061.00 and used as the total, while the discount row keeps its
                    // fractions.
                    mPriceAfterDiscount = Math.round(mSubTotal - mCorporateDiscount);
                    mTotal = mPriceAfterDiscount;
                    corporateDiscountAmount.setText(currencyLabel + String.format("%.2f", mCorporateDiscount));
                    priceAfterDiscountAmount.setText(currencyLabel + String.format("%.2f", mPriceAfterDiscount));
                } else {
                    // A zero or negative discount hides both discount rows, and the total stays
                    // the unrounded subtotal.
                    corporateDiscountRelativeLayout.setVisibility(View.GONE);
                    priceAfterDiscountRelativeLayout.setVisibility(View.GONE);
                }
                // String.format without a locale uses the device's default locale, so the decimal
                // separator follows it.
                priceRupeeAmount.setText(currencyLabel + String.format("%.2f", mPriceRupee));
                serviceTaxAmount.setText(currencyLabel + String.format("%.2f", mServiceTax));
                subTotalAmount.setText(currencyLabel + String.format("%.2f", mSubTotal));
                totalAmount.setText(currencyLabel + String.format("%.2f", mTotal));

                // Cheque rows appear only when the mode matches the cheque constant ignoring case
                // and cheque_number is non-empty; cheque_date is shown as received, and getString
                // throws on a missing key, ending setup in the catch.
                if(object.getString("mode_of_payment").equalsIgnoreCase(NourishConstants.ModeOfPayment.CHEQUE)&&!object.getString("cheque_number").isEmpty()&&!object.getString("cheque_number").isEmpty()){
                    checkNoRelativeLayout.setVisibility(View.VISIBLE);
                    checkDateRelativeLayout.setVisibility(View.VISIBLE);
                    checkDetails.setVisibility(View.VISIBLE);
                    checkNo.setText(object.getString("cheque_number"));
                    checkDate.setText(object.getString("cheque_date"));
                }else {
                    checkNoRelativeLayout.setVisibility(View.GONE);
                    checkDateRelativeLayout.setVisibility(View.GONE);
                    checkDetails.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                // Parse failures are only printed; the screen stays open with whatever was set
                // before the failing key.
                e.printStackTrace();
            }
        }
    }

    /**
     * jsonObject is sent unchanged as the data parameter; modeOfPayment and transactionID only
     * steer what happens after a successful reply and are forwarded to the card web screen.
     */
    private void confirmPayment(final JSONObject jsonObject, final String modeOfPayment, final String transactionID) {

        showProgressDialog();
        Log.d(TAG, jsonObject.toString());
        String url = "https://api.example/clinic/apps/subscription/confirm_payment";
        // Whichever listener Volley calls dismisses the dialog and re-enables the confirm button.
        NetworkSingleton.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        confirm.setAlpha(1.0f);
                        confirm.setClickable(true);
                        Log.d(TAG, response);
                        try {
                            JSONObject serverLoginResponse = new JSONObject(response);
                            // A false response_status only shows the server message; true branches
                            // on the payment mode.
                            if (serverLoginResponse.getBoolean("response_status")) {
                                if (modeOfPayment.equalsIgnoreCase(NourishConstants.ModeOfPayment.CREDIT_CARD) ||
                                        modeOfPayment.equalsIgnoreCase(NourishConstants.ModeOfPayment.DEBIT_CARD)) {
                                    // Opens the card page only when the returned URL is non-blank
                                    // after trimming; a missing key throws into the catch below,
                                    // so no toast is shown.
                                    if (serverLoginResponse.get("credit_debit_payment_url").toString() != null && !serverLoginResponse.get("credit_debit_payment_url").toString().trim().equalsIgnoreCase("")) {
                                        Intent intent = new Intent(PaymentConfirmation.this, CreditDebitCardWebActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("post_url", serverLoginResponse.get("credit_debit_payment_url").toString());
                                        bundle.putString("modeOfPayment", modeOfPayment);
                                        bundle.putString("transactionID", transactionID);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else if (modeOfPayment.equalsIgnoreCase(NourishConstants.ModeOfPayment.CHEQUE)||modeOfPayment.equalsIgnoreCase(NourishConstants.ModeOfPayment.CASH)) {
                                    Intent intent = new Intent(PaymentConfirmation.this, PendingScreenActivity.class);
                                    // CLEAR_TOP removes activities above an existing
                                    // PendingScreenActivity in the task instead of stacking
                                    // another one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                // Shown for every successful reply, including modes that match
                                // neither branch.
                                ToastHelper.showLongMessage(getApplicationContext(), "server message : " + serverLoginResponse.get("message"));

                            } else {
                                ToastHelper.showLongMessage(getApplicationContext(), "server message : " + serverLoginResponse.get("message"));
                            }
                        } catch (JSONException e) {
                            // The dialog was already dismissed at the top of onResponse;
                            // hideProgressDialog tolerates the null field.
                            hideProgressDialog();
                            Log.d(TAG, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                        confirm.setAlpha(1.0f);
                        confirm.setClickable(true);
                        // Network or HTTP failures are only logged; the user sees the button come
                        // back with no message.
                        Log.d(TAG, error.toString());


                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                try {

                    params.put("clinic_id", URLEncoder.encode(NourishPreferences.getUserId(PaymentConfirmation.this), "UTF-8"));
                    params.put("SID", URLEncoder.encode(NourishPreferences.getSID(PaymentConfirmation.this), "UTF-8"));
                    params.put("device_id", URLEncoder.encode(Utils.getAndroidId(PaymentConfirmation.this), "UTF-8"));
                    params.put("data", jsonObject.toString());
                    return params;
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, the partly filled map is still returned by the line
                    // below.
                    hideProgressDialog();
                    e.printStackTrace();
                    Log.d(TAG, e.toString());

                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the base request's headers unchanged.
                return super.getHeaders();
            }
        }.setTag(TAG));

    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so it stays until a listener dismisses it.
        mProgressDialog = ProgressDialog.show(PaymentConfirmation.this, null, getString(R.string.confirming), true, false);
    }

    /**
     * To Remove the Progress Dialog
     */
    private void hideProgressDialog() {
        // Null-safe so both listeners and the JSON catch can call it whatever the dialog state.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Skips when parsing failed or the payload is an empty object.
                if (object != null && object.length() > 0) {
                    try {
                        // Dimmed and disabled before the request, so further taps are ignored
                        // while it is pending.
                        confirm.setAlpha(0.5f);
                        confirm.setClickable(false);
                        if (Utils.isDeviceConnectedToInternet(this)) {
                            // A missing mode_of_payment or tran_track_id throws before anything is
                            // queued.
                            confirmPayment(object, object.getString("mode_of_payment"), object.getString("tran_track_id"));
                        } else {
                            ToastHelper.showNoInternetConnectionError(this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
