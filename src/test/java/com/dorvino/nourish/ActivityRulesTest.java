/*
 * Robolectric tests of the rules behind the activity features: the calorie share of the daily
 * goal, worked out from the profile and each activity's MET; the MET of type 3 against speed; how
 * a missing profile value is fetched or asked for; pace intervals on the tracking screen; and the
 * tracking service's pause, resume and standing-still pause. Some tests go through the screens
 * after loginToMainScreen, while others build NourishCoinMainActivity or TrackingService directly
 * and drive them with broadcasts, step-counter events and GPS fixes. OngoingActivityState is read
 * for the tracking state, which these steps show as 1 while running, 2 while paused and 0 after
 * stop.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.controller.activities.LoginActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.NourishCoinMainActivity;
import com.dorvino.nourish.controller.activities.user.PersonalInformationActivity;
import com.dorvino.nourish.controller.fragments.ActivityFragment;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.bean.OngoingActivityState;
import com.dorvino.nourish.model.bean.TrackedPoint;
import com.dorvino.nourish.model.provider.Activity;
import com.dorvino.nourish.model.provider.TrackingActivtyEntity;
import com.dorvino.nourish.model.service.TrackingService;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** The rules under the activity jobs: MET and calories, the profile they need, pace, pause and resume, the step detector. */
public class ActivityRulesTest extends AppTest {

    /**
     * The Robolectric application, used for preferences, system service shadows and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachLoggedActivityAddsBmrPerHourTimesItsMetTimesItsHoursAgainstTheGoal() {
        MainScreenActivity main = loginToMainScreen();
        // a man of 30, 60 kg, 160 cm: BMR 1455, 60.625 kcal an hour; goal MET 4 for the plan's 45 min = 181
        Calendar born = Calendar.getInstance();
        // Born 30 years and a day ago, so the age is 30 whatever today's date; the profile is set
        // before the tab opens.
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, -1);
        NourishPreferences.saveUserDOB(app, DateFormatOperation.DATE_FORMAT_STANDARD.format(born.getTime()));
        NourishPreferences.saveUserCurrentWeight(app, 60);
        NourishPreferences.saveUserHeight(app, 160);
        NourishPreferences.saveUserGender(app, 1);
        ActivityFragment tab = openActivityTab(main);

        // 1455 / 24 = 60.625 kcal an hour, and the goal is 60.625 × 4 × 0.75 h ≈ 181. Each row's
        // kcal is a whole number, so 60.625 × 8 × 0.1 h = 48.5 counts as 48. The share adds up
        // over the rows and is cut down: 35 + 59 + 25 + 48 = 167 of 181 is 92.3 %, shown as 92,
        // and 119 of 181 is 65.7 %, shown as 65.
        String[][] rows = {
                // name, type, minutes, km, level, % of the goal after it
                {"Gardening", "3", "10", "0.0", "Moderate", "19"},  // own activity: walking MET of its level, 3.5 -> 35 kcal
                {"Running", "0", "6", "1.0", "Moderate", "51"},     // 10 km/h from the distance: MET 9.8 -> 59
                {"Aerobics", "0", "5", "0.0", "Low Impact", "65"},  // MET 5 -> 25
                {"Spot Jogging", "0", "6", "0.0", "Vigorous", "92"}, // MET 8 -> 48
                {"Yoga", "0", "30", "0.0", "", "92"},               // unknown, no level: MET 0
        };
        for (String[] row : rows) {
            Activity.saveActivity(NourishPreferences.getUserId(app), NourishPreferences.getDietId(app), NourishPreferences.getCurrentDate(app),
                    row[0], row[1], Integer.parseInt(row[2]), "", row[3], row[4]);
            // Each row goes straight to the database and main is resumed, so the tab recalculates
            // from every row of the day so far; the row's name labels a failing check.
            resume(main);
            assertEquals(row[0], "You have completed " + row[5] + " % of your daily activity goal!",
                    ((TextView) tab.getView().findViewById(R.id.calories_burn_tv)).getText().toString());
        }
    }

    @Test
    public void aFasterNordicWalkHasAHigherMet() {
        // previous starts at 0, so the first speed only needs a positive MET, and after that each
        // MET must be strictly higher.
        float previous = 0;
        for (int metresInAnHour : new int[]{4800, 5400, 5800}) {
            // 4800, 5400 and 5800 m over 3600 s are 4.8, 5.4 and 5.8 km/h; a fresh category is
            // made each time, so no earlier values carry over.
            ActivityCategory walk = ActivityCategory.getActivityCategoryFromType(app, 3);
            walk.setDistance(metresInAnHour);
            walk.setDuration(3600);
            assertTrue(metresInAnHour + " m in an hour", walk.getMet() > previous);
            previous = walk.getMet();
        }
    }

    @Test
    public void aMissingProfileValueIsFetchedOrElseAskedForOnTheProfileScreen() {
        MainScreenActivity main = loginToMainScreen();
        // A height of -1 marks the value as missing.
        NourishPreferences.saveUserHeight(app, -1);
        ActivityFragment tab = openActivityTab(main);
        // online: get_user_info_detail fills it in and the prompt goes
        waitFor(() -> NourishPreferences.getUserHeight(app) == 162f);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.profile_update_ly).getVisibility());

        // offline: live tracking is refused and the profile screen asks for it
        NourishPreferences.saveUserHeight(app, -1);
        // With no active network the value cannot be fetched, so fab1 starts the profile screen
        // instead of live tracking.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tab.getView().findViewById(R.id.fab1).performClick();
        Intent next = waitForStarted(main);
        assertEquals(PersonalInformationActivity.class.getName(), next.getComponent().getClassName());
        PersonalInformationActivity profile = Robolectric.buildActivity(PersonalInformationActivity.class, next).setup().get();
        ((EditText) profile.findViewById(R.id.personal_info_height)).setText("165");
        profile.findViewById(R.id.personal_info_save).performClick();
        // Once the typed height is saved, fab1 gets through to live tracking.
        assertEquals(165f, NourishPreferences.getUserHeight(app), 0f);
        tab.getView().findViewById(R.id.fab1).performClick();
        assertEquals(NourishCoinMainActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    @Test
    public void paceIsTheTimeOfEachFullIntervalOfTheRouteInTheChosenUnitAndOtherIntervalsArePremium() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tracking screen is built directly; tab 1 holds the pace list.
        NourishCoinMainActivity coin = Robolectric.buildActivity(NourishCoinMainActivity.class).setup().get();
        ((TabLayout) coin.findViewById(R.id.nourish_coin_tabs)).getTabAt(1).select();
        // 11 points 0.001 degrees (110.6 m) and 30 s apart: 500 m intervals
        ArrayList<TrackedPoint> route = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            TrackedPoint point = new TrackedPoint();
            point.setLatitude(12.9716 + i * 0.001);
            point.setLongitude(77.5946);
            point.setRecordingTime(1_000_000L + i * 30_000L);
            route.add(point);
        }
        // The route reaches the screen as an INTENT_UPDATE_MAP broadcast, with the points under
        // points_list.
        app.sendBroadcast(new Intent("com.dorvino.nourish.INTENT_UPDATE_MAP").putExtra("points_list", route));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = coin.findViewById(R.id.list);
        // Ten segments of 110.6 m make about 1106 m, two full 500 m intervals, and the last 106 m
        // make no row. The first interval takes 500 / 553 × 150 ≈ 135.6 s, shown as 2:15.
        assertEquals(3, list.getAdapter().getCount());     // header and two full intervals
        assertEquals("2:15", paceRow(list, 1));            // 500 of the 553 m done in 150 s
        assertEquals("2:18", paceRow(list, 2));

        NourishPreferences.setImperialSystemActivated(app, true);
        app.sendBroadcast(new Intent("com.dorvino.nourish.UNIT_SYSTEM_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        // In imperial units the interval is half a mile, about 804.7 m, so the same 1106 m hold
        // one full interval.
        assertEquals(2, list.getAdapter().getCount());     // one full half mile
        coin.findViewById(R.id.distance_button).performClick();
        PopupMenu intervals = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("1.0 mi", intervals.getMenu().getItem(1).getTitle().toString());
        // The listener is called directly; picking the 1.0 mi interval starts LoginActivity
        // instead of changing the list.
        shadowOf(intervals).getOnMenuItemClickListener().onMenuItemClick(intervals.getMenu().getItem(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausedTrackingDropsFixesAndStepsAndStandingStillPausesUntilTheNextFix() {
        // The service gets location permission, GPS on and a step counter before it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // Reads the tracking state the service writes, so each change can be checked as it
        // happens.
        OngoingActivityState state = new OngoingActivityState(app);
        long now = System.currentTimeMillis();

        startService();
        steps(sensors, counter, 1000);
        steps(sensors, counter, 1020);
        fix(0, now);
        send("com.dorvino.nourish.INTENT_LOCATION_SERVICE_PAUSE");
        assertEquals(2, state.getState());
        steps(sensors, counter, 1050);                          // not counted
        fix(2, now + 15_000);                                   // not kept
        send("com.dorvino.nourish.INTENT_LOCATION_SERVICE_RESUME");
        assertEquals(1, state.getState());
        // After resume the total goes from 1050 to 1060 and only those 10 steps count, so the
        // pause moved the starting total: 20 steps before it and 10 after make 30.
        steps(sensors, counter, 1060);
        fix(4, now + 30_000);
        send("com.dorvino.nourish.INTENT_LOCATION_SERVICE_STOP");
        TrackingActivtyEntity walk = TrackingActivtyEntity.listAll(TrackingActivtyEntity.class).get(0);
        assertEquals(30, walk.toActivityCategory(app).getStepCount());
        // Fix 0 to fix 4 is 0.0004 degrees, about 44.2 m.
        assertEquals(44.2, walk.toActivityCategory(app).getDistance(), 0.5);   // the first fix to the last
        assertEquals(0, state.getState());

        // four fixes, the last 55 s ago: after the next tick the walk is paused; a new fix resumes it
        startService();
        for (int i = 0; i < 4; i++) {
            // Fixes at 100, 85, 70 and 55 s before now, each 0.0002 degrees, about 22 m, further
            // north.
            fix(2 * i, now - 100_000 + i * 15_000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, state.getState());
        fix(8, now);
        assertEquals(1, state.getState());
    }

    // ---------------------------------------------------------------------------------------

    private static String paceRow(ListView list, int position) {
        // The row view comes straight from the adapter, without the list being laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.pace)).getText().toString();
    }

    private void startService() {
        // Extra activity_type 2; the service is built and started directly, without the tracking
        // screen.
        Intent walking = new Intent(app, TrackingService.class).putExtra("activity_type", 2);
        Robolectric.buildService(TrackingService.class, walking).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the tracking screen's pause, continue and stop buttons send. */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling lets the service's receiver act before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void steps(SensorManager sensors, Sensor counter, int total) {
        // The value is the counter's running total, and the service counts the difference between
        // events.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
    }

    /** A GPS fix `north` steps of 0.0001 degrees (11 m) north of the start, taken at `time`. */
    private void fix(int north, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 0.0001 degrees of latitude is about 11 m, so fix 4 is about 44.2 m north of fix 0.
        fix.setLatitude(12.9716 + north * 0.0001);
        fix.setLongitude(77.5946);
        fix.setAccuracy(5);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // 1.6 s of looper time after each fix lets the service handle it before the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static ActivityFragment openActivityTab(MainScreenActivity main) {
        // Calls the drawer listener directly, then idles so that the fragment transaction commits
        // before the fragment is looked up.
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
}
