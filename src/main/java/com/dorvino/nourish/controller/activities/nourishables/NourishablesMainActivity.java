/*
 * Shows the store website inside a WebView, with a slide-in link menu, an offline screen, and a
 * JavaScript bridge that starts a user session on the page. onCreate wires the views and calls
 * initWebView, which configures the WebView and opens the shop page through loadURL. loadURL
 * always records postUrl, so the Try Again button and reconnect events can retry it.
 * NourishableWebViewClient tracks currentPageUrl, hides page headers, and calls
 * callStartSessionWebScript on certain store pages. The page answers through WebAppInterface,
 * which sets isSessionSet or asks for another, possibly forced, script call. The back key and the
 * toolbar up arrow both go through the confirmation dialogs in handleBackPress.
 */
package com.dorvino.nourish.controller.activities.nourishables;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvino.nourish.MyApplication;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.reciever.ConnectivityReceiver;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for connectivity changes, menu animation ends and every
 * clickable view, so onClick dispatches on the view id.
 */
public class NourishablesMainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, Animation.AnimationListener, View.OnClickListener {

    private static final String TAG = "NourishablesMainActivit";
    private Context activityContext;
    private Toolbar toolbar;
    private ImageView menuIcon, cartIcon, nourishableIcon;
    private TextView homeTv, shopTv, nourishablesAndYouTv, aboutUsTv, blogTv;
    private LinearLayout linkGoupLy;
    private ScrollView menuContainerLy;
    private View menuRemainingView;
    private ProgressBar progressBar;
    private RelativeLayout noInternetView;
    private Button tryAgainBtn;
    // REGISTER FOR CONNECTIVITY BROADCAST
    private ConnectivityReceiver connectivityReceiver;
    /**
     * onAnimationEnd tells these two apart by equals, so the same instances must be the ones
     * passed to startAnimation.
     */
    private Animation slideOutBottomLayout,slideInBottomLayout;

    private WebView webView;
    /**
     * isClearHistory is a one-shot flag set by the cancel-transaction dialog and consumed in
     * onPageFinished. isSessionSet stays false until the page reports success, and while it is
     * true callStartSessionWebScript does nothing unless forced.
     */
    private boolean isClearHistory, isSessionSet;
    /**
     * Written by the WebViewClient callbacks and read from callStartSessionWebScript, which the
     * JavaScript bridge posts to the main thread.
     */
    private volatile String currentPageUrl;
    /**
     * This value replaces the whole className of the element with id mobile-header, not just one
     * class.
     */
    private final String HIDE_CLASS_NAME = "d-none";
    /**
     * The value includes its own single quotes, so it can be concatenated straight into the script
     * as a JavaScript string literal for style.display.
     */
    private final String HIDE_BLOG_CLASS_NAME = "'none'";
    private final String HIDE_HEADER_JAVA_SCRIPT = "javascript:document.getElementById('mobile-header').className = '"+HIDE_CLASS_NAME+"';";
    /**
     * Only the first element carrying all three classes is changed; if none exists, the error
     * stays inside the page.
     */
    private final String HIDE_BLOG_HEADER_JAVA_SCRIPT = "javascript:document.getElementsByClassName('top-bar dark top-bar-b cf')[0].style.display = "+HIDE_BLOG_CLASS_NAME+";";
    /**
     * Holds the last URL requested through loadURL, even one that was never loaded because the
     * device was offline.
     */
    private String postUrl = "https://www.store.example/shop-our-product";
    /**
     * HOME_LINK is also used as a substring test for the back key and header hiding, and its host
     * defines what isStoreUrl accepts.
     */
    public static final String HOME_LINK = "https://www.store.example/";
    public static final String SHOP_LINK = "https://www.store.example/shop-our-product";
    public static final String NOURISHABLES_AND_YOU_LINK = "https://www.store.example/gallery";
    public static final String ABOUT_US_LINK = "https://www.store.example/about-us";
    public static final String BLOG_LINK = "https://www.store.example/blog/";
    public static final String CART_LINK = "https://www.store.example/cart-products";

    // Firebase instance variables
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_nourishables_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        activityContext = getApplicationContext();

        // INITIALIZE
        menuIcon = findViewById(R.id.menu_icon);
        cartIcon = findViewById(R.id.cart_icon);
        nourishableIcon = findViewById(R.id.nourishable_icon);
        toolbar = findViewById(R.id.toolbar);
        linkGoupLy = findViewById(R.id.link_goup_ly);
        menuContainerLy = findViewById(R.id.menu_container_ly);
        menuRemainingView = findViewById(R.id.menu_remaining_view);
        progressBar = findViewById(R.id.progressBar);
        homeTv = findViewById(R.id.home_tv);
        shopTv = findViewById(R.id.shop_tv);
        nourishablesAndYouTv = findViewById(R.id.nourishable_you_tv);
        aboutUsTv = findViewById(R.id.about_us_tv);
        blogTv = findViewById(R.id.blog_tv);
        noInternetView = findViewById(R.id.no_internet_view);
        tryAgainBtn = findViewById(R.id.try_again_btn);
        webView = findViewById(R.id.nourishable_web_view);

        homeTv.setOnClickListener(this);
        shopTv.setOnClickListener(this);
        nourishablesAndYouTv.setOnClickListener(this);
        aboutUsTv.setOnClickListener(this);
        blogTv.setOnClickListener(this);
        tryAgainBtn.setOnClickListener(this);

        // Both animations are loaded once and reused for every menu open and close.
        slideOutBottomLayout = AnimationUtils.loadAnimation(activityContext, R.anim.nourishable_menu_slide_out);
        slideInBottomLayout = AnimationUtils.loadAnimation(activityContext, R.anim.nourishable_menu_slide_in);
        slideOutBottomLayout.setAnimationListener(this);
        slideInBottomLayout.setAnimationListener(this);

        // ADD LISTENER
        menuIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        nourishableIcon.setOnClickListener(this);
        menuRemainingView.setOnClickListener(this);

        // Enabling the up arrow makes its taps arrive in onOptionsItemSelected as
        // android.R.id.home; the empty title leaves the toolbar to its own views.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // The receiver is only created here; it is registered in onResume and unregistered in
        // onStop.
        connectivityReceiver = new ConnectivityReceiver();
        // Starting false lets the first qualifying page finish trigger the session script.
        isSessionSet = false;
        initWebView();
        // Logs one analytics event per activity creation, with the user id, current date and
        // device name.
        NourishEvent.getInstance().NourishablesTap(mFirebaseAnalytics, NourishPreferences.getUserId(this), NourishPreferences.getCurrentDate(this), Utils.getDeviceName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        // register connectivity broadcast receiver
        try {
            if(connectivityReceiver != null)
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }catch (Exception e){
            // A failed registration is only logged; the activity then gets no connectivity
            // callbacks from this receiver.
            Log.e(TAG, "onResume: "+e.getMessage() );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregister connectivity broadcast receiver
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch only logs it.
            if(connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);
        }catch (Exception e){
            Log.e(TAG, "onStop: "+e.getMessage() );
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The WebView clients are set before any URL loads, so the first page already goes through
        // the callbacks below.
        webView.setWebChromeClient(new NourishableWebChromeClient(this));
        webView.setWebViewClient(new NourishableWebViewClient());

        // Clearing the cache with true also removes disk files, so each activity start fetches the
        // site fresh.
        webView.clearCache(true);

        webView.clearHistory();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // JAVA SCRIPT INTERFACE
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // DOM STORAGE ENABLED
        try{
            // Each setter is looked up by name at run time; the first lookup or call that throws
            // jumps to a catch, and the remaining settings in this block are skipped.
            Method method = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE});
            method.invoke(webSettings, true);
            method = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE});
            method.invoke(webSettings, true);
            method = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
            // The database and cache paths below are built from the app's package name.
            method.invoke(webSettings, "/data/data/" + this.getPackageName() + "/databases/");
            method = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
            method.invoke(webSettings, 8388608);
            method = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
            method.invoke(webSettings, "/data/data/" + this.getPackageName() + "/cache/");
            method = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE});
            method.invoke(webSettings, true);
        } catch(NoSuchMethodException e){
            Log.e(TAG, "Reflection fail", e);
        }catch(InvocationTargetException e){
            Log.e(TAG, "Reflection fail", e);
        }catch(IllegalAccessException e){
            Log.e(TAG, "Reflection fail", e);
        }

        // Going through loadURL rather than webView.loadUrl applies the connectivity check and
        // records postUrl.
        loadURL(SHOP_LINK);
    }

    /**
     * Example: offline, the user taps Blog, so postUrl becomes BLOG_LINK, the offline view shows
     * and a toast appears; after reconnecting, onNetworkConnectionChanged or Try Again loads the
     * blog.
     */
    private void loadURL(String postUrl) {
        this.postUrl = postUrl;
        if(Utils.isDeviceConnectedToInternet(this)) {
            noInternetView.setVisibility(View.GONE);
            webView.loadUrl(this.postUrl);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
            ToastHelper.showLongMessage(this, "Please check your internet connection or try again later");
        }
    }

    /**
     * Must run on the main thread, which is why the bridge posts it there. It runs only when no
     * session is set or force_call is true, and only while the current page passes isStoreUrl. It
     * builds a call to the page's validUserAndStartSession with the user id, SID, Android id,
     * 'Android' and '1' as quoted string literals. The page reports the outcome through
     * setSessionStatus, not through the return value, which is only logged.
     */
    private void callStartSessionWebScript(boolean force_call){
        if(!isSessionSet || force_call) {
            if(webView != null && isStoreUrl(currentPageUrl)) {
                String url = "javascript:validUserAndStartSession('" + NourishPreferences.getUserId(getApplicationContext()) + "', '" + NourishPreferences.getSID(getApplicationContext()) + "', '"+ Utils.getAndroidId(getApplicationContext())+"', 'Android', '1');";
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // In KitKat+ you should use the evaluateJavascript method
                    webView.evaluateJavascript(url, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.d(TAG, "onReceiveValue: "+s);
                        }
                    });
                } else {
                    // Before KitKat there is no evaluateJavascript, so the script runs as a
                    // javascript: URL.
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Returns false for a null or empty URL. Otherwise it needs an https scheme and a host equal
     * to HOME_LINK's host, both ignoring letter case. An http URL on the same host returns false,
     * and so does any subdomain, because the hosts are compared for equality.
     */
    private boolean isStoreUrl(String url) {
        if (StringUtil.isNullOrEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && host.equalsIgnoreCase(Uri.parse(HOME_LINK).getHost());
    }

    /**
     * The cancel-transaction dialog shows only when isFirstPage is false and there is a URL that
     * does not contain HOME_LINK; all other cases, including a null URL, get the exit dialog.
     * Choosing Yes in the cancel dialog sets isClearHistory and reloads the shop, so after that
     * load there is no history to go back into. "No" only dismisses the dialog in both cases.
     */
    private void handleBackPress(String currentUrl, boolean isFirstPage) {
        //  ALERT MESSAGE IF YOU ARE IN PAYMENT PAGE
        if(!isFirstPage && !StringUtil.isNullOrEmpty(currentUrl) && !currentUrl.contains(HOME_LINK)) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Exit!")
                    .setMessage("Are you sure you want to cancel transaction?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isClearHistory = true;
                            loadURL(SHOP_LINK);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Exit!")
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key press is consumed by returning true below, so the system never closes the
        // activity directly. A store page with history goes back one step, a non-store page with
        // history asks to cancel, and an empty history asks to exit.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if(webView.canGoBack()) {
                if(webView.getUrl().contains(HOME_LINK)) {
                    webView.goBack();
                } else {
                    handleBackPress(webView.getUrl(), false);
                }
            } else {
                handleBackPress(webView.getUrl(), true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow always passes false, so it skips goBack. On a non-store page it asks to
            // cancel the transaction, and on a store page it asks to exit, even when history
            // exists.
            handleBackPress(webView.getUrl(), false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the active flag re-enables startMenuAnimation. Slide-out hides the three views
        // only now, so the container stays drawn while it slides away.
        if(animation.equals(slideOutBottomLayout)) {
            //  THIS WILL CALL IF SLIDE OUT ANIMATION ACTIVE
            slideOutAnimationActive = false;
            linkGoupLy.setVisibility(View.GONE);
            menuRemainingView.setVisibility(View.GONE);
            menuContainerLy.setVisibility(View.GONE);
        } else if(animation.equals(slideInBottomLayout)) {
            //  THIS WILL CALL IF SLIDE IN ANIMATION ACTIVE
            slideInAnimationActive = false;
            linkGoupLy.setVisibility(View.VISIBLE);
            menuRemainingView.setVisibility(View.VISIBLE);
            menuContainerLy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Set true when a menu animation starts and false in onAnimationEnd; while either is true,
     * startMenuAnimation ignores taps.
     */
    boolean slideOutAnimationActive, slideInAnimationActive;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the menu icon passes true, which opens a closed menu; every other item passes
            // false, which can only close an open one.
            case R.id.menu_icon:
                startMenuAnimation(true);
                break;

            case R.id.home_tv:
                loadURL(HOME_LINK);
                startMenuAnimation(false);
                break;

            case R.id.shop_tv:
                loadURL(SHOP_LINK);
                startMenuAnimation(false);
                break;

            case R.id.nourishable_you_tv:
                loadURL(NOURISHABLES_AND_YOU_LINK);
                startMenuAnimation(false);
                break;

            case R.id.about_us_tv:
                loadURL(ABOUT_US_LINK);
                startMenuAnimation(false);
                break;

            case R.id.blog_tv:
                loadURL(BLOG_LINK);
                startMenuAnimation(false);
                break;

            case R.id.try_again_btn:
                // Retries whatever loadURL last recorded and leaves the menu alone.
                loadURL(postUrl);
                break;

            case R.id.cart_icon:
                loadURL(CART_LINK);
                startMenuAnimation(false);
                break;

            case R.id.nourishable_icon:
                loadURL(HOME_LINK);
                startMenuAnimation(false);
                break;

            case R.id.menu_remaining_view:
                startMenuAnimation(false);
                break;
        }
    }

    /**
     * Does nothing while an animation runs. An open menu hides menuRemainingView at once and
     * slides the container out. A closed menu opens only when isLeft is true; the container is set
     * INVISIBLE rather than GONE, so it stays in the layout during the slide-in, and becomes
     * VISIBLE in onAnimationEnd. Example: with the menu closed, tapping the cart loads the cart,
     * and startMenuAnimation(false) changes nothing.
     */
    private void startMenuAnimation(boolean isLeft) {
        if(!slideOutAnimationActive && !slideInAnimationActive) {
            if (menuContainerLy.getVisibility() == View.VISIBLE) {
                //animate auto dismiss
                menuRemainingView.setVisibility(View.GONE);
                menuContainerLy.startAnimation(slideOutBottomLayout);
                slideOutAnimationActive = true;
            } else {
                if(isLeft) {
                    slideInAnimationActive = true;
                    linkGoupLy.setVisibility(View.VISIBLE);
                    menuContainerLy.setVisibility(View.INVISIBLE);
                    menuContainerLy.startAnimation(slideInBottomLayout);
                }
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Acting only on a change in the offline view's visibility means repeated broadcasts don't
        // reload the page again. loadURL checks connectivity again and can show the view once
        // more.
        if(isConnected) {
            if(noInternetView.getVisibility() == View.VISIBLE) {
                noInternetView.setVisibility(View.GONE);
                loadURL(postUrl);
            }
        } else {
            // Going offline only shows the offline view; the current page is neither stopped nor
            // reloaded.
            if(noInternetView.getVisibility() == View.GONE) {
                noInternetView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every page start and finish updates currentPageUrl, which is the URL that
     * callStartSessionWebScript checks with isStoreUrl.
     */
    public class NourishableWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentPageUrl = url;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentPageUrl = url;
            progressBar.setVisibility(View.GONE);

            // Clearing history after the reloaded shop page finishes leaves it as the only entry,
            // so canGoBack is false and the back key offers the exit dialog.
            if(isClearHistory) {
                isClearHistory = false;
                webView.clearHistory();
            }

            // Blog URLs also contain HOME_LINK, so the blog test must come first; a blog page gets
            // only the blog script. Before KitKat, both scripts run on every page, whatever the
            // URL.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if(url.contains(BLOG_LINK)) {
                    view.evaluateJavascript(HIDE_BLOG_HEADER_JAVA_SCRIPT, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.d(TAG, "onReceiveValue: " + s);
                        }
                    });
                } else if(url.contains(HOME_LINK)) {
                    view.evaluateJavascript(HIDE_HEADER_JAVA_SCRIPT, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.d(TAG, "onReceiveValue: " + s);
                        }
                    });
                }
            } else {
                view.loadUrl(HIDE_HEADER_JAVA_SCRIPT);
                view.loadUrl(HIDE_BLOG_HEADER_JAVA_SCRIPT);
            }

            // The host must be a substring of HOME_LINK, and the URL must equal one of the three
            // links exactly. A shop URL with a query string or a fragment therefore does not
            // trigger the script.
            String host = Uri.parse(url).getHost();
            if(!isSessionSet && !StringUtil.isNullOrEmpty(host) && HOME_LINK.contains(host)) {
                if(url.equals(HOME_LINK) || url.equals(SHOP_LINK) || url.equals(CART_LINK)) {
                    callStartSessionWebScript(false);
                }
            }

            // The event is logged on every finish of a matching page, so reloading the result page
            // logs it again.
            if(url.contains("https://www.store.example/success")) {
                NourishEvent.getInstance().NourishablesPurchaseSuccess(mFirebaseAnalytics,  NourishPreferences.getUserId(NourishablesMainActivity.this), NourishPreferences.getCurrentDate(NourishablesMainActivity.this));
            } else if(url.contains("https://www.store.example/failed")){
                NourishEvent.getInstance().NourishablesPurchaseFail(mFirebaseAnalytics,  NourishPreferences.getUserId(NourishablesMainActivity.this), NourishPreferences.getCurrentDate(NourishablesMainActivity.this));
            }

        }

        /**
         * Returning false keeps every navigation inside this WebView, including off-site pages,
         * which is why back handling treats non-store URLs as an ongoing transaction.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
    /**
     * No callbacks are overridden, so the WebView gets the default WebChromeClient behaviour; the
     * stored context is not read here.
     */
    private class NourishableWebChromeClient extends WebChromeClient {
        Context context = null;
        public NourishableWebChromeClient(Context context) {
            this.context = context;
        }
    }

    /**
     * The page calls these methods on the WebView's bridge thread, not the main thread.
     */
    public class WebAppInterface {
        Context mContext;
        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * getString throws JSONException when the status or message key is missing; the catch logs
         * it and leaves isSessionSet unchanged. The status "SUCCESS" in any case sets the flag
         * true, and any other status, such as "error", sets it false.
         */
        @JavascriptInterface
        public void setSessionStatus(String response) {
            if (!StringUtil.isNullOrEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = "";
                    if(!StringUtil.isNullOrEmpty(jsonObject.getString("status")))
                        status = jsonObject.getString("status");

                    String message = "";
                    if(!StringUtil.isNullOrEmpty(jsonObject.getString("message")))
                        message = jsonObject.getString("message");

                    if(status.equalsIgnoreCase("success")) {
                        isSessionSet = true;
                    } else {
                        isSessionSet = false;
                    }
                } catch (JSONException ex) {
                    Log.d(TAG, "validUserAndStartSession: " + ex.getMessage());
                }
            }
        }

        @JavascriptInterface
        public void callSetSession(String response) {
            if (!StringUtil.isNullOrEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String isForceCall = "";
                    if(!StringUtil.isNullOrEmpty(jsonObject.getString("isForceCall")))
                        isForceCall = jsonObject.getString("isForceCall");

                    // The bridge runs off the main thread, and the WebView may only be called on it.
                    final boolean forceCall = isForceCall.equalsIgnoreCase("true");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callStartSessionWebScript(forceCall);
                        }
                    });
                } catch (JSONException ex) {
                    Log.d(TAG, "validUserAndStartSession: " + ex.getMessage());
                }
            }
        }
    }
}
