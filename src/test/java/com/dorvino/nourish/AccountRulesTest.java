/*
 * Checks the rules beneath the account flows: field validation and server refusals on the login,
 * forgotten-password and registration forms, the blood-report screen that can only be left by
 * logging out, logouts forced on resume, coupon pricing and the cash, cheque and card payment
 * paths. It reuses AccountJobsTest's static helpers and the inherited server, and mainScreen gives
 * a paid client's main screen as a controller so a test can pause and resume it after changing the
 * server.
 */
package com.dorvino.nourish;

import static com.dorvino.nourish.AccountJobsTest.NEW_EMAIL;
import static com.dorvino.nourish.AccountJobsTest.choose;
import static com.dorvino.nourish.AccountJobsTest.drawerItem;
import static com.dorvino.nourish.AccountJobsTest.gatewayFinishes;
import static com.dorvino.nourish.AccountJobsTest.payBy;
import static com.dorvino.nourish.AccountJobsTest.planDetail;
import static com.dorvino.nourish.AccountJobsTest.register;
import static com.dorvino.nourish.AccountJobsTest.registrationForm;
import static com.dorvino.nourish.AccountJobsTest.shownDialog;
import static com.dorvino.nourish.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dorvino.nourish.controller.activities.BloodReportsActivity;
import com.dorvino.nourish.controller.activities.CreditDebitCardWebActivity;
import com.dorvino.nourish.controller.activities.LoginActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.PaymentConfirmation;
import com.dorvino.nourish.controller.activities.PaymentPlanDetailActivity;
import com.dorvino.nourish.controller.activities.PendingScreenActivity;
import com.dorvino.nourish.controller.activities.TransactionFailedActivity;
import com.dorvino.nourish.controller.activities.UserRegistration;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.stubserver.Store;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** The rules the account jobs rest on: form checks, login branches, the blood-report gate, forced logouts, coupons and payment modes. */
public class AccountRulesTest extends AppTest {

    // ---------------------------------------------------------------------------------------
    // Forms and login

    @Test
    public void theLoginFormChecksItsFieldsAndTheServerRefusesAWrongPassword() {
        Activity login = submitLogin("", "");
        assertEquals("Please enter email id", error(login, R.id.email_id_layout));
        // An address without "@" passes the empty check but fails the format check, which gives a
        // different message in the same field.
        submit(login, "asha.rao.example.com", "");
        assertEquals("Please enter valid email id", error(login, R.id.email_id_layout));
        submit(login, SEED_EMAIL, "");
        assertEquals("Please enter password", error(login, R.id.password_layout));

        // A wrong password reaches the server; the refusal arrives later, so the test waits for
        // the toast.
        submit(login, SEED_EMAIL, "Nourish@124");
        waitFor(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        // No alert fragment appears, unlike the unpaid-plan path, and the user id stays empty.
        assertNull(((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("AlertDialogFragment"));
        assertFalse(NourishPreferences.isLoggedIn(login));
        assertEquals("", NourishPreferences.getUserId(login));
    }

    @Test
    public void forgotPasswordNeedsAnEmailTheServerKnows() {
        FragmentActivity login = (FragmentActivity) launch();
        login.findViewById(R.id.forgot_password).performClick();
        View dialog = shownDialog(login, "ForgotPasswordFragment").getView();
        // Submitting an empty field shows the toast at once, so here the test checks without
        // waiting.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Email field can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.input)).setText("asha@example.org");
        dialog.findViewById(R.id.submit).performClick();
        // An address the server does not hold is refused only after the reply arrives.
        waitFor(() -> "This email is not registered with us.".equals(ShadowToast.getTextOfLatestToast()));

        // a reply after a rotation is dropped, and the dialog is shown again for the email
        login.findViewById(R.id.forgot_password).performClick();
        dialog = shownDialog(login, "ForgotPasswordFragment").getView();
        ((EditText) dialog.findViewById(R.id.input)).setText(SEED_EMAIL);
        dialog.findViewById(R.id.submit).performClick();
        rotateBeforeTheReply(login, "ForgotPasswordFragment");
        // The latest toast is still the earlier refusal, so the reply that arrived after the
        // rotation added no toast.
        assertEquals("This email is not registered with us.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationChecksItsFormAndTheServerRefusesAKnownEmail() {
        UserRegistration form = registrationForm(NEW_EMAIL);
        // A cleared last name is reported as an error on the field itself, not as a toast.
        type(form, R.id.reg_lastname, "");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter Last Name fields", ((EditText) form.findViewById(R.id.reg_lastname)).getError().toString());
        type(form, R.id.reg_lastname, "Kulkarni");
        // A confirmation address that differs from the email is caught before anything is sent.
        type(form, R.id.conf_email, "neha.k@example.com");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Emails are not similar", ShadowToast.getTextOfLatestToast());

        type(form, R.id.reg_email, SEED_EMAIL);
        type(form, R.id.conf_email, SEED_EMAIL);
        form.findViewById(R.id.btnRegister).performClick();
        // The server's refusal is shown with the prefix "server message : " in front of its text.
        waitFor(() -> "server message : This email is already registered. Please log in.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", NourishPreferences.getUserId(form));
        // The store still holds one account, so the refused registration created none.
        assertEquals(1, server.store().accounts().size());
    }

    // ---------------------------------------------------------------------------------------
    // The blood-report gate and the forced logouts

    @Test
    public void aLoggedInClientWithoutReportsLeavesTheBloodReportScreenOnlyByLoggingOut() {
        MainScreenActivity main = loginToMainScreen();
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_blood_report));
        BloodReportsActivity reports = Robolectric.buildActivity(BloodReportsActivity.class, waitForStarted(main)).setup().get();
        // The home-as-up flag is masked out of the action bar's display options; zero means no up
        // arrow is shown.
        assertEquals(0, reports.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Back does not simply close the screen: it opens the login and clears the logged-in
        // state.
        reports.onBackPressed();
        assertEquals(LoginActivity.class.getName(), waitForStarted(reports).getComponent().getClassName());
        assertFalse(NourishPreferences.isLoggedIn(reports));
    }

    @Test
    public void anExpiredPlanLogsOut() {
        ActivityController<MainScreenActivity> main = mainScreen();
        // Moves the plan's end to yesterday after login, so the change is seen only when the
        // screen checks again.
        server.markPaid(SEED_EMAIL, LocalDate.now().minusDays(1));
        // The screen is sent to the background and back so its resume runs after the server's
        // change.
        main.pause().resume();
        assertEquals(LoginActivity.class.getName(), waitForStarted(main.get()).getComponent().getClassName());
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        assertFalse(NourishPreferences.isLoggedIn(main.get()));
    }

    @Test
    public void maintenanceLogsOutAtOnce() {
        ActivityController<MainScreenActivity> main = mainScreen();
        // Turned on after login, like the expired plan above, then seen on the next resume.
        server.setMaintenance(true);
        main.pause().resume();
        assertEquals(LoginActivity.class.getName(), waitForStarted(main.get()).getComponent().getClassName());
        assertEquals("Under maintenance", ShadowToast.getTextOfLatestToast());
        assertFalse(NourishPreferences.isLoggedIn(main.get()));
    }

    /** loginToMainScreen, keeping the screen's controller so the test can send it to the background and back. */
    private ActivityController<MainScreenActivity> mainScreen() {
        // Marked paid before login, so the login leads to the main screen rather than the
        // unpaid-plan alert.
        server.markPaid(SEED_EMAIL);
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class,
                waitForStarted(submitLogin(SEED_EMAIL, SEED_PASSWORD))).setup();
        // Waits until at least one DietItem is stored locally, so tests start after the main
        // screen's data load.
        waitFor(() -> DietItem.count(DietItem.class) > 0);
        return main;
    }

    // ---------------------------------------------------------------------------------------
    // Coupons and payment modes

    @Test
    public void aCouponLowersThePriceOnlyWhenTheServerAcceptsIt() {
        PaymentPlanDetailActivity detail = planDetail(register(NEW_EMAIL), "Monthly");
        detail.findViewById(R.id.coupanTxt).performClick();
        AlertDialog coupon = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two codes are rejected in turn, and each time the total stays "₹4130.00".
        for (String code : new String[]{"SUMMER50", "FESTIVE15"}) {
            ((EditText) coupon.findViewById(R.id.userInputDialog)).setText(code);
            // Resetting toasts makes the second rejection produce its own toast; otherwise the
            // first one's identical text would satisfy the wait at once.
            ShadowToast.reset();
            coupon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> "This coupon code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("₹4130.00", text(detail, R.id.totalAmount));
        }
        ((EditText) coupon.findViewById(R.id.userInputDialog)).setText("nourish10");
        coupon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Coupon applied: 10% off.".equals(ShadowToast.getTextOfLatestToast()));
        // Ten percent of 4130 is 413, and 4130 minus 413 is 3717, shown as both the price after
        // discount and the total.
        assertEquals("₹413 ₹3717 ₹3717", text(detail, R.id.corporateDiscountAmount) + " "
                + text(detail, R.id.priceAfterDiscountAmount) + " " + text(detail, R.id.totalAmount));

        PaymentConfirmation confirmation = Robolectric.buildActivity(PaymentConfirmation.class, payBy(detail, "Credit Card")).setup().get();
        assertEquals("₹3717.00", text(confirmation, R.id.totalAmount));
        // The first transaction record carries the accepted coupon's id.
        assertEquals("31", transactions().get(0).get("coupon_id").getAsString());
    }

    @Test
    public void cashAndChequeWaitForTheClinicToReceiveTheMoney() {
        PaymentPlanDetailActivity detail = planDetail(register(NEW_EMAIL), "Quarterly");
        choose(detail, "Cheque");
        AlertDialog cheque = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty cheque number is refused with a toast, and the dialog stays
        // usable for a second try.
        cheque.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(" Enter your check number", ShadowToast.getTextOfLatestToast());
        ((EditText) cheque.findViewById(R.id.check_no)).setText("004512");
        ((EditText) cheque.findViewById(R.id.check_date)).setText("06-20-2026");
        cheque.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PaymentConfirmation confirmation = Robolectric.buildActivity(PaymentConfirmation.class, waitForStarted(detail)).setup().get();
        // The typed cheque number is carried through to the confirmation screen.
        assertEquals("004512", text(confirmation, R.id.check_no));

        confirmation.findViewById(R.id.confirm).performClick();
        PendingScreenActivity pending = Robolectric.buildActivity(PendingScreenActivity.class, waitForStarted(confirmation)).setup().get();
        // Confirming a cheque leaves the subscription pending: the transaction is confirmed, but
        // the account stays unpaid until the clinic receives the money.
        assertEquals("pending", NourishPreferences.getSubscriptionStatus(pending));
        assertTrue(transactions().get(0).has("confirmed"));
        assertFalse(server.store().account(NEW_EMAIL).isPaid());
    }

    @Test
    public void aCardPaymentGoesThroughTheGatewayAndFailsUnpaid() {
        PaymentPlanDetailActivity detail = planDetail(register(NEW_EMAIL), "Monthly");
        PaymentConfirmation confirmation = Robolectric.buildActivity(PaymentConfirmation.class, payBy(detail, "Debit Card")).setup().get();
        confirmation.findViewById(R.id.confirm).performClick();
        // The card screen is accepted where gatewayFinishes takes the internet-banking screen, so
        // it is of that type and goes through the same gateway step.
        CreditDebitCardWebActivity card = Robolectric.buildActivity(CreditDebitCardWebActivity.class, waitForStarted(confirmation)).setup().get();
        Intent next = gatewayFinishes(card, server);
        assertEquals(TransactionFailedActivity.class.getName(), next.getComponent().getClassName());
        // The account was never marked paid, so the card path ends on the failure screen too.
        assertFalse(server.store().account(NEW_EMAIL).isPaid());
    }

    // ---------------------------------------------------------------------------------------

    private static void submit(Activity login, String email, String password) {
        // Retypes both fields on the same login screen each time, so earlier entries are always
        // replaced.
        type(login, R.id.email_id_edt, email);
        type(login, R.id.password_edt, password);
        login.findViewById(R.id.login).performClick();
    }

    private static String error(Activity activity, int layout) {
        // String.valueOf turns a missing error into the text "null", so an assertion fails clearly
        // instead of throwing.
        return String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<JsonObject> transactions() {
        // The caller reads entry 0, the first transaction record of the account registered in the
        // test.
        return server.store().account(NEW_EMAIL).getRecords(Store.TRANSACTION);
    }
}
