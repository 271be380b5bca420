/*
 * Base for background server calls that show a cancelable progress dialog while they run.
 * onPreExecute creates and shows the dialog before call() starts. Both onSuccess and onException
 * close it, so they rely on onPreExecute having run. When the user cancels the dialog,
 * ProgressCanceler cancels the task with interruption. Subclasses supply call().
 */
package com.alritec.android.AsyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;

import roboguice.util.RoboAsyncTask;

public abstract class ProgressApiTask extends RoboAsyncTask {
    ProgressDialog progressDialog;
    String message;

    public ProgressApiTask(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        progressDialog.cancel();

        // An API error shows its user message in an alert, and shows nothing when that message is
        // null. An InterruptedException, such as one raised after cancel(true), is only printed.
        // Any other error is logged and reported with a short toast.
        if (e instanceof WinkBasicResponseHandler.ApiException) {
            WinkBasicResponseHandler.ApiException winkException = (WinkBasicResponseHandler.ApiException) e;
            // This local message shadows the field that holds the progress text.
            String message = winkException.getUserMessage();

            if (message != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        } else if (e instanceof InterruptedException) {
            e.printStackTrace();
        } else {
            Log.d("wink", "communication error");
            e.printStackTrace();
            Toast.makeText(context, "Error communicating with server.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        super.onSuccess(o);
        progressDialog.cancel();
    }

    @Override
    protected void onPreExecute() throws Exception {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);

        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ProgressCanceler(this));

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    class ProgressCanceler implements DialogInterface.OnCancelListener {
        private RoboAsyncTask task;

        public ProgressCanceler(RoboAsyncTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            task.cancel(true);
        }
    }
}
