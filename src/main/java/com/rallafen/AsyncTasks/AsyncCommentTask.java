/*
 * Posts a comment to a photo on the server, then adds the returned comment to the local photo and
 * saves it; the base class broadcasts the update on success.
 */
package com.rallafen.AsyncTasks;

import android.content.Context;

import com.rallafen.Data.Comment;
import com.rallafen.Data.Photo;
import com.rallafen.ServerComms.CommentPoster;
import com.google.inject.Inject;

public class AsyncCommentTask extends AsyncPhotoTask {
    @Inject
    private CommentPoster commentPoster;
    private String commentText;

    public AsyncCommentTask(Context context, Photo photo, String commentText) {
        super(context, photo);
        this.commentText = commentText;
    }

    @Override
    public Object call() throws Exception {
        Comment comment = commentPoster.postComment(commentText, photo.getId());
        photo.addComment(comment);
        updateDb();
        return null;
    }
}
