/*
 * Checks the video list and the video player. A list opened from More's news card marks
 * highlighted rows, and a tapped row starts the player. A video notification opened from More's
 * notifications card plays its video both from the notification list and from its search results.
 * An unreachable server shows an error panel that reload recovers from. Started intents are read
 * through AppHost.lastStarted, called once before each click with its result dropped, so the value
 * read after the click belongs to that click. The player's page is read back from the HTML last
 * loaded into its WebView.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Issue 8, job 7: the video list and the player, from the list and from a notification. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        static_methods.savePref(app, "language", "ML");
    }


    private Intent tapCard(int card) {
        ActivityMore more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        AppHost.lastStarted();
        more.findViewById(card).performClick();
        return AppHost.lastStarted();
    }

    /** Opens the player with the intent its caller built. */
    private ActivityVideo play(Intent intent) {
        // The intent must target ActivityVideo, so a wrong target fails here and not later in the
        // test.
        assertEquals(ActivityVideo.class.getName(), intent.getComponent().getClassName());
        ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class, intent).setup().get();
        System.out.println(AppHost.screen(video));
        return video;
    }

    private static String page(ActivityVideo video) {
        // The last HTML given to the WebView through loadDataWithBaseURL, which holds the embed
        // address of the video.
        return shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private ActivityVideoPlayList openList() {
        Intent intent = tapCard(R.id.cv_news);
        assertEquals(ActivityVideoPlayList.class.getName(), intent.getComponent().getClassName());
        ActivityVideoPlayList list = Robolectric.buildActivity(ActivityVideoPlayList.class, intent).setup().get();
        // Waits until the list has an adapter or the error panel shows, since the load is
        // asynchronous and may fail.
        AppHost.idleUntil(() -> list.listView.getAdapter() != null || list.errorLayout.getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void theListMarksHighlightedRowsAndARowPlaysItsVideo() {
        ActivityVideoPlayList list = openList();
        shadowOf(list.listView).populateItems();
        System.out.println(AppHost.screen(list));
        assertEquals(2, list.listView.getCount());
        int yellow = ContextCompat.getColor(app, R.color.colorYellow);
        // Row 0 is highlighted with the yellow colour drawable. Row 1 passes if its background is
        // not a ColorDrawable at all, or is one in another colour.
        assertEquals(yellow, ((ColorDrawable) list.listView.getChildAt(0).findViewById(R.id.rl_row).getBackground()).getColor());
        View plain = list.listView.getChildAt(1).findViewById(R.id.rl_row);
        assertTrue(!(plain.getBackground() instanceof ColorDrawable) || ((ColorDrawable) plain.getBackground()).getColor() != yellow);

        AppHost.lastStarted();
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 1);
        Intent intent = AppHost.lastStarted();
        assertEquals("ഗണഗീതം - ഭാരത മാതാവേ", intent.getStringExtra("vName"));
        ActivityVideo video = play(intent);
        // The video id from the row ends up in the embed address with autoplay set.
        assertTrue(page(video).contains("https://www.youtube.com/embed/aX3kLm9pQ2w?autoplay=1"));

        // back from the player: an unregistered user goes to ActivityMore
        video.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(ActivityMore.class.getName(), AppHost.lastStarted().getComponent().getClassName());
        assertTrue(video.isFinishing());
    }

    @Test
    public void aVideoNotificationPlaysItsTargetFromTheListAndFromSearch() {
        // Hindi is chosen because the notification title searched for below is in Hindi.
        static_methods.savePref(app, "language", "HI");
        Intent intent = tapCard(R.id.cv_notifications);
        NotiLoadMoreActivity list = Robolectric.buildActivity(NotiLoadMoreActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> rv.getAdapter() != null);
        // 100 virtual milliseconds let a frame run so that the action bar's options menu exists
        // for the search step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame: the action bar's menu
        // Measuring and laying out the RecyclerView at 1080 by 100000 pixels binds every row. This
        // lets findViewHolderForAdapterPosition return a holder for each position in the loop.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100_000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100_000);
        View row = null;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = rv.findViewHolderForAdapterPosition(i).itemView;
            // The row whose title matches is kept, and if several match, the last one wins.
            if (((TextView) r.findViewById(R.id.not_title)).getText().toString().equals("नया वीडियो")) row = r;
        }
        AppHost.lastStarted();
        // Tapping the row's detail area starts the player with the notification's video id.
        row.findViewById(R.id.ll_detailed_view).performClick();
        Intent fromList = AppHost.lastStarted();
        assertEquals("eLYlxyc7qmM", fromList.getStringExtra("vVid"));
        assertTrue(page(play(fromList)).contains("https://www.youtube.com/embed/eLYlxyc7qmM?autoplay=1"));

        android.view.MenuItem search = shadowOf(list).getOptionsMenu().findItem(R.id.action_search);
        // Expanding the search item and submitting the query fills lv_search_view asynchronously,
        // so the test waits for its adapter.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("वीडियो", true);
        ListView results = list.findViewById(R.id.lv_search_view);
        AppHost.idleUntil(() -> results.getAdapter() != null);
        shadowOf(results).populateItems();
        AppHost.lastStarted();
        // The first search result must start the player with the same video id as the list row.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent fromSearch = AppHost.lastStarted();
        assertEquals("eLYlxyc7qmM", fromSearch.getStringExtra("vVid"));
        assertTrue(page(play(fromSearch)).contains("https://www.youtube.com/embed/eLYlxyc7qmM?autoplay=1"));
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndReloadBringsTheList() {
        String server = static_methods.getBaseUrl(app);
        // The base URL is saved so it can be restored. Port 1 on the loopback address is
        // unreachable, so the first load fails.
        static_methods.savePref(app, "base_url", "http://127.0.0.1:1/");
        ActivityVideoPlayList list = openList();
        assertEquals(View.VISIBLE, list.errorLayout.getVisibility());
        assertEquals(View.GONE, list.listView.getVisibility());
        assertTrue(((TextView) list.findViewById(R.id.tv_err)).getText().toString().startsWith(list.getString(R.string.unable_to_load)));

        static_methods.savePref(app, "base_url", server);
        // Reloading with the restored URL must hide the error panel and fill the list with at
        // least one row.
        list.reloadButton.performClick();
        AppHost.idleUntil(() -> list.listView.getAdapter() != null);
        assertEquals(View.GONE, list.errorLayout.getVisibility());
        assertNotEquals(0, list.listView.getCount());
    }
}
