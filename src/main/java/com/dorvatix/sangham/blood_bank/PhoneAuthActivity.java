/*
 * Asks for the user's phone number before Google sign-in. The field is prefilled from the saved
 * "phone_number" preference, and the number must be at least six characters after trimming.
 * Continue saves it and opens GoogleSignInActivity; the toolbar up arrow and the back button both
 * finish the screen with a slide animation.
 */
package com.dorvatix.sangham.blood_bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.dorvatix.sangham.R;

import androidx.activity.OnBackPressedCallback;

public class PhoneAuthActivity extends AppCompatActivity {

    public EditText phoneEditText;
    public AppCompatButton continueButton;

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped with the locale stored under "language" in MyPrefsFile,
        // defaulting to "en", before any resources are read.
        super.attachBaseContext(static_methods.createLocaleContext(newBase,
                newBase.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("language", "en")));
    }

    @Override
    public void finish() {
        super.finish();
        // Every way of closing this screen goes through finish, so they all play the same
        // slide-in-left and slide-out-right transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        static_methods.createLocaleContext(this,
                static_methods.getPref(this, "language", "en").toLowerCase());
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }

        setContentView(R.layout.activity_phone_auth);
        setTitle(R.string.phone_number);
        phoneEditText = findViewById(R.id.phoneEt);
        continueButton = findViewById(R.id.phoneContinueBtn);

        // The field is prefilled only when a non-empty number was saved before.
        if (!static_methods.getPref(this, "phone_number", "").isEmpty()) {
            phoneEditText.setText(static_methods.getPref(this, "phone_number", ""));
        }

        // Keep phone input visible and interactive.
        phoneEditText.setVisibility(View.VISIBLE);
        // The cursor moves to the end of any prefilled number so typing continues after it.
        phoneEditText.setSelection(phoneEditText.getText().length());
        phoneEditText.requestFocus();

        continueButton.setOnClickListener(v -> {
            String phone = phoneEditText.getText().toString().trim();
            // Only the length is checked: "12345" is rejected with a toast and "123456" is
            // accepted, with no format check.
            if (phone.length() < 6) {
                Toast.makeText(this, "Enter a valid phone number", Toast.LENGTH_SHORT).show();
                return;
            }

            // The number is saved before the next screen opens, so a later visit prefills it. This
            // activity stays open behind the new one.
            static_methods.savePref(this, "phone_number", phone);
            Intent intent = new Intent(PhoneAuthActivity.this, GoogleSignInActivity.class);
            startActivity(intent);
        });

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        // The callback is enabled and tied to this activity's lifecycle, so back simply finishes
        // the screen.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow is routed through the dispatcher, so it reaches the same callback as the
        // back button.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
