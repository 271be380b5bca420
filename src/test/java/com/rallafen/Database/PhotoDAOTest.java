/*
 * Writes one photo with an owner, a recipient, a like, a comment and the hidden flag through the
 * injected PhotoDAO. It then reads the photo back by id and compares each part. Each user's number
 * is "+34600" followed by its id.
 */
package com.rallafen.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.rallafen.Data.Comment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class PhotoDAOTest {

    private static User user(String id, String firstName) {
        User user = new User();
        user.setId(id);
        user.setFirstName(firstName);
        user.setNumber("+34600" + id);
        return user;
    }

    @Test
    public void storedPhotoReadsBackWithOwnerLikesCommentsAndHiddenFlag() {
        PhotoDAO photoDAO = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PhotoDAO.class);
        User owner = user("1", "Ann");
        User friend = user("2", "Bob");
        Photo photo = new Photo();
        photo.setId("p1");
        photo.setUri(Uri.parse("content://media/external/images/media/7"));
        photo.setTimestamp(1000L);
        photo.setOwner(owner);
        photo.setUsers(Arrays.asList(friend));
        photo.like(friend);
        Comment comment = new Comment();
        comment.setUser(friend);
        comment.setText("Nice <b>one</b>");
        photo.addComment(comment);
        photo.setHidden(true);

        photoDAO.insert(photo);
        Photo read = photoDAO.get("p1");

        assertEquals("Ann", read.getOwner().getFirstName());
        // Likes are compared by List equality against the original user object.
        assertEquals(Arrays.asList(friend), read.getLikes());
        assertEquals("Bob", read.getComments().get(0).getUser().getFirstName());
        // Comment text keeps its markup unchanged through the database.
        assertEquals("Nice <b>one</b>", read.getComments().get(0).getText());
        assertEquals(photo.getUri(), read.getUri());
        assertTrue(read.isHidden());
        // With the single hidden photo stored, getHidden is expected to return 1.
        assertEquals(1, photoDAO.getHidden());
    }
}
