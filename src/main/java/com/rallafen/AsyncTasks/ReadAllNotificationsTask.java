/*
 * Marks notifications as read on the server with an empty POST body: all of them when built
 * without an id, else the one with that id.
 */
package com.rallafen.AsyncTasks;

import android.content.Context;

import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import roboguice.util.RoboAsyncTask;

public class ReadAllNotificationsTask extends RoboAsyncTask {
    @Inject
    @Named("json")
    private StringSenderImp sender;
    private String id;

    public ReadAllNotificationsTask(Context context) {
        super(context);
    }

    public ReadAllNotificationsTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public Object call() throws Exception {
        // With id "42" the path becomes me/notifications/42/read; with no id the fixed android
        // path is used.
        if (id == null) {
            sender.post("me/notifications/android/read", "");
        } else {
            sender.post(String.format("me/notifications/%s/read", id), "");
        }

        return null;
    }
}
