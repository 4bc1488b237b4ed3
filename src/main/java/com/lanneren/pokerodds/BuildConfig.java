package com.lanneren.pokerodds;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
