package com.renbevel.routecordertrial;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
