/*
 * Lists the quotes saved in the local database, and closes with a toast when there are none.
 * onCreate sets up the layout, the database and a banner ad, then calls loadQuotes. loadQuotes
 * reads every cursor row into a SavedQuote and hands the list to a QuotesAdapter. The adapter's
 * delete callback removes the row from the database and from the same list object the adapter
 * holds, so the two stay in step. Share goes to a helper, and a long press copies the quote to the
 * clipboard.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.DatabaseHelper;
import app.data.SavedQuote;

import java.util.ArrayList;

public class SavedQuotes extends AppCompatActivity {
    //variables
    public ListView quotesListView;
    public Context context;
    public Activity activity;
    /**
     * Holds SavedQuote objects as a raw type. This same instance is shared with the adapter, so
     * every removal here must be followed by notifyDataSetChanged.
     */
    public ArrayList quotes;
    public DatabaseHelper database;
    public AdView bannerAd;
    public QuotesAdapter adapter;
    //copy quote
    public static void copy_text(Context context, String msg) {
        // The clipboard gets a URI whose text is the message, a newline, the app name plus " app",
        // and the download_app string, so a pasted quote carries the app's download text. The
        // toast and the 30 ms vibration happen only when a clipboard service was found.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        Uri urii = Uri.parse(msg + "\n" + context.getResources().getString(R.string.app_name) + " app" + context.getResources().getString(R.string.download_app));
        ClipData clip = ClipData.newUri(context.getContentResolver(), "URI", urii);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            if (v != null) v.vibrate(30);
        }
    }
    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context in the locale stored under "language" in MyPrefsFile, with "en"
        // as the default, so resources resolve in the chosen language before onCreate runs.
        super.attachBaseContext(static_methods.createLocaleContext(base, base.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("language", "en")));
    }
    public final void loadQuotes() {
        // A fresh list is made on each call, so reloading never duplicates rows.
        quotes = new ArrayList();
        quotesListView.setLongClickable(true);
        registerForContextMenu(quotesListView);

        Cursor res = database.queryQuotes();
        if (res.moveToFirst()){
            do {
                // Columns are read by index: 0 id, 1 title (kept as language), 2 quote text
                // (q_msg), 3 date. A change to the query's column order must be mirrored here.
                String id = res.getString(0);
                String quote = res.getString(2);
                String language = res.getString(1);
                String date = res.getString(3);
                SavedQuote model = new SavedQuote(id, quote, language, date);
                quotes.add(model);
            }while(res.moveToNext());
        }
        res.close();

        // When nothing is saved, the code shows one of two fixed long toasts and closes the
        // activity without setting an adapter. The toast depends on whether the stored language is
        // ML, with case ignored and HI as the default.
        if (quotes.isEmpty()) {
            String languagePref = static_methods.getPref(context, "language", "HI");
            if (languagePref.equalsIgnoreCase("ML")) {
                Toast.makeText(context, "\u0d24\u0d3e\u0d19\u0d4d\u0d15\u0d7e \u0d07\u0d24\u0d41\u0d35\u0d30\u0d46 \u0d12\u0d28\u0d4d\u0d28\u0d41\u0d02 \u0d38\u0d47\u0d35\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d24\u0d3f\u0d1f\u0d4d\u0d1f\u0d3f\u0d32\u0d4d\u0d32.\n\u0d28\u0d4b\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d47\u0d37\u0d28\u0d3f\u0d7d\u0d28\u0d3f\u0d28\u0d4d\u0d28\u0d41\u0d02 \u0d38\u0d47\u0d35\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d24 \u0d35\u0d1a\u0d28\u0d3e\u0d2e\u0d43\u0d24\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d02 \u0d36\u0d41\u0d2d\u0d30\u0d3e\u0d24\u0d4d\u0d30\u0d3f \u0d38\u0d28\u0d4d\u0d26\u0d47\u0d36\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d02 \u0d07\u0d35\u0d3f\u0d1f\u0d46 \u0d15\u0d3e\u0d23\u0d3e\u0d02.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "\u0905\u092d\u0940 \u0924\u0915 \u0906\u092a\u0928\u0947 \u0915\u0941\u091b \u092d\u0940 \u0928\u0939\u0940\u0902 \u0938\u0939\u0947\u091c \u0915\u093f\u092f\u093e \u0939\u0948\u0964\n\u092f\u0939\u093e\u0902 \u0906\u092a \u0928\u094b\u091f\u093f\u092b\u093f\u0915\u0947\u0936\u0928 \u0938\u0947 \u0938\u0939\u0947\u091c\u0947 \u0917\u090f \u0938\u0941\u0935\u093f\u091a\u093e\u0930 \u0924\u0925\u093e \u0936\u0941\u092d-\u0930\u093e\u0924\u094d\u0930\u093f \u0938\u0902\u0926\u0947\u0936 \u0926\u0947\u0916 \u0938\u0915\u0924\u0947 \u0939\u0948\u0902\u0964", Toast.LENGTH_LONG).show();
            }
            finish();
        } else {
            adapter = new QuotesAdapter(context, quotes, database, new QuotesAdapter.OnQuoteActionListener() {
                @Override
                public void onQuoteAction(int position, String quote, String actionType) {
                    // The quote parameter holds the id for delete and the quote text for share, as
                    // QuotesAdapter sends them. Closing the activity once the list is empty
                    // matches the check made at load time.
                    if (actionType.equalsIgnoreCase("delete")) {
                        // 1. Delete from Database
                        database.deleteQuote(quote);

                        // 2. Remove from your ArrayList
                        quotes.remove(position);

                        // 3. Refresh the UI
                        adapter.notifyDataSetChanged();

                        // 4. If list is now empty, close Activity
                        if (quotes.size() == 0) {
                            finish();
                        }
                    }
                    else if (actionType.equalsIgnoreCase("share")) {
                        // Share the quote text
                        static_methods.shareQuote(context, quote);
                    }
                }
            });
            quotesListView.setAdapter(adapter);
        }

        //logic to copy the quote text onLongPress of the text
        quotesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Retrieve the text directly from the SavedQuote object at that position
                SavedQuote clickedQuote = (SavedQuote) quotesListView.getItemAtPosition(position);

                // Pass the quote text to the copy utility method
                copy_text(context, clickedQuote.getQuote());

                // Returning false leaves the long click unconsumed, so the context menu registered
                // for the list can still open after the copy.
                return false;
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        static_methods.createLocaleContext(this, static_methods.getPref(this, "language", "en").toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_quotes_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
        setTitle(R.string.my_saved_quotes);

        database = new DatabaseHelper(SavedQuotes.this);
        context = SavedQuotes.this;
        activity = SavedQuotes.this;
        quotesListView = findViewById(R.id.lv_quotes);
        bannerAd = findViewById(R.id.bannerAd_thirteen);

        // The banner starts loading before loadQuotes, even though loadQuotes may finish the
        // activity at once when nothing is saved.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reload ad when it's closed
                bannerAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // loadQuotes uses database, context and quotesListView, so it must run after the
        // assignments above.
        loadQuotes();
        // The back gesture and the action bar's up arrow both just finish this activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
