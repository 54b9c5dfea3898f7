/*
 * Drives the diary tab and the stats tab as a user would: it taps shown texts, answers time
 * pickers and runs the services the app starts, then checks the local database tables. The
 * openDiary helpers log in, open the diary tab and answer the wake-up time picker it shows.
 * planForMe builds and saves a plan for today, which several tests then record or refill. onScreen
 * searches the open dialog, or else the window, for a view showing an exact text; click, clickPlus
 * and card climb from that view to what must be tapped. Each action whose work is queued is
 * followed by idle or runStartedServices, which run the main looper's tasks and the started
 * IntentServices.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.fragments.StatsFragment;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.provider.EODPlanDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanMaster;
import com.dorvino.nourish.model.provider.EODPlanSectionData;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.FoodLog;
import com.dorvino.nourish.model.provider.InstantFeedback;
import com.dorvino.nourish.model.provider.QuotaRemaining;
import com.dorvino.nourish.nourishmanager.InstantFeedbackManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.droidsonroids.gif.GifTextView;

/** From the start: the food diary of the diary tab and the stats tab. */
@Config(shadows = DiaryJobsTest.ShadowGifTextView.class)
public class DiaryJobsTest extends AppTest {

    /** The feedback cells' GIF decoder is native device code; here a cell gets the plain drawable. */
    @Implements(GifTextView.class)
    public static class ShadowGifTextView extends ShadowTextView {
        @Implementation
        protected Drawable getGifOrDefaultDrawable(int resId) {
            // A resource id of 0 gives no drawable. Any other id is loaded as an ordinary drawable
            // from the application's resources, so the cell still gets an image.
            return resId == 0 ? null : RuntimeEnvironment.getApplication().getDrawable(resId);
        }
    }

    @Test
    public void smartDiaryRecordsABreakfastCardWithAnOtherFood() {
        MainScreenActivity main = openDiary();
        // Breakfast opens a grid of meal cards, and card 0 is picked by calling performItemClick
        // on the grid directly.
        click(main, "Breakfast");
        ((AdapterView<?>) main.findViewById(R.id.dynamic_grid)).performItemClick(null, 0, 0);
        idle();
        // Add food, then the add-another-food option, open a dialog where a food is typed by name
        // and submitted into the list.
        click(main, main.getString(R.string.add_food));
        click(main, main.getString(R.string.la_eod_add_food));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.title)).setText("Poha");
        dialog.findViewById(R.id.submit).performClick();
        idle();
        // One tap on Poha's plus gives it 0.25, the quantity logged below.
        clickPlus(main, "Poha");
        click(main, main.getString(R.string.la_add));
        // Record asks for the meal time, answered with 08:00. The started services then save the
        // entry, and the AlertDialog that follows is confirmed with its positive button.
        main.findViewById(R.id.record).performClick();
        setTime(8, 0);
        runStartedServices();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        FoodEntry entry = FoodEntry.listAll(FoodEntry.class).get(0);
        assertEquals("Breakfast 08:00", entry.mealType + " " + entry.getTime());
        // The logs hold the card's two foods followed by the added Poha, each as name, quantity
        // and parent category.
        assertEquals("[Plain Skimmed Milk 1.0 Skimmed Milk/Curds, Fruits 1.0 , Poha 0.25 Other]", logs(entry));
        // The card's one Fruits unit takes the Fruits quota from 2.0 to 1.0.
        assertEquals("1.0", quota("Fruits"));
        // After recording, the main pager is left on TAB_2.
        assertEquals(MainScreenActivity.TAB_2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void quickFoodDiaryRecordsTheItemsChanged() {
        MainScreenActivity main = openDiary();
        click(main, main.getString(R.string.Food_Diary));
        // Each tap on plus adds 0.25, so two taps log 0.5 of Fruits and the quota falls from 2.0
        // to 1.5.
        clickPlus(main, "Fruits");
        clickPlus(main, "Fruits");
        click(main, main.getString(R.string.la_action_record));
        runStartedServices();

        FoodEntry entry = FoodEntry.listAll(FoodEntry.class).get(0);
        assertEquals(main.getString(R.string.Food_Diary), entry.mealType);
        assertEquals("[Fruits 0.5 ]", logs(entry));
        assertEquals("1.5", quota("Fruits"));
    }

    @Test
    public void planForMeIsMadeAndSavedForToday() {
        MainScreenActivity main = openDiary();
        planForMe(main, 22, 0);

        EODPlanMaster master = EODPlanMaster.listAll(EODPlanMaster.class).get(0);
        // The saved plan is dated the app's current date and keeps the 22:00 sleep time. Its type
        // genie_plan_for_me_unchanged is the one for a plan-for-me plan saved as made.
        assertEquals(NourishPreferences.getCurrentDate(main) + " genie_plan_for_me_unchanged 22:00", master.getDate() + " " + master.getPlanType() + " " + master.getSleepTime());
        // Saving also stores at least one meal section and at least one food detail for the plan.
        assertTrue(EODPlanSectionData.count(EODPlanSectionData.class) > 0);
        assertTrue(EODPlanDiaryDetailData.count(EODPlanDiaryDetailData.class) > 0);
        assertEquals("Success! Your plan has been save successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifyFlagsAFirstMealLongAfterWakingAndApplyingItAddsAMealHalfAnHourAfterWaking() {
        MainScreenActivity main = openDiary();
        click(main, main.getString(R.string.Creat_Planned_Plan));
        click(main, main.getString(R.string.make_new_plan_make_plan));
        // a new plan's first meal is a breakfast at 09:00, three hours after waking at 06:00
        main.findViewById(R.id.addNewMeal).performClick();
        idle();
        Dialog meal = ShadowDialog.getLatestDialog();
        // The new meal's time picker is answered with 09:00, and spinner entry 1 sets the meal
        // type.
        meal.findViewById(R.id.selectTime).performClick();
        idle();
        setTime(9, 0);
        ((Spinner) meal.findViewById(R.id.spinner)).setSelection(1);      // Breakfast
        idle();
        meal.findViewById(R.id.doneBtn).performClick();
        idle();
        ListView list = endOfDayList(main);

        // Verify shows feedback cells. The one showing the First_Hour_Of_Rising text is found, and
        // its parents are climbed until one holds an apply button.
        main.findViewById(R.id.verify).performClick();
        idle();
        View suggestion = onScreen(main, InstantFeedbackManager.First_Hour_Of_Rising);
        while (suggestion.findViewById(R.id.apply) == null) {
            suggestion = (View) suggestion.getParent();
        }
        suggestion.findViewById(R.id.apply).performClick();
        idle();
        // Applying puts a meal at 06:30 AM, thirty minutes after the 06:00 wake-up, first in the
        // list and with Fruits as its first food.
        EODSection first = (EODSection) list.getAdapter().getItem(0);
        assertEquals("06:30 AM", first.time);
        assertEquals("Fruits", first.contents.get(0).foodLogList.get(0).getFoodName());
    }

    @Test
    public void thePlannedDayIsRecordedFromThePlannedPlan() {
        MainScreenActivity main = openDiary();
        planForMe(main, 22, 0);
        click(main, main.getString(R.string.Planned_Plan));
        // Record on the planned plan shows a list whose RECORD option saves the planned day.
        main.findViewById(R.id.record).performClick();
        idle();
        click(main, "RECORD");
        runStartedServices();

        // One FoodEntry is saved for each planned section, and the plan master is marked filled.
        assertEquals(EODPlanSectionData.count(EODPlanSectionData.class), FoodEntry.count(FoodEntry.class));
        assertTrue(EODPlanMaster.listAll(EODPlanMaster.class).get(0).isFillFlag());
        assertEquals("Your plan recorded successfully.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void iAteThisOnAPlannedMealsReminderRecordsThatMeal() {
        // HomeJobsTest supplies a wake-up hour and minute at which a reminder still falls today,
        // and the diary is opened with them.
        int[] wakeUp = HomeJobsTest.wakeUpForAReminderToday();
        MainScreenActivity main = openDiary(wakeUp[0], wakeUp[1]);
        planForMe(main, 23, 59);
        // The reminder job schedules an alarm. The test waits for it and fires it, which shows the
        // planned meal's notification.
        HomeJobsTest.runReminderJob(main);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        for (Notification.Action action : reminder.actions) {
            if (action.title.toString().equals("I ate this")) {
                try {
                    action.actionIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
            }
        }
        runStartedServices();

        // The title has the form meal, " at ", 12-hour time, for example "Breakfast at 08:00 AM".
        // The split yields the meal and the time, which is turned into 24-hour form to compare
        // with the entry.
        String[] meal = reminder.extras.getString(Notification.EXTRA_TITLE).split(" at ");
        List<FoodEntry> entries = FoodEntry.listAll(FoodEntry.class);
        // Exactly one entry must be saved, for the reminded meal.
        assertEquals(1, entries.size());
        assertEquals(meal[0] + " " + DateFormatOperation.converDateTimeFormat(meal[1], DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS),
                entries.get(0).mealType + " " + entries.get(0).getTime());
        // Afterwards the first notification is titled Meal Recorded.
        assertEquals("Meal Recorded", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theDayIsFilledAtItsEndFromAnOldPlan() {
        MainScreenActivity main = openDiary();
        planForMe(main, 22, 0);
        click(main, main.getString(R.string.End_Of_Day_Filling));
        // Reflect old plan, then apply, copies the saved plan into the day's filling. Recording
        // then saves one entry per section.
        click(main, main.getString(R.string.reflect_old_plan_eod));
        click(main, main.getString(R.string.la_apply));
        main.findViewById(R.id.record).performClick();
        idle();
        click(main, "RECORD");
        runStartedServices();

        assertEquals(EODPlanSectionData.count(EODPlanSectionData.class), FoodEntry.count(FoodEntry.class));
        assertEquals("Your plan recorded successfully", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void endOfDayEditsComeBackWithTheRecentPlan() {
        MainScreenActivity main = openDiary();
        planForMe(main, 22, 0);
        click(main, main.getString(R.string.End_Of_Day_Filling));
        click(main, main.getString(R.string.reflect_old_plan_eod));
        click(main, main.getString(R.string.la_apply));
        // in the first meal, one food is unticked and another deleted, which saves the day's edits
        ListView list = endOfDayList(main);
        // Meal 0 is opened to show its foods. Its first food is unticked through selectItem and
        // its second deleted through deleteItem.
        list.performItemClick(null, 0, 0);
        idle();
        List<EODFoodLogData> foods = ((EODSection) list.getAdapter().getItem(0)).contents.get(0).foodLogList;
        String unticked = foods.get(0).getFoodName();
        card(main, unticked).findViewById(R.id.selectItem).performClick();
        card(main, foods.get(1).getFoodName()).findViewById(R.id.deleteItem).performClick();
        idle();

        // Back leaves the filling. Reopening it with the last modified plan must bring back the
        // edited day.
        main.onBackPressed();
        idle();
        click(main, main.getString(R.string.End_Of_Day_Filling));
        click(main, main.getString(R.string.last_modified_plan_eod));
        foods = ((EODSection) endOfDayList(main).getAdapter().getItem(0)).contents.get(0).foodLogList;
        // The first food is still the unticked one, kept with select status 0.
        assertEquals(unticked, foods.get(0).getFoodName());
        assertEquals(0, foods.get(0).getSelectStatus());
    }

    /** The list of meals of the end-of-day filling or plan screen, found from its first meal's time. */
    private static ListView endOfDayList(MainScreenActivity main) {
        // Starts from a shown "Meal time:" label and climbs its parents to the enclosing ListView.
        View list = onScreen(main, "Meal time:");
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        return (ListView) list;
    }

    /** The card of the food in the open meal. */
    private static View card(MainScreenActivity main, String food) {
        // Climbs from the food's text to the nearest ancestor that holds a selectItem view, which
        // is the card.
        View card = onScreen(main, food);
        assertNotNull(food, card);
        while (card.findViewById(R.id.selectItem) == null) {
            card = (View) card.getParent();
        }
        return card;
    }

    @Test
    public void theDaysFeedbackQuotaAndLogAreReviewedAndTheMealDeleted() {
        MainScreenActivity main = openDiary();
        click(main, "Breakfast");
        ((AdapterView<?>) main.findViewById(R.id.dynamic_grid)).performItemClick(null, 0, 0);
        idle();
        main.findViewById(R.id.record).performClick();
        setTime(8, 0);
        runStartedServices();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View stats = stats(main);
        // The stats tab first shows the feedback text saved for the day.
        assertTrue(visibleText(stats).contains(InstantFeedback.listAll(InstantFeedback.class).get(0).getFeedback()));
        click(main, main.getString(R.string.stats_tab_quota_remaining));
        // The quota view shows Fruits with 1 left after the breakfast card.
        assertTrue(visibleText(stats).contains("Fruits\n1\n"));
        click(main, main.getString(R.string.stats_tab_food_log));
        // The food log lists the meal with its time in 12-hour form.
        assertTrue(visibleText(stats).contains("Breakfast\n08:00 AM\n"));

        // Deleting the only logged meal, confirmed with Yes, removes its entry and its feedback.
        // It also returns the Fruits quota from 1.0 to 2.0 and leaves the empty-log text.
        stats.findViewById(R.id.cell_delete).performClick();
        idle();
        click(main, "Yes");
        runStartedServices();
        assertEquals(0, FoodEntry.count(FoodEntry.class) + InstantFeedback.count(InstantFeedback.class));
        assertEquals("2.0", quota("Fruits"));
        assertTrue(visibleText(stats).contains(main.getString(R.string.lb_food_log_empty)));
    }

    private static View stats(MainScreenActivity main) {
        // Returns the root view of the attached StatsFragment and fails the test when none is
        // attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no stats tab");
    }

    /** "Make a Plan", "Plan For Me" with this sleep time, then the plan is saved for today only. */
    private void planForMe(MainScreenActivity main, int sleepHour, int sleepMinute) {
        click(main, main.getString(R.string.Creat_Planned_Plan));
        // Plan for me asks for the sleep time, and the started services then make the plan. Save
        // Plan offers days, of which the one labelled TODAY with the current date in month-day
        // form is tapped.
        click(main, main.getString(R.string.plan_for_me_make_plan));
        setTime(sleepHour, sleepMinute);
        runStartedServices();
        main.findViewById(R.id.savePlan).performClick();
        idle();
        click(main, NourishConstants.EndOfDay.TODAY + " ( " + DateFormatOperation.converDateTimeFormat(NourishPreferences.getCurrentDate(main), DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE__MONTH_DAY) + " )");
    }

    /** Logs in, taps the diary tab and sets the wake-up time (06:00) in the picker it opens. */
    private MainScreenActivity openDiary() {
        return openDiary(6, 0);
    }

    /**
     * Lets a test choose the wake-up time, as the reminder test does to get a reminder that falls
     * today.
     */
    private MainScreenActivity openDiary(int hour, int minute) {
        MainScreenActivity main = loginToMainScreen();
        main.findViewById(R.id.tab2).performClick();
        setTime(hour, minute);
        return main;
    }

    /** Sets the time in the latest time picker and presses its OK button. */
    static void setTime(int hour, int minute) {
        // The cast fails the test when the latest dialog is not a time picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the text shown on the screen: the click goes to the clickable view that holds it. */
    static void click(MainScreenActivity main, String text) {
        // Text views inside rows or buttons are often not clickable themselves, so the loop climbs
        // parents until one is.
        View view = onScreen(main, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The view that shows the text on top (the open dialog, else the screen), scrolling the lists down to it as a user would. */
    static View onScreen(MainScreenActivity main, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is searched only while it is showing, so a dismissed dialog does not
        // hide the screen.
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : main.getWindow().getDecorView();
        View view = find(top, text);
        if (view == null) {
            // When the text is not found, every shown list is scrolled to its end once and the
            // search is repeated, reaching rows not yet laid out.
            scrollLists(top);
            idle();
            view = find(top, text);
        }
        return view;
    }

    private static void scrollLists(View view) {
        // Only lists that are shown are scrolled, and a ListView's own children are not descended
        // into. Selecting the last position makes the list lay out its bottom rows.
        if (view instanceof ListView && view.isShown()) {
            ((ListView) view).setSelection(((ListView) view).getCount() - 1);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the whole text matches, and contentEquals compares the characters of any
        // CharSequence. The search is depth first, and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the plus of the list row that shows the food. */
    private static void clickPlus(MainScreenActivity main, String food) {
        View row = onScreen(main, food);
        assertNotNull(food, row);
        // Climbs to the direct child of the AdapterView, which is the row, and taps that row's add
        // button.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.add).performClick();
        idle();
    }

    private static String logs(FoodEntry entry) {
        StringBuilder out = new StringBuilder();
        for (FoodLog log : FoodLog.getFoodLogs(entry.getId())) {
            // Each log adds name, quantity and parent category, for example "[Fruits 0.5 ]" when
            // the category is empty. An entry with no logs gives just "]".
            out.append(out.length() == 0 ? "[" : ", ").append(log.getFoodName()).append(' ').append(log.getQuantity()).append(' ').append(log.getParentCategory());
        }
        return out.append(']').toString();
    }

    static String quota(String food) {
        // The quantity is stored as a string, such as "1.5", and the first row with that food name
        // is read.
        return QuotaRemaining.find(QuotaRemaining.class, "food_name = ?", food).get(0).getQuantity();
    }

    /** Runs the services the app started, as the system would. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        Intent started;
        // Drains the queue of started services. Each IntentService is built and its intent
        // handled, and other services are skipped. The looper is idled after each one, and
        // services started along the way are drained too.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> service = Class.forName(started.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) service, started).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static void idle() {
        // Runs the tasks due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
