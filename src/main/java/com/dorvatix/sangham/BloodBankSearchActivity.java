/*
 * Screen that lets a user pick a blood group and, optionally, a district and taluk, then posts
 * those choices to a server and shows the matching donor records in a list. On creation it builds
 * the endpoint URLs from stored preferences, fetches the district list, and fetches taluks
 * whenever a real district is selected. A search click first shows a loaded interstitial ad and
 * runs the search when the ad closes, or searches at once if no ad is ready. The options menu
 * reads the stored visibility flag to offer showing or hiding the user's own details and to send
 * the opposite value. The three lookups here are Volley requests queued on a shared singleton,
 * with the overlay progress view shown while each is pending.
 */
package com.dorvatix.sangham;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and request URLs shared by the three server lookups; the spinners' current
 * selections carry the choices from the district and taluk steps into the search.
 */
public class BloodBankSearchActivity extends AppCompatActivity {

    ListView lv_shakhal;
    /**
     * Overlay shown at the start of each request and hidden by its callbacks; espb_tv holds the
     * message shown on it.
     */
    RelativeLayout ESprogressBar;
    SwipeRefreshLayout ESswiper;
    LinearLayout ll_searcher;
    SharedPreferences prefs;
    TextView espb_tv, bb_hint, bb_not_public;
    /**
     * Endpoint URLs built in onCreate from the stored base and directory paths; they stay null
     * when no base_url is stored, so every request below depends on that preference.
     */
    String url_jilla, url_taluks, url_search, bgp_hide_show_url;
    Spinner sp_districts, sp_taluks;
    ImageButton btn_search;
    EditText et_search;
    Spinner sp_blood;
    LinearLayout ll_es;
    int fwdCount = 0;
    TextView errMsg;
    String d = "", t = "", m = "";
    AdView adView;
    String adStatus;

    ImageView k_wapp, k_call, k_save;
    TextView shakha, dist, mandalam;

    /**
     * is_active starts at 1, which keeps the edit and delete menu items visible; is_public_update
     * is the visibility value to send next and is set in onPrepareOptionsMenu before the menu
     * appears.
     */
    int is_active = 1, is_public_update;

    /**
     * Shown before a search when loaded; its close listener runs the actual search and then loads
     * the next ad.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_ente_shakha);

        setTitle("Search Blood Group");

        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        lv_shakhal = findViewById(R.id.lv_shakhal);
        ESprogressBar = findViewById(R.id.ESprogressBar);
        ll_searcher = findViewById(R.id.ll_searcher);
        espb_tv = findViewById(R.id.espb_tv);
        sp_districts = findViewById(R.id.districts);
        sp_taluks = findViewById(R.id.taluks);
        btn_search = findViewById(R.id.btn_search);
        sp_blood = findViewById(R.id.blood);
        ll_es = findViewById(R.id.ll_es);
        errMsg = findViewById(R.id.errMsg);
        adView = findViewById(R.id.bannerAd_six);
        bb_hint = findViewById(R.id.bb_hint);
        bb_not_public = findViewById(R.id.bb_not_public);

        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        adStatus = prefs.getString("adStatus", "Invisible");

        String base_url = prefs.getString("base_url", null);
        String dir_url = prefs.getString("dir_url", null);

        // The four URLs are only assigned here, so this block must run before sangha_jilla below,
        // which posts to url_jilla straight away.
        if (base_url != null) {
            url_jilla = base_url + dir_url + "districts.php";
            url_taluks = base_url + dir_url + "taluks.php";
            url_search = base_url + dir_url + "search_blood.php";
            bgp_hide_show_url = base_url + dir_url + "bgp_is_public.php";
        }

        sangha_jilla();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Selecting the 'Districts' placeholder hides the taluk spinner; any other district starts
        // a taluk fetch for that name, whose reply replaces the taluk adapter.
        sp_districts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String district = sp_districts.getSelectedItem().toString();

                if(district.equals("Districts")) {
                    sp_taluks.setVisibility(View.GONE);
                } else {
                    taluks(district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A blood group is required; the district falls back to the placeholder when the spinner
        // has no selection, and the search either waits behind a loaded interstitial or starts at
        // once.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String blood = sp_blood.getSelectedItem().toString().trim();

                String dist = "Districts";
                // getSelectedItem returns null before the district adapter is set, and calling
                // toString on null throws; the catch keeps the default so the search still runs
                // with 'Districts'.
                try {
                    dist = sp_districts.getSelectedItem().toString();
                } catch (Exception e) {

                }

                String taluk = sp_taluks.getSelectedItem().toString();

                if(blood.equalsIgnoreCase("Select Blood Group")) {
                    Toast.makeText(BloodBankSearchActivity.this, "Please select a Blood Group", Toast.LENGTH_SHORT).show();
                } else {
                    // When the ad is shown, the search is deferred to onAdClosed, which reads the
                    // spinners again at that moment rather than reusing the values read above.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        search(dist, taluk, blood);
                    }
                }
            }
        });

        // Created after the click listener is registered, but onCreate returns before any click
        // can be handled, so interstitialAd is set by the time onClick reads it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                String blood = sp_blood.getSelectedItem().toString().trim();

                String dist = sp_districts.getSelectedItem().toString();
                String taluk = sp_taluks.getSelectedItem().toString();

                search(dist, taluk, blood);

                // An interstitial can be shown only once, so a fresh one is requested after each
                // close to have one ready for the next search.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Initialises the ads SDK with the app id before the banner request below is loaded and
        // the banner made visible.
        MobileAds.initialize(this,
                getResources().getString(R.string.app_id));
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
        adView.setAdListener(new AdListener() {
            public void onAdClosed() {
                adView.loadAd(new AdRequest.Builder().build());
            }
        });

        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        adStatus = prefs.getString("adStatus", "Invisible");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem edit = menu.findItem(R.id.editProf),
                del = menu.findItem(R.id.delProf);

        // Edit and delete are hidden when is_active holds any value other than 1.
        if(is_active != 1) {
            edit.setVisible(false);
            del.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time before the menu is shown, so the title and is_public_update follow the
        // stored is_public flag. Example: a stored is_public of 0, or a missing key, gives the
        // title Show My Details and is_public_update 1, so choosing the item asks for the details
        // to become public.
        MenuItem hide_show = menu.findItem(R.id.hide_show);

        if(prefs.getInt("is_public", 0) == 0) {
            hide_show.setTitle("Show My Details");
            is_public_update = 1;
            // The not-public notice follows the same flag; a search reply hides it again.
            bb_not_public.setVisibility(View.VISIBLE);
        } else {
            hide_show.setTitle("Hide My Details");
            is_public_update = 0;
            bb_not_public.setVisibility(View.GONE);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.editProf:
                // Both profile actions start another screen and finish this one, so returning from
                // them does not land here; finish also plays the slide animation.
                Intent intent = new Intent(BloodBankSearchActivity.this,
                        BloodBankRegActivity.class);
                intent.putExtra("mode", "editProfile");
                startActivity(intent);
                finish();
                return true;

            case R.id.delProf:
                intent = new Intent(BloodBankSearchActivity.this,
                        ActivityMore.class);
                intent.putExtra("mode", "deleteProfile");
                // Passes the stored IMEI, which is null when that key was never saved.
                intent.putExtra("imei", prefs.getString("IMEI", null));
                startActivity(intent);
                finish();
                return true;

            // Sends the value chosen in onPrepareOptionsMenu, with the stored identifiers, to
            // bgp_hide_show_url; this screen stays open.
            case R.id.hide_show:
                BloodBankRegActivity.hide_show_details(BloodBankSearchActivity.this,
                        prefs.getString("IMEI", null), prefs.getString("android_id", null),
                        prefs.getInt("user_id", 0), is_public_update, bgp_hide_show_url);
                return true;
        }


        // Items not handled above report false.
        return false;
    }
    
    /**
     * Posts to url_jilla and fills the district spinner with the returned names after a fixed
     * 'Districts' entry at position 0, which the selection listener treats as no district.
     * Example: data [{"dist":"A"},{"dist":"B"}] gives the entries Districts, A, B. If success is
     * not 'true' the spinner keeps its previous adapter and visibility.
     */
    public void sangha_jilla() {

        ESprogressBar.setVisibility(View.VISIBLE);
        espb_tv.setText("Searching for Districts, Please wait...");

        final ArrayList<String> list = new ArrayList<String>();

        list.add("Districts");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_jilla,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so a malformed body or an unsuccessful reply
                        // still clears the overlay.
                        ESprogressBar.setVisibility(View.GONE);

                        try {
                            JSONObject object = new JSONObject(response);

                            // getString turns a JSON boolean into its text, so both "true" and
                            // true match this case-insensitive check.
                            if (object.getString("success").equalsIgnoreCase("true")) {
                                JSONArray dataArray = new JSONArray(object.getString("data"));

                                for (int i = 0; i < dataArray.length(); i++) {

                                    // Each element is read as a string and parsed again as its own
                                    // object, so an element may be a nested object or a
                                    // JSON-encoded string.
                                    JSONObject jsonObject = new JSONObject(dataArray.getString(i));
                                    String dist = jsonObject.getString("dist");

                                    list.add(dist);
                                }

                                // Rows use the platform selectable list item, while the open
                                // dropdown uses the standard spinner row.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(BloodBankSearchActivity.this, android.R.layout.simple_selectable_list_item, list);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_districts.setAdapter(dataAdapter);
                                sp_districts.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ESprogressBar.setVisibility(View.GONE);
                Toast.makeText(BloodBankSearchActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth", "YOUR_AUTH_KEY");
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the chosen district to url_taluks and replaces the taluk spinner's adapter with
     * 'Taluks (Optional)' followed by the returned names. The overlay is hidden in the success
     * branch, the unsuccessful branch and the error listener; an unsuccessful reply shows 'Nothing
     * found' and leaves the previous taluk list in place.
     */
    public void taluks(final String dist) {

        ESprogressBar.setVisibility(View.VISIBLE);
        espb_tv.setText("Searching for Taluks, Please wait...");

        final ArrayList<String> list = new ArrayList<String>();

        // Position 0 is this placeholder, so its text is what search sends when no taluk is
        // picked.
        list.add("Taluks (Optional)");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_taluks,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);

                            if (object.getString("success").equalsIgnoreCase("true")) {

                                ESprogressBar.setVisibility(View.GONE);

                                JSONArray dataArray = new JSONArray(object.getString("data"));

                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject jsonObject = new JSONObject(dataArray.getString(i));
                                    String dist = jsonObject.getString("taluk");

                                    list.add(dist);
                                }

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(BloodBankSearchActivity.this, android.R.layout.simple_selectable_list_item, list);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_taluks.setAdapter(dataAdapter);
                                sp_taluks.setVisibility(View.VISIBLE);
                            } else {
                                ESprogressBar.setVisibility(View.GONE);
                                Toast.makeText(BloodBankSearchActivity.this, "Nothing found", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ESprogressBar.setVisibility(View.GONE);
                Toast.makeText(BloodBankSearchActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("dist", dist);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts district, taluk and blood group to url_search and shows each returned record as an
     * items_blood_bank row in lv_shakhal. Placeholder texts such as 'Districts' or 'Taluks
     * (Optional)' are sent as they are when nothing specific is chosen. A reply without success
     * 'true' shows the server's message and empties the list.
     */
    public void search(String dist, final String taluk, final String blood) {

        ESprogressBar.setVisibility(View.VISIBLE);
        espb_tv.setText("Searching for " + blood
                + " Please wait...");

        // A new list is built for every call, so each reply replaces the previous results rather
        // than adding to them.
        final ArrayList<items_blood_bank> shakhalLayouts = new ArrayList<>();
        shakhalLayouts.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_search,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The hint and not-public notice are hidden on any reply that reaches this
                        // listener, including unsuccessful ones.
                        ESprogressBar.setVisibility(View.GONE);
                        bb_hint.setVisibility(View.GONE);
                        bb_not_public.setVisibility(View.GONE);

                        try {
                            JSONObject object = new JSONObject(response);

                            if (object.getString("success").equalsIgnoreCase("true")) {

                                JSONArray dataArray = new JSONArray(object.getString("data"));

                                for (int i = 0; i < dataArray.length(); i++) {

                                    // Same re-parse as the district loop: each element's string
                                    // form is parsed as an object.
                                    JSONObject shakhalObject = new JSONObject(dataArray.getString(i));

                                    int id = shakhalObject.getInt("id");
                                    String imei = shakhalObject.getString("imei");
                                    String name = shakhalObject.getString("name");
                                    String bgp = shakhalObject.getString("bgp");
                                    String age = shakhalObject.getString("age");
                                    String mob = shakhalObject.getString("mob");
                                    String altNo = shakhalObject.getString("alt_no");
                                    String email = shakhalObject.getString("email");
                                    String dist = shakhalObject.getString("dist");
                                    String taluk = shakhalObject.getString("taluk");
                                    String about = shakhalObject.getString("about");

                                    // Every key read in this loop must be present; a missing one
                                    // throws JSONException, which leaves the loop before
                                    // setAdapter, so the list keeps its earlier contents.
                                    int is_public = shakhalObject.getInt("is_public"),
                                            is_active = shakhalObject.getInt("is_active"),
                                            is_deleted = shakhalObject.getInt("is_deleted");

                                    String dttm = shakhalObject.getString("dttm");
                                    String gender = shakhalObject.getString("gender");

                                    items_blood_bank shakhal = new items_blood_bank(id, imei, name, bgp, age, mob, altNo, email,
                                            dist, taluk, about, gender);

                                    shakhalLayouts.add(shakhal);
                                }

                                ListAdapter_BloodBank adapter = new ListAdapter_BloodBank(BloodBankSearchActivity.this, shakhalLayouts);

                                lv_shakhal.setAdapter(adapter);

                            } else {
                                // message is read only in this branch, and a missing key throws
                                // JSONException before the list is cleared.
                                Toast.makeText(BloodBankSearchActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                lv_shakhal.setAdapter(null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ESprogressBar.setVisibility(View.GONE);
                Toast.makeText(BloodBankSearchActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("dist", dist);
                params.put("taluk", taluk);
                params.put("bgp", blood);

                // Read when Volley builds the request body; user_id is added only when a nonzero
                // id is stored, and 0 is the default for a missing key.
                int user_id = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getInt("user_id", 0);
                if(user_id != 0) {
                    params.put("user_id", String.valueOf(user_id));
                }

                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed() {
        // Default back handling; up navigation also ends up here through onSupportNavigateUp.
        super.onBackPressed();
    }
}
