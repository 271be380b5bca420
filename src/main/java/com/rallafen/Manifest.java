/*
 * Holds the custom C2D message permission name as a constant.
 */
package com.rallafen;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.alritec.android.permission.C2D_MESSAGE"; 
    } 
}
