package net.ixtalio.freeplayquiz.movie;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
