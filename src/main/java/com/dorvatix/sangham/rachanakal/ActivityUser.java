/*
 * Shows one user's profile and the list of articles they posted, for the id passed as the
 * "user_id" extra or, when there are no extras, the signed-in id kept in preferences. onCreate
 * binds the views and then starts two independent POST requests through the shared Volley queue.
 * loadUserProfile fills in the name, about text, article count, avatar and rating.
 * loadUserArticles builds the ArticleItem list and opens RachanakalActivity when an item is
 * tapped. Both requests show and hide the same progressCard, so whichever answer arrives first
 * hides it while the other request may still be running.
 */
package com.dorvatix.sangham.rachanakal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.RegistrationActivity;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.RequestManager;
import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUser extends AppCompatActivity {

    /**
     * Singleton helper; it is only handed on to the delete confirmation.
     */
    private RequestManager            actionHelper;
    private Context context;
    private ImageView avatarView;
    private TextView
            nameView,
            aboutView,
            articlesCountView,
            overallRatingView,
            updateView,
            closeView,
            deleteView;

    /**
     * Holds the update, close and delete actions; onCreate hides it when they must not apply to
     * the profile shown.
     */
    private LinearLayout profileActions;
    private RatingBar       ratingBar;
    private CardView progressCard;
    /**
     * Raw list of ArticleItem objects; loadUserArticles replaces it on each call, and the adapter
     * is built from it.
     */
    private ArrayList userArticles;
    private ListView articleList;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        static_methods.createLocaleContext(this, static_methods.getPref(this,"language","en").toLowerCase());
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_user );

        context = this;
        actionHelper  = RequestManager.getInstance( this );
        avatarView    = ( ImageView ) findViewById( R.id.imageViewDpOne );
        nameView      = ( TextView ) findViewById( R.id.tv_user_name );
        aboutView     = ( TextView ) findViewById( R.id.tv_about_user );
        articlesCountView     = ( TextView ) findViewById( R.id.tv_tot_articles );
        overallRatingView     = ( TextView ) findViewById( R.id.tv_overall_rating );
        ratingBar             = ( RatingBar ) findViewById( R.id.ratingBar );
        progressCard          = ( CardView ) findViewById( R.id.cv_progressBar );
        articleList           = ( ListView   ) findViewById( R.id.lv_user_data );
        updateView            = ( TextView ) findViewById( R.id.tv_update );
        profileActions        = ( LinearLayout ) findViewById( R.id.ll_profile_actions );
        closeView             = ( TextView ) findViewById( R.id.tv_close );
        deleteView            = ( TextView ) findViewById( R.id.tv_delete );

        // With extras, the profile shown is whichever id the caller passed, which may be another
        // user's.
        if (getIntent().getExtras() != null) {
            String userId = getIntent().getExtras().getString("user_id");
            loadUserProfile(userId);
            loadUserArticles(userId);
            // Hides the owner actions when the passed id differs from the stored "user_id" or when
            // "is_registered" is "No". A missing "user_id" extra compares as unequal, so the
            // actions are hidden in that case too.
            if (!static_methods.getPref(context,"user_id","0").equalsIgnoreCase(getIntent().getExtras().getString("user_id")) || static_methods.getPref(context,"is_registered","No").equalsIgnoreCase("No")) {
                profileActions.setVisibility(View.GONE);
            }

        } else {
            // Without extras the stored id is used, defaulting to "0", and profileActions is left
            // visible whatever the registration state.
            loadUserProfile(static_methods.getPref(context,"user_id","0"));
            loadUserArticles(static_methods.getPref(context, "user_id","0"));
        }


        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing this screen first means that leaving RegistrationActivity does not
                // return to this profile as it was before the edit.
                finish();
                startActivity(new Intent(context, RegistrationActivity.class));
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                static_methods.confirmDeleteProfile(ActivityUser.this, context, progressCard, actionHelper);
            }
        });

        // Enabled from the start, so Back always just finishes this activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }


    /**
     * Returns userRating / (usersCount * 5) * 5, which is the mean rating, rounded to one decimal
     * place. For example, 17 points from 4 users gives 4.25, then 42.5, which Math.round turns
     * into 43, giving 4.3. When both values are 0, the NaN rounds to 0 and the result is 0.0.
     */
    private double computeRating( double usersCount, double userRating ) {
        int    precision        =  1;
        double convertedRating  = ( (int) ( Math.pow( 10, precision ) ) );
        double rating           = userRating / ( usersCount * 5 ) * 5;

        return            Math.round ( rating * convertedRating ) / convertedRating;
    }

    /**
     * Fetches a single user record and writes it into the header views; any key missing from the
     * JSON stops the filling at that point.
     */
    private void loadUserProfile( final String userId ) {

        progressCard.setVisibility(View.VISIBLE);
        StringRequest str = new StringRequest(Request.Method.POST, static_methods.getApiUrl(context) + "api_rachanakal/user_profile.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCard.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "success" flag is compared as a string, so both true and "true" in the
                    // response are accepted.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("user_data"));
                        // Only the first element of "user_data" is read; any further entries are
                        // ignored.
                        JSONObject userData    = new JSONObject( jsonArray.getString( 0 ) );
                        nameView.setText(userData.getString("name"));
                        // The server sends the text "null" for an empty about field, and in that
                        // case the layout's own text is kept.
                        if (!userData.getString("about_user").equalsIgnoreCase("null")) {
                            aboutView.setText(userData.getString("about_user"));
                        }
                        articlesCountView.setText(userData.getString("tot_articles"));
                        // Any exception here, including a missing "user_img" key, is swallowed, so
                        // the avatar keeps its layout image and the rest of the profile still
                        // loads.
                        try {
                            Glide.with(context).load(userData.getString("user_img")).apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).error(R.drawable.ic_user).transition(DrawableTransitionOptions.withCrossFade()).into(avatarView);
                        } catch (Exception ignored){}

                        // The rating is parsed in its own try, so if the rating keys are missing
                        // only the rating bar and its label stay unset.
                        try {
                            double tot_rating = userData.getDouble("tot_rating");
                            double no_of_ratings = userData.getDouble("no_of_ratings");
                            double rating = computeRating(no_of_ratings, tot_rating);
                            ratingBar.setRating((float) (rating));
                            // The label puts the count straight after the rating in parentheses,
                            // with no space, for example 4.3 followed by the formatted count of
                            // 12.
                            String overAllRating = rating + "" + "(" + static_methods.formatCount((int) no_of_ratings) + ")";
                            overallRatingView.setText(overAllRating);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        // A failure message that contains "something went wrong" also clears the
                        // local registration data.
                        if (jsonObject.getString("message").toLowerCase().contains("something went wrong")) {
                            static_methods.resetRegistration(context);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCard.setVisibility(View.GONE);
                static_methods.showToast(context,error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("user_id", userId);
                return params;
            }
        };
        // Uses a 10-second timeout with Volley's default retry count and backoff; the articles
        // request sets no policy and keeps Volley's defaults.
        str.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager2.getInstance(context).addToRequestQueue(str);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate. It applies the "language" preference from "MyPrefsFile" to the
        // base context, so resources load in that language.
        SharedPreferences preferences = base.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String channel = preferences.getString("language", "en");
        Context updatedContext = static_methods.createLocaleContext(base, channel);
        super.attachBaseContext(updatedContext);
    }

    /**
     * Lists the articles posted by user_id and wires up taps on the list. The list is filled only
     * when "success" is true; any other answer leaves it unchanged and shows no message.
     */
    private void loadUserArticles(final String user_id) {

        progressCard.setVisibility(View.VISIBLE);
        userArticles   = new ArrayList();
        StringRequest str = new StringRequest(Request.Method.POST, static_methods.getApiUrl(context) + "api_rachanakal/single_user_data.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCard.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is read as a string and parsed again as an object. One
                            // malformed element throws, and then no adapter is set, so none of the
                            // articles appear.
                            JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
                            String id = jsonObj.getString("item_id");
                            String module = jsonObj.getString("target_module");
                            String heading = jsonObj.getString("article_title");
                            String content = jsonObj.getString("article_txt");
                            String img = jsonObj.getString("article_img");
                            // drop the leading character of the stored image path
                            if (img.length() > 4) {
                                img = img.substring(1);
                            }
                            ArticleItem item = new ArticleItem(id, module, heading, content, img);
                            userArticles.add(item);
                        }
                        ModuleListAdapter madapter = new ModuleListAdapter(context, userArticles);
                        articleList.setAdapter(madapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                static_methods.showToast(context,error.toString());
                progressCard.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("added_by", user_id);
                // "added_by" selects whose articles to list, while "user_id" sends the viewer's
                // own id, defaulting to "NA".
                params.put("user_id", static_methods.getPref(context,"user_id","NA"));
                params.put("myLang", static_methods.getPref(context,"language","en").toLowerCase());
                return params;
            }
        };
        VolleyManager2.getInstance(context).addToRequestQueue(str);
        // The listener is set again on each call; it reads the tapped ArticleItem back from the
        // adapter.
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int position, long l ) {
                ArticleItem item    = (ArticleItem) articleList.getItemAtPosition(position);
                String id = item.getId();
                String module = item.getModule();
                Intent intent = new Intent(context, RachanakalActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("module",module);
                // The module string is passed both as the module and as the screen caption.
                intent.putExtra("caption", module);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
