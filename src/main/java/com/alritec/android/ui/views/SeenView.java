/*
 * Shows a user row plus a label and icon saying whether that user liked or saw a given photo.
 * setUser defers to UserView.setUser, and only when that reports a change does it look the user up
 * in the photo's seen and likes collections and refresh the label.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.alritec.android.R;

public class SeenView extends UserView {

    boolean seen;
    boolean liked;

    TextView seenTv;
    ImageView seenIv;

    public SeenView(Context context){
        super(context, R.layout.seen_view);
        seenTv = (TextView) findViewById(R.id.seenTv);
        seenIv = (ImageView) findViewById(R.id.seenIv);
    }

    public boolean setUser(User user, User currentUser, Photo photo){
        boolean changed = super.setUser(user, currentUser);
        if (changed) {
            // Membership is checked only when the user changed, so calling again with the same
            // user and an updated photo leaves the label as it was.
            seen = photo.getSeen().contains(user);
            liked = photo.getLikes().contains(user);
            setSeenAndLiked(seen, liked);
        }
        return changed;
    }

    /**
     * Liked takes priority: a user in both collections shows "Liked", and grey text marks only the
     * not-seen case.
     */
    private void setSeenAndLiked(boolean seen, boolean liked){
        if (liked) {
            seenTv.setTextColor(getResources().getColor(R.color.Black));
            seenTv.setText("Liked");
            seenIv.setImageResource(R.drawable.liked);
        } else if (seen) {
            seenTv.setTextColor(getResources().getColor(R.color.Black));
            seenTv.setText("Seen");
            seenIv.setImageResource(R.drawable.already_seen);
        } else {
            seenTv.setTextColor(getResources().getColor(R.color.LightGrey));
            seenTv.setText("Not seen yet");
            seenIv.setImageResource(R.drawable.not_seen_yet);
        }
    }

}
