/*
 * Contact row built on the UserView layout that can be checked, for example by a multiple-choice
 * list, mirroring its state on a check box, both text views and the background.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.alritec.android.R;

public class ContactView extends UserView implements Checkable {
	
	boolean checked;
	CheckBox stateIv;

	public ContactView(Context context) {
		super(context, R.layout.contact_view);
		stateIv = (CheckBox) findViewById(R.id.stateIv);
	}

	@Override
	public void setChecked(boolean checked) {
		// The casts below need nameTv and infoTv to be CheckedTextView in contact_view, or a
		// ClassCastException is thrown.
		this.checked = checked;
		((CheckedTextView)nameTv).setChecked(checked);
		((CheckedTextView)infoTv).setChecked(checked);
		stateIv.setChecked(checked);
		if (checked) {
			this.setBackgroundResource(R.drawable.new_notification_bg_selector);
		} else { this.setBackgroundResource(R.drawable.read_notification_bg_selector); }
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
