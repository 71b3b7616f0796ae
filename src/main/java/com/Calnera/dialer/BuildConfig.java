package com.Calnera.dialer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
