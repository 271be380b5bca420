/*
 * Maps User objects to and from rows of the users table. The static toCV and toObj do the mapping,
 * so code with a cursor or a User can use them without a DAO instance, and the overridden
 * AbstractDAO hooks just delegate to them. Both sides must list the same columns as the users
 * schema in DatabaseOpener.
 */
package com.rallafen.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallafen.Data.User;
import com.google.inject.Inject;

public class UserDAO extends AbstractDAO<User> {

    public static final String TABLE_NAME = "users";
    public static final String KEY_FIRST_NAME = "FirstName";
    public static final String KEY_LAST_NAME = "LastName";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_FACEBOOK_ID = "FacebookId";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_STATE = "State";
    public static final String KEY_SCORE = "Score";
    public static final String KEY_PHOTO = "Photo";
    public static final String KEY_ID = "_id";
    private static final String KEY_BLOCKED = "Blocked";

    @Inject
    public UserDAO(SQLiteDatabase database) {
        super(database, TABLE_NAME);
    }

    /**
     * Builds the column values for one user, including _id. Because the table's primary key is
     * Number, a replacing insert overwrites the row that has the same Number.
     */
    public static ContentValues toCV(User user) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, user.getId());
        cv.put(KEY_FIRST_NAME, user.getFirstName());
        cv.put(KEY_LAST_NAME, user.getLastName());
        cv.put(KEY_USER_NAME, user.getUserName());
        cv.put(KEY_FACEBOOK_ID, user.getFacebookId());
        cv.put(KEY_NUMBER, user.getNumber());
        cv.put(KEY_STATE, user.isUser());
        cv.put(KEY_SCORE, user.getScore());
        cv.put(KEY_STATE, user.getState());
        cv.put(KEY_PHOTO, user.getPhoto());
        // The boolean is stored explicitly as 1 or 0 and read back in toObj as true for any
        // non-zero value.
        cv.put(KEY_BLOCKED, (user.getBlocked()) ? 1 : 0);
        return cv;
    }

    @Override
    protected ContentValues toContentValues(User user) {
        return toCV(user);
    }

    /**
     * Reads each field from the cursor's current row by column name. It expects the cursor to be
     * positioned on a row and every listed column to be present, since getColumnIndexOrThrow
     * throws for a missing column.
     */
    public static User toObj(Cursor cursor) {
        User u = new User();
        u.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
        u.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIRST_NAME)));
        u.setLastName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LAST_NAME)));
        u.setUserName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
        u.setFacebookId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FACEBOOK_ID)));
        u.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NUMBER)));
        u.setScore(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SCORE)));
        u.setState(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATE)));
        u.setPhoto(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_PHOTO)));
        // Any non-zero Blocked value maps to true, so a stored 1 gives a blocked user.
        u.setBlocked(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_BLOCKED)) != 0);
        return u;
    }

    @Override
    public User toObject(Cursor cursor) {
        return toObj(cursor);
    }
}
