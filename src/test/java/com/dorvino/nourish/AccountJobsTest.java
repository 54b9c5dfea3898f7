/*
 * Drives the app's account, onboarding and subscription screens end to end under Robolectric,
 * checking both what the screens show and what the backend stub's store recorded. Screens are
 * chained by hand: a click makes one activity start another, waitForStarted hands back that
 * Intent, and Robolectric.buildActivity(...).setup() turns it into the next live screen. State is
 * shared between steps through the inherited server, its store and NourishPreferences. The static
 * helpers must run in order: register, then planDetail, then payBy or choose, then gatewayFinishes
 * for a web payment. AccountRulesTest imports the same helpers.
 */
package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvino.nourish.controller.activities.BloodReportsActivity;
import com.dorvino.nourish.controller.activities.InternetBankingWebActivity;
import com.dorvino.nourish.controller.activities.LoginActivity;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.PaymentPlanActivity;
import com.dorvino.nourish.controller.activities.PaymentPlanDetailActivity;
import com.dorvino.nourish.controller.activities.SettingActivity;
import com.dorvino.nourish.controller.activities.TransactionFailedActivity;
import com.dorvino.nourish.controller.activities.UserRegistration;
import com.dorvino.nourish.controller.activities.WelcomScreenAcivity;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.stubserver.BackendServer;
import com.dorvino.stubserver.Store;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Account, onboarding and subscription, each from the launcher against the backend replacement. */
public class AccountJobsTest extends AppTest {

    /**
     * Address of the client the tests register; AccountRulesTest imports it, so both classes'
     * lookups through server.store().account(NEW_EMAIL) reach the same account.
     */
    static final String NEW_EMAIL = "neha.kulkarni@example.com";

    @Test
    public void forgottenPasswordIsSentByEmail() {
        FragmentActivity login = (FragmentActivity) launch();
        login.findViewById(R.id.forgot_password).performClick();
        // shownDialog idles the main looper first, so the dialog fragment that the click added is
        // committed before it is looked up by its tag.
        View dialog = shownDialog(login, "ForgotPasswordFragment").getView();
        ((EditText) dialog.findViewById(R.id.input)).setText(SEED_EMAIL);
        dialog.findViewById(R.id.submit).performClick();
        // The confirmation arrives only after the server replies, so the test waits for the toast,
        // and matches part of its text rather than all of it.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("reset your password"));
        // Exactly one password-reset record shows that a single request reached the server, not
        // zero and not a duplicate.
        assertEquals(1, server.store().account(SEED_EMAIL).getRecords(Store.PASSWORD_RESET).size());
    }

    @Test
    public void newUserLinkOpensTheSignUpPageInTheBrowser() {
        Activity login = launch();
        withText(login.getWindow().getDecorView(), "New user? Get started").performClick();
        // The click may start other activities before the browser; each getNextStartedActivity
        // call takes the next started Intent, and the loop skips until it finds one with
        // ACTION_VIEW.
        Intent browser;
        do {
            browser = shadowOf(login).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(browser.getAction()));
        assertEquals(Uri.parse("https://www.signup-portal.example/get-started"), browser.getData());
    }

    @Test
    public void newClientRegistersInTheAppAndIsOfferedThePlans() {
        UserRegistration form = registrationForm(NEW_EMAIL);
        ((CountryCodePicker) form.findViewById(R.id.ccp)).setCountryForPhoneCode(44);
        form.findViewById(R.id.btnRegister).performClick();
        Intent plans = waitForStarted(form);
        assertEquals(PaymentPlanActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("New", plans.getStringExtra("subscription_status"));
        JsonObject details = server.store().account(NEW_EMAIL).getDetails();
        // Country, state and city come from the three picker dialogs that registrationForm tapped
        // through, joined here so a single assertion covers all three.
        assertEquals("India / Maharashtra / Pune", details.get("country").getAsString() + " / "
                + details.get("state").getAsString() + " / " + details.get("city").getAsString());
        assertEquals("44", details.get("dial_code").getAsString());    // the code she picked
        // After registering, the preferences' user id must equal the clinic id that the store gave
        // the new account.
        assertEquals(server.store().account(NEW_EMAIL).getClinicId(), NourishPreferences.getUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void newClientPaysByInternetBankingAndTheUnpaidGatewayShowsTheFailure() {
        // Chains register, the "Monthly" plan's detail and the "Internet Banking" mode; the Intent
        // that payBy returns then builds the bank screen.
        InternetBankingWebActivity bank = Robolectric.buildActivity(InternetBankingWebActivity.class,
                payBy(planDetail(register(NEW_EMAIL), "Monthly"), "Internet Banking")).setup().get();
        // Nothing marked the account paid, so the gateway's result page reports a failure and the
        // app opens the failure screen.
        Intent next = gatewayFinishes(bank, server);
        assertEquals(TransactionFailedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("expired", NourishPreferences.getSubscriptionStatus(bank));
        assertNull(server.store().account(NEW_EMAIL).getPlanEndDate());
    }

    @Test
    public void paidNewClientFillsInTheQuestionnaireThenIsAskedForBloodReports() {
        InternetBankingWebActivity bank = Robolectric.buildActivity(InternetBankingWebActivity.class,
                payBy(planDetail(register(NEW_EMAIL), "Monthly"), "Internet Banking")).setup().get();
        // The account is marked paid before gatewayFinishes, so the result page reports success
        // and the Intent it returns opens the welcome questionnaire.
        server.markPaid(NEW_EMAIL);
        WelcomScreenAcivity welcome = Robolectric.buildActivity(WelcomScreenAcivity.class, gatewayFinishes(bank, server)).setup().get();
        // Date of birth, height and weight are typed first; fillIn only fills empty fields, so
        // these values survive instead of becoming "2".
        View stepOne = welcome.findViewById(R.id.activity_user_profile);
        ((EditText) stepOne.findViewById(R.id.date_of_birth)).setText("06/15/1992");
        ((EditText) stepOne.findViewById(R.id.height)).setText("165");
        ((EditText) stepOne.findViewById(R.id.weight)).setText("68");
        // There are five questionnaire steps: steps 1 to 4 tap update_profile, which replaces the
        // fragment in the container, and step 5 taps confirm.
        for (int step = 1; step <= 5; step++) {
            Fragment shown = welcome.getSupportFragmentManager().findFragmentById(R.id.activity_user_profile);
            fillIn(shown.getView(), "2");
            shown.getView().findViewById(step < 5 ? R.id.update_profile : R.id.confirm).performClick();
            // Before the next pass the test waits until the container holds a new fragment;
            // otherwise it would fill in and tap the old step a second time.
            if (step < 5) {
                waitFor(() -> welcome.getSupportFragmentManager().findFragmentById(R.id.activity_user_profile) != shown);
            }
        }
        assertEquals(BloodReportsActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
        JsonObject profile = server.store().account(NEW_EMAIL).getProfile();
        // A height of "165" rather than fillIn's "2" shows that the typed value reached the stored
        // profile.
        assertEquals("165", profile.getAsJsonObject("step_one").getAsJsonObject("height").get("value").getAsString());
        assertEquals(4, profile.size());
    }

    @Test
    public void unpaidClientUploadsHerBloodReports() throws Exception {
        // The seed client is unpaid, so the login shows its alert; tapping OK in that alert opens
        // the blood-report screen that is built here.
        BloodReportsActivity reports = Robolectric.buildActivity(BloodReportsActivity.class,
                okOnLoginMessage(submitLogin(SEED_EMAIL, SEED_PASSWORD))).setup().get();
        // The storage permission is granted before add_report is tapped, because the next line
        // expects the tap to have started the picker at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reports.findViewById(R.id.add_report).performClick();
        Intent picker = shadowOf(reports).getNextStartedActivity();
        assertEquals("monty.ACTION_MULTIPLE_PICK", picker.getAction());
        // A real 60 by 80 JPEG is written to the cache, so the path handed back as the picker's
        // result points at an image that can be decoded and uploaded.
        File photo = new File(reports.getCacheDir(), "report.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the result as the picker would, with the chosen paths in the "all_path" string
        // array.
        shadowOf(reports).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{photo.getPath()}));
        waitFor(() -> server.store().account(SEED_EMAIL).getBloodReportImages().size() == 1);
        waitFor(() -> "Blood report uploaded.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clientLogsOutFromTheDrawer() {
        MainScreenActivity main = loginToMainScreen();
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_logout));
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertFalse(NourishPreferences.isLoggedIn(main));
        // The three values are joined into one string, so the assertion holds only if every one is
        // an empty string; a null would add the text "null" and fail.
        assertEquals("", NourishPreferences.getEmail(main) + NourishPreferences.getPassword(main) + NourishPreferences.getDietId(main));
    }

    @Test
    public void clientChangesHerPasswordInTheSettings() {
        View form = settings().findViewById(R.id.setting_change_password);
        ((EditText) form.findViewById(R.id.edt_old_password)).setText(SEED_PASSWORD);
        ((EditText) form.findViewById(R.id.edt_new_password)).setText("Sprout#2025");
        ((EditText) form.findViewById(R.id.edt_retype_new_password)).setText("Sprout#2025");
        form.findViewById(R.id.update_password).performClick();
        waitFor(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        // The new password is read back from the server's account, not from the app.
        assertEquals("Sprout#2025", server.store().account(SEED_EMAIL).getPassword());
    }

    @Test
    public void clientSeesAndEditsHerProfileInTheSettings() {
        MainScreenActivity main = loginToMainScreen();
        View profile = settings(main).findViewById(R.id.setting_profile);
        // The fields are edited only after the loaded profile is on screen, so the values that
        // arrive later cannot overwrite the typed ones.
        waitFor(() -> visibleText(profile).contains("Asha Rao\n1990-04-12"));
        ((EditText) profile.findViewById(R.id.edt_city)).setText("Thane");
        // her number is now British
        ((CountryCodePicker) profile.findViewById(R.id.ccp)).setCountryForPhoneCode(44);
        ((EditText) profile.findViewById(R.id.edt_mobile_no)).setText("7700900123");
        profile.findViewById(R.id.record).performClick();
        waitFor(() -> "Your profile has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Thane", server.store().account(SEED_EMAIL).getDetails().get("city").getAsString());

        // opened again, the profile holds her code, so saving it unchanged keeps it
        View again = settings(main).findViewById(R.id.setting_profile);
        waitFor(() -> visibleText(again).contains("Thane"));
        // On the second save the latest toast already reads "Your profile has been updated.", so
        // the test counts toasts and waits for a new one instead of matching the text.
        int shown = ShadowToast.shownToastCount();
        again.findViewById(R.id.record).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        // Saving the reopened profile without changes must keep the picked dial code "44".
        assertEquals("44", server.store().account(SEED_EMAIL).getDetails().get("dial_code").getAsString());
    }

    @Test
    public void clientSwitchesToImperialUnitsInTheSettings() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.setting_imperial_system).performClick();
        // The switch is checked right after the click with no wait, so it is expected to change
        // the preference synchronously.
        assertTrue(NourishPreferences.isImperialSystemActivated(settings));
    }

    /** From the start, the paid client logs in and opens the settings from the drawer. */
    private SettingActivity settings() {
        return settings(loginToMainScreen());
    }

    private static SettingActivity settings(MainScreenActivity main) {
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_settings));
        // Selecting the drawer item starts the settings screen, which is built from the Intent it
        // started.
        return Robolectric.buildActivity(SettingActivity.class, waitForStarted(main)).setup().get();
    }

    /** Waits for the message the login shows for an unpaid plan, taps OK and returns the screen it opens. */
    private static Intent okOnLoginMessage(Activity login) {
        // The alert is found through the fragment manager by its tag, then its dialog is cast to
        // the framework AlertDialog to reach the positive button.
        FragmentManager fragments = ((FragmentActivity) login).getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("AlertDialogFragment") != null);
        DialogFragment alert = (DialogFragment) fragments.findFragmentByTag("AlertDialogFragment");
        ((android.app.AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the Intent of the screen that tapping OK starts, for the caller to build.
        return waitForStarted(login);
    }

    // ---------------------------------------------------------------------------------------
    // Steps shared with AccountRulesTest

    /** From the login screen's link, registers through the form and returns the screen it opens. */
    static Intent register(String email) {
        // Submits the filled form unchanged and returns the Intent the app starts next, which the
        // shown tests treat as the plan screen.
        UserRegistration form = registrationForm(email);
        form.findViewById(R.id.btnRegister).performClick();
        return waitForStarted(form);
    }

    /** From the login screen's link, the registration form filled in for a new client. */
    static UserRegistration registrationForm(String email) {
        Activity login = launch();
        withText(login.getWindow().getDecorView(), "Register in the app").performClick();
        UserRegistration form = Robolectric.buildActivity(UserRegistration.class, waitForStarted(login)).setup().get();
        // Typing begins only once the country field is visible, so the picks below do not run
        // before the form is ready.
        waitFor(() -> form.findViewById(R.id.countryEdt).getVisibility() == View.VISIBLE);
        type(form, R.id.reg_firstname, "Neha");
        type(form, R.id.reg_lastname, "Kulkarni");
        type(form, R.id.reg_email, email);
        type(form, R.id.conf_email, email);
        type(form, R.id.reg_password, "Green@2024");
        type(form, R.id.conf_password, "Green@2024");
        ((RadioGroup) form.findViewById(R.id.gender)).check(R.id.female);
        type(form, R.id.address_line1, "4 Lake View");
        type(form, R.id.pincode, "411001");
        type(form, R.id.mobile_no, "9822012345");
        // Picked broadest first, each through its own picker dialog: country, then state, then
        // city.
        pick(form, R.id.countryEdt, "India");
        pick(form, R.id.stateEdt, "Maharashtra");
        pick(form, R.id.cityEdt, "Pune");
        ((CheckBox) form.findViewById(R.id.term_and_cond)).setChecked(true);
        return form;
    }

    static MenuItem drawerItem(MainScreenActivity main, int id) {
        // Returns the menu item itself, so tests call onNavigationItemSelected directly instead of
        // opening the drawer.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The plan screen the intent opens, then the detail of the plan whose row starts with name. */
    static PaymentPlanDetailActivity planDetail(Intent plans, String name) {
        PaymentPlanActivity planScreen = Robolectric.buildActivity(PaymentPlanActivity.class, plans).setup().get();
        ViewGroup table = planScreen.findViewById(R.id.planTable);
        // The plan rows are added after the screen is built, so the test waits for at least one
        // child in the table.
        waitFor(() -> table.getChildCount() > 0);
        // A colon is appended to the name, for example "Monthly" becomes "Monthly:", so the click
        // lands on the row that starts with that label; withText returns the whole clickable row.
        withText(table, name + ":").performClick();
        return Robolectric.buildActivity(PaymentPlanDetailActivity.class, waitForStarted(planScreen)).setup().get();
    }

    /** Opens the payment modes and taps one; returns the screen it opens. */
    static Intent payBy(PaymentPlanDetailActivity detail, String mode) {
        // Returns the Intent that the tapped payment mode starts, for the caller to build into the
        // next screen.
        choose(detail, mode);
        return waitForStarted(detail);
    }

    static void choose(PaymentPlanDetailActivity detail, String mode) {
        // Tapping proceed fills paymentModeTable, and the row containing the mode's name is tapped
        // next.
        detail.findViewById(R.id.proceed).performClick();
        withText(detail.findViewById(R.id.paymentModeTable), mode).performClick();
    }

    /**
     * The WebView's part: it loads the gateway page the screen asked for, follows the gateway's
     * redirect to the portal's result page and reports that page finished. Returns the screen the
     * payment screen opens then.
     */
    static Intent gatewayFinishes(InternetBankingWebActivity payment, BackendServer server) {
        WebView web = payment.findViewById(R.id.webView);
        // Swaps the scheme and host of the loaded URL for the stub's base URL and percent-encodes
        // quotes, braces and spaces, which the URL may hold raw; for example, a space becomes %20
        // and { becomes %7B.
        String page = shadowOf(web).getLastLoadedUrl().replaceFirst("^https://[^/]+", server.baseUrl())
                .replace("\"", "%22").replace("{", "%7B").replace("}", "%7D").replace(" ", "%20");
        String result;
        try {
            HttpURLConnection gateway = (HttpURLConnection) new URL(page).openConnection();
            // Redirects are not followed, so the gateway's Location header can be read and used as
            // the result page.
            gateway.setInstanceFollowRedirects(false);
            // The Location value is a path; it is prefixed with the portal host so that
            // onPageFinished gets an absolute URL.
            result = "https://portal.example" + gateway.getHeaderField("Location");
        } catch (java.io.IOException e) {
            // An I/O failure talking to the stub fails the test with the cause attached.
            throw new AssertionError(e);
        }
        // The shadow WebView records loaded URLs but does not run pages, so the client's
        // page-finished callback is invoked by hand with the result URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, result);
        return waitForStarted(payment);
    }

    /** Answers every open question under view: the first choice of each group, text in each empty field. */
    static void fillIn(View view, String text) {
        // Hidden views and everything under them are skipped, so only questions the user can see
        // get answers.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A group with nothing checked gets its first radio button found depth-first; a group that
        // already has a choice falls through to the ViewGroup case and its children are visited.
        if (view instanceof RadioGroup && ((RadioGroup) view).getCheckedRadioButtonId() == -1) {
            ((RadioButton) withType((ViewGroup) view, RadioButton.class)).setChecked(true);
        } else if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            ((EditText) view).setText(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fillIn(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static View withType(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Depth-first search in child order: a match among the children wins before anything
            // deeper is searched.
            View found = type.isInstance(child) ? child : child instanceof ViewGroup ? withType((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the country, state or city picker of the field and taps the named entry. */
    static void pick(FragmentActivity form, int field, String name) {
        form.findViewById(field).performClick();
        ListView list = shownDialog(form, "CountryStateCity").getView().findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name)) {
                // Clicks by position with no row view, passing the position as the id as well.
                list.performItemClick(null, i, i);
            }
        }
        // Idles the main looper so the dialog's dismissal and the pick's effects run before the
        // next field is picked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DialogFragment shownDialog(FragmentActivity host, String tag) {
        // Idles first so pending fragment transactions are committed; a null is returned if no
        // fragment has the tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The first view under root whose visible text contains text (a row is returned whole). */
    static View withText(View root, String text) {
        // A TextView whose text contains the target is returned itself.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (withText(child, text) != null) {
                    // When a child's subtree holds the text, a child with click listeners, or one
                    // that is not a group, is returned; otherwise the search goes deeper, so a
                    // clickable row containing "Monthly:" comes back whole.
                    return child.hasOnClickListeners() || !(child instanceof ViewGroup) ? child : withText(child, text);
                }
            }
        }
        return null;
    }
}
