/*
 * Shows the blood requests that other users have sent to the signed-in user, and lets the user
 * accept or reject each one with a message. onCreate builds the screen and calls req_status. That
 * method posts the user id to requested_me.php, stores the server's default accept and reject
 * texts, turns each returned row into a BloodRequest in donations, and binds a
 * BloodRequestStatusAdapter to that list. Row actions come back through launchResponseDialog to
 * showResponseDialog, whose send button calls submitResponse. That method posts the reply and
 * edits the donations entry at the same position in place, so positions from the adapter must keep
 * matching this list. Badge counts are written into the static SearchActivity.notifCountButton,
 * which onCreateOptionsMenu binds to this screen's menu.
 */
package com.dorvatix.sangham.blood_bank;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.dorvatix.sangham.R;
import com.dorvatix.sangham.rachanakal.ActivityUser;

import androidx.activity.OnBackPressedCallback;

import model.BloodRequest;

import app.data.RequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDonations extends AppCompatActivity {

    public Context context;
    public ListView listView;
    public RequestManager requestHelper;
    /**
     * Rows are kept in server order and this same instance backs the adapter. Positions handed to
     * showResponseDialog and submitResponse index into it, and notifyDataSetChanged shows the
     * in-place edits.
     */
    public ArrayList<BloodRequest> donations;
    public BloodRequestStatusAdapter adapter;
    /**
     * Stays null until onCreateOptionsMenu runs, so every badge update checks it first. If a reply
     * arrives before the menu exists, the badge is left as the menu inflated it.
     */
    public MenuItem badgeItem;
    /**
     * Kept as a field so the send button's click handler reads the text of the dialog currently
     * shown. Each showResponseDialog call replaces it.
     */
    public EditText messageInput;
    public CardView progressBar;

    /**
     * Static entry point that forwards to submitResponse on the given activity.
     */
    public static void launchSubmitResponse(MyDonations activity, int position, String requestId, String message, String type) {
        activity.submitResponse(position, requestId, message, type);
    }

    /**
     * Static entry point used by the adapter callback in req_status to open the reply dialog on
     * the given activity.
     */
    public static void launchResponseDialog(MyDonations activity, int position, String requestId, String type) {
        activity.showResponseDialog(position, requestId, type);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The language is read straight from the "MyPrefsFile" store, with "en" when unset. The
        // activity attaches to the context built for it, so the screen's resources are looked up
        // through that context.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String appLang = sharedPreferences.getString("language", "en");
        Context context = static_methods.createLocaleContext(newBase, appLang);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        String appLang = static_methods.getPref(this, "language", "en");
        appLang = appLang.toLowerCase();
        static_methods.createLocaleContext(this, appLang);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_donations);
        setTitle(R.string.requested_to_me);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        listView = findViewById(R.id.agnecyList);
        this.context = this;
        requestHelper = RequestManager.getInstance(this);
        progressBar = findViewById(R.id.cv_progressBar);
        donations = new ArrayList<>();
        // req_status uses context, listView, progressBar and requestHelper straight away, so all
        // four are assigned before this call.
        req_status();

        // A back press closes the screen outright. onSupportNavigateUp sends the toolbar up arrow
        // through the same dispatcher, so both paths end in finish().
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        View view =  menu.findItem(R.id.badge).getActionView();
        // The entry for this very screen is hidden. Profile deletion is hidden when the saved
        // "is_registered" flag is "No", compared case-insensitively, with "No" as the default.
        menu.findItem(R.id.requested_to_me).setVisible(false);
        if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("No")) {
            menu.findItem(R.id.delProf).setVisible(false);
        }
        badgeItem = menu.findItem(R.id.badge);
        // The count view goes into SearchActivity's static field, which other screens share, so
        // whichever screen built its menu last owns it. Here it is disabled so that tapping the
        // count does nothing.
        SearchActivity.notifCountButton = view.findViewById(R.id.notif_count);
        SearchActivity.notifCountButton.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The superclass result is ignored. Only the four handled ids return true; any other item
        // returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.my_profile:
                Intent goProfile = new Intent(context, ActivityUser.class);
                static_methods.startIfRegistered(context, goProfile, true, true, true);
                return true;
            case R.id.requested_by_me:
                startActivity(new Intent(this, MyRequests.class));
                return true;
            case R.id.privacy_policy:
                // The privacy page address is the API base URL followed by "privacy/#blood_bank".
                String link = static_methods.getApiUrl(context) + "privacy/#blood_bank";
                static_methods.openUrl(context, link);
                return true;
            case R.id.delProf:
                static_methods.confirmDeleteProfile(this, context, progressBar, requestHelper);
                return true;
        }
        return false;
    }


    /**
     * Any type other than "accept", in any case, takes the reject branch. The message box is
     * prefilled from the "accept_msg" or "reject_msg" preference that req_status saves, and the
     * cursor is placed at the end. Send trims the text and submits it even when it is empty, then
     * closes the dialog without waiting for the network reply.
     */
    public final void showResponseDialog(int position, String requistId, String type) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        View promptView = LayoutInflater.from(this).inflate(R.layout.dialog_layout_with_btns, null);
        androidx.appcompat.app.AlertDialog _alertDialog = alertDialogBuilder.create();
        messageInput = promptView.findViewById(R.id.editText);
        messageInput.setHint("Max 300 characters");
        Button sendButton = promptView.findViewById(R.id.pBtn);
        Button cancelButton = promptView.findViewById(R.id.nBtn);
        String btn_txt = "";
        if (type.equalsIgnoreCase("accept")) {
            messageInput.setText(static_methods.getPref(context, "accept_msg", ""));
            btn_txt = "Accept & Send";
        } else {
             messageInput.setText(static_methods.getPref(context, "reject_msg", ""));
             btn_txt = "Reject & Send";
        }
        messageInput.setSelection(messageInput.getText().length());
        sendButton.setText(btn_txt);
        // Set action buttons
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString().trim();
               submitResponse(position, requistId, text, type);
                _alertDialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _alertDialog.cancel();
            }
        });
        _alertDialog.setView(promptView);
        _alertDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    public void req_status() {
        progressBar.setVisibility(View.VISIBLE);
        // Posts the stored user id, or "0" when none is stored, plus a fixed "0". The progress
        // card is hidden on both success and error.
        String apiUrl = static_methods.getApiUrl(context) + "api_bloodbank/requested_me.php";
        String user_id = static_methods.getPref(context, "user_id", "0");
        String[] data = {user_id, "0"};
        requestHelper.request(apiUrl, data, new RequestManager.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact string "true" counts. Anything else shows the no-requests
                    // snackbar and leaves the list unbound.
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        // These server texts become the prefilled messages that showResponseDialog
                        // offers.
                        String acceptMsg = jsonObject.getString("sp_accept_msg");
                        String rejectMsg = jsonObject.getString("sp_reject_msg");
                        static_methods.savePref(context, "accept_msg", acceptMsg);
                        static_methods.savePref(context, "reject_msg", rejectMsg);
                        // The counts are compared as strings. The badge is hidden when tot_req is
                        // "0" or when tot_accepted equals tot_req; otherwise tot_accepted "2" and
                        // tot_req "5" show "2/5".
                        if (badgeItem != null && (jsonObject.getString("tot_req").equals("0") || jsonObject.getString("tot_accepted").equals(jsonObject.getString("tot_req")))) {
                            badgeItem.setVisible(false);
                        } else {
                            if (badgeItem != null) {
                                badgeItem.setVisible(true);
                                SearchActivity.notifCountButton.setText(jsonObject.getString("tot_accepted") + "/" + jsonObject.getString("tot_req"));
                            }
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array item is read as a string and parsed again. A missing key,
                            // or an id, is_active or is_deleted that is not an integer, throws
                            // JSONException. That stops the remaining rows and skips binding the
                            // adapter, though rows already added stay in donations.
                            JSONObject obj = new JSONObject(jsonArray.getString(i));
                            int id = obj.getInt("id");
                            String user_id = obj.getString("user_id");
                            String imei = obj.getString("imei");
                            String name = obj.getString("name");
                            String bloodGroup = obj.getString("bgp");
                            String age = obj.getString("age");
                            String fd_dob = obj.getString("fd_dob");
                            String mobile = obj.getString("mob");
                            String alt_no = obj.getString("alt_no");
                            String email = obj.getString("email");
                            String state = obj.getString("state");
                            String district = obj.getString("dist");
                            String taluk = obj.getString("taluk");
                            String about = obj.getString("about");
                            // These three values are read but not stored; reading them still makes
                            // the parse fail when they are absent.
                            obj.getString("is_public");
                            obj.getInt("is_active");
                            obj.getInt("is_deleted");
                            String gender = obj.getString("gender");
                            String req_id = obj.getString("req_id");
                            String req_by = obj.getString("req_by");
                            String req_to = obj.getString("req_to");
                            String req_msg = obj.getString("req_msg");
                            String req_time = obj.getString("req_time");
                            String req_status = obj.getString("status");
                            String time_of_status_change = obj.getString("time_of_status_change");
                            String reply_by_donor = obj.getString("reply_by_donor");
                            String req_is_active = obj.getString("req_is_active");
                            BloodRequest bloodRequest = new BloodRequest(id, user_id, imei, name, bloodGroup, age, fd_dob, mobile, alt_no, email, state, district, taluk, about, gender, req_id, req_msg, req_by, req_to, req_time, req_status, time_of_status_change, reply_by_donor, req_is_active);
                            donations.add(bloodRequest);
                            // Status is matched by substring after lowercasing, so "Accepted"
                            // marks the row accepted and "Rejected" marks it not accepted. Any
                            // other status leaves the flag as the constructor set it.
                            if (req_status.toLowerCase().contains("accept")) {
                                bloodRequest.setAccepted(true);
                            }
                            if (req_status.toLowerCase().contains("reject")) {
                                bloodRequest.setAccepted(false);
                            }

                        }
                        // The callback's first argument is passed on as the list position for the
                        // dialog and later for submitResponse.
                        adapter = new BloodRequestStatusAdapter(context, donations, new BloodRequestStatusAdapter.RequestStatusListener() {
                            @Override
                            public void onAction(int action, String requestId, String type) {
                                launchResponseDialog(MyDonations.this, action, requestId, type);
                            }
                        });
                        listView.setAdapter(adapter);
                    } else {
                        static_methods.showColoredSnackbar(context, listView, "You don't have any requests", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Sorry, Check internet and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts requestId, message, type and the user id, in that order, to resp_request.php. The
     * badge is refreshed from the reply first. Then the donations entry at position is updated and
     * the adapter redrawn, so position must still point at the row the dialog was opened for.
     */
    public final void submitResponse(int position, String requestId, String message, String type) {
        progressBar.setVisibility(View.VISIBLE);
        String apiUrl = static_methods.getApiUrl(context) + "api_bloodbank/resp_request.php";
        String user_id = static_methods.getPref(context, "user_id", "0");
        String[] data = {requestId, message, type, user_id};
        requestHelper.request(apiUrl, data, new RequestManager.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                System.out.println("SSSSSSSSS :" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Hide the badge when there are no requests or all of them are accepted
                    if (badgeItem != null && (jsonObject.getString("tot_req").equals("0") || jsonObject.getString("tot_accepted").equals(jsonObject.getString("tot_req")))) {
                        badgeItem.setVisible(false);
                    } else {
                        if (badgeItem != null) {
                            badgeItem.setVisible(true);
                            SearchActivity.notifCountButton.setText(jsonObject.getString("tot_accepted") + "/" + jsonObject.getString("tot_req"));
                        }
                    }

                    // Both acc_success and rej_success must be present. If either is missing, the
                    // JSONException ends the update after the badge has already changed. Only the
                    // accept path shows the "Great" snackbar.
                    if (jsonObject.getString("acc_success").equalsIgnoreCase("true")) {
                        static_methods.showColoredSnackbar(context, listView, "Great", 1);
                        String status = jsonObject.getString("status");
                        String resp_on = jsonObject.getString("resp_on");
                        // Status and change time come from the server, while the reply text stored
                        // is the message the user sent from this screen.
                        donations.get(position).setAccepted(true);
                        donations.get(position).setStatus(status);
                        donations.get(position).setReply(message);
                        donations.get(position).setStatusChangeTime(resp_on);
                        adapter.notifyDataSetChanged();
                    }
                    if (jsonObject.getString("rej_success").equalsIgnoreCase("true")) {
                        String status = jsonObject.getString("status");
                        String resp_on = jsonObject.getString("resp_on");
                        donations.get(position).setAccepted(false);
                        donations.get(position).setStatus(status);
                        donations.get(position).setReply(message);
                        donations.get(position).setStatusChangeTime(resp_on);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Sorry, Check internet and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
