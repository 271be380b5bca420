package com.alritec.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rallafen.AsyncTasks.AsyncLikeTask;
import com.rallafen.Constants;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.FileManagment.SDCardImageManager;
import com.rallafen.ServerComms.ImageDownloaders.EvertaleImageDownloader;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;
import com.rallafen.ServerComms.ServerCommunicator;
import com.rallafen.Utils.ImageToolbox;
import com.google.common.io.ByteStreams;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.MixpanelAPI;
import com.alritec.android.R;
import com.alritec.android.ui.fragments.NotificationsFragment;
import com.alritec.android.ui.fragments.PhotoStreamFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;

import roboguice.inject.ContentView;

/**
 * Shows the photo stream and handles its like, comment, seen, context-menu, save and delete
 * actions.
 */
@ContentView(R.layout.main)
public class PhotoActivity extends SlidingRoboSherlockFragmentActivity implements NotificationsFragment.UnreadNotificationUpdater{
	protected PhotoStreamFragment photoStreamFragment;
	private static final int SHARING_REQUEST = 1;
	protected MixpanelAPI mixpanelAPI;
	private Photo photo;
	@Inject @Named("current") private User currentUser;
	public static final int SHARED = 1;
	@Inject private PhotoDAO photoDAO;
	
	public void likeOnClick(View v){
		// The toggle's checked state after the click is the new like state, and the photo comes
		// from the view's tag.
		boolean on = ((ToggleButton) v).isChecked();
		new AsyncLikeTask(this, (Photo)v.getTag(), on).execute();
	}
	
	@Override
	public void updateUnread(int amountUnread){
		//Don't use in this class
	}
	
	@Override
	public void closeMenu(){
		//Don't use in this class
	}
	
	public void commentOnClick(View v){
		Photo photo = (Photo)v.getTag();
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("photo", photo);
		startActivity(intent);
	}
	
	public void seenOnClick(View v){
		Intent intent = new Intent(this, SeenActivity.class);
		Photo photo = (Photo)v.getTag();
		intent.putExtra("photo", photo);
		startActivity(intent);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Needs photoStreamFragment to be assigned and its view created before onResume. The plus
		// button is shown and registered for a context menu on every resume.
		ImageButton btn = (ImageButton)photoStreamFragment.getView().findViewById(R.id.photo_fragment_plus_btn);
		btn.setVisibility(View.VISIBLE);
		registerForContextMenu(btn);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {   
		  super.onCreateContextMenu(menu, v, menuInfo); 	
		  MenuInflater inflater = getMenuInflater();	  
		  // An ImageButton source is the plus button; any other view is a photo.
		  if (v instanceof ImageButton){
			  	inflater.inflate(R.menu.plus_menu, menu);
			  	menu.setHeaderTitle("Select an action");
		  }
		  else{
			  	// The long-pressed photo is kept in a field because onContextItemSelected acts on
			  	// it later.
			  	photo = (Photo) v.getTag();
			  	inflater.inflate(R.menu.photo_menu, menu);
			  	menu.setHeaderTitle("Select an action");
		  }
	}	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Queued analytics events are flushed when the activity is destroyed.
		mixpanelAPI.flush();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mixpanelAPI = MixpanelAPI.getInstance(this, Constants.MIXPANEL_KEY);
	}
	
	 @Override
	public boolean onContextItemSelected(MenuItem item) {
	  // plus_photo and plus_gallery both open SharingActivity and differ only in the "openCamera"
	  // extra.
	  switch (item.getItemId()) {
	 	  case R.id.delete_photo:
	 		  new DeletePhotoTask(this, photo).execute();
	 		  return true;
	 	  case R.id.download_photo:
	 		  new SavePhotoTask(this, photo).execute();		  
	 		  return true;
	 	  case R.id.plus_photo:
	 		  Intent intent = new Intent(this, SharingActivity.class);
	 		  intent.putExtra("openCamera", true);
	 		  startActivityForResult(intent, SHARING_REQUEST);
	 		  return true;
		  case R.id.plus_gallery:
			  startActivityForResult(new Intent(this, SharingActivity.class), SHARING_REQUEST);
	 		  return true;
	  default:
	   return super.onContextItemSelected(item);
	  }
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. SHARED is 1, which differs from RESULT_OK (-1) and
		// RESULT_CANCELED (0).
		if (resultCode == SHARED) photoStreamFragment.requestScroll();
	}
	
	class SavePhotoTask extends ProgressApiTask{

		Photo photo;
		@Inject @Named("alritec") private ImageDownloader imageDownloader;
		@Inject private SDCardImageManager sdCardImageManager;
		
		public SavePhotoTask(Context context, Photo photo) {
			super(context, "Saving to your gallery");
			this.photo = photo;
		}

		@Override
		public Object call() throws Exception {
			// The full image is written to a gallery file named after the photo id, so id "abc"
			// gives "abc.jpg". FileOutputStream truncates any existing file first.
			InputStream imageStream = ((EvertaleImageDownloader)imageDownloader).downloadFullImageStream(photo.getId());
			File storageFile;
			OutputStream outputStream;
			try {
				storageFile = ImageToolbox.getFileInGallery(photo.getId() + ".jpg");
				outputStream = new FileOutputStream(storageFile);
			} catch (IOException e) {
				imageStream.close();
				throw e;
			}
			// Both streams are closed even when the copy throws.
			try {
				ByteStreams.copy(imageStream, outputStream);
			} finally {
				outputStream.close();
				imageStream.close();
			}
			// The media scan broadcast lets gallery apps list the new file.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(storageFile);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
			return null;
		}
		
		@Override
		protected void onSuccess(Object o) throws Exception {
			super.onSuccess(o);
		}
		
	}
	
	class DeletePhotoTask extends ProgressApiTask{

		private Photo photo;
		private String photoId;
		@Inject @Named("alritec") private ServerCommunicator serverCommunicator;
		private String toastMessage = "";
		private WinkBasicResponseHandler winkResponseHandler = new WinkBasicResponseHandler();
		
		public DeletePhotoTask(Context context, Photo photo) {
			super(context, "Deleting photo");
			this.photo = photo;
		}

		@Override
		public Object call() throws Exception {
			photoId = photo.getId();
			HttpResponse httpResponse;
			// The owner deletes the photo on the server, while anyone else only hides it with a
			// POST to its hide path.
			if (currentUser.equals(photo.getOwner())) httpResponse = serverCommunicator.delete("me/photos/" + photoId);
			else httpResponse = serverCommunicator.post(String.format("me/photos/%s/hide", photoId));
			// The response goes through the handler before the task counts as successful.
			winkResponseHandler.handleResponse(httpResponse);
			return null;
		}
		
		@Override
		protected void onSuccess(Object o) throws Exception {
			super.onSuccess(o);
			// The local row is removed and the stream refreshed only after the server call has
			// succeeded.
			photoDAO.delete(photo.getId());
			photoStreamFragment.refreshView();
			toastMessage = "Photo deleted";
			Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
