package com.alritec.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the manifest; hand edits are lost on the next build.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.alritec.android.permission.C2D_MESSAGE";
    }
}
