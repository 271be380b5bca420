/*
 * Implements an HttpClient cookie store that keeps all cookies as one JSON array string in
 * SharedPreferences under a single key. Each operation reads and decodes the whole list, changes
 * it, and writes it back with commit. Nothing is cached in memory, so the stored cookies persist
 * across restarts. Cookies are stored as PersistantCookie objects for JSON mapping and handed back
 * out as plain Cookie views.
 */
package com.rallafen.ServerComms;

import android.content.SharedPreferences;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * Persists cookies from the server in the shared preferences.
 */
public class PersistantCookieStore implements CookieStore {

    private final static String TAG = PersistantCookieStore.class.getSimpleName();
    private final static String COOKIES_KEY = "cookiesKey";

    /**
     * This mapper is created here rather than injected, and it both reads and writes the stored
     * JSON.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    private SharedPreferences sharedPreferences;
    /**
     * An identity mapping that only widens PersistantCookie to Cookie, so Lists.transform can
     * present the list as List<Cookie>.
     */
    Function<PersistantCookie, Cookie> cookieFunction =
            new Function<PersistantCookie, Cookie>(){
                @Override
                public Cookie apply(PersistantCookie input) {
                    return input;
                }
            };

    @Inject
    public PersistantCookieStore(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void addCookie(Cookie cookie) {
        List<PersistantCookie> cookieList = getPersistantCookies();

        // Cookies match by name only, ignoring domain and path. After a removal, i and len both
        // step back so the element that shifted into slot i is checked too. For example, stored
        // [a, b, a] and a new a leaves [b], and the append below gives [b, a].
        for(int i =0,len = cookieList.size(); i<len; i++) {
            Cookie tempCookie = cookieList.get(i);
            if(cookie.getName().equals(tempCookie.getName())) {
                cookieList.remove(i);
                i--;
                len--;
            }
        }

        // The new cookie is appended even if it has already expired; it stays until clearExpired
        // removes it.
        cookieList.add(new PersistantCookie(cookie));

        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        sharedPreferences
                .edit()
                .putString(COOKIES_KEY, listToString(cookieList))
                .commit();
    }

    @Override
    public List<Cookie> getCookies() {
        // Lists.transform returns a lazy view over a list decoded just now. Later changes to the
        // stored cookies do not show up in a list that was already returned.
        return convertPersistantCookiesToCookies(getPersistantCookies());
    }


    @Override
    public boolean clearExpired(Date date) {
        List<PersistantCookie> cookieList = getPersistantCookies();
        boolean returnValue = false;

        // This uses the same step-back loop as addCookie. With [x, y] and x expired, removing x at
        // i = 0 moves y into slot 0, and i-- makes the next pass check it.
        for(int i =0,len = cookieList.size(); i<len; i++) {
            Cookie cookie = cookieList.get(i);
            if (cookie.isExpired(date)) {
                cookieList.remove(i);
                i--;
                len--;
                returnValue = true;
            }
        }

        // The list is written back even when nothing was removed.
        sharedPreferences
                .edit()
                .putString(COOKIES_KEY, listToString(cookieList))
                .commit();

        return returnValue;
    }

    @Override
    public void clear() {
        // Once the key is removed, later reads get the empty-string default from getString.
        sharedPreferences
                .edit()
                .remove(COOKIES_KEY)
                .commit();
    }


    private List<PersistantCookie> getPersistantCookies() {
        return stringToList(sharedPreferences.getString(COOKIES_KEY, ""));
    }

    /**
     * Any IOException while parsing, including malformed stored JSON, gives an empty mutable list
     * instead of propagating.
     */
    private List<PersistantCookie> stringToList(String value) {
        List<PersistantCookie> cookieList;
        try {
            cookieList = objectMapper.readValue(value,
                    TypeFactory.collectionType(
                            ArrayList.class,
                            PersistantCookie.class
                    )
            );
        } catch (IOException e) {
            // Capacity 0 still allows the list to grow when addCookie appends to it.
            cookieList = new ArrayList<PersistantCookie>(0);
        }

        return cookieList;
    }

    private String listToString(List<PersistantCookie> cookies){
        String jsonCookies = "";
        try {
            jsonCookies = objectMapper.writeValueAsString(cookies);
        } catch (IOException e) {
            //serialisation failed - return empty string
        }
        return jsonCookies;
    }


    private List<Cookie> convertPersistantCookiesToCookies(List<PersistantCookie> persistantCookies){
        return Lists.transform(persistantCookies, cookieFunction);
    }
}
