/*
 * Drives the app's content screens end to end under Robolectric. Each test logs in to the main
 * screen and reaches a screen from a dialog, a drawer item or a button. It then builds the started
 * activity from the Intent that was fired and checks what the screen shows, what was saved locally
 * or what the server's store holds. The static helpers drawer, drawerItem, start, shownDialog and
 * firstOf are shared with ContentRulesTest. Because start asserts which class an Intent targets
 * before building it, a wrong navigation fails at once instead of building another screen.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvino.calculator.HealthCalculatorMainActivty;
import com.dorvino.calculator.IdealBodyWeightCalculatorActivity;
import com.dorvino.calculator.IdealBodyWeightResultActivity;
import com.dorvino.eatingin.EatingInActivity;
import com.dorvino.eatingin.EatingInGalleryActivity;
import com.dorvino.gratitude.controller.MyJournalActivity;
import com.dorvino.nourish.controller.activities.FoodGalleryActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.nourishables.NourishablesMainActivity;
import com.dorvino.nourish.controller.fragments.StartupKitFragment;
import com.dorvino.nourish.controller.gcm.NourishMessagingService;
import com.dorvino.nourish.controller.gcm.RegistrationIntentService;
import com.dorvino.nourish.model.provider.Journal;
import com.dorvino.nourish.model.provider.StartupKit;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.stubserver.Store;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Predicate;

/** Recipes, eating-out guide, journal, calculators, shop, startup kit and push registration, each from the launcher. */
public class ContentJobsTest extends AppTest {

    @Test
    public void newRecipeDialogOpensTheRecipesPageByPage() {
        MainScreenActivity main = loginToMainScreen();
        // The new-recipe dialog is told apart from other shown dialogs by holding an ok button,
        // and shownDialog waits until such a dialog is showing.
        Dialog dialog = shownDialog(d -> d.findViewById(R.id.ok) != null);
        // The id the app keeps as the last recipe seen is already 112 when the dialog shows.
        assertEquals(112, NourishPreferences.getEatingInLastRecipesId(main));
        dialog.findViewById(R.id.ok).performClick();
        // Pressing ok starts the gallery, and start checks that the Intent names
        // EatingInGalleryActivity before building it.
        EatingInGalleryActivity gallery = start(EatingInGalleryActivity.class, waitForStarted(main));
        GridView grid = gallery.findViewById(R.id.eating_in_gallery);
        // The first page holds 10 recipes. Selecting the last one, position 9, makes the gallery
        // fetch the next page, which brings the count to 12.
        waitFor(() -> grid.getCount() == 10);
        grid.setSelection(9);
        waitFor(() -> grid.getCount() == 12);
        // Position 11 is a recipe from the second page, so opening it shows that paging loaded
        // real entries.
        shadowOf(grid).performItemClick(11);
        EatingInActivity recipe = start(EatingInActivity.class, waitForStarted(gallery));
        assertTrue(visibleText(recipe.getWindow().getDecorView()).contains("Moong dal chilla"));
    }

    @Test
    public void eatingOutGuideShowsWhatToChooseAtARestaurant() {
        MainScreenActivity main = loginToMainScreen();
        // The eating-out drawer item starts the food gallery, which is built from the Intent it
        // fired.
        Activity guide = start(FoodGalleryActivity.class, drawer(main, R.id.nav_eating_out));
        // Row 1 of the guide opens a dialog whose text starts with the cuisine name, a newline and
        // its first tip.
        shadowOf((ListView) guide.findViewById(R.id.food_gallery_list)).performItemClick(1);
        String shown = visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Chinese\nStart with a clear soup."));
    }

    @Test
    public void journalNoteIsKeptUnderToday() {
        MainScreenActivity main = loginToMainScreen();
        Activity journal = start(MyJournalActivity.class, drawer(main, R.id.nav_my_journal));
        journal.findViewById(R.id.journal_add).performClick();
        // The note dialog is recognised by holding an EditText, which firstOf finds by searching
        // the dialog's view tree depth first.
        AlertDialog dialog = (AlertDialog) shownDialog(d -> firstOf(d.getWindow().getDecorView(), EditText.class) != null);
        ((EditText) firstOf(dialog.getWindow().getDecorView(), EditText.class)).setText("A walk with my sister");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button queued before the saved note
        // and the list are read.
        shadowOf(Looper.getMainLooper()).idle();
        Journal note = Journal.listAll(Journal.class).get(0);
        // The stored note must carry the signed-in user's id and the typed text.
        assertEquals(NourishPreferences.getUserId(main) + " A walk with my sister", note.getUserId() + " " + note.getNotes());
        // The journal list shows the note under a heading formatted with the pattern EEE, dd MMM
        // yyyy from the device clock, followed by a newline.
        assertTrue(visibleText(journal.getWindow().getDecorView()).contains(
                new SimpleDateFormat("EEE, dd MMM yyyy").format(new Date()) + "\nA walk with my sister"));
    }

    @Test
    public void idealBodyWeightIsFoundForThePickedHeight() {
        MainScreenActivity main = loginToMainScreen();
        Activity calculators = start(HealthCalculatorMainActivty.class, drawer(main, R.id.nav_health_calculators));
        calculators.findViewById(R.id.hc_open_ideal_weight).performClick();
        IdealBodyWeightCalculatorActivity ibw = start(IdealBodyWeightCalculatorActivity.class, waitForStarted(calculators));
        // Tapping the height field shows a bottom-sheet fragment tagged height_bottomsheet. The
        // idle lets that fragment be added, so findFragmentByTag can see it.
        ibw.findViewById(R.id.ibw_user_height).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ((DialogFragment) ibw.getSupportFragmentManager().findFragmentByTag("height_bottomsheet")).getDialog();
        ((NumberPicker) sheet.findViewById(R.id.inchespicker)).setValue(7);
        // Only the inches picker was set, to 7, and the feet picker keeps its value when done is
        // pressed.
        sheet.findViewById(R.id.height_done).performClick();
        ibw.findViewById(R.id.calculate_ibw).performClick();
        IdealBodyWeightResultActivity result = start(IdealBodyWeightResultActivity.class, waitForStarted(ibw));
        // Three seconds of looper time pass before the result text is read, so posts delayed up to
        // then have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("64.0 to 68.5 Kg", ((TextView) result.findViewById(R.id.ibw_result)).getText().toString());
    }

    @Test
    public void nourishablesButtonOpensTheShopSignedIn() {
        MainScreenActivity main = loginToMainScreen();
        // The home screen gets a 07:00 wake-up time before the shop button is used.
        HomeJobsTest.setWakeUpTime(main, 7, 0);
        // The Nourishables button is found by its view tag, not by an id.
        main.getWindow().getDecorView().findViewWithTag("Nourishables").performClick();
        NourishablesMainActivity shop = start(NourishablesMainActivity.class, waitForStarted(main));
        WebView web = shop.findViewById(R.id.nourishable_web_view);
        assertEquals(NourishablesMainActivity.SHOP_LINK, shadowOf(web).getLastLoadedUrl());
        // Robolectric does not load pages, so the client's onPageFinished is called by hand. The
        // app then evaluates a JavaScript call carrying the user id, the session id and fixed
        // values.
        shadowOf(web).getWebViewClient().onPageFinished(web, NourishablesMainActivity.SHOP_LINK);
        assertEquals("javascript:validUserAndStartSession('" + NourishPreferences.getUserId(shop) + "', '"
                + NourishPreferences.getSID(shop) + "', '5e1f0c0ffee00001', 'Android', '1');", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void startupKitTabListsTheKitMenus() {
        MainScreenActivity main = loginToMainScreen();
        // The startup kit item switches the main pager to page 6 rather than starting an activity,
        // so there is no Intent to wait for.
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_startup_kit));
        assertEquals(6, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        ListView menus = null;
        // The attached fragments are scanned for the StartupKitFragment to reach its menu list.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StartupKitFragment) {
                menus = f.getView().findViewById(R.id.list_view);
            }
        }
        // The value is copied into an effectively final local so the lambda below can capture it,
        // since menus is reassigned in the loop.
        ListView list = menus;
        waitFor(() -> list.getCount() == 5);
        // The list shows 5 menus while only one StartupKit row is stored locally.
        assertEquals(1, StartupKit.count(StartupKit.class));
        // Menu 2 opens a gallery dialog titled Roti Size whose pager holds 2 pages.
        shadowOf(list).performItemClick(2);
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertEquals("Roti Size", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void pushTokenIsRegisteredWithTheServer() {
        MainScreenActivity main = loginToMainScreen();
        // Play services and FCM give no token under Robolectric: the new token reaches the app's messaging service
        Robolectric.buildService(NourishMessagingService.class).create().get().onNewToken("fcm-token-1");
        // The Intent the app queued for the registration service is read back, and the service is
        // created and started with start id 1.
        Robolectric.buildService(RegistrationIntentService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // The wait ends when the service sets the sentFCMTokenToServer default preference to true.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sentFCMTokenToServer", false));
        // The server's store must hold the token as the first push-token record of the seeded
        // account.
        assertEquals("fcm-token-1", server.store().account(SEED_EMAIL).getRecords(Store.PUSH_TOKEN).get(0).get("token").getAsString());
    }

    /**
     * Selects a drawer item on the main screen and returns the Intent it started, for start to
     * build.
     */
    static Intent drawer(MainScreenActivity main, int itemId) {
        main.onNavigationItemSelected(drawerItem(main, itemId));
        return waitForStarted(main);
    }

    /**
     * Takes the item from the navigation view's menu, so onNavigationItemSelected gets the same
     * MenuItem the drawer would pass.
     */
    static MenuItem drawerItem(MainScreenActivity main, int itemId) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
    }

    /**
     * Asserts that the Intent targets the given class, then creates, starts and resumes that
     * activity through setup with the Intent, so the screen reads the same extras it would in the
     * app.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits until a dialog that is still showing matches the predicate and returns it. If several
     * match, the last one in the shown list is kept, because the loop keeps overwriting.
     */
    static Dialog shownDialog(Predicate<Dialog> which) {
        // A one-element array lets the lambda hand its find back out.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && which.test(d)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Pre-order, depth-first search that returns the first view of the type, the root included. It
     * returns null when no view matches.
     */
    static View firstOf(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
