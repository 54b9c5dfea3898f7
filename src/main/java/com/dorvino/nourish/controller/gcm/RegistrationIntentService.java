package com.dorvino.nourish.controller.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Sends the FCM push token (extra "fcm_token") to the server with the user's clinic id, SID and
 * device id. The outcome is kept in the default SharedPreferences as "sentFCMTokenToServer":
 * MainScreenActivity fetches and sends a token only while it is false, and logout resets it.
 * Whatever the outcome, the local broadcast "registrationComplete" tells the main screen that the
 * attempt is over.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * How long the worker thread waits for the server.
     */
    private static final long REQUEST_TIMEOUT_SECONDS = 30;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = (intent != null) ? intent.getStringExtra("fcm_token") : null;
        boolean sent = false;
        if (token != null) {
            try {
                sent = sendRegistrationToServer(token);
            } catch (Exception e) {
                // A failed request leaves the flag false, so the next start of the main screen
                // tries again.
                Log.d(TAG, "Failed to send the token", e);
            }
        }
        sharedPreferences.edit().putBoolean("sentFCMTokenToServer", sent).apply();

        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Calls update_token and waits for the answer on this worker thread. True when the server's
     * reply has "status" true.
     */
    private boolean sendRegistrationToServer(String token) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET,
                NourishServiceURL.updateToken(this, token), future, future);
        NetworkSingleton.getInstance(this).addToRequestQueue(request);

        String response = future.get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        Log.d(TAG, "update_token: " + response);
        return new JSONObject(response).getBoolean("status");
    }
}
