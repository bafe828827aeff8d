package com.belsavio.islander;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
