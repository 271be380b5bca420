/*
 * Checks the intro screen's timed slideshow and its two buttons. The background and tagline images
 * are read back by the resource they were created from, and the main looper is advanced three
 * seconds between checks. After the slides, the sign-up and log-in buttons are found by their
 * visible text and the activities they start are checked.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alritec.android.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // Views are found by their displayed text and only the first match is clicked, so a text
        // shown twice would pick whichever comes first.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static int shown(Activity intro, int id) {
        return shadowOf(((ImageView) intro.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flipsTheBackgroundsAndOpensSignUpAndLogIn() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Six expected frames for five images: the last entry repeats the first, so the test also
        // checks that the slideshow wraps back after intro05.
        int[] backgrounds = {R.drawable.intro01, R.drawable.intro02, R.drawable.intro03, R.drawable.intro04,
                R.drawable.intro05, R.drawable.intro01};
        int[] tags = {R.drawable.intro01the, R.drawable.intro02the, R.drawable.intro03the, R.drawable.intro04the,
                R.drawable.intro05the, R.drawable.intro01the};
        for (int i = 0; i < backgrounds.length; i++) {
            assertEquals(backgrounds[i], shown(intro, R.id.backgroundIv));
            assertEquals(tags[i], shown(intro, R.id.tagIv));
            // Advancing exactly 3000 ms must move the slideshow on by one frame, which fixes the
            // frame length the activity is held to.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }

        click(intro, "Sign up");
        Intent signUp = shadowOf(intro).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        click(intro, intro.getString(R.string.sign_in));
        Intent logIn = shadowOf(intro).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), logIn.getComponent().getClassName());
        // An OK result from the log-in screen must finish the intro.
        shadowOf(intro).receiveResult(logIn, Activity.RESULT_OK, null);
        assertTrue(intro.isFinishing());
    }
}
