package com.raltevex;

/**
 * Build flags of this release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
