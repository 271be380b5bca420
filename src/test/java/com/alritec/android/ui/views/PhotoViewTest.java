/*
 * Builds one photo owned by bob and sent to the viewer ann, binds it into a fresh PhotoView for
 * ann, and reads back the text of one TextView. photo adds likers in the order given, and row
 * makes a new view on each call, so no state carries between assertions.
 */
package com.alritec.android.ui.views;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alritec.android.R;
import com.rallafen.Data.Comment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The likes and comments lines of a stream row. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    private static User user(String id, String un) {
        User user = new User();
        user.setId(id);
        user.setUserName(un);
        return user;
    }

    private final User me = user("1", "ann"), bob = user("2", "bob"), carl = user("3", "carl"), dave = user("4", "dave"),
            eve = user("5", "eve");

    private Photo photo(User... likers) {
        Photo photo = new Photo();
        photo.setId("p1");
        photo.setOwner(bob);
        photo.setUsers(Arrays.asList(me));
        for (User liker : likers) photo.like(liker);
        return photo;
    }

    private String row(Photo photo, int textView) {
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication(), null);
        view.set(photo, me, 0);
        return ((TextView) view.findViewById(textView)).getText().toString();
    }

    @Test
    public void likesLineNamesYouFirstThenTheOtherLikers() {
        // The viewer is named "You" and put first whatever the like order, as photo(bob, me)
        // shows.
        assertEquals("You like this photo", row(photo(me), R.id.likeTv));
        assertEquals("bob likes this photo", row(photo(bob), R.id.likeTv));
        assertEquals("You and bob like this photo", row(photo(bob, me), R.id.likeTv));
        // Three likers without the viewer are all named, with "and" before the last.
        assertEquals("bob, carl and dave like this photo", row(photo(bob, carl, dave), R.id.likeTv));
        // Beyond the viewer and one other liker, the rest are counted: two remaining are written
        // as a word, three as a digit.
        assertEquals("You, bob and two others like this photo", row(photo(bob, carl, me, dave), R.id.likeTv));
        assertEquals("You, bob and 3 others like this photo", row(photo(bob, carl, me, dave, eve), R.id.likeTv));
    }

    @Test
    public void commentsLineHasOneEscapedCommentPerLineWithYouForTheCurrentUser() {
        Photo photo = photo();
        for (User writer : Arrays.asList(bob, me)) {
            Comment comment = new Comment();
            comment.setUser(writer);
            comment.setText(writer == me ? "<b>Thanks</b> & bye" : "Nice");
            photo.addComment(comment);
        }
        // Comments appear in the order added, one per line, with the viewer's name shown as "You".
        // The markup stays as literal characters in the text.
        assertEquals("bob Nice\nYou <b>Thanks</b> & bye", row(photo, R.id.commentTv));
    }
}
