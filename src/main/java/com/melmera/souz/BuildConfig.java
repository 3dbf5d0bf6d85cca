package com.melmera.souz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
