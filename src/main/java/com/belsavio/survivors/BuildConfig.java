package com.belsavio.survivors;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
