// Stand-in for AccessToken of the Facebook SDK (a sign-in service).
package com.facebook;

public final class AccessToken {
    /**
     * Held only in memory here, so it is lost when the process ends; the SDK also stores the
     * current token.
     */
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
