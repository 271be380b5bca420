/*
 * Stores Photo objects in the photos table and adds queries for the Hidden flag and for selected
 * ids. Scalar fields get their own columns. The owner is stored as a single JSON User, and the
 * users, likes, seen and comments lists are stored as JSON arrays, all through the injected
 * ObjectMapper. toContentValues and toObject must stay in step column by column with the schema in
 * DatabaseOpener. Jackson IOExceptions become RuntimeExceptions.
 */
package com.rallafen.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.rallafen.Data.Comment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class PhotoDAO extends AbstractDAO<Photo> {

    private ObjectMapper objectMapper;

    public static final String TABLE_NAME = "photos";
    public static final String KEY_PATH = "Path";
    public static final String KEY_TIMESTAMP = "Timestamp";
    public static final String KEY_PUBLISHED = "Published";
    public static final String KEY_LOCATION = "Location";
    public static final String KEY_IS_OWNER = "IsOwner";
    public static final String KEY_SHARED = "Shared";
    public static final String KEY_OWNER = "Owner";
    public static final String KEY_USERS = "Users";
    public static final String KEY_LIKES = "Likes";
    public static final String KEY_ID = "_id";
    public static final String KEY_COMMENTS = "Comments";
    public static final String KEY_SEEN = "Seen";
    public static final String KEY_UPDATED = "Updated";
    public static final String KEY_HIDDEN = "Hidden";
    /**
     * Suffix for AbstractDAO.getAll(String) that keeps rows with Hidden = 0 and sorts them newest
     * first. The leading space is needed because getAll appends it straight after the table name.
     */
    public static final String TIMESTAMP_DESC_QUERY = " WHERE " + KEY_HIDDEN + " = 0 ORDER BY " + KEY_TIMESTAMP + " DESC";

    @Inject
    public PhotoDAO(SQLiteDatabase database, ObjectMapper objectMapper) {
        super(database, TABLE_NAME);
        this.objectMapper = objectMapper;
    }

    /**
     * Null where-clause, so Hidden is cleared on every row of the table.
     */
    public void setAllAsVisible() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_HIDDEN, 0);
        database.update(tableName, cv, null, null);
    }

    /**
     * Returns an open cursor with all columns for the given ids, newest first, and the caller must
     * close it. The ids go in as bound arguments, not as SQL text.
     */
    public Cursor getIds(String[] ids) {
        // one bound placeholder per id
        String[] args = new String[ids.length];
        String[] marks = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            marks[i] = "?";
            args[i] = String.valueOf(ids[i]);
        }
        // For three ids this builds "(?, ?, ?)", and the selection becomes "_id IN (?, ?, ?) ORDER
        // BY Timestamp DESC".
        String placeholders = "(" + TextUtils.join(", ", marks) + ")";
        String sql = String.format("%s IN %s ORDER BY %s DESC", KEY_ID, placeholders, KEY_TIMESTAMP);
        // The ORDER BY rides inside the selection string, since the query's own orderBy argument
        // is null, and a null column array selects every column.
        return database.query(tableName, null, sql, args, null, null, null);
    }

    /**
     * Counts the rows whose Hidden flag is 1. Only the row count is used, so no columns are
     * requested, and the cursor is closed before returning.
     */
    public int getHidden() {
        Cursor cursor = database.query(tableName, new String[] {}, KEY_HIDDEN + " = 1", null, null, null, null);
        int hidden = cursor.getCount();
        cursor.close();
        return hidden;
    }

    @Override
    protected ContentValues toContentValues(Photo photo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_ID, photo.getId());
            // The Uri is stored as its string form and parsed back with Uri.parse in toObject.
            cv.put(KEY_PATH, photo.getUri().toString());
            cv.put(KEY_TIMESTAMP, photo.getTimestamp());
            cv.put(KEY_PUBLISHED, photo.isPublished());
            cv.put(KEY_LOCATION, photo.getLocation());
            cv.put(KEY_IS_OWNER, photo.owned());
            cv.put(KEY_SHARED, photo.isShared());
            // Owner is serialized as a single User object and read back with User.class, unlike
            // the list columns below.
            cv.put(KEY_OWNER, objectMapper.writeValueAsString(photo.getOwner()));
            cv.put(KEY_USERS, objectMapper.writeValueAsString(photo.getUsers()));
            cv.put(KEY_LIKES, objectMapper.writeValueAsString(photo.getLikes()));
            cv.put(KEY_SEEN, objectMapper.writeValueAsString(photo.getSeen()));
            cv.put(KEY_COMMENTS, objectMapper.writeValueAsString(photo.getComments()));
            cv.put(KEY_UPDATED, objectMapper.writeValueAsString(photo.getUpdated()));
            cv.put(KEY_HIDDEN, photo.isHidden());
            return cv;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Photo toObject(Cursor cursor) {
        try {
            Photo p = new Photo();
            p.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
            // The Path column must hold a value, since it is passed straight to Uri.parse.
            p.setUri(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATH))));
            p.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIMESTAMP)));
            // Published is true for any positive value, while IsOwner, Shared and Hidden are true
            // only for exactly 1.
            p.setPublished(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PUBLISHED)) > 0);
            p.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCATION)));
            p.setIsOwner(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_OWNER)) == 1 ? true : false);
            p.setShared(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SHARED)) == 1 ? true : false);
            // Each JSON column is parsed back into the type it was written from: Owner into one
            // User, Likes, Seen and Users into lists of User, and Comments into a list of Comment.
            p.setOwner(objectMapper.readValue(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OWNER)), User.class));
            List<User> likes = objectMapper.readValue(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LIKES)),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            List<User> seen = objectMapper.readValue(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SEEN)),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            p.setLikes(likes);
            List<User> users = objectMapper.readValue(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERS)),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            p.setUsers(users);
            p.setSeen(seen);
            List<Comment> comments = objectMapper.readValue(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENTS)),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Comment.class));

            p.setComments(comments);
            p.setUpdated(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_UPDATED)));
            p.setHidden(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_HIDDEN)) == 1 ? true : false);
            return p;
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }
}
