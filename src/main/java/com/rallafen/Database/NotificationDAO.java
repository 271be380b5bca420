/*
 * Stores Notification objects in the notifications table. The scalar fields map to their own
 * columns, while the users and photos lists are stored as JSON text written and read with the
 * injected Jackson ObjectMapper. Any Jackson IOException is rethrown as a RuntimeException, so the
 * DAO methods declare no checked exceptions.
 */
package com.rallafen.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallafen.Data.Notification;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class NotificationDAO extends AbstractDAO<Notification> {

    public static final String TABLE_NAME = "notifications";
    public static final String ID = "_id";
    public static final String ACTION = "Action";
    public static final String TIMESTAMP = "Timestamp";
    /**
     * Suffix for AbstractDAO.getAll(String) that lists notifications newest first; its leading
     * space is required.
     */
    public static final String TIMESTAMP_DESC = " ORDER BY " + NotificationDAO.TIMESTAMP + " DESC";
    public static final String READ = "Read";
    public static final String MESSAGE = "Message";
    public static final String USERS = "Users";
    public static final String PHOTOS = "Photos";
    private ObjectMapper objectMapper;

    @Inject
    public NotificationDAO(SQLiteDatabase database, ObjectMapper objectMapper) {
        super(database, TABLE_NAME);
        this.objectMapper = objectMapper;
    }

    @Override
    protected ContentValues toContentValues(Notification notification) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(ACTION, notification.getAction());
            cv.put(ID, notification.getId());
            cv.put(MESSAGE, notification.getMessage());
            cv.put(TIMESTAMP, notification.getTime());
            cv.put(READ, notification.isRead());
            // Each list becomes one JSON array string, for example a list of two photos becomes a
            // two-element array in the Photos column.
            cv.put(PHOTOS, objectMapper.writeValueAsString(notification.getPhotos()));
            cv.put(USERS, objectMapper.writeValueAsString(notification.getUsers()));
            return cv;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Notification toObject(Cursor cursor) {
        try {
            Notification notification = new Notification();
            notification.setId(cursor.getString(cursor.getColumnIndexOrThrow(ID)));
            notification.setAction(cursor.getString(cursor.getColumnIndexOrThrow(ACTION)));
            notification.setMessage(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)));
            notification.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
            // A Boolean put through ContentValues is stored as 1 or 0, so reading back 1 gives
            // true and anything else gives false.
            notification.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(READ)) == 1);
            // The collection type tells Jackson to build a List of User elements rather than a
            // List of untyped maps.
            List<User> users = objectMapper.readValue(cursor.getString(cursor.getColumnIndexOrThrow(USERS)),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            notification.setUsers(users);
            List<Photo> photos = objectMapper.readValue(cursor.getString(cursor.getColumnIndexOrThrow(PHOTOS)),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Photo.class));
            notification.setPhotos(photos);
            return notification;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
