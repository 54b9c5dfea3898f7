/*
 * Shows the day's logged activities, the calories they burn against a daily goal, and the step
 * count read from a connected source (the Fitbit web API or Google Fit history), with a floating
 * button that opens a two-item menu. onViewCreated builds the views in init and then sets the
 * calorie goal, first fetching the user's profile from the backend if weight, height, gender or
 * date of birth is missing. onResume refreshes the connected-source area, which starts the step
 * fetch, and then rebuilds the activity list and calorie total. Step counts from either source go
 * through updateAvailbleStepsInDatabase, which updates the step ring, stores one PedometerSteps
 * row per source and date, and posts rows waiting to sync. The static activityListArray (the same
 * object the adapter reads), the static CALORIES_GOAL and the show flag are shared across these
 * paths. The connected source is stored in preferences as an index: 0 Fitbit, 1 Google Fit, 2
 * Samsung Health, -1 none.
 */
package com.dorvino.nourish.controller.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.MyApplication;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.activitydiary.AddCustomActivity;
import com.dorvino.nourish.controller.activities.activitydiary.ConnectAppDeviceActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.NourishCoinMainActivity;
import com.dorvino.nourish.controller.activities.user.PersonalInformationActivity;
import com.dorvino.nourish.model.activitycategory.Cycling;
import com.dorvino.nourish.model.activitycategory.Running;
import com.dorvino.nourish.model.activitycategory.Swimming;
import com.dorvino.nourish.model.activitycategory.Walking;
import com.dorvino.nourish.model.provider.Activity;
import com.dorvino.nourish.model.provider.PedometerSteps;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.TimeUtil;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.nourishcoin.ActivityGoalUtil;
import com.dorvino.nourish.view.CircularProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends Fragment implements Animation.AnimationListener {

    /**
     * Returns a new fragment with no arguments, the same as calling the public constructor.
     */
    public static ActivityFragment newInstance() {
        ActivityFragment activityFragment = new ActivityFragment();
        return activityFragment;
    }

    /**
     * Also used as the Volley request tag for the profile and step-sync requests, so the cancel in
     * onDestroy covers both of them.
     */
    private static final String TAG = "ActivityFragment";
    /**
     * Application context captured in onCreate. It is used for preferences, intents and the
     * adapter, so those calls keep working between callbacks.
     */
    private Context activityContext;
    private TextView userSteps, caloriesBurnTV;
    private TextView connectedTv, connectedappname;
    private ImageView logo, energyIV, stepIV;
    private Button connectBtn, disconnectBtn;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These three names are stored as the device name of PedometerSteps rows and matched
     * case-insensitively there, so changing one no longer matches rows saved earlier.
     * getDeviceName maps indexes 0, 1 and 2 to them.
     */
    public static final String FITBIT = "Fitbit";
    public static final String GOOGLE_FIT = "Google Fit";
    /**
     * Passed to GoogleSignIn.requestPermissions in refreshLayout and matched again in
     * onActivityResult.
     */
    private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1;
    public static final String SAMSUNG_HEALTH = "Samsung Health";
    /**
     * Fixed MET used only for the daily goal in validPersonalData; logged activities get their own
     * MET in updateActivityTab.
     */
    public static final float MODERATE_INTENSITY_MET = 4f;
    /**
     * Default goal, used until validPersonalData overwrites it from a complete profile. Because it
     * is static, the value outlives this instance. updateActivityTab divides by it to get the
     * progress percent.
     */
    public static int CALORIES_GOAL = 500;


    private LinearLayout profileUpdateLy;
    private NestedScrollView scrollView;
    private RecyclerView rcv;
    private RecyclerView.Adapter adapter;

    /**
     * Recreated in init each time the view is built and handed to the adapter as the very object
     * it reads. updateActivityTab clears and refills it, so assigning a new list anywhere else
     * would leave the adapter showing the old one.
     */
    public static List<Activity> activityListArray;

    private FloatingActionButton fab;
    private View transperentView;
    private FloatingActionButton fabItem1;
    private FloatingActionButton fabItem2;
    private TextView liveTrackTxt, addActivityTxt;
    private LinearLayout fab1Layout, fab2Layout;
    private CircularProgressBar caloriesProgressBar, stepsProgressBar;

    private Animation forwardRotateFabAnim;
    private Animation reverseRotateFabAnim;
    private Animation showLayoutAnim;
    private Animation hideLayoutAnim1;
    private Animation hideLayoutAnim2;

    /**
     * True while the floating menu is open. animateforward and animatebackward each invert it
     * rather than set it, so a call in the wrong state leaves the flag reversed.
     */
    private boolean show = false;

    public ActivityFragment() {
        // Required empty public constructor
    }

    /**
     * getActivity() is non-null here because the fragment is attached. Keeping the application
     * context avoids holding the hosting activity in a field.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = getActivity().getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_activity, container, false);
    }

    /**
     * init must run first: updateCaloriesGoal touches profileUpdateLy and, through
     * validPersonalData, the list, text view and progress bar that init binds.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        updateCaloriesGoal(false);
    }

    /**
     * refreshLayout may start an asynchronous step fetch. updateActivityTab then refills the
     * shared list without telling the adapter, which is why notifyDataSetChanged follows it.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLayout();
        updateActivityTab();
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds every view, puts the RecyclerView on an adapter over the shared list, styles both
     * progress rings, loads the menu animations with this fragment as their listener, and wires
     * all click and scroll handlers.
     */
    private void init(View view) {

        // The adapter created below receives this exact list object, so later clear and add calls
        // on activityListArray are what it displays.
        activityListArray = new ArrayList<Activity>();
        connectedTv = (TextView) view.findViewById(R.id.connected_apps_text);
        connectBtn = (Button) view.findViewById(R.id.connect_to_others);
        logo = (ImageView) view.findViewById(R.id.connected_apps_logo);

        energyIV = (ImageView) view.findViewById(R.id.energy_iv);
        stepIV = (ImageView) view.findViewById(R.id.step_iv);
        profileUpdateLy = (LinearLayout) view.findViewById(R.id.profile_update_ly);
        connectedappname = (TextView) view.findViewById(R.id.connected_app_name);

        addActivityTxt = (TextView) view.findViewById(R.id.add_activity_txt);
        liveTrackTxt = (TextView) view.findViewById(R.id.live_track_txt);
        rcv = (RecyclerView) view.findViewById(R.id.activitylog);
        disconnectBtn = (Button) view.findViewById(R.id.disconnect_thers);
        scrollView = (NestedScrollView) view.findViewById(R.id.user_activty_scroll);

        // Tells the RecyclerView that adapter changes do not change its own size.
        rcv.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
        rcv.setLayoutManager(mLayoutManager);

        adapter = new ActivityAdapter(activityContext, activityListArray);
        rcv.setAdapter(adapter);

        userSteps = (TextView) view.findViewById(R.id.user_todays_steps);

        caloriesBurnTV = (TextView) view.findViewById(R.id.calories_burn_tv);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab1Layout = (LinearLayout) view.findViewById(R.id.item1);
        fab2Layout = (LinearLayout) view.findViewById(R.id.item2);
        fabItem1 = (FloatingActionButton) view.findViewById(R.id.fab1);
        fabItem2 = (FloatingActionButton) view.findViewById(R.id.fab2);
        transperentView = (View) view.findViewById(R.id.transperent_view);

        caloriesProgressBar = (CircularProgressBar) view.findViewById(R.id.calories_progress);
        caloriesProgressBar.setProgressColor(getResources().getColor(R.color.orange));
        caloriesProgressBar.useRoundedCorners(true);
        caloriesProgressBar.showProgressText(false);

        stepsProgressBar = (CircularProgressBar) view.findViewById(R.id.steps_progress);
        stepsProgressBar.setProgressColor(getResources().getColor(R.color.orange));
        stepsProgressBar.useRoundedCorners(true);
        stepsProgressBar.showProgressText(false);

        // The fade-out is loaded twice, so fab1Layout and fab2Layout each run their own instance.
        // onAnimationEnd tells the hide and show cases apart by comparing against these fields.
        // The single fade-in instance is started on three views.
        forwardRotateFabAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_rotate_forward);
        reverseRotateFabAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_rotate_reverse);
        showLayoutAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);
        hideLayoutAnim1 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
        hideLayoutAnim2 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);

        // All five animations report to this fragment. Only the fade-in and fade-out ends change
        // visibility; the rotations match no branch in onAnimationEnd.
        forwardRotateFabAnim.setAnimationListener(this);
        reverseRotateFabAnim.setAnimationListener(this);
        showLayoutAnim.setAnimationListener(this);
        hideLayoutAnim1.setAnimationListener(this);
        hideLayoutAnim2.setAnimationListener(this);

        // Tapping the profile prompt opens the personal-information screen only while the profile
        // is incomplete. If it is already complete, the tap just hides the prompt.
        profileUpdateLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileUpdateActivity();
            }
        });
        //set Click listener for fab button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes the menu depending on the current state.
                if (!show) {
                    animateforward();
                } else {
                    animatebackward();

                }
            }
        });

        // The overlay covers the screen behind the open menu. Tapping it closes the menu. The show
        // check matters because animatebackward inverts the flag, so calling it while the menu is
        // closed would mark it open.
        transperentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show)
                    animatebackward();
            }
        });
        //set Click listener for fabItem1 button
        fabItem1.setOnClickListener(new View.OnClickListener() {
            // Closes the menu first. On API 19 and above, the live-tracking screen opens only when
            // weight, height and gender are not -1 and the date of birth is not empty. Otherwise a
            // toast is shown and updateCaloriesGoal(true) runs, which fetches the profile when
            // online or opens the profile screen when offline. Below API 19 the feature is refused
            // and an analytics event records the device name.
            @Override
            public void onClick(View view) {
                animatebackward();
                if (Build.VERSION.SDK_INT >= 19) {
                    if (NourishPreferences.getUserCurrentWeight(activityContext) != -1 && NourishPreferences.getUserHeight(activityContext) != -1 &&
                            NourishPreferences.getUserGender(activityContext) != -1 && !NourishPreferences.getUserDOB(activityContext).equalsIgnoreCase("")) {
                        Intent intent = new Intent(activityContext, NourishCoinMainActivity.class);
                        startActivity(intent);
                    } else {
                        ToastHelper.showLongMessage(getActivity().getApplicationContext(), "try again later");
                        updateCaloriesGoal(true);
                    }

                } else {
                    ToastHelper.showLongMessage(activityContext, "This device is not support this feature");
                    NourishEvent.getInstance().LiveTrackingNotSupport(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), Utils.getDeviceName());
                }
            }
        });


        //set Click listener for liveTrackTxt button
        liveTrackTxt.setOnClickListener(new View.OnClickListener() {
            // Same checks and outcomes as the first menu button, for taps on its label.
            @Override
            public void onClick(View view) {
                animatebackward();
                if (Build.VERSION.SDK_INT >= 19) {

                    if (NourishPreferences.getUserCurrentWeight(activityContext) != -1 && NourishPreferences.getUserHeight(activityContext) != -1 &&
                            NourishPreferences.getUserGender(activityContext) != -1 && !NourishPreferences.getUserDOB(activityContext).equalsIgnoreCase("")) {
                        Intent intent = new Intent(activityContext, NourishCoinMainActivity.class);
                        startActivity(intent);
                    } else {
                        ToastHelper.showLongMessage(getActivity().getApplicationContext(), "try again later");
                        updateCaloriesGoal(true);
                    }

                } else {
                    ToastHelper.showLongMessage(activityContext, "This device is not support this feature");
                    NourishEvent.getInstance().LiveTrackingNotSupport(mFirebaseAnalytics, NourishPreferences.getUserId(activityContext), Utils.getDeviceName());
                }

            }
        });


        //set Click listener for addActivityTxt button
        addActivityTxt.setOnClickListener(new View.OnClickListener() {
            // Closes the menu and opens the custom-activity screen with no extras, which is the
            // add case. The update path in the adapter passes an "activity_id" extra instead.
            @Override
            public void onClick(View view) {
                animatebackward();
                Intent intent = new Intent(activityContext, AddCustomActivity.class);
                startActivity(intent);
            }
        });

        //set Click listener for fabItem2 button
        fabItem2.setOnClickListener(new View.OnClickListener() {
            // Same action as the add-activity label, for taps on the second menu button.
            @Override
            public void onClick(View view) {
                animatebackward();
                Intent intent = new Intent(activityContext, AddCustomActivity.class);
                startActivity(intent);
            }
        });

        // What disconnect does depends on the source index stored in preferences.
        disconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnect();
            }
        });

        // The connect button is visible only when no source is stored; refreshLayout swaps it with
        // the disconnect button.
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, ConnectAppDeviceActivity.class);
                startActivity(intent);
            }
        });


        // A growing scrollY means the user scrolled down, so the button hides. Any other change,
        // including equal offsets, shows it again. setClickable follows visibility so the hidden
        // button cannot take taps.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    fab.hide();
                    fab.setClickable(false);
                } else {
                    fab.show();
                    fab.setClickable(true);
                }
            }
        });
    }

    /**
     * Inner, non-static class so it can call the fragment's startActivity, getActivity, getContext
     * and updateActivityTab. It keeps the list it was given rather than a copy, so row positions
     * always refer to activityListArray.
     */
    public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.MyViewHolder> {
        private Context context;
        private List<Activity> activitylist;

        /**
         * The remove icon opens the row's popup menu. getAdapterPosition is read at click time, so
         * it reflects the row's current position. It can be RecyclerView.NO_POSITION, which is -1
         * and so matches the -1 check in the menu listener.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView activityIconeIV, removeActivityIV;
            public TextView activtyNameTV, distanceDateTV, durationTV, timeTV;

            public MyViewHolder(View view) {
                super(view);
                activityIconeIV = (ImageView) view.findViewById(R.id.icon);
                activtyNameTV = (TextView) view.findViewById(R.id.title);
                distanceDateTV = (TextView) view.findViewById(R.id.didtance_date);
                durationTV = (TextView) view.findViewById(R.id.duration);
                timeTV = (TextView) view.findViewById(R.id.time);
                removeActivityIV = (ImageView) view.findViewById(R.id.remove_activity);

                removeActivityIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupMenu(removeActivityIV, getAdapterPosition());
                    }
                });
            }
        }

        /**
         * Position of the row whose popup menu was opened last. It is shared by every popup and
         * read later by the menu and delete dialog callbacks; -1 means no valid row.
         */
        int itemPosition = -1;

        public ActivityAdapter(Context context, List<Activity> activitylist) {
            this.context = context;
            this.activitylist = activitylist;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_activity_item, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * The distance part appears only when the distance is non-null and parses above zero. For
         * example, "2.5" gives "2.5 km " followed by the date, while "0" or null leaves just a
         * space before the date. The stored time is converted from 24-hour text to 12-hour text
         * with AM/PM.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Activity activity = activitylist.get(position);
            String distanceDateStr = (activity.activityDistance != null && !(Float.valueOf(String.valueOf(activity.activityDistance)) <= 0) ? activity.activityDistance + " km" : "") + " " + StringUtil.getDateString(activity);

            holder.activityIconeIV.setImageDrawable(ImageUtil.getActivityIcon(activity.activityName, ActivityFragment.this.activityContext));
            holder.activityIconeIV.setBackground(ImageUtil.getActivityIconBackground(activity.activityName, ActivityFragment.this.activityContext));
            holder.activtyNameTV.setText(StringUtil.getActivityName(activity));
            holder.distanceDateTV.setText(distanceDateStr);
            holder.durationTV.setText(StringUtil.getDurationString(activity));
            holder.timeTV.setText(String.valueOf(DateFormatOperation.converDateTimeFormat(activity.time, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM)));
        }

        @Override
        public int getItemCount() {
            return activitylist.size();
        }

        /**
         * The position is stored before the menu is shown, because the menu listener receives only
         * the MenuItem.
         */
        private void showPopupMenu(View view, int position) {
            this.itemPosition = position;
            // inflate menu
            PopupMenu popup = new PopupMenu(getActivity(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_activity, popup.getMenu());
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
            popup.show();
        }

        /**
         * Click listener for popup menu items
         */
        class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

            /**
             * Carries no state of its own; it reads itemPosition and activitylist from the
             * enclosing adapter.
             */
            public MyMenuItemClickListener() {
            }

            /**
             * Update opens the custom-activity screen with the row's id under "activity_id".
             * Delete asks for confirmation first. Both return true to consume the click; any other
             * item returns false.
             */
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_update:

                        if (itemPosition != -1) {

                            long id = activitylist.get(itemPosition).getId();
                            Intent intent = new Intent(getActivity(), AddCustomActivity.class);
                            intent.putExtra("activity_id", id);
                            startActivity(intent);
                        }
                        return true;

                    case R.id.action_delete:
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle("Delete Activity");
                        alertDialogBuilder.setMessage("Are you surely want to delete?");
                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // itemPosition is read again when Yes is pressed, not when the
                                // dialog opened. The record's delete() runs before it is removed
                                // from the list. updateActivityTab then reloads the day's list and
                                // recomputes the calories.
                                if (itemPosition != -1) {

                                    activitylist.get(itemPosition).delete();
                                    activitylist.remove(itemPosition);
                                    notifyDataSetChanged();

                                    updateActivityTab();
                                }
                            }
                        });

                        alertDialogBuilder.setNegativeButton("No", null);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        return true;
                }
                return false;
            }
        }
    }

    /**
     * A complete profile means weight, height and gender are not -1 and the date of birth is not
     * empty, the same test used throughout this class. When it passes, the prompt is hidden;
     * otherwise the profile screen opens.
     */
    private void openProfileUpdateActivity() {
        if (NourishPreferences.getUserCurrentWeight(activityContext) != -1 && NourishPreferences.getUserHeight(activityContext) != -1 &&
                NourishPreferences.getUserGender(activityContext) != -1 && !NourishPreferences.getUserDOB(activityContext).equalsIgnoreCase("")) {
            profileUpdateLy.setVisibility(View.GONE);

        } else {
            Intent personalInformationActivity = new Intent(activityContext, PersonalInformationActivity.class);
            startActivity(personalInformationActivity);
        }
    }

    /**
     * The flag b is true only from the two live-tracking taps; it decides whether an offline
     * device also opens the profile screen. On the online path, a successful reply, an error and a
     * parse failure all end in validPersonalData, which hides the prompt only if the profile
     * became complete.
     */
    private void updateCaloriesGoal(boolean b) {
        if (NourishPreferences.getUserCurrentWeight(activityContext) != -1 && NourishPreferences.getUserHeight(activityContext) != -1 &&
                NourishPreferences.getUserGender(activityContext) != -1 && !NourishPreferences.getUserDOB(activityContext).equalsIgnoreCase("")) {
            validPersonalData();
        } else {
            profileUpdateLy.setVisibility(View.VISIBLE);
            if (Utils.isDeviceConnectedToInternet(getActivity().getApplicationContext())) {
                // Posts the clinic id, SID and device id as form fields. A reply of
                // {"status":true,"response":{"client_details":{...}}} fills preferences from its
                // dob, gender, height.value and weight.value. A status of false stores nothing and
                // leaves the prompt visible. A missing key throws JSONException, which is caught
                // below.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/nourish_clinic/apps/user/get_user_info_detail",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, response);
                                try {
                                    JSONObject responseObject = new JSONObject(response);

                                    boolean status = responseObject.getBoolean("status");

                                    if (status) {
                                        JSONObject responseJson = responseObject.getJSONObject("response");

                                        if (responseJson != null) {

                                            JSONObject client_details = responseJson.getJSONObject("client_details");

                                            JSONObject heightJson = client_details.getJSONObject("height");
                                            JSONObject weightJson = client_details.getJSONObject("weight");

                                            String dob = client_details.getString("dob");
                                            String gender = client_details.getString("gender");

                                            String heightStr = "";
                                            String weightStr = "";

                                            if (heightJson != null)
                                                heightStr = heightJson.getString("value");

                                            if (weightJson != null)
                                                weightStr = weightJson.getString("value");

                                            if (!StringUtil.isNullOrEmpty(dob))
                                                NourishPreferences.saveUserDOB(activityContext, dob);

                                            if (!StringUtil.isNullOrEmpty(gender))
                                                NourishPreferences.saveUserGender(activityContext, gender.equalsIgnoreCase("female") ? 0 : 1);

                                            if (!StringUtil.isNullOrEmpty(heightStr))
                                                NourishPreferences.saveUserHeight(activityContext, Float.valueOf(heightStr));

                                            if (!StringUtil.isNullOrEmpty(weightStr))
                                                NourishPreferences.saveUserCurrentWeight(activityContext, Float.valueOf(weightStr));

                                            validPersonalData();
                                        }
                                    }

                                } catch (JSONException e) {
                                    validPersonalData();
                                    Log.d(TAG, e.toString());

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        validPersonalData();
                        Log.d(TAG, error.toString());

                    }
                }) {
                    // Sent as the form-encoded POST body; the values are read from preferences
                    // when Volley builds the request.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("clinic_id", NourishPreferences.getUserId(getActivity().getApplicationContext()));
                        params.put("SID", NourishPreferences.getSID(getActivity().getApplicationContext()));
                        params.put("device_id", Utils.getAndroidId(getActivity().getApplicationContext()));
                        return params;
                    }

                    // Returns the default headers unchanged.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String, String> params = super.getHeaders();
                        return params;
                    }
                };
                // The tag lets onDestroy cancel this request before the reply reaches a detached
                // fragment.
                stringRequest.setTag(TAG);
                NetworkSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);

            } else {
                ToastHelper.showLongMessage(getActivity().getApplicationContext(), "Please check your internet connection");
                if (b)
                    openProfileUpdateActivity();
            }

        }
    }

    /**
     * Goal = calories burned at MET 4 for the stored activity duration, with BMR from weight,
     * height, age and gender. The duration is divided by 60 as a float, so 45 gives 0.75 hours.
     * updateActivityTab then redraws the total and ring against the new goal. With an incomplete
     * profile the goal keeps its previous value and the prompt stays visible.
     */
    private void validPersonalData() {
        if (NourishPreferences.getUserCurrentWeight(activityContext) != -1 && NourishPreferences.getUserHeight(activityContext) != -1 &&
                NourishPreferences.getUserGender(activityContext) != -1 && !NourishPreferences.getUserDOB(activityContext).equalsIgnoreCase("")) {
            CALORIES_GOAL = CalculationUtil.calculateBurnsCalories(CalculationUtil.calculateBMR(NourishPreferences.getUserCurrentWeight(activityContext),
                    NourishPreferences.getUserHeight(activityContext),
                    TimeUtil.calculateAge(NourishPreferences.getUserDOB(activityContext)),
                    NourishPreferences.getUserGender(activityContext))
                    , ActivityFragment.MODERATE_INTENSITY_MET, (float) NourishPreferences.getActivityDuration(getActivity()) / 60);


            updateActivityTab();
            profileUpdateLy.setVisibility(View.GONE);
        } else {
            profileUpdateLy.setVisibility(View.VISIBLE);
        }
    }

    public void addActivity(Activity activity) {


    }

    /**
     * Rotates the button and fades in both item rows and the overlay. They become VISIBLE only
     * when the fade-in ends, in onAnimationEnd.
     */
    private void animateforward() {
        fab.startAnimation(forwardRotateFabAnim);
        fab1Layout.startAnimation(showLayoutAnim);
        fab2Layout.startAnimation(showLayoutAnim);
        transperentView.startAnimation(showLayoutAnim);
        show = !show;

    }

    /**
     * Rotates the button back and fades out each row with its own animation. The overlay is not
     * animated; onAnimationEnd makes it INVISIBLE along with the rows.
     */
    private void animatebackward() {
        fab.startAnimation(reverseRotateFabAnim);
        fab1Layout.startAnimation(hideLayoutAnim1);
        fab2Layout.startAnimation(hideLayoutAnim2);
        show = !show;

    }


    /**
     * Dispatches on the stored source index. -1, or any value other than 0, 1 or 2, matches no
     * case and does nothing.
     */
    private void disconnect() {
        int connectedDevice = NourishPreferences.getConnectedDevice(getContext());
        switch (connectedDevice) {
            case 0:
                disconnectFitBit();
                break;
            case 1:
                disconnectGoogleFit();
                break;
            case 2:
                disconnectSamsungHealth();
                break;
        }

    }

    /**
     * With no stored source it shows the connect button, the steps logo and a prompt. Otherwise it
     * shows the disconnect button with the source's logo and name, and starts a step fetch. Fitbit
     * fetches directly, Google Fit fetches only once read and write access to step counts is
     * granted, and Samsung Health only gets its label.
     */
    private void refreshLayout() {
        if (NourishPreferences.getConnectedDevice(getContext()) != -1) {
            disconnectBtn.setVisibility(View.VISIBLE);
            connectBtn.setVisibility(View.GONE);
            int connectedDevice = NourishPreferences.getConnectedDevice(getContext());
            switch (connectedDevice) {
                case 0:
                    logo.setImageResource(R.drawable.fitbit);
                    connectedappname.setText(FITBIT);
                    getFitBitData();
                    break;
                case 1:
                    logo.setImageResource(R.drawable.google_health);
                    connectedappname.setText(GOOGLE_FIT);
                    FitnessOptions fitnessOptions = FitnessOptions.builder()
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                            .build();
                    // Without those permissions, the request is made with this fragment, so the
                    // result returns to onActivityResult here with request code 1 and no fetch
                    // happens this time.
                    if (!GoogleSignIn.hasPermissions(
                            GoogleSignIn.getLastSignedInAccount(activityContext), fitnessOptions)) {
                        GoogleSignIn.requestPermissions(
                                this,
                                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                                GoogleSignIn.getLastSignedInAccount(activityContext),
                                fitnessOptions);
                    } else {
                        getGoogleFitData();
                    }
                    break;
                case 2:
                    logo.setImageResource(R.drawable.samsung_icon);
                    connectedappname.setText(SAMSUNG_HEALTH);
                    break;

                default:
                    break;
            }

        } else {
            logo.setImageResource(R.drawable.steps);
            disconnectBtn.setVisibility(View.GONE);
            connectBtn.setVisibility(View.VISIBLE);
            connectedappname.setText(activityContext.getResources().getString(R.string.connect_to_other_apps_or_devices));
        }
    }

    /**
     * A granted request stores Google Fit (1) as the source. Any other result stores -1, so the
     * next refreshLayout shows the connect button. The fetch itself is left to refreshLayout,
     * which onResume runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GOOGLE_FIT_PERMISSIONS_REQUEST_CODE:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    ToastHelper.showLongMessage(activityContext, "Nourish is successfully connected to Google Fit application.");
                    NourishPreferences.setConnectedDevice(activityContext, 1);

                } else {
                    NourishPreferences.setConnectedDevice(activityContext, -1);

                }
                break;
        }
    }

    /**
     * Preferences and the layout are reset before the asynchronous Google calls, so the screen
     * shows the disconnected state whatever those calls return. Revoking access and signing out
     * run only when a signed-in account exists. The sign-out completion only logs.
     */
    private void disconnectGoogleFit() {
        NourishPreferences.setConnectedDevice(getContext(), -1);
        refreshLayout();
        Fitness.getConfigClient(activityContext, GoogleSignIn.getLastSignedInAccount(activityContext)).disableFit();
        if (GoogleSignIn.getLastSignedInAccount(activityContext) != null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activityContext, gso);
            mGoogleSignInClient.revokeAccess();
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d("sign", "Out");
                        }
                    });
        }
    }

    /**
     * Clearing the stored client id and token makes getFitBitData send nothing until the user
     * connects again.
     */
    private void disconnectFitBit() {
        NourishPreferences.setConnectedDevice(getContext(), -1);
        NourishPreferences.saveFitBitClientID(getContext(), "");
        NourishPreferences.saveFitBitAccesstoken(getContext(), "");
        refreshLayout();
    }

    private void disconnectSamsungHealth() {
        NourishPreferences.setConnectedDevice(getContext(), -1);
        refreshLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The profile request's reply would reach a fragment with no activity. The request is
        // sent again when the screen is next created without a stored profile.
        NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
    }

    /**
     * A request is sent only when both the stored client id and the token are non-empty. It asks
     * for steps with the stored current date as both start and end of the range. The token goes as
     * the Authorization header exactly as stored. A 401 reply disconnects Fitbit; other errors are
     * ignored.
     */
    private void getFitBitData() {

        Utils.isDeviceConnectedToInternet(getContext());
        final String clientID = NourishPreferences.getFitBitClientID(getContext());
        final String authorization_Header = NourishPreferences.getFitBitAccesstoken(getContext());

        if (!clientID.equalsIgnoreCase("")
                && !authorization_Header.equalsIgnoreCase("")) {

            DecimalFormat sdf = new DecimalFormat("00");
            Calendar cal = Calendar.getInstance();
            String date = String.valueOf(sdf.format(cal.get(Calendar.DAY_OF_MONTH)));
            String year = String.valueOf(sdf.format(cal.get(Calendar.MONTH) + 1));
            Log.d(String.valueOf(cal.get(Calendar.YEAR)), date + year);


            // The same date is used twice, so the range covers one day.
            String url = "https://api.fitbit.com/1/user/" + clientID + "/activities/steps/date/" + NourishPreferences.getCurrentDate(activityContext) + "/" + NourishPreferences.getCurrentDate(activityContext) + ".json";


            // Unlike the profile and sync requests, this one carries no tag, so the cancel in
            // onDestroy does not cover it.
            JsonObjectRequest obreq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("response", response.toString());

                    handleFitBitResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError response) {
                    // networkResponse is null when no HTTP reply arrived, such as on a timeout,
                    // and that case is skipped.
                    if (response.networkResponse != null) {
                        switch (response.networkResponse.statusCode) {
                            case 401:
                                showFitBitError();
                                break;
                        }
                    }
                }
            }) {

                /** Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A fresh map holding only the Authorization header replaces the defaults.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", authorization_Header);
                    return headers;
                }

            };

            NetworkSingleton.getInstance(activityContext).addToRequestQueue(obreq);
        }

    }

    /**
     * Disconnects only if Fitbit is still the stored source, so a source chosen in the meantime is
     * left alone. The stored client id and token are kept.
     */
    private void showFitBitError() {
        if (NourishPreferences.getConnectedDevice(getContext()) == 0) {
            NourishPreferences.setConnectedDevice(getContext(), -1);
            refreshLayout();
        }

    }

    /**
     * Each entry's string "value" is parsed as a long and stored as Fitbit (type 0) steps for the
     * current date. For example, {"activities-steps":[{"value":"8421"}]} shows and saves 8421.
     * With several entries, each one overwrites the display and the same row in turn. A JSON error
     * is only printed.
     */
    private void handleFitBitResponse(JSONObject response) {
        JSONArray arr = null;
        try {
            arr = response.getJSONArray("activities-steps");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = (JSONObject) arr.get(i);
                String availbleStepsCount = (String) jsonObject.get("value");

                if (!StringUtil.isNullOrEmpty(availbleStepsCount))
                    updateAvailbleStepsInDatabase(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getUserId(activityContext), 0, Long.parseLong(availbleStepsCount));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs; visibility changes happen when an animation ends.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(hideLayoutAnim1)) {
            Log.d(TAG, "onAnimationStart: hideLayoutAnim1");

        }
        if (animation.equals(hideLayoutAnim2)) {
            Log.d(TAG, "onAnimationStart: hideLayoutAnim2");

        }
    }

    /**
     * Either fade-out ending hides both rows, both buttons, both labels and the overlay. Both are
     * started together, so this work runs twice with the same result. INVISIBLE keeps the rows'
     * layout space. The fade-in ending makes the same views visible again.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(hideLayoutAnim1)) {

            fab1Layout.setVisibility(View.INVISIBLE);
            fab2Layout.setVisibility(View.INVISIBLE);

            fabItem1.hide();
            fabItem2.hide();
            liveTrackTxt.setVisibility(View.INVISIBLE);
            addActivityTxt.setVisibility(View.INVISIBLE);
            transperentView.setVisibility(View.INVISIBLE);

        }
        if (animation.equals(hideLayoutAnim2)) {

            fab1Layout.setVisibility(View.INVISIBLE);
            fab2Layout.setVisibility(View.INVISIBLE);

            fabItem1.hide();
            fabItem2.hide();
            liveTrackTxt.setVisibility(View.INVISIBLE);
            addActivityTxt.setVisibility(View.INVISIBLE);
            transperentView.setVisibility(View.INVISIBLE);
        }

        if (animation.equals(showLayoutAnim)) {
            fab1Layout.setVisibility(View.VISIBLE);
            fab2Layout.setVisibility(View.VISIBLE);

            fabItem1.show();
            fabItem2.show();
            liveTrackTxt.setVisibility(View.VISIBLE);
            addActivityTxt.setVisibility(View.VISIBLE);
            transperentView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Loads the activities for the stored current date and diet id, refills the shared list, and
     * sums estimated calories. Each activity contributes only when BMR, its MET and its duration
     * are all positive. The total is shown as text against CALORIES_GOAL and as a percentage on
     * the ring.
     */
    public void updateActivityTab() {

        NourishPreferences.getActivityDuration(getActivity());
        List<Activity> activityList = Activity.getActivityListWithDate(NourishPreferences.getCurrentDate(getActivity()), NourishPreferences.getDietId(getActivity()));
        int totalCalroiesBurn = 0;
        // The list is cleared and refilled in place, not replaced, because the adapter holds this
        // same list object. A day with no activities leaves it empty.
        activityListArray.clear();

        // A null or empty result leaves the list empty and the total at zero.
        if (activityList != null && activityList.size() > 0) {
            int BMR = 0;

            // BMR stays 0 for an incomplete profile, which makes the guard below skip every
            // activity, so the total reads zero.
            if (NourishPreferences.getUserCurrentWeight(activityContext) != -1 && NourishPreferences.getUserHeight(activityContext) != -1 &&
                    NourishPreferences.getUserGender(activityContext) != -1 && !NourishPreferences.getUserDOB(activityContext).equalsIgnoreCase("")) {
                BMR = CalculationUtil.calculateBMR(NourishPreferences.getUserCurrentWeight(activityContext),
                        NourishPreferences.getUserHeight(activityContext),
                        TimeUtil.calculateAge(NourishPreferences.getUserDOB(activityContext)),
                        NourishPreferences.getUserGender(activityContext));
            }

            // Every activity is added to the shared list, including ones that contribute no
            // calories.
            Iterator activityitr = activityList.iterator();
            while (activityitr.hasNext()) {
                Activity activity = (Activity) activityitr.next();
                activityListArray.add(activity);

                // activityDuration is divided by 60 to give hours; for example, 90 gives 1.5.
                double duration = (double) activity.activityDuration / 60; //duration in hours
                String level = activity.activityLevel == null ? "" : activity.activityLevel;
                // A null type becomes -1. Any other value must parse as an integer.
                int activityType = activity.activityType == null ? -1 : Integer.valueOf(activity.activityType);

                // A null distance counts as 0, which sends Running, Walking and Cycling to the
                // level-based branch.
                double distance = activity.activityDistance != null ? Double.valueOf(activity.activityDistance) : 0;

                float activityMET = 0;

                // Order matters. Type 3 uses the walking MET by level whatever the name. Swimming,
                // Spot Jogging and Aerobics are matched by name next. Running, Walking and Cycling
                // prefer a MET from speed (distance and hours) when a distance exists, and
                // otherwise use the level. Any other name, or an empty level with no distance,
                // keeps MET 0 and adds nothing.
                if (activityType == 3) {
                    activityMET = Walking.getMet(level);
                } else if (activity.activityName.equalsIgnoreCase("Swimming")) {
                    activityMET = Swimming.getMet(level);
                } else if (activity.activityName.equalsIgnoreCase("Spot Jogging")) {
                    if (level.equalsIgnoreCase("Vigorous")) {
                        activityMET = 8.0f;
                    } else {
                        activityMET = 7.0f;
                    }
                } else if (activity.activityName.equalsIgnoreCase("Aerobics")) {
                    if (level.equalsIgnoreCase("Low Impact")) {
                        activityMET = 5.0f;
                    } else {
                        activityMET = 9.0f;
                    }
                } else if (distance > 0) {

                    if (activity.activityName.equalsIgnoreCase("Running")) {
                        activityMET = Running.getMet(CalculationUtil.getSpeedKph(distance, Double.valueOf(duration)));
                    } else if (activity.activityName.equalsIgnoreCase("Walking")) {
                        activityMET = Walking.getMet(CalculationUtil.getSpeedKph(distance, Double.valueOf(duration)));
                    } else if (activity.activityName.equalsIgnoreCase("Cycling")) {
                        activityMET = Cycling.getMet(CalculationUtil.getSpeedKph(distance, Double.valueOf(duration)));
                    }
                } else if (!TextUtils.isEmpty(level)) {
                    if (activity.activityName.equalsIgnoreCase("Running")) {
                        activityMET = Running.getMet(level);
                    } else if (activity.activityName.equalsIgnoreCase("Walking")) {
                        activityMET = Walking.getMet(level);
                    } else if (activity.activityName.equalsIgnoreCase("Cycling")) {
                        activityMET = Cycling.getMet(level);
                    }

                }
                // The guard also keeps zero-length activities and unmatched names out of the
                // total.
                if (BMR > 0 && activityMET > 0 && duration > 0) {
                    int calroiesBurn = CalculationUtil.calculateBurnsCalories(BMR, activityMET, duration);
                    totalCalroiesBurn = totalCalroiesBurn + calroiesBurn;
                }
            }
        }

        // Formats the burned total against the current goal.
        String calioriesGoalStr = ActivityGoalUtil.getActivityCaloriesBurnGoalString(totalCalroiesBurn, CALORIES_GOAL);

        caloriesBurnTV.setText(calioriesGoalStr);
        // Integer arithmetic: 250 burned of a 500 goal gives 250 * 100 / 500 = 50. Fractions are
        // dropped, and a total above the goal gives more than 100.
        caloriesProgressBar.setProgress(totalCalroiesBurn * 100 / CALORIES_GOAL);

    }

    /**
     * Reads one day of steps, from 00:00:00 to 23:59:59 of the stored current date. It aggregates
     * the estimated_steps stream derived by Google Play services into one-day buckets. The sum
     * over all returned data sets is saved as the Google Fit (type 1) count. A failure is only
     * logged.
     */
    private void getGoogleFitData() {

        // If either date string fails to parse, the null check below skips the read entirely.
        Date endDate = DateFormatOperation.getDateFromString(NourishPreferences.getCurrentDate(MyApplication.getInstance()) + " " + "23:59:59", DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS);
        Date startDate = DateFormatOperation.getDateFromString(NourishPreferences.getCurrentDate(MyApplication.getInstance()) + " " + "00:00:00", DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS);


        if (endDate != null && startDate != null) {
            long endTime = endDate.getTime();
            long startTime = startDate.getTime();

            // Aggregating this derived stream gives the step total Google Fit itself reports,
            // rather than raw readings from one sensor.
            DataSource dataSource = new DataSource.Builder()
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(DataSource.TYPE_DERIVED)
                    .setStreamName("estimated_steps")
                    .setAppPackageName("com.google.android.gms")
                    .build();

            // bucketByTime of one day over a one-day window normally yields one bucket.
            DataReadRequest readRequest = new DataReadRequest.Builder()
                    .aggregate(dataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .bucketByTime(1, TimeUnit.DAYS)
                    .build();

            // The client is built from the application instance, but the success callback writes
            // to this fragment's step views.
            Fitness.getHistoryClient(MyApplication.getInstance(), GoogleSignIn.getLastSignedInAccount(MyApplication.getInstance()))
                    .readData(readRequest)
                    .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                        @Override
                        public void onSuccess(DataReadResponse dataReadResponse) {
                            // Use response data here
                            Log.e("success", "OnSuccess");
                            // Buckets with no data sets are skipped. The sets of all remaining
                            // buckets are gathered into one list before summing.
                            List<Bucket> buckets = dataReadResponse.getBuckets();
                            Log.d("Size", String.valueOf(buckets.size()));
                            List<DataSet> dataSets = new ArrayList<>();
                            for (int i = 0; i < buckets.size(); i++) {
                                if (buckets.get(i).getDataSets().size() > 0)
                                    dataSets.addAll(buckets.get(i).getDataSets());
                            }
                            // Each set adds the value dumpDataSet returns; an empty set adds 0.
                            int total = 0;
                            for (int j = 0; j < dataSets.size(); j++) {
                                total += dumpDataSet(dataSets.get(j), j);
                            }
                            // A total of 0 is still stored and shown, replacing any earlier count
                            // for that date.
                            updateAvailbleStepsInDatabase(NourishPreferences.getCurrentDate(activityContext), NourishPreferences.getUserId(activityContext), 1, total);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Do error handling here
                            Log.d("Exception", e.getMessage());
                        }
                    }).addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {
                @Override
                public void onComplete(@NonNull Task<DataReadResponse> task) {
                }
            });

        }

    }

    /**
     * Logs every data point's type, start, end and fields. It returns the int value of the last
     * field read from the last point, not a sum. An empty set returns 0. The second argument is
     * not read.
     */
    private int dumpDataSet(DataSet dataSet, int activeDays) {
        Log.e("History", "Data returned for Data type: " + dataSet.getDataType().getName());
        DateFormat dateFormat = DateFormat.getDateInstance();
        DateFormat timeFormat = DateFormat.getTimeInstance();

        // An empty data set has no points to log, so it returns 0 at once.
        if (dataSet.isEmpty()) {
            return 0;
        }
        // Overwritten on every field, so only the last value survives.
        int av = 0;
        for (DataPoint dp : dataSet.getDataPoints()) {
            Log.e("History", "Data point:");
            Log.e("History", "\tType: " + dp.getDataType().getName());
            Log.e("History", "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + timeFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            Log.e("History", "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)) + " " + timeFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            for (Field field : dp.getDataType().getFields()) {
                Log.e("History", "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));
                // asInt reads the field as an integer.
                av = dp.getValue(field).asInt();
                Log.d("total", String.valueOf(av));
            }
        }
        return av;
    }

    /**
     * Shows the count against a fixed 10000-step target. The percentage uses long arithmetic
     * before the cast, so 8421 gives 84. Then it records the count and starts a sync.
     */
    private void updateAvailbleStepsInDatabase(String date, String mUserID, int deviceType, long totalSteps) {
        userSteps.setText(String.valueOf(totalSteps) + "  out of 10000 steps");
        // Dividing by 10000 drops the remainder, so the ring moves in whole percents.
        stepsProgressBar.setProgress((int) (totalSteps * 100 / 10000));

        String device = getDeviceName(deviceType);
        List<PedometerSteps> pedometerSteps = PedometerSteps.getPedoStepsForDate(date, mUserID);
        Boolean shouldInsert = true;

        // Among the stored rows for this date and user, a row whose device name matches the source
        // gets the new count and status 1. Rows from other sources get status 0, which marks one
        // source as active for the day. Every row is saved either way.
        if (pedometerSteps != null && pedometerSteps.size() > 0) {


            for (PedometerSteps pedometerStep : pedometerSteps) {

                // The match ignores case, using the names from getDeviceName.
                if (pedometerStep.getDeviceName().equalsIgnoreCase(device)) {
                    pedometerStep.setSteps(totalSteps);
                    pedometerStep.setStatus(1);
                    shouldInsert = false;
                } else {
                    pedometerStep.setStatus(0);
                }
                pedometerStep.save();
            }
        }

        // With no matching row, a new one is inserted with status 1 and false as its final
        // constructor argument.
        if (shouldInsert) {
            PedometerSteps pedometerSteps1 = new PedometerSteps(mUserID, date, device, deviceType, totalSteps, 1, false);
            pedometerSteps1.save();
        }

        // Runs on every update, including a count of 0.
        syncPedoStepsData(MyApplication.getInstance());

    }

    /**
     * Does nothing offline. It sends every row getAllSyncAvailablePedoSteps returns for the user
     * as one JSON document in the "data" form field. When the server answers status true, it marks
     * the rows from a second query as synced.
     */
    private void syncPedoStepsData(Context context) {

        boolean isDeviceConnectedToInternet = Utils.isDeviceConnectedToInternet(context);
        if (!isDeviceConnectedToInternet) {
            return;
        }


        // Only a null result skips the request. An empty list still posts an empty steps_data
        // array.
        List<PedometerSteps> pedoStepList = PedometerSteps.getAllSyncAvailablePedoSteps(NourishPreferences.getUserId(context));
        if (pedoStepList != null) {
            // Final so the anonymous getParams below can read it. A JSONException leaves it partly
            // filled, and it is still sent.
            final JSONObject mainJsonObject = new JSONObject();
            try {
                JSONArray stepsArraysArray = new JSONArray();
                for (PedometerSteps pedometerSteps : pedoStepList) {
                    JSONObject stepsJsonObject = new JSONObject();
                    stepsJsonObject.put("date", pedometerSteps.getDate());
                    stepsJsonObject.put("application_name", pedometerSteps.getDeviceName());
                    stepsJsonObject.put("application_type", pedometerSteps.getDeviceType());
                    stepsJsonObject.put("status", pedometerSteps.getStatus());
                    stepsJsonObject.put("steps", pedometerSteps.getSteps());
                    stepsJsonObject.put("calories", 0);
                    stepsArraysArray.put(stepsJsonObject);
                }
                mainJsonObject.put("sync_time", DateFormatOperation.getDateTime(DateFormatOperation.DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS));
                mainJsonObject.put("steps_data", stepsArraysArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Body fields: clinic_id, SID, device_id and data. data holds {"sync_time":...,
            // "steps_data":[{"date","application_name","application_type","status","steps","calories":0},
            // ...]}.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/nourish_clinic/apps/activity/sync_pedometer_steps_data",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            try {
                                JSONObject responseObject = new JSONObject(response);

                                // A missing or non-boolean status throws JSONException and is only
                                // logged. No row is marked synced then, so the same rows are
                                // offered again on the next sync.
                                boolean status = responseObject.getBoolean("status");
                                if (status) {
                                    // The rows are queried again here instead of reusing the list
                                    // that was sent.
                                    List<PedometerSteps> pedoStepList = PedometerSteps.getAllSyncAvailablePedoSteps(NourishPreferences.getUserId(context));
                                    for (PedometerSteps pedometerSteps : pedoStepList) {
                                        pedometerSteps.setSynced(true);
                                        pedometerSteps.save();
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, error.toString());

                }
            }) {
                //This is for Headers //
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Returns the default headers unchanged.
                    Map<String, String> params = super.getHeaders();
                    return params;
                }

                // Reads the context parameter, not the fragment, so the values can be built
                // without the fragment.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("clinic_id", NourishPreferences.getUserId(context));
                    params.put("SID", NourishPreferences.getSID(context));
                    params.put("device_id", Utils.getAndroidId(context));
                    params.put("data", String.valueOf(mainJsonObject.toString()));
                    return params;
                }

            };

            // Tagged with TAG so onDestroy cancels a sync still in flight.
            stringRequest.setTag(TAG);
            NetworkSingleton.getInstance(context).addToRequestQueue(stringRequest);
        }

    }


    /**
     * Maps the source index used in preferences and in PedometerSteps to its stored device name.
     * Any other index gives "UNKNOWN".
     */
    private String getDeviceName(int id) {

        switch (id) {

            case 0:
                return FITBIT;
            case 1:
                return GOOGLE_FIT;
            case 2:
                return SAMSUNG_HEALTH;
        }
        return "UNKNOWN";
    }


}
