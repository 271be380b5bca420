/*
 * Creates and upgrades the SQLite file "data" that holds the users, photos and notifications
 * tables, using column names taken from the three DAO classes. Android calls onCreate the first
 * time the file is opened and onUpgrade when the stored version is lower than DATABASE_VERSION. An
 * upgrade drops all three tables and recreates them, so every stored row is lost.
 */
package com.rallafen.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.inject.Inject;

public class DatabaseOpener extends SQLiteOpenHelper {

    private static final String TAG = DatabaseOpener.class.getSimpleName();

    private static final String DATABASE_NAME = "data";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes all three tables.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Number is the primary key here rather than _id, so a replacing insert collides on Number.
     * The literal "Blocked" column must match UserDAO's private KEY_BLOCKED.
     */
    private static final String USER_TABLE_CREATE = "create table users ("
            + UserDAO.KEY_NUMBER + " text primary key, "
            + UserDAO.KEY_FIRST_NAME + " text, "
            + UserDAO.KEY_LAST_NAME + " text,"
            + UserDAO.KEY_FACEBOOK_ID + " text, "
            + UserDAO.KEY_ID + " text, "
            + UserDAO.KEY_STATE + " string not null, "
            + UserDAO.KEY_SCORE + " integer,"
            + UserDAO.KEY_USER_NAME + " text, " +
            UserDAO.KEY_PHOTO + " integer, "
            + "Blocked integer);";

    /**
     * _id is the primary key, which is what AbstractDAO.get, update and delete filter on.
     */
    private static final String PHOTO_TABLE_CREATE = "create table photos ("
            + PhotoDAO.KEY_ID + " text primary key, "
            + PhotoDAO.KEY_PATH + " text, "
            + PhotoDAO.KEY_TIMESTAMP + " integer not null, "
            + PhotoDAO.KEY_PUBLISHED + " integer not null, "
            + PhotoDAO.KEY_LOCATION + " text, "
            + PhotoDAO.KEY_IS_OWNER + " integer not null, "
            + PhotoDAO.KEY_SHARED + " integer not null, "
            + PhotoDAO.KEY_OWNER + " text not null, "
            + PhotoDAO.KEY_USERS + " text, "
            + PhotoDAO.KEY_LIKES + " text, "
            + PhotoDAO.KEY_COMMENTS + " text, "
            + PhotoDAO.KEY_SEEN + " text, "
            + PhotoDAO.KEY_UPDATED + " integer, "
            + PhotoDAO.KEY_HIDDEN + " integer);";

    public static final String NOTIFICATION_TABLE_CREATE = "create table notifications ("
            + NotificationDAO.ID + " text primary key, "
            + NotificationDAO.ACTION + " text not null, "
            + NotificationDAO.TIMESTAMP + " integer not null, "
            + NotificationDAO.READ + " integer not null, "
            + NotificationDAO.MESSAGE + " text not null, "
            + NotificationDAO.USERS + " text, "
            + NotificationDAO.PHOTOS + " text);";

    @Inject
    public DatabaseOpener(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(USER_TABLE_CREATE);
        database.execSQL(PHOTO_TABLE_CREATE);
        database.execSQL(NOTIFICATION_TABLE_CREATE);
    }

    /**
     * Drops with IF EXISTS, so an upgrade still works when a table is missing, then rebuilds the
     * schema through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + UserDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PhotoDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NotificationDAO.TABLE_NAME);
        onCreate(db);
    }
}
