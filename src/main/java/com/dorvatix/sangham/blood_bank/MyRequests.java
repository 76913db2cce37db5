/*
 * Shows the donors the signed-in user has asked for blood, and lets the user send or cancel those
 * requests. onCreate calls req_status, which posts the user id to req_by_me.php and builds one
 * BloodDonor per returned row into requests. It attaches request details to matching rows and
 * binds a BloodSearchAdapter. Adapter actions of type "BloodRequest" open showRequestDialog to
 * collect a message; every other type goes straight to sendRequest with an empty message.
 * sendRequest posts to req_blood.php and edits the requests entry at the given position, so
 * adapter positions must match this list. Badge counts go into the static
 * SearchActivity.notifCountButton bound in onCreateOptionsMenu.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.dorvatix.sangham.R;
import com.dorvatix.sangham.rachanakal.ActivityUser;

import androidx.activity.OnBackPressedCallback;

import model.BloodDonor;

import app.data.RequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRequests extends AppCompatActivity {

    public Context context;
    public ListView listView;
    public RequestManager requestHelper;
    /**
     * This same instance backs the adapter, so the in-place edits in sendRequest appear after
     * notifyDataSetChanged. Adapter positions index directly into it.
     */
    public ArrayList<BloodDonor> requests;
    /**
     * Null until onCreateOptionsMenu runs, which is why each badge update checks it first.
     */
    public MenuItem badgeItem;
    public BloodSearchAdapter adapter;
    public CardView progressBar;
    /**
     * Handed to the adapter together with the progress card so it can drive the same progress
     * display.
     */
    public TextView progressMessage;

    /**
     * Static entry point that forwards to sendRequest on the given activity.
     */
    public static void launchSendRequest(MyRequests activity, int position, String requestId, String message, String type) {
        activity.sendRequest(position, requestId, message, type);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Get application language from SharedPreferences
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The language comes from the "MyPrefsFile" store, with "en" when unset. The activity
        // attaches to the context built for it.
        String appLang = sharedPreferences.getString("language", "en");

        // Create context with application language
        Context context = static_methods.createLocaleContext(newBase, appLang);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        String appLang = static_methods.getPref(this, "language", "en");
        appLang = appLang.toLowerCase();
        static_methods.createLocaleContext(this, appLang);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_requests);
        setTitle(R.string.requested_by_me);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        listView = findViewById(R.id.agnecyList);
        this.context = this;
        requestHelper = RequestManager.getInstance(this);
        progressBar = findViewById(R.id.cv_progressBar);
        progressMessage = findViewById(R.id.pb_msg);
        requests = new ArrayList<>();
        // req_status uses context, listView, progressBar and requestHelper at once, so they are
        // assigned before it runs.
        req_status();

        // Back closes the screen. onSupportNavigateUp routes the up arrow through this dispatcher,
        // so both paths finish the activity.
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
        // The entry for this screen is hidden. Profile deletion is hidden while the saved
        // "is_registered" flag is "No", which is also its default.
        menu.findItem(R.id.requested_by_me).setVisible(false);
        if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("No")) {
            menu.findItem(R.id.delProf).setVisible(false);
        }
        badgeItem = menu.findItem(R.id.badge);
        // Rebinds the shared static count view to this menu. Here, tapping the count opens
        // MyDonations.
        SearchActivity.notifCountButton = view.findViewById(R.id.notif_count);
        SearchActivity.notifCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyRequests.this, MyDonations.class));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The superclass result is ignored. Unhandled items return false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.my_profile:
                Intent goProfile = new Intent(context, ActivityUser.class);
                static_methods.startIfRegistered(context, goProfile, true, true, true);
                return true;
            case R.id.requested_to_me:
                startActivity(new Intent(this, MyDonations.class));
                return true;
            case R.id.privacy_policy:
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
     * Static entry point that opens the request dialog on the given activity.
     */
    public static void launchRequestDialog(MyRequests activity, int position, String requistId, String type) {
        activity.showRequestDialog(position, requistId, type);
    }

    /**
     * Builds a dialog with custom send and cancel buttons and a message box. The box is prefilled
     * from the saved "req_msg" preference, with the cursor at the end. The dialog closes only on
     * cancel or on a successful send.
     */
    public final void showRequestDialog(int position, String requistId, String type) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        View promptView = LayoutInflater.from(this).inflate(R.layout.dialog_layout_with_btns, null);
        androidx.appcompat.app.AlertDialog _alertDialog = alertDialogBuilder.create();
        EditText messageInput = promptView.findViewById(R.id.editText);
        messageInput.setHint("Max 300 characters");
        messageInput.setText(static_methods.getPref(context, "req_msg", ""));
        messageInput.setSelection(messageInput.getText().length());
        Button sendButton = promptView.findViewById(R.id.pBtn);
        Button cancelButton = promptView.findViewById(R.id.nBtn);
        String btn_txt = "Send Request";
        sendButton.setText(btn_txt);
        // Set action buttons
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString().trim();
                // The trimmed text must have at least two characters. "a" shows a snackbar and
                // keeps the dialog open, while "ok" is sent and the dialog closes without waiting
                // for the reply.
                if (text.length() < 2) {
                    static_methods.showColoredSnackbar(context, messageInput, "Please enter a message", 1);
                    return;
                }
                sendRequest(position, requistId, text, type);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    public void req_status() {
        progressBar.setVisibility(View.VISIBLE);
        // Posts the stored user id, or "0" when none is stored, plus a fixed "0". The progress
        // card is hidden on both outcomes.
        String apiUrl = static_methods.getApiUrl(context) + "api_bloodbank/req_by_me.php";
        String user_id = static_methods.getPref(context, "user_id", "0");
        String[] data = {user_id, "0"};
        requestHelper.request(apiUrl, data, new RequestManager.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {

                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        // These texts are saved here too, so loading either screen stores the
                        // templates that the reply dialog in MyDonations prefills.
                        String acceptMsg = jsonObject.getString("sp_accept_msg");
                        String rejectMsg = jsonObject.getString("sp_reject_msg");
                        static_methods.savePref(context, "accept_msg", acceptMsg);
                        static_methods.savePref(context, "reject_msg", rejectMsg);
                        // Counts are compared as strings. The badge is hidden when tot_req is "0"
                        // or tot_accepted equals it; otherwise tot_accepted "1" and tot_req "3"
                        // show "1/3".
                        if (badgeItem != null && (jsonObject.getString("tot_req").equals("0") || jsonObject.getString("tot_accepted").equals(jsonObject.getString("tot_req")))) {
                            badgeItem.setVisible(false);
                        } else {
                            if (badgeItem != null) {
                                badgeItem.setVisible(true);
                                SearchActivity.notifCountButton.setText(jsonObject.getString("tot_accepted") + "/" + jsonObject.getString("tot_req"));
                            }
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing key or a non-integer id, is_active or is_deleted throws
                            // JSONException. That ends the loop, and the adapter is never bound
                            // for this load.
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
                            String is_public = obj.getString("is_public");
                            // These are read but not kept; reading them still makes the parse fail
                            // if they are missing.
                            obj.getInt("is_active");
                            obj.getInt("is_deleted");
                            String gender = obj.getString("gender");
                            obj.getString("req_id");
                            obj.getString("req_by");
                            String req_to = obj.getString("req_to");
                            String req_msg = obj.getString("req_msg");
                            String req_time = obj.getString("req_time");
                            String req_status = obj.getString("status");
                            String time_of_status_change = obj.getString("time_of_status_change");
                            String reply_by_donor = obj.getString("reply_by_donor");
                            obj.getString("req_is_active");

                            BloodDonor bloodDonor = new BloodDonor(id, user_id, imei, name, age, fd_dob, bloodGroup, mobile, alt_no,
                                    email, state, district, taluk, about, gender, is_public);
                            // user_id here is the row's own field, not the stored user id. Request
                            // details and the requested flag are set only when the row's req_to
                            // equals it, for example req_to "17" with user_id "17". Otherwise the
                            // donor is added with no request state.
                            if (req_to.equals(user_id)) {
                                bloodDonor.setRequestStatus(req_status);
                                bloodDonor.setRequestTime(req_time);
                                bloodDonor.setReplyByDonor(reply_by_donor);
                                bloodDonor.setStatusChangeTime(time_of_status_change);
                                bloodDonor.setRequestMessage(req_msg);
                                bloodDonor.setRequested(true);
                            }
                            requests.add(bloodDonor);
                        }

                        adapter = new BloodSearchAdapter(progressBar, progressMessage, MyRequests.this, MyRequests.this, requests, new BloodSearchAdapter.OnItemActionListener() {
                            @Override
                            public void onAction(int position, String requestId, String type) {
                                // The fetched entry is discarded; the call only throws
                                // IndexOutOfBoundsException when position is outside the list.
                                requests.get(position);
                                // "BloodRequest" is matched in any case and asks for a message
                                // first. Every other type is sent immediately with an empty
                                // message.
                                if (type.equalsIgnoreCase("BloodRequest")) {
                                    launchRequestDialog(MyRequests.this, position, requestId, type);
                                } else {
                                    launchSendRequest(MyRequests.this, position, requestId, "", type);
                                }

                            }
                        });
                        listView.setAdapter(adapter);
                    } else {
                        static_methods.showColoredSnackbar(context, listView, "You haven't requested yet", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Network error, please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts requestId, message, type and the user id, in that order, to req_blood.php. The badge
     * is refreshed from the reply first, and then the requests entry at position is changed in
     * place.
     */
    public final void sendRequest(int position, String requestId, String message, String type) {
        progressBar.setVisibility(View.VISIBLE);
        String apiUrl = static_methods.getApiUrl(context) + "api_bloodbank/req_blood.php";
        String user_id = static_methods.getPref(context, "user_id", "0");
        String[] data = {requestId, message, type, user_id};
        requestHelper.request(apiUrl, data, new RequestManager.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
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

                    // A "success" of "true" marks the donor as requested, using the server's
                    // status and time and the message sent from here. A "can_success" of "true"
                    // then clears the flag. Both keys are read every time. A missing one ends the
                    // update through JSONException, and if "success" is missing the cancel check
                    // never runs.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        String status = jsonObject.getString("req_status");
                        String req_time = jsonObject.getString("req_time");
                        requests.get(position).setRequested(true);
                        requests.get(position).setRequestStatus(status);
                        requests.get(position).setRequestTime(req_time);
                        requests.get(position).setRequestMessage(message);
                        adapter.notifyDataSetChanged();
                    }
                    if (jsonObject.getString("can_success").equalsIgnoreCase("true")) {
                        // Only the requested flag is cleared; the earlier status, time and message
                        // stay on the entry.
                        requests.get(position).setRequested(false);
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
