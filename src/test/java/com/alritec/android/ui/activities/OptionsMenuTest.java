/*
 * Exercises the main activity's options menu: two feedback items that start mail intents, and a
 * log-out item. Before logging out, the test marks push registration as done, creates a cached
 * JPEG and notes the database path. It then checks that log-out clears all three along with the
 * stored user name. Finally it starts the splash screen to check that, after log-out, it goes to
 * the intro.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    @Test
    public void menuMailsFeedbackAndLogsOutToTheIntro() throws Exception {
        TestServer.start();
        TestServer.signIn("ann", "secret", "+34600000001");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_bug_report);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback item starts a SENDTO intent with a mailto URI and a fixed subject; the idea
        // item is checked by its subject only.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Bug Report - Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(main).clickMenuItem(R.id.menu_idea);
        assertEquals("I have an idea - Android", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // Setting the push flag first gives log-out something to reset, so the check after log-out
        // can fail if it is not cleared.
        GCMRegistrar.setRegisteredOnServer(app, true);
        File cached = TestServer.jpeg("cached.jpg");
        File database = app.getDatabasePath("data");
        shadowOf(main).clickMenuItem(R.id.logout);
        // Log-out runs asynchronously and ends by finishing the main activity, so the test waits
        // for that before checking what was cleared.
        TestServer.waitFor(main::isFinishing);
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertFalse(app.getSharedPreferences("com.rallafen", Context.MODE_PRIVATE).contains("un"));
        assertFalse(database.exists());
        assertFalse(cached.exists());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen starts its next activity after setup rather than during it, so the
        // test polls until an intent appears.
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
