/*
 * Shows the photos of one gallery in a two-column grid. onCreate reads the gallery id from the
 * launching intent and calls get_pic_url, which POSTs that id and the saved language to
 * photogallery.php through the queue from VolleyManager2. On a successful reply each JSON entry
 * becomes a PhotoItem whose image and thumbnail URLs join the reply's path prefix to the entry's
 * relative paths, and a new PhotogalleryAdapter is attached to the grid. For each cell it binds,
 * the adapter calls back here, and the callback makes a tap on that image call startViewer, which
 * opens PhotogalleryDView with the whole list and the tapped index. progressBar, recyclerView and
 * context must be set in onCreate before get_pic_url runs, because the request and its callbacks
 * use them.
 */
package com.dorvatix.sangham.photogallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.VolleyManager2;
import app.photogallery.PhotoItem;

import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class PhotogalleryActivity extends AppCompatActivity {
    /**
     * Filled by each successful reply of get_pic_url, which appends without clearing it; the
     * adapter and the viewer intent both receive this same list object.
     */
    public List photoList = new ArrayList();
    /**
     * Set to the activity itself in onCreate; startViewer uses it to build and start the viewer
     * intent.
     */
    public Context context;
    public PhotogalleryAdapter adapter;
    /**
     * Read from preferences in onCreate with "ML" as the fallback, and sent with the request only
     * when not null.
     */
    public String language;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;

    @Override
    public void attachBaseContext(Context newBase) {
        // The stored language is applied before the activity is attached, so resources resolve in
        // that locale from the start; "en" is used when nothing is stored.
        SharedPreferences preferences = newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String language = preferences.getString("language", "en"); // Default to English
        Context context = static_methods.createLocaleContext(newBase, language);

        super.attachBaseContext(context);
    }

    //=============================  Method to load photos  =================================================
    public void get_pic_url(final String strGalleryId) {
        // Hidden again only on a reply whose success is true or on a network error, so any other
        // reply leaves the spinner showing.
        progressBar.setVisibility(View.VISIBLE);

        // Volley delivers the reply body as a String to the listener below on the main thread,
        // which is why handleResponse can change views directly.
        Request stringRequest = new StringRequest(
                1, // POST
                static_methods.getApiUrl(context) +"photogallery.php",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            //getting the path which has pictures
                            String path = jsonObject.getString("path");

                            // path is read before success is checked, so a reply without a path
                            // key throws and is caught below whatever success says; only "true",
                            // in any case, fills the grid.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                progressBar.setVisibility(View.GONE);
                                // data and each entry are read as strings and parsed again, which
                                // works whether the server sends nested JSON or JSON encoded as
                                // text.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject pic_in = new JSONObject(jsonArray.getString(i));
                                    // Every key here is required: one missing key throws
                                    // JSONException, which skips the remaining entries and the
                                    // adapter setup below.
                                    String strId = pic_in.getString("id");
                                    String strImgPath = pic_in.getString("img_path");
                                    String strThumbnail = pic_in.getString("thumbnail");
                                    String strGalleryGroup = pic_in.getString("gallery_group");
                                    String strCaption = pic_in.getString("caption");
                                    String strDescription = pic_in.getString("description");
                                    String strAddedOn = pic_in.getString("added_on");
                                    String strGalleryGroupName = pic_in.getString("gallery_group_name");

                                    // The two parts are joined as they are, so any separator must
                                    // come from the server; for example "img/" and "a.jpg" give
                                    // "img/a.jpg".
                                    String strImageUrl = path + strImgPath;
                                    String strThumbUrl = path + strThumbnail;
                                    photoList.add(new PhotoItem(strId, strImageUrl, strGalleryGroup, strCaption, strDescription, strAddedOn, strGalleryGroupName, strThumbUrl));
                                }

                                // The adapter calls this for every cell it binds; setting the
                                // click listener here replaces any earlier one on a recycled
                                // ImageView, so a tap opens the position that view was last bound
                                // to.
                                PhotogalleryAdapter.OnImageClickListener clickListener = new PhotogalleryAdapter.OnImageClickListener() {
                                    @Override
                                    public void onImageClick(int position, List photoList, ImageView imageView) {
                                        // Handle click event for images
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startViewer(position, photoList);
                                            }
                                        });
                                    }
                                };

                                // Create the adapter with the click listener
                                adapter = new PhotogalleryAdapter(getApplicationContext(), photoList, clickListener);

                                // A new adapter is built for each successful reply instead of
                                // updating one already on the grid.
                                recyclerView.setAdapter(adapter);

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
                        // On failure the grid is left as it was and only a toast reports it;
                        // retries come from the policy set below.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(PhotogalleryActivity.this, "Check Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("gallery_id", strGalleryId);
                if (language != null) {
                    params.put("language", language);
                }
                return params;
            }
        };
        // 10 second timeout, one retry, backoff multiplier 1
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0F));
        // Queued to run asynchronously, so onCreate continues without waiting for the reply.
        VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The cast needs photoList to be an ArrayList of Parcelable items; any other List type throws
     * ClassCastException here.
     */
    public final void startViewer(int imagePosition, List photoList) {
        Intent intent = new Intent(context, PhotogalleryDView.class);
        intent.putParcelableArrayListExtra("url_array", (ArrayList<? extends Parcelable>) photoList);
        intent.putExtra("img_position", imagePosition);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context used is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        static_methods.createLocaleContext(this,
                static_methods.getPref(this, "language", "en").toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogallery_main);
        // Show back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // This is tranparent for no shadow
            getSupportActionBar().setElevation(0);
        }
        //Used in Viewer
        context = PhotogalleryActivity.this;
        language = static_methods.getPref(this, "language", "ML");

        setTitle(R.string.title_photo_gallery);

        // Photos are shown in a two-column grid
        progressBar = (ProgressBar) findViewById(R.id.progressBar_gallery_one);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Span count 2 puts two photos in each row.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        // The gallery id extra may still be null and is passed to the request as it is.
        if (intent != null) {
            String strGalleryId = intent.getStringExtra("gallery_id");
            get_pic_url(strGalleryId);
            // Replaces the default title set above with the gallery name from the intent.
            setTitle(intent.getStringExtra("gallery_gp"));
        }
        //Handling the back pressed button call in older & newer versions of android
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        // Tied to this activity's lifecycle, so back just finishes the activity and plays the
        // slide animation in finish.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through the back dispatcher so it reaches the callback above and ends
        // in finish, like the back key.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    //Slide animation when closing
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the exit uses the slide animations instead of the
        // default transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
