/*
 * End-to-end Robolectric tests of the home screen, calendar, diary wake-up time, sleep slots, meal
 * plan, water count, sync and reminders. Each test starts from loginToMainScreen and checks the
 * rows the app saved, what is on screen, or what the replacement server's store recorded for the
 * seeded account. Conditions that depend on server replies or background work are checked through
 * waitFor, and the others are checked after idling the main looper. Static helpers at the end
 * drive dialogs, the calendar, the time picker and the reminder job, and other test classes use
 * them too.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorvino.eatingin.EatingInGalleryActivity;
import com.dorvino.nourish.controller.activities.AddSleepTimeActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.SettingActivity;
import com.dorvino.nourish.controller.activities.UserSleepTimeListActivity;
import com.dorvino.nourish.controller.dialogs.CalendarFragment;
import com.dorvino.nourish.controller.fragments.DietDetailsFragment;
import com.dorvino.nourish.controller.fragments.WaterIntakeFragment;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.provider.AlarmNotification;
import com.dorvino.nourish.model.provider.Constants;
import com.dorvino.nourish.model.provider.DietDetail;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.model.provider.Flags;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.Message;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.model.provider.UserSleepTime;
import com.dorvino.nourish.model.provider.VoiceTipOfDay;
import com.dorvino.nourish.model.provider.Water;
import com.dorvino.nourish.model.service.jobs.ScheduleNotificationJob;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Each from the start: the home screen, the diary's day and the reminders. */
public class HomeJobsTest extends AppTest {

    @Test
    public void theDietPlanAndStatusAreFetchedIntoTheTablesAndNewRecipesAnnounced() {
        MainScreenActivity main = loginToMainScreen();
        // Diet id 5002 and a water count of 10 come from the seeded account, fetched during login.
        assertEquals("5002", NourishPreferences.getDietId(main));
        assertEquals(10, NourishPreferences.getWaterCount(main));
        assertEquals(1, DietDetail.find(DietDetail.class, "diet_id = ?", "5002").size());
        assertEquals(1, DietItem.find(DietItem.class, "diet_id = ? and food_name = ?", "5002", "Other").size());
        assertEquals(1, Constants.count(Constants.class));
        assertTrue(SmartDiaryGridData.count(SmartDiaryGridData.class) > 0);
        assertNotNull(NourishData.getNourishDataObject(day(0), "5002"));

        // the status call tells of recipes newer than any seen: announced once, OK opens them
        Dialog recipes = dialogWith(R.id.ok);
        // A stored latest recipe id above zero shows the new recipes were recorded as seen.
        assertTrue(NourishPreferences.getEatingInLastRecipesId(main) > 0);
        recipes.findViewById(R.id.ok).performClick();
        // waitForStarted returns the intent the OK button started, and it must target the recipe
        // gallery.
        assertEquals(EatingInGalleryActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    @Test
    public void homeShowsTheTipOfTheDayAndTheVoiceTipIsPlayedAndLiked() {
        MainScreenActivity main = loginToMainScreen();
        // The tip text is served by the replacement server and fills the tip card once it arrives.
        waitFor(() -> visibleText(main.findViewById(R.id.tip_of_day_cardview)).contains("Eat your dinner at least two hours before you sleep."));
        waitFor(() -> VoiceTipOfDay.count(VoiceTipOfDay.class) > 0);
        // the voice card is filled when the home page is built again: the user looks elsewhere and comes back
        main.findViewById(R.id.tab6).performClick();
        main.findViewById(R.id.tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceTipOfDay tip = VoiceTipOfDay.getLastNoOfRecord(1, NourishPreferences.getUserId(main)).get(0);
        // Registers the tip's URL with ShadowMediaPlayer as 60000 ms long with no preparation
        // delay, so playback can start in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tip.getVoiceUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        main.findViewById(R.id.play_voice_tip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The player is found by the fragment tag it is shown under.
        DialogFragment player = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("VoiceNoteFragment");
        assertTrue(visibleText(player.requireView()).contains("Reading food labels"));
        player.requireView().findViewById(R.id.voice_like_iv).performClick();

        VoiceTipOfDay liked = VoiceTipOfDay.findById(VoiceTipOfDay.class, tip.getId());
        // Liking marks the tip as liked but not yet synced, and adds exactly one to the count
        // stored before the tap.
        assertTrue(liked.isLike());
        assertFalse(liked.isSync());
        assertEquals(tip.getLikeCount() + 1, liked.getLikeCount());
        // The home card's count label shows the new stored count.
        assertEquals(String.valueOf(liked.getLikeCount()), ((TextView) main.findViewById(R.id.voice_like_count_tv)).getText().toString());
    }

    @Test
    public void pickingYesterdayInTheCalendarMovesTheDiaryThereAndSyncsTheDay() {
        MainScreenActivity main = loginToMainScreen();
        pickDate(main, -1);
        assertEquals(day(-1), NourishPreferences.getCurrentDate(main));
        // The toolbar shows the picked day in the DATE_FORMAT_E_D_M pattern, computed from the
        // same date the calendar was given.
        assertEquals(DateFormatOperation.DATE_FORMAT_E_D_M.format(date(-1)), ((TextView) main.findViewById(R.id.toolbar).findViewById(R.id.date)).getText().toString());
        // Moving to a day creates that day's diary row for diet 5002 if none existed.
        assertNotNull(NourishData.getNourishDataObject(day(-1), "5002"));
        waitFor(() -> syncOf(day(-1)) != null);
        assertEquals("5002", syncOf(day(-1)).get("diet_id").getAsString());
    }

    @Test
    public void theDiaryTabAsksForTheWakeUpTimeAndOpensOnIt() {
        MainScreenActivity main = loginToMainScreen();
        setWakeUpTime(main, 7, 30);
        // 7:30 picked on the clock is stored for today as "07:30".
        assertEquals("07:30", NourishData.getNourishDataObject(day(0), "5002").wakeUpTime);
        waitFor(() -> visibleText(main.getWindow().getDecorView()).contains("Wakeup time : 07:30 am"));
    }

    @Test
    public void aSleepSlotIsAddedFromTheSettingsAndListed() {
        MainScreenActivity main = loginToMainScreen();
        // onNavigationItemSelected with the real menu item stands in for a tap in the drawer.
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_settings));
        // Each screen is built from the intent the previous screen started, as the system would
        // do.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, waitForStarted(main)).setup().get();
        settings.findViewById(R.id.setting_sleep_time).performClick();
        ActivityController<UserSleepTimeListActivity> list = Robolectric.buildActivity(UserSleepTimeListActivity.class, waitForStarted(settings)).setup();
        // The add screen finishing after save means the slot was accepted.
        assertTrue(addSleepSlot(list.get(), "Nap", 14, 15).isFinishing());
        // The first slot is dated today, the day the diary is on.
        UserSleepTime slot = UserSleepTime.listAll(UserSleepTime.class).get(0);
        assertEquals(day(0), slot.getDate());
        // Pausing and resuming the list makes it reload the slots it shows.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The 14:00 to 15:30 slot is listed in 12-hour form.
        assertTrue(visibleText(list.get().getWindow().getDecorView()).contains("02:00 PM - 03:30 PM"));

        // a slot from noon ends after it starts, as one from two o'clock does
        assertTrue(addSleepSlot(list.get(), "Lunch nap", 12, 13).isFinishing());
        // Both slots are stored.
        assertEquals(2, UserSleepTime.listAll(UserSleepTime.class).size());
    }

    /** Adds a slot from the list's menu, from the start hour to half past the end hour. */
    private static AddSleepTimeActivity addSleepSlot(UserSleepTimeListActivity list, String label, int startHour, int endHour) {
        // The add screen is opened from the list's menu, then its intent is built into a real
        // activity.
        shadowOf(list).clickMenuItem(R.id.action_add);
        AddSleepTimeActivity add = Robolectric.buildActivity(AddSleepTimeActivity.class, waitForStarted(list)).setup().get();
        ((EditText) add.findViewById(R.id.sleep_label)).setText(label);
        add.findViewById(R.id.sleep_start_time).performClick();
        // Each time field opens a picker, and pickTime must find that picker showing before the
        // next field is tapped.
        pickTime(startHour, 0);
        add.findViewById(R.id.sleep_end_time).performClick();
        pickTime(endHour, 30);
        add.findViewById(R.id.save_sleep_time).performClick();
        return add;
    }

    @Test
    public void theMealPlanTabShowsThePrescribedDiet() {
        MainScreenActivity main = loginToMainScreen();
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_meal_plan));
        shadowOf(Looper.getMainLooper()).idle();
        // visibleText collects the fragment's text, so amounts and labels can be matched as they
        // appear.
        String shown = visibleText(fragment(main, DietDetailsFragment.class).requireView());
        assertTrue(shown.contains("Skimmed Milk/Curds\n2 cups"));
        assertTrue(shown.contains("4+1 * bowls"));
        assertFalse(shown.contains("Biscuits"));
        assertTrue(shown.contains("Asha Rao"));
        assertTrue(shown.contains("Eat every two to three hours. Add a fruit at 4 pm."));
    }

    @Test
    public void theDrawersSyncSendsTheDayAsTheReplacementStoresIt() {
        MainScreenActivity main = loginToMainScreen();
        main.findViewById(R.id.tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One glass is added first, so the synced day reports a water count of 1.
        fragment(main, WaterIntakeFragment.class).requireView().findViewById(R.id.add).performClick();

        main.onNavigationItemSelected(drawerItem(main, R.id.nav_sync));
        waitFor(() -> syncOf(day(0)) != null);
        JsonObject sync = syncOf(day(0));
        // The sync carries the clinic, the diet, the water count and the login device id, all as
        // the server store received them.
        assertEquals(1001, sync.get("clinic_id").getAsInt());
        assertEquals("5002", sync.get("diet_id").getAsString());
        assertEquals("1", sync.get("water_count").getAsString());
        assertEquals("5e1f0c0ffee00001", sync.getAsJsonArray("loginDetail").get(0).getAsJsonObject().get("device_id").getAsString());
        assertTrue(sync.getAsJsonArray("quota_remaining").size() > 0);
        // Once the server accepts the day, the local row for today is marked synced.
        waitFor(() -> NourishData.getNourishDataObject(day(0), "5002").synced);

        // a diary card changed while the server can't be reached stays queued for the next sync
        new NourishData(NourishPreferences.getUserId(main), "5002", "07:00", day(-1), true).save();
        new SmartDiaryGridData("5002", 1, "Breakfast", "Breakfast1", "Poha", true).save();
        // With the server stopped, the sync cannot reach it. Idling the looper replaces waitFor
        // because no reply will come.
        server.stop();
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_sync));
        shadowOf(Looper.getMainLooper()).idle();
        // The card saved with its flag set keeps synced = 1 after the failed sync.
        assertEquals(1, SmartDiaryGridData.find(SmartDiaryGridData.class, "synced = ?", "1").size());
    }

    @Test
    public void glassesOfWaterAreCountedForTheDay() {
        MainScreenActivity main = loginToMainScreen();
        main.findViewById(R.id.tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View water = fragment(main, WaterIntakeFragment.class).requireView();
        // Three glasses added and one taken away leave 2.
        for (int glass = 0; glass < 3; glass++) {
            water.findViewById(R.id.add).performClick();
        }
        water.findViewById(R.id.subtract).performClick();

        assertTrue(visibleText(water).contains("2 of 12 glasses"));
        assertTrue(visibleText(water).contains("Prescribed: 10 glasses a day"));
        // The stored Water row for today holds 10, the count the seeded account gave at login.
        assertEquals(10, Water.find(Water.class, "date = ?", day(0)).get(0).waterCount);
        // Changing the water count marks the day unsynced again.
        assertFalse(NourishData.getNourishDataObject(day(0), "5002").synced);
    }

    @Test
    public void yesterdaysLeftoverQuotaIsAnnouncedOnTheNextStart() {
        MainScreenActivity main = loginToMainScreen();
        pickDate(main, -1);
        // The wake-up time is set for yesterday, since pickDate moved the diary there.
        setWakeUpTime(main, 7, 0);
        // yesterday's four meals, recorded as the diary records them: rotis, no fruit, no juice
        for (String time : new String[]{"08:00", "11:00", "14:00", "17:00"}) {
            // Four meals of one Roti size2 each are stored straight through FoodEntry, with kind
            // 0, for yesterday.
            MealSection meal = new MealSection(0, "Meal", time, day(-1), new ArrayList<>(), new ArrayList<>(), null);
            meal.foodItems.add(new MealSection.FoodItem("Roti size2", 1, "", 1, meal, false));
            FoodEntry.recordFoodEntry(Collections.singletonList(meal), day(-1), "5002", 0, main);
        }

        // A fresh MainScreenActivity is what checks the previous day's remaining quota.
        Robolectric.buildActivity(MainScreenActivity.class, new Intent(main, MainScreenActivity.class)).setup();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The announcement is notification id 50, and its long text is read from the big-text
        // extra.
        String text = shadowOf(notifications).getNotification(50).extras.getCharSequence("android.bigText").toString();
        // Fruits and juice were never eaten, so both remain unfinished and are named.
        assertEquals("You did not finish yesterday's quota of Vegetable Juice, Fruits. Try to include it in today's meals.", text);
        // The same text is also stored as a message with to_id -1.
        assertEquals(text, Message.find(Message.class, "to_id = ?", "-1").get(0).getMsgText());
        // Exactly one flag row under the next-day quota name, keyed by today's date, records that
        // the announcement was made.
        assertEquals(1, Flags.find(Flags.class, "flagname = ? and message = ?", NourishConstants.Flags.NEXT_DAY_REM_QUOTA_NOTIFICATION, day(0)).size());
        // kept for the next sync, which sends it with yesterday's diary
        waitFor(() -> server.store().account(SEED_EMAIL).getLastSync().get("yesterday_quota").getAsString().equals("Vegetable Juice, Fruits"));
    }

    @Test
    public void aMealReminderFiresIsPostedAndRecorded() {
        MainScreenActivity main = loginToMainScreen();
        // A wake-up time 59 minutes ago puts the first reminder, an hour after waking, one minute
        // in the future.
        int[] wakeUp = wakeUpForAReminderToday();
        setWakeUpTime(main, wakeUp[0], wakeUp[1]);
        // Running the job schedules the day's reminder alarms.
        runReminderJob(main);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);

        // Firing the next alarm and idling lets its receiver post the notification.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(main.getString(R.string.Alerm_Notification_Message),
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
        // The reminder row is looked up by user, today's date, the time an hour after waking and
        // its type.
        List<AlarmNotification> shown = AlarmNotification.getSpecificAlarmList(NourishPreferences.getUserId(main), day(0),
                reminderTime(wakeUp, 60), "TWO_HOURLY_NOTIFICATION");
        assertEquals(1, shown.size());
        // A fired reminder is stored with its on/off status on.
        assertTrue(shown.get(0).isOnOffStatus());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers, shared with HomeRulesTest

    /** The date this many days from today. */
    static Date date(int days) {
        // The calendar uses the stored-date format's time zone, so day boundaries match the dates
        // the app saves.
        Calendar calendar = Calendar.getInstance(DateFormatOperation.DATE_FORMAT_STANDARD.getTimeZone());
        // Adding days rolls over month and year ends as needed.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The date this many days from today, as the app stores it (yyyy-MM-dd). */
    static String day(int days) {
        return DateFormatOperation.DATE_FORMAT_STANDARD.format(date(days));
    }

    /** The day's diary as the replacement stores it, or null. */
    JsonObject syncOf(String date) {
        // Returns the first sync for that date in the order getSyncs gives, or null if the day was
        // never sent.
        for (JsonObject sync : server.store().account(SEED_EMAIL).getSyncs()) {
            if (sync.get("date").getAsString().equals(date)) {
                return sync;
            }
        }
        return null;
    }

    static MenuItem drawerItem(MainScreenActivity main, int id) {
        // The item comes from the real drawer menu, so the activity handles it as it would a tap.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    static <T extends Fragment> T fragment(MainScreenActivity main, Class<T> type) {
        // Only the activity's own fragment manager is searched, and the first fragment of the type
        // wins. If none exists, an AssertionError fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The dialog on screen that holds a view with this id (waits for it). */
    static Dialog dialogWith(int viewId) {
        // A one-element array holds the result because the lambda cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Every showing dialog is checked, and a later match replaces an earlier one, so
                // the last shown dialog holding the view is returned.
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Sets the time in the time picker on screen and presses OK. */
    static void pickTime(int hour, int minute) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searching from the end finds the most recently shown picker first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof TimePickerDialog && shown.get(i).isShowing()) {
                TimePickerDialog picker = (TimePickerDialog) shown.get(i);
                picker.updateTime(hour, minute);
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling lets the OK listeners update fields and save before the caller continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no time picker on screen");
    }

    /** Taps the diary tab, which asks for the day's wake-up time, and sets it. */
    static void setWakeUpTime(MainScreenActivity main, int hour, int minute) {
        main.findViewById(R.id.tab2).performClick();
        pickTime(hour, minute);
    }

    /** Taps the date in the action bar and picks the day this many days from today. */
    static void pickDate(MainScreenActivity main, int days) {
        // The date in the toolbar opens the CalendarFragment, which holds the Caldroid calendar.
        main.findViewById(R.id.toolbar).findViewById(R.id.date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag("CalendarFragment");
        CaldroidFragment caldroid = (CaldroidFragment) calendar.getChildFragmentManager().findFragmentById(R.id.calendar_container);
        // The calendar's listener is called directly with the date, with a null view, instead of
        // tapping a day cell.
        caldroid.getCaldroidListener().onSelectDate(date(days), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system runs the pending reminder job (100), as JobScheduler would. */
    static void runReminderJob(Context context) {
        // getPendingJob returns null if job 100 was never scheduled, and the next line then throws
        // NullPointerException.
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(100);
        // Only the job id and extras are carried over into the parameters, and the other arguments
        // are null or false.
        Robolectric.setupService(ScheduleNotificationJob.class).onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    /**
     * A wake-up time (hour, minute) 59 minutes ago, or midnight, so the first reminder, an hour
     * after it, is still due today (in the day's last minute none is).
     */
    static int[] wakeUpForAReminderToday() {
        Calendar now = Calendar.getInstance(DateFormatOperation.DATE_FORMAT_STANDARD.getTimeZone());
        // For example, at 10:20 this gives 620 − 59 = 561 minutes, a 09:21 wake-up and a 10:21
        // reminder. At 00:30 it gives −29, which max turns into 0.
        int minutes = Math.max(0, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 59);
        // Division and remainder split the minutes back into hour and minute: 561 gives {9, 21}.
        return new int[]{minutes / 60, minutes % 60};
    }

    /** The reminder time this many minutes after the wake-up time, as the Alarm rows hold it ("hh:mm a"). */
    static String reminderTime(int[] wakeUp, int minutes) {
        // For example, a wake-up of {9, 21} plus 60 minutes gives 621 minutes, written as "10:21"
        // before conversion to 12-hour form.
        int at = wakeUp[0] * 60 + wakeUp[1] + minutes;
        return DateFormatOperation.converDateTimeFormat(at / 60 + ":" + at % 60,
                DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
    }
}
