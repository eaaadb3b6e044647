package com.xs.bullsimulator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
