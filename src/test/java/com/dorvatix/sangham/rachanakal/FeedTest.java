/*
 * Checks how the feed loads and filters: pages of ten articles, search and its clearing,
 * pull-to-refresh, the sort toggle, and hashtag taps, all after the user id and language are
 * seeded. The second test opens the feed with the extras that notifications use and checks each
 * module value: a single article, a redirect to its reviews, a report notice dialog, and a module
 * filter. Every step that reloads waits on Steps.waitLoaded before checking ra.items.
 */
package com.dorvatix.sangham.rachanakal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rachanakal's feed: pages, search, refresh, sort, hashtags, and the intents that open it at one article. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        static_methods.savePref(app, "language", "ML");
        static_methods.savePref(app, "user_id", "6");
    }

    @Test
    public void pagesSearchesRefreshesSortsAndFollowsHashtags() throws Exception {
        // Eleven articles make sure there is more than one page of ten.
        for (int i = 0; i < 11; i++) Steps.article("1", "Feed page " + i, "A short poem, number " + i);
        // MainActivity's Rachanakal card starts the feed with no extras
        RachanakalActivity ra = Steps.open(new Intent(app, RachanakalActivity.class));
        System.out.println(AppHost.screen(ra));
        assertEquals(10, ra.items.size());

        ra.searchView.setQuery("മഴക്കാലം", true);
        Steps.waitLoaded(ra);
        assertEquals(1, ra.items.size());
        // The hint joins its prefix and the query with no space between them.
        assertEquals("Search results forമഴക്കാലം", ra.searchHintText.getText().toString());

        // back clears the search; the next scroll must still page on (the search's only page ended the paging once)
        ra.getOnBackPressedDispatcher().onBackPressed();
        Steps.waitLoaded(ra);
        assertEquals(10, ra.items.size());
        assertEquals(View.GONE, ra.searchHintText.getVisibility());
        // Scrolling to the end has to load the next page, so the list grows past ten.
        scrollToEnd(ra);
        assertTrue(ra.items.size() > 10);

        // A refresh goes back to the first page only: 10 items again.
        ra.onRefresh(); // pull to refresh
        Steps.waitLoaded(ra);
        assertEquals(10, ra.items.size());

        shadowOf(ra).clickMenuItem(R.id.action_asc_desc);
        assertEquals("Showing oldest first", ShadowToast.getTextOfLatestToast());
        Steps.waitLoaded(ra);
        // Oldest first puts article "1" at the top.
        assertEquals("1", ra.items.get(0).getItemId());

        LinearLayout tags = Steps.row(ra, 0).findViewById(R.id.ll_hashTag);
        // The first hashtag view shows the tag followed by a trailing space.
        assertEquals("#മഴ ", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        Steps.waitLoaded(ra);
        assertEquals(1, ra.items.size());
        assertEquals("മഴക്കാലം", ra.items.get(0).getTitle());
    }

    /**
     * Swipes up to 20 times until the list grows. Each swipe goes down at y=1800, moves in 50 px
     * steps from 1750 to 300 (30 moves, timed from t+250 to t+1700 ms), and goes up at t+5000, so
     * the RecyclerView reads it as a drag and scrolls.
     */
    private static void scrollToEnd(RachanakalActivity ra) {
        int before = ra.items.size();
        for (int n = 0; n < 20 && ra.items.size() == before; n++) {
            // Called only for its measure and layout, so that the RecyclerView has a size and its
            // rows before each swipe.
            Steps.row(ra, ra.layoutManager.findFirstVisibleItemPosition());
            long t = SystemClock.uptimeMillis();
            ra.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1800, 0));
            for (int y = 1750; y >= 300; y -= 50) {
                ra.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000 - y, MotionEvent.ACTION_MOVE, 500, y, 0));
            }
            ra.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 500, 300, 0));
            // Each swipe may start a page load, which has to finish before the loop checks the
            // size again.
            Steps.waitLoaded(ra);
        }
    }

    @Test
    public void notificationsOpenOneArticleItsReviewsOrTheReportNotice() {
        // This module value opens exactly one article, and the caption extra becomes the screen
        // title.
        RachanakalActivity one = Steps.openAt("1", "rss_rachanakal");
        assertEquals("Rachana", one.getTitle().toString());
        assertEquals(1, one.items.size());
        assertEquals("മഴക്കാലം", one.items.get(0).getTitle());

        RachanakalActivity rating = Steps.openAt("1", "rss_rachanakal_rating");
        // The rating notification goes on at once to the reviews screen and passes the article id
        // along.
        Intent reviews = shadowOf(rating).getNextStartedActivity();
        assertEquals(ARU.class.getName(), reviews.getComponent().getClassName());
        assertEquals("1", reviews.getStringExtra("article_id"));

        // The report notification shows the message extra ("New") in a dialog; the module is
        // written here in a different case from the other rss values.
        Steps.openAt("2", "RSS_RACHANAKAL_REPORT");
        assertTrue(Steps.texts(ShadowDialog.getLatestDialog()).contains("New"));

        // a module filter (no single article): only that module's articles
        RachanakalActivity module = Steps.openAt("0", "കഥ");
        // With id "0" no single article is chosen, and the filter leaves only article "4".
        assertEquals(1, module.items.size());
        assertEquals("4", module.items.get(0).getItemId());
    }
}
