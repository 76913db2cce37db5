/*
 * Lets the user pick a blood group and narrow it by state, district and taluk, asks a server for
 * matching donors, and lists them so a request can be sent or cancelled from each row. The
 * location spinners cascade: choosing a state or district calls api_request to fill the next
 * spinner, and the listeners call search() when the choice is not a placeholder. search() and
 * matching_profiles() both refill the shared donors list from the response, merge in the requests
 * the user already sent, and attach a new BloodSearchAdapter. Row actions go through
 * showRequestDialog or sendRequest to submitRequest, which updates the clicked donor by its list
 * index. Server answers also refresh the notification badge created in onCreateOptionsMenu, a
 * native ad is loaded into a card at creation, and Back first restores a hidden search panel
 * before finishing.
 */
package com.dorvatix.sangham.blood_bank;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.rachanakal.ActivityUser;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.data.RequestManager;

import app.data.VolleyManager2;

import model.BloodDonor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields stay null until onCreate assigns them, and the anonymous listeners below read and
 * write them directly, so onCreate must finish its findViewById calls before any request is sent.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the context for preferences, toasts and
     * snackbars in the callbacks.
     */
    public Context context;
    /**
     * Holds the donors shown in the list; a row's position is also its index here, which
     * submitRequest relies on when it writes a result back.
     */
    public ArrayList<BloodDonor> donors;
    /**
     * Replaced by a new BloodSearchAdapter on every successful donor response, so a reference kept
     * from an earlier search points at a detached adapter.
     */
    public BloodSearchAdapter adapter;
    public CardView progressCard;
    public LinearLayout emptyStateLayout, searchLayout;
    public TextView errorMessage, hintView;
    public TextView progressMessage;
    public ListView listView;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabDonate;
    public Button filterButton;
    /**
     * Each location spinner's first entry is a placeholder ("State", "District" or "Taluk") that
     * the listeners and search() compare against to mean no choice.
     */
    public SearchableSpinner bloodGroupSpinner, stateSpinner, districtSpinner, talukSpinner;
    public RequestManager apiClient;
    /**
     * The three URLs are built once in onCreate from static_methods.getApiUrl plus a fixed path.
     */
    public String selectedBloodGroup, selectedState, selectedDistrict, selectedTaluk, locationsUrl, searchUrl, newDonorsUrl;
    /**
     * Static, so it is shared by all instances of this activity and refers to the badge view from
     * the latest onCreateOptionsMenu call.
     */
    public static Button notifCountButton;
    public Animation fabOpenAnimation, fabCloseAnimation;
    public long lastBackPressTime = 0;
    public ScrollView adScrollView;
    /**
     * Released in onDestroy when it is not null.
     */
    public NativeAd nativeAd;
    private NativeAd getNativeAd(){return nativeAd;}
    private void setNativeAd(NativeAd nativeAd){this.nativeAd=nativeAd;}
    /**
     * Null until onCreateOptionsMenu runs; every response handler checks it before changing the
     * badge because a reply can arrive before the menu exists.
     */
    public MenuItem badgeMenuItem;
    /**
     * Passes its arguments straight to submitRequest; the row listeners call this one for
     * non-dialog actions and the dialog calls it on Send.
     */
    private void sendRequest(int clickCount, String userId, String requestMessage, String reqType) {
        submitRequest(clickCount, userId, requestMessage, reqType);
    }
    /**
     * Forwards to populateNativeAdView with the same ad and view.
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView nativeAdView) {
        populateNativeAdView(nativeAd, nativeAdView);
    }
    /**
     * Forwards to showMessageDialog, used when a row asks for a "BloodRequest" with a message.
     */
    private void showRequestDialog(int requestCount, String responseId, String requestType) {
        showMessageDialog(requestCount, responseId, requestType);
    }
    /**
     * Sends a request or cancellation for one donor and writes the outcome into donors at index
     * clickCount1, so that index must still name the same donor when the reply arrives. The
     * positional array carries the target user id, the message, the request type and the current
     * user's id, with "0" passed as getPref's default.
     */
    private void submitRequest(int clickCount1, String userId, String requestMessage, String reqType) {
        // The progress card stays up until either onSuccess or onError hides it.
        progressCard.setVisibility(View.VISIBLE);
        progressMessage.setText("Please wait...");
        String url = static_methods.getApiUrl(context) + "api_bloodbank/req_blood.php";
        apiClient.request(url, new String[]{userId, requestMessage, reqType, static_methods.getPref(context, "user_id", "0")}, new RequestManager.ResponseListener() {
            @Override
            public void onSuccess(String responseData) {
                static_methods.doNothing(responseData);
                progressCard.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // The badge is hidden when "tot_req" is "0" or equals "tot_accepted" as a
                    // string; otherwise it shows "accepted/total", so tot_accepted "2" and tot_req
                    // "5" display as "2/5". The same block appears in every server handler in this
                    // class.
                    if (badgeMenuItem != null && (jsonObject.getString("tot_req").equals("0") || jsonObject.getString("tot_accepted").equals(jsonObject.getString("tot_req")))) {//if no notifications
                        badgeMenuItem.setVisible(false);
                    } else {
                        if (badgeMenuItem != null) {
                            badgeMenuItem.setVisible(true);
                            notifCountButton.setText(jsonObject.getString("tot_accepted") + "/" + jsonObject.getString("tot_req"));
                        }
                    }
                    // A "true" success flag, in any case, marks the donor as requested and copies
                    // the server's status and time plus the message the user typed, then redraws
                    // the list.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        String status = jsonObject.getString("req_status");
                        String requestTime = jsonObject.getString("req_time");
                        donors.get(clickCount1).setRequested(true);
                        donors.get(clickCount1).setRequestStatus(status);
                        donors.get(clickCount1).setRequestTime(requestTime);
                        donors.get(clickCount1).setRequestMessage(requestMessage);
                        adapter.notifyDataSetChanged();
                    }
                    // Checked independently of "success"; getString throws when a key is absent,
                    // so a reply with "success" but no "can_success" still applies the first
                    // update before reaching the catch.
                    if (jsonObject.getString("can_success").equalsIgnoreCase("true")) {
                        donors.get(clickCount1).setRequested(false);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs the error; the progress card was already hidden
                    // above, so the screen stays usable.
                    e.printStackTrace();
                    static_methods.doNothing(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Network failures hide the progress card and show a short toast; the donor entry
                // is left unchanged.
                progressCard.setVisibility(View.GONE);
                Toast.makeText(context, "Sorry, Check internet and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers each asset view from native_ad_layout with the NativeAdView, fills the ones the ad
     * supplies, and hides the rest. Body, advertiser, star rating and call to action become
     * INVISIBLE when missing, keeping their space, while a missing icon becomes GONE and collapses
     * its space.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setBodyView(adView.findViewById(R.id.ad_body_text));
        adView.setStarRatingView(adView.findViewById(R.id.star_rating));
        adView.setMediaView(adView.findViewById(R.id.media_view));
        adView.setCallToActionView(adView.findViewById(R.id.add_call_to_action));
        adView.setIconView(adView.findViewById(R.id.adv_icon));
        ((MediaView) adView.getMediaView()).setMediaContent(nativeAd.getMediaContent());
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // getBody() is null when the ad has no body text, so the view is hidden rather than left
        // showing stale text from the layout.
        if (nativeAd.getBody() == null)
            adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null)
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // getStarRating() returns a Double; floatValue converts it for RatingBar, for example 4.5
        // becomes 4.5f.
        if (nativeAd.getStarRating() == null)
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) adView.getCallToActionView())
                    .setText(nativeAd.getCallToAction());
        }
        // Attaching the ad last lets the SDK see the views registered and filled above.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds an AdLoader for the native ad unit id stored in R.string.native_ad and starts one
     * load with a default AdRequest; MobileAds.initialize runs earlier in onCreate.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.
                Builder(this,
                getString(R.string.native_ad));
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (getNativeAd() != null) {
                            setNativeAd(nativeAd);
                        }
                        // Each loaded ad is placed in the ad_container card, inside the scroll
                        // area that searches hide and Back restores.
                        CardView nativeAdContainer = findViewById(R.id.ad_container);
                        // Inflated with a null parent because it is attached to the container by
                        // addView below.
                        NativeAdView inflatedNativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);
                        bindNativeAd(nativeAd, inflatedNativeAdView);
                        // addView appends, so each successful load adds another ad view to the
                        // container instead of replacing one.
                        nativeAdContainer.addView(inflatedNativeAdView);
                    }
                });
        // A failed load only calls the superclass handler, so the container stays as it was.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a dialog whose text box holds the request message; Send passes the trimmed text to
     * sendRequest for the donor at clickCount and closes the dialog, and Cancel only closes it.
     */
    private void showMessageDialog(final int clickCount, final String userId, final String reqType) {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(SearchActivity.this);
        LayoutInflater factory = LayoutInflater.from(SearchActivity.this);
        // dialog_layout_with_btns supplies its own positive and negative buttons, which is why the
        // dialog gets no builder buttons and the listeners are set on pBtn and nBtn.
        final View v = factory.inflate(R.layout.dialog_layout_with_btns, null);
        AlertDialog dialog_with_btns = new AlertDialog.Builder(SearchActivity.this).create();
        final EditText ed_req_msg = v.findViewById(R.id.editText);
        // Prefills the saved "req_msg" value, which search() and matching_profiles() store from
        // the server's "sp_req_msg" field; an empty default leaves the box empty.
        ed_req_msg.setText(static_methods.getPref(context, "req_msg", ""));
        ed_req_msg.setHint("Max 300 characters");
        // Moves the cursor to the end of the prefilled text so typing continues after it.
        ed_req_msg.setSelection(ed_req_msg.getText().length());
        alertadd.setView(v);
        final Button sendRequest = v.findViewById(R.id.pBtn);
        Button cancel = v.findViewById(R.id.nBtn);
        sendRequest.setText("Send Request");
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is dropped, so "  need urgently  " is sent as
                // "need urgently" and a box of only spaces sends an empty message.
                final String requestMessage = ed_req_msg.getText().toString().trim();
                sendRequest(clickCount, userId, requestMessage, reqType);
                // cancel() dismisses the dialog after the request is queued; the result arrives
                // later in submitRequest's callbacks.
                dialog_with_btns.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_with_btns.cancel();
            }
        });
        alertadd.setCancelable(false);
        dialog_with_btns.setView(v);
        dialog_with_btns.show();
    }
    /**
     * Loads one location level and shows it in the matching spinner: what_to_get is "State",
     * "District" or "Taluk", and search_val is the parent choice, empty for states. Requests go
     * through VolleyManager2 as a POST with the fields getwhat, search_val and user_id.
     */
    public void api_request(final String what_to_get, final String search_val, String URL) {
        progressCard.setVisibility(View.VISIBLE);
        progressMessage.setText("Searching for " + what_to_get + "s, please wait...");
        // The list starts with what_to_get itself, so the spinner's first row is the placeholder
        // the listeners test for; a reply with districts "A" and "B" becomes ["District", "A",
        // "B"].
        final ArrayList items = new ArrayList();
        items.add(what_to_get);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressCard.setVisibility(View.GONE);
                // Only a non-null body is parsed; the progress card is hidden either way.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (badgeMenuItem != null && (jsonObject.getString("tot_req").equals("0") || jsonObject.getString("tot_accepted").equals(jsonObject.getString("tot_req")))) {//if no notifications
                            badgeMenuItem.setVisible(false);
                        } else {
                            if (badgeMenuItem != null) {
                                badgeMenuItem.setVisible(true);
                                notifCountButton.setText(jsonObject.getString("tot_accepted") + "/" + jsonObject.getString("tot_req"));

                            }
                        }
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            // "data" is read as a string and parsed again, so the field must hold
                            // a JSON array or its text form.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jb = new JSONObject(jsonArray.getString(i));
                                // The three checks pick the field name for the level: "states",
                                // "districts" or "taluks". Any other what_to_get adds nothing and
                                // no spinner is updated below.
                                if (what_to_get.equals("State")) {
                                    String st = jb.getString("states");
                                    items.add(st);
                                }
                                if (what_to_get.equals("District")) {
                                    String st = jb.getString("districts");
                                    items.add(st);
                                }
                                if (what_to_get.equals("Taluk")) {
                                    String st = jb.getString("taluks");
                                    items.add(st);
                                }
                            }
                            // A new adapter replaces the spinner's previous list, so a new state
                            // choice discards the old districts, and the spinner is made visible
                            // only after its list arrives.
                            ArrayAdapter adapter = new ArrayAdapter(SearchActivity.this, android.R.layout.simple_selectable_list_item, items);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            if (what_to_get.equals("State")) {
                                stateSpinner.setAdapter(adapter);
                                stateSpinner.setVisibility(View.VISIBLE);
                            }
                            if (what_to_get.equals("District")) {
                                districtSpinner.setAdapter(adapter);
                                districtSpinner.setVisibility(View.VISIBLE);
                            }
                            if (what_to_get.equals("Taluk")) {
                                talukSpinner.setAdapter(adapter);
                                talukSpinner.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // A reply whose "success" is not "true" shows the server's message; if
                            // that message contains "something went wrong" in any case,
                            // static_methods.resetRegistration is called.
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            if (jsonObject.getString("message").toLowerCase().contains("something went wrong")) {
                                static_methods.resetRegistration(context);
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only hide the progress card; the spinner keeps its old list or stays
                // hidden.
                progressCard.setVisibility(View.GONE);
            }
        }) {
            // Volley calls getParams when it builds the POST body; the values are captured from
            // the method arguments, so each request sends the level it was created for.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("getwhat", what_to_get);
                params.put("search_val", search_val);
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                return params;
            }
        };
        // The request is queued through the VolleyManager2 singleton rather than apiClient, the
        // only call in this class that does so.
        VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public void attachBaseContext(Context context) {
        // Reads the "language" entry from the "MyPrefsFile" preferences, defaulting to "en", and
        // wraps the base context through createLocaleContext before super so the activity's
        // resources resolve in that language.
        String languageToLoad = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("language", "en");
        super.attachBaseContext(static_methods.createLocaleContext(context, languageToLoad));
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads a donor list from newDonorsUrl, sending the current user id and the given value, and
     * shows it the same way search() does. onCreate calls it with the intent's "mUserid" extra
     * when extras are present.
     */
    public void matching_profiles(String blood_group) {
        // Rebuilding the options menu recreates badgeMenuItem and notifCountButton, so the badge
        // update below uses fresh views when the menu has been rebuilt first.
        invalidateOptionsMenu();
        progressMessage.setText("Please wait...");
        progressCard.setVisibility(View.VISIBLE);
        // Clearing before the call empties the shared list at once; the reply refills it.
        donors.clear();
        apiClient.request(newDonorsUrl, new String[]{static_methods.getPref(context, "user_id", "0"), blood_group}, new RequestManager.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (badgeMenuItem != null && (jsonObject.getString("tot_req").equals("0") || jsonObject.getString("tot_accepted").equals(jsonObject.getString("tot_req")))) {//if no notifications
                        badgeMenuItem.setVisible(false);
                    } else {
                        if (badgeMenuItem != null) {
                            badgeMenuItem.setVisible(true);
                            notifCountButton.setText(jsonObject.getString("tot_accepted") + "/" + jsonObject.getString("tot_req"));
                            notifCountButton.setEnabled(true);
                        }
                    }
                    // On success the progress card, hint and ad area are hidden and the search
                    // panel fades to 10% opacity over 500 ms, becoming GONE only when the
                    // animation ends, which is the state Back checks.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        progressCard.setVisibility(View.GONE);
                        hintView.setVisibility(View.GONE);
                        adScrollView.setVisibility(View.GONE);
                        searchLayout.animate().alpha(0.1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                searchLayout.setVisibility(View.GONE);
                            }
                        });
                        // "data_req" lists requests the user has sent; each donor is matched
                        // against it by user id.
                        JSONArray reqArray = new JSONArray(jsonObject.getString("data_req"));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        // Stored so showMessageDialog can prefill the next request message.
                        static_methods.savePref(context, "req_msg", jsonObject.getString("sp_req_msg"));
                        // each answer replaces the list, so overlapping searches don't add up
                        donors.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = new JSONObject(jsonArray.getString(i));
                            int id = jb.getInt("id");
                            String userId = jb.getString("user_id");
                            String imei = jb.getString("imei");
                            String name = jb.getString("name");
                            String bgp = jb.getString("bgp");
                            String age = jb.getString("age");
                            String dob = jb.getString("fd_dob");
                            String mob = jb.getString("mob");
                            String alt_no = jb.getString("alt_no");
                            String email = jb.getString("email");
                            String state = jb.getString("state");
                            String dist = jb.getString("dist");
                            String taluk = jb.getString("taluk");
                            String about = jb.getString("about");
                            String isPublic = jb.getString("is_public");
                            int isAct = jb.getInt("is_active");
                            int isDeleted = jb.getInt("is_deleted");
                            String gender = jb.getString("gender");
                            BloodDonor donor = new BloodDonor(id, userId, imei, name, age, dob, bgp, mob, alt_no, email, state, dist, taluk, about, gender, isPublic);
                            // The inner loop does not stop at the first match, so if two request
                            // entries name the same donor, the later entry's status, time, reply
                            // and message are the ones kept.
                            for (int j = 0; j < reqArray.length(); j++) {
                                JSONObject jb2 = new JSONObject(reqArray.getString(j));
                                String req_to = jb2.getString("req_to");
                                String status = jb2.getString("status");
                                String req_msg = jb2.getString("req_msg");
                                String req_time = jb2.getString("req_time");
                                String reply_by_donor = jb2.getString("reply_by_donor");
                                String time_of_status_change = jb2.getString("time_of_status_change");
                                // Donors with no matching request entry keep the defaults from the
                                // BloodDonor constructor.
                                if (req_to.equals(userId)) {
                                    donor.setRequestStatus(status);
                                    donor.setRequestTime(req_time);
                                    donor.setReplyByDonor(reply_by_donor);
                                    donor.setStatusChangeTime(time_of_status_change);
                                    donor.setRequestMessage(req_msg);
                                    donor.setRequested(true);
                                }
                            }
                            donors.add(donor);
                        }
                        // The adapter receives the progress views and this activity, plus a
                        // listener that routes row actions back here.
                        adapter = new BloodSearchAdapter(progressCard, progressMessage, SearchActivity.this, SearchActivity.this, donors, new BloodSearchAdapter.OnItemActionListener() {
                            @Override
                            public void onAction(final int clickCount, final String userId, final String reqType) {
                                final BloodDonor donor = donors.get(clickCount);
                                // A "BloodRequest" action, matched without regard to case, opens
                                // the message dialog; any other type is sent at once with an empty
                                // message.
                                if (reqType.equalsIgnoreCase("BloodRequest")) {
                                    showRequestDialog(clickCount, userId, reqType);
                                } else {
                                    sendRequest(clickCount, userId, "", reqType);
                                }
                            }
                        });
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        // A failed search shows the server's message in a snackbar anchored on the
                        // blood group spinner and brings the ad area back.
                        static_methods.showColoredSnackbar(context, bloodGroupSpinner, jsonObject.getString("message"), 0);
                        adScrollView.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Network errors hide the progress card and show a fixed snackbar; the list keeps
                // whatever the earlier clear left in donors.
                progressCard.setVisibility(View.GONE);
                static_methods.showColoredSnackbar(context, bloodGroupSpinner, "Sorry, network error! try again later", 2);
            }
        });
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale wrapper built here is not kept; the language applied to resources comes from
        // attachBaseContext.
        String language = static_methods.getPref(this, "language", "en");
        static_methods.createLocaleContext(this, language.toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bb_search_bloodgp);
        MobileAds.initialize(this);
        setTitle(R.string.search_bgp);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        // Must be set before matching_profiles or api_request below, because their callbacks use
        // context for preferences and messages.
        context = this;
        donors = new ArrayList<>();
        filterButton = findViewById(R.id.filter_btn);
        findViewById(R.id.img_reload).setVisibility(View.GONE);
        listView = findViewById(R.id.lv_shakhal);
        progressCard = findViewById(R.id.cv_progressBar);
        searchLayout = findViewById(R.id.ll_searcher);
        progressMessage = findViewById(R.id.pb_msg);
        stateSpinner = findViewById(R.id.states);
        districtSpinner = findViewById(R.id.districts);
        talukSpinner = findViewById(R.id.taluks);
        bloodGroupSpinner = findViewById(R.id.blood);
        bloodGroupSpinner.setTitle("");
        stateSpinner.setTitle("");
        districtSpinner.setTitle("");
        talukSpinner.setTitle("");
        emptyStateLayout = findViewById(R.id.ll_es);
        errorMessage = findViewById(R.id.errMsg);
        hintView = findViewById(R.id.bb_hint);
        fabMenu = findViewById(R.id.fab);
        fabDonate = findViewById(R.id.fab_donate);
        adScrollView = findViewById(R.id.scr_ad);
        // Registered users, with the preference "Yes" in any case, see the floating button
        // labelled "My Profile"; both labels open RegistrationActivity.
        if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("Yes")) {//if registered
            fabDonate.setLabelText("My Profile");
        }

        fabOpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabCloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        // The same RequestManager instance serves search, matching_profiles, submitRequest and
        // profile deletion.
        apiClient = RequestManager.getInstance(context);
        locationsUrl = static_methods.getApiUrl(context) + "api_bloodbank/search_locations.php";
        searchUrl = static_methods.getApiUrl(context) + "api_bloodbank/search_blood.php";
        newDonorsUrl = static_methods.getApiUrl(context) + "api_bloodbank/new_donors.php";
        try {
            Intent intent = getIntent();
            // Any extras at all trigger the recently-joined list; a missing "mUserid" passes null
            // to matching_profiles. The try block keeps a failure here from stopping the rest of
            // onCreate.
            if (getIntent().getExtras() != null) {
                matching_profiles(intent.getStringExtra("mUserid"));
                setTitle("Blood Bank: Recently Joined");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the cascade by filling the state spinner; district and taluk lists follow from
        // the listeners below.
        api_request("State", "", locationsUrl);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        fabDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
        });
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's item instead of the position argument; the placeholder row
                // has the text "State".
                selectedState = stateSpinner.getSelectedItem().toString();
                if (selectedState == null) {
                    api_request("State", "", locationsUrl);
                } else {
                    // Choosing the placeholder hides the lower levels and the reset button but
                    // leaves their adapters, which the next state choice replaces.
                    if (selectedState.equals("State")) {
                        districtSpinner.setVisibility(View.GONE);
                        talukSpinner.setVisibility(View.GONE);
                        filterButton.setVisibility(View.GONE);
                    } else {
                        // The search runs with the new state before the district list is fetched,
                        // so this first search sends "State"-less lower levels as their
                        // placeholders or old selections, whichever search() finds.
                        search();
                        filterButton.setVisibility(View.VISIBLE);
                        api_request("District", selectedState, locationsUrl);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDistrict = districtSpinner.getSelectedItem().toString();
                // The district placeholder hides only the taluk spinner; the state choice and its
                // results stay.
                if (selectedDistrict.equals("District")) {
                    talukSpinner.setVisibility(View.GONE);
                } else {
                    search();
                    api_request("Taluk", selectedDistrict, locationsUrl);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        talukSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTaluk = talukSpinner.getSelectedItem().toString();
                // A real taluk triggers a search; the placeholder does nothing.
                if (!selectedTaluk.equals("Taluk")) {
                    search();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires on every blood group change; search() returns early while the "Select
                // Blood Group" row is selected, so that event sends nothing.
                search();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 of each location spinner is its placeholder, so this resets the
                // location filter; the placeholder listeners then hide the lower spinners and the
                // button.
                stateSpinner.setSelection(0);
                districtSpinner.setSelection(0);
                talukSpinner.setSelection(0);
                districtSpinner.setVisibility(View.GONE);
                talukSpinner.setVisibility(View.GONE);
            }
        });
        loadNativeAd();
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When a search has hidden the panel, Back fades it back to full opacity over 300
                // ms and then shows the panel, hint and ad area; otherwise Back closes the
                // activity.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            searchLayout.setVisibility(View.VISIBLE);
                            hintView.setVisibility(View.VISIBLE);
                            adScrollView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    finish();
                }
                lastBackPressTime = System.currentTimeMillis();
            }
        };
        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main_menu, whose badge item carries an action view holding the notification
        // count button.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.badge);
        View actionView = item.getActionView();
        // The delete-profile item is hidden when the "is_registered" preference is "No" in any
        // case, which is also its default.
        if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("No")) {//if not registered
            menu.findItem(R.id.delProf).setVisible(false);
        }
        badgeMenuItem = menu.findItem(R.id.badge);
        // Stored in the static field that the response handlers update with the accepted/total
        // text.
        notifCountButton = actionView.findViewById(R.id.notif_count);
        // Tapping the count opens MyDonations, the same screen as the "requested_to_me" menu
        // entry.
        notifCountButton.setOnClickListener(new View.OnClickListener() {//it should open requests page.
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchActivity.this, MyDonations.class));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass is called first, but its result is ignored; the switch decides the return
        // value.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.my_profile:
                Intent intent = new Intent(context, ActivityUser.class);
                // Opening the profile goes through static_methods.startIfRegistered rather than
                // startActivity.
                static_methods.startIfRegistered(context, intent, true, true, true);
                return true;
            case R.id.requested_by_me:
                intent = new Intent(this, MyRequests.class);
                startActivity(intent);
                return true;
            case R.id.requested_to_me:
                intent = new Intent(this, MyDonations.class);
                startActivity(intent);
                return true;
            case R.id.privacy_policy:
                // The privacy page URL is the API base URL plus "privacy/#blood_bank".
                static_methods.openUrl(context, static_methods.getApiUrl(context) + "privacy/#blood_bank");
                return true;
            case R.id.delProf:
                progressMessage.setText("Please wait...");
                // The progress message is set before confirmDeleteProfile, which receives the
                // progress card and apiClient.
                static_methods.confirmDeleteProfile(this, context, progressCard, apiClient);
                return true;
            default:
                // Unmatched ids return false, leaving the item to other handlers.
                return false;
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Routing Up through the back dispatcher makes it run the same callback as Back, so Up
        // also restores the hidden search panel before closing.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Sends a donor search with the chosen blood group and location. It returns without a request
     * while the blood group is the placeholder, and resets the title from the recently-joined
     * label.
     */
    public void search() {
        if (bloodGroupSpinner != null) {
            selectedBloodGroup = bloodGroupSpinner.getSelectedItem().toString();
            if (selectedBloodGroup.equalsIgnoreCase("Select Blood Group")) {
                return;
            }
            setTitle("Blood Bank");
        }
        // A spinner with no selected item, such as one whose list has not loaded, falls back to
        // its placeholder text, so choosing only a blood group sends "State", "District" and
        // "Taluk" as the location values.
        if (stateSpinner != null && stateSpinner.getSelectedItem() != null) {
            selectedState = stateSpinner.getSelectedItem().toString();
        } else {
            selectedState = "State";
        }
        if (districtSpinner != null && districtSpinner.getSelectedItem() != null) {
            selectedDistrict = districtSpinner.getSelectedItem().toString();
        } else {
            selectedDistrict = "District";
        }
        if (talukSpinner != null && talukSpinner.getSelectedItem() != null) {
            selectedTaluk = talukSpinner.getSelectedItem().toString();
        } else {
            selectedTaluk = "Taluk";
        }
        invalidateOptionsMenu();
        progressCard.setVisibility(View.VISIBLE);
        // The progress text names the group, for example "Searching for O+, please wait..." when
        // the spinner shows "O+".
        progressMessage.setText("Searching for " + selectedBloodGroup + ", please wait...");
        donors.clear();
        // The positional array carries state, district, taluk, blood group, the current user id
        // with "0" as getPref's default, and the stored "phone_number" with an empty default.
        apiClient.request(searchUrl, new String[]{selectedState, selectedDistrict, selectedTaluk, selectedBloodGroup, static_methods.getPref(context, "user_id", "0"), static_methods.getPref(context, "phone_number", "")}, new RequestManager.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The progress card, hint and ad area are hidden on every reply, successful or
                // not.
                progressCard.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
                adScrollView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (badgeMenuItem != null && (jsonObject.getString("tot_req").equals("0") || jsonObject.getString("tot_accepted").equals(jsonObject.getString("tot_req")))) {//if no notifications
                        badgeMenuItem.setVisible(false);
                    } else {
                        if (badgeMenuItem != null) {
                            badgeMenuItem.setVisible(true);
                            notifCountButton.setText(jsonObject.getString("tot_accepted") + "/" + jsonObject.getString("tot_req"));
                        }
                    }
                    // The count button is enabled after each reply whether or not the badge is
                    // visible.
                    notifCountButton.setEnabled(true);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        // The panel fades out only when a real taluk is chosen and the taluk
                        // spinner is showing, so state- or district-level results keep the filters
                        // on screen for narrowing.
                        if (!selectedTaluk.equals("Taluk") && talukSpinner.getVisibility() == View.VISIBLE) {
                            searchLayout.animate().alpha(0.1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    searchLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                        // Request entries and donor rows are parsed from their string forms, and
                        // the saved message feeds the request dialog's prefill.
                        JSONArray reqArray = new JSONArray(jsonObject.getString("data_req"));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        static_methods.savePref(context, "req_msg", jsonObject.getString("sp_req_msg"));
                        // each answer replaces the list, so overlapping searches don't add up
                        donors.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = new JSONObject(jsonArray.getString(i));
                            int id = jb.getInt("id");
                            String userId = jb.getString("user_id");
                            String imei = jb.getString("imei");
                            String name = jb.getString("name");
                            String bgp = jb.getString("bgp");
                            String age = jb.getString("age");
                            String dob = jb.getString("fd_dob");
                            String mob = jb.getString("mob");
                            String alt_no = jb.getString("alt_no");
                            String email = jb.getString("email");
                            String state = jb.getString("state");
                            String dist = jb.getString("dist");
                            String taluk = jb.getString("taluk");
                            String about = jb.getString("about");
                            String isPublic = jb.getString("is_public");
                            int isAct = jb.getInt("is_active");
                            int isDeleted = jb.getInt("is_deleted");
                            String gender = jb.getString("gender");
                            BloodDonor donor = new BloodDonor(id, userId, imei, name, age, dob, bgp, mob, alt_no, email, state, dist, taluk, about, gender, isPublic);
                            // As in matching_profiles, every request entry aimed at this donor is
                            // applied in order, so the last matching entry decides the shown
                            // status.
                            for (int j = 0; j < reqArray.length(); j++) {
                                JSONObject jb2 = new JSONObject(reqArray.getString(j));
                                String req_to = jb2.getString("req_to");
                                String status = jb2.getString("status");
                                String req_msg = jb2.getString("req_msg");
                                String req_time = jb2.getString("req_time");
                                String reply_by_donor = jb2.getString("reply_by_donor");
                                String time_of_status_change = jb2.getString("time_of_status_change");
                                if (req_to.equals(userId)) {
                                    donor.setRequestStatus(status);
                                    donor.setRequestTime(req_time);
                                    donor.setReplyByDonor(reply_by_donor);
                                    donor.setStatusChangeTime(time_of_status_change);
                                    donor.setRequestMessage(req_msg);
                                    donor.setRequested(true);
                                }
                            }
                            donors.add(donor);
                        }
                        // The adapter and row routing match matching_profiles: "BloodRequest"
                        // opens the message dialog and other types are sent at once with an empty
                        // message.
                        adapter = new BloodSearchAdapter(progressCard, progressMessage, SearchActivity.this, SearchActivity.this, donors, new BloodSearchAdapter.OnItemActionListener() {
                            @Override
                            public void onAction(final int clickCount, final String userId, final String reqType) {
                                final BloodDonor donor = donors.get(clickCount);
                                if (reqType.equalsIgnoreCase("BloodRequest")) {
                                    showRequestDialog(clickCount, userId, reqType);
                                } else {
                                    sendRequest(clickCount, userId, "", reqType);
                                }
                            }
                        });
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        // A failed search shows the server's message and detaches the list
                        // adapter, leaving an empty list.
                        static_methods.showColoredSnackbar(context, bloodGroupSpinner, jsonObject.getString("message"), 0);
                        listView.setAdapter(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errorMessage) {
                // Network errors bring the ad area back and show a fixed snackbar; unlike the
                // failure branch above, the list adapter stays attached.
                progressCard.setVisibility(View.GONE);
                adScrollView.setVisibility(View.VISIBLE);
                static_methods.showColoredSnackbar(context, bloodGroupSpinner, "Sorry, network error! try again later", 2);
            }
        });
    }
}
