package ru.ralladex.client.android;


public final class BuildConfig {
    public final static boolean DEBUG = false;
}
