/*
 * Robolectric tests that log in, open the diary and then check what the app stored or showed:
 * remaining quotas, instant-feedback rows, grid cards, computed meal times and toasts. Most tests
 * start with diaryAt, which opens the diary tab with a wake-up time, then call record to save meal
 * sections and run the feedback service it starts. feedback reads the results afterwards, so it
 * only finds rows once record has run the started services. quota, click, onScreen, setTime and
 * runStartedServices come from DiaryJobsTest, and pickDate comes from HomeJobsTest.
 */
package com.dorvino.nourish;

import static com.dorvino.nourish.DiaryJobsTest.click;
import static com.dorvino.nourish.DiaryJobsTest.onScreen;
import static com.dorvino.nourish.DiaryJobsTest.quota;
import static com.dorvino.nourish.DiaryJobsTest.runStartedServices;
import static com.dorvino.nourish.DiaryJobsTest.setTime;
import static com.dorvino.nourish.HomeJobsTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.InstantFeedback;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.model.service.InstantFeedbackIntentService;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.fooddiary.InstantFeedbackUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the food diary rests on: quota and instant-feedback arithmetic, meal time windows, plan date rules. */
public class DiaryRulesTest extends AppTest {

    @Test
    public void theQuotaLeftIsThePrescriptionLessWhatIsEatenAndGoingOverRaisesTheQuotaAlert() {
        MainScreenActivity main = diaryAt(6, 0);
        // Foods go in as name and quantity pairs: 2.0 buttermilk, 3.0 fruits and 1.5 juice, all at
        // 08:00, two hours after the 06:00 wake-up.
        record(main, "Breakfast", "08:00", "Buttermilk", 2.0, "Fruits", 3.0, "Vegetable Juice", 1.5);

        // a glass of buttermilk counts as a quarter cup of milk; juice has its own half of the vegetable quota
        assertEquals("1.5", quota("Skimmed Milk/Curds"));
        // Eating 3.0 leaves the fruit quota at minus one, and the negative remainder is kept as it
        // is rather than clamped at zero.
        assertEquals("-1.0", quota("Fruits"));
        // The vegetable quota reads as two values: what is left of the main part, then the juice
        // part, which 1.5 of juice has overrun by half.
        assertEquals("4.0,-0.5", quota("Vegetables"));
        // feedback returns null when no row matches, so getMessage fails here if no quota alert
        // was stored for the 08:00 meal.
        String alert = feedback("08:00", InstantFeedbackUtility.getInstantFeedbackTitle(InstantFeedbackUtility.ID.QUOTA_ALERT)).getMessage();
        // Only the items that went over are named; buttermilk left 1.5 of its milk quota, so it is
        // absent.
        assertTrue(alert, alert.contains("Fruits") && alert.contains("Vegetable Juice") && !alert.contains("Buttermilk"));

        // the Breakfast card with fruit has no fruit left to offer: only the other one is shown
        click(main, "Breakfast");
        AdapterView<?> grid = main.findViewById(R.id.dynamic_grid);
        // The grid holds a single card, because the other Breakfast card needs fruit and none is
        // left.
        assertEquals(1, grid.getCount());
        assertEquals("Sprouts and tea", ((SmartDiaryGridData) grid.getItemAtPosition(0)).getLabelName());
    }

    @Test
    public void theFirstMealOverAnHourAfterWakingAndGapsOverTwoAndAHalfHoursAreFlagged() {
        MainScreenActivity main = diaryAt(6, 0);
        String firstHour = InstantFeedbackUtility.getInstantFeedbackTitle(InstantFeedbackUtility.ID.FIRST_HOUR_OF_RISING);
        String longBreak = InstantFeedbackUtility.getInstantFeedbackTitle(InstantFeedbackUtility.ID.LONG_BREAK);

        // 07:01 is 61 minutes after the 06:00 wake-up, one minute past the hour.
        record(main, "Breakfast", "07:01", "Fruits", 1.0);
        assertNotNull(feedback("07:01", firstHour));
        // 09:32 is 2 h 31 min after the 07:01 meal, just over two and a half hours.
        record(main, "Filler", "09:32", "Fruits", 1.0);
        assertNotNull(feedback("09:32", longBreak));
        // 11:59 is 2 h 27 min after 09:32, under the limit, so no long-break row may exist.
        record(main, "Lunch", "11:59", "Pulses/Dal/Sprouts", 1.0);
        assertNull(feedback("11:59", longBreak));

        // an earlier first meal, 59 minutes after waking, takes the alert away from the 07:01 one
        record(main, "Filler", "06:59", "Roti size2", 1.0);
        // 06:59 is 59 minutes after waking, within the hour, so the rows are re-evaluated and
        // neither meal now holds the first-hour alert.
        assertNull(feedback("07:01", firstHour));
        assertNull(feedback("06:59", firstHour));
    }

    @Test
    public void theDayIsCutIntoMealTimesFromWakingToTwoHoursBeforeSleep() {
        loginToMainScreen();
        // With a 07:00 wake-up there are nine slots, the first half an hour after waking and then
        // one every two hours from 08:30 onwards.
        assertEquals("[Filler 07:30, Breakfast 08:30, Filler 10:30, Lunch 12:30, Filler 14:30, Evening Snack 16:30, Filler 18:30, Dinner 20:30, Filler 22:30]",
                mealTimes("07:00", "23:00"));
        // breakfast is at 11:00 at the latest, and a riser after it gets none
        assertEquals("[Breakfast 11:00, Lunch 13:00, Filler 15:00, Evening Snack 17:00, Dinner 19:00, Filler 21:00]", mealTimes("10:30", "22:00"));
        // Waking at 11:30 is past the 11:00 breakfast limit, so the list starts with lunch, half
        // an hour after waking.
        assertEquals("[Lunch 12:00, Filler 14:00, Evening Snack 16:00, Dinner 18:00, Filler 20:00]", mealTimes("11:30", "22:00"));
    }

    @Test
    public void aPlanCanBeMadeForTomorrowButNotForYesterday() {
        MainScreenActivity main = loginToMainScreen();
        // The diary moves to yesterday. The tab is reopened and the wake-up time is answered
        // before the plan button is tried.
        pickDate(main, -1);
        main.findViewById(R.id.tab2).performClick();
        setTime(6, 0);
        click(main, main.getString(R.string.Creat_Planned_Plan));
        // Planning for a past day only raises the validation toast, and the plan screen never
        // opens.
        assertEquals(main.getString(R.string.plan_validation), ShadowToast.getTextOfLatestToast());
        assertNull(onScreen(main, main.getString(R.string.plan_for_me_make_plan)));

        // One day ahead, the same steps reach the make-plan screen.
        pickDate(main, 1);
        main.findViewById(R.id.tab2).performClick();
        setTime(6, 0);
        click(main, main.getString(R.string.Creat_Planned_Plan));
        assertNotNull(onScreen(main, main.getString(R.string.plan_for_me_make_plan)));
    }

    @Test
    public void endOfDayFillingIsNotOfferedOnceTheDayHasAnEntry() {
        MainScreenActivity main = diaryAt(6, 0);
        record(main, "Breakfast", "08:00", "Fruits", 1.0);
        click(main, main.getString(R.string.End_Of_Day_Filling));
        // With one meal already recorded, the option answers with this toast and the end-of-day
        // screen stays closed.
        assertEquals("This option available when food logs have no entry", ShadowToast.getTextOfLatestToast());
        assertNull(onScreen(main, main.getString(R.string.reflect_old_plan_eod)));
    }

    /** Logs in and opens the diary tab, setting the day's wake-up time. */
    private MainScreenActivity diaryAt(int hour, int minute) {
        MainScreenActivity main = loginToMainScreen();
        main.findViewById(R.id.tab2).performClick();
        setTime(hour, minute);
        return main;
    }

    /** Records a meal (food, quantity, ...) as every diary screen does, and the system runs the feedback service. */
    private static void record(MainScreenActivity main, String mealType, String time, Object... foods) {
        String date = NourishPreferences.getCurrentDate(main);
        // An id of -1 and empty lists make this a new section for the diary's current date.
        MealSection section = new MealSection(-1L, mealType, time, date, new ArrayList<MealSection.FoodItem>(), new ArrayList(), null);
        // foods must alternate a String name and a Double quantity, or the casts below throw
        // ClassCastException.
        for (int i = 0; i < foods.length; i += 2) {
            // i / 2 + 1 numbers the items from 1 in the order given: pairs at i = 0, 2 and 4 get
            // 1, 2 and 3.
            section.foodItems.add(new MealSection.FoodItem((String) foods[i], (Double) foods[i + 1], "", i / 2 + 1, section, false));
        }
        // The recording call must report success, and FOOD_DIARY_RECORD is the kind of record
        // passed on to the feedback service.
        assertTrue(FoodEntry.recordFoodEntry(Collections.singletonList(section), date, NourishPreferences.getDietId(main),
                InstantFeedbackIntentService.FOOD_DIARY_RECORD, main));
        // The feedback service started by recording runs here, so its rows exist before any
        // assertion reads them.
        runStartedServices();
    }

    /** The stored instant feedback with this title for the meal at this time, or null. */
    private static InstantFeedback feedback(String time, String title) {
        // The match is on meal time and title only, not on date, and the first match is taken.
        List<InstantFeedback> found = InstantFeedback.find(InstantFeedback.class, "time = ? and feedback = ?", time, title);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String mealTimes(String wakeUp, String sleep) {
        List<String> times = new ArrayList<>();
        // The meal times are computed directly by EODAndPlanManager, with no screen, and come out
        // as "[Type HH:mm, ...]" through List.toString.
        for (EODAndPlanManager.MealModel meal : EODAndPlanManager.newInstance().getMealTypeWithTime(wakeUp, sleep, org.robolectric.RuntimeEnvironment.getApplication())) {
            times.add(meal.getMealType() + " " + meal.getMealTime());
        }
        return times.toString();
    }
}
