package com.alritec.android.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallafen.Data.User;
import com.alritec.android.AsyncTasks.ProfilePictureTask;
import com.alritec.android.R;

public class UserView extends RelativeLayout {

    User user;

    ProfilePictureTask pictureTask;

    TextView nameTv;
    TextView infoTv;
    ImageView profileIv;
    ImageView blockedIv;

    public UserView(Context context){
        this(context, R.layout.user_view);
    }

    protected UserView(Context context, int layoutResourceID){
        super(context);
        inflate(context, layoutResourceID, this);
        nameTv = (TextView) findViewById(R.id.nameTv);
        infoTv = (TextView) findViewById(R.id.infoTv);
        profileIv = (ImageView) findViewById(R.id.profileIv);
        blockedIv = (ImageView) findViewById(R.id.blockedIv);
    }

    /**
     * Sets the given user to this view
     * @param user - user to be set
     * @param currentUser - current user - used to determine whether the shown user is the current user
     * @return boolean - returns true if the user was assigned - which means it was changed, or it was assigned for the first time
     */
    public boolean setUser(User user, User currentUser){
        boolean changed = false;
        // Users are compared with equals, so an equal user with changed fields leaves the view
        // untouched. The user must not be null, since it is dereferenced below.
        if(this.user == null || !this.user.equals(user)) {
            this.user = user;
            // Cancelling stops a late picture of the previous user landing here. Without a
            // previous task, the layout's own image stays.
            if(pictureTask != null) {
                pictureTask.cancel(true);
                profileIv.setImageResource(R.drawable.avatar_placeholder);
            }
            nameTv.setText(user.getLongName(user.equals(currentUser)));
            infoTv.setText(user.getInfo());
            pictureTask = new ProfilePictureTask(getContext(), user, profileIv);
            pictureTask.execute();
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between blocked and unblocked users.
            if(!user.getBlocked()){
                blockedIv.setVisibility(View.INVISIBLE);
            } else {
                blockedIv.setVisibility(View.VISIBLE);
            }
            changed = true;
        }
        return changed;
    }

    public User getUser(){
        return user;
    }
}
