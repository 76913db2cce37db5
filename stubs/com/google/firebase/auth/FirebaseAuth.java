/*
 * Stand-in for Firebase Authentication, which the registry doesn't serve: only the members this app calls.
 * Signs in from the Google ID token's JWT payload (email, name, picture) and keeps the user in memory until signOut.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails the task when the token is not a JWT or its payload has no email. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String email = claims.optString("email", "");
            if (email.isEmpty()) {
                return Tasks.forException(new Exception("The ID token has no email."));
            }
            String picture = claims.optString("picture", "");
            final FirebaseUser user = new FirebaseUser(claims.optString("name", null), email,
                    picture.isEmpty() ? null : Uri.parse(picture));
            currentUser = user;
            return Tasks.forResult(() -> user);
        } catch (Exception e) {
            return Tasks.forException(new Exception("The ID token could not be read.", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
