// Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Authentication).
package com.google.firebase.auth;

/**
 * Returns a plain AuthCredential, not a FacebookAuthCredential.
 */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return new AuthCredential("facebook.com", accessToken);
    }
}
