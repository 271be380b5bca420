package com.alritec.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rallafen.Data.PhoneNumber;
import com.rallafen.ServerComms.Senders.PasswordResetter;
import com.google.inject.Inject;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;

public class PhoneActivity extends PhoneNumberActivity{

	@Inject private PasswordResetter passwordResetter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class overrides setContentView to bind views and prefill the number, so it has
		// to be called here, after super.onCreate.
		setContentView(R.layout.phone_activity);
	}
	
	public void onNextBtnClick(View v){
		new CredentialsRetrieveActivity(this, "Sending number").execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);	
	}
	
	class CredentialsRetrieveActivity extends ProgressApiTask{

		public CredentialsRetrieveActivity(Context context, String message) {
			super(context, message);
		}

		@Override
		public Object call() throws Exception {
			// The number sent is the prefix followed by the digits typed, as getNumber() builds
			// it.
			PhoneNumber phoneNumber = new PhoneNumber(getNumber(), null, null);
			passwordResetter.sendNumber(phoneNumber);
			return null;
		}
		
		@Override
		protected void onSuccess(Object o) throws Exception {
			super.onSuccess(o);
			// Started with FINISH_CODE so that a RESULT_OK from CodeActivity makes the base class
			// close this screen as well.
			startActivityForResult(new Intent(context, CodeActivity.class), FINISH_CODE);
		}
		
	}
	
}
