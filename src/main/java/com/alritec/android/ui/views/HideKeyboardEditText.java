/*
 * Edit text that, when the back key is released while it has the keyboard, sends a local broadcast
 * on the EXPANDED action carrying enablePager true, then lets the key event carry on.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class HideKeyboardEditText extends EditText {

	public HideKeyboardEditText(Context context) {
		super(context);
	}

	public HideKeyboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HideKeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    	boolean ret;
        // Only ACTION_UP broadcasts, so one press sends one broadcast; both branches hand the
        // event to dispatchKeyEvent, so back still reaches the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        	Intent onReturn = new Intent("com.alritec.android.ui.fragments.EXPANDED");
        	onReturn.putExtra("enablePager", true);
        	LocalBroadcastManager.getInstance(getContext()).sendBroadcast(onReturn);
			ret = super.dispatchKeyEvent(event);        	
        } else {
        	ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
}
