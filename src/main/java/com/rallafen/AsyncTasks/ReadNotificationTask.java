/*
 * Marks one notification as read by posting an empty body to its path, e.g.
 * me/notifications/42/read for id "42".
 */
package com.rallafen.AsyncTasks;

import android.content.Context;

import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import roboguice.util.RoboAsyncTask;

public class ReadNotificationTask extends RoboAsyncTask {
    @Inject
    @Named("json")
    private StringSenderImp sender;
    private String id;


    public ReadNotificationTask(Context context, String id) {
        super(context);
        this.id = id;

    }

    @Override
    public Object call() throws Exception {
        sender.post("me/notifications/" + id + "/read", "");
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        e.printStackTrace();
    }
}
