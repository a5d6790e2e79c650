package com.alsarel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
