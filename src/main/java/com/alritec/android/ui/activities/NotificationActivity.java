package com.alritec.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.rallafen.AsyncTasks.ReadNotificationTask;
import com.alritec.android.R;
import com.alritec.android.ui.fragments.PhotoStreamFragment;

/**
 * Shows the photos whose ids come under "ids". Opened from the system notification
 * ("openNotification"), it marks the notification under "notification" read.
 */
public class NotificationActivity extends PhotoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        photoStreamFragment = PhotoStreamFragment.newInstance(intent.getStringArrayExtra("ids"));
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, photoStreamFragment).commit();

        if (intent.getBooleanExtra("openNotification", false))
            new ReadNotificationTask(this, intent.getStringExtra("notification")).execute();
    }
}
