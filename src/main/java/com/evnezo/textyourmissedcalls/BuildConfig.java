package com.evnezo.textyourmissedcalls;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
