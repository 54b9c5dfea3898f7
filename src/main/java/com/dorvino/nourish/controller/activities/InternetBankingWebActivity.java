/*
 * Runs a web payment inside an activity and then checks its outcome with the server. Intent extras
 * and stored session values are built into a payment page URL, which a WebView loads. The page
 * client watches each finished page for the registration or subscription success and error pages.
 * On any of those pages it posts the transaction id to the status endpoint, and the reply routes
 * the user to the welcome, login or failure screen. buildPostUrl must run before any page loads,
 * because it sets mTransactionID, which the status check reads later.
 */
package com.dorvino.nourish.controller.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can change the title text through getPaymentName and the starting page through
 * buildPostUrl; both are protected hooks called from onCreate.
 */
public class InternetBankingWebActivity extends AppCompatActivity {
    private static final String TAG = "InternetBankingWeb";
    private WebView webView;
    /**
     * Set by buildPostUrl to the extra or to an empty string, so the JSON payload always carries a
     * coupon_id string.
     */
    private String mCouponId = null;
    private String mPackageId = null;
    protected String mModeOfPayment = null;
    /**
     * Read by the page client when a result page finishes loading; it is never reset after
     * buildPostUrl.
     */
    protected String mTransactionID = null;
    /**
     * Holds at most one dialog, because showProgressDialog always dismisses the previous one
     * first.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Also read by shouldOverrideUrlLoading to compare hosts, so it must be set before the first
     * navigation.
     */
    private String postUrl;
    private float m_downX;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internate_banking_web_view);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Uses the same hook as the cancel prompt, so a subclass renames both at once.
            actionBar.setTitle(" " + getPaymentName());
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        }

        webView = findViewById(R.id.webView);

        Bundle bundle = getIntent().getExtras();

        postUrl = buildPostUrl(bundle);
        // A null URL means a required extra was missing; the activity closes without showing a
        // page.
        if(postUrl != null){
            initWebView();
            webView.loadUrl(postUrl);
        }else {
            finish();
        }

    }

    /**
     * The name of the payment mode, shown in the title and the cancel prompt
     */
    protected String getPaymentName() {
        return "Internet Banking";
    }

    /**
     * Builds the payment page from the extras, or returns null when one it needs is missing
     */
    protected String buildPostUrl(Bundle bundle) {
        // Package, mode of payment and transaction id default to null and are all required; only
        // the coupon falls back to an empty string.
        mPackageId = bundle.getString("packagID", null);
        mCouponId = bundle.getString("couponID", "");
        mModeOfPayment = bundle.getString("modeOfPayment", null);
        mTransactionID = bundle.getString("transactionID", null);

        if(mModeOfPayment != null && mPackageId != null && mTransactionID != null){
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("package_id",mPackageId);
                dataObject.put("coupon_id", mCouponId);
                dataObject.put("mode_of_payment",mModeOfPayment);
                dataObject.put("internet_banking_web_view", "true");
                dataObject.put("tran_track_id", mTransactionID);
                // The cheque fields are sent as empty strings in this flow.
                dataObject.put("cheque_number", "");
                dataObject.put("cheque_date", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Each query value is URL-encoded separately. For example, the JSON
                // {"package_id":"7"} becomes %7B%22package_id%22%3A%227%22%7D, so its quotes and
                // braces cannot break the query string.
                postUrl = "https://portal.example/clinic_app/apps/subscription/proceed_to_make_payment".concat("?data=")
                        .concat(URLEncoder.encode(dataObject.toString(), "UTF-8"))
                        .concat("&clinic_id=")
                        .concat(URLEncoder.encode(NourishPreferences.getUserId(getApplicationContext()), "UTF-8"))
                        .concat("&SID=")
                        .concat(URLEncoder.encode(NourishPreferences.getSID(getApplicationContext()), "UTF-8"))
                        .concat("&device_id=")
                        .concat(URLEncoder.encode(Utils.getAndroidId(getApplicationContext()), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A non-empty postUrl extra replaces the built URL only when it passes isPortalUrl;
            // otherwise the built URL is kept.
            String requestedUrl = getIntent().getStringExtra("postUrl");
            if(!TextUtils.isEmpty(requestedUrl) && isPortalUrl(requestedUrl))
                postUrl = requestedUrl;
            return postUrl;
        }
        return null;
    }

    /**
     * Checks that the url is served over https from the portal host
     */
    protected boolean isPortalUrl(String url) {
        // The URL must use the https scheme and the same host as the payment page constant,
        // compared ignoring case. For example, http on the right host fails the scheme check, and
        // https on another host fails the host check.
        Uri uri = Uri.parse(url);
        String portalHost = Uri.parse("https://portal.example/clinic_app/apps/subscription/proceed_to_make_payment").getHost();
        // A URL with no scheme has a null scheme, and equalsIgnoreCase(null) returns false, so it
        // is rejected.
        return "https".equalsIgnoreCase(uri.getScheme())
                && portalHost != null
                && portalHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * To show progress dialog
     */
    private void showProgressDialog() {
        hideProgressDialog();
        // Indeterminate and not cancelable, so the user cannot dismiss it. Only onPageFinished or
        // a Volley callback hides it.
        mProgressDialog = ProgressDialog.show(this, null, "loading...", true, false);
    }

    /**
     * To  hide progress dialog
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * to initialize web client
     */
    private void initWebView() {
        // The chrome client adds no overrides, so the WebView keeps its default chrome behaviour.
        webView.setWebChromeClient(new MyWebChromeClient(this));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                Uri uri = Uri.parse(url);
                // Both branches return false, so the WebView loads every link and redirect itself.
                if (uri.getHost() != null && uri.getHost().equals(Uri.parse(postUrl).getHost())) {
                    // This is my web site, so do not override; let my WebView load the page
                    return false;
                }
                return false;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every navigation, redirects included, so the dialog reappears on each
                // hop.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(final WebView view, String url) {

                super.onPageFinished(view, url);
                // The dialog is hidden before the URL is checked; the result branches below show
                // it again.
                hideProgressDialog();

                // Log without the query string, which carries the session id
                int queryStart = url.indexOf('?');
                Log.d("InternetBankingWeb Url:", queryStart >= 0 ? url.substring(0, queryStart) : url);
                /*new registrastion web view
                * success and failure
                * url*/

                if (url.contains("https://portal.example/clinic_app/apps/registration/success_payment")
                        || url.contains("https://portal.example/clinic_app/apps/registration/transaction_error")) {
                    showProgressDialog();
                    getResponseData(mTransactionID, NourishConstants.Payment.SUBSCRIPTION_STATUS_NEW);

                } else if (url.contains("https://portal.example/clinic_app/apps/subscription/success_payment")
                        || url.contains("https://portal.example/clinic_app/apps/subscription/transaction_error")) {
                    showProgressDialog();
                    getResponseData(mTransactionID, NourishConstants.Payment.SUBSCRIPTION_STATUS_RENEW);

                }

            }

        });
        // Called from onCreate before loadUrl, so leftover cache and history are cleared before
        // the first page loads.
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /*
      Asks the server for the payment status of the transaction
       */
    private void getResponseData(final String transactionID, final String subscriptioType) {

        // With a null or empty transaction id nothing is sent, and the dialog shown by the caller
        // stays on screen.
        if(!TextUtils.isEmpty(transactionID)){

            final JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("tran_track_id",transactionID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("InternetBankingWeb", dataObject.toString());

            // A form POST; its body comes from getParams below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/clinic_app/apps/subscription/transaction_status", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("InternetBankingWeb",response);
                    hideProgressDialog();
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // getBoolean throws JSONException if the key is missing, and the catch at
                        // the end of this method only logs it.
                        if (responseObject.getBoolean("response_status")) {
                            NourishPreferences.setSubscriptionStatus(InternetBankingWebActivity.this, "active");

                            // Goes to the welcome screen when either the server reports a new
                            // subscription or the page belonged to the registration flow. For
                            // example, a registration success page leads to the welcome screen
                            // whatever subscription_status the server returns.
                            if(responseObject.getString("subscription_status").equalsIgnoreCase(NourishConstants.Payment.SUBSCRIPTION_STATUS_NEW) || subscriptioType.equalsIgnoreCase(NourishConstants.Payment.SUBSCRIPTION_STATUS_NEW)) {
                                // Each getString throws when its key is missing, which skips the
                                // navigation but keeps the stored status already set above.
                                Intent intent = new Intent(InternetBankingWebActivity.this, WelcomScreenAcivity.class);
                                intent.putExtra("subscription_type", responseObject.getString("subscription_status"));
                                intent.putExtra("HindiVideo", responseObject.getString("video1_hindi"));
                                intent.putExtra("EnglishVideo", responseObject.getString("video1_english"));
                                intent.putExtra("video_type", responseObject.getString("video1_type"));
                                intent.putExtra("video_private_key", responseObject.getString("video1_key"));
                                // CLEAR_TOP removes activities above an existing instance of the
                                // target from the back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(InternetBankingWebActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                        } else {
                            // On a failed status the subscription is marked expired and the
                            // server's message is shown before the failure screen opens.
                            NourishPreferences.setSubscriptionStatus(InternetBankingWebActivity.this, "expired");
                            ToastHelper.showLongMessage(InternetBankingWebActivity.this,responseObject.getString("message"));
                            // finish is called before startActivity, so this page is not left in
                            // the back stack behind the failure screen.
                            finish();
                            startActivity(new Intent(InternetBankingWebActivity.this, TransactionFailedActivity.class));

                        }
                    } catch (JSONException e) {
                        Log.d("InternetBankingWeb",e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only hides the dialog and logs; the user stays on
                    // the payment page.
                    hideProgressDialog();
                    Log.d("InternetBankingWeb",error.toString());
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();

                    try {
                        // The session values are read again when Volley builds the body, not when
                        // the request is created.
                        map.put("clinic_id", URLEncoder.encode(NourishPreferences.getUserId(InternetBankingWebActivity.this), "UTF-8"));
                        map.put("SID", URLEncoder.encode(NourishPreferences.getSID(InternetBankingWebActivity.this), "UTF-8"));
                        map.put("device_id", URLEncoder.encode(Utils.getAndroidId(InternetBankingWebActivity.this), "UTF-8"));
                        // The JSON payload is put in as plain text, unlike the three values above
                        // it.
                        map.put("data", dataObject.toString());

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.d("InternetBankingWeb",e.toString());
                    }
                    return map;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();

                }
            };
            // The tag lets the request queue cancel these requests as a group with cancelAll.
            stringRequest.setTag("InternetBankingWeb");
            NetworkSingleton.getInstance(this).addToRequestQueue(stringRequest);
        }


    }

    /**
     * Displays alert dialog with status
     */
    public void showDialog(String mesg) {
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("Payment Process");
        alertDialog.setMessage(mesg);
        // OK always returns to the login screen, clearing activities above it, and closes this
        // page.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(InternetBankingWebActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow asks for confirmation instead of navigating up directly.
        if (id == android.R.id.home) {

            cancelAlertDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never moves through WebView history or closes
        // the page without confirmation.
        cancelAlertDialog();

    }

    private class MyWebChromeClient extends WebChromeClient {

        Context context;
        /**
         * The context is stored but not used by any override in this class.
         */
        public MyWebChromeClient(Context ctx) {
            this.context = ctx;
        }
    }

    private void cancelAlertDialog(){
        AlertDialog.Builder bulder = new AlertDialog.Builder(this);
        bulder.setTitle(getPaymentName());
        // The payment name is lowercased, so the default prompt reads "cancel internet banking
        // process ???".
        bulder.setMessage("cancel " + getPaymentName().toLowerCase() + " process ???");
        bulder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // YES closes the activity and abandons the page, with no status check.
                finish();
            }
        });

        bulder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // NO dismisses only the prompt; the payment page stays loaded.
                dialogInterface.cancel();
            }
        });

        bulder.show();
    }
}
