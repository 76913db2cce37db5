/*
 * Shows one of five content lists, chosen by the "module" extra, from rows cached in a local
 * database and kept in step with a server. Each module has a fetch method that POSTs to its own
 * endpoint, saves or deletes each returned row through DatabaseHelper and redraws. It also has a
 * show method that reads the table in the current sort order into a filterable adapter, and that
 * calls the fetch method when the table is empty. Swipe refresh, the sort menu item and the search
 * box all switch on module to reach the matching pair or adapter. Tapping a row copies its fields
 * into the shared intent and opens ActivityThird. A banner ad and an interstitial ad run
 * alongside, and the interstitial is offered at most once per block of ten scrolled rows.
 */
package com.dorvatix.sangham;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import app.data.DatabaseHelper;
import app.data.ArticleFilterAdapter;
import app.data.NoteFilterAdapter;
import app.data.ShareItem;
import app.data.SongFilterAdapter;
import app.data.TitleItem;
import app.data.TitleItemSimple;
import app.data.TopicFilterAdapter;
import app.data.TopicItem;
import app.data.VerseFilterAdapter;
import app.data.VerseItem;
import app.data.VolleyManager2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every switch in this class runs on module, so module must be set from the launching extras
 * before any of them run. Switching on a null String throws NullPointerException.
 */
public class ActivitySecond extends AppCompatActivity {

    /**
     * Hidden by each show method once it has rows to display; the error listeners pass it to
     * NotiLoadMoreActivity.error_msg.
     */
    public RelativeLayout errorSection;
    public ListView listView;
    public AdView bannerAd;
    public ProgressBar progressBar;
    /**
     * Stays "0" unless the launcher passes item_id. Each fetch handler parses it with
     * Integer.parseInt for every row and compares it to the row id. A matching row is saved with
     * for_month set to "Highlighted" and always triggers a redraw.
     */
    public String itemId = "0";
    /**
     * Block of ten rows that last triggered an interstitial; -1 means no block has yet, so the
     * first qualifying scroll always shows one.
     */
    public int lastScrollPage = -1;
    /**
     * Toggled between "ASC" and "DESC" by the sort menu item and passed to every show method,
     * which hands it to the DatabaseHelper query.
     */
    public String sortOrder = "ASC";
    /**
     * The five endpoint URLs are built in onCreate from static_methods.getBaseUrl. language is
     * sent as a request parameter on every fetch.
     */
    public String   subhaUrl,amrithaUrl,geethaUrl,kadhaUrl,surabhiUrl,module,language;
    /**
     * Raw list rebuilt from scratch on each showSubhaList call; the other modules use local lists
     * instead.
     */
    public ArrayList subhaList;
    /**
     * Created once in onCreate, aimed at ActivityThird and reused by every row click. Each click
     * overwrites the same keys before startActivity.
     */
    public Intent intent;
    public DatabaseHelper dbHelper;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Each adapter stays null until its module's list has been drawn with at least one row; the
     * search listeners check for null before filtering.
     */
    public VerseFilterAdapter amrithaAdapter;
    public SongFilterAdapter kadhaAdapter;
    public NoteFilterAdapter subhaAdapter;
    public TopicFilterAdapter geethaAdapter;
    public ArticleFilterAdapter surabhiAdapter;
    /**
     * Holds at most one loaded interstitial. It is null while loading, after a failed load, and
     * after a dismissal or failed show.
     */
    public InterstitialAd interstitialAd;
    public Context context;

    @Override
    public void attachBaseContext(Context context) {
        // Reads the saved language, default "en", and wraps the base context in that locale before
        // the activity's resources are resolved.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String language = sharedPreferences.getString("language", "en");
        super.attachBaseContext(static_methods.createLocaleContext(context, language));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same preference read through static_methods, lower-cased; the value returned by
        // createLocaleContext below is not kept.
        String l=(static_methods.getPref(this,"language","en")).toLowerCase();
        static_methods.createLocaleContext(this,l);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(ActivitySecond.this);
        // Loading starts here so an ad may be ready by the time the user has scrolled ten rows;
        // showInterstitialAd skips if it is not.
        loadInterstitialAd();

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        // Assigned before the URLs are built, since getBaseUrl is called with this field.
        context =this;
        // This read defaults to "ML", unlike the "en" default of the locale lookups above.
        language= static_methods.getPref(this,"language","ML");
        this.subhaUrl = static_methods.getBaseUrl(context)+"subhashitham.php";
        this.amrithaUrl = static_methods.getBaseUrl(context)+"amrithavachanam.php";
        this.geethaUrl = static_methods.getBaseUrl(context)+"ganageethangal.php";
        this.kadhaUrl = static_methods.getBaseUrl(context)+"kadhakal.php";
        this.surabhiUrl = static_methods.getBaseUrl(context)+"sthothra_surabhi.php";
        dbHelper = new DatabaseHelper(this);
        errorSection=findViewById(R.id.err_sec_activity);
        progressBar=findViewById(R.id.progressBar);


        listView=findViewById(R.id.lv_sec_activity);
        swipeRefresh= findViewById(R.id.swiper);
        intent = new Intent(ActivitySecond.this,ActivityThird.class);
        progressBar=findViewById(R.id.progressBar);
        bannerAd=findViewById(R.id.bannerAd_three);
        // This local variable hides the intent field for the rest of onCreate, so the reads below
        // use the launching intent, not the ActivityThird one.
        Intent intent = getIntent();
        if(getIntent().getExtras()!=null){
            module= intent.getStringExtra("module");
            // item_id is optional and keeps its "0" default when absent.
            if (intent.getStringExtra("item_id") != null) {
                itemId= intent.getStringExtra("item_id");
            }
        }


        // On pull, the chosen module both starts a server fetch and redraws at once from the
        // cached rows. With cached rows, the show method sees isRefreshing() still true, so it
        // stops the spinner and disables swipe refresh. Nothing in this class enables it again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { @Override public void onRefresh() { switch (module){case "subha":setTitle(R.string.subha); subha_insert(); showSubhaList(sortOrder);break;case "amritha": setTitle(R.string.amritha); fetchAmrithavachanam(); showAmrithaList(sortOrder);break; case "geetha":setTitle(R.string.gana);fetchGeetha(); showGeethaList(sortOrder);break; case "kadha": setTitle(R.string.kadha); fetchKadha();showKadhaList(sortOrder);break;case "surabhi":setTitle(R.string.surabhi); fetchSurabhi(); showSurabhiList(sortOrder);break;} }});




        // Initial load: same fetch-then-show pair as the refresh listener. The fetch is
        // asynchronous, so the cached rows appear first and the response redraws later.
        if(getIntent().getExtras()!=null) {
            switch (module) {
                case "subha":setTitle(R.string.subha);subha_insert(); showSubhaList(sortOrder);break;
                case "amritha":setTitle(R.string.amritha);fetchAmrithavachanam(); showAmrithaList(sortOrder);break;
                case "geetha":setTitle(R.string.gana);fetchGeetha(); showGeethaList(sortOrder);break;
                case "kadha":setTitle(R.string.kadha); fetchKadha(); showKadhaList(sortOrder);break;
                case "surabhi":setTitle(R.string.surabhi); fetchSurabhi(); showSurabhiList(sortOrder);break;}
        }

        AdRequest adRequestThree = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequestThree);
        bannerAd.setVisibility(View.VISIBLE);
        // A fresh banner request is made each time the banner's ad is closed.
        bannerAd.setAdListener(new AdListener(){ @Override
        public void onAdClosed() { AdRequest adRequestFive = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequestFive); } });

        // Back always closes the screen through finish, which plays the slide-out animation.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override public void handleOnBackPressed() { finish();
            } }; getOnBackPressedDispatcher().addCallback(
                this /* LifecycleOwner */,
                callback); listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Fires when the first visible row index is 9, 19, 29 and so on. For example,
            // firstVisibleItem 19 gives currentPage 1; if lastScrollPage is 0, an ad is offered
            // and lastScrollPage becomes 1. Any further scroll events while row 19 stays first are
            // then ignored.
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) { } @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { int currentPage = firstVisibleItem / 10; if (firstVisibleItem >= 9 && (firstVisibleItem + 1) % 10 == 0 && lastScrollPage != currentPage) { showInterstitialAd();

                lastScrollPage = currentPage; } } });}

    /**
     * Asynchronous load; the callback, not this method, stores the ad. On dismissal or on a failed
     * show, the field is cleared and a new load starts, so a new ad is ready for the next ten-row
     * block.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null; // Set to null after it's dismissed
                                loadInterstitialAd(); // Load a new ad
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null; // Set to null if it failed to show
                                loadInterstitialAd(); // Try to load a new ad
                            }
                            @Override
                            public void onAdImpression() {
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null; // Handle ad load failure
                    }
                });
    }

    /**
     * The null check covers both a load still in progress and one that failed.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * The transition is set right after super.finish so it applies to leaving this screen, whether
     * by back, the up arrow or code.
     */
    @Override
    public void finish() { super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);}

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Both submit and every keystroke filter the current module's adapter. Before that
        // module's list has drawn any rows the adapter is null, and the query is ignored.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null) {
                    switch (module) {
                        case "subha": if (subhaAdapter != null) { subhaAdapter.filter(query); } break;
                        case "amritha": if (amrithaAdapter != null) { amrithaAdapter.filter(query); } break;
                        case "geetha": if (geethaAdapter != null) { geethaAdapter.filter(query); } break;
                        case "kadha": if (kadhaAdapter != null) { kadhaAdapter.filter(query); } break;
                        case "surabhi": if (surabhiAdapter != null) { surabhiAdapter.filter(query); } break; } }
                return true; }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    switch (module) {
                        case "subha": if (subhaAdapter != null) { subhaAdapter.filter(newText); } break;
                        case "amritha": if (amrithaAdapter != null) {amrithaAdapter.filter(newText); } break;
                        case "geetha": if (geethaAdapter != null) { geethaAdapter.filter(newText); } break;
                        case "kadha": if (kadhaAdapter != null) {kadhaAdapter.filter(newText); } break;
                        case "surabhi": if (surabhiAdapter != null) { surabhiAdapter.filter(newText); } break; } }
                return true; } });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Flips the order and redraws from the database only. For example, "ASC" becomes "DESC"
        // and the current module's table is queried again; no network request is made.
        if (id == R.id.action_asc_desc) {
              if (sortOrder.equals("ASC")) sortOrder = "DESC"; else sortOrder = "ASC";
            switch (module){
                case "subha":  showSubhaList(sortOrder);  break;
                case "amritha": showAmrithaList(sortOrder); break;
                case "geetha": showGeethaList(sortOrder); break;
                case "kadha": showKadhaList(sortOrder); break;
                case "surabhi": showSurabhiList(sortOrder); break;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting lets the same ten-row block offer an interstitial again after the screen
        // resumes.
        lastScrollPage = -1;
    }

    ///subha List start
    public void subha_insert(){progressBar.setVisibility(View.VISIBLE);
        // POSTs (Volley method 1) the auth and language parameters. When success is "true", each
        // entry of data is parsed, saved through saveSubha and may trigger a redraw; entries with
        // is_active 0 are then deleted by id. The progress bar is hidden only on a "true" success
        // or on a network error. A JSONException ends the loop and is only printed, so rows
        // already saved stay saved.
        StringRequest stringRequest = new StringRequest(1, subhaUrl, new Response.Listener<String>() { @Override public void onResponse(String response) { handleResponse(response); } public void handleResponse(String response) { if (swipeRefresh.isRefreshing()) { swipeRefresh.setRefreshing(false); }try {JSONObject obj = new JSONObject(response);if (obj.getString("success").equalsIgnoreCase("true")) { progressBar.setVisibility(View.GONE); JSONArray dataArray = new JSONArray(obj.getString("data")); for (int i = 0; i < dataArray.length(); i++) { JSONObject dataObject =  new JSONObject(dataArray.getString(i));int id= dataObject.getInt("id");String subha = dataObject.getString("subha");String added_on=  dataObject.getString("added_on"); String for_month=  dataObject.getString("for_month");String meaning=  dataObject.getString("meaning");int is_active =  dataObject.getInt("is_active");if(id==Integer.parseInt(itemId)) for_month = "Highlighted";if(dbHelper.saveSubha(id,subha,meaning,for_month,added_on,is_active) || Integer.parseInt(itemId)==(id)){ showSubhaList(sortOrder);} if(is_active == 0) { dbHelper.deleteSubha(id); }}}}catch(JSONException e) {e.printStackTrace();} } }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { progressBar.setVisibility(View.GONE);NotiLoadMoreActivity.error_msg(ActivitySecond.this,errorSection,error.toString()); if (swipeRefresh.isRefreshing()) { swipeRefresh.setRefreshing(false); } } }) { @Override protected Map<String, String> getParams() { Map<String, String> paramV = new HashMap<>(); paramV.put("auth", "YOUR_AUTH_KEY"); if (language != null) { paramV.put("language", language); } return paramV; } };VolleyManager2.getInstance(this).addToRequestQueue(stringRequest); }

    /**
     * Reads columns 0 to 5 of querySubha into VerseItems. With no rows it starts subha_insert,
     * whose response calls this method again after saving. With rows, it installs a new
     * NoteFilterAdapter, which drops any active search filter.
     */
    public final void showSubhaList(final String order){
        subhaList =new ArrayList<>();
        listView.setLongClickable(true);
        registerForContextMenu(listView);
        final Cursor cursor = dbHelper.querySubha(order);
        if (cursor.moveToFirst()) { do {
            VerseItem verseItem = new VerseItem(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5));
            subhaList.add(verseItem);
        }
        while (cursor.moveToNext()); }
        cursor.close();
        // The spinner is stopped here only when this call runs while a refresh is still in
        // progress, as in the swipe listener.
        if(subhaList.isEmpty()){subha_insert();}else{ errorSection.setVisibility(View.GONE);
            subhaAdapter= new NoteFilterAdapter(this,subhaList); listView.setAdapter(subhaAdapter);
            if(swipeRefresh.isRefreshing()){swipeRefresh.setRefreshing(false); swipeRefresh.setEnabled(false); } }
        // Passes fields by position: text as d_subha, source as d_meaning, translation as
        // d_for_month and meaning as d_added_on, together with module "subha".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override public void onItemClick(AdapterView<?> AdapterView, View view, int pos, long id) {VerseItem u= (VerseItem) listView.getItemAtPosition(pos);String strI = String.valueOf(u.getNumber());Integer.parseInt(strI);String strOne = String.valueOf(u.getText());String strTwo = String.valueOf(u.getSource());String strThree = String.valueOf(u.getTranslation());String strFour = String.valueOf(u.getMeaning());intent.putExtra("module","subha");intent.putExtra("d_subha",strOne);intent.putExtra("d_meaning",strTwo);intent.putExtra("d_for_month",strThree);intent.putExtra("d_added_on",strFour);startActivity(intent);}});
    }
    ///List End
    ///start gEETHA
    public final void fetchGeetha(){ progressBar.setVisibility(View.VISIBLE);
        // Same flow as subha_insert against the geetha endpoint, reading ganageetham and
        // g_play_url as well. The data field and each array entry are read as strings and parsed
        // again; Android's org.json getString returns the text form of arrays and objects, so this
        // works with either shape.
        StringRequest stringRequest = new StringRequest(1, geethaUrl, new Response.Listener<String>() {@Override public void onResponse(String response) { handleResponse(response); } public void handleResponse(String response) { if (swipeRefresh.isRefreshing()) {swipeRefresh.setRefreshing(false); } try { JSONObject obj  = new JSONObject(response);if(obj .getString("success").equalsIgnoreCase("true")){ progressBar.setVisibility(View.GONE); JSONArray dataArray = new JSONArray(obj .getString("data"));for (int i = 0; i < dataArray.length(); i++) {JSONObject dataObject  = new JSONObject(dataArray.getString(i));int id= dataObject.getInt("id");String title =  dataObject.getString("title");String geetham =  dataObject.getString("ganageetham");String for_month=  dataObject.getString("for_month");String added_on =  dataObject.getString("added_on");String g_play_url=  dataObject.getString("g_play_url");int is_active=  dataObject.getInt("is_active");
                    // item_id must be numeric text: a NumberFormatException from this parse is not
                    // caught by the JSONException handler below.
                    if(id==Integer.parseInt(itemId)){ for_month="Highlighted"; }
                    // The list is rebuilt after each row that saveGanageetham reports true for, and
                    // always for the highlighted row. With many new rows the list is rebuilt once
                    // per row.
                    if(dbHelper.saveGanageetham(id,title,geetham,g_play_url,for_month,added_on,is_active)  || Integer.parseInt(itemId)==(id)) {showGeethaList(sortOrder);}
                    // Runs after the save, so an inactive row the server still returns ends up
                    // removed from the local table.
                    if(is_active == 0) { dbHelper.deleteGanageetham(id); }}}}
            catch (JSONException e) { e.printStackTrace(); }}}, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { progressBar.setVisibility(View.GONE); NotiLoadMoreActivity.error_msg(ActivitySecond.this,errorSection,error.toString()); if (swipeRefresh.isRefreshing()) {swipeRefresh.setRefreshing(false); } } }) {@Override protected Map<String, String> getParams() { Map<String, String> paramV = new HashMap<>(); paramV.put("auth", "YOUR_AUTH_KEY");if (language != null) { paramV.put("language", language);} return paramV; } };VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);}
    /**
     * Builds TopicItems from six columns of queryGanageethangal. The click listener below sends
     * title, geetham, url, for_month and added_on under d_title, d_geetham, d_url, d_for_month and
     * d_added_on.
     */
    public final void showGeethaList(final String order){final ArrayList <TopicItem> geethaList=new ArrayList<>();
        // Register the ListView  for Context menu
        listView.setLongClickable(true);
        registerForContextMenu(listView);
        final Cursor cursor = dbHelper.queryGanageethangal(order);
        if (cursor.moveToFirst()) { do {TopicItem item = null;item = new TopicItem(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5));geethaList.add(item);} while (cursor.moveToNext()); }
        cursor.close();
        // An empty table triggers fetchGeetha; its response calls this method again once a row is
        // saved or the highlighted id comes back.
        if(geethaList.isEmpty()){fetchGeetha();}else{ errorSection.setVisibility(View.GONE);geethaAdapter= new TopicFilterAdapter(this, geethaList); listView.setAdapter(geethaAdapter);
            if(swipeRefresh.isRefreshing()){swipeRefresh.setRefreshing(false); swipeRefresh.setEnabled(false); } }
        // perform setOnItemClickListener event on ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override public void onItemClick(AdapterView<?> AdapterView, View view, int pos, long id) { TopicItem u= (TopicItem) listView.getItemAtPosition(pos);String strI = String.valueOf(u.getId());Integer.parseInt(strI);String strOne = String.valueOf(u.getTitle());String strTwo = String.valueOf(u.getGeetham());String strThree = String.valueOf(u.getUrl());String strFour = String.valueOf(u.getForMonth()); String strFive = String.valueOf(u.getAddedOn());intent.putExtra("module","geetha"); intent.putExtra("d_title",strOne);  intent.putExtra("d_geetham",strTwo); intent.putExtra("d_url",strThree);  intent.putExtra("d_for_month",strFour); intent.putExtra("d_added_on",strFive); startActivity(intent); } });
    }
    ///End

    ///start kadha

    public final void fetchKadha(){ progressBar.setVisibility(View.VISIBLE);
        // POSTs to the kadha endpoint with the same auth and language parameters, and the same
        // success check and spinner handling as the other fetches.
        StringRequest stringRequest = new StringRequest(1, kadhaUrl , new Response.Listener<String>() { @Override public void onResponse(String response) { handleResponse(response); } public void handleResponse(String response) { if (swipeRefresh.isRefreshing()) {swipeRefresh.setRefreshing(false); } try {
            JSONObject obj  = new JSONObject(response); if(obj.getString("success").equalsIgnoreCase("true")) { progressBar.setVisibility(View.GONE); JSONArray dataArray = new JSONArray(obj.getString("data")); for (int i = 0; i < dataArray.length(); i++) {
                // Each entry gives id, title, kadha, for_month, added_on and is_active; the id
                // matching item_id is saved as "Highlighted".
                JSONObject dataObject  = new JSONObject(dataArray.getString(i)); int id= dataObject.getInt("id"); String title =  dataObject.getString("title"); String kadha =  dataObject.getString("kadha"); String for_month =  dataObject.getString("for_month");String added_on =  dataObject.getString("added_on"); int is_active=  dataObject.getInt("is_active"); if(id==Integer.parseInt(itemId)){ for_month="Highlighted";}
                // A true result from saveKadha, or the highlighted id, redraws the list; is_active
                // 0 then deletes that id.
                if(dbHelper.saveKadha(id,title,kadha,for_month,added_on,is_active) || Integer.parseInt(itemId)==(id)){showKadhaList(sortOrder);} if(is_active == 0) { dbHelper.deleteKadha(id); }}}} catch (JSONException e) { e.printStackTrace(); }}}, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { progressBar.setVisibility(View.GONE); NotiLoadMoreActivity.error_msg(ActivitySecond.this,errorSection,error.toString()); if (swipeRefresh.isRefreshing()) {swipeRefresh.setRefreshing(false); } } }) {@Override protected Map<String, String> getParams() { Map<String, String> paramV = new HashMap<>(); paramV.put("auth", "YOUR_AUTH_KEY");if (language != null) { paramV.put("language", language);} return paramV; } };VolleyManager2.getInstance(this).addToRequestQueue(stringRequest); }
    /**
     * Builds TitleItemSimple rows from five columns of queryKadhakal. The click listener maps
     * subtitle to d_kadha, detail to d_for_month and date to d_added_on.
     */
    public final void showKadhaList(final String order){final ArrayList <TitleItemSimple> kadhaList=new ArrayList<>();
        // Register the ListView  for Context menu
        listView.setLongClickable(true);
        registerForContextMenu(listView);
        final Cursor cursor = dbHelper.queryKadhakal(order);
        if (cursor.moveToFirst()) { do {TitleItemSimple item = null;item = new TitleItemSimple(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4));kadhaList.add(item);} while (cursor.moveToNext()); }
        cursor.close();
        // An empty table starts fetchKadha; otherwise a new SongFilterAdapter replaces the
        // previous one.
        if(kadhaList.isEmpty()){ fetchKadha();}else{ errorSection.setVisibility(View.GONE);kadhaAdapter= new SongFilterAdapter(this,kadhaList); listView.setAdapter(kadhaAdapter);
            if(swipeRefresh.isRefreshing()){swipeRefresh.setRefreshing(false);  swipeRefresh.setEnabled(false); } }
        // perform setOnItemClickListener event on ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override public void onItemClick(AdapterView<?> AdapterView, View view, int pos, long id) { TitleItemSimple u= (TitleItemSimple) listView.getItemAtPosition(pos);String strI = String.valueOf(u.getId());Integer.parseInt(strI);String strOne = String.valueOf(u.getTitle());String strTwo = String.valueOf(u.getSubtitle());String strThree = String.valueOf(u.getDetail());String strFour = String.valueOf(u.getDate());intent.putExtra("module","kadha");intent.putExtra("d_title",strOne);intent.putExtra("d_kadha",strTwo);intent.putExtra("d_for_month",strThree);intent.putExtra("d_added_on",strFour);startActivity(intent);}});
    }
    /**
     * Amritha fetch, written out in full; it follows the same steps as the other fetch methods.
     */
    public final void fetchAmrithavachanam(){progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(1, amrithaUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                // Cleared before parsing so the pull spinner stops even when the body cannot be
                // parsed.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                try { JSONObject obj  = new JSONObject(response);
                    // equalsIgnoreCase accepts "true" in any case; any other value leaves the
                    // progress bar visible and saves nothing.
                    if(obj .getString("success").equalsIgnoreCase("true")) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray dataArray = new JSONArray(obj .getString("data"));
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Amritha rows carry said_by and said_on in addition to the shared id,
                            // for_month, added_on and is_active fields.
                            JSONObject dataObject  = new JSONObject(dataArray.getString(i));
                            int id= dataObject.getInt("id");
                            String said_by =  dataObject.getString("said_by");
                            String amritha =  dataObject.getString("amrithavachanam");
                            String for_month =  dataObject.getString("for_month");

                            String said_on=  dataObject.getString("said_on");
                            String added_on =  dataObject.getString("added_on");
                            int	is_active= dataObject.getInt("is_active");
                            // The highlight replaces the server's for_month before the row is
                            // saved, so the "Highlighted" value is what the database holds.
                            if(id==Integer.parseInt(itemId)){
                                for_month="Highlighted";
                            }
                            // Either a successful insert or the highlighted id causes a redraw.
                            // The highlighted row redraws even when saveAmritha returns false.
                            if(dbHelper.saveAmritha(id,said_by,amritha,
                                    for_month,said_on,added_on, is_active)
                                    || Integer.parseInt(itemId)==id){
                                showAmrithaList(sortOrder);

                            }
                            // The delete comes after the save and redraw for this row, so the
                            // redraw still sees the row the save just wrote.
                            if(is_active == 0) {
                                dbHelper.deleteAmritha(id);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    // Parse errors are only printed; rows already handled in this response stay
                    // saved and drawn.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The VolleyError text is handed to NotiLoadMoreActivity.error_msg together with
                // errorSection for display.
                NotiLoadMoreActivity.error_msg(ActivitySecond.this,errorSection,error.toString());
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false); } }
        }) {@Override protected Map<String, String> getParams() { Map<String, String> paramV = new HashMap<>(); paramV.put("auth", "YOUR_AUTH_KEY");if (language != null) { paramV.put("language", language);} return paramV; } };VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Builds TitleItems from six columns of queryAmritha. An empty table triggers
     * fetchAmrithavachanam; otherwise a VerseFilterAdapter is installed.
     */
    public final void showAmrithaList(final String order){final ArrayList <TitleItem> amrithaList=new ArrayList<>();
        // Register the ListView  for Context menu
        listView.setLongClickable(true);
        registerForContextMenu(listView);
        final Cursor cursor = dbHelper.queryAmritha(order);
        if (cursor.moveToFirst()) { do {TitleItem item = null;item = new TitleItem(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5));amrithaList.add(item);} while (cursor.moveToNext()); }
        cursor.close();
        // Only the non-empty branch hides the error section, so an error shown by a failed fetch
        // stays until rows arrive.
        if(amrithaList.isEmpty()){ fetchAmrithavachanam();}else{ errorSection.setVisibility(View.GONE);amrithaAdapter= new VerseFilterAdapter(this,amrithaList); listView.setAdapter(amrithaAdapter);
            if(swipeRefresh.isRefreshing()){swipeRefresh.setRefreshing(false);  swipeRefresh.setEnabled(false); }
        }
        // perform setOnItemClickListener event on ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override public void onItemClick(AdapterView<?> AdapterView, View view, int pos, long id) { TitleItem u= (TitleItem) listView.getItemAtPosition(pos);String strI = String.valueOf(u.getId());Integer.parseInt(strI);String strOne = String.valueOf(u.getTitle());String strTwo = String.valueOf(u.getSubtitle());String strThree = String.valueOf(u.getDetail());String strFour = String.valueOf(u.getDate()); u.getBody();
                // Sends title as d_said_by, subtitle as d_amritha, detail as d_for_month and date
                // as d_said_on, with module "amritha".
                intent.putExtra("module","amritha");intent.putExtra("d_said_by",strOne); intent.putExtra("d_amritha",strTwo); intent.putExtra("d_for_month",strThree);intent.putExtra("d_said_on",strFour); startActivity(intent);  }});
    }

    /**
     * Surabhi fetch against the sthothra endpoint, also reading sthothrasurabhi and mp3_url.
     */
    public final void fetchSurabhi(){
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(1, surabhiUrl , new Response.Listener<String>() {@Override public void onResponse(String response) { handleResponse(response); } public void handleResponse(String response) {if (swipeRefresh.isRefreshing()) { swipeRefresh.setRefreshing(false); }
            try {
                JSONObject obj  = new JSONObject(response);
                if(obj .getString("success").equalsIgnoreCase("true")) {
                    // Fields are read by name, so their order in the JSON does not matter; only
                    // the save call's argument order does.
                    progressBar.setVisibility(View.GONE); JSONArray dataArray = new JSONArray(obj .getString("data")); for (int i = 0; i < dataArray.length(); i++) { JSONObject dataObject  = new JSONObject(dataArray.getString(i)); int id= dataObject.getInt("id"); String title =  dataObject.getString("title"); String sthothraSurabhi =  dataObject.getString("sthothrasurabhi");String mp3Url =  dataObject.getString("mp3_url"); String added_on=  dataObject.getString("added_on"); String for_month =  dataObject.getString("for_month");int is_active=  dataObject.getInt("is_active");
                        if(id==Integer.parseInt(itemId)){ for_month="Highlighted"; }
                        // Here added_on comes before for_month, unlike the other insert calls. The
                        // arguments must stay in the order saveSthoraSurabhi takes them.
                        if(dbHelper.saveSthoraSurabhi(id,title,sthothraSurabhi,mp3Url, added_on, for_month,is_active) || Integer.parseInt(itemId)==(id)){showSurabhiList(sortOrder); }
                        // Removes the row by id when the server marks it inactive, after the save
                        // and redraw above.
                        if(is_active == 0) {  dbHelper.deleteSthoraSurabhi(id);  }


                    } } }
            catch (JSONException e) { e.printStackTrace(); } } }, new Response.ErrorListener() {
            // On network failure the progress bar is hidden, the error is shown and any refresh
            // spinner stops; nothing is saved.
            @Override public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                NotiLoadMoreActivity.error_msg(ActivitySecond.this,errorSection,error.toString()); if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);}}}) {@Override protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                // Every fetch sends the same auth value, and adds language only when it is
                // non-null.
                paramV.put("auth", "YOUR_AUTH_KEY");
                if (language != null) { paramV.put("language", language);} return paramV; } };
        VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Builds ShareItems from six columns of querySthoraSurabhi. The flow matches the other show
     * methods: fetch when empty, otherwise install an ArticleFilterAdapter.
     */
    public final void showSurabhiList(final String order){final ArrayList <ShareItem> surabhiList=new ArrayList<>();listView.setLongClickable(true);
        registerForContextMenu(listView);final Cursor cursor = dbHelper.querySthoraSurabhi(order);if (cursor.moveToFirst()) {
            do {ShareItem item = null; item = new ShareItem(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5));
                surabhiList.add(item);
            } while (cursor.moveToNext()); }
        cursor.close();
        // A new adapter is created on every call, so surabhiAdapter always points at the list
        // currently shown and search filters that one.
        if(surabhiList.isEmpty()){ fetchSurabhi();}else{errorSection.setVisibility(View.GONE);surabhiAdapter= new ArticleFilterAdapter(this,surabhiList); listView.setAdapter(surabhiAdapter);
            if(swipeRefresh.isRefreshing()){swipeRefresh.setRefreshing(false);  swipeRefresh.setEnabled(false); }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View view, int pos, long id) {
                // getItemAtPosition returns the adapter's item, so after a search it is the
                // filtered row at that position.
                ShareItem u= (ShareItem) listView.getItemAtPosition(pos);String strI = String.valueOf(u.getId());Integer.parseInt(strI);
                String strOne = String.valueOf(u.getTitle());
                String strTwo = String.valueOf(u.getSubtitle());
                // getAuthor is sent under mp3_url below, and getBody under d_added_on.
                String strThree = String.valueOf(u.getAuthor());


                // Setting module tells the receiving screen which set of d_ keys to expect for
                // this row.
                String strFour = String.valueOf(u.getBody());intent.putExtra("module","surabhi");
                intent.putExtra("d_title",strOne);
                intent.putExtra("d_details",strTwo);
                intent.putExtra("mp3_url",strThree);
                intent.putExtra("d_added_on",strFour);
                startActivity(intent);
            }});}

}
