/*
 * Shows a list of quiz groups fetched from a server and lets the user open one. onCreate binds the
 * views, reads the language preference, wires swipe-to-refresh and the reload image to the static
 * reload helper, and calls loadQuizGroups once. Each load posts a form request; on success it
 * rebuilds the list adapter from the JSON "data" array, and on failure it shows an error panel
 * with the error text. Tapping a row hands the group id and language to QuizActivity.quiz_alert,
 * and back and up navigation both end in finish, which plays a slide transition.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.DatabaseHelper;
import app.data.QuizGroupAdapter;
import app.data.QuizGroupItem;
import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizGpActivity extends AppCompatActivity {
    public AdView bannerAd;
    public Activity activity;
    public Context appContext;
    public LinearLayout errorLayout;
    public String language;
    public ListView quizListView;
    /**
     * Replaced with a new list at the start of every load and handed to the adapter once the
     * response is parsed.
     */
    public ArrayList quizList;
    public ProgressBar progressBar;
    public DatabaseHelper database;
    public ImageView reloadButton;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Entry point for the swipe and reload listeners; it only forwards to loadQuizGroups on the
     * given instance.
     */
    static public void reload(QuizGpActivity ac){
        ac.loadQuizGroups();
    }

    /**
     * Starting a fresh list means rows from an earlier load are never appended to, while the old
     * adapter stays on screen until a successful response replaces it.
     */
    public final void loadQuizGroups() {
        progressBar.setVisibility(View.VISIBLE);
        quizList = new ArrayList<>();
        // Method code 1 is POST in Volley's numbering, so the map from getParams is sent as a form
        // body to quiz_groups.php under the API base URL.
        StringRequest stringRequest = new StringRequest(1,// Request.Method.POST
                static_methods.getApiUrl(appContext) +
                        "quiz_groups.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        quizListView.setVisibility(View.VISIBLE);
                        // The swipe spinner is running only when the load came from a pull, so it
                        // is turned off only in that case.
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("success");
                            // If "success" is anything other than "true" (case ignored), the list
                            // is shown with whatever adapter it already had and no error panel
                            // appears.
                            if (result.equalsIgnoreCase("true")) {
                                JSONArray jsonData = obj.getJSONArray("data");

                                for (int i = 0; i < jsonData.length(); i++) {
                                    // Each element is read as a string and reparsed, so it must
                                    // hold a JSON object; a missing id, quiz_name or description
                                    // throws JSONException, which skips setting the adapter for
                                    // the whole response.
                                    JSONObject questionObj = new JSONObject(jsonData.getString(i));
                                    int id = questionObj.getInt("id");
                                    String quizName = questionObj.getString("quiz_name");
                                    String description = questionObj.getString("description");

                                    QuizGroupItem quizGroupItem = new QuizGroupItem(id, quizName, description);
                                    quizList.add(quizGroupItem);
                                }

                                // The adapter is built only after the loop, so the list is swapped
                                // in once with every parsed row.
                                QuizGroupAdapter adapter = new QuizGroupAdapter(QuizGpActivity.this, quizList);
                                quizListView.setAdapter(adapter);

                            }

                        } catch (JSONException err) {
                            // Parse failures are only logged: the progress bar is already hidden
                            // and the error panel stays hidden.
                            err.printStackTrace();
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
                        // The error text is the localized message followed by the Volley error's
                        // toString, and the list stays hidden until a later load succeeds.
                        TextView tvErr = (TextView) findViewById(R.id.tv_err);
                        String errTxt = getString(R.string.unable_to_load) + "\n" + error.toString() + "\n";
                        tvErr.setText(errTxt);
                        errorLayout.setVisibility(View.VISIBLE);
                        quizListView.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map getParams() {
                Map params = new HashMap();
                params.put("auth", "YOUR_AUTH_TOKEN");
                // The language key is left out of the form when the field is null.
                if (language != null)
                    params.put("language", language);
                return params;
            }
        };
        // The callbacks above run later on the shared queue, after this method has already
        // returned.
        VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);

        // Setting the listener replaces any earlier one, so repeated reloads do not stack click
        // handlers.
        quizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id){
                QuizGroupItem groupItem = (QuizGroupItem) quizListView.getItemAtPosition(position);
                // The id passes through string and int and back to string, so the value sent is
                // the id as decimal text, e.g. id 7 becomes "7".
                int quizGroupId = Integer.parseInt(String.valueOf(groupItem.getId()));
                QuizActivity.quiz_alert(QuizGpActivity.this,String.valueOf(quizGroupId),language);
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The locale comes from "language" in "MyPrefsFile", defaulting to "en", and is applied
        // before the activity attaches, so resources looked up through this activity use it.
        Context context = static_methods.createLocaleContext(newBase,
                newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
                        .getString("language", "en"));
        super.attachBaseContext(context);
    }

    @Override
    public void finish() {
        super.finish();
        // Placing the transition here covers every exit path, including the back callback and up
        // navigation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        static_methods.createLocaleContext(this, static_methods.getPref(this, "language", "en").toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_gp);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        appContext = this;
        activity = this;
        database = new DatabaseHelper(this);
        errorLayout = (LinearLayout) findViewById(R.id.ll_err_msg);
        reloadButton = (ImageView) findViewById(R.id.img_reload);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.QGswiper);
        quizListView = (ListView) findViewById(R.id.lv_quiz_gp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_quiz);
        bannerAd = (AdView) findViewById(R.id.bannerAd_twelve);
        // This value, defaulting to "ML", is what gets sent to the server, passed to quiz_alert
        // and used by the menu actions.
        language = static_methods.getPref(appContext, "language", "ML");
        setTitle(R.string.quiz);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload(QuizGpActivity.this);
            }
        });

        // The first load runs once here; later loads come only from the swipe gesture or the
        // reload image.
        loadQuizGroups();

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        bannerAd.setVisibility(View.VISIBLE);
        // When an ad's overlay closes, a new request is loaded into the same banner view.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest bannerAdRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(bannerAdRequest);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload(QuizGpActivity.this);
            }
        });
        // Back presses are routed to finish so that the slide-out transition plays.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The up arrow goes through the back dispatcher, reaching the callback registered in
        // onCreate and then finish.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prasnothari, menu);
        // The shared menu's language switch entry is hidden on this screen.
        menu.findItem(R.id.switch_language).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result from super is ignored, and any item not matched below returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.quiz_history:
                startActivity(new Intent(this, QuizHistory.class));
                return true;
            case R.id.clear_quiz_history:
                ActivityMore.clear_quiz_history(this,database,language);
                return true;
            case R.id.contact_devlp:
                // The message is the app name, the language in parentheses and the stored
                // "ver_name", e.g. "Name (ML) Ver : NA" when no version is stored.
                static_methods.openWhatsApp(appContext,
                getResources().getString(R.string.app_name) + " (" +
                        language + ") Ver " + static_methods.getPref(appContext, "ver_name", ": NA"));
                return true;

        }
        return false;
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
