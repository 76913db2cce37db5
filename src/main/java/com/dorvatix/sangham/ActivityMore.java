/*
 * Presents a secondary menu screen: a grid of cards that open other screens, outside apps or
 * dialogs, plus an options menu, an in-app review request and a native ad. onCreate sets the
 * locale and layout and finds each card. It then hides three cards unless both the device and the
 * stored language are Malayalam, and sizes the grid from the joinTelegram preference and
 * isNewVersionAvailable. Finally it wires the card clicks, loads the ad and installs a back
 * handler that returns to MainActivity. The public fields set there (context, language,
 * langChangerUrl, fourthIntent, the cards) are read later by listeners, menu callbacks and
 * dialogs, so those depend on onCreate having run.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.photogallery.PhotogalleryList;
import com.dorvatix.sangham.rachanakal.ActivityUser;

import androidx.activity.OnBackPressedCallback;

import app.data.DatabaseHelper;

import java.util.Locale;

public class ActivityMore extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; listeners, dialogs and isNewVersionAvailable read it, so
     * none of them can run before that assignment.
     */
    public Context context;
    public Activity activity;
    public DatabaseHelper databaseHelper;
    /**
     * language holds the stored language preference, defaulting to ML when unset. Checks against
     * "HI" elsewhere are case-sensitive, while the Malayalam-card check ignores case.
     * langChangerUrl is the API base plus lang_changer.php and is handed on when the user switches
     * language.
     */
    public String language, langChangerUrl;
    /**
     * Resolved in onCreate; rateAppCard also anchors the post-review snackbar, and progressBarCard
     * is handed to the language switcher rather than given a click listener.
     */
    public CardView ramayanamCard, mahabharathamCard, aphorismsCard, blogCard, aboutCard, missionCard, newsCard, instagramCard, telegramCard, rateAppCard, quizCard, profileCard, progressBarCard, updateCard, quotesCard, galleryCard, notificationsCard;
    /**
     * One intent object shared by the about and mission cards; each click overwrites its "key"
     * extra (3 for about, 1 for mission) before starting ActivityFourth, so the latest write
     * decides what the next screen receives.
     */
    public Intent fourthIntent;
    /**
     * Only replaced inside the ad callback when it already holds an ad, so after a first load it
     * stays null.
     */
    public NativeAd nativeAd;
    public com.google.android.play.core.review.ReviewManager reviewManager;
    public com.google.android.play.core.review.ReviewInfo reviewInfo;
    public LinearLayout gridLayout;


    /**
     * Asks the Play review library for a review flow, launches it on success and then shows a
     * snackbar whose action opens the store listing. A failed request falls back to openPlayStore
     * instead. A new ReviewManager is created on every call.
     */
    public final void startReviewFlow() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<com.google.android.play.core.review.ReviewInfo> request = reviewManager.requestReviewFlow();

        // request the in-app review flow
        request.addOnCompleteListener(task -> {
            // Only a successful request carries a ReviewInfo to launch; otherwise the store page
            // is opened directly.
            if (task.isSuccessful()) {
                // start review flow
                reviewInfo = task.getResult();
                // The completion listener does not inspect task1, so the snackbar appears whenever
                // the launch task completes, whatever the user did inside the flow.
                reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task1 -> {
                    Intent playStoreRedirect = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.playstore_app_link)));
                    static_methods.showSnackbarWithAction(playStoreRedirect, context, rateAppCard, "Successfully rated", "Review It");
                });
            } else {
                // else open play store
                openPlayStore();
            }
        });
    }

    /**
     * The quiz screen opens only when at least one "exam_history" record is deleted. With zero
     * records only the nothing_found toast is shown.
     */
    public static void clear_quiz_history(final Context context, final DatabaseHelper databaseHelper, String language) {
        // The returned value is treated as a row count; zero or a negative value takes the
        // toast-only branch, so no screen is opened.
        int count = databaseHelper.deleteTable("exam_history");
        Intent quizGpActivity = new Intent(context, QuizGpActivity.class);
        if (count > 0) {
            Toast.makeText(context, "Quiz history cleared", Toast.LENGTH_SHORT).show();
            context.startActivity(quizGpActivity);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.nothing_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each asset of a loaded native ad into the inflated template. Asset views are
     * registered with the NativeAdView first, then filled, and setNativeAd is called last so the
     * ad is tied to views that already show its content. Null optional assets are hidden:
     * INVISIBLE keeps their space in the layout, while a missing icon uses GONE and collapses it.
     */
    public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setBodyView(adView.findViewById(R.id.ad_body_text));
        adView.setStarRatingView(adView.findViewById(R.id.star_rating));
        adView.setMediaView((MediaView) adView.findViewById(R.id.media_view));
        adView.setCallToActionView(adView.findViewById(R.id.add_call_to_action));
        adView.setIconView(adView.findViewById(R.id.adv_icon));

        // Works only because the media view was registered just above; before setMediaView,
        // getMediaView would return null.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Set other ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // When a call to action exists only its text is set; its visibility stays as the layout
        // defines it.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests a native ad and shows it in the ad container once it is loaded.
     */

    public final void loadNativeAd() {

        // The ad unit id comes from the native_ad string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad));

        builder.forNativeAd(
                nativeAd -> {
                    // the stored ad is only replaced when one is already held
                    if (this.nativeAd != null) {
                        this.nativeAd = nativeAd;
                    }

                    // Each loaded ad inflates a fresh template and appends it to ad_container;
                    // views already in the container are left in place.
                    CardView adCardView = findViewById(R.id.ad_container);
                    // Inflate a layout and add it to the parent CardView.
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_ad_layout, null);
                    populateNativeAdView(nativeAd, adView);
                    adCardView.addView(adView);
                });

        // The listener only forwards failures to the superclass, so a failed load leaves
        // ad_container with whatever its layout holds.
        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        super.onAdFailedToLoad(loadAdError);
                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());


    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so every exit from this screen, the back callback included,
        // plays the slide-out-right animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView with the stored language, lowercased and
        // defaulting to en.
        static_methods.createLocaleContext(ActivityMore.this, static_methods.getPref(ActivityMore.this, "language", "en").toLowerCase());
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
        setContentView(R.layout.activity_more);
        setTitle(R.string.app_name_lang);

        gridLayout = findViewById(R.id.grid_more);
        databaseHelper = new DatabaseHelper(this);
        context = this;
        activity = this;
        // The mandatory-update check runs on every creation of this screen, before any card is
        // wired.
        static_methods.checkMandatoryUpdate(ActivityMore.this);
        // Defaults to ML, while the locale call above uses en for the same key; this value, not
        // that one, drives the card, dialog and menu choices below.
        language = static_methods.getPref(context, "language", "ML");

        // The device locale's language code, such as "ml" or "en", is compared with the stored
        // preference below.
        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();

        mahabharathamCard = findViewById(R.id.cv_mahabharatham_ml);
        ramayanamCard = findViewById(R.id.cv_ramayanam_ml);
        aphorismsCard = findViewById(R.id.cv_vicharadhara);
        blogCard = findViewById(R.id.cv_legend);
        notificationsCard = findViewById(R.id.cv_notifications);


        // The three cards stay visible only when the device language is exactly "ml" and the
        // preference equals ml ignoring case. For example, device ml with preference HI hides
        // them, and so does device en with preference ML. The ramayanam and notifications cards
        // are never hidden here.
        if (!currentLanguage.equals("ml") || !language.equalsIgnoreCase("ml")) {
            mahabharathamCard.setVisibility(View.GONE);
            aphorismsCard.setVisibility(View.GONE);
            blogCard.setVisibility(View.GONE);
        }
        // Built once here; showLanguageDialog passes it to MainActivity.lang_changer.
        langChangerUrl = static_methods.getApiUrl(context) + "lang_changer.php";
        fourthIntent = new Intent(ActivityMore.this, ActivityFourth.class);
        aboutCard = findViewById(R.id.cv_about);
        missionCard = findViewById(R.id.cv_mission_vision);
        newsCard = findViewById(R.id.cv_news);
        instagramCard = findViewById(R.id.cv_instagram);
        telegramCard = findViewById(R.id.cv_join_telegram);
        rateAppCard = findViewById(R.id.cv_rate_app);
        quizCard = findViewById(R.id.cv_quiz);
        progressBarCard = findViewById(R.id.cv_progressBar);
        updateCard = findViewById(R.id.cv_update);
        quotesCard = findViewById(R.id.cv_quotes);
        galleryCard = findViewById(R.id.cv_gallery);
        profileCard = findViewById(R.id.cv_profile);


        mahabharathamCard.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityMore.this, NotiLoadMoreActivity.class);
            // These four cards all open NotiLoadMoreActivity and differ only in the fixed get_what
            // extra each one carries.
            intent.putExtra("get_what", "\u0d2e\u0d39\u0d3e\u0d2d\u0d3e\u0d30\u0d24\u0d02 \u0d15\u0d25\u0d3e\u0d30\u0d42\u0d2a\u0d24\u0d4d\u0d24\u0d3f\u0d7d");
            startActivity(intent);
        });

        ramayanamCard.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityMore.this, NotiLoadMoreActivity.class);
            intent.putExtra("get_what", "\u0d30\u0d3e\u0d2e\u0d3e\u0d2f\u0d23\u0d02");
            startActivity(intent);
        });

        aphorismsCard.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityMore.this, NotiLoadMoreActivity.class);
            intent.putExtra("get_what", "\u0d35\u0d3f\u0d1a\u0d3e\u0d30\u0d27\u0d3e\u0d30");
            startActivity(intent);
        });

        blogCard.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityMore.this, NotiLoadMoreActivity.class);
            intent.putExtra("get_what", "\u0d10\u0d24\u0d3f\u0d39\u0d4d\u0d2f\u0d2e\u0d3e\u0d32");
            startActivity(intent);
        });

        updateCard.setOnClickListener(view -> {
            // Uses a fixed web address rather than the playstore_app_link resource used by the
            // review path.
            Intent playStoreLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorvatix.sangham"));
            startActivity(playStoreLink);
        });

        quotesCard.setOnClickListener(view -> {
            Intent toQuotesActivity = new Intent(ActivityMore.this, SavedQuotes.class);
            startActivity(toQuotesActivity);
        });

        galleryCard.setOnClickListener(v -> {
            Intent toPhotogalleryList = new Intent(context, PhotogalleryList.class);
            startActivity(toPhotogalleryList);
        });

        notificationsCard.setOnClickListener(v -> {
            // Started without a get_what extra, unlike the four content cards above.
            Intent mNotifications = new Intent(context, NotiLoadMoreActivity.class);
            startActivity(mNotifications);
        });

        // The weight sum grows by one for each optional card shown: 9 with neither the telegram
        // nor the update card, 10 with one, 11 with both.
        String showJoinTelegram = static_methods.getPref(context, "joinTelegram", "Disable");
        // A value other than Enable or Disable (compared ignoring case) matches no branch, so both
        // cards and the weight sum keep their layout defaults. isNewVersionAvailable is evaluated
        // again in each condition that gets that far.
        if (showJoinTelegram != null && showJoinTelegram.equalsIgnoreCase("Disable") && !isNewVersionAvailable()) {
            // if joinTelegram is disabled and the new version is not available
            telegramCard.setVisibility(View.GONE);
            updateCard.setVisibility(View.GONE);
            gridLayout.setWeightSum(9);

        } else if (showJoinTelegram != null && showJoinTelegram.equalsIgnoreCase("Enable") && !isNewVersionAvailable()) {
            // if joinTelegram card is enabled and the new version is not available
            telegramCard.setVisibility(View.VISIBLE);
            updateCard.setVisibility(View.GONE);
            gridLayout.setWeightSum(10);

        } else if (showJoinTelegram != null && showJoinTelegram.equalsIgnoreCase("Disable") && isNewVersionAvailable()) {
            // if joinTelegram card is disabled and the new version is available
            telegramCard.setVisibility(View.GONE);
            updateCard.setVisibility(View.VISIBLE);
            gridLayout.setWeightSum(10);

        } else if (showJoinTelegram != null && showJoinTelegram.equalsIgnoreCase("Enable") && isNewVersionAvailable()) {
            // if joinTelegram card is enabled and the new version is available
            telegramCard.setVisibility(View.VISIBLE);
            updateCard.setVisibility(View.VISIBLE);
            gridLayout.setWeightSum(11);

        }

        aboutCard.setOnClickListener(view -> {
            // Writes key 3 into the shared intent before starting it.
            fourthIntent.putExtra("key", 3);
            startActivity(fourthIntent);
        });

        missionCard.setOnClickListener(view -> {
            fourthIntent.putExtra("key", 1);
            startActivity(fourthIntent);
        });

        newsCard.setOnClickListener(view -> {
            // This local variable shadows the field of the same name, so the news card leaves the
            // shared ActivityFourth intent untouched.
            Intent fourthIntent = new Intent(ActivityMore.this, ActivityVideoPlayList.class);
            startActivity(fourthIntent);
        });

        rateAppCard.setOnClickListener(view -> startReviewFlow());

        instagramCard.setOnClickListener(view -> {
            // openInstagram can still throw if nothing handles its web fallback; this catch logs
            // that and keeps the screen running.
            try {
                openInstagram();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        telegramCard.setOnClickListener(view -> {
            // This card checks for the com.whatsapp package. If it is present, the card shows the
            // join-group dialog; if not, a snackbar offers to install it.
            if (isAppInstalled(context, "com.whatsapp")) {
                try {
                    showJoinGroupDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // WhatsApp is not installed
                // Show a Snackbar with the install option
                Snackbar.make(telegramCard, "WhatsApp is not installed on your phone!", Snackbar.LENGTH_LONG)
                        .setAction("INSTALL NOW", view1 -> {
                            // Redirect to the Google Play Store for WhatsApp installation
                            try {
                                // The market scheme targets the store app; if no activity handles
                                // it, the catch retries with the store's web address.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                            }
                        })
                        .show();
            }
        });

        quizCard.setOnClickListener(view -> {
            Intent qzActivity;
            qzActivity = new Intent(ActivityMore.this, QuizGpActivity.class);
            startActivity(qzActivity);
        });

        profileCard.setOnClickListener(v -> {
            Intent toUserActivity = new Intent(context, ActivityUser.class);
            // Same destination as the profile menu item, but with true as the last flag; the
            // flags' meaning is decided inside startIfRegistered.
            static_methods.startIfRegistered(context, toUserActivity, false, false, true);
        });

        loadNativeAd();

        // Enabled from creation, so back always starts MainActivity and finishes this screen
        // rather than simply popping it.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                startActivity(new Intent(ActivityMore.this, MainActivity.class));
                ActivityMore.this.finish();
            }
        };

        this.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    public final void openPlayStore() {
        try {
            // Any failure, including no app able to view the link, is caught and only logged, so
            // the tap may have no visible effect.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.playstore_app_link))));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the Instagram app first by pinning the intent to its package. If that app is missing,
     * startActivity throws ActivityNotFoundException and the same profile is opened as a plain web
     * link.
     */
    public final void openInstagram() {
        Uri uri = Uri.parse("http://instagram.com/_u/example_handle");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.setPackage("com.instagram.android");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/example_handle")));
        }
    }

    /**
     * Builds a dialog whose Join Now button opens a group invite link in the WhatsApp app. Only
     * the exact value "HI" selects the fixed Hindi link and the English rules text. Any other
     * value, null included, uses the "wapp" preference with a built-in default link and the
     * localized join_whatsapp strings.
     */
    public final void showJoinGroupDialog() {
        if (language != null) {
            if (language.equals("HI")) {
                // If the app's language is Hindi, use the Hindi group invitation link
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Rules");
                builder.setMessage("Please read the group description before messaging.");
                builder.setPositiveButton("Join Now", (dialog, which) -> {
                    // Hindi group invitation link
                    String hindiInvitationLink = "https://chat.whatsapp.com/EXAMPLE_HINDI_GROUP";
                    Intent k = new Intent(Intent.ACTION_VIEW);
                    k.setData(Uri.parse(hindiInvitationLink));
                    // Pinning the package keeps the link from being offered to a browser; the
                    // card's click handler confirms the package is installed before this dialog is
                    // shown.
                    k.setPackage("com.whatsapp");
                    startActivity(k);
                });

                builder.setNeutralButton("Not Now", (dialog, which) -> dialog.dismiss());

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Otherwise, fetch and use the WhatsApp invitation link from SharedPreferences
                String whatsApp_invite_url = static_methods.getPref(context, "wapp", "https://chat.whatsapp.com/EXAMPLE_GROUP");

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(context.getResources().getString(R.string.join_whatsapp_title));
                builder.setMessage(context.getResources().getString(R.string.join_whatsapp_msg));
                builder.setPositiveButton("Join Now", (dialog, which) -> {
                    Intent k = new Intent(Intent.ACTION_VIEW);
                    k.setData(Uri.parse(whatsApp_invite_url));
                    k.setPackage("com.whatsapp");
                    startActivity(k);
                });

                builder.setNeutralButton("Not Now", (dialog, which) -> dialog.dismiss());

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else {
            // Handle the case where 'language' is null, use the invitation link from SharedPreferences
            String whatsApp_invite_url = static_methods.getPref(context, "wapp", "https://chat.whatsapp.com/EXAMPLE_GROUP");

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(context.getResources().getString(R.string.join_whatsapp_title));
            builder.setMessage(context.getResources().getString(R.string.join_whatsapp_msg));
            builder.setPositiveButton("Join Now", (dialog, which) -> {
                Intent k = new Intent(Intent.ACTION_VIEW);
                k.setData(Uri.parse(whatsApp_invite_url));
                k.setPackage("com.whatsapp");
                startActivity(k);
            });

            builder.setNeutralButton("Not Now", (dialog, which) -> dialog.dismiss());

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }


    /**
     * Reads "language" from the MyPrefsFile preferences with en as fallback, and gives the context
     * returned by createLocaleContext to the superclass as this activity's base context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // Read the user's preferred language from shared preferences

        String userLanguage = newBase.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getString("language", "en"); // "en" is a default language code

        // Create a new context with the selected language
        Context context = static_methods.createLocaleContext(newBase, userLanguage);

        super.attachBaseContext(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; the switch alone decides whether an item is consumed,
        // and unknown ids return false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.my_profile:
                Intent toUserActivity = new Intent(context, ActivityUser.class);
                // Same destination as the profile card, but with false as the last flag.
                static_methods.startIfRegistered(context, toUserActivity, false, false, false);
                return true;

            case R.id.switch_language:
                showLanguageDialog();
                return true;

            case R.id.share_this_app:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.heading));
                    // Builds the share text from fixed wording plus the download_app string. The
                    // chooser offers any app that accepts plain text, and any failure is only
                    // logged.
                    String shareMessage = "Bhagava App\n\n";
                    shareMessage = shareMessage + "This app features a variety of content related to the Rashtriya Swayamsevak Sangh (RSS) in both Malayalam and Hindi. It also serves as a platform to bring all of us together.\n\nDownload" + getResources().getString(R.string.download_app);
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(intent, "Share Bhagava App"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.privacy_policy:
                // The privacy page path is appended to the API base URL.
                static_methods.openUrl(context, static_methods.getApiUrl(context) + "privacy/");
                return true;

            case R.id.contact_devlp:
                // The subject takes the form "<app_name> (ML) Ver : NA" when language is ML and no
                // ver_name is saved; a saved ver_name replaces the ": NA" part.
                static_methods.contactDeveloper(context, getResources().getString(R.string.app_name) + " (" + language + ") Ver " + static_methods.getPref(context, "ver_name", ": NA"));
                return true;

            default:
                return false;
        }
    }


    /**
     * Offers the other language: exact "HI" shows the Malayalam switch title, and any other value,
     * null or lowercase hi included, shows the Hindi one. Runs whenever the menu is prepared, so
     * it follows the current language field.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.switch_language);
        if (language != null && language.equals("HI")) {
            menuItem.setTitle(R.string.switch_language_ml);
        } else {
            menuItem.setTitle(R.string.switch_language_hi);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes Up through the back dispatcher, so it runs the same callback as system back and
        // returns to MainActivity.
        this.getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Shows a custom yes/no dialog. Yes calls MainActivity.lang_changer with the database helper,
     * the stored android_id (null when unset), langChangerUrl and progressBarCard, then closes the
     * dialog; No only closes it.
     */
    public final void showLanguageDialog() {

        View promptsView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_layout, null);

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // The dialog is created before its view exists; setView on the dialog itself, called
        // before show, supplies the custom layout.
        final androidx.appcompat.app.AlertDialog alert = builder.create();

        TextView alertTitleTxt = promptsView.findViewById(R.id.title);
        TextView alertMsgTxt = promptsView.findViewById(R.id.msg);
        Button yesBtn = promptsView.findViewById(R.id.pBtn);
        Button noBtn = promptsView.findViewById(R.id.nBtn);
        yesBtn.setText(getResources().getString(R.string.yes));

        alertTitleTxt.setText(getResources().getString(R.string.change_language_title));
        alertMsgTxt.setText(getResources().getString(R.string.change_language_msg));

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only exact "HI" switches to ML; every other value, null included, requests HI,
                // so both an ML user and an unset preference move to Hindi.
                if (language != null && language.equals("HI")) {
                    // if app is set to Hindi, switch to Malayalam
                    MainActivity.lang_changer(databaseHelper, context, "ML", static_methods.getPref(context, "android_id", null), langChangerUrl, progressBarCard);
                } else {
                    // otherwise, switch to Hindi
                    MainActivity.lang_changer(databaseHelper, context, "HI", static_methods.getPref(context, "android_id", null), langChangerUrl, progressBarCard);
                }
                // The dialog is closed as soon as lang_changer returns.
                alert.cancel();
            }
        });
        noBtn.setOnClickListener(v -> alert.cancel());

        alert.setView(promptsView);
        alert.show();
    }

    /**
     * Compares the stored new_app_ver preference with the installed version code, both parsed as
     * integers. A missing preference defaults to the current code, giving false. For example,
     * stored "42" against installed "40" gives true, and stored "40" gives false. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public final boolean isNewVersionAvailable() {
        String new_apk_version = static_methods.getPref(context, "new_app_ver", static_methods.getVersionCodeAndSaveName(context));
        int new_apk_version_int = Integer.parseInt(new_apk_version);
        int cur_apk_version_int = Integer.parseInt(static_methods.getVersionCodeAndSaveName(context));
        return new_apk_version_int > cur_apk_version_int;
    }

    /**
     * Returns true only when getPackageInfo finds the package; the not-found error or any other
     * exception yields false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }
}
