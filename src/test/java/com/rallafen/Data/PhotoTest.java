/*
 * Checks Photo's seen count and seen-by-all state against a viewer, who is left out of both, and
 * checks that User equality ignores the picture. Users here carry only an id.
 */
package com.rallafen.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The seen count and state a stream row shows for its viewer, and how its users compare. */
public class PhotoTest {

    private static User user(String id) {
        User user = new User();
        user.setId(id);
        return user;
    }

    @Test
    public void viewerNumberAndSeenByAllLeaveTheViewerOut() {
        User ann = user("1"), bob = user("2"), carl = user("3");
        Photo photo = new Photo();
        photo.setUsers(Arrays.asList(bob, carl));
        // Nobody has seen the photo yet, so the count is 0 and it is not seen by all.
        assertEquals(0, photo.getViewerNumber(ann));
        assertFalse(photo.isSeenByAll(ann));

        // With ann and bob in seen, ann's count is 1 because she is not counted. For ann, carl is
        // still missing; for carl, bob is the only other user and has seen it.
        photo.setSeen(new ArrayList<User>(Arrays.asList(ann, bob)));
        assertEquals(1, photo.getViewerNumber(ann));
        assertFalse(photo.isSeenByAll(ann));
        assertTrue(photo.isSeenByAll(carl));

        // getSeen returns the list the photo holds, so adding carl to it changes both results, to
        // 2 and to seen by all.
        photo.getSeen().add(carl);
        assertEquals(2, photo.getViewerNumber(ann));
        assertTrue(photo.isSeenByAll(ann));
    }

    @Test
    public void aUserWithANewPictureIsStillTheSameUserInHashedCollections() {
        // Two users with the same id but different pictures collapse to one entry in a HashSet.
        User before = user("1"), after = user("1");
        after.setPhoto(7);
        assertEquals(1, new HashSet<User>(Arrays.asList(before, after)).size());
    }
}
