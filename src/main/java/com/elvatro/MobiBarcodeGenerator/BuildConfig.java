package com.elvatro.MobiBarcodeGenerator;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
