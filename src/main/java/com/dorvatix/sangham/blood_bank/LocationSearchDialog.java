/*
 * Shows a modal dialog that loads location names from a server endpoint for a given taluk and
 * mandal, and lets the user pick one or submit typed text instead. showDialog builds the views,
 * starts an unfiltered search, and attaches a SearchWatcher that turns typing into delayed calls
 * to search through the static accessors. search posts the filter fields with Volley, rebuilds
 * items from the response's data array using resultKey as the name field, and switches between the
 * progress bar, the list and the message text. A list pick or a typed entry goes to the listener
 * and into targetView, and then the dialog closes.
 */
package com.dorvatix.sangham.blood_bank;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.sangham.R;

import app.data.VolleyManager2;

import locations.LocationAdapter;
import locations.LocationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;

public class LocationSearchDialog {

    public Context context;
    public SelectionListener listener;
    /**
     * The dialog and view fields are assigned in showDialog, and search uses them, so search must
     * not run before showDialog.
     */
    public AlertDialog dialog;
    public EditText searchField;
    public ListView listView;
    public ProgressBar progressBar;
    public TextView emptyView;
    /**
     * May be null; both selection paths check it before writing the chosen name.
     */
    public TextView targetView;

    // Required fields for API call
    public String taluk;
    public String mandal;
    /**
     * Sent as the getwhat parameter and also used as the JSON field read from each returned
     * element.
     */
    public String resultKey;

    /**
     * Replaced with a new list on each response rather than changed in place; hasItemNamed and the
     * positive button read whichever list was set last.
     */
    public List<LocationItem> items = new ArrayList<>();
    public LocationAdapter adapter;

    // Debounce handler for typing live search
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the one queued delayed search; SearchWatcher replaces it on every edit so that only
     * the latest text is searched.
     */
    public Runnable pendingSearch;
    public final long delayMillis = 500;

    /**
     * In calls made here, exactly one argument is non-null: item for a list pick, customName for
     * typed text.
     */
    public interface SelectionListener {
        void onSelected(LocationItem item, String customName);
    }

    public LocationSearchDialog(Context context,
                                SelectionListener listener,
                                String taluk,
                                String mandal,
                                String resultKey,
                                TextView targetView) {
        this.context = context;
        this.listener = listener;
        this.taluk = taluk;
        this.mandal = mandal;
        this.resultKey = resultKey;
        this.targetView = targetView; // Store the target
    }

    // Static accessors used by SearchWatcher
    public static String getResultKey(LocationSearchDialog owner) {
        return owner.resultKey;
    }

    public static Context getContext(LocationSearchDialog owner) {
        return owner.context;
    }

    public static Handler getHandler(LocationSearchDialog owner) {
        return owner.handler;
    }

    public static String getMandal(LocationSearchDialog owner) {
        return owner.mandal;
    }

    public static Runnable getPendingSearch(LocationSearchDialog owner) {
        return owner.pendingSearch;
    }

    public static String getTaluk(LocationSearchDialog owner) {
        return owner.taluk;
    }

    public static void setPendingSearch(LocationSearchDialog owner, Runnable pendingSearch) {
        owner.pendingSearch = pendingSearch;
    }

    public static void triggerSearch(LocationSearchDialog owner, String searchVal) {
        owner.search(searchVal);
    }

    // -------------------- SEARCH API CALL --------------------
    public final void search(String searchVal) {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        if (!searchVal.isEmpty()) {
            emptyView.setText("Searching, Please wait...");
        } else {
            emptyView.setText("Loading...");
        }
        listView.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(
                com.android.volley.Request.Method.POST,
                static_methods.getApiUrl(context) + "api_bloodbank/locations.php",
                response -> {
                    progressBar.setVisibility(View.GONE);

                    // Names parsed before a JSONException stay in temp, because the empty catch
                    // falls through to the adapter update below.
                    List<LocationItem> temp = new ArrayList<>();
                    try {
                        static_methods.doNothing(response);
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("success");

                        if (success.equalsIgnoreCase("true")) {
                            // Because data is read with getString and parsed again, it may arrive
                            // either as a JSON array or as a string holding one.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // An element without the resultKey field throws JSONException,
                                // which stops the loop at that element.
                                String name = obj.getString(resultKey);
                                temp.add(new LocationItem(name));
                            }
                        } else {
                            // Server reported no data
                            String message = jsonObject.optString("message", "No data found.");
                            // temp stays empty here, so the no-results message below is shown as
                            // well.
                            Toast.makeText(context, message + " Enter something.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                    // Update items and adapter
                    items = temp;
                    adapter.setItems(items);

                    // Display appropriate message if list is empty after successful API call
                    if (items.isEmpty()) {
                        // For searchVal "abc" this reads No results found for "abc". and for an
                        // empty search it reads No results found.
                        emptyView.setText("No results found" + (searchVal.isEmpty() ? "" : " for \"" + searchVal + "\"") + ".");
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);

                    // Builds text such as Network Error: 500 - followed by the error message, but
                    // only passes it to doNothing; the user sees the hint below instead.
                    String errorMessage = "Network Error";
                    if (error.networkResponse != null) {
                        errorMessage += ": " + error.networkResponse.statusCode;
                    }
                    if (error.getMessage() != null) {
                        errorMessage += " - " + error.getMessage();
                    }

                    static_methods.doNothing(errorMessage);
                    // Emptying items means hasItemNamed matches nothing, so any non-empty typed
                    // text passes the positive button's check.
                    items = new ArrayList<LocationItem>();
                    adapter.setItems(items);
                    emptyView.setText("Tap 'Use Entered' to use \"" + searchVal + "\" if desired.");
                    emptyView.setVisibility(View.VISIBLE);
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Posted as form fields; user_id falls back to "0" when the preference is unset.
                Map<String, String> params = new HashMap<>();
                params.put("taluk", taluk);
                params.put("mandal", mandal);
                params.put("getwhat", resultKey);
                params.put("search_val", searchVal);
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                static_methods.doNothing("Volley Params: " + params.toString());
                return params;
            }
        };

        // 10 second timeout, one retry, and a backoff multiplier of 1 so the retry also waits 10
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleyManager2.getInstance(context).addToRequestQueue(stringRequest);
    }

    // -------------------- SHOW DIALOG --------------------
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Because the dialog cannot be cancelled, it closes only on a list pick, an accepted typed
        // entry, or Cancel.
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_searchable_spinner, null);
        builder.setView(view);

        searchField = view.findViewById(R.id.searchEditText);
        listView = view.findViewById(R.id.itemsListView);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.emptyTextView);

        adapter = new LocationAdapter(context, items);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE); // Hide list view initially

        // Initial load and then search text changes
        search("");

        searchField.addTextChangedListener(new SearchWatcher(this));

        // Select a ListView item
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // position indexes the adapter, which was given the current items by the latest
            // setItems call.
            LocationItem item = adapter.getItem(position);
            if (listener != null) listener.onSelected(item, null);
            if (targetView != null) targetView.setText(item.getName()); // Update the target TextView
            dialog.dismiss();
        });

        // Positive button; its click handler is set after the dialog is shown
        builder.setPositiveButton("Use Entered", null);

        // Cancel button
        builder.setNegativeButton("Cancel", (d, which) -> d.dismiss());

        dialog = builder.create();
        dialog.show();

        // Override positive button to prevent auto-dismiss and add validation
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = searchField.getText().toString().trim();
            // Only allow custom entry if there's text in the search field AND
            // it doesn't exactly match an item currently displayed (to avoid redundant custom entry)
            if (!text.isEmpty() && !hasItemNamed(text)) {
                if (targetView != null) targetView.setText(text); // Update target with custom text
                if (listener != null) listener.onSelected(null, text); // Pass null for item, and the custom text
                dialog.dismiss();
            } else if (!items.isEmpty()) {
                Toast.makeText(context, "Please enter something.", Toast.LENGTH_LONG).show();
            } else {
                // No results and nothing usable entered, prompt.
                Toast.makeText(context, "Enter a value.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Helper to check if typed text matches any displayed item (case-insensitive)
    public final boolean hasItemNamed(String query) {
        for (LocationItem item : items) {
            if (item.getName().equalsIgnoreCase(query)) {
                return true;
            }
        }
        return false;
    }
}
