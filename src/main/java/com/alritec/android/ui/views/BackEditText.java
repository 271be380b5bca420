/*
 * Edit text that hands the back key to an optional listener while it holds the keyboard, instead
 * of passing it on; with no listener it behaves as a plain EditText.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackEditText extends EditText {
	public interface OnKeyboardDismissedListener {
		public void onKeyboardDismissed();
	}
	
	private OnKeyboardDismissedListener listener;
	
	public BackEditText(Context ctx) {
		super(ctx);
	}
	
	public BackEditText(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		// With a listener set, back is consumed (true is returned) on both its down and up events,
		// since the action is not checked, so the listener can run twice per press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
			&& listener != null) {
			listener.onKeyboardDismissed();
		}
		else {
			ret = super.onKeyPreIme(keyCode, event);			
		}
		
		return ret;
	}
	
	public void setOnKeyboardDismissedListener(OnKeyboardDismissedListener listener) {
		this.listener = listener;
	}
	
	public void unsetOnKeyboardDismissedListener() {
		this.listener = null;
	}
}
