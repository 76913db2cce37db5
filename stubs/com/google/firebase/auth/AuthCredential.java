/*
 * Stand-in for Firebase Authentication, which the registry doesn't serve: only the members this app calls.
 * Holds the Google ID token that signInWithCredential reads.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
