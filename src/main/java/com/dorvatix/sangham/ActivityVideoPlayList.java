/*
 * Lists videos fetched from the server and opens the chosen one in ActivityVideo. loadVideos posts
 * the language preference to video_list.php, parses the returned records into VideoItem objects
 * and installs a fresh VideoAdapter. The swipe gesture and the reload icon both call it again. A
 * failed request hides the list and shows the error layout with the Volley error text, and a later
 * successful reply swaps them back. A banner ad is loaded on start and reloaded whenever it is
 * closed.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import app.data.VideoItem;
import app.data.VideoAdapter;
import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class ActivityVideoPlayList extends AppCompatActivity {
    public Context context;
    public AdView adView;
    public LinearLayout errorLayout;
    public ImageView reloadButton;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;
    public String language;
    /**
     * Rebuilt as a new list on every load, so the adapter made after parsing holds only the latest
     * records.
     */
    public ArrayList videos;

    @Override
    public void attachBaseContext(Context base) {
        // Runs before onCreate, so the saved language decides which localized resources the
        // activity resolves; "en" is used when nothing is stored.
        SharedPreferences sharedPreferences = base.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String languageCode = sharedPreferences.getString("language", "en"); // Default to English

        Context context = static_methods.createLocaleContext(base, languageCode);
        super.attachBaseContext(context);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out transition to every exit, including the one from the back
        // callback.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String pLang = static_methods.getPref(this, "language", "en").toLowerCase();
        static_methods.createLocaleContext(this, pLang);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        context = ActivityVideoPlayList.this;
        setTitle(R.string.title_video);
        // Unlike the locale setup, this falls back to "ML" when unset; the value is sent as the
        // request's language parameter.
        language = static_methods.getPref(context, "language", "ML");
        errorLayout = findViewById(R.id.ll_err_msg);
        reloadButton = findViewById(R.id.img_reload);
        progressBar = findViewById(R.id.progressBar_youtube);
        listView = findViewById(R.id.LVvideoList);
        swipeRefresh = findViewById(R.id.Vswiper);
        adView = findViewById(R.id.bannerAd_eight);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest newAdRequest = new AdRequest.Builder().build();
                adView.loadAd(newAdRequest);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        loadVideos();

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void refresh() {
        loadVideos();
    }

    public final void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        videos = new ArrayList<>();

        // Method 1 is Volley's POST, so the values from getParams travel in the form body.
        StringRequest stringRequest = new StringRequest(1, static_methods.getApiUrl(context) + "video_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        String response = (String) result;
                        // The error layout is hidden and the list shown before parsing, so a
                        // success after an earlier failure brings the list back.
                        errorLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The flag is compared as text without regard to case, so a boolean
                            // true or the string "TRUE" both pass.
                            if (obj.getString("success").equalsIgnoreCase("true")) {
                                progressBar.setVisibility(View.GONE);
                                if (swipeRefresh.isRefreshing()) {
                                    swipeRefresh.setRefreshing(false);
                                }

                                // Reading "data" with getString and parsing it again accepts both
                                // a real JSON array and an array encoded as a string; each record
                                // below is handled the same way.
                                JSONArray recordList = new JSONArray(obj.getString("data"));
                                for (int n = 0; n < recordList.length(); n++) {
                                    JSONObject jsonObject = new JSONObject(recordList.getString(n));

                                    int id = jsonObject.getInt("id");
                                    String videoName = jsonObject.getString("video_name");
                                    String description = jsonObject.getString("description");
                                    String videoId = jsonObject.getString("video_id");
                                    String isHighlighted = jsonObject.getString("is_highlighted");
                                    // The value is not stored, but a missing or non-numeric
                                    // is_active still throws here, which stops parsing of the
                                    // whole list.
                                    jsonObject.getInt("is_active");

                                    VideoItem videoItem = new VideoItem(id, videoName, description, isHighlighted, videoId);
                                    videos.add(videoItem);
                                }
                                VideoAdapter videoAdapter = new VideoAdapter(ActivityVideoPlayList.this, videos);
                                listView.setAdapter(videoAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                TextView tvError = findViewById(R.id.tv_err);
                // Example: a timeout shows the unable_to_load text, then the error's toString,
                // each on its own line.
                tvError.setText(getString(R.string.unable_to_load) + "\n" + error.toString() + "\n");
                errorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        ) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth", "AUTH_KEY_PLACEHOLDER");
                // When language is null the key is left out and only auth is sent.
                if (language != null) {
                    params.put("language", language);
                }
                return params;
            }
        };

        VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);

        // The handler passes the clicked item's name, description and id under the extra keys that
        // ActivityVideo reads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VideoItem vid = (VideoItem) listView.getItemAtPosition(position);
                String vTitle = String.valueOf(vid.getVideoName());
                String vDescr = String.valueOf(vid.getDescription());
                String videoID = String.valueOf(vid.getVideoId());
                Intent intent = new Intent(ActivityVideoPlayList.this, ActivityVideo.class);
                intent.putExtra("vName", vTitle);
                intent.putExtra("vDescr", vDescr);
                intent.putExtra("vVid", videoID);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
