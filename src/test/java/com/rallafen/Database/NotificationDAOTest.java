/*
 * Inserts two notifications through the NotificationDAO that RoboGuice injects and reads one back
 * by id. It counts unread rows with a raw WHERE clause before and after an update. Only the unread
 * one carries a user and a photo.
 */
package com.rallafen.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rallafen.Data.Notification;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class NotificationDAOTest {

    /**
     * Every notification built here has the same action, message and time; only the id and read
     * state vary.
     */
    private static Notification notification(String id, boolean read) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setAction("like");
        notification.setMessage("Ann liked your photo");
        notification.setTime(1000L);
        notification.setRead(read);
        return notification;
    }

    @Test
    public void storedNotificationReadsBackAndUnreadOnesAreCounted() {
        NotificationDAO notificationDAO = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(NotificationDAO.class);
        Notification liked = notification("n1", false);
        User ann = new User();
        ann.setId("1");
        ann.setFirstName("Ann");
        liked.getUsers().add(ann);
        Photo photo = new Photo();
        photo.setId("p1");
        // Only the photo's id is set, and only the id is read back, through getPhotoIds.
        liked.getPhotos().add(photo);

        notificationDAO.insert(liked);
        notificationDAO.insert(notification("n2", true));
        Notification read = notificationDAO.get("n1");

        assertEquals("like", read.getAction());
        assertEquals("Ann liked your photo", read.getMessage());
        assertEquals(1000L, read.getTime());
        assertFalse(read.isRead());
        assertEquals("Ann", read.getUsers().get(0).getFirstName());
        assertEquals("p1", read.getPhotoIds()[0]);
        // The clause starts with a space and tests the Read column; n2 was stored as read, so only
        // n1 matches.
        assertEquals(1, notificationDAO.getAll(" WHERE Read = '0'").getCount());
        read.setRead(true);
        // update writes the changed object under its id, after which no row is unread.
        notificationDAO.update(read, read.getId());
        assertEquals(0, notificationDAO.getAll(" WHERE Read = '0'").getCount());
    }
}
