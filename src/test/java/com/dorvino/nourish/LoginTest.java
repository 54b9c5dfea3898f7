/*
 * Logs in through the login form against the `server` backend and checks both outcomes. In the
 * first, the main screen shows the client's name and a stored tip, she counts as logged in, no
 * password is kept and diet items are saved. In the second, a server alert appears as a dialog
 * fragment, and confirming it opens the blood report screen. Both tests wait on the UI with
 * waitFor and then read the fragment manager, started intents or preferences.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvino.nourish.controller.activities.BloodReportsActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.model.provider.TipOfDay;
import com.dorvino.nourish.utils.NourishPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** From the start: the login form against the backend replacement. */
public class LoginTest extends AppTest {

    @Test
    public void paidClientLogsInAndSeesHerDataOnTheMainScreen() {
        MainScreenActivity main = loginToMainScreen();
        // Waits until the screen shows the name and the text of at least one stored tip, so the
        // login's data has been loaded and drawn.
        waitFor(() -> visibleText(main.getWindow().getDecorView()).contains("Asha")
                && TipOfDay.listAll(TipOfDay.class).stream().anyMatch(tip -> visibleText(main.getWindow().getDecorView()).contains(tip.getTipInfo())));
        assertTrue(NourishPreferences.isLoggedIn(RuntimeEnvironment.getApplication()));
        // the session goes on by its SID; the password is not kept on the device
        assertEquals("", NourishPreferences.getPassword(RuntimeEnvironment.getApplication()));
        // At least one diet item was saved locally during login.
        assertTrue(DietItem.count(DietItem.class) > 0);
    }

    @Test
    public void unpaidClientIsShownTheServerMessageThenTheBloodReportScreen() {
        Activity login = submitLogin(SEED_EMAIL, SEED_PASSWORD);
        FragmentActivity host = (FragmentActivity) login;
        // The server's message arrives as a dialog fragment tagged "AlertDialogFragment", so the
        // test waits on that tag.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        DialogFragment alert = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        ((android.app.AlertDialog) alert.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert is what starts the next screen.
        Intent next = waitForStarted(login);
        assertEquals(BloodReportsActivity.class.getName(), next.getComponent().getClassName());
    }
}
