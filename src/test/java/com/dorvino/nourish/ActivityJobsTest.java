/*
 * Robolectric tests that drive the activity features end to end. Each test logs in with
 * loginToMainScreen, opens the activity diary or live tracking from the drawer, and builds every
 * next screen or service from the intent the previous one started, because Robolectric only
 * records started activities and services and does not launch them. The checks read stored rows,
 * preferences, shown text and the test server's store. The helpers below share the shadowed system
 * services: openLiveTracking fits the device with GPS and a step sensor, startTracking runs Start,
 * the countdown and the service in that order, and walk, jolt and accel feed fixes and sensor
 * events to the running service.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.activitydiary.AddCustomActivity;
import com.dorvino.nourish.controller.activities.activitydiary.ConnectAppDeviceActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.ActivityGoalSettingActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.NourishCoinMainActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.ResultActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.StepCountDownActivity;
import com.dorvino.nourish.controller.fragments.ActivityFragment;
import com.dorvino.nourish.model.provider.Activity;
import com.dorvino.nourish.model.provider.PedometerSteps;
import com.dorvino.nourish.model.provider.TrackingActivtyEntity;
import com.dorvino.nourish.model.provider.TrackingLocationModel;
import com.dorvino.nourish.model.service.TrackingService;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.stubserver.Store;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** From the start: the activity diary, step sources, live tracking, the goal and NourishCoin. */
public class ActivityJobsTest extends AppTest {

    /**
     * The Robolectric application: its shadow holds granted permissions and started intents, and
     * the tests set and read its preferences and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manualActivityIsLoggedEditedAndDeletedOnTheActivityTab() {
        MainScreenActivity main = loginToMainScreen();
        ActivityFragment tab = openActivityTab(main);
        // fab opens the floating menu and fab2 asks main to start AddCustomActivity;
        // waitForStarted hands back that intent, so the screen is built as the app would have
        // started it.
        tab.getView().findViewById(R.id.fab).performClick();
        tab.getView().findViewById(R.id.fab2).performClick();
        AddCustomActivity add = Robolectric.buildActivity(AddCustomActivity.class, waitForStarted(main)).setup().get();
        ((Spinner) add.findViewById(R.id.days_activity)).setSelection(1);          // Walking
        // Runs the activity spinner's posted selection callback before the level spinner is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) add.findViewById(R.id.days_sub_activity)).setSelection(1);      // Moderate
        add.findViewById(R.id.duration).performClick();
        for (int i = 0; i < 9; i++) {
            ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();   // 9 x 5 min
        }
        // Nine taps of five minutes each make the 45 minutes checked below; ok_duration closes the
        // dialog with that total.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_duration).performClick();
        add.findViewById(R.id.save_user_activity).performClick();
        assertTrue(add.isFinishing());

        // The diary tab is checked after main resumes, when the test expects it to reload the
        // day's rows from the database.
        resume(main);
        List<Activity> rows = Activity.listAll(Activity.class);
        assertEquals(1, rows.size());
        assertEquals("Walking", rows.get(0).activityName);
        assertEquals("Moderate", rows.get(0).activityLevel);
        assertEquals(45, rows.get(0).activityDuration);
        assertTrue(visibleText(tab.getView()).contains("Walking"));

        // edit from the row's menu: a run instead
        rowMenu(tab, 1);
        AddCustomActivity edit = Robolectric.buildActivity(AddCustomActivity.class, waitForStarted(main)).setup().get();
        ((Spinner) edit.findViewById(R.id.days_activity)).setSelection(0);         // Running
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.save_user_activity).performClick();
        resume(main);
        assertEquals("Running", Activity.listAll(Activity.class).get(0).activityName);
        // The duration is still 45 though only the activity was changed, so the edit screen starts
        // from the stored row's values.
        assertEquals(45, Activity.listAll(Activity.class).get(0).activityDuration);
        assertTrue(visibleText(tab.getView()).contains("Running"));

        // delete from the row's menu, confirmed
        rowMenu(tab, 2);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the table and the shown list are checked, so the deletion has to reach the database
        // and the tab's list.
        assertEquals(0, Activity.count(Activity.class));
        assertTrue(!visibleText(tab.getView()).contains("Running"));
    }

    @Test
    public void caloriesBurnedAreShownAgainstTheDailyGoal() {
        MainScreenActivity main = loginToMainScreen();
        ActivityFragment tab = openActivityTab(main);
        // A hidden profile prompt shows that the seeded profile holds what the calorie figure
        // below needs.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.profile_update_ly).getVisibility());
        // a 30 minute moderate walk (MET 3.5 for 0.5 h) against the goal: MET 4 for the plan's 45 minutes
        Activity.saveActivity(NourishPreferences.getUserId(app), NourishPreferences.getDietId(app),
                NourishPreferences.getCurrentDate(app), "Walking", "0", 30, "", "0.0", "Moderate");
        resume(main);
        // The calories per hour are the same on both sides, so the share is about 3.5 × 0.5 h
        // against 4 × 0.75 h, 1.75 / 3 = 58.3 %, shown cut down to 58.
        assertEquals("You have completed 58 % of your daily activity goal!",
                ((TextView) tab.getView().findViewById(R.id.calories_burn_tv)).getText().toString());
        assertTrue(visibleText(tab.getView()).contains("Walking"));

        // the current date moves to the day before, which has no activity, and the tab comes back
        NourishPreferences.saveCurrentDate(app, HomeJobsTest.day(-1));
        resume(main);
        assertTrue(!visibleText(tab.getView()).contains("Walking"));
    }

    @Test
    public void fitbitIsConnectedThroughItsAuthorisationPageAndTheDaysStepsAreShownAndSynced() {
        MainScreenActivity main = loginToMainScreen();
        ActivityFragment tab = openActivityTab(main);
        tab.getView().findViewById(R.id.connect_to_others).performClick();
        ActivityController<ConnectAppDeviceActivity> connect = Robolectric.buildActivity(ConnectAppDeviceActivity.class, waitForStarted(main)).setup();
        // Installing a package named com.android.chrome gives the connect screen a browser to open
        // Fitbit's authorisation page in, and the started intent is checked to target it.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        connect.get().findViewById(R.id.connect_fitbit).performClick();
        Intent tabIntent = shadowOf(connect.get()).getNextStartedActivity();
        assertEquals("com.android.chrome", tabIntent.getPackage());
        assertTrue(tabIntent.getDataString().startsWith("https://www.fitbit.com/oauth2/authorize?response_type=token"));
        assertTrue(tabIntent.getDataString().contains("redirect_uri=app://nourishclinic"));

        // the user signs in on Fitbit's page, which redirects back with the token
        connect.pause().stop()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://nourishclinic#access_token=fitbit-demo-token&user_id=7QX2PL&scope=activity&token_type=Bearer&expires_in=31536000")))
                .restart().resume();
        assertEquals("CONNECTED", ((TextView) connect.get().findViewById(R.id.connect_fitbit)).getText().toString());
        // The connected device is stored as a number: 0 after Fitbit here, 1 after Google Fit in
        // the next test.
        assertEquals(0, NourishPreferences.getConnectedDevice(app));

        connect.get().finish();
        resume(main);
        TextView steps = tab.getView().findViewById(R.id.user_todays_steps);
        // The day's steps arrive off the main thread, so waitFor polls until the tab shows them,
        // then until a pedometer record reaches the server's store for the seeded account.
        waitFor(() -> steps.getText().toString().startsWith("6500"));
        waitFor(() -> !server.store().account(SEED_EMAIL).getRecords(Store.PEDOMETER).isEmpty());
        JsonObject synced = server.store().account(SEED_EMAIL).getRecords(Store.PEDOMETER).get(0);
        assertEquals("Fitbit", synced.get("application_name").getAsString());
        assertEquals(6500, synced.get("steps").getAsInt());
        // The synced record carries the app's current date, the day the tab shows.
        assertEquals(NourishPreferences.getCurrentDate(app), synced.get("date").getAsString());
    }

    @Test
    public void googleFitIsConnectedAndTheDaysStepsAreShownAndSynced() {
        MainScreenActivity main = loginToMainScreen();
        ActivityFragment tab = openActivityTab(main);
        tab.getView().findViewById(R.id.connect_to_others).performClick();
        ConnectAppDeviceActivity connect = Robolectric.buildActivity(ConnectAppDeviceActivity.class, waitForStarted(main)).setup().get();
        // Play services' sign-in, where the user grants the step scopes to her Google account
        GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(new Account(SEED_EMAIL, "com.google"),
                new Scope("https://www.googleapis.com/auth/fitness.activity.read"), new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        // Saving the account with both fitness scopes in Play services' sign-in storage lets
        // GoogleSignIn return it as the last signed-in account, so the app finds the scopes
        // already granted.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        connect.findViewById(R.id.connect_google_fit).performClick();
        // The app starts a sign-in activity; the test answers it with RESULT_OK as if the user had
        // finished signing in, and only then is the device choice saved.
        Intent signIn = shadowOf(connect).getNextStartedActivity();
        shadowOf(connect).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(1, NourishPreferences.getConnectedDevice(app));

        // another app on the phone has recorded 4321 steps today in Fit
        Calendar noon = Calendar.getInstance();
        // Noon today keeps the one-minute data point inside the current day whenever the test
        // runs, so the day's total is exactly these 4321 steps.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        DataSource phone = new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA).setAppPackageName("com.example.pedometer").build();
        Fitness.getHistoryClient(app, account).insertData(DataSet.builder(phone).add(DataPoint.builder(phone)
                .setField(Field.FIELD_STEPS, 4321).setTimeInterval(noon.getTimeInMillis(), noon.getTimeInMillis() + 60000, TimeUnit.MILLISECONDS).build()).build());

        connect.finish();
        resume(main);
        TextView steps = tab.getView().findViewById(R.id.user_todays_steps);
        waitFor(() -> steps.getText().toString().startsWith("4321"));
        // The count is also kept locally as a PedometerSteps row, besides being synced.
        assertEquals(4321, PedometerSteps.listAll(PedometerSteps.class).get(0).getSteps());
        waitFor(() -> !server.store().account(SEED_EMAIL).getRecords(Store.PEDOMETER).isEmpty());
        assertEquals("Google Fit", server.store().account(SEED_EMAIL).getRecords(Store.PEDOMETER).get(0).get("application_name").getAsString());
    }

    @Test
    public void walkIsTrackedByGpsAndStepsAndItsResultsAreShown() {
        // Location is not granted here, so Start has to ask for it; the device has GPS on and a
        // step counter.
        NourishCoinMainActivity coin = openLiveTracking(loginToMainScreen(), false, Sensor.TYPE_STEP_COUNTER);
        // Start asks for the location permission; once the OS hands the grant to the activity, the
        // tracking screen watches the GPS and its first fix lets Start go ahead
        coin.findViewById(R.id.start_button).performClick();
        assertEquals(2, shadowOf(coin).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(location);
        // Robolectric records permission requests but does not answer them, so the grant is set on
        // the application and the result callback is called with request code 2, the code Start
        // used.
        coin.onRequestPermissionsResult(2, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gpsFix(0, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // The first fix is stored as the last known location; 12.9716 is gpsFix's latitude for leg
        // 0.
        assertEquals(12.9716, NourishPreferences.getUserLastLocationLatitude(app), 1e-6);
        ServiceController<TrackingService> tracking = startTracking(coin);
        // Six legs of 40 steps take the counter from 1000 to 1240, which is 240 steps. Fixes 0 to
        // 5 span five legs of 0.0002 degrees, 0.001 degrees or about 110.6 m, and they are the six
        // stored points checked below.
        walk(6, 40);
        coin.findViewById(R.id.stop_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the service stops itself, and once the system has destroyed it, its voice is released
        assertTrue(shadowOf(tracking.get()).isStoppedBySelf());
        tracking.destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

        List<TrackingActivtyEntity> walks = TrackingActivtyEntity.find(TrackingActivtyEntity.class, "user_id = ?", NourishPreferences.getUserId(app));
        assertEquals(1, walks.size());
        assertEquals(110.6, walks.get(0).toActivityCategory(app).getDistance(), 0.5);
        assertEquals(240, walks.get(0).toActivityCategory(app).getStepCount());
        assertEquals(6, TrackingLocationModel.count(TrackingLocationModel.class));
        // The results screen is built from the next activity the application recorded as started,
        // the one stop opened.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = visibleText(result.getWindow().getDecorView());
        // 110.6 m is shown as kilometres with two decimals.
        assertTrue(shown, shown.contains("0.11 km"));
        // steps stay behind the premium gate
        assertTrue(shown, shown.contains("Premium"));
    }

    @Test
    public void aPhoneWithOnlyAnAccelerometerCountsRisesThroughTheThresholdAQuarterSecondApart() {
        // Location is granted and the device has only an accelerometer, so steps come from the
        // app's own detection on raw samples.
        NourishCoinMainActivity coin = openLiveTracking(loginToMainScreen(), true, Sensor.TYPE_ACCELEROMETER);
        startTracking(coin);
        long t = 0;
        // Fifty samples 20 ms apart, at gravity alone, leave t at 50 × 20 ms = 1.0 s.
        for (int i = 0; i < 50; i++, t += 20_000_000L) {
            accel(t, 9.81f);                                   // phone at rest: gravity only
        }
        t = jolt(t);                                           // at 1.0 s: a step
        // Each jolt returns 40 ms after it began. The second jolt therefore starts at 1.04 + 0.06
        // = 1.1 s, 0.1 s after the first step, and the third at 1.14 + 0.26 = 1.4 s, 0.4 s after
        // it, so only the first and third count.
        t = jolt(t + 60_000_000L);                             // at 1.1 s: too soon after it
        jolt(t + 260_000_000L);                                // at 1.4 s: a step
        coin.findViewById(R.id.stop_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TrackingActivtyEntity.listAll(TrackingActivtyEntity.class).get(0).toActivityCategory(app).getStepCount());
    }

    @Test
    public void activityGoalIsSetFromTheTrackingScreen() {
        // With location granted and a step counter, Start asks about a goal first, and the title
        // shows NA while none is stored.
        NourishCoinMainActivity coin = openLiveTracking(loginToMainScreen(), true, Sensor.TYPE_STEP_COUNTER);
        coin.findViewById(R.id.start_button).performClick();
        AlertDialog goal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activity goal: NA", shadowOf(goal).getTitle().toString());
        goal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts ActivityGoalSettingActivity from the tracking screen, built
        // here from that intent.
        ActivityGoalSettingActivity setting = Robolectric.buildActivity(ActivityGoalSettingActivity.class, waitForStarted(coin)).setup().get();
        ((Spinner) setting.findViewById(R.id.days_sub_activity)).setSelection(1);    // Distance
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.distance).performClick();
        // Five taps of 0.5 km store 2500, so the goal value is kept in metres, and choosing
        // Distance stores type 0.
        for (int i = 0; i < 5; i++) {
            ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();    // 5 x 0.5 km
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_distance).performClick();
        setting.findViewById(R.id.save_user_activity).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(0, NourishPreferences.getActivityGoalType(app));
        assertEquals(2500, NourishPreferences.getActivityGoalValue(app));
        // reopened, the screen holds the stored goal, so saving it unchanged keeps it
        ActivityGoalSettingActivity again = Robolectric.buildActivity(ActivityGoalSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.save_user_activity).performClick();
        assertTrue(again.isFinishing());
        assertEquals(2500, NourishPreferences.getActivityGoalValue(app));

        coin.findViewById(R.id.start_button).performClick();
        // The next Start names the stored goal's type in the dialog title.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Activity goal: Distance"));
    }

    @Test
    public void nourishCoinCountsTheDevicesStepsOfTheDaysWalks() {
        NourishCoinMainActivity coin = openLiveTracking(loginToMainScreen(), true, Sensor.TYPE_STEP_COUNTER);
        startTracking(coin);
        // 30 steps on each of six legs take the counter from 1000 to 1180, the 180 steps checked
        // on the third tab.
        walk(6, 30);
        coin.findViewById(R.id.stop_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        resume(coin);     // back from the results screen
        ((TabLayout) coin.findViewById(R.id.nourish_coin_tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("180", ((TextView) coin.findViewById(R.id.today_total_step)).getText().toString());
        // After tv_force_send, the coin tab shows the same 180 steps as a decimal.
        coin.findViewById(R.id.tv_force_send).performClick();
        assertEquals("180.0", ((TextView) coin.findViewById(R.id.nourish_coin_steps)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------

    /** The drawer's "activity diary" item, as the user taps it. */
    private static ActivityFragment openActivityTab(MainScreenActivity main) {
        // Calls the activity's drawer listener directly with the menu item instead of opening the
        // drawer; idling commits the fragment transaction so that the fragment can be found. Fails
        // the test when no ActivityFragment is attached.
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_activity_diary));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivityFragment) {
                return (ActivityFragment) f;
            }
        }
        throw new AssertionError("no activity tab");
    }

    /**
     * The drawer's live tracking item, on a device with GPS on and a step counter or only an
     * accelerometer, location allowed or not yet.
     */
    private NourishCoinMainActivity openLiveTracking(MainScreenActivity main, boolean locationAllowed, int stepSensor) {
        // Permissions are granted up front only when the test does not go through the request
        // itself.
        if (locationAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both the system feature and a sensor of the same type are added, so the device reports
        // the feature and getDefaultSensor finds a sensor to listen to.
        shadowOf(app.getPackageManager()).setSystemFeature(stepSensor == Sensor.TYPE_STEP_COUNTER
                ? PackageManager.FEATURE_SENSOR_STEP_COUNTER : PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(stepSensor));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_live_tracking));
        // The drawer item only asks main to start the tracking screen, which is then built from
        // that intent.
        return Robolectric.buildActivity(NourishCoinMainActivity.class, waitForStarted(main)).setup().get();
    }

    /** Start, no goal, the 3-2-1 countdown, then the tracking service runs. */
    private ServiceController<TrackingService> startTracking(NourishCoinMainActivity coin) {
        coin.findViewById(R.id.start_button).performClick();
        // The negative button on the goal dialog starts without a goal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Robolectric.buildActivity(StepCountDownActivity.class, waitForStarted(coin)).setup();
        // Four seconds of looper time let the three-second countdown finish and ask for the
        // tracking service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
        // Robolectric records the service start without running it, so the service is built from
        // that intent and given one start command with flags 0 and start id 1.
        ServiceController<TrackingService> tracking = Robolectric.buildService(TrackingService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return tracking;
    }

    /** The phone walks north in 22 m legs, 15 s apart, counting stepsPerLeg steps on each. */
    private void walk(int legs, int stepsPerLeg) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Step counter events carry a running total, so the first value of 1000 is the starting
        // total and each leg raises it by stepsPerLeg; the service counts the difference.
        long start = System.currentTimeMillis();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        for (int i = 0; i < legs; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000 + stepsPerLeg * (i + 1)}).build());
            // Each fix is stamped 15 s after the previous one, and 2 s of looper time per leg lets
            // the service handle the step event and the fix before the next leg.
            shadowOf(gps).simulateLocation(gpsFix(i, start + i * 15000L));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    /** The phone jolts 6 m/s² up, then 6 m/s² down, 20 ms apart. */
    private long jolt(long t) {
        accel(t, 15.81f);
        accel(t + 20_000_000L, 3.81f);
        // The returned time is 40 ms after t, the end of the jolt, and callers measure the gap to
        // the next jolt from it.
        return t + 40_000_000L;
    }

    private void accel(long timeNs, float vertical) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Only the z axis carries a value, so vertical is the whole acceleration: 15.81 and 3.81
        // are 9.81 plus and minus 6.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, vertical}).setTimestamp(timeNs).build());
    }

    /** A GPS fix `leg` legs of 22 m north of the start, taken at `time`. */
    private static Location gpsFix(int leg, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 0.0002 degrees of latitude is about 22 m, so leg 5 is about 110.6 m north of leg 0; the
        // longitude stays fixed.
        fix.setLatitude(12.9716 + leg * 0.0002);
        fix.setLongitude(77.5946);
        fix.setAccuracy(5);
        fix.setSpeed(1.4f);
        fix.setAltitude(900);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Opens the menu of the activity list's first row and picks its item (1 update, 2 delete). */
    private static void rowMenu(ActivityFragment tab, int item) {
        androidx.recyclerview.widget.RecyclerView list = tab.getView().findViewById(R.id.activitylog);
        // The RecyclerView has no child views until it is measured and laid out, and nothing lays
        // it out in this test, so it is given a 1000 by 2000 layout before the first row's button
        // is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.remove_activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu opens in its own window, so the window manager's root views are scanned
        // for the popup's decor view and the ListView inside it; the last match wins.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = null;
        for (View window : windows) {
            if (window.getClass().getName().contains("PopupDecorView")) {
                menu = findList(window);
            }
        }
        // Callers number the items from 1, and the list positions start at 0.
        int position = item - 1;
        menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView at or under view, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
