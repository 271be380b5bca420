/*
 * Stores the current user as one JSON string in SharedPreferences under the key currentUser, with
 * Jackson converting in both directions. What save writes, get reads back as a new User object.
 */
package com.rallafen.Data;

import android.content.SharedPreferences;

import com.google.inject.Inject;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class CurrentUserDAO {
    public static final String CURRENT_USER = "currentUser";
    private SharedPreferences sharedPreferences;
    private ObjectMapper objectMapper;

    @Inject
    public CurrentUserDAO(SharedPreferences sharedPreferences, ObjectMapper objectMapper) {
        this.sharedPreferences = sharedPreferences;
        this.objectMapper = objectMapper;
    }

    public User get() throws IOException {
        // An empty string is the fallback when save has never run.
        String json = sharedPreferences.getString(CURRENT_USER, "");
        return objectMapper.readValue(json, User.class);
    }

    public void save(User user) throws IOException {
        String json = objectMapper.writeValueAsString(user);
        // commit writes before returning; its boolean result is not checked here.
        sharedPreferences.edit().putString(CurrentUserDAO.CURRENT_USER, json).commit();
    }
}
