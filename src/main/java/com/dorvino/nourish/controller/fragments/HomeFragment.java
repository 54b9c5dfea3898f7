/*
 * Shows the app's home screen: a welcome text from saved preferences, a row of badge images, a
 * tip-of-the-day card hosted as a child fragment, and a voice-tip card with a like button. The
 * layout is built in onCreateView and onViewCreated, and both cards are filled from locally stored
 * TipOfDay and VoiceTipOfDay records. onResume checks a saved date. When that date is not today,
 * it asks the server for new tips and triggers voice-tip fetching and syncing through
 * NetworkSingleton. Tips that arrive are saved and then shown by refreshing the tip card and its
 * child fragment. Badge bitmaps come from a Utils image cache first and otherwise from a Volley
 * ImageRequest, which saves them back into the cache.
 */
package com.dorvino.nourish.controller.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.dialogs.VoiceNoteDialogFragment;
import com.dorvino.nourish.controller.dialogs.VoiceNoteFragment;
import com.dorvino.nourish.model.interfaces.VoiceNoteListener;
import com.dorvino.nourish.model.provider.TipOfDay;
import com.dorvino.nourish.model.provider.VoiceTipOfDay;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.LoggerNourish;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the badge URL array. The badge row itself is built
     * from NourishPreferences.getStars, not from the arguments.
     */
    public static final String ARG_STARS = "stars";
    /**
     * Created in onCreate and passed to every NourishEvent call made from the voice card's click
     * handlers.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private CardView tipOfDayCardview, voiceCardView;
    private TextView voiceTipTV, voiceTipDateTV, voiceTipLikeCountTV;
    private ImageView voiceLikeIV;

    private static final String REQUEST_GET_TIP_OF_DAY = "REQUEST_GET_TIP_OF_DAY";

    /**
     * Child fragment inside the tip-of-day card. It is created in initTipOfDayFragment, and
     * changeTipOfDayVisibility reads its resumed state before asking it to refresh.
     */
    private TipOfDayFragment tipOfDayFragment;

    private static final String TAG = HomeFragment.class.getSimpleName();

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param stars Stars List.
     * @return A new instance of fragment HomeFragment.
     */

    public static HomeFragment newInstance(String[] stars) {
        // Goes through setArguments instead of a constructor with parameters, so the framework can
        // re-create the fragment with its empty constructor and still keep the array.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_STARS, stars);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, which onCreate guarantees.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        voiceLikeIV = (ImageView) view.findViewById(R.id.voice_like_iv);
        voiceTipTV = (TextView) view.findViewById(R.id.voice_tip_tv);
        voiceTipDateTV = (TextView) view.findViewById(R.id.voice_date_tv);
        voiceTipLikeCountTV = (TextView) view.findViewById(R.id.voice_like_count_tv);
        voiceCardView = (CardView) view.findViewById(R.id.voice_card_view);
        // Both cards start hidden. initVoiceTipFragment and changeTipOfDayVisibility show them
        // only when a stored record exists.
        voiceCardView.setVisibility(View.GONE);
        tipOfDayCardview = (CardView) view.findViewById(R.id.tip_of_day_cardview);
        tipOfDayCardview.setVisibility(View.GONE);
        // Copies the width layout parameter into the height. A fixed pixel width gives a square
        // card, while a special value such as match_parent is copied as that same constant.
        tipOfDayCardview.getLayoutParams().height = tipOfDayCardview.getLayoutParams().width;
        tipOfDayCardview.requestLayout();

        view.findViewById(R.id.play_voice_tip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing a dialog needs a fragment manager. Without one, the tap does nothing at
                // all, including the analytics event.
                if (getFragmentManager() != null) {
                    // Reads the record again on every tap instead of caching it. This way the
                    // dialog opens on whatever record is stored when the tap happens.
                    final List<VoiceTipOfDay> voiceTipOfDayList = VoiceTipOfDay.getLastNoOfRecord(1, NourishPreferences.getUserId(getActivity()));
                    if (voiceTipOfDayList.size() > 0) {
                        final VoiceTipOfDay voiceTipOfDay = voiceTipOfDayList.get(0);
                        // Lollipop and newer get VoiceNoteFragment, while older versions get
                        // VoiceNoteDialogFragment. Both get the same like callback and open with
                        // the record's id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            final VoiceNoteFragment voiceNoteFragment = VoiceNoteFragment.newInstance(voiceTipOfDay.getId());
                            voiceNoteFragment.setVoiceNoteListener(new VoiceNoteListener() {
                                @Override
                                public void onVoiceNoteLike(final VoiceTipOfDay voiceTipOfDay) {
                                    // The dialog may report a like for a different record. The
                                    // heart and count change only when the liked record has the
                                    // same id as the one this tap loaded.
                                    if (voiceTipOfDayList.get(0).getId().equals(voiceTipOfDay.getId())) {
                                        voiceLikeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                                                .getDrawable(getContext(), R.drawable.ic_like_filled_24dp),
                                                ContextCompat.getColor(getContext(), R.color.red)));
                                        voiceTipLikeCountTV.setText(String.valueOf(voiceTipOfDay.getLikeCount()));
                                    }
                                }
                            });
                            voiceNoteFragment.show(getFragmentManager(), VoiceNoteFragment.class.getSimpleName());
                        } else {
                            final VoiceNoteDialogFragment voiceNoteFragment = VoiceNoteDialogFragment.newInstance(voiceTipOfDay.getId());
                            voiceNoteFragment.setVoiceNoteListener(new VoiceNoteListener() {
                                @Override
                                public void onVoiceNoteLike(final VoiceTipOfDay voiceTipOfDay) {
                                    if (voiceTipOfDayList.get(0).getId().equals(voiceTipOfDay.getId())) {
                                        voiceLikeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                                                .getDrawable(getContext(), R.drawable.ic_like_filled_24dp),
                                                ContextCompat.getColor(getContext(), R.color.red)));
                                        voiceTipLikeCountTV.setText(String.valueOf(voiceTipOfDay.getLikeCount()));
                                    }
                                }
                            });
                            voiceNoteFragment.show(getFragmentManager(), VoiceNoteDialogFragment.class.getSimpleName());
                        }

                    }
                    // Logged on every tap that reaches this point, even when no voice tip is
                    // stored and no dialog opens.
                    NourishEvent.getInstance().VoiceCardTap(mFirebaseAnalytics, NourishPreferences.getUserId(getActivity()), NourishPreferences.getCurrentDate(getActivity()), Utils.getDeviceName());

                }
            }
        });

        view.findViewById(R.id.voice_like_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<VoiceTipOfDay> voiceTipOfDayList = VoiceTipOfDay.getLastNoOfRecord(1, NourishPreferences.getUserId(getActivity()));
                if (voiceTipOfDayList.size() > 0) {
                    VoiceTipOfDay voiceTipOfDay = voiceTipOfDayList.get(0);
                    // Liking only goes one way. An already liked record is left alone, so repeated
                    // taps never raise the count twice. For example, a count of 4 becomes 5 on the
                    // first tap and stays 5 after that.
                    if (!(voiceTipOfDay.isLike())) {
                        voiceTipOfDay.setLikeCount(voiceTipOfDay.getLikeCount() + 1);
                        voiceTipLikeCountTV.setText(String.valueOf(voiceTipOfDay.getLikeCount()));
                        voiceTipOfDay.setLike(true);
                        voiceLikeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                                .getDrawable(getContext(), R.drawable.ic_like_filled_24dp),
                                ContextCompat.getColor(getContext(), R.color.red)));
                        // Marked as not synced before saving, so the new like and count are
                        // recorded as changed locally.
                        voiceTipOfDay.setSync(false);
                        voiceTipOfDay.save();
                        NourishEvent.getInstance().VoiceLikeTap(mFirebaseAnalytics, NourishPreferences.getUserId(getActivity()), NourishPreferences.getCurrentDate(getActivity()), Utils.getDeviceName());
                    }
                }
            }
        });
        // Must run after tipOfDayCardview is bound, because changeTipOfDayVisibility sets that
        // card's visibility.
        initTipOfDayFragment();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        // Treats the saved home text as HTML and adds three line breaks and a two-line sign-off
        // after it. updateContent builds the same string.
        tv.setText(Html.fromHtml(NourishPreferences.getHomeScreenData(getActivity()) + "<br/><br/><br/> Happy Eating, <br/>Team Nourish."));
        LinearLayout rl = (LinearLayout) view.findViewById(R.id.badges);
        String stars[] = NourishPreferences.getStars(getActivity());
        // Entries that are empty strings are skipped. Each remaining entry becomes one badge
        // image, added in array order.
        if (stars != null && stars.length > 0) {
            for (int i = 0; i < stars.length; i++) {
                if (!stars[i].equalsIgnoreCase("")) {
                    final ImageView networkImageView = new ImageView(getActivity());
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Turns 88 dp into pixels using the display density. For example, a density of
                    // 2.0 gives 176 px, so each badge is a 176 by 176 square.
                    int badgeSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, metrics);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(badgeSizePx, badgeSizePx);
                    networkImageView.setLayoutParams(params);
                    final String url = stars[i];
                    // Checks the local image cache before going to the network. A hit is shown at
                    // once and sends no request.
                    Bitmap bitmap = Utils.getImage(url);
                    if (bitmap == null) {
                        // A max width and height of 0 decode the bitmap at full size, and a null
                        // config keeps the default decode setting. No error listener is given, so
                        // a failed download leaves the badge empty.
                        ImageRequest imageRequest = new ImageRequest(stars[i],
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        networkImageView.setImageBitmap(bitmap);
                                        // Stores the downloaded bitmap under its URL, so the next
                                        // time the screen is built, getImage finds it and sends no
                                        // request.
                                        Utils.saveImage(url, bitmap, getActivity());
                                    }
                                }, 0, 0, null, null);
                        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(imageRequest);
                    } else {
                        networkImageView.setImageBitmap(bitmap);
                    }
                    rl.addView(networkImageView);
                }
            }
        }
        // Runs here because it needs the voice card views bound in onCreateView.
        initVoiceTipFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentDate = DateFormatOperation.getDateTime(DateFormatOperation.DATE_FORMAT_STANDARD);
        // True whenever the saved date differs from today, including when no fetch has been
        // recorded yet. Since connectToGetTipOfDay saves today's date, this runs at most once per
        // day for each successful attempt.
        boolean lastTipApiCallFailed = !currentDate.equalsIgnoreCase(NourishPreferences.getTipOfDayLastCall(getActivity()));
        if (lastTipApiCallFailed) {
            // All three calls share one condition, so voice tips are fetched and tips synced only
            // when the tip-of-day fetch is due.
            connectToGetTipOfDay(currentDate);
            NetworkSingleton.getInstance(getContext()).connectToGetVoiceTip(); //-- Get Voice Note when app opens//
            NetworkSingleton.getInstance(getActivity()).syncTipsOfDay(); //-- sync Note//
        }
    }

    public void updateStarts(String stars[]) {
        // Saved before checking the view. If the view is gone, the next onViewCreated still builds
        // the badges from these saved stars.
        NourishPreferences.saveStars(getActivity(), stars);
        if (getView() != null) {
            LinearLayout rl = (LinearLayout) getView().findViewById(R.id.badges);
            // Clears the row first, so calling this again replaces the badges instead of adding
            // more.
            rl.removeAllViews();
            if (stars != null && stars.length > 0) {
                for (int i = 0; i < stars.length; i++) {
                    final ImageView networkImageView = new ImageView(getActivity());
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int badgeSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, metrics);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(badgeSizePx, badgeSizePx);
                    networkImageView.setLayoutParams(params);
                    final String url = stars[i];
                    Bitmap bitmap = Utils.getImage(url);
                    if (bitmap == null) {
                        ImageRequest imageRequest = new ImageRequest(stars[i],
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        networkImageView.setImageBitmap(bitmap);
                                        Utils.saveImage(url, bitmap, getActivity());
                                    }
                                }, 0, 0, null, null);
                        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(imageRequest);
                    } else {
                        networkImageView.setImageBitmap(bitmap);
                    }
                    rl.addView(networkImageView);
                }
            }
        }
    }

    public void updateContent() {
        // Needs the fragment's view to exist. It re-reads the saved home text and rebuilds the
        // same HTML as onViewCreated.
        TextView tv = (TextView) getView().findViewById(R.id.textView);
        tv.setText(Html.fromHtml(NourishPreferences.getHomeScreenData(getActivity()) + "<br/><br/><br/> Happy Eating, <br/>Team Nourish."));
    }

    private void initTipOfDayFragment() {
        // Called from onCreateView, so every new view gets a new child. Using replace on the
        // container means only one child is in the container at a time.
        tipOfDayFragment = TipOfDayFragment.newInstance();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.tip_of_day_container, tipOfDayFragment);
        fragmentTransaction.commit();
        // Passing false only sets the card's visibility. The child has just been committed and
        // loads its own data.
        changeTipOfDayVisibility(false);
    }

    private void changeTipOfDayVisibility(boolean callUpdateData) {
        // The card is shown when at least one TipOfDay record is stored for the current user, and
        // hidden otherwise.
        if (TipOfDay.getLastNoOfRecord(1, NourishPreferences.getUserId(getActivity())).size() > 0) {
            tipOfDayCardview.setVisibility(View.VISIBLE);
        } else {
            tipOfDayCardview.setVisibility(View.GONE);
        }
        // The data refresh runs only when asked for and only while the child is resumed.
        if (callUpdateData && tipOfDayFragment.isResumed()) {
            tipOfDayFragment.updateData();
        }
    }

    private void initVoiceTipFragment() {
        List<VoiceTipOfDay> voiceTipOfDayList = VoiceTipOfDay.getLastNoOfRecord(1, NourishPreferences.getUserId(getActivity()));
        // With no stored voice tip, the whole card is hidden instead of showing empty fields.
        if (voiceTipOfDayList.size() > 0) {
            VoiceTipOfDay voiceTipOfDay = voiceTipOfDayList.get(0);
            voiceCardView.setVisibility(View.VISIBLE);
            voiceTipTV.setText(voiceTipOfDay.getTipInfo());
            voiceTipLikeCountTV.setText(String.valueOf(voiceTipOfDay.getLikeCount()));
            // A record that is not liked shows a gray empty heart. A liked one shows the red
            // filled heart, the same one the click handlers set.
            if (!(voiceTipOfDay.isLike())) {
                voiceLikeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                                .getDrawable(getContext(), R.drawable.ic_like_empty_24dp),
                        ContextCompat.getColor(getContext(),
                                R.color.gray_300)));
            } else {
                voiceLikeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                                .getDrawable(getContext(), R.drawable.ic_like_filled_24dp),
                        ContextCompat.getColor(getContext(), R.color.red)));
            }
            // When the date is null or empty, the date label is left as it is.
            if (!StringUtil.isNullOrEmpty(voiceTipOfDay.getDate())) {
                DateTime voiceTipCreationDate = DateFormatOperation.getDateTimeFromString(voiceTipOfDay.getDate(), "yyyy-MM-dd");
                DateTime currentDate = DateFormatOperation.convertDateToDateTime(Calendar.getInstance().getTime());
                // A stored date equal to today's shows the "today" string, and one day earlier
                // shows "yesterday". Anything else, such as two days back, is reformatted from
                // yyyy-MM-dd into the EEE, d MMM pattern, giving an abbreviated weekday followed
                // by the day and the short month name.
                if (voiceTipCreationDate.equals(currentDate)) {
                    voiceTipDateTV.setText(getContext().getResources().getString(R.string.today));
                } else if (voiceTipCreationDate.equals(currentDate.minusDays(1))) {
                    voiceTipDateTV.setText(getContext().getResources().getString(R.string.yesterday));
                } else {
                    voiceTipDateTV.setText(DateFormatOperation.converDateTimeFormat(voiceTipOfDay.getDate(),
                            DateFormatOperation.getDateFormat("yyyy-MM-dd"),
                            DateFormatOperation.getDateFormat("EEE, d MMM")));
                }
            }
        } else {
            voiceCardView.setVisibility(View.GONE);
        }
    }

    private void connectToGetTipOfDay(final String currentDate) {
        // Does nothing when detached or offline. In that case the last-call date is not updated,
        // so the next onResume tries again.
        if (getContext() != null && Utils.isDeviceConnectedToInternet(getContext())) {
            final String userID = NourishPreferences.getUserId(getContext());
            // Written before the request is sent. After this, onResume will not fetch again today,
            // whatever this request returns.
            NourishPreferences.setTipOfDayLastCall(getContext(), currentDate);
            TipOfDay lastRecord = TipOfDay.getLastRecord(userID);
            // Sends the global id of the record getLastRecord returns for this user, or "0" when
            // no record is stored.
            String tempId = "0";
            if (lastRecord != null) {
                tempId = String.valueOf(lastRecord.getGlobalId());
            }
            final String globalID = tempId;
            // Cancels any earlier request with the same tag, so only the newest tip request stays
            // queued.
            NetworkSingleton.getInstance(getContext()).cancelAllRequests(REQUEST_GET_TIP_OF_DAY);

            Request<?> get = new StringRequest(Request.Method.POST,
                    "https://clinic-api.example/clinic/apps/user/getTipsOfTheDay",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Both flags must be present and true. A missing flag makes
                                // getBoolean throw a JSONException, which is caught below and only
                                // logged.
                                if (jsonObject.getBoolean("status") && jsonObject.getBoolean("response_status")) {
                                    JSONObject responseObj = jsonObject.getJSONObject("response");
                                    // A response without tips_array saves nothing and leaves the
                                    // card unchanged.
                                    if (responseObj.has("tips_array")) {
                                        JSONArray tips_array = responseObj.getJSONArray("tips_array");
                                        for (int i = 0; i < tips_array.length(); i++) {
                                            JSONObject tipObj = tips_array.getJSONObject(i);
                                            // The id arrives as a string and is parsed into an
                                            // Integer. A type of "0", in any letter case, becomes
                                            // false, and every other value becomes true.
                                            TipOfDay tipOfDay = new TipOfDay(userID, Integer.valueOf(tipObj.getString("id")),
                                                    tipObj.getString("tip_info"),
                                                    tipObj.getString("date"),
                                                    tipObj.getString("author"),
                                                    tipObj.getInt("like_count"),
                                                    !tipObj.getString("type").equalsIgnoreCase("0"));
                                            // Each tip is saved as it is parsed. If a later
                                            // element fails to parse, the earlier ones stay saved,
                                            // but the card is not refreshed.
                                            tipOfDay.save();
                                        }
                                        // Passing true also refreshes the child fragment, but only
                                        // while it is resumed. A detached fragment has no
                                        // activity to read the user from, and shows the saved
                                        // tips when it is next created.
                                        if (getActivity() != null)
                                            changeTipOfDayVisibility(true);
                                    }
                                }
                            } catch (JSONException e) {
                                LoggerNourish.d(e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoggerNourish.d(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built when Volley asks for the body, not when the request is created. So the
                    // user id, SID and device id are read through getContext at send time, and
                    // only globalID is captured in advance.
                    Map<String, String> params = new HashMap<>();
                    params.put("clinic_id", NourishPreferences.getUserId(getContext()));
                    params.put("SID", NourishPreferences.getSID(getContext()));
                    params.put("device_id", Utils.getAndroidId(getContext()));
                    params.put("global_id", globalID);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            }.setTag(REQUEST_GET_TIP_OF_DAY);
            NetworkSingleton.getInstance(getActivity()).addToRequestQueue(get);
        }
    }
}
