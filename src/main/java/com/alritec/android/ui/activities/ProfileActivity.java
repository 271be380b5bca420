package com.alritec.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.rallafen.Data.User;
import com.rallafen.Services.ProfilePictureUploaderService;
import com.rallafen.Utils.ImageToolbox;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.AsyncTasks.ProfilePictureTask;
import com.alritec.android.R;
import com.alritec.android.ui.views.ProfileImageView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.profile_activity)
public class ProfileActivity extends RoboSherlockFragmentActivity {
	
	private static final int SELECT_PHOTO = 100;
	@Inject @Named("current") User currentUser;
	@InjectView(R.id.usernameTv) TextView usernameTv;
	@InjectView(R.id.profileIv) ProfileImageView profileIv;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    Uri selectedImage;
	    // Only SELECT_PHOTO is handled; other request codes and cancelled picks are ignored.
	    switch(requestCode) {
	    case SELECT_PHOTO:
	        if(resultCode == RESULT_OK){  
	            selectedImage = data.getData();
	            // The preview is scaled to profileIv's current width. The upload runs separately
	            // in ProfilePictureUploaderService, with the picked image URI as the intent data.
	            profileIv.setImageBitmap(ImageToolbox.processImage(this, selectedImage, profileIv.getWidth(), false, true));
	            Intent intent = new Intent(this, ProfilePictureUploaderService.class);
	            intent.setData(selectedImage);
	            startService(intent);
	        }
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		usernameTv.setText(currentUser.getUserName());
		// Loads the current profile picture into the inner image view once, on create.
		ProfilePictureTask profilePictureTask = new ProfilePictureTask(this, currentUser, profileIv.getImageView());
		profilePictureTask.execute();
	}
	
	public void onBackBtnClick(View v){
		finish();
	}
	
	public void onProfileClick(View v){
        // Opens the system picker over external-storage images, and the pick comes back under
        // SELECT_PHOTO.
        Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picIntent, SELECT_PHOTO);
	}

}
