/*
 * Supplies the current user through CurrentUserDAO. If reading throws IOException, it prints the
 * trace and returns a new, empty User, so that exception never reaches callers.
 */
package com.rallafen.Data.providers;

import android.content.SharedPreferences;

import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;

public class CurrentUserProvider implements Provider<User> {
    @Inject
    private UserDAO userDAO;

    @Inject
    private CurrentUserDAO currentUserDAO;

    @Inject
    private SharedPreferences sharedPreferences;

    @Override
    public User get() {
        User user;
        try {
            user = currentUserDAO.get();
        } catch (IOException e) {
            e.printStackTrace();
            user = new User();
        }

        return user;
    }


}
