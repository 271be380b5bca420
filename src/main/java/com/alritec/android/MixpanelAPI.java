/*
 * Does nothing: tracking and flushing are empty, and getInstance ignores its arguments and returns
 * a new instance.
 */
package com.alritec.android;

import android.app.Activity;

import org.json.JSONObject;

public class MixpanelAPI {
    public void track(String eventKey, JSONObject jsonObject) {
    }

    public static MixpanelAPI getInstance(Activity activity, String appkey){
        return new MixpanelAPI();
    }

    public void flush() {
    }
}
