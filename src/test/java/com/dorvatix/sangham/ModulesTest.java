/*
 * Checks ActivitySecond opened with a module extra, plus an item_id extra when a notification
 * opens it, using the AppHost backend with Malayalam chosen. Helpers read the adapter's row count,
 * populate the list to read a row's title, and count the rows of a cursor before closing it. The
 * tests follow a subha row into ActivityThird and check the highlight and top place of a notified
 * item. They also cover search and sort, the removal of a stored row the fetch no longer keeps,
 * pull-to-refresh, and the error panel shown when the server can't be reached.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.data.DatabaseHelper;

/** The module list (ActivitySecond) as the home cards and notifications start it. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        static_methods.savePref(app, "language", "ML");
    }

    /** The intent MainActivity's module cards build (a notification adds item_id). */
    private ActivitySecond open(String module, String itemId) {
        Intent intent = new Intent(app, ActivitySecond.class).putExtra("module", module);
        if (itemId != null) intent.putExtra("item_id", itemId);
        return Robolectric.buildActivity(ActivitySecond.class, intent).setup().get();
    }

    private static int rows(ActivitySecond a) {
        // Returns zero before the adapter is set, so a wait on the row count can start before the
        // fetch ends.
        return a.listView.getAdapter() == null ? 0 : a.listView.getAdapter().getCount();
    }

    private static String title(ActivitySecond a, int row) {
        // Populates on every read, so rows changed by filtering or sorting are the ones read.
        shadowOf(a.listView).populateItems();
        return ((TextView) a.listView.getChildAt(row).findViewById(R.id.tv_subhashitham)).getText().toString();
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void subhaListFetchesStoresAndOpensTheItemWithItsMeaning() {
        ActivitySecond second = open("subha", null);
        AppHost.idleUntil(() -> rows(second) == 3);
        System.out.println(AppHost.screen(second));
        assertEquals(app.getString(R.string.subha), second.getTitle().toString());
        // The fetched rows are also written to the local database, three in all.
        assertEquals(3, count(new DatabaseHelper(app).querySubha("ASC")));

        // The row holding this title isn't fixed, so rows 0 and 1 are checked in turn and row 2 is
        // used otherwise.
        int row = title(second, 0).equals("സത്യം വദ, ധർമ്മം ചര") ? 0 : title(second, 1).equals("സത്യം വദ, ധർമ്മം ചര") ? 1 : 2;
        second.listView.performItemClick(second.listView.getChildAt(row), row, row);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(ActivityThird.class.getName(), next.getComponent().getClassName());
        assertEquals("സത്യം പറയുക, ധർമ്മം ആചരിക്കുക.", next.getStringExtra("d_meaning"));
        assertEquals("2024-06-02", next.getStringExtra("d_added_on"));

        ActivityThird third = Robolectric.buildActivity(ActivityThird.class, next).setup().get();
        System.out.println(AppHost.screen(third));
        // The head shows the title wrapped in double quotes.
        assertEquals("\"സത്യം വദ, ധർമ്മം ചര\"", third.headTextView.getText().toString());
        assertEquals("സത്യം പറയുക, ധർമ്മം ആചരിക്കുക.", third.detailTextView.getText().toString());
    }

    @Test
    public void anItemFromANotificationIsHighlightedAndListedFirst() {
        ActivitySecond second = open("geetha", "23");
        // Waits until the notified item has moved to the top of the list.
        AppHost.idleUntil(() -> rows(second) == 3 && title(second, 0).equals("പുലരിപ്പാട്ട്"));
        View first = second.listView.getChildAt(0).findViewById(R.id.rl_items);
        // Only the notified row gets the lightGreen background; the row after it has none.
        assertEquals(ContextCompat.getColor(app, R.color.lightGreen), ((ColorDrawable) first.getBackground()).getColor());
        assertNull(second.listView.getChildAt(1).findViewById(R.id.rl_items).getBackground());
    }

    @Test
    public void searchFiltersByTitleOrSubtitleAndSortFlipsTheOrder() {
        ActivitySecond second = open("kadha", null);
        AppHost.idleUntil(() -> rows(second) == 3);
        SearchView search = (SearchView) shadowOf(second).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("മുയൽ", false); // in the story text of one row
        assertEquals(1, rows(second));
        assertEquals("ആമയും മുയലും", title(second, 0));
        search.setQuery("ഐക്യ", false); // in a title
        assertEquals("ഐക്യമാണ് ശക്തി", title(second, 0));
        // An empty query brings back all three rows.
        search.setQuery("", false);
        assertEquals(3, rows(second));

        // June rows first, then the title order, which the sort item flips
        assertEquals("ആമയും മുയലും", title(second, 0));
        assertEquals("സത്യസന്ധനായ മരംവെട്ടുകാരൻ", title(second, 2));
        // Only the order inside the June rows flips; the last row is outside that group and stays
        // last.
        shadowOf(second).clickMenuItem(R.id.action_asc_desc);
        assertEquals("ഐക്യമാണ് ശക്തി", title(second, 0));
        assertEquals("സത്യസന്ധനായ മരംവെട്ടുകാരൻ", title(second, 2));
    }

    @Test
    public void inactiveRowsAreDeletedAndPullToRefreshFetchesAgain() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.saveKadha(36, "പഴയ കഥ", "ഈ കഥ ഇപ്പോൾ സജീവമല്ല.", "2024-04", "2024-04-01", 1); // inactive on the server now
        ActivitySecond second = open("kadha", null);
        AppHost.idleUntil(() -> second.progressBar.getVisibility() == View.GONE);
        // After the fetch, the table holds three rows, so row 36 was not kept.
        assertEquals(3, count(db.queryKadhakal("ASC")));

        // Deleting row 31 locally lets the test see the refresh bring it back.
        db.deleteKadha(31);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is fetched by
        // reflection and called as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        second.swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(second.swipeRefresh)).onRefresh();
        // Right after onRefresh, the list shows the two stored rows, before the new fetch returns.
        assertEquals(2, rows(second));
        AppHost.idleUntil(() -> rows(second) == 3);
        assertEquals("ആമയും മുയലും", title(second, 0));
        // The refreshing spinner is stopped once the fetched rows arrive.
        assertFalse(second.swipeRefresh.isRefreshing());
    }

    @Test
    public void aFailedFetchShowsTheErrorPanel() {
        // Nothing listens on port 1, so the fetch fails.
        static_methods.savePref(app, "base_url", "http://127.0.0.1:1/apps/swayamsevak/");
        ActivitySecond second = open("amritha", null);
        AppHost.idleUntil(() -> second.errorSection.getChildCount() > 0);
        assertEquals(View.GONE, second.progressBar.getVisibility());
        assertTrue(AppHost.screen(second).contains(app.getString(R.string.unable_to_load)));
        // No adapter rows exist after a failed fetch; rows() counts zero when no adapter is set.
        assertEquals(0, rows(second));
    }
}
