// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Authentication).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Keeps only one of the two tokens, unlike Firebase.
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
