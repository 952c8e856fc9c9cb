package com.zensarel.itrack;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
