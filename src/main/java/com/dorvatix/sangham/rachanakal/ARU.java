/*
 * Loads and lists the reviews of one article. The saved language is applied in attachBaseContext.
 * onCreate then binds the list and spinner and POSTs the article id to item_reviews.php through
 * the VolleyManager2 queue. The reply must carry a "success" flag and a "data" array; each element
 * becomes a ReviewItem, and the whole list then backs a ReviewListAdapter. The list appears only
 * once the reply has been parsed.
 */
package com.dorvatix.sangham.rachanakal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ratings and reviews of one article, started with the "article_id" extra.
 */
public class ARU extends AppCompatActivity {
    Context context;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Filled only in the response callback and never cleared, so every parsed reply appends to it.
     */
    ArrayList<ReviewItem> reviews = new ArrayList<>();

    @Override
    public void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String language = sharedPreferences.getString("language", "en");
        super.attachBaseContext(static_methods.createLocaleContext(newBase, language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aru);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        // Must be set before fetchReviews, which uses it for the URL, toasts and the request
        // queue.
        context = this;
        listView = findViewById(R.id.lv_reviews);
        progressBar = findViewById(R.id.progressBar_reviews);
        // A missing extra gives null, which goes into the POST params unchanged.
        fetchReviews(getIntent().getStringExtra("article_id"));
    }

    private void fetchReviews(final String articleId) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST,
                static_methods.getApiUrl(context) + "api_rachanakal/item_reviews.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the spinner also stops on malformed JSON.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // "success" is read as a string and compared ignoring case. Any value
                            // other than "true" leaves the list empty with no message.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                // Reading "data" with getString and parsing it again accepts
                                // either an inline array or an array sent as a JSON-encoded
                                // string.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject review = new JSONObject(jsonArray.getString(i));
                                    // Each of name, rating and user_review must be present;
                                    // otherwise getString throws, which skips the remaining rows
                                    // and the adapter setup.
                                    reviews.add(new ReviewItem(review.getString("name"),
                                            review.getString("rating"), review.getString("user_review")));
                                }
                                // The adapter is built only after every row is parsed. The
                                // text-bound callback passed here is empty.
                                listView.setAdapter(new ReviewListAdapter(context, reviews,
                                        new ReviewListAdapter.OnTextBoundListener() {
                                            @Override
                                            public void onTextBound(int position, TextView textView) {
                                            }
                                        }));
                            }
                        } catch (JSONException e) {
                            // Parse errors only print a stack trace, and the user sees an empty
                            // list.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        // The raw VolleyError text is shown to the user.
                        static_methods.showToast(context, volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("item_id", articleId);
                return params;
            }
        };
        VolleyManager2.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
