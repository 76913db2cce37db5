/*
 * Shows the members of the user's own shakha in a RecyclerView, grouped by responsibility.
 * loadMembers posts the stored taluk, mandal and shakha to ente_shakha_lv.php. It turns each
 * non-empty group in the reply into a ResponsibilityGroup of ShakhaMember objects and refills the
 * list the adapter already holds. A fading progress card covers each load, and fewer than five
 * members in total brings up a dialog inviting the user to share the app. The options menu offers
 * the profile screen, profile deletion for registered users and the privacy page; back and up
 * simply close the activity.
 */
package com.dorvatix.sangham;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.rachanakal.ActivityUser;

import androidx.activity.OnBackPressedCallback;

import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shakha.ResponsibilityGroup;
import shakha.ShakhaGroupAdapter;
import shakha.ShakhaMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;

public class EnteShakhaActivity extends AppCompatActivity{
    public RecyclerView recyclerView;
    public ShakhaGroupAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so each load must clear and refill it
     * rather than assign a new list.
     */
    public  List members;
    public CardView progressCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String pLang = static_methods.getPref(this, "language", "en").toLowerCase();
        static_methods.createLocaleContext(this, pLang);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ente_shakha);

        // Set dynamic title
        String savedShakha = static_methods.getPref(this, "fd_shakha", "Ente");
        // Example: a stored shakha of North gives "North Shakha"; with none stored the title reads
        // "Ente Shakha".
        setTitle(savedShakha + " Shakha");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        // Initialize the RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressCard = findViewById(R.id.cv_progressBar);
        // Initialize the members list and adapter
        members = new ArrayList<>();
        adapter = new ShakhaGroupAdapter(this, members);
        recyclerView.setAdapter(adapter);

        // Fetch members from the API
        loadMembers();

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public final void loadMembers() {
        showProgress();
        String url = static_methods.getApiUrl(this) + "ente_shakha_lv.php";
        // Method 1 is POST, so the three location values from getParams are sent as form fields.
        StringRequest request = new StringRequest(1, url,
                result -> {
                    String response = (String) result;
                    hideProgress();
                    static_methods.doNothing(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getBoolean also accepts the strings "true" and "false"; any other value
                        // throws and lands in the catch below.
                        boolean status = json.getBoolean("status");
                        if (status) {
                            JSONArray dataArray = json.getJSONArray("data");
                            // Clearing first keeps a repeated load from appending a second copy of
                            // every group.
                            members.clear();
                            int totalMembers = 0;
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject respObj = dataArray.getJSONObject(i);
                                JSONArray memArray = respObj.getJSONArray("members");
                                int num = memArray.length();
                                // Groups with no members are skipped, so no empty responsibility
                                // heading is added.
                                if (num > 0) {
                                    totalMembers += num;
                                    int respId = respObj.getInt("fd_responsibility_id");
                                    String respName = respObj.getString("fd_responsibility");
                                    // A group without fd_seniority gets 9999 instead of failing
                                    // the parse.
                                    int seniority = respObj.optInt("fd_seniority", 9999);
                                    List<ShakhaMember> memList = new ArrayList<>();
                                    for (int j = 0; j < memArray.length(); j++) {
                                        JSONObject m = memArray.getJSONObject(j);
                                        // Every field except about is required, and a missing one
                                        // throws and aborts the whole parse; a null about becomes
                                        // an empty string.
                                        ShakhaMember memb = new ShakhaMember(
                                                m.getInt("id"),
                                                m.getString("name"),
                                                m.getString("mob"),
                                                m.getString("email"),
                                                m.getString("state"),
                                                m.getString("taluk"),
                                                m.getString("dist"),
                                                m.getString("fd_mandal"),
                                                m.getString("fd_shakha"),
                                                m.getString("gender"),
                                                m.getString("bgp"),
                                                m.getString("fd_dob"),
                                                m.isNull("about") ? "" : m.getString("about"),
                                                m.getInt("is_public")
                                        );
                                        memList.add(memb);
                                    }
                                    ResponsibilityGroup group = new ResponsibilityGroup(respId, respName, seniority, memList);
                                    members.add(group);
                                }
                            }
                            // Only members in non-empty groups are counted. Example: groups of 3
                            // and 1 give 4, so the dialog shows; groups of 3 and 2 give 5, so it
                            // does not. It appears again on every such successful load.
                            if (totalMembers < 5) {
                                showAddMoreDialog();
                            }
                            // Called only after the list is fully rebuilt, so the adapter redraws
                            // the finished grouping in one pass.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Shows the server's message when it sends one; otherwise a fixed
                            // fallback text.
                            String msg = json.optString("message", "Failed to load data.");
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error parsing server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    hideProgress();
                    // Example: a failure with no message reads "Network error: Unknown error", and
                    // a reply with status 500 reads "Network error: 500".
                    String errorMessage = "Network error: " + (error.getMessage() != null ? error.getMessage() : "Unknown error");
                    // When networkResponse is set, the message is replaced by its status code.
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        errorMessage = "Network error: " + statusCode;
                    }
                    static_methods.doNothing("Volley Error: " + errorMessage);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map params = new HashMap<>();
                // Each value defaults to "", so all three keys are always sent, even before the
                // profile is filled in.
                String taluk = static_methods.getPref(EnteShakhaActivity.this, "fd_taluk", "");
                String mandal = static_methods.getPref(EnteShakhaActivity.this, "fd_mandal", "");
                String shakha = static_methods.getPref(EnteShakhaActivity.this, "fd_shakha", "");
                params.put("fd_taluk", taluk);
                params.put("fd_mandal", mandal);
                params.put("fd_shakha", shakha);

                static_methods.doNothing("Request Params: " + params.toString());
                return params;
            }
        };

        // Add request to the queue
        VolleyManager2.getInstance(this).addToRequestQueue(request);
    }

    public final void showAddMoreDialog() {

        // Both buttons close the dialog; the share button does so even when building or starting
        // the share throws.
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_more_mem)
                .setMessage(R.string.add_more_mem_msg)
                .setPositiveButton(R.string.share_app, (dialog, which) -> {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.heading));
                        String sAux = "Bhagava App\n\n" +
                                "This free app features a variety of content related to the Rashtriya Swayamsevak Sangh (RSS) in both Malayalam and Hindi. It also serves as a platform " +
                                "to bring all of us together.\n\n" +
                                "Download"
                                + getResources().getString(R.string.download_app);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                        // Wraps the send in a chooser so the user picks the target app each time.
                        startActivity(Intent.createChooser(sendIntent, "Share Bhagava App"));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    public final void hideProgress() {
        // Fade out the progress card over 300ms.
        progressCard.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Setting GONE after the fade frees the card's layout space; the fade
                        // alone would leave an invisible card in place.
                        getProgressCard(EnteShakhaActivity.this).setVisibility(View.GONE);
                    }
                });
    }

    public final void showProgress() {
        progressCard.setVisibility(View.VISIBLE);
        // Starting from alpha 0 makes every show fade in, even when the card was still partly
        // visible.
        progressCard.setAlpha(0f);
        // The animator keeps its listener between runs. Clearing it stops hideProgress's end
        // callback from setting the card to GONE right after it has faded in.
        progressCard.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(null);
    }

    /**
     * Static accessor that the fade-out listener uses to reach the card.
     */
    public static CardView getProgressCard(EnteShakhaActivity a) {
        return a.progressCard;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The badge entry and both request entries of the shared menu are always hidden on this
        // screen.
        MenuItem item2 = menu.findItem(R.id.badge);
        item2.setVisible(false);
        item2 = menu.findItem(R.id.requested_to_me);
        item2.setVisible(false);
        item2 = menu.findItem(R.id.requested_by_me);
        item2.setVisible(false);

        // An unset preference counts as "No", so delete profile stays hidden until registration is
        // recorded.
        if (static_methods.getPref(this, "is_registered", "No").equalsIgnoreCase("No")) {
            item2 = menu.findItem(R.id.delProf);
            item2.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Goes through the dispatcher, so the up arrow runs the same back callback that
            // finishes the activity.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.my_profile) {
            Intent i = new Intent(this, ActivityUser.class);
            static_methods.startIfRegistered(this,i,true, true, true);
            return true;
        } else if (itemId == R.id.delProf) {
            // The card is shown first and then passed, with this activity, to
            // confirmDeleteProfile.
            showProgress();
            static_methods.confirmDeleteProfile(this, this, progressCard, null);
            return true;
        } else if (itemId == R.id .privacy_policy) {
            static_methods.openUrl(this, static_methods.getApiUrl(this) + "privacy/#blood_bank");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
