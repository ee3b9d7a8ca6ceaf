// Stand-in for GoogleSignInAccount of play-services-auth: the account a run or test puts in GoogleSignIn.account.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Serializable here so that it can travel in an Intent extra, while Google's class is Parcelable.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String idToken;
    private final String email;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String id, String idToken, String email, String givenName, String familyName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
