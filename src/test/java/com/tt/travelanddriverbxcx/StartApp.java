package com.tt.travelanddriverbxcx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tt.travelanddriverbxcx.activity.LoginActivity;
import com.tt.travelanddriverbxcx.activity.WelcomeActivity;

import org.junit.Test;

/**
 * The start command (README): the stand-in platform on 127.0.0.1 and the launcher screen in Robolectric, the host, which
 * does only its own part (the user's permissions, the binding of the app's AppUpdateService). Prints each screen reached.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        setGps(39.0851, 117.1994);
        serveAppUpdateService();
        Activity screen = open(WelcomeActivity.class, null);
        print(screen);
        while (!(screen instanceof LoginActivity)) {
            final Activity from = screen;
            waitFor("the screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
            screen = openNext(from);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(visibleText(screen.getWindow().getDecorView()));
    }
}
