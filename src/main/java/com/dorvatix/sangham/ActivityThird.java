/*
 * Shows one item passed in through Intent extras, choosing one of five display routines by the
 * "module" extra, and offers share, feedback, copy and MP3 download from a floating button menu.
 * onCreate wires the views, reads feature switches from preferences and fills the heading and
 * detail text views. For the two modules that carry an MP3, it builds an Mp3Player that streams
 * the file and keeps the seek bar and timer in step through a main-thread Handler. Copy and
 * download run through showInterstitialThen, which first shows a preloaded full-screen ad when one
 * is ready. A banner ad and a native ad load alongside, and the native ad and player are freed in
 * onDestroy.
 */
package com.dorvatix.sangham;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import app.data.FileDownloadTask;
import app.data.Task2;

import java.io.IOException;
import java.util.Locale;

public class ActivityThird extends AppCompatActivity {

    public ScrollView contentScrollView;
    public String shareText, language;
    public TextView headTextView, detailTextView, moreDetailTextView, playHintTextView, timerTextView;
    public RelativeLayout playerLayout;
    /**
     * Used only by the play listener set in onCreate and by finish(); streamed audio goes through
     * Mp3Player's own MediaPlayer instead.
     */
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public SeekBar seekBar;
    public Handler mainHandler;
    public AlertDialog.Builder completionDialogBuilder;
    public Mp3Player mp3Player;
    /**
     * Set by Mp3Player.onPrepared and checked by togglePlayback, so taps before the stream is
     * prepared are ignored.
     */
    public boolean playerReady = false;
    public LinearLayout progressBar;
    public ImageButton playButton;
    public FloatingActionButton shareFab, uploadFab, downloadFab, copyFab, plusFab;
    public Animation fabOpenAnim, fabCloseAnim, rotateClockwiseAnim, rotateAntiClockwiseAnim;
    public boolean fabMenuExpanded = false;
    /**
     * Starts empty so the emptiness checks in onCreate and the FAB menu have a value when no audio
     * module assigned a URL.
     */
    public String downloadUrl = "";
    /**
     * Set only for the "surabhi" module; every read of it sits behind a moduleType check for that
     * module.
     */
    public String mp3Url;
    public String fileTitle;
    /**
     * The three settings hold preference strings, and a feature is on only when its value equals
     * "Enable", ignoring case.
     */
    public String moduleType, adStatus, downloadSetting, copyClipboardSetting;
    /**
     * Resolved from string resources by the module branch in onCreate and prefixed to copied,
     * shared and feedback text.
     */
    public String moduleLabel = "";
    /**
     * Shared by every get_ultimate_ver call; each call overwrites it, and its button handlers
     * cancel whichever dialog was shown last.
     */
    public Dialog dialog;
    public Activity activity;
    public Context appContext;
    public DownloadManager downloadManager;
    /**
     * Null whenever no ad is ready, either because loading failed or because the ad has already
     * been shown.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Holds the latest native ad so the next load and onDestroy can destroy it.
     */
    public NativeAd nativeAd;
    public AdView bannerAdView;

    @Override
    public void attachBaseContext(Context base) {
        // The locale must be applied before the base context is attached, so the language is read
        // straight from the "MyPrefsFile" store; "en" is used when nothing is stored.
        SharedPreferences prefs = base.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String language = prefs.getString("language", "en"); // Default to English
        super.attachBaseContext(static_methods.createLocaleContext(base, language));
    }

    @Override
    public void finish() {
        // Stops the field player before the activity closes; the slide transition is then applied
        // to the exit.
        mediaPlayer.stop();
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Preloads one full-screen ad into mInterstitialAd. When a loaded ad is dismissed or fails to
     * show, the callback clears the field and starts the next load. A failed load only clears the
     * field, and the next load starts when showInterstitialThen finds no ad.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // Stored first so that showInterstitialThen can find it. The callback below
                    // stays in force unless showInterstitialThen replaces it.
                    mInterstitialAd = interstitialAd;
                    // Set a listener for when the ad is dismissed to preload the next one.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when the ad is dismissed.
                            // We set mInterstitialAd to null and load a new one for the next use.
                            mInterstitialAd = null;
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Drop the ad and load the next one.
                            mInterstitialAd = null;
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // No retry here; showInterstitialThen starts a new load when it finds the
                    // field null.
                    mInterstitialAd = null;
                }
            });
    }

    /**
     * Registers each asset view with the NativeAdView before filling it, then hands over the ad
     * last. Missing body, call-to-action, advertiser and rating become INVISIBLE and keep their
     * space, while a missing icon becomes GONE and frees its space.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view. Media content will be automatically populated.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setBodyView(adView.findViewById(R.id.ad_body_text));
        adView.setStarRatingView(adView.findViewById(R.id.star_rating));
        adView.setMediaView((MediaView) adView.findViewById(R.id.media_view));
        adView.setCallToActionView(adView.findViewById(R.id.add_call_to_action));
        adView.setIconView(adView.findViewById(R.id.adv_icon));

        // The media view was registered just above, so getMediaView() returns it instead of null
        // here.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // For these assets, they are populated manually, but can be null if not requested in AdLoader
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        // When present, the call-to-action text is set but its visibility is left as the layout
        // defines it.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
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
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Requests one native ad. Each loaded ad replaces the previous one, which is destroyed, and is
     * placed in a freshly inflated layout that is added to the ad_container card.
     */
    private void loadNativeAd() {
        final AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad));

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Keep the loaded ad so it can be destroyed later.
                        if (ActivityThird.this.nativeAd != null) {
                            // Destroys the earlier ad before the reference is overwritten, since
                            // only one is tracked at a time.
                            ActivityThird.this.nativeAd.destroy();
                        }
                        ActivityThird.this.nativeAd = nativeAd;

                        // The ad is placed in the ad_container card.
                        CardView frameLayout =
                                findViewById(R.id.ad_container);

                        // The ad layout is native_ad_layout.xml.
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.native_ad_layout, null);

                        populateAdView(nativeAd, adView);

                        // addView appends, so the card holds every ad view inflated during this
                        // activity's life.
                        frameLayout.addView(adView);
                    }
                });

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Load failures are only passed to the superclass; the card stays as it
                        // was.
                        super.onAdFailedToLoad(adError);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a dialog offering the upgrade to the Ultimate version.
     */
    public void get_ultimate_ver(Activity act, String head, String msg) {

        // Kept final so the click listeners below can capture it.
        final Activity activity = act;
        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View view = layoutInflater.inflate(R.layout.custom_alert_dialog_layout, null);
        TextView alertTitle = view.findViewById(R.id.title);
        TextView alertMsg = view.findViewById(R.id.msg);
        final Button pButton = view.findViewById(R.id.pBtn);
        final Button nButton = view.findViewById(R.id.nBtn);


        builder.setView(view);
        builder.setCancelable(true);
        alertTitle.setText(head);
        alertMsg.setText(msg);
        pButton.setText("Upgrade Now");

        pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page through ACTION_VIEW. The dialog field is read only when the
                // button is clicked, which is after the assignment at the end of this method has
                // run.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" +
                        "apps/details?id=com.dorvatix.sangham_pro")));
                dialog.cancel();
            }
        });

        nButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        // show() both displays the dialog and returns it, which is how the two button listeners
        // reach it.
        dialog = builder.show();
    }

    /**
     * Puts the speaker in quotes as the heading and the text as the detail. Example: "Anon" is
     * shown as "Anon" inside quote marks.
     */
    public final void showAmrithaDetails(String amrithaByStr, String amrithaDetailsStr, String forMonthStr, String addedOnStr) {

        setTitle(R.string.amritha);

        headTextView.setText("\"" + amrithaByStr + "\"");
        detailTextView.setText(amrithaDetailsStr);

    }

    /**
     * Copies the module label, heading, detail and the download_app string to the clipboard after
     * a 30 ms vibration. The text is wrapped with Uri.parse and ClipData.newUri rather than copied
     * as plain text.
     */
    public final void copyToClipboard() {

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(30);
        // For "kadha" the label is resolved again here, so this text uses the resource even when
        // moduleLabel changed after onCreate.
        if (moduleType.equalsIgnoreCase("kadha")) {
            moduleLabel = getResources().getString(R.string.kadha);
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        Uri link = Uri.parse(moduleLabel + ":" + "\n" + headTextView.getText().toString().trim() + "\n\n"
                + detailTextView.getText().toString().trim() + getResources().getString(R.string.download_app));
        ClipData clip = ClipData.newUri(getContentResolver(), "URI", link);

        // The clipboard service can be null, so the clip is set, and the toast shown, only when it
        // exists.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Picks a download path by API level and permission. On API 29 and newer it enqueues a
     * DownloadManager request directly. Below that it needs WRITE_EXTERNAL_STORAGE: without it, it
     * asks, first showing a rationale dialog when the platform suggests one, and the download
     * itself is not started by that request. With the permission it uses FileDownloadTask on API
     * 23 and lower and DownloadManager above. When downloadSetting is not "Enable", it shows the
     * upgrade dialog.
     */
    public final void startDownload() {

        if (downloadSetting.equalsIgnoreCase("Enable")) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                /**If build is Android 10 or newer use Download Manager directly */
                // set a message
                Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG).show();
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDescription(getResources().getString(R.string.app_name) + " App");
                // The title and the file name share one pattern. Example: fileTitle "Song" and
                // app_name "X" give the title "Song_XApp" and the file "Song_XApp.mp3" in the
                // public Downloads folder.
                request.setTitle(fileTitle + "_" + getResources().getString(R.string.app_name) + "App");
                // The notification stays visible during the download and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                        , fileTitle + "_" + getResources().getString(R.string.app_name) + "App.mp3");
                try {
                    // enqueue can throw, for example on a URI that DownloadManager rejects; the
                    // exception is swallowed, so the "Downloading..." toast may be the only
                    // feedback.
                    downloadManager.enqueue(request);
                } catch (Exception e) {
                    // enqueue failures are ignored
                }

            } else if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // code may want to explain to the user why the feature is being
                // requested, and then re-request them.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission Necessary");
                    builder.setMessage("Write External Storage permission required to download the MP3 file.");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 333 is used both here and in the direct request below.
                            ActivityCompat.requestPermissions(ActivityThird.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    333);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            333);
                }
            } else {

                // API 23 and lower use FileDownloadTask, which gets the progress view and the
                // completion dialog builder made in onCreate.
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    /**If Build is less than Android 7 use AsyncTask */
                    new FileDownloadTask(progressBar, completionDialogBuilder)
                            .execute(downloadUrl.replaceAll(" ", "%20"),
                                    fileTitle + "_" + getResources().getString(R.string.app_name) + "App.mp3");
                } else {
                    // set a message
                    Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG).show();
                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(downloadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setDescription(getResources().getString(R.string.app_name) + " App");
                    request.setTitle(fileTitle + "_" + getResources().getString(R.string.app_name) + "App");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                            , fileTitle + "_" + getResources().getString(R.string.app_name) + "App.mp3");
                    try {
                        downloadManager.enqueue(request);
                    } catch (Exception e) {
                        // enqueue failures are ignored
                    }
                }

            }

        } else {
            // Title and message come from preferences, with built-in defaults when the keys are
            // missing.
            get_ultimate_ver(activity,
                    static_methods.getPref(appContext, "alert_dia_upgrade_title", "Upgrade to Ultimate"),
                    static_methods.getPref(appContext, "alert_dia_upgrade_msg",
                            "\u0d21\u0d57\u0d7a\u0d32\u0d4b\u0d21\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3f\u0d28\u0d4d \u0d05\u0d7e\u0d1f\u0d4d\u0d1f\u0d3f\u0d2e\u0d47\u0d31\u0d4d\u0d31\u0d4d \u0d35\u0d47\u0d7c\u0d37\u0d7b \u0d38\u0d4d\u0d35\u0d28\u0d4d\u0d24\u0d2e\u0d3e\u0d15\u0d4d\u0d15\u0d42..."));
        }
    }

    /**
     * Fills the text like the other display routines. When a non-empty URL is given, it also shows
     * the player area, starts an Mp3Player preparing that URL and rebinds the play button to it.
     */
    public final void showGeethaDetails(String titleStr, String geethaneekKeyStr, String forMonthStr, String addedOnStr,
                                   String fileUrl) {

        setTitle(R.string.gana);

        headTextView.setText("\"" + titleStr + "\"");
        detailTextView.setText(geethaneekKeyStr);

        if (fileUrl != null && !(fileUrl.isEmpty())) {
            playerLayout.setVisibility(View.VISIBLE);

            playHintTextView.setVisibility(View.VISIBLE);

            mp3Player = new Mp3Player(fileUrl);
            mp3Player.prepare();
            mp3Player.bindSeekBar(seekBar);

            // Replaces the listener set in onCreate, so from now on the button controls the
            // Mp3Player rather than the field player.
            playButton.setOnClickListener(v -> mp3Player.togglePlayback());

        }

    }

    public final void showKadhaDetails(String kadhaTitleStr, String kadhaDetailsStr, String forMonthStr, String addedOnStr) {

        setTitle(R.string.kadha);

        headTextView.setText("\"" + kadhaTitleStr + "\"");
        detailTextView.setText(kadhaDetailsStr);
    }

    /**
     * Order matters: views and preference settings are read before the Intent branch calls a
     * display routine that uses them, and downloadUrl, fileTitle and mp3Url are assigned before
     * showSurabhiDetails, which reads downloadUrl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        String lang = static_methods.getPref(this, "language", "ml");
        // Lowercased for the locale call only; the language field below is kept as stored and
        // compared case-sensitively with "ML" and "HI".
        lang = lang.toLowerCase();
        static_methods.createLocaleContext(this, lang);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);

        // Load the interstitial ad.
        loadInterstitialAd();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        // Both fields point to this activity so that anonymous listeners and static helpers can
        // reach it.
        appContext = this;
        activity = this;

        language = static_methods.getPref(this, "language", "ML");

        progressBar = findViewById(R.id.ta_progressBar);
        playHintTextView = findViewById(R.id.tv_play_hint);
        playHintTextView.setText(getResources().getString(R.string.mp3wait));

        // Built once here and handed to FileDownloadTask, so the same builder backs every
        // completion dialog on that path.
        completionDialogBuilder = new AlertDialog.Builder(this);
        completionDialogBuilder.setTitle("Download completed");
        completionDialogBuilder.setMessage(getResources().getString(R.string.downloaded));
        completionDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Bound to the main looper so that Mp3Player's progress updates run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        seekBar = findViewById(R.id.seekBar);
        timerTextView = findViewById(R.id.tv_timer);

        headTextView = findViewById(R.id.tv_d_head);
        detailTextView = findViewById(R.id.tv_d_detail);
        moreDetailTextView = findViewById(R.id.tv_more_det);
        playButton = findViewById(R.id.btn_play);
        playerLayout = findViewById(R.id.rl_mPlayer);
        contentScrollView = findViewById(R.id.scrl_view);

        bannerAdView = findViewById(R.id.bannerAd);
        plusFab = findViewById(R.id.fab_plus);
        downloadFab = findViewById(R.id.fab_download);
        uploadFab = findViewById(R.id.fab_upload);
        shareFab = findViewById(R.id.fab_share);
        copyFab = findViewById(R.id.fab_copy);

        fabOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotateClockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
        rotateAntiClockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);

        // Load the BannerAd
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh banner each time an opened banner is closed.
                bannerAdView.loadAd(new AdRequest.Builder().build());
            }
        });


        /**
         * Reads the feature settings.
         */
        adStatus = static_methods.getPref(appContext, "adStatus", "Invisible");
        // The defaults are "Disable", so copy and download stay off until preferences say
        // "Enable".
        copyClipboardSetting = static_methods.getPref(appContext, "copy_clipboard", "Disable");
        downloadSetting = static_methods.getPref(appContext, "download_mp3", "Disable");


        // Drives the field player. showGeethaDetails and showSurabhiDetails replace this listener
        // when they build an Mp3Player.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setBackgroundResource(R.drawable.play_btn);
                } else {
                    mediaPlayer.start();
                    playButton.setBackgroundResource(R.drawable.pause_btn);
                }
            }
        });


        Intent intent = getIntent();
        Bundle bundle = getIntent().getExtras();
        // Without extras, moduleType stays null and none of the display routines run.
        if (bundle != null) {
            moduleType = intent.getStringExtra("module");
            // Each branch sets the label, reads that module's own extra keys and calls its display
            // routine; an unknown module value leaves the views empty.
            if (moduleType.equals("subha")) {
                moduleLabel = getResources().getString(R.string.subha);
                showSubhaDetails(intent.getStringExtra("d_subha"), intent.getStringExtra("d_meaning"),
                        intent.getStringExtra("d_for_month"), intent.getStringExtra("d_added_on")
                );
            } else if (moduleType.equals("amritha")) {
                moduleLabel = getResources().getString(R.string.amritha);
                showAmrithaDetails(intent.getStringExtra("d_said_by"), intent.getStringExtra("d_amritha"),
                        intent.getStringExtra("d_for_month"), intent.getStringExtra("d_said_on")
                );
            } else if (moduleType.equals("geetha")) {
                moduleLabel = getResources().getString(R.string.gana);
                String d_title = intent.getStringExtra("d_title");
                fileTitle = d_title;
                String d_geetham = intent.getStringExtra("d_geetham");
                String url = intent.getStringExtra("d_url");
                // Stored so the download FAB and startDownload can reach the same URL that the
                // player streams.
                downloadUrl = url;
                String for_month = intent.getStringExtra("d_for_month");
                String added_on = intent.getStringExtra("d_added_on");

                showGeethaDetails(d_title, d_geetham, for_month, added_on, url);

            } else if (moduleType.equals("kadha")) {
                moduleLabel = getResources().getString(R.string.kadha);
                showKadhaDetails(intent.getStringExtra("d_title"), intent.getStringExtra("d_kadha"),
                        intent.getStringExtra("d_for_month"), intent.getStringExtra("d_added_on")
                );
            } else if (moduleType.equals("surabhi")) {
                moduleLabel = getResources().getString(R.string.surabhi);
                String d_title = intent.getStringExtra("d_title");
                fileTitle = d_title;
                String d_details = intent.getStringExtra("d_details");
                String added_on = intent.getStringExtra("d_added_on");
                String mp3_url = intent.getStringExtra("mp3_url");
                mp3Url = mp3_url;
                // Both fields get the same URL, and showSurabhiDetails depends on downloadUrl
                // already being set.
                downloadUrl = mp3_url;

                showSurabhiDetails(mp3_url, d_title, d_details, added_on);
            }

            // The delayed hint change is scheduled only for the two audio modules, with a URL and
            // downloads enabled.
            if (!downloadUrl.equalsIgnoreCase("") && downloadSetting.equalsIgnoreCase("Enable") &&
                    (moduleType.equalsIgnoreCase("geetha") || moduleType.equalsIgnoreCase("surabhi"))) {

                // After 15 seconds, the hint is replaced with a Malayalam or Hindi message
                // depending on language; other values keep the mp3wait text. onPrepared hides the
                // hint, so the change shows only while preparing takes longer than that.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(language.equals("ML")){
                            playHintTextView.setText("MP3 \u0d2a\u0d4d\u0d32\u0d47\u0d2f\u0d7c \u0d07\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02 \u0d32\u0d4b\u0d21\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15\u0d2f\u0d3e\u0d23\u0d4d !");
                        }else if(language.equals("HI")){
                            playHintTextView.setText("MP3 \u092a\u094d\u0932\u0947\u092f\u0930 \u0905\u092d\u0940 \u092d\u0940 \u0932\u094b\u0921 \u0939\u094b \u0930\u0939\u093e \u0939\u0948 !");
                        }



                    }
                }, 15000);

            }

        }


        // Toggles the FAB menu. Closing plays the close animation on each visible button and makes
        // all four unclickable; opening does the reverse. fabMenuExpanded records the state
        // between taps.
        plusFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fabMenuExpanded) {

                    shareFab.startAnimation(fabCloseAnim);

                    if (moduleType.equals("geetha") && !downloadUrl.equals("")
                            && downloadSetting.equalsIgnoreCase("Enable")) {
                        downloadFab.startAnimation(fabCloseAnim);
                    }
                    // The module check runs first, so mp3Url, which only the "surabhi" branch
                    // sets, is not read for other modules.
                    if (moduleType.equals("surabhi") && !mp3Url.equals("")
                            && downloadSetting.equalsIgnoreCase("Enable")) {
                        downloadFab.startAnimation(fabCloseAnim);
                    }
                    if (copyClipboardSetting.equalsIgnoreCase("Enable")) {
                        copyFab.startAnimation(fabCloseAnim);
                    }
                    uploadFab.startAnimation(fabCloseAnim);
                    plusFab.startAnimation(rotateAntiClockwiseAnim);

                    // All four are made unclickable together, whether or not their animation ran.
                    shareFab.setClickable(false);
                    uploadFab.setClickable(false);
                    downloadFab.setClickable(false);
                    copyFab.setClickable(false);
                    fabMenuExpanded = false;
                } else {

                    shareFab.startAnimation(fabOpenAnim);
                    // The open branch checks only module and URL, not the download setting.
                    if (moduleType.equals("geetha") && !downloadUrl.equals("")) {
                        downloadFab.startAnimation(fabOpenAnim);
                    }
                    if (moduleType.equals("surabhi") && !mp3Url.equals("")) {
                        downloadFab.startAnimation(fabOpenAnim);
                    }
                    if (copyClipboardSetting.equalsIgnoreCase("Enable")) {
                        copyFab.startAnimation(fabOpenAnim);
                    }
                    uploadFab.startAnimation(fabOpenAnim);
                    plusFab.startAnimation(rotateClockwiseAnim);

                    shareFab.setClickable(true);
                    uploadFab.setClickable(true);
                    // The download button becomes clickable with the menu even when its animation
                    // did not run; startDownload then handles the disabled setting.
                    downloadFab.setClickable(true);
                    copyFab.setClickable(true);
                    fabMenuExpanded = true;
                }
            }
        });

        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download starts only after the interstitial closes or fails to show, or at
                // once when none is ready.
                showInterstitialThen(() -> startDownload());
            }
        });

        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareContent();
            }
        });

        uploadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from building the dialog are only printed, so a failure leaves
                    // the screen as it was.
                    showSendDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        copyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialThen(() -> copyToClipboard());
            }
        });

        headTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                showInterstitialThen(() -> copyToClipboard());
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        detailTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                showInterstitialThen(() -> copyToClipboard());
                return false;
            }
        });

        loadNativeAd();

        /*
         * Releases the player and closes the screen on back press.
         */
        OnBackPressedCallback back = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {

                if (mp3Player != null) {
                    mp3Player.release();
                    mp3Player = null;
                }
                finish();
            }
        };
        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, back);

    }

    @Override
    public void onDestroy() {
        // It's important to destroy the ad when you're done with it
        if (nativeAd != null) {
            // Native ads must be destroyed explicitly, or they keep holding their resources.
            nativeAd.destroy();
        }
        // Covers exits that do not go through the back callback.
        if (mp3Player != null) {
            mp3Player.release();
            mp3Player = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the Up arrow through the back dispatcher, so it releases the player exactly as
        // Back does.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Builds a feedback dialog that quotes a shortened form of the content. Hindi uses HTML with a
     * bold closing line, and every other language uses plain Malayalam text. "SEND NOW" passes a
     * message headed by app name, language and version to static_methods.openWhatsApp.
     */
    public final void showSendDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        if (moduleType.equalsIgnoreCase("kadha")) {
            moduleLabel = getResources().getString(R.string.kadha);
        }

        // Shortens the text quoted in the dialog
        if (moduleType.equalsIgnoreCase("subha")) {

            shareText = headTextView.getText().toString().trim();
            if (shareText.length() > 100) {
                // Texts longer than 100 characters keep their first 90 plus "...". Example: 150
                // characters become 93.
                shareText = shareText.substring(0, 90) + "...";
            }

        } else {
            shareText = headTextView.getText().toString().trim()
                    + ": \n" + detailTextView.getText().toString().trim();
            if (shareText.length() > 120) {
                // The heading and detail are joined by ": \n", and anything over 120 characters is
                // cut to 110 plus "...". Example: 200 characters become 113.
                shareText = shareText.substring(0, 110) + "...";
            }
        }
        // The comparison is exact, so a stored "hi" falls through to the Malayalam branch.
        if(language.equals("HI")){
           builder.setMessage(Html.fromHtml(moduleLabel + "<br><br>" + shareText +
                    "<br><br><b>\u092f\u0926\u093f \u0906\u092a \u0907\u0938\u0915\u0947 \u092c\u093e\u0930\u0947 \u092e\u0947\u0902 \u0915\u094b\u0908 \u091f\u093f\u092a\u094d\u092a\u0923\u0940 \u092f\u093e \u0938\u0941\u0927\u093e\u0930 \u0938\u0942\u091a\u093f\u0924 \u0915\u0930\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902, \u0924\u094b SEND NOW \u092c\u091f\u0928 \u0915\u094b \u091f\u091a \u0915\u0930\u0947\u0902\u0964</b>"));
        }else {
           builder.setMessage( "\u0d07\u0d35\u0d3f\u0d1f\u0d46 \u0d15\u0d4a\u0d1f\u0d41\u0d24\u0d4d\u0d24\u0d3f\u0d1f\u0d4d\u0d1f\u0d41\u0d33\u0d4d\u0d33 "+ moduleLabel + ",\n\n"
                    + shareText + "\n\n" +
                   "\u0d0e\u0d28\u0d4d\u0d28\u0d24\u0d3f\u0d28\u0d46 \u0d38\u0d02\u0d2c\u0d28\u0d4d\u0d27\u0d3f\u0d1a\u0d4d\u0d1a\u0d4d \u0d0e\u0d28\u0d4d\u0d24\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d32\u0d41\u0d02 \u0d05\u0d2d\u0d3f\u0d2a\u0d4d\u0d30\u0d3e\u0d2f\u0d2e\u0d4b/\u0d24\u0d3f\u0d30\u0d41\u0d24\u0d4d\u0d24\u0d4b \u0d05\u0d31\u0d3f\u0d2f\u0d3f\u0d15\u0d4d\u0d15\u0d3e\u0d7b \u0d06\u0d17\u0d4d\u0d30\u0d39\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d SEND NOW \u0d2c\u0d1f\u0d4d\u0d1f\u0d7a \u0d1f\u0d1a\u0d4d\u0d1a\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15.");

        }

        builder.setPositiveButton("SEND NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With language "ML" and no "ver_name" stored, the header reads "<app name> (ML)
                // Ver : NA".
                String msg_header = getResources().getString(R.string.app_name) + " (" + language + ") Ver " +
                        static_methods.getPref(appContext, "ver_name", ": NA");
                // shareText is the shortened text built when the dialog opened, not the full
                // detail.
                String message = msg_header + "\n\n" + moduleLabel + "\n\n" + shareText + "\n\n Details: ";
                static_methods.openWhatsApp(appContext, message);

            }
        });

        builder.setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });


        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Sends the label, heading, full detail and download_app text to the system chooser as plain
     * text; unlike copy and download, it is not gated by an interstitial.
     */
    public final void shareContent() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        shareText = (String) detailTextView.getText().toString().trim();

        if (moduleType.equalsIgnoreCase("kadha")) {
            moduleLabel = getResources().getString(R.string.kadha);
        }
        intent.putExtra(Intent.EXTRA_TEXT, moduleLabel + ": \n" + headTextView.getText().toString().trim() + "\n\n"
                + shareText + getResources().getString(R.string.download_app));
        startActivity(Intent.createChooser(intent, "Share this through"));
    }

    /**
     * Runs action after a full-screen ad when one is ready, otherwise runs it at once and starts
     * loading an ad for next time. Setting a callback here replaces the one installed in
     * loadInterstitialAd, so on this path only this callback runs.
     */
    public final void showInterstitialThen(@NonNull Task2 action) {
        if (mInterstitialAd != null) {
            // show() comes before the callback is set; both calls run on the UI thread within this
            // method.
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    action.execute();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    action.execute();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared as soon as the ad appears, so a second tap during the ad takes the
                    // else branch.
                    mInterstitialAd = null;
                }
            });
        } else {
            action.execute();
            loadInterstitialAd();
        }
    }

    /**
     * Fills the text and, for a non-empty URL, builds the player. The player is built from
     * downloadUrl rather than fileUrl, which onCreate sets to the same value before calling. A
     * null fileUrl would throw here, because only emptiness is checked.
     */
    public final void showSurabhiDetails(String fileUrl, String
            d_title, String d_details, String d_added_on) {

        setTitle(R.string.surabhi);

        headTextView.setText("\"" + d_title + "\"");
        detailTextView.setText(d_details);

        if (!(fileUrl.isEmpty())) {
            playerLayout.setVisibility(View.VISIBLE);
            playHintTextView.setVisibility(View.VISIBLE);

            mp3Player = new Mp3Player(downloadUrl);
            mp3Player.prepare();
            mp3Player.bindSeekBar(seekBar);

            playButton.setOnClickListener(v -> mp3Player.togglePlayback());

        }

    }

    /**
     * The first argument becomes the quoted heading and the second becomes the detail text.
     */
    public final void showSubhaDetails(String subhaEnStr, String subhaMlStr, String forMonthStr, String addedOnStr) {

        setTitle(R.string.subha);

        headTextView.setText("\"" + subhaEnStr + "\"");
        detailTextView.setText(subhaMlStr);

    }

    /**
     * Streams an MP3 and keeps the seek bar and timer in step with playback.
     */
    public class Mp3Player implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener {

        /**
         * Fixed at construction; prepare() reads it each time it builds a new MediaPlayer.
         */
        public final String sourceUrl;
        public MediaPlayer player;
        /**
         * Created in onPrepared, so it stays null until the stream is ready, and every caller
         * checks it before using the handler.
         */
        public Runnable progressUpdater;

        public Mp3Player(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        /**
         * Only changes made by the user seek the player. The periodic setProgress calls arrive
         * with fromUser false, so they do not seek back into the stream.
         */
        public void bindSeekBar(SeekBar seekBarRef) {
            seekBarRef.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && player != null) {
                        player.seekTo(progress);
                        timerTextView.setText(formatTime(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        /**
         * Converts milliseconds to zero-padded minutes and seconds. Example: 125000 ms is 125 s,
         * which gives "02:05". Minutes above 99 print with more digits, such as 6000000 ms giving
         * "100:00".
         */
        public final String formatTime(int ms) {
            int totalSec = ms / 1000;
            int min = totalSec / 60;
            int sec = totalSec % 60;
            return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        }

        /**
         * Stops the progress updates before the player goes away. The null assignment also ends
         * any updater run already queued, because run() checks player first.
         */
        public void release() {
            if (player != null) {
                if (mainHandler != null && progressUpdater != null) {
                    mainHandler.removeCallbacks(progressUpdater);
                }
                player.stop();
                player.release();
                player = null;
            }
        }

        /**
         * Builds a new player and prepares it asynchronously, so onPrepared runs later on the main
         * thread. Until then the hint is shown and the play button hidden. An IOException from
         * setDataSource is only printed, which leaves the hint visible and the button hidden.
         */
        public void prepare() {
            try {
                player = new MediaPlayer();
                player.setDataSource(sourceUrl);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnBufferingUpdateListener(this);
                player.prepareAsync();
                playHintTextView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void togglePlayback() {
            // Taps are ignored before preparation finishes or after release.
            if (player == null || !playerReady) return;
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
                if (mainHandler != null && progressUpdater != null) {
                    // Restarts the progress loop, which onCompletion removed.
                    mainHandler.post(progressUpdater);
                }
            }
            updatePlayIcon();
        }

        public final void updatePlayIcon() {
            if (player != null && player.isPlaying()) {
                playButton.setImageResource(R.drawable.pause_btn);
            } else {
                playButton.setImageResource(R.drawable.play_btn);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (seekBar != null && player != null) {
                // Converts the buffered percentage into the seek bar's millisecond scale. Example:
                // duration 200000 and 40 percent give 80000.
                int secondaryProgress = player.getDuration() * percent / 100;
                seekBar.setSecondaryProgress(secondaryProgress);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Resets the controls to their start state and stops the periodic updates until
            // playback is started again.
            playButton.setImageResource(R.drawable.play_btn);
            seekBar.setProgress(0);
            timerTextView.setText(formatTime(0));
            if (mainHandler != null && progressUpdater != null) {
                mainHandler.removeCallbacks(progressUpdater);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The outer flag is set first, so togglePlayback accepts taps from here on.
            playerReady = true;
            playHintTextView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            // The seek bar's range is the duration in milliseconds, matching the positions the
            // updater and the seek listener use.
            seekBar.setMax(mp.getDuration());
            // Playback starts automatically once the stream is ready, and the icon is then synced
            // to the playing state.
            mp.start();
            updatePlayIcon();

            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        int pos = player.getCurrentPosition();
                        seekBar.setProgress(pos);
                        timerTextView.setText(formatTime(pos));
                        // Reschedules itself every 500 ms for as long as the player exists;
                        // release() and onCompletion remove it.
                        mainHandler.postDelayed(this, 500);
                    }
                }
            };
            mainHandler.post(progressUpdater);
        }
    }


}
