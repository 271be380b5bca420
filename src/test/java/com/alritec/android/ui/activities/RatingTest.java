package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.alritec.android.TestServer;
import com.rallafen.Data.Rating;
import com.rallafen.ServerComms.Retreivers.Retriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void activeRatingAsksThenLaterAsksAgainAndYesOpensTheStoreForGood() throws Exception {
        TestServer.start();
        TestServer.signIn("ann", "secret", "+34600000001");
        Retriever retriever = TestServer.injector().getInstance(Retriever.class);
        // A share is what makes the rating active before MainActivity starts.
        TestServer.share("first");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.waitFor(() -> !((Rating) retriever.retrieve("me/active")).isActive());

        TestServer.share("second");
        // Forgets the earlier dialog, so dialog() waits for the new prompt and does not return the
        // old one.
        ShadowAlertDialog.reset();
        // Pausing and resuming the same activity must show the prompt again, without recreating
        // the activity.
        controller.pause().resume();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> !((Rating) retriever.retrieve("me/active")).isActive());
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.alritec.android", store.getDataString());
        // After a yes, a further share must not make the rating active again.
        TestServer.share("third");
        assertFalse(((Rating) retriever.retrieve("me/active")).isActive());
    }

    /**
     * Waits for any dialog, then checks its title, so an unrelated dialog fails the test instead
     * of being clicked.
     */
    private static AlertDialog dialog() throws Exception {
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Rate Wink", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
