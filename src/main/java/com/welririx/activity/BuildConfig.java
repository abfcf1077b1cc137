package com.welririx.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
