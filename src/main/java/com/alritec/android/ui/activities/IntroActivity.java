/*
 * Intro screen that cycles five background and tag image pairs while it is visible, and offers
 * sign-up and log-in buttons. Both buttons open their activity for a result under the same request
 * code, and a RESULT_OK reply finishes this screen too. The cycling handler starts in onStart and
 * stops in onStop, so frames change only between those two calls.
 */
package com.alritec.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.rallafen.Constants;
import com.alritec.android.MixpanelAPI;
import com.alritec.android.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.intro_main)
public class IntroActivity extends RoboActivity {

    private static final int FINISH_CODE = 1;

    @InjectView(R.id.backgroundIv)
    private ImageView backgroundIv;

    @InjectView(R.id.tagIv)
    private ImageView tagIv;

    private FlipperHandler handler = new FlipperHandler();
    private MixpanelAPI mixpanelAPI;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Analytics client, fetched on every creation and used only to track sign-up clicks.
        mixpanelAPI =  MixpanelAPI.getInstance(this, Constants.MIXPANEL_KEY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 3000 ms between frames.
        handler.start(3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.stop();
    }

    public void onSignUpClick(View view){
        mixpanelAPI.track(Constants.MIXPANEL_SIGNIN_BUTTON_CLICKED, null);
        startActivityForResult(new Intent(this, SignUpActivity.class), FINISH_CODE);
    }

    public void onLogInClick(View view){
        startActivityForResult(new Intent(this, LogInActivity.class), FINISH_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from either child closes the intro as well; any other result leaves it on
        // screen.
        if (requestCode == FINISH_CODE)
            if (resultCode == RESULT_OK) {
                finish();
            }
    }

    /**
     * Main-thread handler that keeps reposting message 0 to itself. counter is not reset by stop
     * or start, so a restart resumes the sequence instead of beginning again.
     */
    class FlipperHandler extends Handler {

        int[] backgrounds = {R.drawable.intro01, R.drawable.intro02, R.drawable.intro03, R.drawable.intro04,
                R.drawable.intro05};
        int[] tags = {R.drawable.intro01the, R.drawable.intro02the, R.drawable.intro03the, R.drawable.intro04the,
        R.drawable.intro05the};

        int counter = 0;
        int interval = 0;

        public void start(int interval){
            this.interval = interval;
            // Removing a pending message 0 first keeps consecutive starts from running two
            // self-repeating chains at once.
            removeMessages(0);
            sendEmptyMessage(0);
        }

        public void stop(){
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // counter modulo the array length picks the frame, so counter 7 shows index 2. Both
            // arrays hold five entries, which keeps each background paired with its tag.
            backgroundIv.setImageResource(backgrounds[counter % backgrounds.length]);
            tagIv.setImageResource(tags[counter % tags.length]);
            counter++;

            // Each handled message schedules the next one, so the loop runs until stop() removes
            // the pending message.
            sendEmptyMessageDelayed(0, interval);
        }
    }
}
