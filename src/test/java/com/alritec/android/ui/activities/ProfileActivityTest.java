/*
 * One test follows the profile picture flow end to end. MainActivity's menu opens ProfileActivity,
 * which shows the user name. Picking a picture shows it at once, and running
 * ProfilePictureUploaderService uploads it, which sets the current user's photo to a nonzero
 * value. A second upload with the stored password set wrong schedules a retry alarm whose intent
 * targets the same service with the same picture. Running that retry with the password restored
 * removes the "waitTime" preference.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Services.ProfilePictureUploaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void menuOpensProfileWhereAPickedPictureIsShownAndUploaded() throws Exception {
        TestServer.start();
        TestServer.signIn("ann", "secret", "+34600000001");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu click only records the start, so ProfileActivity is built from the recorded
        // intent.
        shadowOf(main).clickMenuItem(R.id.profile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("ann", ((TextView) profile.findViewById(R.id.usernameTv)).getText().toString());

        Uri picture = Uri.fromFile(TestServer.jpeg("pick.jpg"));
        profile.findViewById(R.id.profileIv).performClick();
        // The picture click starts a pick for a result; the test answers it with RESULT_OK and the
        // file's Uri as data.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(((ImageView) profile.findViewById(R.id.imageIv)).getDrawable() instanceof BitmapDrawable);
        // The upload happens only once the uploader service runs; the check below waits for the
        // current user's photo to become nonzero.
        TestServer.runService(ProfilePictureUploaderService.class);
        CurrentUserDAO currentUserDAO = TestServer.injector().getInstance(CurrentUserDAO.class);
        TestServer.waitFor(() -> currentUserDAO.get().getPhoto() != 0);
        // A fresh ProfileActivity, built without an intent, must load the uploaded picture on its
        // own.
        ImageView shown = (ImageView) Robolectric.buildActivity(ProfileActivity.class).setup().get().findViewById(R.id.imageIv);
        TestServer.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 8); // not the fallback avatar

        SharedPreferences preferences = app.getSharedPreferences("com.rallafen", Context.MODE_PRIVATE);
        // The uploader reads the password from the "com.rallafen" preferences under "pw", so a
        // wrong value there makes this upload fail.
        preferences.edit().putString("pw", "wrong").commit();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        TestServer.runService(ProfilePictureUploaderService.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TestServer.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The alarm's PendingIntent keeps the service intent to be retried; it must name the
        // uploader and carry the picture Uri as data.
        Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ProfilePictureUploaderService.class.getName(), retry.getComponent().getClassName());
        assertEquals(picture, retry.getData());

        // the retry succeeds, so a later failure waits the first delay again
        TestServer.waitFor(() -> preferences.contains("waitTime")); // written just after the alarm
        // The password is restored before the retry runs, so the retry succeeds.
        preferences.edit().putString("pw", "secret").commit();
        // Runs the retry intent as the alarm would, by building the service with it and delivering
        // one start command.
        Robolectric.buildService(ProfilePictureUploaderService.class, retry).create().startCommand(0, 1);
        TestServer.waitFor(() -> !preferences.contains("waitTime"));
    }
}
