/*
 * Drives the coach's pages of the main screen from login to result: each test logs the seed client
 * in, opens a tab, works its views and dialogs, then checks both what the screen shows and what
 * the backend replacement's Store recorded for her account. All waiting goes through waitFor,
 * which runs the main looper until Volley's replies are delivered. Robolectric records started
 * activities without launching them, so each test builds the next screen from the started intent,
 * and hands back activity results itself. The static helpers below the tests are shared with
 * CoachRulesTest; requests and attendance flatten Store records into one line for a single
 * assertEquals.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvino.nourish.controller.activities.AddWeightActivity;
import com.dorvino.nourish.controller.activities.FullscreenDemoActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.PlayVideoActivity;
import com.dorvino.nourish.controller.fragments.MessagesFragment;
import com.dorvino.nourish.controller.fragments.OpenHouseFragment;
import com.dorvino.nourish.controller.fragments.PdfFragment;
import com.dorvino.nourish.controller.fragments.ReachUsFragment;
import com.dorvino.nourish.controller.fragments.UserVitaminsFragment;
import com.dorvino.nourish.controller.fragments.WeightCheckFragment;
import com.dorvino.nourish.controller.gcm.NourishMessagingService;
import com.dorvino.nourish.model.provider.Message;
import com.dorvino.nourish.model.provider.VitaminDetails;
import com.dorvino.nourish.utils.AndroidSharedPreference;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.stubserver.Store;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import hirondelle.date4j.DateTime;

/** From the start: the coach's pages of the main screen against the backend replacement. */
public class CoachJobsTest extends AppTest {

    @Test
    public void weightTabListsHerChecksNewestFirstAndOpensOne() {
        // The list is filled only after the server replies, so the test waits for the two rows of
        // the seed account's weight checks before reading them.
        ListView list = openTab(loginToMainScreen(), R.id.tab8, WeightCheckFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() == 2);
        String rows = visibleText(list);
        // The (?s) flag lets .* cross the newlines that visibleText puts after each text, and the
        // pattern needs 70.8 to come before 72.5 in child order.
        assertTrue(rows, rows.matches("(?s).*70\\.8 kg.*72\\.5 kg.*"));
        // Tapping row 0 expands its details inside the list itself, which is why the next checks
        // read the list's text again rather than a new screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> visibleText(list).contains("Feeling lighter"));
        // visibleText appends a newline after each non-empty text view, so this string proves the
        // label and its value 87 are adjacent views.
        assertTrue(visibleText(list).contains("Waist (cms)\n87\n"));
    }

    @Test
    public void clientRecordsAWeightAndSeesItInHerHistory() {
        MainScreenActivity main = loginToMainScreen();
        View page = openTab(main, R.id.tab8, WeightCheckFragment.class).getView();
        // startAddWeight taps Record and builds the AddWeightActivity from the started intent,
        // because Robolectric does not launch it on its own.
        AddWeightActivity add = startAddWeight(main, page);
        type(add, R.id.weight, "69.4");
        type(add, R.id.waist, "86");
        type(add, R.id.hip, "101");
        type(add, R.id.comment, "After the festival week");
        add.findViewById(R.id.submit).performClick();
        waitFor(add::isFinishing);
        // lastWeight strips the ids, date and read flag, so the comparison covers only what the
        // client typed, in the key order the server stored.
        assertEquals("{\"weight\":\"69.4\",\"hip\":\"101\",\"waist\":\"86\",\"comment\":\"After the festival week\"}",
                lastWeight(server.store().account(SEED_EMAIL)));
        // Finishing AddWeightActivity does not reach the main screen under Robolectric, so the
        // test returns RESULT_OK for the intent main started for a result, then waits for the page
        // to show the new weight.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> visibleText(page).contains("69.4 kg"));
    }

    @Test
    public void vitaminsTabShowsThePrescriptionAndKeepsTheUpriseCourse() {
        ListView list = openTab(loginToMainScreen(), R.id.tab9, UserVitaminsFragment.class).getView().findViewById(R.id.list_view);
        // The two rows are the seed account's prescriptions; row 0 is the one opened next.
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The expanded row lists each line of the prescription as one text, joined by newlines in
        // view order.
        waitFor(() -> visibleText(list).contains("uprise d3 60K Once a week after lunch 8 weeks\nCalcium 500 mg After dinner 2 months"));
        // VitaminDetails is read from the app's local store, where only the uprise tablet is kept
        // as a course; 56 added days equals its "8 weeks" of 7 days.
        List<VitaminDetails> course = VitaminDetails.listAll(VitaminDetails.class);
        assertEquals(1, course.size());
        assertEquals("uprise d3 60K", course.get(0).getTabletName());
        assertEquals(56, course.get(0).getAddedDays());
    }

    @Test
    public void pushedMessageNotificationOpensHerMessagesAndTheVideoLinkPlays() {
        // The login comes first so the account, the session and the message list exist before the
        // push arrives.
        loginToMainScreen();
        Context app = RuntimeEnvironment.getApplication();
        // as Play services delivers a data message to the app's messaging service
        Robolectric.buildService(NourishMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("coach@fcm.googleapis.com").addData("title", "Your coach wrote").addData("body", "A video is waiting.").build());
        // The first notification posted since the test began is the one the service raised for
        // this data message.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Your coach wrote", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A video is waiting.", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent stored in the notification's PendingIntent; building
        // MainScreenActivity from it stands for the user's tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, tap).setup().get();
        // The tapped intent must bring up MessagesFragment and resume it; opening it loads the
        // conversation from the server.
        waitFor(() -> page(main, MessagesFragment.class) != null && page(main, MessagesFragment.class).isResumed());
        ListView list = page(main, MessagesFragment.class).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() == 3);
        // The local store holds exactly the three messages the list shows, and the stored last
        // message id reads "3".
        assertEquals(3, Message.count(Message.class));
        assertEquals("3", NourishPreferences.getMsgId(app));
        // Row 1 carries the message whose text contains a link span named "Welcome video".
        TextView link = list.getChildAt(1).findViewById(R.id.text_view);
        assertEquals("Please watch your welcome video: Welcome video", link.getText().toString());
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent play = waitForStarted(main);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // Following the link first logs a video request with its key on the server, then starts
        // PlayVideoActivity.
        assertEquals("{\"request_type\":\"video1\",\"request_key\":\"w1k3y\"}",
                server.store().account(SEED_EMAIL).getRecords(Store.VIDEO_REQUEST).get(0).toString());
        PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        // The VideoView must be given the file URL of the requested video.
        assertEquals("https://video.example/videos/welcome.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void clientAsksForAVideoSendsFeedbackBooksAnOpenHouseAndACallBack() {
        MainScreenActivity main = loginToMainScreen();
        View page = openTab(main, R.id.tab11, ReachUsFragment.class).getView();
        Store.Account asha = server.store().account(SEED_EMAIL);
        // The video request asks for confirmation in an AlertDialog; only the positive button
        // sends the first REQUEST record.
        page.findViewById(R.id.request_video_1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> asha.getRecords(Store.REQUEST).size() == 1);

        page.findViewById(R.id.general_feedback).performClick();
        // The feedback dialog is shown under the tag "ReachUsFragment"; shownDialog waits until it
        // is resumed so its view exists.
        View feedback = shownDialog(main, "ReachUsFragment").getView();
        type(feedback, R.id.input, "The new plan suits me");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(() -> asha.getRecords(Store.REQUEST).size() == 2);

        page.findViewById(R.id.open_house).performClick();
        ListView sessions = shownDialog(main, "OpenHouseList").getView().findViewById(R.id.list_view);
        // The two rows are the open-house sessions the server offers.
        waitFor(() -> sessions.getChildCount() == 2);
        assertEquals("Open House: Eating out smart", ((TextView) sessions.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
        // Tapping a session books it, which adds the third REQUEST record with its session id.
        sessions.performItemClick(sessions.getChildAt(0), 0, 0);
        waitFor(() -> asha.getRecords(Store.REQUEST).size() == 3);
        // requests joins each record's request with its msg or session_id, in the order the server
        // received them.
        assertEquals("[video1, feedback The new plan suits me, open_house 11]", requests(asha));

        page.findViewById(R.id.call_now).performClick();
        // The tag is used exactly as the app registers it.
        DialogFragment sheet = shownDialog(main, "CallNowBottomSheetDialo");
        // Tomorrow is used because today has no slots, and a Sunday is moved on to Monday because
        // Sundays are closed too.
        LocalDate day = LocalDate.now().plusDays(1);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        tapDate(sheet, day);
        ((Spinner) sheet.getView().findViewById(R.id.spinner)).setSelection(4);
        type(sheet.getView(), R.id.message, "Please call about dinner swaps");
        sheet.getView().findViewById(R.id.record).performClick();
        waitFor(() -> asha.getCallBookings().size() == 1);
        JsonObject booking = asha.getCallBookings().get(0);
        // LocalDate.toString gives the ISO date form that the booking's date field must match.
        assertEquals(day + " 11:00 Please call about dinner swaps", booking.get("date").getAsString() + " "
                + booking.get("time").getAsString() + " " + booking.get("message").getAsString());
    }

    @Test
    public void clientAnswersTheOpenHouseInvitationAndWatchesItWhenItStarts() {
        MainScreenActivity main = loginToMainScreen();
        View page = openTab(main, R.id.tab12, OpenHouseFragment.class).getView();
        // The invitation panel appears only after the page has fetched the upcoming session.
        waitFor(() -> page.findViewById(R.id.dialog).getVisibility() == View.VISIBLE);
        assertTrue(visibleText(page).contains("Eating out smart"));
        type(page, R.id.query, "Is dosa fine for dinner?");
        // Answering yes sends the query with the attendance and switches the page to its video
        // panel.
        page.findViewById(R.id.yes).performClick();
        waitFor(() -> page.findViewById(R.id.video).getVisibility() == View.VISIBLE);
        // The server stores session id, question and answer; attendance reads the field names
        // exactly as the server's record has them.
        assertEquals("11 Is dosa fine for dinner? yes", attendance(server.store().account(SEED_EMAIL)));

        // Session 11 is moved to have started five minutes ago and to end in 55 minutes, so it
        // counts as running now.
        server.moveSession("11", LocalDateTime.now().minusMinutes(5), LocalDateTime.now().plusMinutes(55));
        Button play = page.findViewById(R.id.play);
        // The first tap is followed by a wait until the button reads Play; only the second tap is
        // expected to start the player.
        play.performClick();
        waitFor(() -> play.getText().toString().equals("Play"));
        play.performClick();
        Intent player = waitForStarted(main);
        assertEquals(FullscreenDemoActivity.class.getName(), player.getComponent().getClassName());
        Activity fullscreen = Robolectric.buildActivity(FullscreenDemoActivity.class, player).setup().get();
        // FullscreenDemoActivity in turn starts an activity whose data is the session's YouTube
        // watch URL.
        assertEquals("https://www.youtube.com/watch?v=oh11video", shadowOf(fullscreen).getNextStartedActivity().getDataString());
    }

    @Test
    public void clientSharesOnFacebookThenDownloadsTheGuide() throws Exception {
        MainScreenActivity main = loginToMainScreen();
        Context app = RuntimeEnvironment.getApplication();
        View page = openTab(main, R.id.tab13, PdfFragment.class).getView();
        Bundle posted = new Bundle();
        // This bundle is what Facebook's share dialog returns on success; post_id marks a
        // completed post.
        posted.putString("post_id", "1001_42");
        shareOnFacebook(main, page, Activity.RESULT_OK, posted, null);
        // A successful share must reach the server as fb status "1", and the share button must
        // then be hidden.
        waitFor(() -> server.store().account(SEED_EMAIL).getFbStatus().equals("1"));
        assertEquals(View.GONE, page.findViewById(R.id.btnShare).getVisibility());

        // the next start: the server now hands the link of the guide
        MainScreenActivity again = loginToMainScreen();
        // A second login stands for the next start; the test waits until the share flag and the
        // guide's URL are both in preferences.
        waitFor(() -> NourishPreferences.isFbShare(app) && NourishPreferences.getPdfUrl(app) != null);
        Button download = openTab(again, R.id.tab13, PdfFragment.class).getView().findViewById(R.id.button);
        // The storage permission is granted before the tap so the download proceeds without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        // The download reports its progress through these preference keys, and DOWNLOADED_PDF_PATH
        // names the saved file.
        waitFor(() -> AndroidSharedPreference.getStringFromPref(app, "DOWNLOAD_STATE").equals("COMPLETE"));
        File pdf = new File(AndroidSharedPreference.getStringFromPref(app, "DOWNLOADED_PDF_PATH"));
        // ISO-8859-1 maps every byte to one character, so the binary PDF survives decoding and its
        // header and literal text strings can be searched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF") && text.contains("(Your Nourish eating guide)"));
        // Once the guide is downloaded the button shows no label.
        assertEquals("", download.getText().toString());
    }

    // ---------------------------------------------------------------------------------------
    // Steps shared with CoachRulesTest

    /** Taps a tab button of the main screen and returns its page once it is resumed. */
    static <T extends Fragment> T openTab(MainScreenActivity main, int tabId, Class<T> page) {
        // isResumed ensures the page has run onResume, so its view exists and its first request
        // has been sent.
        main.findViewById(tabId).performClick();
        waitFor(() -> page(main, page) != null && page(main, page).isResumed());
        return page(main, page);
    }

    /**
     * Searches only the activity's top-level fragments and returns the first of the class, or null
     * when none is attached; child fragments are not searched.
     */
    static <T extends Fragment> T page(FragmentActivity host, Class<T> page) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return page.cast(f);
            }
        }
        return null;
    }

    /**
     * Waits until a fragment under the tag is added and resumed; the cast throws if that fragment
     * is not a DialogFragment.
     */
    static DialogFragment shownDialog(FragmentActivity host, String tag) {
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
                && host.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * For activities the field must be an EditText, otherwise the cast throws.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * For views of pages and dialogs any TextView is accepted, EditText included.
     */
    static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps Record on the weight page and returns the started AddWeightActivity. */
    static AddWeightActivity startAddWeight(MainScreenActivity main, View weightPage) {
        weightPage.findViewById(R.id.record).performClick();
        // The intent passed on is the first app screen main started after the tap, skipping system
        // screens.
        return Robolectric.buildActivity(AddWeightActivity.class, waitForStarted(main)).setup().get();
    }

    /** The last weight check the server holds, without its ids, date and read flag. */
    static String lastWeight(Store.Account account) {
        // Throws if the account holds no weight checks, since index size - 1 is then -1.
        List<JsonObject> weights = account.getWeights();
        JsonObject w = weights.get(weights.size() - 1);
        for (String key : new String[]{"weight_id", "clinic_id", "date", "read"}) {
            w.remove(key);
        }
        return w.toString();
    }

    /** Turns the call-now calendar to the day's month and taps the day. */
    static void tapDate(DialogFragment callNowSheet, LocalDate day) {
        // The Caldroid calendar is looked up in the sheet's child fragments by its container id.
        CaldroidFragment calendar = (CaldroidFragment) callNowSheet.getChildFragmentManager().findFragmentById(R.id.call_now_cal_framLY);
        // Midnight in the default zone, which AppTest fixes, turns the LocalDate into the Date
        // Caldroid expects.
        Date date = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        calendar.moveToDate(date);
        // A condition that holds at once makes waitFor just run the main looper, so the calendar's
        // pages redraw for the new month.
        waitFor(() -> true);
        DateTime cell = CalendarHelper.convertDateToDateTime(date);
        // Caldroid keeps several month pages; cell 15 lies past the leading days of the previous
        // month, which take at most six cells of the first row, so its month and year tell which
        // page shows the target month.
        for (DateGridFragment month : calendar.getFragments()) {
            List<DateTime> cells = month.getGridAdapter().getDatetimeList();
            GridView grid = month.getGridView();
            if (grid != null && cells.get(15).getMonth().equals(cell.getMonth()) && cells.get(15).getYear().equals(cell.getYear())) {
                // The position passed is the cell's index in the page's list of dates.
                grid.performItemClick(grid, cells.indexOf(cell), 0);
                waitFor(() -> true);
                return;
            }
        }
        // Reached only when no page's month matches the day.
        throw new AssertionError("no page of the calendar shows " + day);
    }

    /** Taps Share, then the share button of the dialog before it; Facebook's share dialog answers as given. */
    static void shareOnFacebook(MainScreenActivity main, View pdfPage, int resultCode, Bundle results, FacebookException error) {
        // an install-time permission of the manifest, which the Facebook SDK checks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Share opens a dialog first; its Facebook button starts the share dialog, which must run
        // with the INTERNET permission granted above.
        pdfPage.findViewById(R.id.btnShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_pre_share_btn).performClick();
        Intent share = waitForStarted(main);
        // NativeProtocol builds the reply intent Facebook would send: results on success, the
        // error otherwise; the app receives it as the started intent's result.
        shadowOf(main).receiveResult(share, resultCode, NativeProtocol.createProtocolResultIntent(share, results, error));
        waitFor(() -> true);
    }

    /**
     * Gives one line such as "[video1, feedback The new plan suits me]"; with no records it
     * returns "]" alone, because "[" is only added before the first record.
     */
    private static String requests(Store.Account account) {
        StringBuilder out = new StringBuilder();
        for (JsonObject r : account.getRecords(Store.REQUEST)) {
            out.append(out.length() == 0 ? "[" : ", ").append(r.get("request").getAsString());
            for (String key : new String[]{"msg", "session_id"}) {
                if (r.has(key)) {
                    out.append(' ').append(r.get(key).getAsString());
                }
            }
        }
        return out.append(']').toString();
    }

    /**
     * Reads the first attendance record and throws if there is none.
     */
    private static String attendance(Store.Account account) {
        JsonObject a = account.getRecords(Store.ATTENDANCE).get(0);
        return a.get("session_id").getAsString() + " " + a.get("question").getAsString() + " " + a.get("attendence").getAsString();
    }
}
