package com.dorvino.nourish.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvino.nourish.model.provider.TipOfDay;
import com.dorvino.nourish.model.provider.VoiceTipOfDay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app's one Volley RequestQueue, built on the application context so it outlives any
 * activity, and the network calls of the tips of the day.
 *
 * The tip calls are form POSTs with clinic_id, SID and device_id, like getTipsOfTheDay in
 * HomeFragment, and their replies share its envelope {status, response_status, response}:
 * <ul>
 * <li>getVoiceTipsOfTheDay, with global_id of the newest stored voice tip ("0" for none):
 * response {tips_array: [{id, tip_info, voice_url, date, like_count, type}]}, "type" "0" for
 * a tip the user has not liked, as for text tips.</li>
 * <li>syncTipOfTheDay / syncVoiceTips, one call per liked tip not yet sent, with its global_id:
 * only status is read.</li>
 * <li>getTextTipsLikeCount / getVoiceTipsLikeCount: response {tips_array: [{id, like_count}]}.</li>
 * </ul>
 */
public class NetworkSingleton {

    private static final String TAG = NetworkSingleton.class.getSimpleName();

    private static final String REQUEST_GET_VOICE_TIP = "REQUEST_GET_VOICE_TIP";

    /**
     * System property naming the server every request goes to instead of its own host, for example
     * "http://127.0.0.1:8089". Unset, URLs go out as written.
     */
    private static final String SERVER_PROPERTY = "nourish.server";

    private static NetworkSingleton mInstance;
    private final Context mCtx;
    private RequestQueue mRequestQueue;

    private NetworkSingleton(Context context) {
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
    }

    public static synchronized NetworkSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkSingleton(context);
        }
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return serverUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    /**
     * The URL a request really goes to. The property is read on each call: scheme, host and port
     * are replaced; path and query stay.
     */
    private static String serverUrl(String originalUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return originalUrl;
        }
        return originalUrl.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Cancels every queued or running request set with this tag. Their listeners are not called.
     */
    public void cancelAllRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Fetches the voice tips newer than the newest one stored for the user and stores them. Any
     * earlier fetch still pending is cancelled first, so at most one is queued.
     */
    public void connectToGetVoiceTip() {
        final String userID = NourishPreferences.getUserId(mCtx);
        List<VoiceTipOfDay> lastRecord = VoiceTipOfDay.getLastNoOfRecord(1, userID);
        String globalID = lastRecord.size() > 0 ? String.valueOf(lastRecord.get(0).getGlobalId()) : "0";
        cancelAllRequests(REQUEST_GET_VOICE_TIP);
        Request<?> request = tipRequest(NourishConstants.Url.GET_VOICE_TIPS, globalID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray tipsArray = getTipsArray(response);
                    for (int i = 0; i < tipsArray.length(); i++) {
                        JSONObject tipObj = tipsArray.getJSONObject(i);
                        new VoiceTipOfDay(userID, Integer.valueOf(tipObj.getString("id")),
                                tipObj.getString("tip_info"),
                                tipObj.getString("voice_url"),
                                tipObj.getString("date"),
                                tipObj.getInt("like_count"),
                                !tipObj.getString("type").equalsIgnoreCase("0")).save();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
        request.setTag(REQUEST_GET_VOICE_TIP);
        addToRequestQueue(request);
    }

    /**
     * Sends the likes not sent yet, text tips to syncTipOfTheDay and voice tips to syncVoiceTips.
     * A tip is marked synced only when its call answers with status true; otherwise it is sent
     * again next time.
     */
    public void syncTipsOfDay() {
        String userID = NourishPreferences.getUserId(mCtx);
        for (TipOfDay tipOfDay : TipOfDay.find(TipOfDay.class, "user_id = ?", userID)) {
            if (tipOfDay.isLike() && !tipOfDay.isSync()) {
                final Long id = tipOfDay.getId();
                addToRequestQueue(tipRequest(NourishConstants.Url.SYNC_TIP_OF_DAY, String.valueOf(tipOfDay.getGlobalId()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Reloaded, so changes saved since the call was queued are kept.
                        TipOfDay synced = TipOfDay.findById(TipOfDay.class, id);
                        if (isStatus(response) && synced != null) {
                            synced.setSync(true);
                            synced.save();
                        }
                    }
                }));
            }
        }
        for (VoiceTipOfDay voiceTipOfDay : VoiceTipOfDay.find(VoiceTipOfDay.class, "user_id = ?", userID)) {
            if (voiceTipOfDay.isLike() && !voiceTipOfDay.isSync()) {
                final Long id = voiceTipOfDay.getId();
                addToRequestQueue(tipRequest(NourishConstants.Url.LIKE_VOICE_TIP_BY_ID, String.valueOf(voiceTipOfDay.getGlobalId()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VoiceTipOfDay synced = VoiceTipOfDay.findById(VoiceTipOfDay.class, id);
                        if (isStatus(response) && synced != null) {
                            synced.setSync(true);
                            synced.save();
                        }
                    }
                }));
            }
        }
    }

    /**
     * Refreshes the like counts of the user's stored text tips. A tip whose own like is not sent
     * yet keeps its count, which already holds that like.
     */
    public void getTipsOfDayLikes() {
        final String userID = NourishPreferences.getUserId(mCtx);
        addToRequestQueue(tipRequest(NourishConstants.Url.GET_TIP_OF_DAY_LIKES, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Map<Long, Integer> likeCounts = getLikeCounts(response);
                    for (TipOfDay tipOfDay : TipOfDay.find(TipOfDay.class, "user_id = ?", userID)) {
                        Integer likeCount = likeCounts.get(tipOfDay.getGlobalId());
                        if (likeCount != null && tipOfDay.isSync()) {
                            tipOfDay.setLikeCount(likeCount);
                            tipOfDay.save();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }));
    }

    /**
     * Refreshes the like counts of the user's stored voice tips, as getTipsOfDayLikes does for text
     * tips.
     */
    public void getVoiceTipsLikes() {
        final String userID = NourishPreferences.getUserId(mCtx);
        addToRequestQueue(tipRequest(NourishConstants.Url.GET_VOICE_TIP_LIKES, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Map<Long, Integer> likeCounts = getLikeCounts(response);
                    for (VoiceTipOfDay voiceTipOfDay : VoiceTipOfDay.find(VoiceTipOfDay.class, "user_id = ?", userID)) {
                        Integer likeCount = likeCounts.get(voiceTipOfDay.getGlobalId());
                        if (likeCount != null && voiceTipOfDay.isSync()) {
                            voiceTipOfDay.setLikeCount(likeCount);
                            voiceTipOfDay.save();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }));
    }

    /**
     * Form POST with clinic_id, SID, device_id and, when not null, global_id. Errors are only
     * logged.
     */
    private Request<?> tipRequest(String url, final String globalID, Response.Listener<String> listener) {
        return new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("clinic_id", NourishPreferences.getUserId(mCtx));
                params.put("SID", NourishPreferences.getSID(mCtx));
                params.put("device_id", Utils.getAndroidId(mCtx));
                if (globalID != null) {
                    params.put("global_id", globalID);
                }
                return params;
            }
        };
    }

    private static boolean isStatus(String response) {
        try {
            return new JSONObject(response).getBoolean("status");
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
            return false;
        }
    }

    /**
     * The reply's response.tips_array, or an empty array unless status and response_status are
     * both true.
     */
    private static JSONArray getTipsArray(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getBoolean("status") && jsonObject.getBoolean("response_status")) {
            return jsonObject.getJSONObject("response").getJSONArray("tips_array");
        }
        return new JSONArray();
    }

    /**
     * Global id to like count, from tips_array entries {id, like_count}.
     */
    private static Map<Long, Integer> getLikeCounts(String response) throws JSONException {
        Map<Long, Integer> likeCounts = new HashMap<>();
        JSONArray tipsArray = getTipsArray(response);
        for (int i = 0; i < tipsArray.length(); i++) {
            JSONObject tipObj = tipsArray.getJSONObject(i);
            likeCounts.put(Long.valueOf(tipObj.getString("id")), tipObj.getInt("like_count"));
        }
        return likeCounts;
    }
}
