/*
 * Verifies the user's e-mail address with Google sign-in backed by Firebase before
 * RegistrationActivity opens. startSignIn shows the loader and launches Google's sign-in screen;
 * signInLauncher takes the account's ID token; signInWithToken exchanges it for a Firebase
 * credential; and updateUi saves the e-mail, name and photo URL to preferences and switches to the
 * signed-in view. The Next button moves on only once an e-mail has been saved, and signOut ends
 * both the Firebase session and the Google client session. Two other buttons open a WhatsApp issue
 * report and the e-mail OTP screen.
 */
package com.dorvatix.sangham.blood_bank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dorvatix.sangham.R;

import systembars.SystemBars;
import systembars.SystemBarsHelper;

import java.util.Objects;

public class GoogleSignInActivity extends AppCompatActivity {
    private TextView signOutButton, signInButton;
    private LinearLayout signOutOrNextLayout;
    private TextView infoText;
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    private ImageView profileImage;
    private RelativeLayout progressLayout;
    private Button nextButton;
    /**
     * Both activity and context are set to this in onCreate and are read by the callbacks below.
     */
    private GoogleSignInActivity activity;
    private Context context;
    private SystemBarsHelper systemBarsHelper;
    /**
     * This is registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. A cancelled or failed result and an ApiException each
     * show a toast and hide the loader.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // The account carries an ID token because the options built in onCreate
                    // request one with the web client id.
                    signInWithToken(account.getIdToken());
                }
            } catch (ApiException e) {
                Toast.makeText(context, "Google sign-in failed, try again later", Toast.LENGTH_SHORT).show();
                HideProgressBar(progressLayout, activity);
            }
        } else {
            Toast.makeText(context, "Google sign-in failed, try again later.", Toast.LENGTH_SHORT).show();
            HideProgressBar(progressLayout, activity);
        }
    });

    private void startSignIn() {
        ShowProgressBar(progressLayout, activity);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        signInLauncher.launch(signInIntent);
    }

    private void signInWithToken(String idToken) {
        // A Google credential needs only the ID token, so the access token is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // The listener is tied to this activity and is removed when the activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                HideProgressBar(progressLayout, activity);
                updateUi(user);
            } else {
                HideProgressBar(progressLayout, activity);
                Toast.makeText(activity, "Authentication failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void signOut() {
        firebaseAuth.signOut();
        // Firebase is signed out first. The Google client is signed out too, so the next sign-in
        // asks for an account again.
        googleSignInClient.signOut().addOnCompleteListener(this, task -> {
            Toast.makeText(activity, "Signed out successfully", Toast.LENGTH_SHORT).show();
            showSignedOutState(); // Update UI accordingly
        });
    }

    /**
     * In the signed-out view only the sign-in button shows.
     */
    private void showSignedOutState() {
        signInButton.setVisibility(View.VISIBLE);
        signOutButton.setVisibility(View.GONE);
        signOutOrNextLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        profileImage.setVisibility(View.GONE);
    }

    private void updateUi(FirebaseUser user) {
        // A signed-in user shows as "Signed in as:" followed by the display name and, on the next
        // line, the e-mail.
        String userName = (user != null) ? user.getDisplayName() + "\n" + user.getEmail() : "User";
        infoText.setText(new StringBuilder().append("Signed in as: ").append(userName).toString());
        static_methods.savePref(context, "e_mail", user.getEmail());
        static_methods.savePref(context, "google_user_name", user.getDisplayName());
        static_methods.savePref(context, "google_user_photo_irl", Objects.requireNonNull(user.getPhotoUrl()).toString());
        Uri photoUrl = user.getPhotoUrl();
        // Loads the photo URL, or the img_user drawable when there is no URL, and that drawable
        // also fills in while loading and on error.
        Glide.with(this).load(photoUrl == null ? Integer.valueOf(R.drawable.img_user) : photoUrl)
                .placeholder(R.drawable.img_user)
                .error(R.drawable.img_user)
                .into(profileImage);
        profileImage.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.GONE);
        signOutButton.setVisibility(View.VISIBLE);
        signOutOrNextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the loader overlay; it is static so that both sign-in callbacks and startSignIn
     * share it.
     */
    public static void ShowProgressBar(RelativeLayout p_rl_loader, Activity p_activity) {
        p_rl_loader.setVisibility(View.VISIBLE);
    }

    public static void HideProgressBar(RelativeLayout p_rl_loader, Activity p_activity) {
        p_rl_loader.setVisibility(View.GONE);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Reads the saved language (default en) from MyPrefsFile before the activity's resources
        // exist, so strings load in that locale.
        SharedPreferences sp = newBase.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String language = sp.getString("language", "en");
        Context localeContext = static_methods.createLocaleContext(newBase, language);
        super.attachBaseContext(localeContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language = static_methods.getPref(this, "language", "en").toLowerCase();
        static_methods.createLocaleContext(this, language);
        super.onCreate(savedInstanceState);
        systemBarsHelper = SystemBars.attach(this);
        setContentView(R.layout.activity_google_sign_in);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);  // Remove ActionBar shadow
        }
        setTitle("Verify E-Mail ID");
        firebaseAuth = FirebaseAuth.getInstance();
        // Both fields must be set before updateUi below, which saves preferences through context.
        context = activity = this;
        signOutOrNextLayout = findViewById(R.id.ll_signout_or_next);
        profileImage = findViewById(R.id.googleDp);
        progressLayout = findViewById(R.id.progressRl);
        infoText = findViewById(R.id.tv_google_info);
        nextButton = findViewById(R.id.nextButton);
        // Requests an ID token for the web client id plus the e-mail address, which
        // signInWithToken and updateUi depend on.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        signInButton = findViewById(R.id.googleSignInButton);
        signOutButton = findViewById(R.id.googleSignOutButton);
        // An existing Firebase session goes straight to the signed-in view without a new sign-in.
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {
            updateUi(currentUser);
        } else {
            showSignedOutState();
        }
        signInButton.setOnClickListener(view -> startSignIn());
        signOutButton.setOnClickListener(view -> signOut());
        // Back goes through finish so the slide transition plays.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check reads only the saved e_mail preference written by updateUi, not the
                // current Firebase user.
                String loginedUserEmail = static_methods.getPref(context, "e_mail", "");
                if (TextUtils.isEmpty(loginedUserEmail)) {
                    Toast.makeText(GoogleSignInActivity.this, "Please verify your email-ID.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(GoogleSignInActivity.this, RegistrationActivity.class);
                startActivity(intent);
                // Finishing here means back from registration does not return to this screen.
                finish();
            }
        });
        findViewById(R.id.btn_send_error_email).setOnClickListener(view -> {
            // The report holds the app name, the saved language (default ML), the saved version
            // name and a fixed issue line.
            String msg = getResources().getString(R.string.app_name) + " (" + static_methods.getPref(activity.context, "language", "ML") + ") Ver " + static_methods.getPref(activity.context, "ver_name", ": NA") + "\n\n" + "An issue with Google sign-up.";
            static_methods.openWhatsApp(activity.context, msg);
        });
        findViewById(R.id.emailOTPSignInButton).setOnClickListener(view -> {
            Intent intent = new Intent(activity.context, EmailOTPActivity.class);
            activity.startActivity(intent);
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out transition on every exit path, since back and the up arrow both call
        // finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish(); // Build in back arrow
        return true;
    }
}
