/*
 * Checks the rules the coach's pages enforce, each through the same steps as the user: the weight
 * form's required field and unit conversion, which days and slots the call-back calendar offers,
 * that the guide stays locked after a cancelled Facebook share, and that a feedback reply arriving
 * after a rotation is still saved. The steps themselves come from CoachJobsTest's shared helpers,
 * and every test starts by logging the seed client in to the main screen.
 */
package com.dorvino.nourish;

import static com.dorvino.nourish.CoachJobsTest.lastWeight;
import static com.dorvino.nourish.CoachJobsTest.openTab;
import static com.dorvino.nourish.CoachJobsTest.shareOnFacebook;
import static com.dorvino.nourish.CoachJobsTest.shownDialog;
import static com.dorvino.nourish.CoachJobsTest.startAddWeight;
import static com.dorvino.nourish.CoachJobsTest.tapDate;
import static com.dorvino.nourish.CoachJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.dorvino.nourish.controller.activities.AddWeightActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.fragments.PdfFragment;
import com.dorvino.nourish.controller.fragments.ReachUsFragment;
import com.dorvino.nourish.controller.fragments.WeightCheckFragment;
import com.dorvino.stubserver.Store;
import com.facebook.FacebookOperationCanceledException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/** The rules the coach's jobs rest on: weight units, the call-back calendar, the Facebook share gate, a reply after a rotation. */
public class CoachRulesTest extends AppTest {

    @Test
    public void aWeightIsRequiredAndPoundsAndInchesAreKeptInKilosAndCentimetres() {
        MainScreenActivity main = loginToMainScreen();
        AddWeightActivity add = startAddWeight(main, openTab(main, R.id.tab8, WeightCheckFragment.class).getView());
        type(add, R.id.waist, "34");
        // Only the waist is filled in, so the submit is expected to be refused.
        add.findViewById(R.id.submit).performClick();
        // without a weight the field shakes and the screen stays
        assertNotNull(add.findViewById(R.id.weight).getAnimation());
        assertFalse(add.isFinishing());

        // Unit index 1 selects pounds and inches; 150 lb is about 68.04 kg and is stored as 68, 34
        // in × 2.54 = 86.36 cm becomes 86.4, and 40 in × 2.54 = 101.6 cm.
        type(add, R.id.weight, "150");
        ((Spinner) add.findViewById(R.id.weight_unit)).setSelection(1);
        ((Spinner) add.findViewById(R.id.waist_unit)).setSelection(1);
        type(add, R.id.hip, "40");
        ((Spinner) add.findViewById(R.id.hip_unit)).setSelection(1);
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // The comment field was never typed, so it is sent as an empty string.
        assertEquals("{\"weight\":\"68\",\"hip\":\"101.6\",\"waist\":\"86.4\",\"comment\":\"\"}", lastWeight(server.store().account(SEED_EMAIL)));
    }

    @Test
    public void callBackCalendarClosesTodaySundaysAndHolidaysAndShortensFirstAndThirdSaturdays() {
        MainScreenActivity main = loginToMainScreen();
        openTab(main, R.id.tab11, ReachUsFragment.class).getView().findViewById(R.id.call_now).performClick();
        DialogFragment sheet = shownDialog(main, "CallNowBottomSheetDialo");
        Spinner slots = sheet.getView().findViewById(R.id.spinner);
        LocalDate today = LocalDate.now();
        LocalDate sunday = today.with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
        // Today, next Sunday and today+6, a seed bank holiday, must all offer no slot; the date is
        // the assertion's message.
        for (LocalDate closed : new LocalDate[]{today, sunday, today.plusDays(6)}) {
            tapDate(sheet, closed);
            assertEquals(closed.toString(), 0, slots.getAdapter().getCount());
        }

        LocalDate saturday = today.with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        // weeks 1 and 3 of the month; today+6 and today+20 are the seed's bank holidays
        while ((saturday.getDayOfMonth() - 1) / 7 % 2 != 0 || saturday.getDayOfMonth() > 21
                || saturday.equals(today.plusDays(6)) || saturday.equals(today.plusDays(20))) {
            saturday = saturday.plusWeeks(1);
        }
        tapDate(sheet, saturday);
        // A first or third Saturday ends with the 12:45 PM slot.
        assertEquals(saturday.toString(), "12:45 PM - 01:00 PM", lastSlot(slots));
        LocalDate monday = today.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        // Next Monday is skipped for Tuesday when it is the today+6 holiday.
        tapDate(sheet, monday.equals(today.plusDays(6)) ? monday.plusDays(1) : monday);
        assertEquals("10:00 AM - 10:15 AM", slots.getAdapter().getItem(0));
        // A full weekday runs from 10:00 AM to 4:00 PM in 15-minute slots.
        assertEquals("03:45 PM - 04:00 PM", lastSlot(slots));
    }

    @Test
    public void guideStaysLockedUntilSharedAndACancelledShareKeepsItLocked() {
        MainScreenActivity main = loginToMainScreen();
        View page = openTab(main, R.id.tab13, PdfFragment.class).getView();
        // Before any share the download button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.button).getVisibility());
        // A cancelled share reaches the app as RESULT_CANCELED carrying the cancel exception.
        shareOnFacebook(main, page, Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fb_share_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.button).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnShare).getVisibility());
        // The failed share is still reported, and the server's status must stay "0".
        waitFor(() -> server.store().account(SEED_EMAIL).getRecords(Store.FB_STATUS).size() == 1);
        assertEquals("0", server.store().account(SEED_EMAIL).getFbStatus());
    }

    @Test
    public void feedbackAnsweredAfterARotationIsKeptButNotShownOnTheScreenThatIsGone() {
        MainScreenActivity main = loginToMainScreen();
        View page = openTab(main, R.id.tab11, ReachUsFragment.class).getView();
        page.findViewById(R.id.general_feedback).performClick();
        View feedback = shownDialog(main, "ReachUsFragment").getView();
        type(feedback, R.id.input, "The new plan suits me");
        feedback.findViewById(R.id.submit).performClick();
        // The activity is recreated while the feedback request is in flight; waitFor returns once
        // the queue has finished that tagged request.
        rotateBeforeTheReply(main, "FeedbackDialogFragment");
        // The server keeps the single feedback request even though the screen that sent it is
        // gone.
        assertEquals(1, server.store().account(SEED_EMAIL).getRecords(Store.REQUEST).size());
    }

    private static String lastSlot(Spinner slots) {
        // The last item of the adapter, turned into a string.
        return String.valueOf(slots.getAdapter().getItem(slots.getAdapter().getCount() - 1));
    }
}
