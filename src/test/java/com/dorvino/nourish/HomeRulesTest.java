/*
 * Drives the app's main screen in Robolectric against the `server` backend and checks several
 * behaviours: the update offer shown once per version, a pushed genie plan opening the planner,
 * the diary date at night, wake-up times against sleep slots, the offline sync, and the reminders
 * with their actions. Each test logs in with loginToMainScreen, then acts through views, drawer
 * items and helpers shared from HomeJobsTest and DiaryJobsTest. It checks stored rows,
 * preferences, started intents and the shadowed alarm and notification services. deviceClockAt
 * moves the clock by changing the zone of the app's static date formats, and resetDeviceClock
 * restores that zone after every test so no shift reaches the next one.
 */
package com.dorvino.nourish;

import static com.dorvino.nourish.HomeJobsTest.day;
import static com.dorvino.nourish.HomeJobsTest.drawerItem;
import static com.dorvino.nourish.HomeJobsTest.pickDate;
import static com.dorvino.nourish.HomeJobsTest.reminderTime;
import static com.dorvino.nourish.HomeJobsTest.runReminderJob;
import static com.dorvino.nourish.HomeJobsTest.setWakeUpTime;
import static com.dorvino.nourish.HomeJobsTest.wakeUpForAReminderToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.UserSleepTimeListActivity;
import com.dorvino.nourish.controller.activities.fooddiary.MakePlanActivity;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.provider.Alarm;
import com.dorvino.nourish.model.provider.Flags;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.UserSleepTime;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules the home screen, the diary's day and the reminders rest on. */
public class HomeRulesTest extends AppTest {

    /** The zone the app's date formats were made in (the device's), put back after each test. */
    private static final TimeZone DEVICE_ZONE = DateFormatOperation.DATE_FORMAT_STANDARD.getTimeZone();

    /**
     * Runs after every test, even a failed one, because the formats are static and keep any zone
     * set on them across tests.
     */
    @After
    public void resetDeviceClock() {
        setDeviceZone(DEVICE_ZONE);
    }

    @Test
    public void anAppUpdateIsOfferedOncePerVersion() {
        // Version 2 is published before login, so the status check at start already sees a newer
        // version and shows the offer.
        server.publishAppVersion("2");
        MainScreenActivity main = loginToMainScreen();
        waitFor(() -> updateOffers().size() == 1);
        AlertDialog update = updateOffers().get(0);
        // Accepting the offer posts work to the main looper, so the looper is idled before the
        // started activities are read.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        // Login can start other activities first, so started intents are drained until the first
        // ACTION_VIEW one, the store page.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.dorvino.nourish", store.getDataString());
        // The version shown is kept as one Flags row; this row is what keeps the next start quiet.
        assertEquals(1, Flags.find(Flags.class, "flagname = ? and message = ?", NourishConstants.Flags.VERSION_CODE, "2").size());

        // the next start asks the status again (answered: the genie plan it brings is kept) and stays quiet about version 2
        server.pushGeniePlan(SEED_EMAIL, "77", "22:00:00", day(0), 3);
        // setup() runs a whole second start (create, start, resume) of a new main screen.
        Robolectric.buildActivity(MainScreenActivity.class, new Intent(main, MainScreenActivity.class)).setup();
        // The stored genie plan shows that this start's status answer has been handled, so the
        // count below is not read too early.
        waitFor(() -> !NourishPreferences.getDirectGeniePlan(main).isEmpty());
        // ShadowDialog keeps every dialog ever shown, so a second offer would raise this count to
        // 2.
        assertEquals(1, updateOffers().size());
    }

    @Test
    public void aPushedGeniePlanOpensThePlannerOnceTheDayHasAWakeUpTime() {
        // a 3-day plan dated yesterday: restarted today for the 2 days it has left
        server.pushGeniePlan(SEED_EMAIL, "77", "22:00:00", day(-1), 3);
        MainScreenActivity main = loginToMainScreen();
        waitFor(() -> !NourishPreferences.getDirectGeniePlan(main).isEmpty());

        // The planner is expected only once today has a wake-up time, so it is opened by this step
        // and not by the login.
        setWakeUpTime(main, 7, 30);
        Intent planner = waitForStarted(main);
        assertEquals(MakePlanActivity.class.getName(), planner.getComponent().getClassName());
        assertTrue(planner.getBooleanExtra("extra_is_direct_genie_plan", false));
        assertEquals("22:00", planner.getStringExtra("extra_plan_sleep_time"));
        // Worked: a 3-day plan from yesterday has used 1 day, leaving 3 - 1 = 2, and it starts
        // again today.
        assertEquals(2, planner.getIntExtra("extra_plan_reflect_days", 0));
        assertEquals(day(0), planner.getStringExtra("extra_plan_start_date"));

        // opened once: the diary shown again does not open it again
        assertEquals("", NourishPreferences.getDirectGeniePlan(main));
        // Switching to tab1 and back to tab2 shows the diary again, which is where the planner
        // would reopen.
        main.findViewById(R.id.tab1).performClick();
        main.findViewById(R.id.tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any intent started from now on must have no component, so no explicit activity such as
        // the planner was started again.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            assertNull(next.getComponent());
        }
    }

    @Test
    public void aNightEntryKeepsThePreviousDiaryDateUntilThreeInTheMorning() {
        MainScreenActivity main = loginToMainScreen();
        // Yesterday becomes the selected diary date, the one a night entry should keep.
        pickDate(main, -1);
        String yesterday = day(-1);

        // 01:30 is before the 03:00 cut, so the next start keeps yesterday and shows the
        // night-entry toast.
        deviceClockAt(1, 30);
        assertEquals(yesterday, dateOnTheNextStart(main));
        assertTrue(ShadowToast.showedToast("Night entry"));

        // At 10:00 the cut has passed and the next start falls back to today.
        deviceClockAt(10, 0);
        assertEquals(day(0), dateOnTheNextStart(main));
    }

    @Test
    public void aWakeUpTimeInsideASleepSlotIsRefusedButOneOnItsEdgeIsKept() {
        MainScreenActivity main = loginToMainScreen();
        // A sleep slot from 06:00 to 08:00 today, under the same "5002" that the diary row is read
        // by below.
        new UserSleepTime(NourishPreferences.getUserId(main), "5002", day(0), "06:00 AM", "08:00 AM", "Night").save();

        // 07:00 falls strictly inside the slot, so it is refused: the sleep list opens, a toast
        // shows and no wake-up time is stored.
        setWakeUpTime(main, 7, 0);
        assertEquals(UserSleepTimeListActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("WakeUp time is between sleep time"));
        assertNull(NourishData.getNourishDataObject(day(0), "5002").wakeUpTime);

        // 08:00 is the slot's end, so the end is not inside the slot and the time is kept.
        setWakeUpTime(main, 8, 0);
        assertEquals("08:00", NourishData.getNourishDataObject(day(0), "5002").wakeUpTime);
    }

    @Test
    public void theSyncSendsOneDayARoundUntilNoneIsLeft() {
        MainScreenActivity main = loginToMainScreen();
        // two earlier days kept offline, not yet sent
        for (int days = -3; days <= -2; days++) {
            // Two unsent days, three and two days back, each with a wake-up time of 07:00.
            new NourishData(NourishPreferences.getUserId(main), "5002", "07:00", day(days), true).save();
        }
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_sync));
        // The sync counts as finished once the query with false returns no rows for the user.
        waitFor(() -> NourishData.getNourishData(NourishPreferences.getUserId(main), false).isEmpty());

        List<JsonObject> syncs = server.store().account(SEED_EMAIL).getSyncs();
        // One request per day, oldest first: day -3, then day -2.
        assertEquals(2, syncs.size());
        assertEquals(day(-3), syncs.get(0).get("date").getAsString());
        assertEquals(day(-2), syncs.get(1).get("date").getAsString());
        assertEquals("07:00", syncs.get(1).get("wake_up_time").getAsString());

        // nothing left: a further sync sends nothing
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_sync));
        // The second sync's posted work runs here, so the count below can see anything it might
        // send.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.store().account(SEED_EMAIL).getSyncs().size());
    }

    @Test
    public void remindersComeAnHourAfterWakingThenTwoHourlyAfterTheLastMealAndOnlyTheNextIsArmed() {
        MainScreenActivity main = loginToMainScreen();
        // Gives the wake-up time as [hour, minute], the order used below.
        int[] wakeUp = wakeUpForAReminderToday();
        setWakeUpTime(main, wakeUp[0], wakeUp[1]);
        runReminderJob(main);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);

        List<String> expected = new ArrayList<>();
        // Expected times start one hour after waking and follow every two hours while they stay
        // before midnight. Worked: a 20:00 wake-up (1200 min) gives 1260 (21:00) and 1380 (23:00),
        // then stops because 1500 is at least 1440.
        for (int minutes = 60; wakeUp[0] * 60 + wakeUp[1] + minutes < 24 * 60; minutes += 120) {
            expected.add(reminderTime(wakeUp, minutes));
        }
        assertEquals(expected, reminderTimes(main));
        // Although the day has several reminders, only one alarm is armed, and it is for the first
        // of them.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(triggerAt(expected.get(0)), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // a meal recorded at the wake-up time: the reminders go on two hours after it
        MealSection meal = new MealSection(0, "Meal", String.format("%02d:%02d", wakeUp[0], wakeUp[1]), day(0), new ArrayList<>(), new ArrayList<>(), null);
        // The meal carries one food item before it is recorded.
        meal.foodItems.add(new MealSection.FoodItem("Fruits", 1, "", 1, meal, false));
        FoodEntry.recordFoodEntry(Collections.singletonList(meal), day(0), "5002", 0, main);
        runReminderJob(main);
        // After the job runs again, the first reminder is two hours after the meal. Worked: a
        // 20:00 wake-up and meal gives 22:00, where before it was 21:00.
        waitFor(() -> {
            List<String> times = reminderTimes(main);
            return !times.isEmpty() && times.get(0).equals(reminderTime(wakeUp, 120));
        });
    }

    @Test
    public void iDidntEatThisOnAPlannedMealsReminderOpensThatMealOfThePlan() {
        int[] wakeUp = wakeUpForAReminderToday();
        MainScreenActivity main = loginToMainScreen();
        setWakeUpTime(main, wakeUp[0], wakeUp[1]);
        // "Make a Plan", "Plan For Me", saved for today
        DiaryJobsTest.click(main, main.getString(R.string.Creat_Planned_Plan));
        DiaryJobsTest.click(main, main.getString(R.string.plan_for_me_make_plan));
        DiaryJobsTest.setTime(23, 59);
        // The started services run before the save, so their work for the new plan is done first.
        DiaryJobsTest.runStartedServices();
        main.findViewById(R.id.savePlan).performClick();
        DiaryJobsTest.idle();
        // The entry clicked is labelled TODAY followed by today's month and day in brackets.
        DiaryJobsTest.click(main, NourishConstants.EndOfDay.TODAY + " ( " + DateFormatOperation.converDateTimeFormat(day(0),
                DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY) + " )");

        runReminderJob(main);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The armed alarm is fired directly, without moving the clock to its time.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        DiaryJobsTest.idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        for (Notification.Action action : reminder.actions) {
            if (action.title.toString().equals("I didn't eat this")) {
                try {
                    action.actionIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Runs the service started by the action, which clears the notification and starts the
        // diary.
        DiaryJobsTest.runStartedServices();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent diary = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The title reads as text followed by " at " and a time. The part after it must be the
        // time the diary is told to open at.
        String mealTime = reminder.extras.getString(Notification.EXTRA_TITLE).split(" at ")[1];
        assertEquals(mealTime, diary.getStringExtra(MainScreenActivity.EXTRA_FRAGMENT_REDIRECT_TIME));
        MainScreenActivity opened = Robolectric.buildActivity(MainScreenActivity.class, diary).setup().get();
        DiaryJobsTest.idle();
        // The diary opened by the action must show the end-of-day plan fragment.
        assertNotNull(opened.getSupportFragmentManager().findFragmentByTag(NourishConstants.Tag.END_OF_DAY_Plan_FRAGMENT));
    }

    // ---------------------------------------------------------------------------------------

    private static List<AlertDialog> updateOffers() {
        List<AlertDialog> offers = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", which never matches, so such
            // dialogs are skipped.
            if (dialog instanceof AlertDialog && "Nourish Android App update ?".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                offers.add((AlertDialog) dialog);
            }
        }
        return offers;
    }

    private static List<String> reminderTimes(Context context) {
        List<String> times = new ArrayList<>();
        // The alarm rows for today, matched on the clinic_id column against the user id.
        for (Alarm alarm : Alarm.find(Alarm.class, "date = ? and clinic_id = ?", day(0), NourishPreferences.getUserId(context))) {
            times.add(alarm.getTime());
        }
        return times;
    }

    private static long triggerAt(String time) {
        // Today's date and the time are joined and parsed in the 12-hour AM/PM format, so the
        // times compared here must be in that form.
        return DateFormatOperation.getDateFromString(day(0) + " " + time, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM).getTime();
    }

    /** The app is started again: the diary date it settles on. */
    private static String dateOnTheNextStart(MainScreenActivity main) {
        // Only create() runs, since the date decision is checked right after onCreate.
        Robolectric.buildActivity(MainScreenActivity.class, new Intent(main, MainScreenActivity.class)).create();
        return NourishPreferences.getCurrentDate(main);
    }

    /**
     * Sets the device's clock to this time of the current day, through its time zone. The app's
     * date formats keep the zone they were made in, so they are given the new one.
     */
    private static void deviceClockAt(int hour, int minute) {
        TimeZone zone = DateFormatOperation.DATE_FORMAT_STANDARD.getTimeZone();
        Calendar now = Calendar.getInstance(zone);
        // The gap in milliseconds between the target time and now. Worked: now 14:10 and target
        // 01:30 gives (90 - 850) × 60000 = -45,600,000.
        long shift = ((hour * 60L + minute) - (now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE))) * 60000L;
        // The new fixed offset, old plus shift, makes "now" read as the target time in the
        // formats. A SimpleTimeZone built this way has no daylight-saving rules.
        setDeviceZone(new SimpleTimeZone((int) (zone.getOffset(now.getTimeInMillis()) + shift), "device"));
    }

    private static void setDeviceZone(TimeZone zone) {
        // Only these three formats get the new zone; any other format keeps the device zone.
        for (SimpleDateFormat format : new SimpleDateFormat[]{DateFormatOperation.DATE_FORMAT_STANDARD,
                DateFormatOperation.DATE_FORMAT_E_D_M, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS}) {
            format.setTimeZone(zone);
        }
    }
}
