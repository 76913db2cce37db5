/*
 * Helpers shared by the Rachanakal tests. post and article write data over HTTP to the app's own
 * API URL, as another user's app would. open and openAt build RachanakalActivity and block until
 * its loading indicator hides. row lays out the RecyclerView so holders exist. popup, find, texts
 * and collect walk the view trees of popups and dialogs to read or tap their entries.
 */
package com.dorvatix.sangham.rachanakal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Shared steps of the Rachanakal tests: the feed, its rows and popup, and other users' doings on the server. */
final class Steps {

    /** Posts a form to the server stand-in, as another user's app would. */
    static String post(String file, String... kv) throws IOException {
        // Builds a URL-encoded form from the key/value pairs in order; kv must have even length or
        // kv[i + 1] goes out of bounds. For example ("a","1","b","x y") gives "a=1&b=x+y".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The endpoint is the app's API URL with the PHP file name appended.
        HttpURLConnection c = (HttpURLConnection) new URL(static_methods.getApiUrl(RuntimeEnvironment.getApplication()) + file).openConnection();
        // Turning on output makes HttpURLConnection send a POST rather than a GET.
        c.setDoOutput(true);
        c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request; the whole body is returned as a UTF-8
        // string.
        return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
    }

    static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the stream after all of it has been read.
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** A published Malayalam article by the given user; returns its id. */
    static String article(String user, String title, String text) throws Exception {
        // The server's JSON reply holds the new id under "article_id".
        String id = new JSONObject(post("add_master_data.php", "user_id", user, "str_title", title, "str_msg", text,
                "str_module", "കവിത", "myLang", "ml", "str_hashTag", "#test")).getString("article_id");
        // A second call sets is_published to 1 without any files, so the article appears in the
        // feed as published.
        post("update_master_data_without_files.php", "article_id", id, "is_published", "1");
        return id;
    }

    /** The feed as a notification opens it at one article (NotiLoadMoreActivity's intent). */
    static RachanakalActivity openAt(String id, String module) {
        // The id, caption, message and module extras drive what the feed shows; FeedTest covers
        // each kind of module value.
        return open(new Intent(RuntimeEnvironment.getApplication(), RachanakalActivity.class)
                .putExtra("id", id).putExtra("caption", "Rachana").putExtra("message", "New").putExtra("module", module));
    }

    static RachanakalActivity open(Intent intent) {
        RachanakalActivity ra = Robolectric.buildActivity(RachanakalActivity.class, intent).setup().get();
        // Returns only after the first load is done, so callers can read items straight away.
        waitLoaded(ra);
        return ra;
    }

    static void waitLoaded(RachanakalActivity ra) {
        // The loading indicator becoming GONE is taken as the sign that a load has finished.
        AppHost.idleUntil(() -> ra.loadingProgress.getVisibility() == View.GONE);
    }

    static View row(RachanakalActivity ra, int position) {
        RecyclerView rv = ra.recyclerView;
        // An exact 1080×1920 measure and layout make the RecyclerView bind its visible rows; a
        // position that is not laid out has no holder, so itemView would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the row's options popup and taps the entry with this title; returns the entries shown. */
    static String popup(RachanakalActivity ra, int position, String entry) {
        row(ra, position).findViewById(R.id.imageViewOptions).performClick();
        // The popup is read from the application shadow's latest PopupWindow and must exist.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        ListView list = find(window.getContentView(), ListView.class);
        StringBuilder shown = new StringBuilder();
        int hit = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The popup's list adapter holds MenuItems, so each entry's title is read from its
            // MenuItem.
            String title = String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle());
            shown.append(title).append('|');
            if (title.equals(entry)) hit = i;
        }
        // When a title matches, its position is clicked; when none does, the popup is dismissed
        // untouched, which lets callers just read the entries.
        if (hit >= 0) list.performItemClick(null, hit, hit);
        else window.dismiss();
        // Each entry is followed by '|', e.g. "A|B|".
        return shown.toString();
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null when
     * there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The texts a dialog shows. */
    static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        // Starts from the decor view so that the title and buttons are collected too, not only the
        // content.
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Buttons are TextViews too, so their labels are collected; each text ends with a newline.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
