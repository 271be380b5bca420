/*
 * Row view for one photo in a stream: set binds a Photo and the current user to the owner, like,
 * comment and seen views, while the image itself arrives separately through setBitmap. All child
 * views come from one inflated layout added as the only child. Tags placed on buttons let outside
 * listeners find the photo or position behind a click. Before the view is reused, reset cancels
 * the task recorded by setAsyncTask, stops any animation and clears the image.
 */
package com.alritec.android.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallafen.Data.Comment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.alritec.android.AsyncTasks.ProfilePictureTask;
import com.alritec.android.R;
import com.alritec.android.ui.activities.FullPhotoActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

public class PhotoView extends RelativeLayout {
	
	private ToggleButton likeBtn;
	private Button commentBtn, optionsBtn;
	private TextView ownerTv, likesTv, commentTv;
	private CheckedTextView seenTv;
	private ImageView seenIv, profileIv;
	public ImageView imageView;
	private RelativeLayout likeCmtLyt, likeLyt, commentLyt, seenLyt;
	
	//Activity
	private Context context;
	/**
	 * One Intent per view, reused on every bind; its photo extra is overwritten each time set
	 * runs, so a tap opens the last bound photo.
	 */
	private final Intent intent;
	
	//For display purpose
	private StringBuilder stringBuilder = new StringBuilder(4096);
	
	//Double check
	private Photo photo; 
	
	//Task
	private RoboAsyncTask asyncTask;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as the only child, so every findViewById below
		// searches that child.
		View view = li.inflate(R.layout.photo_view, null);

		//Extract all views
		commentBtn = (Button) view.findViewById(R.id.commentBtn);
		optionsBtn = (Button) view.findViewById(R.id.optionsBtn);
		imageView = (ImageView) view.findViewById(R.id.photoIv);
		profileIv = (ImageView) view.findViewById(R.id.profileIv);
		ownerTv = (TextView) view.findViewById(R.id.ownerTv);
		likesTv = (TextView) view.findViewById(R.id.likeTv);
		likeLyt = (RelativeLayout) view.findViewById(R.id.likeLyt);
		commentTv = (TextView) view.findViewById(R.id.commentTv);
		commentLyt = (RelativeLayout) view.findViewById(R.id.cmtLyt);
		likeCmtLyt = (RelativeLayout) view.findViewById(R.id.likeCmtLyt);
		likeBtn = (ToggleButton) view.findViewById(R.id.likeBtn);
		seenTv = (CheckedTextView) view.findViewById(R.id.seenTv);
		seenIv = (ImageView) view.findViewById(R.id.seenIv);
		seenLyt = (RelativeLayout) view.findViewById(R.id.seenLyt);
		
		//Add child view to root view
		addView(view);
		
		//Misc variables
		this.context = context;
		intent = new Intent(this.context, FullPhotoActivity.class);		
	}

    /**
     * Sets the compared photo without touching any view, so a later set call with the same id
     * skips the owner text and avatar.
     */
    public void setPhoto(Photo photo){
    	this.photo = photo;
    }
    
    public Photo getPhoto(){
    	return photo;
    }
    
    /**
     * Owner text and avatar are rebuilt only when the photo id changes, which avoids starting a
     * new avatar task on every rebind; likes, comments and seen state are always rebound since
     * they can change for the same photo.
     */
    public void set(Photo photo, User currentUser, int position){
    	    	
    	//If not assigned previously or different, assign it
    	if (this.photo == null ||
    			!this.photo.getId().equals(photo.getId())){
	    	ownerTv.setText(Html.fromHtml(createOwnerString(photo)));
	    	
	    	//Load profile image
	    	profileIv.setImageResource(R.drawable.avatar_placeholder);
	    	// The placeholder stays until ProfilePictureTask, handed the image view, replaces it.
	    	new ProfilePictureTask(context.getApplicationContext(), photo.getOwner(), profileIv).execute();
    	}
    	
    	//Like information
    	int likes = getAmountOfLikes(photo);
    	if(likes == 0){
    		likeLyt.setVisibility(View.GONE);
    	}else{
    		likeLyt.setVisibility(View.VISIBLE);
    		likesTv.setText(Html.fromHtml(createLikeString(photo, currentUser)), TextView.BufferType.SPANNABLE);
    	}
    	
        //Like and options buttons
		likeBtn.setChecked(photo.getLikes().contains(currentUser));
		// Tags carry the photo so a listener on the like, options or comment button can tell which
		// photo was clicked.
		likeBtn.setTag(photo);
		optionsBtn.setTag(photo);
		
		// Context menu registration needs an Activity, so other contexts skip it.
		if(context instanceof Activity){
			 ((Activity)context).registerForContextMenu(optionsBtn);
		}
		 
        //Comment button
		commentBtn.setTag(photo);
		
    	//Comment information
		int comments = getAmountOfComment(photo);
		if(comments == 0){
			commentLyt.setVisibility(View.GONE);
		} else {
			commentLyt.setVisibility(View.VISIBLE);
			commentTv.setText(Html.fromHtml(createCommentString(photo, currentUser)), TextView.BufferType.SPANNABLE);
		}
		
		//Photo seen by others button
		int viewers = photo.getViewerNumber(currentUser);
		// Three states: no viewers shows an unselected icon and no text; isSeenByAll true shows a
		// checked mark without a count; otherwise the count is shown, so 2 viewers shows "2".
		if(viewers == 0){
			seenTv.setChecked(false);			
			seenTv.setText("");
			seenIv.setSelected(false);
		} else {
			seenIv.setSelected(true);
			if(photo.isSeenByAll(currentUser)){
				seenTv.setChecked(true);
				seenTv.setText("");
			} else {
				seenTv.setChecked(false);
				seenTv.setText(Integer.toString(viewers));
			}
		}
		
		// The shared like and comment block hides only when both counts are zero.
		if(comments == 0 && likes == 0){			
			likeCmtLyt.setVisibility(View.GONE);
		}else{
			likeCmtLyt.setVisibility(View.VISIBLE);
		}
		
		//Image onClick
		intent.putExtra("photo", photo);
		// The listener reads the shared intent at tap time, so it opens whatever photo was bound
		// last.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});
		seenLyt.setTag(photo);
		imageView.setTag(position);

		// Stored last so the next set call can compare ids.
		this.photo = photo;
	}
	
	public void setBitmap(Bitmap bitmap){
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Example: one receiver shows that user's short name and three receivers show "3 friends"; the
	 * flag passed to getShortName is inverted for the receiver.
	 */
	private String createOwnerString(Photo photo){		
		String ownerStringTemplate = "by <b>%s</b> sent to <b>%s</b>";
		String owner = photo.getOwner().getShortName(photo.owned());
		String receivers;
		if(photo.getUsers().size() == 1){
			receivers = photo.getUsers().get(0).getShortName(!photo.owned());
		} else {
			receivers = String.format("%d friends",photo.getUsers().size());
		}
		return String.format(ownerStringTemplate, owner, receivers);
	}
	
	/**
	 * The current user, if among the likers, is put first as You. Five likers give the first two
	 * names and "3 others"; four give "two others"; three or two list every name; one gives "You
	 * like" or "<name> likes"; none gives an empty string.
	 */
	private String createLikeString(Photo photo, User user){

		//Create temporary arraylist of names
		boolean owned = false;
		List<String> likeArray = new ArrayList<String>(10);
		for (User temp : photo.getLikes()){
			if(temp.equals(user)){
				likeArray.add(0, "You");
				owned = true;
			} else {
				likeArray.add(temp.getShortName(false));
			}
		}

		if(likeArray.size() > 4){
			return String.format("<font color='#0099cc'>%s</font>, <font color='#0099cc'>%s</font> and <font color='#0099cc'>%d others</font> like this photo", 
					likeArray.get(0), likeArray.get(1), likeArray.size()-2);			
		} else if(likeArray.size() == 4){
			return String.format("<font color='#0099cc'>%s</font>, <font color='#0099cc'>%s</font> and <font color='#0099cc'>two others</font> like this photo", 
					likeArray.get(0), likeArray.get(1));
		} else if(likeArray.size() == 3){
			return String.format("<font color='#0099cc'>%s</font>, <font color='#0099cc'>%s</font> and <font color='#0099cc'>%s</font> like this photo", 
					likeArray.get(0), likeArray.get(1), likeArray.get(2));
		} else if(likeArray.size() == 2){
			return String.format("<font color='#0099cc'>%s</font> and <font color='#0099cc'>%s</font> like this photo", 
					likeArray.get(0), likeArray.get(1));
		} else if(likeArray.size() == 1 && owned){
			return "<font color='#0099cc'>You</font> like this photo";
		} else if(likeArray.size() == 1){
			return String.format("<font color='#0099cc'>%s</font> likes this photo", likeArray.get(0));
		} else {
			return "";
		}
	}

	/**
	 * Reuses the shared builder, cleared first, so each bind avoids a new allocation. Comments are
	 * joined by <br>, each commenter is coloured, and comment text is HTML-escaped so its
	 * characters show literally after Html.fromHtml.
	 */
	private String createCommentString(Photo photo, User user){
		boolean appendHtmlBreak = false;
		
		//Reinitialize stringbuilder
		stringBuilder.delete(0, stringBuilder.length());

		//Append to stringbuilder
		for (Comment c : photo.getComments()){
			//Add break between each comment
			if(appendHtmlBreak){
				stringBuilder.append("<br>");				
			}else{
				appendHtmlBreak = true;
			}
			
			String commenter = c.getUser().getShortName(c.getUser().equals(user));
			stringBuilder.append(String.format("<font color='#0099cc'>%s</font> %s", commenter, TextUtils.htmlEncode(c.getText())));
		}
	
		//Return String
		return stringBuilder.toString();
	}

	private int getAmountOfLikes(Photo photo){
		return photo.getLikes().size();
	}

	private int getAmountOfComment(Photo photo){
		return photo.getComments().size();		
	}
	
	//To keep track of task
	public void setAsyncTask(RoboAsyncTask task){
		// Kept only so cancelTask can stop it when the view is reused.
		asyncTask = task;
	}
	
	//If there is ongoing task, cancel it.
	public void cancelTask(){
		if(asyncTask != null){
			asyncTask.cancel(false);
		}		
	}
	
	/**
	 * Clears state before reuse: the pending task is cancelled, animation stopped and the old
	 * bitmap removed so it doesn't show on the next photo.
	 */
	public void reset(){
		cancelTask();
		clearAnimation();
		imageView.setImageDrawable(null);
	}
}
