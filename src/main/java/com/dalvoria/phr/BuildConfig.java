package com.dalvoria.phr;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
