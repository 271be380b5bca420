/*
 * Base class for table access that builds SQL from the table name given at construction and leaves
 * row mapping to subclasses through toObject and toContentValues. Single-row get, update and
 * delete filter on the "_id" column named by PhotoDAO.KEY_ID, whichever table the subclass uses.
 * The getAll methods hand back open cursors, so callers must close them. The list methods wrap one
 * insert per element in a single transaction.
 */
package com.rallafen.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.util.List;

public abstract class AbstractDAO<T> {
    protected SQLiteDatabase database;
    protected String tableName;

    @Inject
    public AbstractDAO(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * Moves the cursor to its first row and maps that row with toObject; if no row matches, the
     * reads inside toObject throw. The cursor is closed in the finally block even when mapping
     * throws.
     */
    public T get(String id) {
        String query = "SELECT * FROM " + tableName + " WHERE " + PhotoDAO.KEY_ID + "=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        try {
            return toObject(cursor);
        } finally {
            cursor.close();
        }
    }

    public Cursor getAll() {
        String query = "SELECT * FROM " + tableName;
        return database.rawQuery(query, null);
    }

    /**
     * The suffix is appended with no separator, so it must begin with a space, as in
     * NotificationDAO.TIMESTAMP_DESC, which gives "SELECT * FROM notifications ORDER BY Timestamp
     * DESC".
     */
    public Cursor getAll(String append) {
        String query = "SELECT * FROM " + tableName + append;
        return database.rawQuery(query, null);
    }

    abstract protected T toObject(Cursor cursor);
    abstract protected ContentValues toContentValues(T object);

    public void update(T object, String id) {
        database.update(tableName, toContentValues(object), PhotoDAO.KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    public void insert(T object) {
        database.insert(tableName, null, toContentValues(object));
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique or primary key column and inserts
     * the new values in its place.
     */
    public void insertOrUpdate(T object) {
        database.insertWithOnConflict(tableName, null, toContentValues(object), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        database.delete(tableName, null, null);
    }

    public void delete(String id) {
        database.delete(tableName, PhotoDAO.KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    public void close() {
        database.close();
    }

    /**
     * If any element throws, setTransactionSuccessful is skipped and endTransaction rolls back
     * every insert made so far.
     */
    public void insertList(List<T> list) {
        try {
            database.beginTransaction();
            for (T object : list) {
                insert(object);
                // Lets other threads use the database between rows of a long batch while the
                // transaction stays open.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void insertORUpdateList(List<T> list) {
        try {
            database.beginTransaction();
            for (T object : list) {
                insertOrUpdate(object);
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
