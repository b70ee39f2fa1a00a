package com.selratra.base.util;

/**
 * Values the Java side keeps for the game's Lua, which reads them through static methods.
 */
public class Util {
    private static String browserQueryString;

    /**
     * Query string of the URI that opened the app, or null when it was not opened from a link.
     */
    public static String getBrowserQueryString() {
        return browserQueryString;
    }

    public static void setBrowserQueryString(String queryString) {
        browserQueryString = queryString;
    }
}
