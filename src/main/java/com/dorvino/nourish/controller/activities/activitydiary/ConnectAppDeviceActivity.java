package com.dorvino.nourish.controller.activities.activitydiary;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ConnectAppDeviceActivity extends AppCompatActivity {
    private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1;

    private Button shealth_Connect, googlefit_connect, fitbit_connect;
    public static final String INSTALL = "INSTALL";
    public static final String CONNECTED = "CONNECTED";
    public static final String CONNECT = "CONNECT";
    public static final String SAMSUNG_HEALTH_PACKAGE = "com.sec.android.app.shealth";
    private PackageManager pm;
    boolean installed;


    /* Fitbit Connect */

    /* Constants of fitbit */
    public static final String FITBIT_CLIENT_ID = "YOUR_FITBIT_CLIENT_ID";
    public static final String FITBIT_RESPONSE_TYPE = "token";

    public static final String FITBIT_URL_LINK = "https://www.fitbit.com/oauth2/authorize?";
    // Redirect URL the Fitbit authorization returns to
    public static final String FITBIT_CALLBACK_URL = "app://nourishclinic";
    public static final String FITBIT_CALLBACK_URL_SCHEME = "app";
    public static final String FITBIT_CALLBACK_URL_HOST = "nourishclinic";
    public static final String EXPIRE_IN = "31536000"; // token lifetime in seconds (365 days)

    public static final String CHROME_PACKAGE = "com.android.chrome";

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_app_device);
       mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        init();

    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shealth_Connect = (Button) findViewById(R.id.connect_samsung_health);
        googlefit_connect = (Button) findViewById(R.id.connect_google_fit);
        fitbit_connect = (Button) findViewById(R.id.connect_fitbit);

        pm = getPackageManager();
        installed = false;
        updateConnectedDevice();

        try {
            pm.getPackageInfo(SAMSUNG_HEALTH_PACKAGE, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } finally {
            if (!installed) {
                shealth_Connect.setText(INSTALL);
            }
        }


        googlefit_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NourishPreferences.getConnectedDevice(ConnectAppDeviceActivity.this) == -1) {
                    InitiliseGoogleFit();
                }
            }

        });

        fitbit_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NourishPreferences.getConnectedDevice(ConnectAppDeviceActivity.this) == -1) {
                    initiliseFititbit();
                }
            }
        });
        shealth_Connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installed) {
                    NourishPreferences.getConnectedDevice(ConnectAppDeviceActivity.this);
                } else {
                    String url = "market://details?id=" + SAMSUNG_HEALTH_PACKAGE;
                    Uri uri = Uri.parse( url );
                    Intent i = new Intent( Intent.ACTION_VIEW, uri );

                    // Only offer the chooser when some app can open the store link
                    if ( pm.queryIntentActivities( i, 0 ).size() > 0 ) {
                        Intent chooser = Intent.createChooser( i, "Choose App" );
                        startActivity(chooser);
                    }
                }
            }

        });
    }

    private void InitiliseGoogleFit() {
        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)

                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                        .build();
        GoogleSignIn.requestPermissions(
                this,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(this),
                fitnessOptions);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NourishEvent.getInstance().GoogleFitSignIn(mFirebaseAnalytics, NourishPreferences.getUserId(ConnectAppDeviceActivity.this), NourishPreferences.getCurrentDate(ConnectAppDeviceActivity.this), Utils.getDeviceName(), String.valueOf(requestCode));
        if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ToastHelper.showLongMessage(ConnectAppDeviceActivity.this, "Nourish is successfully connected to Google Fit application.");
                NourishPreferences.setConnectedDevice(ConnectAppDeviceActivity.this, 1);
                updateConnectedDevice();
            }
        }
    }

    private void initiliseFititbit() {
        /* Opens the Fitbit authorization page in a Chrome custom tab */
        String scope = new StringBuilder().append("activity").append(" ").append("profile").toString();
        String url = new StringBuilder().append(FITBIT_URL_LINK).append(String.format("response_type=%s", FITBIT_RESPONSE_TYPE))
                .append(String.format("&client_id=%s", FITBIT_CLIENT_ID))
                .append(String.format("&redirect_uri=%s", FITBIT_CALLBACK_URL))
                .append(String.format("&scope=%s", scope))
                .append(String.format("&expires_in=%s", EXPIRE_IN))
                .append(String.format("&prompt=%s", "login")).toString();

        if (Utils.isAppInstalled(getPackageManager(), CHROME_PACKAGE)) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .build();
            customTabsIntent.intent.setPackage(CHROME_PACKAGE);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } else {
            ToastHelper.showLongMessage(ConnectAppDeviceActivity.this, "Chrome browser not found");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleIntent(getIntent());
        getIntent().setData(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public void handleIntent(Intent intent) {
        Uri returnUri;
        returnUri = intent.getData();
        String accessToken = "";
        String clientId = "";
        if (returnUri != null) {
            intent.getAction();
            String url = String.valueOf(returnUri);
            String scheme = returnUri.getScheme();
            String host = returnUri.getHost();
            if (!url.contains("access_denied") && scheme.equals(FITBIT_CALLBACK_URL_SCHEME) && host.equals(FITBIT_CALLBACK_URL_HOST)) {
                String fragment = returnUri.getFragment();
                // fragmentArray[0] is access token and fragmentArray[1] is fitbit client id
                String[] fragmentArray = fragment.split("&");
                if (fragmentArray.length >= 2) {
                    String tempToken = fragmentArray[0];
                    String tempClient = fragmentArray[1];
                    if (tempToken.length() >= 14) {
                        accessToken = tempToken.substring(13);
                    }
                    if (tempClient.length() >= 8) {
                        clientId = tempClient.substring(8);
                    }
                    if (!(StringUtil.isNullOrEmpty(accessToken)) && !(StringUtil.isNullOrEmpty(clientId))) {
                        accessToken = "Bearer" + " " + accessToken;
                        NourishPreferences.setConnectedDevice(ConnectAppDeviceActivity.this, 0);
                        NourishPreferences.saveFitBitAccesstoken(ConnectAppDeviceActivity.this, accessToken);
                        NourishPreferences.saveFitBitClientID(ConnectAppDeviceActivity.this, clientId);
                        ToastHelper.showLongMessage(ConnectAppDeviceActivity.this, "Nourish is successfully connected to Fitbit application.");
                        updateConnectedDevice();
                        NourishEvent.getInstance().FitBitSignIn(mFirebaseAnalytics, NourishPreferences.getUserId(ConnectAppDeviceActivity.this), NourishPreferences.getCurrentDate(ConnectAppDeviceActivity.this), Utils.getDeviceName(), "success");
                        return;
                    }

                }
            }
            NourishEvent.getInstance().FitBitSignIn(mFirebaseAnalytics, NourishPreferences.getUserId(ConnectAppDeviceActivity.this), NourishPreferences.getCurrentDate(ConnectAppDeviceActivity.this), Utils.getDeviceName(), "denied");
        }
    }

    private void updateConnectedDevice() {
        switch (NourishPreferences.getConnectedDevice(this)) {
            case 0:
                fitbit_connect.setText(CONNECTED);
                shealth_Connect.setText(CONNECT);
                googlefit_connect.setText(CONNECT);
                fitbit_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                shealth_Connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                googlefit_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                break;
            case 1:
                fitbit_connect.setText(CONNECT);
                shealth_Connect.setText(CONNECT);
                googlefit_connect.setText(CONNECTED);
                fitbit_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                shealth_Connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                googlefit_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                break;
            case 2:
                fitbit_connect.setText(CONNECT);
                shealth_Connect.setText(CONNECTED);
                googlefit_connect.setText(CONNECT);
                fitbit_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                shealth_Connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                googlefit_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return false;
        }
    }
}
