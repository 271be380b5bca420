/*
 * Loads all stored users once, at construction, sorted by score descending and then by first and
 * last name. It also finds where the unscored users begin, so a list can place a header there.
 * getContactItems returns the held list itself.
 */
package com.alritec.android.Utils;

import android.database.Cursor;

import com.rallafen.Data.User;
import com.rallafen.Database.DatabaseOpener;
import com.rallafen.Database.UserDAO;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class ContactItemProvider {
    private List<User> users;
    private boolean found = false;
    private int headerPosition;
    private final UserDAO userDAO;
    private final DatabaseOpener databaseOpener;

    @Inject
    public ContactItemProvider(final UserDAO userDAO, final DatabaseOpener databaseOpener) {
        this.userDAO = userDAO;
        this.databaseOpener = databaseOpener;
        initialize();
    }

    public void initialize() {
        Cursor cursor = databaseOpener.getReadableDatabase()
                .rawQuery("SELECT * FROM users  ORDER BY Score DESC, FirstName, LastName",
                        null);

        users = new ArrayList<User>(cursor.getCount());
        User user;

        while(cursor.moveToNext()) {
            user = userDAO.toObject(cursor);
            // Positions arrive as 0, 1, 2 in order, so each add appends to the list.
            users.add(cursor.getPosition(), user);

            // the header goes before the first user without a score
            if (!found && user.getScore() == 0) {
                // Example: scores 7, 3, 0, 0 give header position 2. If no user has score 0, the
                // position stays at the int default of 0.
                headerPosition = cursor.getPosition();
                found = true;
            }
        }
        cursor.close();
    }

    public List<User> getContactItems() {
        return users;
    }

    public int getHeaderPosition() {
        return headerPosition;
    }
}
