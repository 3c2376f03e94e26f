package com.minotec.client3g.wwwcderen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
