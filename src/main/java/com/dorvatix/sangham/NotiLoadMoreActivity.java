/*
 * Shows a paged list of server notifications and also handles a push notification being opened. In
 * onCreate the intent extras are read first. Depending on the module value, another screen may be
 * started on top, and the list still loads underneath. loadNotifications posts an offset
 * (minValue). The first response builds the adapter, and later responses from onLoadMore append to
 * it. The scroll listener uses totalItems and loadedCount to choose between paging and an
 * interstitial ad. search_data swaps the RecyclerView for a ListView of results, and searchActive
 * tells the back handler to swap them back.
 */
package com.dorvatix.sangham;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dorvatix.sangham.blood_bank.MyDonations;
import com.dorvatix.sangham.blood_bank.MyRequests;
import com.dorvatix.sangham.blood_bank.PhoneAuthActivity;
import com.dorvatix.sangham.blood_bank.RegistrationActivity;
import com.dorvatix.sangham.blood_bank.SearchActivity;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.photogallery.PhotogalleryList;
import com.dorvatix.sangham.rachanakal.RachanakalActivity;

import app.data.DetailItem;
import app.data.DetailItemWithContext;
import app.data.LoadMoreListener;
import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's LoadMoreListener: the adapter receives this activity, and onLoadMore
 * requests the next page.
 */
public class NotiLoadMoreActivity extends AppCompatActivity implements LoadMoreListener {
    // Banner Ad
    AdView bannerAd;
    /**
     * Holds at most one loaded interstitial. It is null until a load succeeds and is reset to null
     * after the ad is dismissed or fails to show, so showInterstitialAd skips showing when nothing
     * is ready.
     */
    InterstitialAd interstitialAd;
    private ArrayList itemList;
    private NotificationAdapter notificationAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ProgressBar  progressBar;
    ImageView reloadImage;
    LinearLayout errorLayout;
    TextView searchStringText;
    /**
     * Both URLs are rebuilt at the start of every loadNotifications call. search_data depends on
     * searchUrl, which is set by the first load in onCreate before any search can be submitted.
     */
    private String notificationsUrl,searchUrl,notificationTitle,notificationId,module,targetItem;
    private Context context;
    private ListView searchListView;
    private TextView errorText;
    /**
     * Always this activity. It is passed to each new NotificationAdapter so the adapter can call
     * back into onLoadMore.
     */
    private LoadMoreListener loadMoreListener;
    MenuItem badgeMenuItem;
    Button badgeButton;
    /**
     * message holds the body of the notification that opened this screen. It is used for the
     * rachanakal extras and the update-notice checks.
     */
    String searchQuery = "", message = "";
    /**
     * totalItems comes from the server's tot_item. loadedCount sums the items received across
     * pages. minValue is the offset sent as min_val. searchActive is 1 while search results
     * replace the list.
     */
    int totalItems = 0, minValue = 0, loadedCount = 0, searchActive = 0;
    final int pageSize = 10;
    /**
     * getWhat stays "0" unless the intent carries a get_what longer than 4 characters. It is sent
     * on every list request as get_what.
     */
    String language,getWhat = "0";
    Intent secondIntent;
    /**
     * Holds the first visible position at which the last interstitial was shown, so the next ad
     * needs 10 more positions of scrolling.
     */
    int lastLoadPosition = 0;  // Track position where ad was last shown
    /**
     * Static helper that empties the given RelativeLayout and refills it with an image and a bold,
     * centred message. The message is the unable_to_load string with errMsg on the line below it.
     * It uses only the passed context and layout, so it does not touch this activity's fields.
     */
    public static void error_msg(Context context,RelativeLayout pLyout,String errMsg) {
        pLyout.removeAllViews();
        TextView errMsgDetails;
        ImageView errMsgImg,reloadImg;

        // ------------------------------------------
        // Create an ImageView programmatically
        errMsgImg = new ImageView(context);
        errMsgImg.setId(View.generateViewId());
        errMsgImg.setImageResource(R.drawable.ic_sad_face_in_round);

        // Set up layout parameters for the ImageView
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // ------------------------------------------
        // Create a TextView programmatically
        errMsgDetails = new TextView(context);
        // A generated id is needed because the image's ABOVE rule and the BELOW rules refer to the
        // message view by id.
        errMsgDetails.setId(View.generateViewId());
        // Set up layout parameters for the TextView
        RelativeLayout.LayoutParams tv1Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        tv1Params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Set margins
        tv1Params.setMargins(20, 0, 20, 0);
        errMsgDetails.setLayoutParams(tv1Params);
        errMsgDetails.setGravity(Gravity.CENTER);
        tv1Params.addRule(RelativeLayout.BELOW, errMsgDetails.getId());
        String customText = context.getResources().getString(R.string.unable_to_load);
        errMsgDetails.setText(customText + "\n" + errMsg);
        errMsgDetails.setTypeface(null, Typeface.BOLD);

        // Aligning the ImageView to the top and the TextView below it
        imgParams.addRule(RelativeLayout.ABOVE, errMsgDetails.getId());

        // ------------------------------------
        reloadImg = new ImageView(context);
        reloadImg.setImageResource(R.drawable.ic_reload);
        RelativeLayout.LayoutParams tv3Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        tv3Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Aligning the reload image just below the message TextView
        tv3Params.addRule(RelativeLayout.BELOW, errMsgDetails.getId());

        // The image is laid out above the message through the ABOVE rule set earlier, which is why
        // the message needs its id before these views are added.
        pLyout.addView(errMsgImg,imgParams);
        pLyout.addView(errMsgDetails,tv1Params);

    }
    /**
     * Runs before onCreate. It wraps the base context in one built for the language saved in
     * "MyPrefsFile" (default "en"), so resources resolve in that language before any layout is
     * inflated.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        SharedPreferences sharedPref = newBase.getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE);
        String currentLanguageCode = sharedPref.getString("language", "en");
        Context newContext = static_methods.createLocaleContext(newBase, currentLanguageCode);
        super.attachBaseContext(newContext);
    }

    /**
     * Every way this activity finishes plays the reverse slide animation, including finishes
     * triggered by the system or by other code.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String current_lang = static_methods.getPref(this, "language", "ml").toLowerCase();
        static_methods.createLocaleContext(this, current_lang);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_load_more);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        this.context = NotiLoadMoreActivity.this;
        // The Mobile Ads SDK is initialised before the first interstitial load and the banner
        // request that follow.
        MobileAds.initialize(this);

        loadInterstitialAd();
        // The default here is upper-case "ML". This value is compared with "HI" in search_data and
        // sent as the language parameter in both requests.
        language = static_methods.getPref(context,"language","ML");
        setTitle(R.string.noti);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_noti);
        searchListView = (ListView) findViewById(R.id.lv_search_view);
        searchStringText = (TextView) findViewById(R.id.tv_search_string);
        errorLayout = (LinearLayout) findViewById(R.id.ll_err_msg);
        errorText = (TextView) findViewById(R.id.tv_err);
        reloadImage = (ImageView) findViewById(R.id.img_reload);
        // The search list is made visible here, but loadNotifications hides it again straight
        // away. It only reappears after a successful search.
        searchListView.setVisibility(View.VISIBLE);
        searchStringText.setVisibility(View.GONE);

        bannerAd = findViewById(R.id.bannerAd_seven);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        bannerAd.setVisibility(View.VISIBLE);

        // After a banner ad is closed, a new banner request is made so the slot keeps showing an
        // ad.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            }
        });

        loadMoreListener = this;
        itemList = new ArrayList();
        // Created once and reused by the onCreate module branches that open ActivitySecond, each
        // of which sets a different "module" extra.
        secondIntent = new Intent(this, ActivitySecond.class);

        // A get_what longer than 4 characters marks a category view: it becomes the title and the
        // request filter. For example, "0" (length 1) or a missing value takes the else branch,
        // which treats the extras as a push notification payload.
        if(getIntent().getExtras()!=null) {
            getWhat = getIntent().getStringExtra("get_what");
            if(getWhat != null && getWhat.length() > 4)  {
                setTitle(getWhat);
            }else {
                getWhat = "0";
                notificationTitle = getIntent().getExtras().getString("title");
                notificationId = getIntent().getExtras().getString("id");
                module = getIntent().getExtras().getString("module");
                targetItem = getIntent().getExtras().getString("target_item");
                message = getIntent().getExtras().getString("body");
                // Payloads without "id" are read from the alternative keys "n_id" and "message"
                // instead.
                if (notificationId == null) {
                    notificationId = getIntent().getExtras().getString("n_id");
                    message = getIntent().getExtras().getString("message");
                }
                // Each matched module starts its target screen on top of this one. This activity
                // stays in the back stack and still loads its list below.
                if (module != null && !module.equalsIgnoreCase("")) {
                    if (module.equalsIgnoreCase("rss_ganageethangal")) {
                        secondIntent.putExtra("module", "geetha");
                        startActivity(secondIntent);
                    } else if (module.equalsIgnoreCase("rss_subhashitham")) {
                        secondIntent.putExtra("module", "subha");
                        startActivity(secondIntent);
                    } else if (module.equalsIgnoreCase("rss_amrithavachanam")) {
                        secondIntent.putExtra("module", "amritha");
                        startActivity(secondIntent);
                    } else if (module.equalsIgnoreCase("rss_sthothrasurabhi")) {
                        secondIntent.putExtra("module", "surabhi");
                        startActivity(secondIntent);
                    } else if (module.equalsIgnoreCase("rss_kadhakal")) {
                        secondIntent.putExtra("module", "kadha");
                        startActivity(secondIntent);
                    } else if (module.equalsIgnoreCase("rss_photogallery")) {
                        Intent i = new Intent(this, PhotogalleryList.class);
                        startActivity(i);
                    } else if (module.equalsIgnoreCase("rss_videolist")) {
                        Intent i = new Intent(this, ActivityVideoPlayList.class);
                        startActivity(i);
                    } else if (module.equalsIgnoreCase("rss_prasnothari")) {
                        // The quiz module shows a dialog over this screen rather than starting a
                        // new activity, using targetItem as the quiz item.
                        com.dorvatix.sangham.QuizActivity.quiz_alert(NotiLoadMoreActivity.this, targetItem, language);
                    } else if (module.equalsIgnoreCase("bb_bgp_requests")) {
                        Intent i = new Intent(this, MyDonations.class);
                        startActivity(i);
                    } else if (module.equalsIgnoreCase("bb_bgp_resp")) {
                        Intent i = new Intent(this, MyRequests.class);
                        startActivity(i);
                    } else if (module.equalsIgnoreCase("rss_blood_bank")) {
                        // Registered users go to SearchActivity with targetItem. Otherwise, users
                        // without a verified phone go to PhoneAuthActivity, and the rest go to
                        // RegistrationActivity.
                        if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("Yes")) {
                            Intent i = new Intent(context, SearchActivity.class);
                            i.putExtra("mUserid", targetItem);
                            startActivity(i);
                        } else {
                            if (static_methods.getPref(context, "phone_number", "phone_not_verified").equals("phone_not_verified")) {
                                Intent i = new Intent(context, PhoneAuthActivity.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(context, RegistrationActivity.class);
                                startActivity(i);
                            }
                        }
                    } else if (module.startsWith("rss_rachanakal")) {
                        Intent in = new Intent(this, RachanakalActivity.class);
                        in.putExtra("id", targetItem);
                        in.putExtra("caption", notificationTitle);
                        in.putExtra("message", message);
                        in.putExtra("module", module);
                        startActivity(in);
                    } else {
                        // A module containing a URL is treated as an update notice. Only a title
                        // of "Mandatory update" or "update required" whose message contains
                        // "highly recommended" saves the update flag, its details and the URL as
                        // base_url. Every other case saves the flag as "false" before
                        // checkMandatoryUpdate reads it.
                        if (module.contains("http://") || module.contains("https://")) {
                            if (notificationTitle.equalsIgnoreCase("Mandatory update") || notificationTitle.equalsIgnoreCase("update required")) {
                                if (message.toLowerCase().contains("highly recommended")) {
                                    static_methods.savePref(context, "very_imp_update", "true");
                                    static_methods.savePref(context, "very_imp_update_title", notificationTitle);
                                    static_methods.savePref(context, "very_imp_update_msg", message);
                                    static_methods.savePref(context, "very_imp_update_ver_code", targetItem);
                                    static_methods.savePref(context, "base_url", module);
                                }else {
                                    static_methods.savePref(context, "very_imp_update", "false");
                                }
                            } else {
                                static_methods.savePref(context, "very_imp_update", "false");
                            }
                            static_methods.checkMandatoryUpdate(context);
                        }else {
                            Intent i = new Intent(this, NotificationDView.class);
                            i.putExtra("dNid", notificationId);
                            startActivity(i);
                        }
                    }
                } else {
                    Intent i = new Intent(this, NotificationDView.class);
                    i.putExtra("dNid", notificationId);
                    startActivity(i);
                }
            }
        }

        // Paging and ads are driven only by downward scrolls that reach exactly the second-to-last
        // row. For example, with 12 rows this happens when position 10 is the last visible one.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (dy > 0) { // Scrolling down
                    if (layoutManager.findLastVisibleItemPosition() == notificationAdapter.getItemCount() - 2) {
                        // While fewer items have arrived than the server's total, the adapter is
                        // asked for more. Once everything is loaded, the same trigger shows ads
                        // instead.
                        if (loadedCount < totalItems) {
                            notificationAdapter.loadMore();
                        } else {
                            // Fetch current visible position
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            // Show an ad after every 10 more items scrolled past
                            if (firstVisibleItemPosition >= lastLoadPosition + 10) {
                                // With lastLoadPosition 0, an ad shows once the first visible
                                // position reaches 10. The value then becomes 10, so the next ad
                                // needs position 20 or beyond.
                                showInterstitialAd();
                                lastLoadPosition = firstVisibleItemPosition;  // Update last load position
                            }
                        }
                    }
                }
            }
        });


        // The first page is always a refresh, so the adapter and layout manager are created from
        // its response. minValue is still 0 here.
        loadNotifications(true,getWhat);
        // Tapping the error layout repeats the load as a refresh, which builds a new adapter from
        // the response.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotifications(true,getWhat);
            }
        });
        static_methods.checkMandatoryUpdate(context);

        // Back first closes search results by restoring the list and clearing searchActive.
        // Otherwise it starts ActivityMore as a new task that clears the current one, rather than
        // returning to whatever opened this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // This handles the actual back button press
                if (searchActive == 1){
                    searchListView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    searchActive = 0;
                    searchStringText.setVisibility(View.GONE);
                } else {
                    Intent i = new Intent(context, ActivityMore.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        });

    }
    /**
     * Reuses the shared notification menu, hides its copy, share, report and saved-quotes items,
     * and wires the blood-bank badge and the search box.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification_menu, menu);

        // Hide the options not used on this screen
        MenuItem itemVirusReport = menu.findItem(R.id.noti_report);
        MenuItem copyText = menu.findItem(R.id.copy_text);
        MenuItem shareText = menu.findItem(R.id.noti_share_text);
        MenuItem saveQuotes = menu.findItem(R.id.saved_quotes);
        // The badge is only available once the menu exists, so handleResponse checks badgeMenuItem
        // for null when a response arrives before the menu is created.
        badgeMenuItem = menu.findItem(R.id.bb_badge);
        badgeButton = menu.findItem(R.id.bb_badge).getActionView().findViewById(R.id.notif_count);
        badgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NotiLoadMoreActivity.this, MyDonations.class);
                startActivity(i);
            }
        });
        itemVirusReport.setVisible(false);
        copyText.setVisible(false);
        shareText.setVisible(false);
        saveQuotes.setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQueryHint("Search...");

        // Only a submitted query triggers a search. Typing is accepted but ignored, and submits
        // always use searchType 1.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search_data(1,query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Loads one interstitial asynchronously into interstitialAd. After it is dismissed or fails to
     * show, the field is cleared and a replacement is loaded, so one ad is normally ready for the
     * scroll listener.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(
                R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Ad showed full screen content
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;  // Ensure the ad instance is not reused
                        loadInterstitialAd();  // Load a new ad
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Ad dismissed full screen content
                        interstitialAd = null;  // Set the ad instance to null to allow reloading
                        loadInterstitialAd();  // Preload the next ad
                    }

                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for this ad.
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for this ad.
                    }
                });
            }

            // A failed load only clears the field. No new load is started from this callback.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;  // Ensure the ad instance is not reused
            }
        });
    }
    /**
     * Does nothing when no ad has loaded, so the scroll listener can call it at any time.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }


    /**
     * Requests one page starting at minValue. isRefresh true replaces the adapter with the
     * response items, while false appends them to the current adapter. The error layout and search
     * list are hidden and the spinner shown until a response or error arrives.
     */
    private void loadNotifications(Boolean isRefresh, String getWhat) {
        errorLayout.setVisibility(View.GONE);
        notificationsUrl = static_methods.getApiUrl(context) + "notifications_load_more.php";
        searchUrl = static_methods.getApiUrl(context) + "search_notifications.php";
        searchListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            private void handleResponse(String response) {
                // A null response goes straight to the error layout without changing the list.
                if (response != null) {
                    errorLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    ArrayList<DetailItemWithContext> datalist = new ArrayList<>();
                    String title, msg, imgUrl, addedOn, targetModule, targetItem;
                    int isActive, isShareable, seenBy, id;
                    JSONObject featuredObject;

                    try {
                        JSONObject usr_Object = new JSONObject(response);
                        // Stored for the scroll listener, which compares it with loadedCount to
                        // decide whether more pages exist.
                        totalItems = usr_Object.getInt("tot_item");
                        if (badgeMenuItem != null) {
                            // The badge is hidden for unregistered users, when there are no
                            // requests, or when every request is accepted. Otherwise it shows
                            // accepted over requested, for example "2/5". These counts are
                            // compared as strings.
                            if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("No") || usr_Object.getString("tot_req").equals("0") || usr_Object.getString("tot_accepted").equals(usr_Object.getString("tot_req"))) {
                                badgeMenuItem.setVisible(false);
                            } else if (badgeMenuItem != null) {
                                badgeMenuItem.setVisible(true);
                                badgeButton.setText(usr_Object.getString("tot_accepted") + "/" + usr_Object.getString("tot_req"));
                            }
                        }
                        // A response whose success is not "true" adds nothing. The spinner is
                        // already hidden, so the screen keeps its current content.
                        if (usr_Object.getString("success").equalsIgnoreCase("true")) {
                            JSONArray jArrayData = new JSONArray(usr_Object.getString("data"));
                            for (int i = 0; i < jArrayData.length(); i++) {
                                featuredObject = new JSONObject(jArrayData.getString(i));
                                id = featuredObject.getInt("id");
                                title = featuredObject.getString("title");
                                msg = featuredObject.getString("msg");
                                addedOn = featuredObject.getString("added_on");
                                isActive = featuredObject.getInt("is_active");
                                isShareable = featuredObject.getInt("is_shareable");
                                targetModule = featuredObject.getString("target_module");
                                targetItem = featuredObject.getString("target_item");
                                seenBy = featuredObject.getInt("seen_by");
                                imgUrl = featuredObject.getString("img");

                                // Create the item and add it to the list
                                datalist.add(new DetailItemWithContext(context, id, title, msg, imgUrl, addedOn, isActive, isShareable, targetModule, targetItem, seenBy));
                            }

                            // Counts every item received across pages. A refresh adds to it as
                            // well, because it is never reset here.
                            loadedCount += datalist.size(); // Update loaded items count

                            if (isRefresh) {
                                // The count callback only reacts to the "show_view_count" module.
                                // It writes the seen count, for example "42 Views", into the row's
                                // text view.
                                notificationAdapter = new NotificationAdapter(getApplicationContext(), datalist, loadMoreListener,  new NotificationAdapter.OnCountClickListener() {
                                    @Override
                                    public void onCountClick(int position, String seenBy, String module, TextView txtCount) {
                                        if (module.equalsIgnoreCase("show_view_count")) {
                                            txtCount.setText(seenBy + " Views");
                                        }
                                    }
                                });

                                recyclerView.setAdapter(notificationAdapter);
                                notificationAdapter.notifyDataSetChanged();
                                notificationAdapter.setLoadMoreEnabled(true);
                                // A new LinearLayoutManager is attached on each refresh, after the
                                // adapter is set.
                                layoutManager = new LinearLayoutManager(NotiLoadMoreActivity.this);
                                recyclerView.setLayoutManager(layoutManager);
                            } else {
                                // The loading placeholder row is removed before appending, and
                                // paging is re-armed so the next trigger can fetch again.
                                notificationAdapter.removeLoadingItem();
                                notificationAdapter.setLoadMoreEnabled(true);
                                notificationAdapter.addItems(datalist); // Append new items to already displayed ones
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    errorText.setText(getString(R.string.unable_to_load)+'\n');
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }


        };

        // Network or server errors show the error text with the Volley error appended. The error
        // layout becomes tappable to retry.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorText.setText(getString(R.string.unable_to_load) + '\n' + error.toString() + '\n');
                progressBar.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        };

        StringRequest request = new StringRequest(
                Request.Method.POST,
                notificationsUrl,
                listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // minValue is 0 for the first page. onLoadMore sets it from the adapter's item
                // count before each further page.
                params.put("min_val", Integer.toString(minValue));
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("get_what", getWhat);
                // The request falls back to user_id "0" when no user id has been saved.
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                String lang = language;
                if (lang != null) {
                    params.put("language", lang);
                }
                return params;
            }
        };

        // Allows 10 seconds per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        VolleyManager2.getInstance(this).addToRequestQueue(request);
    }
    /**
     * Posts the query with fromFlag as searchType and the current language. It sets searchActive
     * first, so back closes the results even if the request fails. The item click handler is
     * attached to the result list on every call.
     */
    public void search_data(int fromFlag, String txt) {
        searchActive = 1;
        progressBar.setVisibility(View.VISIBLE);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            private void handleResponse(String response) {
                errorLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                ArrayList<DetailItem> datalist = new ArrayList<DetailItem>();
                String title, msg, imgUrl,addedOn,target_module,target_item;
                int id = 0, is_active,is_shareable,seen_by;
                JSONObject featuredObject = null;
                try {
                    JSONObject usr_Object = new JSONObject(response);
                    // On success the results list replaces the notification list and a header line
                    // is shown above it.
                    if (usr_Object.getString("success").equalsIgnoreCase("true")) {
                        searchListView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        searchStringText.setVisibility(View.VISIBLE);
                        String lang = language;
                        // Language "HI" selects one fixed header, and any other value selects a
                        // second header that repeats the query in bold.
                        if (lang != null && lang.equals("HI")) {
                            searchStringText.setText("\u0916\u094b\u091c \u092a\u0930\u093f\u0923\u093e\u092e...");
                        } else{
                            searchStringText.setText(Html.fromHtml("\"<b>"+txt+"</b>\" \u0d0e\u0d28\u0d4d\u0d28 \u0d35\u0d3e\u0d15\u0d4d\u0d15\u0d4d/ \u0d35\u0d3e\u0d1a\u0d15\u0d02 \u0d09\u0d7e\u0d2a\u0d4d\u0d2a\u0d46\u0d1f\u0d4d\u0d1f\u0d3f\u0d1f\u0d4d\u0d1f\u0d41\u0d33\u0d4d\u0d33 \u0d28\u0d4b\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d47\u0d37\u0d7b\u0d38\u0d4d..."));
                        }
                        searchStringText.setTextColor(getResources().getColor(R.color.Green));
                        JSONArray jArrayData = new JSONArray(usr_Object.getString("data"));
                        for (int i = 0; i < jArrayData.length(); i++) {
                            featuredObject = new JSONObject(jArrayData.getString(i));
                            id = featuredObject.getInt("id");
                            title = featuredObject.getString("title");
                            msg = featuredObject.getString("msg");
                            addedOn = featuredObject.getString("added_on");
                            is_active = featuredObject.getInt("is_active");
                            is_shareable = featuredObject.getInt("is_shareable");
                            target_module = featuredObject.getString("target_module");
                            target_item = featuredObject.getString("target_item");
                            seen_by = featuredObject.getInt("seen_by");
                            imgUrl = featuredObject.getString("img");
                            // Search results use DetailItem and a ListView adapter from app.data,
                            // separate from the RecyclerView adapter used for the main list.
                            DetailItem item = new DetailItem(id, title, msg, imgUrl,addedOn,is_active,is_shareable,target_module,target_item,seen_by);
                            datalist.add(item);
                        }
                        app.data.NotificationAdapter adapter = new app.data.NotificationAdapter(NotiLoadMoreActivity.this, datalist);
                        searchListView.setAdapter(adapter);
                    } else {
                        String lang = language;
                        if (lang != null && lang.equals("HI")) {
                            searchStringText.setText("\u0915\u094d\u0937\u092e\u093e \u0915\u0930\u0947\u0902, \u0915\u094b\u0908 \u092a\u0930\u093f\u0923\u093e\u092e \u0928\u0939\u0940\u0902 \u092e\u093f\u0932\u093e\u0964 \u092c\u0947\u0939\u0924\u0930 \u092a\u0930\u093f\u0923\u093e\u092e \u0915\u0947 \u0932\u093f\u090f \u0939\u093f\u0902\u0926\u0940 \u092e\u0947\u0902 \u0916\u094b\u091c\u0947\u0902...");
                        } else{
                            searchStringText.setText(Html.fromHtml("\u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d7e \u0d28\u0d1f\u0d24\u0d4d\u0d24\u0d3f\u0d2f - \""+"<b>"+txt+"</b>"+"\" - \u0d0e\u0d28\u0d4d\u0d28 \u0d24\u0d3f\u0d30\u0d2f\u0d32\u0d3f\u0d28\u0d41 \u0d2b\u0d32\u0d19\u0d4d\u0d19\u0d33\u0d4a\u0d28\u0d4d\u0d28\u0d41\u0d02 \u0d15\u0d23\u0d4d\u0d1f\u0d46\u0d24\u0d4d\u0d24\u0d3e\u0d28\u0d3e\u0d2f\u0d3f\u0d32\u0d4d\u0d32. \u0d2e\u0d46\u0d1a\u0d4d\u0d1a\u0d2a\u0d4d\u0d2a\u0d46\u0d1f\u0d4d\u0d1f \u0d2b\u0d32\u0d19\u0d4d\u0d19\u0d7e\u0d15\u0d4d\u0d15\u0d4d \u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d24\u0d4d\u0d24\u0d3f\u0d7d \u0d24\u0d3f\u0d30\u0d2f\u0d41\u0d15."));
                        }
                        searchStringText.setTextColor(getResources().getColor(R.color.dimgray));
                        searchListView.setVisibility(View.GONE);
                        searchStringText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed search only hides the spinner. The views stay as they were and
                // searchActive remains 1.
                progressBar.setVisibility(View.GONE);
            }
        };
        StringRequest request = new StringRequest(
                Request.Method.POST,
                searchUrl,
                listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("search_string", txt);
                params.put("searchType", String.valueOf(fromFlag));
                params.put("language", language);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        VolleyManager2.getInstance(this).addToRequestQueue(request);

        // Any exception thrown while opening a result is caught and dropped, so a bad row cannot
        // crash the screen.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    openNotification(i);
                } catch (Exception e){
                }
            }
        });
    }
    /**
     * Routes a tapped search result by comparing the item's getAudioUrl value with the same module
     * names that onCreate handles. getImageUrl is used as the target item. Every intent is given
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void openNotification(int position) {
        DetailItem linkObject = (DetailItem) searchListView.getItemAtPosition(position);
        if (linkObject.getAudioUrl().equalsIgnoreCase("rss_prasnothari")) {
            // The quiz result opens the quiz dialog over this screen instead of starting an
            // activity.
            QuizActivity.quiz_alert(context,linkObject.getImageUrl(),language);
        } else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_ganageethangal")) {
            Intent secondIntent = new Intent(context, ActivitySecond.class);
            secondIntent.putExtra("module", "geetha");
            secondIntent.putExtra("item_id", linkObject.getImageUrl());
            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(secondIntent);
        }else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_kadhakal")) {
            Intent secondIntent = new Intent(context, ActivitySecond.class);
            secondIntent.putExtra("module", "kadha");
            secondIntent.putExtra("item_id", linkObject.getImageUrl());
            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(secondIntent);
        }else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_subhashitham")) {
            Intent secondIntent = new Intent(context, ActivitySecond.class);
            secondIntent.putExtra("module", "subha");
            secondIntent.putExtra("item_id", linkObject.getImageUrl());
            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(secondIntent);
        }else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_amrithavachanam")) {
            Intent secondIntent = new Intent(context, ActivitySecond.class);
            secondIntent.putExtra("module", "amritha");
            secondIntent.putExtra("item_id", linkObject.getImageUrl());
            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(secondIntent);
        }else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_sthothrasurabhi")) {
            Intent secondIntent = new Intent(context, ActivitySecond.class);
            secondIntent.putExtra("module", "surabhi");
            secondIntent.putExtra("item_id", linkObject.getImageUrl());
            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(secondIntent);
        }else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_videolist")) {
            // The video result goes to ActivityVideo with title, description and item id, unlike
            // onCreate, which opens the playlist screen.
            Intent secondIntent = new Intent(context, ActivityVideo.class);
            secondIntent.putExtra("module", "videolist");
            secondIntent.putExtra("vName", linkObject.getTitle());
            secondIntent.putExtra("vDescr", linkObject.getAuthor());
            secondIntent.putExtra("vVid", linkObject.getImageUrl());
            secondIntent.putExtra("item_id", linkObject.getImageUrl());
            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(secondIntent);
        }else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_photogallery")) {
            Intent secondIntent = new Intent(context, PhotogalleryList.class);
            secondIntent.putExtra("module", "photogallery");
            secondIntent.putExtra("gallery_gp", linkObject.getTitle());
            secondIntent.putExtra("item_id", linkObject.getImageUrl());
            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(secondIntent);
        } else if (linkObject.getAudioUrl().equalsIgnoreCase("bb_bgp_requests")) {
            Intent intent = new Intent(context, MyDonations.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (linkObject.getAudioUrl().equalsIgnoreCase("bb_bgp_resp")) {
            Intent intentQuiz = new Intent(context, MyRequests.class);
            intentQuiz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentQuiz);
        } else if (linkObject.getAudioUrl().equalsIgnoreCase("rss_blood_bank")) {
            // Follows the same three-way registration check as onCreate. i is assigned in every
            // branch before the flags are set.
            Intent i = null;
            if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("Yes")) {
                i = new Intent(context, SearchActivity.class);
                i.putExtra("mUserid", linkObject.getImageUrl());
            } else {
                if (static_methods.getPref(context, "phone_number", "phone_not_verified").equals("phone_not_verified")) {
                    i = new Intent(context, PhoneAuthActivity.class);
                } else {
                    i = new Intent(context, RegistrationActivity.class);
                }
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if(linkObject.getAudioUrl().equalsIgnoreCase("rss_rachanakal")) {
            Intent in = new Intent(this, RachanakalActivity.class);
            in.putExtra("id", linkObject.getImageUrl());
            in.putExtra("caption", linkObject.getTitle());
            in.putExtra("module", "");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        } else {
            // Any other result opens the detail view with the item's fields as n_ extras. The
            // notification-open path in onCreate passes only dNid.
            Intent i = new Intent(context, NotificationDView.class);
            i.putExtra("n_id", linkObject.getId());
            i.putExtra("n_title", linkObject.getTitle());
            i.putExtra("n_msg", linkObject.getAuthor());
            i.putExtra("n_dt", linkObject.getSubtitle());
            i.putExtra("n_is_shareable", linkObject.getCount());
            i.putExtra("n_img_url", linkObject.getBody());
            i.putExtra("n_seen_by", String.valueOf(linkObject.getScore()));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
    /**
     * Sets the next offset from the adapter's current item count minus one, for example 11 gives
     * min_val 10, then requests the page without a refresh so the items are appended.
     */
    @Override
    public void onLoadMore() {
        minValue = notificationAdapter.getItemCount()-1;
        loadNotifications(false,getWhat);
    }
    /**
     * Sends the toolbar up arrow through the back dispatcher, so it closes search results or opens
     * ActivityMore exactly as the back button does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
