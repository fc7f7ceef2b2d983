package com.example.mbcorderapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
