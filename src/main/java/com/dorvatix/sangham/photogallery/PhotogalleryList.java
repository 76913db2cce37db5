/*
 * Lists photo galleries with search, pull-to-refresh and a banner ad, and opens
 * PhotogalleryActivity for the gallery the user picks. get_pic_url POSTs the language to
 * photo_gallery_list.php, turns each entry of the reply into a GalleryItem with a thumbnail URL
 * built from the reply's path prefix, and installs a new PhotoListAdapter; pull-to-refresh runs it
 * again, and the search box filters through that adapter. When launched with an item_id extra,
 * onCreate opens that gallery at once, and the list marks the same id as highlighted when it
 * loads. The views and the context field are looked up in onCreate before the first get_pic_url
 * call, because its callbacks use them.
 */
package com.dorvatix.sangham.photogallery;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.VolleyManager2;
import app.photogallery.GalleryItem;
import app.photogallery.PhotoListAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvatix.sangham.NotiLoadMoreActivity;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class PhotogalleryList extends AppCompatActivity {
    public Context context;
    public String language;
    public AdView adView;

    // This is added to handle network unavailable error
    public RelativeLayout errorLayout;
    // This is added for pull down to refresh
    public SwipeRefreshLayout swipeRefresh;

    public ListView listView;
    /**
     * Holds GalleryItem objects and is the list handed to PhotoListAdapter.
     */
    public ArrayList photoList;
    public PhotoListAdapter adapter;

    public ProgressBar progressBar;
    // Values passed in by the intent that opened this screen
    public String module, itemId = "0";
    /**
     * Default name passed as the opened gallery's title; replaced by the intent's gallery_gp
     * value, which may be null.
     */
    public String galleryGroup = "Photo gallery";

    @Override
    public void attachBaseContext(Context newBase) {
        // The stored language, or "en" when unset, is applied to the base context before any
        // resources load.
        SharedPreferences preferences = newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String language = preferences.getString("language", "en"); // Default to English
        Context context = static_methods.createLocaleContext(newBase, language);

        super.attachBaseContext(context);
    }

    //********************** Method to load the gallery list
    public void get_pic_url() {
        progressBar.setVisibility(View.VISIBLE);

        // A new list for every load, so a refresh starts empty rather than appending to the old
        // entries.
        photoList = new ArrayList();

        StringRequest stringRequest = new StringRequest(
                1, // POST
                static_methods.getApiUrl(context) +"photo_gallery_list.php",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        // Spinners and the error layout are cleared for every reply before
                        // parsing, so a malformed or unsuccessful reply leaves the old list with
                        // no indicator showing.
                        progressBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // path is read before success is checked; a reply without it throws
                            // and is caught below.
                            String thumb_path = jsonObject.getString("path");
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject album_in = new JSONObject(jsonArray.getString(i));
                                    // The prefix and relative path are joined as they are, for
                                    // example "thumbs/" and "g1.jpg" give "thumbs/g1.jpg".
                                    String thumbnail = thumb_path + album_in.getString("thumbnail");
                                    String details = album_in.getString("details");
                                    //extras
                                    String EXTRA = album_in.getString("is_highlighted");
                                    String name = album_in.getString("group_name");
                                    String code = album_in.getString("id");
                                    String phone = album_in.getString("updated_on");
                                    // Highlight the gallery passed in the intent
                                    if(code.equals(itemId)) EXTRA="1";
                                    // Arguments are id, group name, details, highlight flag, the
                                    // updated_on value held in phone, and the thumbnail URL, in
                                    // that order.
                                    photoList.add(new GalleryItem(code, name, details, EXTRA, phone, thumbnail));
                                }
                                // The search listener filters through this field, so searching
                                // before the first successful reply does nothing.
                                adapter = new PhotoListAdapter(PhotogalleryList.this, photoList);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        // error_msg receives the layout to show and Volley's message, which may be
                        // null.
                        NotiLoadMoreActivity.error_msg(PhotogalleryList.this, errorLayout, error.getMessage());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth", "YOUR_AUTH_TOKEN");
                if (language != null) {
                    params.put("language", language);
                }
                return params;
            }
        };
        // The request runs asynchronously; the click listener below is set straight away, and set
        // again on every load.
        VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);

        // getItemAtPosition asks the current adapter, so the cast to GalleryItem depends on what
        // PhotoListAdapter returns; any exception is caught and only logged.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    GalleryItem photogalleryItem = (GalleryItem) listView.getItemAtPosition(position);
                    String strGalleryId = String.valueOf(photogalleryItem.getCode());
                    String strGalleryGp = String.valueOf(photogalleryItem.getName());

                    // gallery_id and gallery_gp are the extras PhotogalleryActivity reads to load
                    // and title the gallery.
                    Intent intent = new Intent(PhotogalleryList.this, PhotogalleryActivity.class);
                    intent.putExtra("gallery_id", strGalleryId);
                    intent.putExtra("gallery_gp", strGalleryGp);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        static_methods.createLocaleContext(this,
                static_methods.getPref(this, "language", "en").toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogallery_list_activity);
        context = PhotogalleryList.this;
        // Sent with each list request; the fallback here is "ML".
        language = static_methods.getPref(this, "language", "ML");
        setTitle(getResources().getString(R.string.title_photo_gallery));

        // This is added to handle network unavailable error
        errorLayout = (RelativeLayout) findViewById(R.id.rl_err_pic_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_gallery);
        adView = (AdView) findViewById(R.id.bannerAd_ten);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pic_swiper);

        // Get the intent that started this activity
        Intent intent = getIntent();
        // Extras are optional; with none, module stays null and itemId stays "0".
        if (getIntent().getExtras() != null) {
            module = intent.getStringExtra("module");
            // When item_id is present the chosen gallery opens on top of this list at once, and
            // the list still loads behind it, so back returns here.
            if (intent.getStringExtra("item_id") != null) {
                itemId = intent.getStringExtra("item_id");
                galleryGroup = intent.getStringExtra("gallery_gp");

                // Open the requested gallery directly
                Intent gIntent = new Intent(PhotogalleryList.this, PhotogalleryActivity.class);
                gIntent.putExtra("gallery_id", itemId);
                gIntent.putExtra("gallery_gp", galleryGroup);
                startActivity(gIntent);
            }
        }
        //Loading the banner ad
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setVisibility(View.VISIBLE);
        // When an ad is closed, a fresh request loads the banner again.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });

        // Show back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // This is tranparent for no shadow
            getSupportActionBar().setElevation(0);
        }
        // listView must be set before get_pic_url runs, because that method installs both the
        // adapter and the click listener on it.
        listView = (ListView) findViewById(R.id.photo_gallery);
        get_pic_url();

        //This is added for pull down to refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull reloads the whole list from the server; both response handlers stop
                // the refresh spinner.
                get_pic_url();

            }
        });
        //Handling the back pressed button call in older & newer versions of android
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        // Back finishes the activity, which plays the slide animation in finish.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    //Listing out the SearchView
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The action_search item in search_menu must carry a SearchView as its action view for
        // this cast to succeed.
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change in the text filters the current adapter; before the first successful
                // load adapter is null and the text is ignored.
                if (newText != null && adapter != null)
                    adapter.filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting applies the same filter and returns true, marking the query as
                // handled.
                if (query != null && adapter != null)
                    adapter.filter(query);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    //===================== SearchView Listing ends here ================================
    //This is for adding back button action in actionbar
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through the back dispatcher so it ends in finish, like the back key.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    //Slide animation when closing
    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the slide animations replace the default closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
