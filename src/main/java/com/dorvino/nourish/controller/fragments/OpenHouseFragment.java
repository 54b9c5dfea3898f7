/*
 * Shows the next online open-house session. It fetches the session details from a web service and
 * stores them in NourishPreferences, then redraws the screen from those stored values rather than
 * from the response itself. updateView picks one of three panels: the attendance question, the
 * video area or the no-video notice. It decides from the stored attendance answer and from where
 * the current time falls between the stored start and end times. The yes and no buttons post the
 * answer with Volley under a progress dialog and save it keyed by the session start time, so each
 * new session asks again. Every request carries TAG, which lets onStop cancel them together.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.FullscreenDemoActivity;
import com.dorvino.nourish.model.provider.OpenHouse;
import com.dorvino.nourish.model.services.StatusReachUs;
import com.dorvino.nourish.model.services.StatusUpcomingSession;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own Volley listener for the session fetch only; the attendance requests use separate
 * anonymous listeners, so their replies never reach onResponse(StatusUpcomingSession) below.
 */
public class OpenHouseFragment extends Fragment implements
        Response.ErrorListener, Response.Listener<StatusUpcomingSession> {
    /**
     * Request code matched in onActivityResult to recognise a return from the standalone YouTube
     * player.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

    /**
     * Serves both as the log tag and as the Volley request tag that onStop cancels by.
     */
    private static final String TAG = OpenHouseFragment.class.getSimpleName();
    /**
     * mDialogView, mVideo and mNoVideo are shown at most one at a time, because every place that
     * changes one sets all three; mNoInternet is toggled separately by connectivity checks.
     */
    private View mDialogView;
    private TextView mTitle, mTimer, mOnDate, mAtTime;
    private EditText mQuery;
    private View mVideo, mNoVideo, mNoInternet;
    private Button mPlay;
    /**
     * Non-null only from showProgressDialog until hideProgressDialog, which resets it so that
     * onStop can tell whether a dialog is still open.
     */
    private ProgressDialog mProgress;

    public OpenHouseFragment() { }

    /**
     * Passes no arguments bundle; the fragment reads everything it displays from
     * NourishPreferences.
     */
    public static OpenHouseFragment newInstance() {
        OpenHouseFragment fragment = new OpenHouseFragment();
        return fragment;
    }

    /**
     * Inflates without attaching to the container; the views are looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_open_house, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Dialog asking whether the user will attend
        mDialogView = v.findViewById(R.id.dialog);
        mTitle = v.findViewById(R.id.title);
        mTimer = v.findViewById(R.id.timer);
        mOnDate = v.findViewById(R.id.on_date);
        mAtTime = v.findViewById(R.id.at_time);

        mQuery = v.findViewById(R.id.query);

        // All three panels start hidden until updateView, run from onResume, decides which one to
        // show.
        mDialogView.setVisibility(View.GONE);

        mNoVideo = v.findViewById(R.id.no_video);
        mNoVideo.setVisibility(View.GONE);

        mVideo = v.findViewById(R.id.video);
        mVideo.setVisibility(View.GONE);

        mNoInternet = v.findViewById(R.id.layout_internet);

        // Retry refetches only when the device is connected; otherwise the offline banner stays
        // visible.
        v.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    connectToOpenHouseWebService();
                    mNoInternet.setVisibility(View.GONE);
                } else {
                    mNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

        v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                try {
                    // The URL combines the session id saved by the last successful fetch, the free
                    // text typed in the query field and the literal answer. If encoding fails, the
                    // handler returns before any dialog is shown, so there is nothing to hide.
                    url = NourishServiceURL.openHouseAttendence(NourishPreferences.getOSessionId(getActivity()), mQuery.getText().toString(), "yes", getActivity());
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, TAG + " : openHouseAttendence : UnsupportedEncodingException : " + e.getMessage());
                    ToastHelper.showUnableToProcess(getActivity());
                    return;
                }

                Log.d(TAG, url);

                // Shown before the request is queued; both the success and the error listener call
                // hideProgressDialog.
                showProgressDialog();

                GsonRequest<StatusReachUs> gsonObjRequest = new GsonRequest<StatusReachUs>(
                        url,
                        StatusReachUs.class,
                        null,
                        new Response.Listener<StatusReachUs>() {
                            @Override
                            public void onResponse(StatusReachUs response) {
                                hideProgressDialog();

                                Log.d(TAG, TAG + " : openHouseAttendence : GsonRequest : onResponse : " + response.toString());

                                if (response.isStatus()) {
                                    // The answer is stored under the stored start time, so a later
                                    // session with a different start time reads as unanswered
                                    // again.
                                    NourishPreferences.saveUserAttending(getActivity(), NourishPreferences.getOStartTime(getActivity()), true);
                                    updateView();
                                } else {
                                    // On a false status nothing is saved, so the question stays up
                                    // and can be answered again.
                                    ToastHelper.showMessage(getActivity(), response.getError());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgressDialog();
                                Log.e(TAG, TAG + " : openHouseAttendence : GsonRequest : onErrorResponse : " + error.getMessage());
                                ToastHelper.showUnableToProcess(getActivity());
                            }
                        });

                NetworkSingleton.getInstance(getActivity()).addToRequestQueue(gsonObjRequest.setTag(TAG));

                // Runs right after queueing, before any reply arrives; the answer is not saved
                // yet, so the question panel stays visible until the success path calls updateView
                // again.
                updateView();
            }
        });

        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                try {
                    // Mirrors the yes handler with "no" and saves false on success. Because
                    // updateView only checks for "-1", a "no" answer also hides the question and
                    // shows the video area.
                    url = NourishServiceURL.openHouseAttendence(NourishPreferences.getOSessionId(getActivity()), mQuery.getText().toString(), "no", getActivity());
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, TAG + " : openHouseAttendence : UnsupportedEncodingException : " + e.getMessage());
                    ToastHelper.showUnableToProcess(getActivity());
                    return;
                }

                Log.d(TAG, url);

                showProgressDialog();

                GsonRequest<StatusReachUs> gsonObjRequest = new GsonRequest<StatusReachUs>(
                        url,
                        StatusReachUs.class,
                        null,
                        new Response.Listener<StatusReachUs>() {
                            @Override
                            public void onResponse(StatusReachUs response) {
                                hideProgressDialog();

                                Log.d(TAG, TAG + " : openHouseAttendence : GsonRequest : onResponse : " + response.toString());

                                if (response.isStatus()) {
                                    NourishPreferences.saveUserAttending(getActivity(), NourishPreferences.getOStartTime(getActivity()), false);
                                    updateView();
                                } else {
                                    ToastHelper.showMessage(getActivity(), response.getError());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgressDialog();
                                Log.e(TAG, TAG + " : openHouseAttendence : GsonRequest : onErrorResponse : " + error.getMessage());
                                ToastHelper.showUnableToProcess(getActivity());
                            }
                        });

                NetworkSingleton.getInstance(getActivity()).addToRequestQueue(gsonObjRequest.setTag(TAG));

                updateView();
            }
        });

        mPlay = v.findViewById(R.id.play);

        v.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text decides the action: exactly "Refresh" refetches the session,
                // while any other text opens FullscreenDemoActivity with the stored video id
                // passed as EXTRA_TEXT.
                if (mPlay.getText().equals("Refresh")) {
                    connectToOpenHouseWebService();
                } else {
                    startActivity(new Intent(getActivity(), FullscreenDemoActivity.class).putExtra(Intent.EXTRA_TEXT, NourishPreferences.getVideoId(getActivity())));
                }
            }
        });
    }

    /**
     * Returns true when at least one activity can handle the intent; a null or empty result list
     * gives false.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetch the data
        if (Utils.isDeviceConnectedToInternet(getActivity())) {
            connectToOpenHouseWebService();
            mNoInternet.setVisibility(View.GONE);
        } else {
            mNoInternet.setVisibility(View.VISIBLE);
        }

        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The session fetch and both attendance requests are all tagged with TAG, so this single
        // call cancels every outstanding request from this fragment.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
        // A cancelled attendance request fires no callback, so its dialog is closed here.
        if (mProgress != null) {
            hideProgressDialog();
        }
    }

    private void connectToOpenHouseWebService() {
        String url;
        try {
            url = NourishServiceURL.upcomingOnlineSessionURL(getActivity());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, TAG + " : connectToOpenHouseWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }

        Log.d(TAG, url);

        // The fragment passes itself as both listeners, so the results arrive in onResponse and
        // onErrorResponse below.
        GsonRequest<StatusUpcomingSession> gsonObjRequest = new GsonRequest<StatusUpcomingSession>(
                url,
                StatusUpcomingSession.class,
                null,
                this,
                this);

        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(gsonObjRequest.setTag(TAG));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed fetch only logs; the panels keep whatever updateView last drew from the stored
        // values.
        Log.e(TAG, TAG + " : connectToWebService : GsonRequest : onErrorResponse : " + error.getMessage());
    }

    private void hideProgressDialog() {
        // Must only run while a dialog is showing, since mProgress is dereferenced directly;
        // clearing it afterwards makes onStop's null check skip the dismiss.
        mProgress.dismiss();
        mProgress = null;
    }

    private void showProgressDialog() {
        // Indeterminate dialog with an empty title, owned by the current activity.
        mProgress = ProgressDialog.show(getActivity(), "", "Please wait...", true);
    }

    @Override
    public void onResponse(StatusUpcomingSession response) {
        Log.d(TAG, TAG + " : connectToStartupWebService : GsonRequest : onResponse : " + response.toString());

        // Three checks must all pass: the overall status, the response status and a non-null open
        // house. Any failure shows the no-video panel and leaves the previously stored values
        // untouched.
        if (response.isStatus()) {
            if (response.isResponseStatus()) {
                OpenHouse openHouse = response.getOpenHouse();

                if (openHouse != null) {
                    // Save the session id
                    NourishPreferences.saveOSessionId(getActivity(), openHouse.getSessionId());
                    // Save the open house name
                    NourishPreferences.saveOpenHouseName(getActivity(), openHouse.getTitle());
                    // Save the start time
                    NourishPreferences.saveOStartTime(getActivity(), openHouse.getStartTime() + "+0530");
                    // Save the end time
                    NourishPreferences.saveOEndTime(getActivity(), openHouse.getEndTime() + "+0530");
                    // Save the video id
                    NourishPreferences.saveVideoId(getActivity(), openHouse.getVideoId());

                    // Redraws from the values just saved rather than from the response object.
                    updateView();
                } else {
                    mDialogView.setVisibility(View.GONE);
                    mNoVideo.setVisibility(View.VISIBLE);
                    mVideo.setVisibility(View.GONE);
                }
            } else {
                mDialogView.setVisibility(View.GONE);
                mNoVideo.setVisibility(View.VISIBLE);
                mVideo.setVisibility(View.GONE);
            }
        } else {
            mDialogView.setVisibility(View.GONE);
            mNoVideo.setVisibility(View.VISIBLE);
            mVideo.setVisibility(View.GONE);
        }
    }

    private void updateView() {
        // The stored answer for the current start time reads "-1" while unanswered, and any saved
        // answer, yes or no, switches to the video panel. This is only a first pass; the time
        // checks further down can override it.
        if (NourishPreferences.getUserAttending(getActivity(), NourishPreferences.getOStartTime(getActivity())).equals("-1")) {
            // Show the open house dialog
            mDialogView.setVisibility(View.VISIBLE);
            mNoVideo.setVisibility(View.GONE);
            mVideo.setVisibility(View.GONE);
        } else {
            mDialogView.setVisibility(View.GONE);
            mNoVideo.setVisibility(View.GONE);
            mVideo.setVisibility(View.VISIBLE);
        }

        mTitle.setText(NourishPreferences.getOpenHouseName(getActivity()));
        try {
            // The normal date and time
            Date dateStart = DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(NourishPreferences.getOStartTime(getActivity()));
            Date dateEnd = DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(NourishPreferences.getOEndTime(getActivity()));

            Calendar c = Calendar.getInstance();
            TimeZone tz = c.getTimeZone();
            c.setTime(dateStart);
            c.setTimeZone(tz);

            // mTimer stacks the name, the descriptive date built with the "MMMM" month pattern and
            // the 12-hour start time on separate lines; mOnDate and mAtTime show the last two
            // parts on their own.
            mTimer.setText(NourishPreferences.getOpenHouseName(getActivity()) +
                    "\nOn " +
                    Utils.formatDateToDescriptiveDate(NourishPreferences.getOStartTime(getActivity()), DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS, Calendar.getInstance(), DateFormatOperation.getDateFormat("MMMM")) + "\nAt " + DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM.format(dateStart));
            mOnDate.setText("On " + Utils.formatDateToDescriptiveDate(NourishPreferences.getOStartTime(getActivity()), DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS, Calendar.getInstance(), DateFormatOperation.getDateFormat("MMMM")));
            mAtTime.setText("At " + DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM.format(dateStart));

            Calendar c1 = Calendar.getInstance();
            c1.setTime(dateStart); // start time
            Log.d(TAG, c1.getTime().toString());

            Calendar c2 = Calendar.getInstance(); // now
            Log.d(TAG, c2.getTime().toString());

            Calendar c3 = Calendar.getInstance();
            c3.setTime(dateEnd); // end time
            // Worked example with start 10:00 and end 11:00. At 10:30 this test is true, so the
            // video panel shows even if the question was unanswered. At 11:30 only the next test
            // is true, giving no-video. At 09:00 neither holds and the attendance-based choice
            // stands. Both comparisons are strict, so a time exactly at start or end matches
            // neither window branch.
            if (c2.getTime().after(c1.getTime()) && c2.getTime().before(c3.getTime())) {
                // Change the button text
                mPlay.setText("Play");
                // Show the video
                mDialogView.setVisibility(View.GONE);
                mNoVideo.setVisibility(View.GONE);
                mVideo.setVisibility(View.VISIBLE);
            }

            // Past the end time, the no-video panel overrides both the attendance choice and the
            // window branch above.
            if (c2.getTime().after(c3.getTime())) {
                mDialogView.setVisibility(View.GONE);
                mNoVideo.setVisibility(View.VISIBLE);
                mVideo.setVisibility(View.GONE);
            }
        } catch (ParseException pex) {
            pex.printStackTrace();
            mDialogView.setVisibility(View.GONE);
            mNoVideo.setVisibility(View.VISIBLE);
            mVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an unsuccessful return from the player request is handled; RESULT_OK and other
        // request codes fall through silently.
        if (requestCode == REQ_START_STANDALONE_PLAYER && resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer
                    .getReturnedInitializationResult(data);
            // Recoverable failures get the YouTube library's own error dialog. All others toast
            // the error_player string with the reason's text filled in.
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else {
                String errorMessage =
                        String.format(getString(R.string.error_player), errorReason.toString());
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
