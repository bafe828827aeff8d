package com.belsavio.islanders;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
