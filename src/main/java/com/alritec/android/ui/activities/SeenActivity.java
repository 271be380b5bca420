package com.alritec.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallafen.Data.Photo;
import com.google.inject.Inject;
import com.alritec.android.R;
import com.alritec.android.ui.adapters.SeenAdapter;

import roboguice.activity.RoboListActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.seen_list)
public class SeenActivity extends RoboListActivity{

	@Inject private SeenAdapter adapter;
	@InjectView(R.id.titleTv) private TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which sets the content view from @ContentView;
		// requesting a window feature after that throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		// Expects the Photo as a Serializable extra under "photo", as PhotoActivity sends it.
		Photo photo = (Photo)getIntent().getSerializableExtra("photo");
		adapter.setPhoto(photo);
		setListAdapter(adapter);
		titleTv = (TextView)findViewById(R.id.titleTv);
		// For an owner short name X the title reads "X sent to".
		titleTv.setText(String.format("%s sent to", photo.getOwner().getShortName(photo.owned())));
	}
	
	public void close(View v){
		finish();
	}
	
}
