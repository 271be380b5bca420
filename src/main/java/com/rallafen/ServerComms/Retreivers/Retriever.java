/*
 * Declares the relative server paths the app reads, and one generic retrieve call that fetches a
 * path and returns the parsed body as whatever type the caller assigns it to.
 */
package com.rallafen.ServerComms.Retreivers;

public interface Retriever {
    String PHOTOS_URN = "me/photos?limit=";
    String ACTIVE_URL = "me/active";
    String  REQUESTED_PHOTOS_URN = "me/photos/requested";
    public static final String NOTIFICATIONS_URL = "me/notifications?channel=android&limit=50&since=";
    public static final String PHOTO_AFTER_URN = "me/photos?limit=25&until=";
    public static final String CONNECTION_FRIENDS_URL = "me/friends/?connected=true";
    public static final String CURRENT_USER_URL = "me";
    public static final String CLOSE_BY_FRIENDS_URL = "me/friends/?meetings=true";
	public static final String FACEBOOK_FRIENDS_URL = "me/friends/?all=true";
	
	public abstract <T> T retrieve(final String URN) throws Exception;
}
