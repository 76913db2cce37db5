/*
 * Shows a scrolling, searchable list of articles fetched page by page from a server API, and lets
 * the user rate, report, edit, delete, share, play and download them. fetchItems posts the current
 * page cursor, search text, sort order and launch filter, appends parsed ItemData to the shared
 * items list, and builds the RachanakalRecyclerAdapter once; the adapter's callbacks hand each
 * row's views back to methods here that attach click actions. Swipe, search, tag clicks, the sort
 * toggle, back and up all reset through refreshList, which empties items and requests page "0",
 * while scrolling to the end requests the next page with the cursor the server returned. Rating,
 * reporting and deleting post to their own endpoints and patch items at the clicked position
 * before notifying the adapter. Interstitial ads are preloaded and shown after scrolling down past
 * a few rows or before a search runs.
 */
package com.dorvatix.sangham.rachanakal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dorvatix.sangham.MainActivity;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.PhoneAuthActivity;
import com.dorvatix.sangham.blood_bank.RegistrationActivity;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.Task2;
import app.data.VolleyManager2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own swipe-refresh listener, and its fields hold the list state: fetchItems
 * reads the search string, sort order and launch filter into each request and writes the paging
 * cursor back from each response.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class RachanakalActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefresh;
    AdView bannerAd;
    Context context;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    RachanakalRecyclerAdapter adapter;
    ProgressBar loadingProgress;
    FloatingActionButton fab;
    SearchView searchView;
    TextView searchHintText;
    /**
     * Refilled from the layout manager on every scroll callback; the end of the list is reached
     * when visible count plus first visible position equals the total count.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * isScrolling is raised only by a user drag, so scrolling alone without a drag does not arm a
     * page load. isLoadingMore, once raised by a scroll-triggered load, makes every later
     * successful response reuse the existing adapter instead of building a new one.
     */
    Boolean isScrolling = false, isLoadingMore = false;
    /**
     * The same list object is handed to the adapter, so adding, clearing or removing entries here
     * and then calling notifyDataSetChanged is how rows change; the positions passed to the row
     * listeners index into this list.
     */
    ArrayList<ItemData> items = new ArrayList<>();
    /**
     * limit is the paging cursor echoed back by the server and sent with the next scroll-triggered
     * fetch. targetModule, itemId, caption and message come from launch extras, and sortOrder
     * flips between "DESC" and "ASC".
     */
    String limit = "0", targetModule = "", searchString = "", itemId = "",
            sortOrder = "DESC", message = "", caption = "";
    /**
     * Cleared when the server answers with the message "No more data!", which stops
     * scroll-triggered fetches until refreshList sets it again.
     */
    boolean hasMoreData = true;
    // highest last visible position seen while scrolling down, used to time the interstitial ad
    int lastLoadedCount = 0;

    /**
     * Holds the preloaded interstitial, or null while none is ready; every show path checks it for
     * null first.
     */
    private InterstitialAd interstitialAd;

    // problems offered in the report dialog
    private static final String[] reportProblems = {"Please select a problem:", "Conflict of interest", "False news", "Fraud", "Harassment", "Hate speech", "Illegal content",
            "Nudity", "Public shaming", "Rude or vulgar", "Spam", "Terrorism", "Unauthorised content", "Uncivil or offensive",
            "Violation of privacy policy", "Violence", "Something else"};

    /**
     * Reads the language saved under "language" in the "MyPrefsFile" preferences, defaulting to
     * "en", and passes the context built from it by static_methods.createLocaleContext to the
     * superclass, so that context becomes the activity's base before any resources are read.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String language = sharedPreferences.getString("language", "en");
        Context context = static_methods.createLocaleContext(newBase, language);
        super.attachBaseContext(context);
    }

    /**
     * Sets up the views, ads, list, refresh and back handling, then issues the first fetch with
     * the field limit, which starts as "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String lang = static_methods.getPref(this, "language", "en").toLowerCase();
        static_methods.createLocaleContext(this, lang);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rachanakal);

        // The ads SDK is initialised before the first interstitial load is requested.
        MobileAds.initialize(RachanakalActivity.this);
        loadInterstitialAd();

        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        setTitle(R.string.rachanakal);

        context = this;

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.scheduleLayoutAnimation();
        loadingProgress = findViewById(R.id.progress);
        searchHintText = findViewById(R.id.tv_search_hint);
        fab = findViewById(R.id.fab);
        bannerAd = findViewById(R.id.bannerAd_fourteen);

        // The add button opens AddArticleActivity through static_methods.startIfRegistered with
        // the same flags as the snackbar action in fetchItems.
        fab.setOnClickListener(view ->
                static_methods.startIfRegistered(
                        context, new Intent(context, AddArticleActivity.class),
                        true, false, false));

        // The scroll listener reads this same layout manager instance, so it has to exist before
        // setupRecyclerView attaches that listener.
        layoutManager = new LinearLayoutManager(context);

        setupRecyclerView();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.MAGENTA, Color.RED);

        // get passed intent extras, if exist
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("id") != null) {
            // Extras are read only when an "id" string is present; the first fetch then carries
            // this item id and module as request parameters.
            itemId = getIntent().getExtras().getString("id"); // post id
            targetModule = getIntent().getExtras().getString("module"); // target module
            caption = getIntent().getExtras().getString("caption"); // for dialog
            message = getIntent().getExtras().getString("message"); // for dialog
            // The caption extra takes the place of the default title set above.
            setTitle(caption);
            // "rss_rachanakal_rating" is matched case-sensitively and opens ARU for the article on
            // top of this list; "rss_rachanakal_report" is matched ignoring case and passes
            // caption and message to static_methods.showTwoButtonDialog with "Okay" as the only
            // non-empty button label.
            if (targetModule.equals("rss_rachanakal_rating")) {
                Intent intent = new Intent(context, ARU.class);
                intent.putExtra("article_id", itemId);
                startActivity(intent);
            } else if (targetModule.equalsIgnoreCase("rss_rachanakal_report")) {
                static_methods.showTwoButtonDialog(context, caption, message, "Okay", "", "");
            }
        }
        // fetched once the extras are read: the request reads itemId and targetModule when it is sent
        fetchItems(limit);

        // Ad code starts here
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is loaded once here; onAdClosed, called when the user comes back from a
        // clicked ad, requests a fresh one.
        bannerAd.loadAd(adRequest);
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                bannerAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Define an OnBackPressedCallback
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            // Back first collapses an open search view and reloads the unfiltered list. If no view
            // is open but a search string is still set, for example from a tag click, it clears
            // that and reloads. Otherwise the activity finishes.
            @Override
            public void handleOnBackPressed() {
                if (searchView != null && !searchView.isIconified()) {
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                    searchString = ""; // Clear search string
                    refreshList();
                } else if (!searchString.equals("")) {
                    searchString = ""; // Clear search string
                    refreshList();
                } else if (itemId != null) {
                    finish();
                } else {
                    finish();
                }
            }
        };
        // Add the callback to the OnBackPressedDispatcher
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Requests an interstitial for the unit id from resources. On success the ad is stored and
     * given a callback that clears the reference and starts another load when the ad is dismissed
     * or fails to show. On load failure the field becomes null and no retry happens here; the next
     * load comes from a later call in showAdThen, the scroll listener or those callbacks.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedInterstitialAd) {
                interstitialAd = loadedInterstitialAd;
                static_methods.doNothing("onAdLoaded: Interstitial ad loaded successfully.");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        static_methods.doNothing("Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        static_methods.doNothing("Ad dismissed fullscreen content. Loading next ad.");
                        // Set the ad reference to null so you don't show the ad a second time.
                        interstitialAd = null;
                        loadInterstitialAd(); // Preload the next ad
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        static_methods.doNothing("Ad failed to show fullscreen content: " + adError.getMessage() + ". Attempting to load next ad.");
                        interstitialAd = null;
                        loadInterstitialAd(); // Try to load another ad
                    }

                    @Override
                    public void onAdImpression() {
                        static_methods.doNothing("Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        static_methods.doNothing("Ad showed fullscreen content.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                static_methods.doNothing("Ad failed to load: " + loadAdError.getMessage());
                interstitialAd = null;
            }
        });
    }

    /**
     * Shows the stored ad if one is ready and does nothing otherwise; clearing and reloading are
     * left to the callback installed by loadInterstitialAd.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this); // 'this' is the current Activity
        }
    }

    /**
     * Runs task after an interstitial, or at once when none is loaded. The callback set here takes
     * the place of the one from loadInterstitialAd for this ad, so the task runs when the ad is
     * dismissed or fails to show, and the reference is cleared as soon as the ad appears.
     */
    private void showAdThen(Task2 task) {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Ad close hone par hi action lein
                    static_methods.doNothing("Ad dismissed. Proceeding with the action.");
                    task.execute();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Ad load na ho ya koi error aaye toh bhi action lein taaki app rukein nahi
                    static_methods.doNothing("Ad failed to show: " + adError.getMessage() + ". Proceeding with the action.");
                    task.execute();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    static_methods.doNothing("Ad showed fullscreen content.");
                    // Ad ek baar dikhne ke baad reference ko null kar dein taaki dobara na dikhe
                    interstitialAd = null;
                }
            });
        } else {
            // Ad ready ya load nahi hai, to seedha action lein
            static_methods.doNothing("Interstitial ad not ready. Proceeding directly with the action.");
            task.execute();
            loadInterstitialAd(); // Agli dafa ke liye ad load karein
        }
    }

    /**
     * Attaches the layout manager and one scroll listener with two jobs: loading the next page at
     * the end of the list and timing the interstitial.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a drag arms the next-page load, and the flag is consumed as soon as a load
                // is triggered, so one drag triggers at most one fetch.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // The last row is visible when visible count plus first visible position equals
                // the total, for example 5 visible rows starting at position 15 out of 20. The
                // request sends the cursor the previous response stored in limit.
                if (isScrolling && hasMoreData && (visibleItemCount + firstVisibleItem == totalItemCount)) {
                    isScrolling = false;
                    isLoadingMore = true;
                    fetchItems(limit);
                }

                // Scroll detection for interstitial ad
                if (dy > 0) { // Ensure scrolling down
                    // lastLoadedCount grows only while scrolling down and keeps the highest last
                    // visible position seen since it was last reset.
                    int newLastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (newLastVisibleItem >= lastLoadedCount) {
                        lastLoadedCount = newLastVisibleItem;
                    }

                    // Positions are absolute, so after the reset the counter jumps back to the
                    // current last visible position on the next downward scroll. The next ad is
                    // therefore shown as soon as a new one has loaded while that position is 8 or
                    // more.
                    if (lastLoadedCount >= 8 && interstitialAd != null) { // Show ad after first 8 items
                        showInterstitialAd();
                        lastLoadedCount = 0;
                        loadInterstitialAd(); // Preload next ad immediately
                    }
                }
            }
        });
    }

    /**
     * Enqueues the item's audio with the system DownloadManager into the public Downloads folder.
     * The file name is the trimmed title with slashes and backslashes turned into underscores,
     * then "_", the app name, "_app" and the extension MimeTypeMap reads from the URL. For
     * example, title "A/B", app name "Name" and an audio path ending ".mp3" give
     * "A_B_Name_app.mp3".
     */
    @SuppressLint("NewApi")
    public void downloadItem(int position) {
        String url = static_methods.getBaseUrl(context) + items.get(position).getAudio().trim();
        Toast.makeText(context, "Downloading...", Toast.LENGTH_LONG).show();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
        String suffix = "_" + getResources().getString(R.string.app_name) + "_app";
        String fileNme = items.get(position).getTitle().trim().replaceAll("[/\\\\]", "_")
                + suffix + "." + fileExtension;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDescription("Courtesy: " + items.get(position).getAddedByName());
        // The download may run on Wi-Fi or mobile data, and its notification stays after
        // completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(fileNme);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNme);

        // get download service and enqueue file
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // A failure to enqueue is only printed; the "Downloading..." toast has already been shown
        // by then.
        try {
            manager.enqueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts one page request and, on success, appends its rows to items. getParams sends the limit
     * parameter, not the field, while the response stores the server's next cursor in the field;
     * refreshList passes "0" and the scroll listener passes the stored cursor.
     */
    private void fetchItems(String limit) {
        loadingProgress.setVisibility(View.VISIBLE);
        String url = static_methods.getApiUrl(context) + "api_rachanakal/master_data.php";
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both the swipe spinner and the progress bar are hidden before parsing,
                        // so they clear even when the JSON is malformed.
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        loadingProgress.setVisibility(View.GONE);
                        String targetStr = "master_data";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Storing the returned cursor here is what lets the next
                            // scroll-triggered fetch ask for the following page.
                            RachanakalActivity.this.limit = jsonObject.getString("limit");
                            // The message and success keys are checked independently, so a last
                            // page can both carry rows and stop further paging.
                            if (jsonObject.getString("message").equalsIgnoreCase("No more data!")) {
                                hasMoreData = false;
                            }
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                updateSearchHint(getResources().getString(R.string.search_results_for));
                                String jsonString = jsonObject.getString(targetStr);
                                JSONArray jsonArray = new JSONArray(jsonString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each entry is parsed again from its string form. getString
                                    // and getDouble throw JSONException for a missing key, which
                                    // skips the rest of this response through the catch below.
                                    JSONObject itemObj = new JSONObject(jsonArray.getString(i));
                                    String id = itemObj.getString("item_id"),
                                            target_module = itemObj.getString("target_module"),
                                            article_title = itemObj.getString("article_title"),
                                            article_txt = itemObj.getString("article_txt"),
                                            hash_tags = itemObj.getString("hash_tags"),
                                            article_img = itemObj.getString("article_img");
                                    // Image and audio paths longer than four characters lose their
                                    // first six characters before they are stored; shorter values,
                                    // such as the four-character string "null", are kept
                                    // unchanged.
                                    if (article_img.length() > 4)
                                        article_img = article_img.substring(6);
                                    String article_audio = itemObj.getString("article_audio");
                                    if (article_audio.length() > 4)
                                        article_audio = article_audio.substring(6);
                                    String event_dt = itemObj.getString("event_dt"),
                                            article_lang = itemObj.getString("article_lang"),
                                            added_by = itemObj.getString("added_by"),
                                            added_on = itemObj.getString("added_on"),
                                            is_published = itemObj.getString("is_published"),
                                            published_on = itemObj.getString("published_on"),
                                            seen_by = itemObj.getString("seen_by"),
                                            is_deleted = itemObj.getString("is_deleted"),
                                            is_active = itemObj.getString("is_active");
                                    // The average star value is not read from the response;
                                    // calculateRating derives it from the rating count and total.
                                    double no_of_ratings = itemObj.getDouble("no_of_ratings"),
                                            tot_rating = itemObj.getDouble("tot_rating"),
                                            my_rating = itemObj.getDouble("my_star_rating");
                                    String user_review = itemObj.getString("user_review"),
                                            added_by_name = itemObj.getString("added_by_name"),
                                            author_email_id = itemObj.getString("author_email_id"),
                                            module_name = itemObj.getString("module_name"),
                                            user_img = itemObj.getString("user_img");
                                    ItemData item = new ItemData(id, target_module, article_title, article_txt, hash_tags,
                                            article_img, article_audio, event_dt, article_lang, added_by, added_on,
                                            is_published, published_on, seen_by, is_deleted, is_active, no_of_ratings,
                                            calculateRating(no_of_ratings, tot_rating), tot_rating, my_rating, added_by_name,
                                            user_img, author_email_id, user_review, module_name);
                                    items.add(item);
                                }
                                // set the new data in the recycler view adapter
                                if (!isLoadingMore) {
                                    // The adapter is built only while isLoadingMore is still
                                    // false; after a scroll-triggered load has raised it,
                                    // responses only notify the existing adapter, which shares the
                                    // items list.
                                    adapter = new RachanakalRecyclerAdapter(items, context,
                                            new RachanakalRecyclerAdapter.OnTagClickListener() {
                                                @Override
                                                public void onTagClick(int position, String tag, LinearLayout linearLayout) {
                                                    // add all the tags in this article into the linear layout
                                                    addTagViews(tag, linearLayout);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnItemViewListener() {
                                                // Callback to action mapping: onItemView wires the
                                                // rating dialog, onRate the options menu, onOptions
                                                // the author profile, onRatingBar the ratings
                                                // screen, onOpen the audio player and onImageReady
                                                // the photo viewer.
                                                @Override
                                                public void onItemView(int position, View itemView) {
                                                    setRateListener(position, itemView);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnContentExpandListener() {
                                                @Override
                                                public void onContentExpand(int position,
                                                                            FrameLayout container,
                                                                            TextView contentTxt,
                                                                            TextView authorTxt, String contentStr, String authorStr) {
                                                    setDescriptionToggle(position, container,
                                                            contentTxt, authorTxt, contentStr, authorStr);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnOpenListener() {
                                                @Override
                                                public void onOpen(int position, ImageView preparingImageView) {
                                                    setPlayListener(position, preparingImageView);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnImageReadyListener() {
                                                @Override
                                                public void onImageReady(ImageView itemImageView) {
                                                    showPhotoDialog(itemImageView);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnRateListener() {
                                                @Override
                                                public void onRate(int position, ImageView rankImg) {
                                                    setMenuListener(position, rankImg);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnOptionsListener() {
                                                @Override
                                                public void onOptions(int position, View itemView) {
                                                    setAuthorListener(position, itemView);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnShareListener() {
                                                @Override
                                                public void onShare(int position, ImageView itemImageView, ImageView shareBtn) {
                                                    setShareListener(position, itemImageView, shareBtn);
                                                }
                                            },
                                            new RachanakalRecyclerAdapter.OnRatingBarListener() {
                                                @Override
                                                public void onRatingBar(int position, LinearLayout linearLayout) {
                                                    setArticleListener(position, linearLayout);
                                                }
                                            }
                                    );
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Appended rows appear through a full data-set notification on
                                    // the shared list.
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (context != null) {
                                    // On a non-success reply the hint switches to the
                                    // nothing-found text for the current search.
                                    updateSearchHint(getResources().getString(R.string.nothing_found_for));
                                }
                                // limit here is the method parameter, so the snackbar and the
                                // title reset only happen when the request was for page "0"; an
                                // empty later page leaves the list as it is.
                                if (Integer.parseInt(limit) == 0) {
                                    Snackbar.make(recyclerView,
                                                    context.getResources().getString(R.string.nothing_found) + " \uD83D\uDE41"
                                            , Snackbar.LENGTH_LONG)
                                            .setAction(getResources().getString(R.string.add_an_article),
                                                    view -> {
                                                        static_methods.startIfRegistered(
                                                                context, new Intent(context, AddArticleActivity.class),
                                                                true, false, false);
                                                    }).show();
                                    setTitle(R.string.rachanakal);
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error is only printed; the loading indicators were already
                            // hidden above.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or server errors show the Volley error text and clear both
                        // loading indicators, leaving items unchanged.
                        static_methods.showToast(context, volleyError.toString());
                        loadingProgress.setVisibility(View.GONE);
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("limit", limit);
                params.put("target_module", targetModule);
                params.put("ex_module", "Story series");
                params.put("search_string", searchString);
                params.put("item_id", itemId);
                params.put("myLang", static_methods.getPref(context,
                        "language", "en").toLowerCase());
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("asc_desc", sortOrder);
                params.put("user_id", static_methods.getPref(context,
                        "user_id", "0"));
                return params;
            }
        };

        // Set the retry policy with custom timeout and retry count
        int MY_SOCKET_TIMEOUT_MS = 10000; // 10 sec
        // A 10 second timeout with one retry; with the default backoff multiplier of 1 the retry
        // gets a 20 second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1, // Retry count set to 1
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager2.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fills a row's tag container from the hash_tags string. A string containing a space is split
     * on runs of whitespace, and each part becomes a bold-italic TextView inserted at index i, so
     * the split tags sit before any views the container already holds; a single tag is appended in
     * italic. The literal "null", which JSONObject.getString returns for a JSON null, adds
     * nothing.
     */
    private void addTagViews(String tag, LinearLayout linearLayout) {
        if (tag.contains(" ")) {
            String tagText = tag;
            // split the tags on whitespace
            String[] hashTags = tagText.split("\\s+");

            // Create TextViews for each hashtag
            for (int i = 0; i < hashTags.length; i++) {
                TextView hashTagTextView = new TextView(context);
                hashTagTextView.setTextColor(getResources().getColor(R.color.facebook));
                hashTagTextView.setText(hashTags[i] + " ");
                hashTagTextView.setTypeface(null, Typeface.BOLD_ITALIC);
                hashTagTextView.setOnClickListener(createTagClickListener(hashTagTextView));
                linearLayout.addView(hashTagTextView, i);
            }
        } else if (!tag.equalsIgnoreCase("null")) {
            TextView hashTagTextView = new TextView(context);
            hashTagTextView.setTextColor(getResources().getColor(R.color.facebook));
            hashTagTextView.setTypeface(null, Typeface.ITALIC);
            hashTagTextView.setText(tag);
            hashTagTextView.setOnClickListener(createTagClickListener(hashTagTextView));
            linearLayout.addView(hashTagTextView);

        }


    }

    /**
     * Clicking a tag searches for the tag view's exact text. Split tags carry the trailing space
     * added in addTagViews, so "#a " is what is sent as search_string.
     */
    private View.OnClickListener createTagClickListener(TextView tag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchString = tag.getText().toString();
                refreshList();
            }
        };
    }

    /**
     * Player and dialog views shared between showAudioDialog, which assigns them, and
     * prepareAudio, whose prepared callback updates them; only one audio dialog's views are held
     * at a time.
     */
    MediaPlayer mediaPlayer;
    ImageView startStopImageView, playPauseImageView, downloadImageView;
    ProgressBar audioProgressBar;
    TextView itemTitleText;
    /**
     * Request code shared by the download and share paths; onRequestPermissionsResult only reports
     * the outcome, so the user taps again to proceed.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1000;

    /**
     * Downloads at once when no permission is needed or it is already granted; otherwise it only
     * asks for the permission, and this tap does not download.
     */
    private void checkStoragePermission(int position) {
        // from Android 10 on, the public Downloads folder needs no storage permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);

        } else {
            downloadItem(position);
        }
    }

    /**
     * Only toasts the outcome for the storage request code; other codes are left to the superclass
     * handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a fresh MediaPlayer for the base URL plus the item's stored audio path, untrimmed,
     * and prepares it asynchronously. The prepared callback is delivered on the main thread after
     * the current call returns, which is why showAudioDialog can call this before it has looked up
     * the views that callback touches.
     */
    private void prepareAudio(int position) {
        mediaPlayer = new MediaPlayer();
        // below line is use to set the audio
        // stream type for our media player.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // below line is use to set our
        // url to our media player.
        try {
            mediaPlayer.setDataSource(static_methods.getBaseUrl(context) + items.get(position).getAudio());
            // below line is use to prepare
            // our media player asynchronously.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // If the data source cannot be set the toast is shown, but the prepared listener is
            // still attached and the dialog still opens.
            Toast.makeText(context, "Sorry, MP3 Not Found!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // at the time when media player is prepared
                // we are playing our audio.
                mediaPlayer.start();

                // at the same time we are changing the
                // image of our image view to pause image.
                audioProgressBar.setVisibility(View.GONE);
                // Play/pause and stop appear only now, so they cannot be pressed before the player
                // is playing.
                playPauseImageView.setVisibility(View.VISIBLE);
                playPauseImageView.setImageResource(R.drawable.ic_pause);
                startStopImageView.setImageResource(R.drawable.ic_stop);
                startStopImageView.setVisibility(View.VISIBLE);
                // The item title replaces the preparing text once playback starts.
                itemTitleText.setText(items.get(position).getTitle());
            }
        });
    }

    /**
     * Opens the player dialog and starts preparing the item's audio. The dialog cannot be
     * cancelled by back or an outside touch, so its close button is the way out, and it stops and
     * releases the player before dismissing.
     */
    private void showAudioDialog(int position) {
        if (context != null) {
            prepareAudio(position);
            Dialog audioDialog = new Dialog(context);
            audioDialog.setContentView(R.layout.mpd);
            audioDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            audioDialog.setCancelable(false);
            itemTitleText = audioDialog.findViewById(R.id.tv_item_title);
            itemTitleText.setText(getResources().getString(R.string.preparing_please_wait));
            downloadImageView = audioDialog.findViewById(R.id.imageView_download);
            startStopImageView = audioDialog.findViewById(R.id.start_stop_imageView);
            startStopImageView.setVisibility(View.GONE); // in order for this to show, audio must start playing first
            playPauseImageView = audioDialog.findViewById(R.id.play_pause_imageView);
            playPauseImageView.setVisibility(View.GONE); // in order for this to show, audio must start playing first
            audioProgressBar = audioDialog.findViewById(R.id.audio_progressBar);
            Button button = audioDialog.findViewById(R.id.btn_close_dialog);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // drop the audio mpd
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    audioDialog.dismiss();
                }
            });
            // Stop releases the player and shows a play icon. Tapping again with no player shows
            // the progress bar and prepares a new one, whose prepared callback brings the buttons
            // back.
            startStopImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playPauseImageView.setVisibility(View.GONE);
                    if (mediaPlayer == null) {
                        audioProgressBar.setVisibility(View.VISIBLE);
                        startStopImageView.setVisibility(View.GONE);
                        prepareAudio(position);
                    } else {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        startStopImageView.setImageResource(R.drawable.ic_play);
                    }

                }
            });
            // This button is hidden whenever the player has been released and shown again only
            // once it is prepared, so mediaPlayer is set whenever it can be tapped.
            playPauseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mediaPlayer.isPlaying()) {
                        playPauseImageView.setImageResource(R.drawable.ic_play);
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        playPauseImageView.setImageResource(R.drawable.ic_pause);
                    }
                }
            });
            // Download goes through the permission check for the same position as the player.
            downloadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkStoragePermission(position);
                }
            });

            audioDialog.show();
        }
    }

    /**
     * Attaches a click listener to the row image. Each tap opens a full-screen, transparent dialog
     * whose PhotoView shows the image's current drawable; the close button only dismisses it.
     */
    private void showPhotoDialog(ImageView itemImageView) {
        itemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog photoDialog = new Dialog(context);
                photoDialog.setContentView(R.layout.dlfpv);
                photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (photoDialog.getWindow() != null) {
                    photoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.sorry_failed_to_load), Toast.LENGTH_SHORT).show();
                }

                PhotoView photoView = photoDialog.findViewById(R.id.popUpPhotoView);
                photoView.setImageDrawable(itemImageView.getDrawable());
                photoDialog.show();
                ImageButton closeBtn = photoDialog.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // drop the poster photo
                        photoDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Tapping the given layout opens ARU with the item's id as "article_id", the same extra used
     * when the launch intent asks for the rating module.
     */
    private void setArticleListener(int position, LinearLayout linearLayout) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ARU.class);
                intent.putExtra("article_id", items.get(position).getItemId());
                startActivity(intent);
            }
        });
    }

    /**
     * Tapping the row view opens ActivityUser with the author id from getAddedBy as "user_id".
     */
    private void setAuthorListener(int position, View itemView) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityUser.class);
                intent.putExtra("user_id", items.get(position).getAddedBy());
                startActivity(intent);
            }
        });
    }

    /**
     * Turns a rating count and a star total into an average out of five, rounded to one decimal.
     * For example, 3 ratings totalling 10 give 10 / 15 * 5 = 3.333..., times 10 is 33.33, rounded
     * to 33, divided back to 3.3. With no ratings, 0 / 0 is NaN and Math.round of NaN is 0, so the
     * result is 0.0.
     */
    private double calculateRating(double no_of_ratings, double tot_rating) {
        double noOfDivisions = no_of_ratings * 5; // highest possible total of all ratings
        double myFraction = (tot_rating / noOfDivisions) * 5; // for e.g., 10/20 * 5 = 2.5 stars
        double precision = 10;
        return Math.round(myFraction * precision) / precision; // rounded to one decimal place
    }

    /**
     * Tapping the row view opens the rating dialog for that position.
     */
    private void setRateListener(int position, View itemView) {
        // rate it dialog
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog(position);
            }
        });
    }

    /**
     * Tapping the play image opens the audio dialog for that position.
     */
    private void setPlayListener(int position, ImageView startPlayerBtn) {
        // on clicking this item to open it:
        startPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAudioDialog(position); // audio dialog
            }
        });
    }

    /**
     * Builds the three-dot popup for a row on each tap, hiding actions according to ownership and
     * rating state.
     */
    private void setMenuListener(int position, ImageView moreItemsBtn) {
        // when user clicks on 3 dots to see more options, e.g., delete, edit etc.
        moreItemsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyPopupMenu);
                PopupMenu popupMenu = new PopupMenu(ctw, moreItemsBtn);
                // The menu is inflated fresh on each tap, so visibility changes made for one row
                // never carry over to another.
                popupMenu.inflate(R.menu.master_item_menu);

                // check if the article belongs to me, so I can edit or delete
                if (static_methods.getPref(context, "user_id", "0").equals(
                        items.get(position).getAddedBy()) &&
                        !static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("No")) {
                    // hide the report button, as I won't report my own
                    popupMenu.getMenu().findItem(R.id.action_report).setVisible(false);
                    // An article counts as the user's own when the saved user_id equals getAddedBy
                    // and is_registered is anything but "No"; for own articles the contact-author
                    // entry is hidden along with report.
                    popupMenu.getMenu().findItem(R.id.action_contact_author).setVisible(false);
                } else {
                    // hide the edit/delete button, as it's not mine
                    popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.action_edit).setVisible(false);
                }

                // check if I have given the article any star rating, as I may delete it
                if (items.get(position).getUserRating() == 0) {
                    // i haven't given any rating, so hide the delete rating button
                    popupMenu.getMenu().findItem(R.id.action_del_my_rating).setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Every branch returns false after acting.
                        switch (menuItem.getItemId()) {
                            case R.id.action_contact_author:
                                // An address of five characters or fewer after trimming counts as
                                // missing; otherwise static_methods.sendEmail gets the address and
                                // a subject built from the app name, module name and trimmed
                                // title.
                                if (items.get(position).getAuthorEmail().trim().length() > 5) {
                                    static_methods.sendEmail(RachanakalActivity.this,
                                            items.get(position).getAuthorEmail().trim(),
                                            getResources().getString(R.string.app_name) +
                                                    " App (" + items.get(position).getModuleName() + ": " + items.get(position).getTitle().trim() +
                                                    ")", "");
                                } else {
                                    Toast.makeText(context, "Sorry, E-Mail ID not available!", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.action_edit:
                                // edit the article
                                editItem(position);
                                break;
                            case R.id.action_delete:
                                // delete the article
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // Deletion needs a Yes on a confirmation dialog; Cancel only
                                // closes it.
                                builder.setMessage(getResources().getString(R.string.are_you_sure_to_del))
                                        .setCancelable(true)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                deleteItem(position);
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.show();
                                break;
                            // Removing a rating sends 0 with an empty review through the same
                            // endpoint as a new rating; the entry is offered only when the user's
                            // rating is non-zero.
                            case R.id.action_del_my_rating:
                                // delete my star rating
                                submitRating(position, 0, "");
                                break;
                            case R.id.action_report:
                                // report the article
                                showReportDialog(position);
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Posts a star rating and review for the item at position. The reply's message is always
     * toasted, and when it contains "successfully" the item's average, count, own rating and
     * review are updated from rating_array and the list is redrawn.
     */
    private void submitRating(final int position, final float rating, final String review) {
        loadingProgress.setVisibility(View.VISIBLE);
        String url = static_methods.getApiUrl(context) + "api_rachanakal/rate_this_item.php";
        Request request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProgress.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getString("message").contains("successfully")) {
                                // only the first entry of the array is used
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("rating_array"));
                                JSONObject ratingObj = new JSONObject(jsonArray.getString(0));
                                double tot_rating = ratingObj.getDouble("tot_rating");
                                double no_of_ratings = ratingObj.getDouble("no_of_ratings");
                                // Example: a returned total of 14 over 4 ratings gives 14 / 20 * 5
                                // = 3.5.
                                double avg_rating = calculateRating(no_of_ratings, tot_rating);
                                // update the items array
                                items.get(position).setRating(avg_rating);
                                items.get(position).setNoOfRatings(no_of_ratings);
                                // The rating sent, not a server value, becomes the user's own
                                // rating; sending 0 is what hides the remove-rating entry
                                // afterwards.
                                items.get(position).setMyRating(rating);
                                items.get(position).setUserReview(review);
                                // update the adapter
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Any parse failure leaves the item unchanged and is only printed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProgress.setVisibility(View.GONE);
                // Errors hide the progress bar and show the Volley error message.
                static_methods.showToast(context, error.getMessage());
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("star_rating", String.valueOf(rating));
                params.put("user_review", review);
                // item_id and rated_by are read when the request is sent, so position must still
                // point at the same item by then; rated_by falls back to "0" when no user id is
                // saved.
                params.put("item_id", String.valueOf(items.get(position).getItemId()));
                params.put("rated_by", static_methods.getPref(context, "user_id", "0"));
                return params;
            }
        };
        // set the custom timeout
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // time in milliseconds after which request will timeout
                1, // maximum number of retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT // multiplier for timeout
        ));
        VolleyManager2.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Rating is guarded by two saved preferences. Without a verified phone it opens
     * PhoneAuthActivity, and without registration it opens RegistrationActivity; only after both
     * checks does it show the rating dialog.
     */
    private void showRatingDialog(final int position) {
        if (static_methods.getPref(context, "phone_number", "phone_not_verified")
                .equalsIgnoreCase("phone_not_verified")) {
            Toast.makeText(context, getResources().getString(R.string.pls_reg),
                    Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, PhoneAuthActivity.class));
        } else if (static_methods.getPref(context, "is_registered", "No")
                .equalsIgnoreCase("No")) {
            startActivity(new Intent(context, RegistrationActivity.class));
            Toast.makeText(context, getResources().getString(R.string.pls_update_profile),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (context != null) {
                Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.rd);
                dialog.setCancelable(true);

                // get the dialog RatingBar reviewEt and submitBtn etc. Call made on dialog, not on context
                RatingBar ratingBar = dialog.findViewById(R.id.dialog_ratingbar);
                EditText reviewEt = dialog.findViewById(R.id.et_review);
                // The bar starts at the item's getRating value, which submitRating replaces with
                // the recomputed average. The review box is filled unless the stored review is the
                // string "null".
                ratingBar.setRating((float) items.get(position).getRating());
                if (!items.get(position).getUserReview().equalsIgnoreCase("null")) {
                    reviewEt.setText(items.get(position).getUserReview());
                    reviewEt.requestFocus(items.get(position).getUserReview().length());
                }
                TextView title = dialog.findViewById(R.id.rank_dialog_text1);
                title.setText(items.get(position).getTitle()); // set the title

                // get the submit button
                Button submitButton = dialog.findViewById(R.id.rank_dialog_button);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A zero rating is refused, so a rating can only be removed through the
                        // menu entry that sends 0 directly.
                        if (!(ratingBar.getRating() == 0.0)) {
                            submitRating(position, ratingBar.getRating(), reviewEt.getText().toString().trim());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, "Please select a star", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    // Function to show report dialog
    private void showReportDialog(final int position) {
        // Uses the same phone and registration checks as showRatingDialog, except that no toast
        // goes with the phone verification redirect.
        if (static_methods.getPref(context, "phone_number", "phone_not_verified")
                .equalsIgnoreCase("phone_not_verified")) {
            context.startActivity(new Intent(context, PhoneAuthActivity.class));
        } else if (static_methods.getPref(context, "is_registered", "No")
                .equalsIgnoreCase("No")) {
            context.startActivity(new Intent(context, RegistrationActivity.class));
            Toast.makeText(context, context.getResources().getString(R.string.pls_update_profile),
                    Toast.LENGTH_SHORT).show();
        } else {
            // code for number verified members starts here

            // Inflate the dialog layout
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.riadl);
            dialog.setCancelable(true);

            TextView tvTitle = dialog.findViewById(R.id.title);
            tvTitle.setText("Report: " + items.get(position).getTitle());

            // Reference dialog views
            final EditText etDetails = dialog.findViewById(R.id.et_details);
            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            Button btnReport = dialog.findViewById(R.id.btn_report);

            // Setup Spinner for report problems
            final Spinner spinner = dialog.findViewById(R.id.spinner_report);
            // Index 0 of reportProblems is the prompt text, which the report button refuses.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, reportProblems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

//clicking cancel button
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
// clicking report button
            btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the prompt line, so a real problem has to be chosen.
                    if (spinner.getSelectedItemPosition() == 0) {
                        static_methods.showColoredSnackbar(context, spinner, "Please select a problem", 0);
                        return;
                    }
                    String details = etDetails.getText().toString();
                    // The length check runs before trimming, so "abcd" is refused, while four
                    // spaces followed by "a" passes and is sent trimmed as "a".
                    if (details.length() < 5) {
                        static_methods.showColoredSnackbar(context, etDetails, "Please enter details", 0);
                        etDetails.requestFocus();
                        return;
                    }

                    // Report the item
                    submitReport(position, spinner.getSelectedItem().toString().trim(), details.trim());
                    dialog.dismiss();
                }
            });

            // Show dialog and open spinner
            dialog.show();
            // The dropdown opens right after the dialog appears, so the user starts with the
            // problem choice.
            spinner.performClick();
        }
    }


    /**
     * Posts the chosen problem and details for the item. The raw reply text is shown in the
     * thank-you dialog, and if it contains "removed" the row at position is dropped from items.
     */
    private void submitReport(final int position, final String problemSpinner, final String detailsTxt) {
        loadingProgress.setVisibility(View.VISIBLE);
        String url = static_methods.getApiUrl(context) + "api_rachanakal/report_this_item.php";
        Request request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProgress.setVisibility(View.GONE);
                        static_methods.showTwoButtonDialog(context, "Thank you", response.trim(), "Okay", "", "");
                        if (response.contains("removed")) {
                            // position was fixed when the menu was opened, so it refers to the
                            // reported row only while items has not changed in between.
                            items.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProgress.setVisibility(View.GONE);
                // show volley error message
                static_methods.showToast(context, error.toString());
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("problem", problemSpinner);
                params.put("problem_details", detailsTxt);
                params.put("item_id", String.valueOf(items.get(position).getItemId()));
                params.put("reported_by", static_methods.getPref(context, "user_id", "0"));
                // The language falls back to "ML" here, unlike the "en" default used for myLang in
                // fetchItems.
                params.put("user_lang", static_methods.getPref(context, "language", "ML"));
                return params;
            }
        };
// set the custom timeout
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, // time in milliseconds after which request will timeout
                1, // maximum number of retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT // multiplier for timeout
        ));
        VolleyManager2.getInstance(context).addToRequestQueue(request);
    }

    // Function to open the editor to edit the item
    private void editItem(final int position) {
        // Opens the editor only when the saved user_id matches the author, ignoring case, and
        // is_registered equals "Yes"; otherwise nothing happens. The id, module, module name,
        // title, content, stored image and audio paths, and hashtags are passed as extras.
        if (items.get(position).getAddedBy().equalsIgnoreCase(static_methods.getPref(context, "user_id", ""))
                && (static_methods.getPref(context, "is_registered", "")
                .equalsIgnoreCase("Yes"))) {
            Intent intent = new Intent(context, AddArticleActivity.class);
            intent.putExtra("article_id", items.get(position).getItemId());
            intent.putExtra("module", items.get(position).getTargetModule());
            intent.putExtra("module_name", items.get(position).getModuleName());
            intent.putExtra("title", items.get(position).getTitle());
            intent.putExtra("content", items.get(position).getContent());
            intent.putExtra("image", items.get(position).getImage());
            intent.putExtra("audio", items.get(position).getAudio());
            intent.putExtra("hashtag", items.get(position).getHashTag());
            startActivity(intent);
        }
    }

    /**
     * Makes the whole text container switch this row between full and shortened text.
     */
    private void setDescriptionToggle(final int position, FrameLayout container,
                                      TextView contentTxt, TextView authorTxt,
                                      String contentStr, String authorStr) {
        container.setOnClickListener(view -> toggleDescription(position, contentStr,
                authorStr, contentTxt, authorTxt));
    }

    /**
     * The item's expanded flag in items decides the direction. Expanding shows the module name, a
     * colon and the full content, plus the full author text followed by the show-less string.
     * Collapsing cuts content to 100 and author text to 150 characters, trims them and appends
     * read-more; text at or under its limit keeps what expanding set. For example, 250 characters
     * of content collapse to the first 100.
     */
    private void toggleDescription(final int position, String contentString, String authorStr,
                                   TextView contentTxt, TextView authorTxt) {
        // Expand or collapse the texts of this item
        final int MAX_SUMMARY_LENGTH = 150;
        final int MAX_CONTENT_LENGTH = 100;
        if (!items.get(position).isExpanded()) {
            items.get(position).setExpanded(true);
            // Show the full text followed by "Show less"
            authorTxt.setText(authorStr +
                    getResources().getString(R.string.show_less));
            contentTxt.setText(items.get(position).getModuleName() + ": " + contentString);
        } else {
            items.get(position).setExpanded(false);
            // Shorten the texts again, followed by "Read more"
            if (contentString.length() > MAX_CONTENT_LENGTH) {
                String summaryContentString = contentString.substring(0, MAX_CONTENT_LENGTH).trim();
                contentTxt.setText(summaryContentString +
                        getResources().getString(R.string.read_more));
            }
            if (authorStr.length() > MAX_SUMMARY_LENGTH) {
                String summaryAuthorString = authorStr.substring(0, MAX_SUMMARY_LENGTH).trim();
                authorTxt.setText(summaryAuthorString +
                        getResources().getString(R.string.read_more));
            }

            // Scroll the RecyclerView back to the item
            if (recyclerView.getLayoutManager() != null) {
                // Collapsing scrolls the list so this row comes back into view.
                recyclerView.getLayoutManager().scrollToPosition(position);
            }
        }
    }

    // Function to delete the item
    private void deleteItem(final int position) {
        // Posts the item id and user id to the delete endpoint. The reply text is toasted, and the
        // row is removed from items only if it contains "deleted". No retry policy is set here, so
        // Volley's default applies.
        loadingProgress.setVisibility(View.VISIBLE);
        String url = static_methods.getApiUrl(context) + "api_rachanakal/delete_this_item.php";
        Request request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProgress.setVisibility(View.GONE);
                        Toast.makeText(context, response.trim(), Toast.LENGTH_SHORT).show();
                        if (response.contains("deleted")) {
                            items.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProgress.setVisibility(View.GONE);
                // show volley error message
                static_methods.showToast(context, error.toString());
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("item_id", String.valueOf(items.get(position).getItemId()));
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                return params;
            }
        };
        VolleyManager2.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Swipe, search, tag clicks, sort and back all reset through here: the shared list is cleared,
     * paging is re-enabled, the list is redrawn and page "0" is requested. The limit field is left
     * as it was until the reply overwrites it.
     */
    private void refreshList() {
        // refresh the recycler view
        items.clear(); // clear the array
        hasMoreData = true; // a new first page may be followed by more pages
        if (adapter != null) {
            // The adapter exists only after the first successful response, hence the null check.
            adapter.notifyDataSetChanged();
        }
        fetchItems("0");
    }

    // function to show the hint text regarding search
    private void updateSearchHint(String txt) {
        // For example, a search for "#a" shows the given prefix followed by "#a"; with no search
        // the hint is hidden.
        if (!searchString.equals("")) {
            String hintTxt = txt + searchString;
            searchHintText.setText(hintTxt);
            searchHintText.setVisibility(View.VISIBLE);
        } else {
            searchHintText.setVisibility(View.GONE);
        }
    }

    // Function to set the share button action
    private void setShareListener(int position, ImageView itemImgView, ImageView shareBtn) {
        // Shares the title, app name and store link, content, and courtesy line with the author
        // name, attaching the row image when the view holds a drawable.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String text_to_share = items.get(position).getTitle().trim()
                            + "\n[" + getResources().getString(R.string.app_name) +
                            " app: " + getResources().getString(R.string.playstore_app_link) + "]\n"
                            + items.get(position).getContent().trim() + "\n\n" +
                            getResources().getString(R.string.courtesy) + ": " + items.get(position).getAddedByName().trim();

                    itemImgView.invalidate();
                    // A drawable that is not a BitmapDrawable throws here and ends in the catch
                    // below as a toast.
                    BitmapDrawable drawable = (BitmapDrawable) itemImgView.getDrawable();

// Only proceed if the drawable is not null
                    if (drawable != null) {
                        // From Android 10 the image is shared straight away; below that, a missing
                        // storage permission only triggers the request, and nothing is shared on
                        // that tap.
                        final int SDK_INT = Build.VERSION.SDK_INT;

                        if (SDK_INT >= Build.VERSION_CODES.Q) {
                            Bitmap bitmap = drawable.getBitmap();
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_TEXT, text_to_share);
                            // static_methods.saveBitmapForShare supplies the stream extra from the
                            // bitmap.
                            share.putExtra(Intent.EXTRA_STREAM, static_methods.saveBitmapForShare(RachanakalActivity.this,
                                    bitmap));
                            startActivity(Intent.createChooser(share,
                                    "Share: " + items.get(position).getTitle()));

                        } else {
                            // below Android Q the storage permission is needed first
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_DENIED) {
                                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                requestPermissions(permissions, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                            } else {
                                Bitmap bitmap = drawable.getBitmap();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                share.putExtra(Intent.EXTRA_TEXT, text_to_share);
                                share.putExtra(Intent.EXTRA_STREAM, static_methods.saveBitmapForShare(RachanakalActivity.this,
                                        bitmap));
                                startActivity(Intent.createChooser(share,
                                        "Share: " + items.get(position).getTitle()));
                            }
                        }
                    } else {
                        // Handle the case when drawable is null
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // Without an image the share is plain text only.
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, text_to_share);
                        startActivity(Intent.createChooser(share,
                                "Share: " + items.get(position).getTitle()));
                    }
                } catch (Exception e) {
                    // Any failure while building the share is shown as a toast with the exception
                    // message.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Clears and re-inflates the search menu, then wires the SearchView. Submitting stores the
     * query and runs refreshList through showAdThen; closing the view clears the query and
     * reloads.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // clear the menu first...
        menu.clear();
        getMenuInflater().inflate(R.menu.search_menu_rachanakal, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // searchView stays null until the menu is created, which is why the back and up handlers
        // check it.
        searchView = (SearchView) item.getActionView();

        searchView.setSubmitButtonEnabled(true);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // this is the value entered by user, go search this
                searchString = s;
                // The refresh is wrapped as a Task2, so it runs after the interstitial closes or
                // fails, or at once when none is loaded.
                Task2 task = () -> refreshList();
                showAdThen(task);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does not search; only submit does.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchString = "";
                refreshList();
                // Returning false lets the SearchView also perform its normal collapse.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Profile opens ActivityUser through startIfRegistered. The sort item flips sortOrder and
     * reloads from page "0"; the default "DESC" is shown as newest first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.my_profile:
                Intent intent = new Intent(context, ActivityUser.class);
                static_methods.startIfRegistered(context, intent, true, false, false);
                return true;
            case R.id.action_asc_desc:
                if (sortOrder.equals("ASC")) {
                    sortOrder = "DESC";
                    Toast.makeText(context, "Showing newest first", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Showing oldest first", Toast.LENGTH_SHORT).show();
                    sortOrder = "ASC";
                }
                refreshList();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Swipe-to-refresh restarts from page "0"; the fetch's response or error handler turns the
     * spinner off.
     */
    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Up behaves like back for an open search or a set search string; otherwise it starts
     * MainActivity before finishing, while back only finishes.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
            searchString = "";
            refreshList();
        } else if (!searchString.equals("")) {
            searchString = "";
            refreshList();
        } else {
            startActivity(new Intent(this,
                    MainActivity.class));
            finish();
        }
        return true;
    }

    /**
     * Releases the banner's resources before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        // release the banner ad
        if (bannerAd != null)
            bannerAd.destroy();
        super.onDestroy();
    }
}
