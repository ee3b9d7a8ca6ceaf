// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication).
package com.google.firebase.auth;

/**
 * Has no getUser here, unlike Firebase's AuthResult.
 */
public interface AuthResult {
}
