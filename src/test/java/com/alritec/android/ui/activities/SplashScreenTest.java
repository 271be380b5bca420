/*
 * Tests SplashScreen, which reads the "com.rallafen" preferences to choose the next screen and to
 * clear caches after a version change. splash() builds a SplashScreen, waits for it to finish and
 * returns the activity start it recorded. The routing test changes only the "setup" value between
 * runs. The cache test plants a file in the cache directory and checks it is removed on the first
 * run after "versionNumber" is set to 0, but kept on the next run.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alritec.android.TestServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, the same preferences file the app reads.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("com.rallafen", 0);

    private Intent splash() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestServer.waitFor(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void setupStateChoosesTheFirstScreen() throws Exception {
        // With no "setup" value the splash leads to IntroActivity; 2 leads to PasswordActivity and
        // 3 to MainActivity.
        assertEquals(IntroActivity.class.getName(), splash().getComponent().getClassName());
        preferences.edit().putInt("setup", 2).commit();
        assertEquals(PasswordActivity.class.getName(), splash().getComponent().getClassName());
        preferences.edit().putInt("setup", 3).commit();
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void newVersionClearsTheCachesOnce() throws Exception {
        // A stored version of 0 makes the first splash clear the cache; the second run leaves the
        // recreated file, so the clearing happens only once.
        preferences.edit().putInt("versionNumber", 0).commit();
        File cached = new File(app.getCacheDir(), "photo");
        assertTrue(cached.createNewFile());
        splash();
        assertFalse(cached.exists());
        assertTrue(cached.createNewFile());
        splash();
        assertTrue(cached.exists());
    }
}
