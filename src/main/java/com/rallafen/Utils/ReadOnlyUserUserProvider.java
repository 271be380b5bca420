/*
 * Each call runs a raw query on a readable database and returns a cursor over the users whose
 * State is 'con', which the caller must close.
 */
package com.rallafen.Utils;

import android.database.Cursor;

import com.rallafen.Database.DatabaseOpener;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ReadOnlyUserUserProvider implements Provider< Cursor > {
    private DatabaseOpener databaseOpener;

    @Inject public ReadOnlyUserUserProvider( final DatabaseOpener databaseOpener ) {
        this.databaseOpener = databaseOpener;
    }

    @Override public Cursor get() {
        // Rows are sorted by Blocked ascending, then by Score from highest to lowest, and finally
        // by first and last name to break any ties.
        return databaseOpener.getReadableDatabase().rawQuery( "SELECT * FROM users WHERE State = 'con' ORDER BY Blocked, Score DESC, FirstName, LastName", null );
    }
}
