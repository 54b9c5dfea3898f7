package com.dorvino.nourish;

import android.app.Activity;

import org.junit.Test;

/**
 * The program's start: the backend replacement on a loopback port, then the LAUNCHER activity,
 * launched in Robolectric as Android would, and what its screen shows. Run by the README's start command.
 */
public class Start extends AppTest {

    @Test
    public void start() {
        Activity activity = launch();
        waitFor(() -> true);
        System.out.println("== backend replacement: " + server.baseUrl() + "  seed account: " + SEED_EMAIL + " / " + SEED_PASSWORD);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        System.out.print(visibleText(activity.getWindow().getDecorView()));
    }
}
