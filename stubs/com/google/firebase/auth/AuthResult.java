/*
 * Stand-in for Firebase Authentication, which the registry doesn't serve: only the members this app calls.
 * The result of a sign-in: the signed-in user.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
