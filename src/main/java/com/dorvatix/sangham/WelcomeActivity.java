/*
 * Handles the first launch: the user picks a language, and the device is registered with the
 * server before MainActivity opens. onCreate stores the Android ID, asks for the FCM token
 * asynchronously into fcmToken and a pref, and checks the is_token_inserted pref. If that pref is
 * set, the activity moves on to MainActivity after 800 ms; otherwise the proceed button calls
 * insert_token. insert_token posts the token, the Android ID and the language, and on success
 * saves is_token_inserted and user_id so later launches skip registration. A network error shows
 * the not-working text, which sends diagnostics through WhatsApp.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.VolleyManager2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    //variables
    public Context context;
    public Activity activity;
    public LinearLayout topLayout, bottomLayout, languageLayout;
    public Animation upToDownAnimation, downToUpAnimation;
    public Button malayalamButton, hindiButton, proceedButton;
    public androidx.appcompat.app.ActionBar actionBar;
    /**
     * Read from Settings.Secure.ANDROID_ID in onCreate, and read again on a proceed tap when it or
     * the language is missing. It is sent to the server as android_id.
     */
    public String androidId = null;
    public RelativeLayout progressLayout;
    public TextView appIntroText, headerText, notWorkingText;
    /**
     * Set only by the Volley error callback and read into the WhatsApp message; it stays null
     * until a request fails.
     */
    public String errorInfo;
    /**
     * Counts proceed taps for this activity instance; a recreate() from a language button starts
     * it again at zero.
     */
    public int clickCount = 0;
    /**
     * Filled by the FCM token callback, which may run only after the user taps proceed; in that
     * case insert_token sends a temporary id instead.
     */
    public String fcmToken;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(static_methods.createLocaleContext(base, base.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("language", "en")));

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply the selected language before the layout is inflated
        static_methods.createLocaleContext(this, static_methods.getPref(this, "language", "en").toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //Initialize action bar and hide it
        actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        context = this;
        activity = WelcomeActivity.this;
        // Capture the user's Android ID
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //save in app storage so that it can be used later
        static_methods.savePref(context, "android_id", androidId);

        //initialize variables or views
        topLayout = findViewById(R.id.l1);
        bottomLayout = findViewById(R.id.l2);
        languageLayout = findViewById(R.id.ll_language);
        malayalamButton =findViewById(R.id.lang_ml);
        hindiButton = findViewById(R.id.lang_hi);
        proceedButton = findViewById(R.id.btn_proceed);
        //initialize animation
        upToDownAnimation = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        downToUpAnimation = AnimationUtils.loadAnimation(this, R.anim.downtoup);
        //define and start animation
        Animation slideDownAnimation_top_layout = AnimationUtils.loadAnimation(this, R.anim.move_to_front_animator);
        topLayout.startAnimation(slideDownAnimation_top_layout);
        bottomLayout.startAnimation(slideDownAnimation_top_layout);
        languageLayout.setAnimation(downToUpAnimation);
        progressLayout = findViewById(R.id.progressRl);
        appIntroText = findViewById(R.id.appIntro);
        headerText = findViewById(R.id.tv_head);
        notWorkingText = findViewById(R.id.app_not_wkg);
        // Proceed is made visible only when static_methods.isLanguage reports hi or ml for this
        // activity.
        if (static_methods.isLanguage(WelcomeActivity.this, "hi") || static_methods.isLanguage(WelcomeActivity.this, "ml")) {
            proceedButton.setVisibility(View.VISIBLE);
        }

        malayalamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the code in upper case ("ML"), which is the value insert_token sends and
                // SavedQuotes compares against. recreate() runs attachBaseContext again, so the
                // new locale takes effect.
                static_methods.savePref(context, "language", "ML");
                static_methods.createLocaleContext(WelcomeActivity.this, "ml");
                recreate();
            }
        });
        hindiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                static_methods.savePref(context, "language", "HI");
                static_methods.createLocaleContext(WelcomeActivity.this, "hi");
                recreate();
            }
        });

        // The token request finishes on its own schedule; a failure is ignored and leaves fcmToken
        // as it was.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                fcmToken = task.getResult();
                static_methods.savePref(WelcomeActivity.this, "fcmToken", fcmToken);
            }
        });
        //check if the token is already inserted then launch MainActivity else insert token
        if (static_methods.getPref(context, "is_token_inserted", null) != null) {
            proceedButton.setVisibility(View.GONE);
            appIntroText.setVisibility(View.GONE);
            malayalamButton.setVisibility(View.GONE);
            hindiButton.setVisibility(View.GONE);
            // Posts the jump to MainActivity 800 ms later on the current thread's looper, and
            // finishes this activity so that back does not return here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 800);
        } else {
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;
                    // From the third tap on (clickCount 3 > 2), the not-working text appears and
                    // the button gets a random opaque colour. nextInt(255) gives 0 to 254 for each
                    // channel.
                    if (clickCount > 2) {
                        notWorkingText.setVisibility(View.VISIBLE);
                        proceedButton.setText(getResources().getString(R.string.proceed));
                        Random random = new Random();
                        int color = Color.argb(255, random.nextInt(255), random.nextInt(255), random.nextInt(255));
                        proceedButton.setBackgroundColor(color);
                    }
                    // Registration needs both the Android ID and a saved language; the stored
                    // value, for example "HI", is passed as langno. Otherwise the ID and the token
                    // are fetched again so that a later tap can succeed.
                    if (androidId != null && static_methods.getPref(context, "language", null) != null) {
                        insert_token(static_methods.getPref(context, "language", null));
                    } else {
                        proceedButton.setText(getResources().getString(R.string.proceed));
                        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        //save in app storage so that it can be used later
                        static_methods.savePref(context, "android_id", androidId);

                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                fcmToken = task.getResult();
                                static_methods.savePref(WelcomeActivity.this, "fcmToken", fcmToken);
                            }
                        });
                    }
                }
            });
        }
        notWorkingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a support message from the app name, the saved language (or "Language not
                // selected"), the version name, the FCM token, the base URL and the last
                // errorInfo, and passes it to static_methods.openWhatsApp.
                static_methods.openWhatsApp(context, getResources().getString(R.string.app_name) + " (" +
                        static_methods.getPref(context, "language", "Language not selected") + ") Ver " +
                        static_methods.getVersionName(context) + " app is not working\n\n" +
                        "Error code: fcmt-" + fcmToken + "\nBURL-" +
                        static_methods.getBaseUrl(context) + "err-" + errorInfo + "\n\n[Send error code as it is]\n\n");
            }
        });
            // Back only finishes this activity.
            OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    finish();
                }
            };
            getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows the progress layout and POSTs to ai_imei_fcm_userid.php under getApiUrl; the result
     * arrives later on the Volley callbacks.
     */
    public void insert_token(String langno) {
        appIntroText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        String url = static_methods.getApiUrl(context) + "ai_imei_fcm_userid.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Success is recognised only when the JSON "success" string contains
                            // "Successfully"; the flag and the server's user_id are then saved
                            // before MainActivity starts. A reply that lacks these fields throws
                            // JSONException, which is only printed.
                            if (jObj.getString("success").contains("Successfully")) {
                                static_methods.savePref(context, "is_token_inserted", "Yes");
                                static_methods.savePref(context, "user_id", jObj.getString("user_id"));
                                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                progressLayout.setVisibility(View.GONE);
                                notWorkingText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Build an intent that will open the Play Store if needed
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorvatix.sangham"));
                        //Snackbar offering to check for the latest version
                        static_methods.showSnackbarWithAction(intent, WelcomeActivity.this.context, WelcomeActivity.this.notWorkingText, "Is this the latest version?", "Check Now");
                        // Keeps the VolleyError's string form and its message for the WhatsApp
                        // report.
                        errorInfo = error.toString() + "EMSG-" + error.getMessage();
                        //Make the progress bar invisible
                        progressLayout.setVisibility(View.GONE);
                        //Show the visibility of app not working text
                        notWorkingText.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // If the FCM callback has not stored a token yet, the code sends TEMP_ID_ followed
                // by a random UUID, and each getParams call makes a new UUID.
                if (fcmToken != null) {
                    params.put("fcm_token", fcmToken);
                } else {
                    params.put("fcm_token", "TEMP_ID_" + UUID.randomUUID().toString()); // temporary id used when no FCM token is available
                }
                params.put("android_id", androidId);
                params.put("language", langno);

                return params;
            }

        };
        VolleyManager2.getInstance(this).addToRequestQueue(postRequest);
    }
}
