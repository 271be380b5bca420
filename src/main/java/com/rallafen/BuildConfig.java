package com.rallafen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
