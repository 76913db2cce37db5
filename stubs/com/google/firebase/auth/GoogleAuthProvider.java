/*
 * Stand-in for Firebase Authentication, which the registry doesn't serve: only the members this app calls.
 * Makes a credential from a Google ID token (the access token is not used).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
