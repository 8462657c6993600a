package com.EvmeNex.BigHeadBattle;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
