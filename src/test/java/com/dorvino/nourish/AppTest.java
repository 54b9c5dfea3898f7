package com.dorvino.nourish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh backend replacement, which the app reaches
 * through the "nourish.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String SEED_EMAIL = "asha.rao@example.com";
    protected static final String SEED_PASSWORD = "Nourish@123";

    /**
     * The device's clock reads a morning (about 10:00 when the run starts), so that the rules of the
     * time of day, such as the night entry before 03:00, don't depend on when the tests run.
     */
    private static final TimeZone DEVICE_ZONE = deviceZone((int) (10 * 60 - System.currentTimeMillis() / 60000 % (24 * 60)));

    static {
        // before any class (the app's date formats too) reads the zone
        TimeZone.setDefault(DEVICE_ZONE);
    }

    protected BackendServer server;

    @Before
    public void startServer() {
        if (Boolean.getBoolean("test.log")) {
            ShadowLog.stream = System.out;
        }
        TimeZone.setDefault(DEVICE_ZONE);
        // a new start of the app: its request queue, a process-wide singleton, starts anew too
        ReflectionHelpers.setStaticField(NetworkSingleton.class, "mInstance", null);
        server = BackendServer.start();
        System.setProperty("nourish.server", server.baseUrl());
        // a device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c0ffee00001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the LAUNCHER activity as Android would. */
    protected static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorvino.nourish");
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            return Robolectric.buildActivity(launcher, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the account into the login form of the launcher and presses Login. */
    protected static Activity submitLogin(String email, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.email_id_edt)).setText(email);
        ((EditText) login.findViewById(R.id.password_edt)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** From the start: the seed client, whose plan a test has marked paid, logs in and reaches the main screen. */
    protected MainScreenActivity loginToMainScreen() {
        server.markPaid(SEED_EMAIL);
        Intent next = waitForStarted(submitLogin(SEED_EMAIL, SEED_PASSWORD));
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();
        waitFor(() -> DietItem.count(DietItem.class) > 0);
        return main;
    }

    private static TimeZone deviceZone(int offsetMinutes) {
        int minutes = Math.abs(offsetMinutes);
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", minutes / 60, minutes % 60));
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds (60 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen comes back to the front, as after the screen above it closes. */
    protected static void resume(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rotates the screen while the request that it has just sent under this tag is in flight, then
     * runs the main looper until the queue is done with that request, whether it answered or
     * dropped it.
     */
    protected static void rotateBeforeTheReply(Activity activity, String tag) {
        AtomicBoolean finished = new AtomicBoolean();
        RequestQueue queue = ReflectionHelpers.getField(NetworkSingleton.getInstance(activity), "mRequestQueue");
        queue.addRequestFinishedListener(request -> finished.compareAndSet(false, tag.equals(request.getTag())));
        activity.recreate();
        waitFor(finished::get);
    }

    /** Waits until the activity has started one of the app's screens, and returns that intent (system screens such as the permission request are passed over). */
    protected static Intent waitForStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = shadowOf(activity).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** The texts that a user sees in the view tree: text views, buttons and the hints of empty fields. */
    protected static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = ((EditText) view).getHint();
            }
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
