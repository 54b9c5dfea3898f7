/*
 * Shows the user's message thread as a list. Messages are fetched from a web service with Volley,
 * persisted with each Message's save call, then re-read from local storage, sorted oldest first
 * and bound to an adapter with two row layouts. onResume and the retry button start a fetch when
 * the device is online. onResponse stores the first returned message's id in preferences so the
 * next messages URL is built from it, and every response or offline retry refreshes the list from
 * storage. Received rows get custom link handling: video links trigger a POST access check that
 * opens PlayVideoActivity, and long link-free texts are cut behind a read-more link.
 */
package com.dorvino.nourish.controller.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.PlayVideoActivity;
import com.dorvino.nourish.model.provider.Message;
import com.dorvino.nourish.model.services.StatusMessages;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the success and the error listener for the messages GsonRequest, so onResponse and
 * onErrorResponse are the two ends of every fetch started by connectToMessagesWebService.
 */
public class MessagesFragment extends Fragment implements Response.ErrorListener,
        Response.Listener<StatusMessages> {

    private static final String TAG = "MessagesFragment";
    private static final String KEY_MESSAGES = "messages";

    /**
     * Display format for row timestamps: day/month/year with a 12-hour clock and an AM/PM marker,
     * applied to dates parsed from the stored 24-hour format.
     */
    private SimpleDateFormat viewDateFormat;
    /**
     * Rows currently bound to the list; replaced wholesale by updateListView and written to the
     * saved state as a parcelable list.
     */
    private ArrayList<Message> mMessages;

    private ProgressBar progressBar;
    /**
     * Offline banner; shown when a connectivity check fails in onResume or the retry handler, and
     * hidden when a fetch starts.
     */
    private View mNoInternet;

    /**
     * These statics hold the type and key of the most recently tapped video link. They are shared
     * by every instance and overwritten by each tap.
     */
    private static String privateKey = "", videoType = "";

    private ListView listView;

    public MessagesFragment() {
    }

    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDateFormat = DateFormatOperation.getDateFormat("dd/MM/yyyy hh:mm a");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The empty view is shown by ListView automatically whenever the adapter has no rows,
        // including before the first load.
        listView = (ListView) view.findViewById(R.id.list_view);
        View mEmptyView = view.findViewById(R.id.empty);
        listView.setEmptyView(mEmptyView);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mNoInternet = view.findViewById(R.id.layout_internet);
        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDeviceConnectedToInternet(getActivity())) {
                    showProgressDialog();
                    connectToMessagesWebService();
                    mNoInternet.setVisibility(View.GONE);
                } else {
                    // An offline retry still reloads from local storage, so previously saved
                    // messages stay visible under the banner.
                    updateListView();
                    mNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

        // After recreation the saved rows are shown at once and the spinner hidden; onResume then
        // reloads from storage and, when online, fetches again.
        if (savedInstanceState != null) {
            hideProgressDialog();
            mMessages = savedInstanceState.getParcelableArrayList(KEY_MESSAGES);
            if (mMessages != null) {
                listView.setAdapter(new ListViewAdapter(getActivity(), -1, mMessages));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isDeviceConnectedToInternet(getActivity())) {
            showProgressDialog();
            connectToMessagesWebService();
            mNoInternet.setVisibility(View.GONE);
        } else {
            mNoInternet.setVisibility(View.VISIBLE);
        }
        // Runs right away, before any response, so stored messages appear while the request is in
        // flight; onResponse reloads again when it arrives.
        updateListView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged TAG, which covers both the messages fetch and any video
        // access POST, so Volley skips delivering their callbacks once the fragment stops.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
    }

    private void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_MESSAGES, mMessages);
    }

    private void connectToMessagesWebService() {
        String url;
        try {
            // The URL is built from the last stored message id; if building it fails, the fetch is
            // abandoned with a toast.
            url = NourishServiceURL.messagesURL(getActivity(), NourishPreferences.getMsgId(getActivity()));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, TAG + " : connectToMessagesWebService : UnsupportedEncodingException : " + e.getMessage());
            ToastHelper.showUnableToProcess(getActivity());
            return;
        }
        Log.d(TAG, url);
        GsonRequest<StatusMessages> messagesGsonRequest = new GsonRequest<>(url,
                StatusMessages.class, null, this, this);

        // The shared tag lets onStop cancel this request together with any pending video request.
        messagesGsonRequest.setTag(TAG);
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(messagesGsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed fetch leaves the list as it was; storage is not reloaded here.
        hideProgressDialog();
        Log.e(TAG, TAG + " : connectToWebService : GsonRequest : onErrorResponse : " + error.getMessage());
        ToastHelper.showUnableToProcess(getActivity());
    }

    @Override
    public void onResponse(StatusMessages response) {
        hideProgressDialog();
        Log.d(TAG, TAG + " : connectToStartupWebService : GsonRequest : onResponse : " + response.toString());

        // isStatus decides the outer result: when false the server's error text is toasted; when
        // true, messages are saved only if isResponseStatus is also true and a payload is present.
        if (response.isStatus()) {


            if (response.isResponseStatus() && response.getMessagesResponse() != null) {


                List<Message> messages = response.getMessagesResponse().getMessages();

                if (messages != null) {

                    // The first message's id is saved for the next request URL; with an empty list
                    // the stored id is left unchanged.
                    if (messages.size()>0){
                        Message message = messages.get(0);
                        NourishPreferences.saveMsgId(getActivity(),message.getMsgId());
                    }

                    // Each message is persisted through its own save call; the list shown
                    // afterwards comes from listAll, not directly from this response.
                    for (Message message : messages) {
                        message.save();
                    }
                }
            }
        } else {
            ToastHelper.showMessage(getActivity(), response.getError());
        }
        // Runs for both status outcomes, so the list reflects whatever is in local storage after
        // this response.
        updateListView();
    }

    private void updateListView() {

        // Copied into an ArrayList because putParcelableArrayList in onSaveInstanceState requires
        // that type.
        mMessages = new ArrayList<>(Message.listAll(Message.class));

        // Messages sort oldest first by their stored timestamp. Messages with a null or
        // unparseable date sort before all others.
        Collections.sort(mMessages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {

                Date lhsDate = parseStoredDate(lhs.getDate());
                Date rhsDate = parseStoredDate(rhs.getDate());
                if (lhsDate == null) {
                    return rhsDate == null ? 0 : -1;
                }
                if (rhsDate == null) {
                    return 1;
                }
                return lhsDate.compareTo(rhsDate);
            }
        });

        if (mMessages != null) {
            listView.setAdapter(new ListViewAdapter(getActivity(), -1, mMessages));
        }

    }

    /**
     * Returns null for a missing date or one not matching the stored 24-hour format, letting the
     * comparator place such messages first instead of throwing.
     */
    private static Date parseStoredDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Row kinds for getItemViewType; the values must stay between 0 and getViewTypeCount() - 1
     * because ListView uses them to index its pools of recycled rows.
     */
    public static class ViewType {
        public static final int SENT = 0;
        public static final int RECEIVED = 1;
    }

    /**
     * Inner, not static, so row code can use the fragment's date format, spinner, startActivity
     * and activity context.
     */
    class ListViewAdapter extends ArrayAdapter<Message> {

        private List<Message> items;

        private Context context;
        private LayoutInflater layoutInflater;

        public ListViewAdapter(Context context, int resource, List<Message> items) {
            super(context, resource, items);
            this.context = context;
            this.layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }


        @Override
        public int getItemViewType(int position) {
            // A to id of "0" marks a message the user sent; any other value means received. For
            // example, "0" gives SENT (0) and "17" gives RECEIVED (1).
            String to_id = items.get(position).getToId();
            if (to_id.equals("0")) {
                return ViewType.SENT;
            } else {
                return ViewType.RECEIVED;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two types make ListView hand back only a convertView inflated from the same layout
            // as the row's type, so the ViewHolder tag read below always matches that layout.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int rowType = getItemViewType(position);
            ViewHolder viewHolder;
            switch (rowType) {
                case ViewType.SENT:
                    // A recycled convertView already carries its ViewHolder, so inflation and view
                    // lookups run once per row view, not once per bind.
                    if (convertView == null) {
                        convertView = layoutInflater.inflate(
                                R.layout.cell_message, null);
                        viewHolder = new ViewHolder();
                        viewHolder.textView = (TextView) convertView
                                .findViewById(R.id.text_view);
                        // The movement method lets taps on link spans inside the rendered HTML
                        // reach their click handlers.
                        viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.date = (TextView) convertView
                                .findViewById(R.id.date);
                        convertView.setTag(viewHolder);
                    }
                    String myString = items.get(position).getMsgText();
                    viewHolder = (ViewHolder) convertView.getTag();
                    // Image tags are stripped before rendering: "Hi<img src=a.png/>there" becomes
                    // "Hithere".
                    myString = myString.replaceAll("<img.+/(img)*>", "");
                    // Sent rows render HTML with its default URL spans; the custom link handling
                    // in setTextViewHTML applies only to received rows.
                    viewHolder.textView.setText(Html.fromHtml(myString, null, null));
                    try {
                        // The stored 24-hour timestamp is reparsed and shown in the display
                        // format; a null date raises the NullPointerException caught below, which
                        // leaves the date blank.
                        String date = viewDateFormat.format(DateFormatOperation.
                                DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(items.get(position).getDate()));
                        viewHolder.date.setText(date);
                    } catch (ParseException | NullPointerException e) {
                        e.printStackTrace();
                        viewHolder.date.setText("");
                    }
                    break;
                case ViewType.RECEIVED:
                    if (convertView == null) {
                        convertView = layoutInflater.inflate(
                                R.layout.cell_recieved_message, null);
                        viewHolder = new ViewHolder();
                        viewHolder.textView = (TextView) convertView
                                .findViewById(R.id.text_view);
                        viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.date = (TextView) convertView
                                .findViewById(R.id.date);
                        convertView.setTag(viewHolder);
                    }
                    myString = items.get(position).getMsgText();
                    viewHolder = (ViewHolder) convertView.getTag();
                    myString = myString.replaceAll("<img.+/(img)*>", "");
                    // Received rows go through setTextViewHTML, which adds video, read-more and
                    // browser link handling and may truncate the text.
                    setTextViewHTML(viewHolder.textView, myString, position);
                    try {
                        String date = viewDateFormat.format(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS.parse(items.get(position).getDate()));
                        viewHolder.date.setText(date);
                    } catch (ParseException | NullPointerException e) {
                        e.printStackTrace();
                        viewHolder.date.setText("");
                    }
                    break;

                default:
                    return super.getView(position, convertView, parent);
            }
            return convertView;
        }

        /**
         * Renders the HTML, replaces each URL span with a custom click handler, then either shows
         * the full text or, for long link-free messages, a truncated version ending in a read-more
         * link.
         */
        public void setTextViewHTML(final TextView text, String html, final int position) {

            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            int startIndexOfLink = 0;
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span, text, position);
            }

            // A 200-character message with no links becomes its first 150 characters plus "...read
            // more", 162 characters in all; a message with any link is shown in full.
            if ((sequence.length() > 150) && (urls == null || urls.length == 0)) {
                // Long text without links is cut short and gets a "read more" link to the full message
                String textString = String
                        .valueOf(Html.fromHtml(html));
                textString = textString.substring(0, 150);
                textString += "...read more";

                CharSequence sq = Html.fromHtml(String.valueOf(textString));
                SpannableStringBuilder s = new SpannableStringBuilder(sq);
                // The span covers the last 12 characters, the length of "...read more"; its URL is
                // a marker that the click handler recognises, not a page to open.
                s.setSpan(new URLSpan("https://view.more.nourish"), sq.length() - 12,
                        sq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                urls = s.getSpans(0, sq.length(), URLSpan.class);
                // This array holds only the read-more span, so the text and movement method are
                // set once.
                for (URLSpan span : urls) {
                    makeLinkClickable(s, span, text, position);
                    text.setText(s);
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                text.setText(strBuilder);
                text.setMovementMethod(LinkMovementMethod.getInstance());
            }


        }

        /**
         * Swaps a URLSpan for a ClickableSpan over the same range and with the same flags, then
         * removes the original so a tap runs only this handler and not the URLSpan's default view
         * intent.
         */
        public void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final TextView textView, final int position) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan myActivityLauncher = new ClickableSpan() {
                public void onClick(View view) {

                    final String url_str = span.getURL();

                    // Video links are detected by substring; the order of the checks below decides
                    // the type when a URL contains several markers, with open_house checked first.
                    if (url_str.contains("open_house") || url_str.contains("video1")
                            || url_str.contains("video2") || url_str.contains("video4")
                            || url_str.contains("video5")) {
                        String videoPrivateKey = "";
                        // The key is the last path segment: a link ending in "/video2/abc123"
                        // gives key "abc123" and type "video2".
                        String url_arr[] = url_str.split("/");
                        if (url_arr.length > 0) {
                            videoPrivateKey = url_arr[url_arr.length - 1];
                        }
                        privateKey = videoPrivateKey;
                        videoType = "";

                        if (url_str.contains("open_house")) {
                            videoType = "open_house";
                        } else if (url_str.contains("video1")) {
                            videoType = "video1";
                        } else if (url_str.contains("video2")) {
                            videoType = "video2";
                        } else if (url_str.contains("video4")) {
                            videoType = "video4";
                        } else if (url_str.contains("video5")) {
                            videoType = "video5";
                        }

                        // The type and key travel as a JSON object that checkVideoAccess posts as
                        // its data form field and later reads back for playback.
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("request_type", videoType);
                            jsonObj.put("request_key", videoPrivateKey);
                            checkVideoAccess(jsonObj);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (url_str.contains("view.more.nourish")) {
                        String text = items.get(position).getMsgText();
                        text = text.replaceAll("<img.+/(img)*>", "");
                        textView.setText(Html.fromHtml(text, null, null));
                    } else {
                        try {
                            // Only http and https links open externally; a link with any other
                            // scheme does nothing when tapped.
                            if (url_str.startsWith("https://")
                                    || url_str.startsWith("http://")) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url_str));
                                startActivity(i);
                            }
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            ToastHelper.showLongMessage(getActivity(), "No application can handle this request."
                                    + " Please install a webbrowser");
                        }
                    }
                }
            };
            strBuilder.setSpan(myActivityLauncher, start, end, flags);
            strBuilder.removeSpan(span);
        }

        /**
         * Posts the video request as form fields and, when response_status is true, opens
         * PlayVideoActivity with the returned video URL; otherwise the server's response_message
         * is toasted. The spinner is shown for the duration and hidden in both callbacks.
         */
        private void checkVideoAccess(final JSONObject jsonObj) {
            if (jsonObj != null) {
                Log.d(TAG, jsonObj.toString());

                showProgressDialog();

                String url = "https://video.example/nourish_clinic/apps/user/video_request";

                StringRequest postVideoRequest =
                        new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                hideProgressDialog();
                                Log.d(TAG, response);
                                try {
                                    // A body that is not JSON, or that lacks response_status,
                                    // response_message or response.video_url, ends in the
                                    // JSONException log below with no toast and no playback.
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getBoolean("response_status")) {

                                        ToastHelper.showLongMessage(getContext(), jsonObject.getString(
                                                "response_message"));
                                        String videoUrl = jsonObject.getJSONObject("response")
                                                .getString("video_url");
                                        // Playback uses the type and key sent in this request,
                                        // not values carried with this response.
                                        Intent intent = new Intent(context,
                                                PlayVideoActivity.class);
                                        intent.putExtra("video_url", videoUrl);
                                        intent.putExtra("video_type", jsonObj.optString("request_type"));
                                        intent.putExtra("video_private_key", jsonObj.optString("request_key"));
                                        startActivity(intent);
                                    } else {
                                        ToastHelper.showLongMessage(getContext(), jsonObject.getString
                                                ("response_message"));
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgressDialog();
                                Log.d(TAG, error.toString());
                                Log.d(TAG, String.valueOf(error.getMessage()));
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Volley sends these as the form-encoded POST body: the stored
                                // user id as clinic_id, the session id, the device's Android id,
                                // and the video JSON as a string.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("clinic_id", NourishPreferences.getUserId(getActivity()));
                                params.put("SID", NourishPreferences.getSID(getActivity()));
                                params.put("device_id", Utils.getAndroidId(getContext()));
                                params.put("data", jsonObj.toString());
                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return super.getHeaders();
                            }
                        };

                // Tagged like the messages fetch, so onStop cancels a pending access check too.
                postVideoRequest.setTag(TAG);
                NetworkSingleton.getInstance(getContext()).addToRequestQueue(postVideoRequest);
            }
        }
    }

    /**
     * Caches the message and date views of one row so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView textView;
        TextView date;
    }
}
