/*
 * Holds each attribute of an HttpClient Cookie in a plain field. The copying constructor takes the
 * attributes from a live cookie. With field visibility ANY, Jackson writes and reads the private
 * fields directly and uses the no-argument constructor when it reads one back. The getters only
 * return the fields, so the copy answers like the cookie it came from.
 */
package com.rallafen.ServerComms;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A copy of a cookie that Jackson can write to and read back from JSON, so that
 * PersistantCookieStore can keep it in the shared preferences.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class PersistantCookie implements Cookie {

    private String name;
    private String value;
    private String comment;
    private String commentURL;
    private Date expiryDate;
    private boolean persistent;
    private String domain;
    private String path;
    private int[] ports;
    private boolean secure;
    private int version;

    /**
     * Jackson needs this constructor to create the object before it fills the fields.
     */
    public PersistantCookie() {
    }

    public PersistantCookie(Cookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        comment = cookie.getComment();
        commentURL = cookie.getCommentURL();
        expiryDate = cookie.getExpiryDate();
        persistent = cookie.isPersistent();
        domain = cookie.getDomain();
        path = cookie.getPath();
        ports = cookie.getPorts();
        secure = cookie.isSecure();
        version = cookie.getVersion();
    }

    public String getName() { return name; }

    public String getValue() { return value; }

    public String getComment() { return comment; }

    public String getCommentURL() { return commentURL; }

    public Date getExpiryDate() { return expiryDate; }

    public boolean isPersistent() { return persistent; }

    public String getDomain() { return domain; }

    public String getPath() { return path; }

    public int[] getPorts() { return ports; }

    public boolean isSecure() { return secure; }

    public int getVersion() { return version; }

    public boolean isExpired(Date date) {
        // A cookie with no expiry date never expires here. One whose expiry equals the given time
        // counts as expired: an expiry of 1000 ms checked at 1000 ms gives true.
        return expiryDate != null && expiryDate.getTime() <= date.getTime();
    }
}
