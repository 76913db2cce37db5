/*
 * Stand-in for Firebase Authentication, which the registry doesn't serve: only the members this app calls.
 * A signed-in user made from the ID token's name, email and picture claims.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
