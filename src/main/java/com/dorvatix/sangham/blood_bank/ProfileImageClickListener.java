/*
 * Handles a tap on the profile picture by reading the stored photo URL preference. Only when it
 * holds the exact text "NA" is a long snackbar shown that offers to open GoogleSignInActivity. Any
 * other value, including the empty default, makes the tap do nothing. Before show(), the
 * snackbar's colours, vertical position and top margin are changed.
 */
package com.dorvatix.sangham.blood_bank;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dorvatix.sangham.R;

public class ProfileImageClickListener implements View.OnClickListener {

    private final RegistrationActivity host;

    public ProfileImageClickListener(RegistrationActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        String googleUserImageUrl = static_methods.getPref(host.context, "google_user_photo_irl", "");
        if (googleUserImageUrl.equals("NA")) {
            // The snackbar is attached to the image's root view, and its action starts sign-in
            // with host as the Intent's context.
            Snackbar snackbar = Snackbar.make(host.profileImage.getRootView(), "Sign-up with Google required to load profile image.", Snackbar.LENGTH_LONG)
                    .setAction("SIGN-UP NOW", view1 -> host.context.startActivity(new Intent(host, GoogleSignInActivity.class)));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(host.context, R.color.colorAccent));
            // snackbar_text is the message view, so this colours the message; the action button
            // gets its own colour on the next line.
            TextView snackbarActionTextView = snackbarView.findViewById(R.id.snackbar_text);
            snackbarActionTextView.setTextColor(ContextCompat.getColor(host.context, android.R.color.white));
            snackbar.setActionTextColor(ContextCompat.getColor(host.context, R.color.colorWhite));
            // The cast holds only if the snackbar's parent gives it FrameLayout params; otherwise
            // a ClassCastException is thrown here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();

            // Center the snackbar vertically
            params.gravity = Gravity.CENTER_VERTICAL;

            // Set the top margin (adjust as needed)
            params.topMargin = (int) (50 * host.context.getResources().getDisplayMetrics().density); // 50dp in pixels

            // Apply the updated LayoutParams
            snackbarView.setLayoutParams(params);
            snackbar.show();
        }
    }

}
