/*
 * Stand-in for the Facebook SDK (a sign-in service's client, not rebuilt here): the session's
 * access token, as the login's result carried it; none until a login answers with one.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * This only keeps the token in memory, unlike the Facebook SDK, which also caches the token
     * and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
