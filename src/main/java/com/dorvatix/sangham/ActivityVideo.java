/*
 * Plays one YouTube video in a WebView, with a title and description taken from the launching
 * intent's extras "vName", "vDescr" and "vVid". When no id arrives, a fixed fallback id is used.
 * On a fresh start loadVideo writes an embed iframe into the WebView; after recreation the
 * WebView's own saved state is restored instead. The back key and the up arrow both go through one
 * back callback, which sends unregistered users to ActivityMore before closing.
 */
package com.dorvatix.sangham;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

public class ActivityVideo extends AppCompatActivity {
    public WebView webView;
    public String videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        TextView tvVideoTitle = findViewById(R.id.video_title);
        TextView tvVideoDescription = findViewById(R.id.video_description);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        if (intent != null) {
            String vTitle = intent.getStringExtra("vName");
            String vDescription = intent.getStringExtra("vDescr");
            videoId = intent.getStringExtra("vVid");
            // Covers an intent that has no "vVid" extra; the else branch below covers a missing
            // intent.
            if (videoId == null) {videoId = "eLYlxyc7qmM";}

            if (vTitle != null) {tvVideoTitle.setText(vTitle);}
            if (vDescription != null) {tvVideoDescription.setText(vDescription);}
        } else {
            videoId = "eLYlxyc7qmM";
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the iframe's autoplay=1 start playback without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());

        // Restoring skips loadVideo and relies on onSaveInstanceState having stored the WebView
        // state.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            loadVideo(videoId);
        }

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With the default "No", an unset preference counts as unregistered.
                if (static_methods.getPref(ActivityVideo.this, "is_registered", "No").equalsIgnoreCase("No")) {
                    Intent i = new Intent(ActivityVideo.this, ActivityMore.class);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public final void loadVideo(String videoId) {
        String videoHtml = "<iframe width=\"100%\" height=\"100%\" "
                + "src=\"https://www.youtube.com/embed/"
                + videoId
                + "?autoplay=1&fs=0&modestbranding=1&rel=0\" "
                + "frameborder=\"0\" allow=\"autoplay; fullscreen\" referrerpolicy=\"strict-origin-when-cross-origin\" allowfullscreen></iframe>";
        // Gives the inline page an https origin built from the package name instead of a blank
        // one, and the referrer policy then sends that origin to the embed.
        String baseUrl = "https://" + getPackageName() + "/";
        webView.loadDataWithBaseURL(baseUrl, videoHtml, "text/html", "utf-8", null);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); // Call super class method
        webView.saveState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the up arrow through the dispatcher so it behaves exactly like the back key.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
