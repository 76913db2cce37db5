/*
 * Shows one of three screens chosen by the integer "key" extra: 1 loads the mission and vision
 * page and 2 the photo gallery page into a WebView, while 3 hides the web container and fills a
 * text view from a POST to misc.php. onCreate builds the URLs from the API base and the saved
 * language, binds the views into fields, then dispatches on the key; misc_items needs those fields
 * bound first. Volley callbacks reach the progress bar and swipe layout through the two static
 * getters, and both back press and the home arrow end in finish, which plays the slide animation.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.VolleyManager2;

import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class ActivityFourth extends AppCompatActivity {

    /**
     * Built in onCreate from static_methods.getApiUrl, so these stay null until then.
     */
    public String missionVisionUrl;
    public String photoGalleryUrl;
    public String miscUrl;
    public Context context;
    public LinearLayout errorLayout;
    public WebView webView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView miscText;
    public RelativeLayout webContainer;
    public ImageView topIcon;
    /**
     * Read from the "language" preference with "ML" as the default; it picks the mission page
     * variant and is sent as a POST field when non-null.
     */
    public String language;

    @Override
    public void attachBaseContext(Context context) {
        // Runs before onCreate, so the locale comes straight from the "MyPrefsFile" preferences,
        // falling back to "en", and the wrapped context becomes the base for resource lookups in
        // this activity.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
        String lang = prefs.getString("language", "en");
        String localeString = lang;
        Context result = static_methods.createLocaleContext(context, localeString);
        super.attachBaseContext(result);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide transition replaces the default exit animation,
        // for both the back callback and the home arrow.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Fetches the about text; onCreate's view binding must have run, since the view fields used
     * here are dereferenced without null checks.
     */
    public void misc_items(){

        errorLayout.setVisibility(View.GONE);
        topIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);


        // 1 = POST
        StringRequest u_Request=new StringRequest(1, miscUrl
                , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                // Stops the pull-to-refresh spinner before parsing, so it stops even if the JSON
                // is rejected.
                if (getSwipeRefreshLayout(ActivityFourth.this).isRefreshing()) {
                    getSwipeRefreshLayout(ActivityFourth.this).setRefreshing(false);
                }

                final String vs= response;

                try {
                    JSONObject jObj = new JSONObject(vs);
                    String suc= jObj.getString("success");
                    // Any "success" value other than "true" (case ignored) leaves the progress bar
                    // showing and refresh enabled, so the user can pull again; a JSONException is
                    // only printed.
                    if(suc.equalsIgnoreCase("true")){

                        // After a good load, refresh is switched off, so the text is not fetched
                        // again by pulling.
                        getSwipeRefreshLayout(ActivityFourth.this).setEnabled(false);
                        getProgressBar(ActivityFourth.this).setVisibility(View.GONE);
                        JSONArray jArray = new JSONArray(jObj.getString("data"));
                        // Each entry overwrites the text, so with entries A, B and C the view ends
                        // showing C's "about" under the app name and the stored "ver_name", which
                        // defaults to "8.7.8".
                        for(int i=0;i<jArray.length();i++) {
                            JSONObject jObj2 = new JSONObject(jArray.getString(i));
                            int id = jObj2.getInt("id");
                            String about = jObj2.getString("about");
                            String date= jObj2.getString("dt");
                            miscText.setText(getResources().getString(R.string.app_name)+" Version "
                                    +static_methods.getPref(context,"ver_name","8.7.8")+"\n---------------\n"+about);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getProgressBar(ActivityFourth.this).setVisibility(View.GONE);
                // The error text joins the localized failure message with Volley's error
                // description.
                TextView tv_err=(TextView)findViewById(R.id.tv_err);

                tv_err.setText(getString(R.string.unable_to_load)+"\n"+error.toString()+"\n");
                errorLayout.setVisibility(View.VISIBLE);
                if (getSwipeRefreshLayout(ActivityFourth.this).isRefreshing()) {
                    getSwipeRefreshLayout(ActivityFourth.this).setRefreshing(false);
                }

            }
        }){

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("auth", "YOUR_AUTH_KEY");
                if(language!=null){ params.put("language", language);}
                return params;
            }
        };

        VolleyManager2.getInstance(this).addToRequestQueue(u_Request);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        static_methods.createLocaleContext(this, static_methods.getPref(this,"language","en").toLowerCase());
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

        setContentView(R.layout.activity_fourth);
        context=ActivityFourth.this;
        language=static_methods.getPref(context,"language","ML");

        miscUrl=static_methods.getApiUrl(context)+"misc.php";
        photoGalleryUrl =static_methods.getApiUrl(context)+"Photogallery/photogallery.html";

        // Only an exact "HI" selects the Hindi page; "hi", null or any other code falls back to
        // lang=ML.
        if(language!=null&&language.equals("HI")){
            missionVisionUrl =static_methods.getApiUrl(context)+"mission_vision.php?lang=HI";
        }
        else {
            missionVisionUrl =static_methods.getApiUrl(context)+"mission_vision.php?lang=ML";
        }

        //get intent
        Intent int_rec=getIntent();
        // A missing extra gives 0, which matches no branch below, leaving the WebView empty and
        // the title unchanged.
        final int key=int_rec.getIntExtra("key",0);

        findViewById(R.id.img_reload).setVisibility(View.GONE);
        errorLayout=(LinearLayout)findViewById(R.id.ll_err_msg);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swiper_wv);
        miscText=(TextView)findViewById(R.id.tv_misc);
        webContainer=(RelativeLayout)findViewById(R.id.rl_web);
        topIcon=(ImageView)findViewById(R.id.top_icon);
        // Enable zoom controls
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new InternalWebViewClient());



        if(key==1){
            webView.loadUrl(missionVisionUrl);
            setTitle(R.string.title_mission_vision);
        }
        else if(key==3){
            webContainer.setVisibility(View.GONE);
            setTitle(R.string.about);
            misc_items();
        }
        else if(key==2){
            webView.loadUrl(photoGalleryUrl);
            setTitle(R.string.title_photo_gallery);
            // Wide viewport with initial scale 1 starts the gallery zoomed out so the page width
            // fits the screen.
            webView.getSettings().setUseWideViewPort(true);
            webView.setInitialScale(1);
        }


        // Only key 3 refetches on pull; the web pages are not reloaded here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(key==3){
                    webContainer.setVisibility(View.GONE);
                    setTitle(R.string.about);
                    misc_items();
                }
            }
        });

        // From here this client is the WebView's client, hiding the progress bar once the new
        // page's content becomes visible.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                getProgressBar(ActivityFourth.this).setVisibility(View.GONE);
            }
        });

        // Back always finishes the activity rather than walking the WebView's history.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

    }

    /**
     * Keeps followed links inside the WebView by loading them itself and returning true.
     */
    public class InternalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
        }
    }


    /**
     * Static accessors let the Volley listeners reach the view fields of a given instance.
     */
    public static ProgressBar getProgressBar(ActivityFourth activityFourth) {
        return activityFourth.progressBar;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(ActivityFourth activityFourth) {
        return activityFourth.swipeRefreshLayout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen the same way as back.
        if(item.getItemId()== android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
