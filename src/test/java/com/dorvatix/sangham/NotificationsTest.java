/*
 * Exercises the notification list, its four category cards, search, row taps, tapped pushes and
 * the NotificationDView page under Robolectric. Lists mostly open the way a user opens them,
 * through a card of ActivityMore. Each screen is then built from the captured Intent, so one test
 * checks both the routing and the destination. The RecyclerView is measured and laid out by hand,
 * because rows only have view holders once laid out; tapRow uses a very tall layout so every row
 * is bound. Server work is awaited with AppHost.idleUntil, and seenBy reads a view counter
 * straight from notifications.php under getApiUrl.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvatix.sangham.blood_bank.MyDonations;
import com.dorvatix.sangham.blood_bank.MyRequests;
import com.dorvatix.sangham.blood_bank.PhoneAuthActivity;
import com.dorvatix.sangham.blood_bank.RegistrationActivity;
import com.dorvatix.sangham.blood_bank.SearchActivity;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.photogallery.PhotogalleryList;
import com.dorvatix.sangham.rachanakal.RachanakalActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Issue 8, jobs 1-6: the notification list, its categories and search, opening one, a tapped push, the page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        static_methods.savePref(app, "language", "ML");
    }


    /**
     * The null check comes first, so a tap that started nothing fails as an assertion rather than
     * a NullPointerException in getComponent.
     */
    private static void assertScreen(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps a card of ActivityMore and opens the notification list it starts. */
    private NotiLoadMoreActivity openFromMore(int card) {
        ActivityMore more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        // The result is dropped; the lastStarted read after the click is the one compared.
        AppHost.lastStarted();
        more.findViewById(card).performClick();
        Intent intent = AppHost.lastStarted();
        assertScreen(NotiLoadMoreActivity.class, intent);
        // Built from the captured Intent so the card's extras, such as get_what, reach the list.
        NotiLoadMoreActivity list = Robolectric.buildActivity(NotiLoadMoreActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> rv.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame: the action bar's menu
        return list;
    }

    /**
     * Measures both sides EXACTLY at 1080 wide, then lays out. Only rows that fit in the height
     * get view holders, so 700 binds about a screenful while 100_000 binds every row.
     */
    private static RecyclerView layOut(NotiLoadMoreActivity list, int height) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    /** Scrolls down step by step, as a reader does, until the list holds the server's total. */
    private static void scrollToEnd(NotiLoadMoreActivity list) {
        // Each round lays out, scrolls 40 px and idles 20 ms so load-more callbacks and server
        // replies can run. For example, with 19 items the first page gives loadedCount 10, and
        // scrolling near the end loads the rest to reach 19. The adapter count must also equal 19,
        // so a leftover loading row keeps the loop going.
        AppHost.idleUntil(() -> {
            layOut(list, 700).scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.totalItems > 0 && list.loadedCount >= list.totalItems
                    && layOut(list, 700).getAdapter().getItemCount() == list.totalItems;
        });
    }

    private static String title(RecyclerView rv, int position) {
        // The row must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and this throws.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.not_title)).getText().toString();
    }

    /** Taps the row with this title and returns the screen it started. */
    private Intent tapRow(NotiLoadMoreActivity list, String title) {
        // Tall enough that every loaded row has a view holder for the title comparison below.
        RecyclerView rv = layOut(list, 100_000);
        AppHost.lastStarted();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The first row whose title matches is tapped, and a missing title fails the test.
            if (title(rv, i).equals(title)) {
                // The click listener is on ll_detailed_view inside the row, so the row's itemView
                // itself is not clicked.
                rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_detailed_view).performClick();
                // This can be null when the row opens a dialog instead of a screen, as the quiz
                // row does.
                return AppHost.lastStarted();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void search(NotiLoadMoreActivity list, String query) {
        // The options menu exists only after a frame has run, which openFromMore idles for. The
        // search view is expanded before setQuery submits with true.
        MenuItem item = shadowOf(list).getOptionsMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /**
     * Posts pId as a form body and reads data[0].seen_by from the JSON reply. Any checked
     * exception is rethrown as an AssertionError, so the helper can be called inside idleUntil
     * lambdas.
     */
    private int seenBy(int id) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(static_methods.getApiUrl(app) + "notifications.php").openConnection();
            // With output enabled, writing to getOutputStream makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("pId=" + id).getBytes(StandardCharsets.UTF_8));
            }
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(body).getJSONArray("data").getJSONObject(0).getInt("seen_by");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void listLoadsPageByPageToTheServerTotalWithTheBloodBankBadge() {
        static_methods.savePref(app, "user_id", "1");  // seed: one pending blood request to user 1
        static_methods.savePref(app, "is_registered", "Yes");
        NotiLoadMoreActivity list = openFromMore(R.id.cv_notifications);
        System.out.println(AppHost.screen(list));
        // The first page holds 10 of the 19 items the server reports.
        assertEquals(10, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(19, list.totalItems);

        scrollToEnd(list);
        // each page's answer sets the badge: accepted/requested
        assertTrue(list.badgeMenuItem.isVisible());
        assertEquals("0/1", list.badgeButton.getText().toString());
        RecyclerView rv = layOut(list, 100_000);
        assertEquals(19, rv.getAdapter().getItemCount());
        assertEquals(19, list.loadedCount);
        assertEquals("ശുഭരാത്രി സന്ദേശം", title(rv, 0));
        assertEquals("ഇന്നത്തെ സുഭാഷിതം", title(rv, 18));   // the last of page 2; no loading row left

        // Drains older started Intents, so the read after the badge click belongs to it.
        AppHost.lastStarted();
        list.badgeButton.performClick();
        assertScreen(MyDonations.class, AppHost.lastStarted());
    }

    @Test
    public void eachCategoryCardListsOnlyItsCategoryOnceUnderItsTitle() {
        for (int card : new int[]{R.id.cv_mahabharatham_ml, R.id.cv_ramayanam_ml, R.id.cv_vicharadhara, R.id.cv_legend}) {
            NotiLoadMoreActivity list = openFromMore(card);
            // The extra half second lets any repeated page request finish, so the equality checks
            // below would catch a page added twice.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            String category = list.getIntent().getStringExtra("get_what");
            assertEquals(category, list.getTitle().toString());
            RecyclerView rv = layOut(list, 100_000);
            int shown = rv.getAdapter().getItemCount();
            assertTrue(shown > 0);
            // the first page is loaded once: the count of received items is what the list shows
            assertEquals(shown, list.loadedCount);
            assertEquals(shown, list.totalItems);
            // Only the first word of the category label is compared, so a label with several words
            // matches titles by its first word alone.
            for (int i = 0; i < shown; i++) assertTrue(title(rv, i).startsWith(category.split(" ")[0]));
            assertFalse(list.badgeMenuItem.isVisible());   // not registered: no badge
        }
    }

    @Test
    public void searchShowsResultsUnderTheHeadingOrTheNothingFoundText() {
        NotiLoadMoreActivity list = openFromMore(R.id.cv_notifications);
        ListView results = list.findViewById(R.id.lv_search_view);
        TextView heading = list.findViewById(R.id.tv_search_string);

        search(list, "രാമായണം");
        // The results ListView gets its adapter only after the search reply arrives.
        AppHost.idleUntil(() -> results.getAdapter() != null);
        System.out.println(AppHost.screen(list));
        assertEquals(View.VISIBLE, heading.getVisibility());
        assertTrue(heading.getText().toString().startsWith("\"രാമായണം\""));
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
        // Creates the ListView's child views, so getChildAt(0) exists for performItemClick.
        shadowOf(results).populateItems();
        assertEquals(1, results.getCount());
        AppHost.lastStarted();
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent page = AppHost.lastStarted();
        assertScreen(NotificationDView.class, page);
        assertEquals("രാമായണം - ബാലകാണ്ഡം", page.getStringExtra("n_title"));

        search(list, "zzqq");
        // A query with no match hides the results, and the heading then carries the query with a
        // not-found message.
        AppHost.idleUntil(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, heading.getVisibility());
        assertTrue(heading.getText().toString().contains("zzqq"));
        assertTrue(heading.getText().toString().contains("കണ്ടെത്താനായില്ല"));

        // back first closes the results, then leaves for ActivityMore
        list.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, list.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, heading.getVisibility());
        // Drains Intents, so only the one started by the second back press is read.
        AppHost.lastStarted();
        list.getOnBackPressedDispatcher().onBackPressed();
        Intent more = AppHost.lastStarted();
        assertScreen(ActivityMore.class, more);
        // FLAG_ACTIVITY_CLEAR_TASK is required here, not just any start of ActivityMore.
        assertTrue((more.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aTappedRowCountsTheViewAndRoutesByItsModuleThroughTheGate() {
        NotiLoadMoreActivity list = openFromMore(R.id.cv_notifications);
        scrollToEnd(list);

        // Read before the tap because the page receives the old count as the string n_seen_by.
        int before = seenBy(19);
        Intent page = tapRow(list, "ശുഭരാത്രി സന്ദേശം");
        assertScreen(NotificationDView.class, page);
        assertEquals(19, page.getIntExtra("n_id", 0));
        assertEquals(String.valueOf(before), page.getStringExtra("n_seen_by"));
        assertEquals("", page.getStringExtra("n_img_url"));
        // The view is counted on the server after the page has started, so the test waits until
        // the count rises by exactly one.
        AppHost.idleUntil(() -> seenBy(19) == before + 1);

        Intent module = tapRow(list, "ഇന്നത്തെ സുഭാഷിതം");
        assertScreen(ActivitySecond.class, module);
        assertEquals("subha", module.getStringExtra("module"));
        assertEquals("1", module.getStringExtra("item_id"));

        Intent gallery = tapRow(list, "പുതിയ ചിത്രങ്ങൾ");
        assertScreen(PhotogalleryList.class, gallery);
        assertEquals("1", gallery.getStringExtra("item_id"));

        Intent article = tapRow(list, "പുതിയ രചന");
        assertScreen(RachanakalActivity.class, article);
        assertEquals("1", article.getStringExtra("id"));

        assertScreen(MyRequests.class, tapRow(list, "അഭ്യർത്ഥനയ്ക്ക് മറുപടി"));

        // The quiz row starts nothing at once: it shows a dialog, and only its pBtn starts
        // QuizActivity with quiz_group.
        assertEquals(null, tapRow(list, "പ്രശ്നോത്തരി"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.pBtn).performClick();
        Intent quiz = AppHost.lastStarted();
        assertScreen(QuizActivity.class, quiz);
        assertEquals("1", quiz.getStringExtra("quiz_group"));

        // the blood bank: phone first, then registration, and the search only when registered
        assertScreen(PhoneAuthActivity.class, tapRow(list, "പുതിയ രക്തദാതാവ്"));
        // Once a phone number is stored, the next gate is registration.
        static_methods.savePref(app, "phone_number", "9400000009");
        assertScreen(RegistrationActivity.class, tapRow(list, "പുതിയ രക്തദാതാവ്"));
        static_methods.savePref(app, "is_registered", "Yes");
        Intent search = tapRow(list, "പുതിയ രക്തദാതാവ്");
        assertScreen(SearchActivity.class, search);
        // The blood bank search receives its group through the mUserid extra.
        assertEquals("O+", search.getStringExtra("mUserid"));
    }

    /** Sends a push through FcmMessagingService and opens the list with the intent its notification carries. */
    private NotiLoadMoreActivity tapPush(String id, String module, String target, String title, String body) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));   // each notification gets its own id
        // Clears earlier notifications so that index 0 below is this push's notification.
        app.getSystemService(NotificationManager.class).cancelAll();
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("id", id).addData("module", module).addData("target_item", target)
                .addData("title", title).addData("body", body).build());
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // getSavedIntent reads the Intent inside the PendingIntent without sending it.
        Intent intent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(id, intent.getStringExtra("id"));
        // Drains Intents, so the next lastStarted after building the list returns where the list
        // routed the push.
        AppHost.lastStarted();
        return Robolectric.buildActivity(NotiLoadMoreActivity.class, intent).setup().get();
    }

    @Test
    public void aTappedPushRoutesFromItsExtrasAndAnUpdateNoticeIsStored() {
        // With an empty module and target, the push opens NotificationDView and passes the id as
        // dNid.
        tapPush("13", "", "", "വചനാമൃതം", "കർമ്മം");
        Intent page = AppHost.lastStarted();
        assertScreen(NotificationDView.class, page);
        assertEquals("13", page.getStringExtra("dNid"));
        NotificationDView view = Robolectric.buildActivity(NotificationDView.class, page).setup().get();
        TextView title = view.findViewById(R.id.not_title);
        // The page fills its title from the server, so the test waits for the text to arrive.
        AppHost.idleUntil(() -> title.getText().length() > 0);
        System.out.println(AppHost.screen(view));
        assertEquals("വചനാമൃതം", title.getText().toString());
        assertEquals("കർമ്മം ചെയ്യുക, ഫലം ഈശ്വരനിൽ അർപ്പിക്കുക.", ((TextView) view.findViewById(R.id.not_msg)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.save_it).getVisibility());

        tapPush("7", "rss_videolist", "eLYlxyc7qmM", "പുതിയ വീഡിയോ", "x");
        assertScreen(ActivityVideoPlayList.class, AppHost.lastStarted());
        tapPush("4", "rss_kadhakal", "32", "പുതിയ കഥ", "x");
        assertEquals("kadha", AppHost.lastStarted().getStringExtra("module"));

        tapPush("11", "rss_blood_bank", "O+", "പുതിയ രക്തദാതാവ്", "x");
        assertScreen(PhoneAuthActivity.class, AppHost.lastStarted());
        // Only is_registered changes between the two identical pushes, yet the second one opens
        // SearchActivity.
        static_methods.savePref(app, "is_registered", "Yes");
        tapPush("11", "rss_blood_bank", "O+", "പുതിയ രക്തദാതാവ്", "x");
        Intent search = AppHost.lastStarted();
        assertScreen(SearchActivity.class, search);
        assertEquals("O+", search.getStringExtra("mUserid"));

        String server = static_methods.getBaseUrl(app);
        // A push whose module is the base URL starts no screen. Instead it stores very_imp_update,
        // the version code and base_url, and shows a dialog titled with the push title.
        tapPush("41", server, "9999", "Mandatory update", "An update is highly recommended.");
        assertEquals(null, AppHost.lastStarted());
        assertEquals("true", static_methods.getPref(app, "very_imp_update", ""));
        assertEquals("9999", static_methods.getPref(app, "very_imp_update_ver_code", ""));
        assertEquals(server, static_methods.getPref(app, "base_url", ""));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Mandatory update", ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The same push under another title stores very_imp_update as false.
        tapPush("42", server, "9999", "New version", "An update is highly recommended.");
        assertEquals("false", static_methods.getPref(app, "very_imp_update", ""));
    }

    @Test
    public void theNotificationPageSharesCopiesReportsAndSavesTheQuote() {
        NotiLoadMoreActivity list = openFromMore(R.id.cv_notifications);
        NotificationDView page = Robolectric.buildActivity(NotificationDView.class, tapRow(list, "വചനാമൃതം")).setup().get();
        System.out.println(AppHost.screen(page));
        String msg = "കർമ്മം ചെയ്യുക, ഫലം ഈശ്വരനിൽ അർപ്പിക്കുക.";
        assertEquals(msg, ((TextView) page.findViewById(R.id.not_msg)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_photogallery).getVisibility());
        TextView views = page.findViewById(R.id.dview_seen_by);
        // Clicking the count is expected to leave text ending in " Views".
        views.performClick();
        assertTrue(views.getText().toString().endsWith(" Views"));

        shadowOf(page).clickMenuItem(R.id.copy_text);
        // The copied message is checked through the clip's first item read as a Uri.
        assertTrue(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getUri().toString().contains(msg));

        AppHost.lastStarted();
        shadowOf(page).clickMenuItem(R.id.noti_share_text);
        Intent share = AppHost.lastStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(msg));

        page.findViewById(R.id.tv_share).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not drawn, so its listener is called directly with the first item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals(Intent.ACTION_SEND, AppHost.lastStarted().getAction());

        page.findViewById(R.id.tv_report).performClick();
        // Reporting asks for confirmation first; the positive button starts the chat Intent after
        // the looper idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = AppHost.lastStarted();
        assertEquals("com.whatsapp", report.getPackage());
        assertTrue(report.getDataString().contains("api.whatsapp.com"));

        page.findViewById(R.id.save_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.screen(page).contains("Quote saved"));
        // A second save of the same quote shows "Already saved". Its snackbar action opens
        // SavedQuotes.
        page.findViewById(R.id.save_it).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppHost.screen(page).contains("Already saved"));
        page.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent saved = AppHost.lastStarted();
        assertScreen(SavedQuotes.class, saved);
        SavedQuotes quotes = Robolectric.buildActivity(SavedQuotes.class, saved).setup().get();
        // Creates the list rows so the screen dump includes the saved message.
        shadowOf((ListView) quotes.findViewById(R.id.lv_quotes)).populateItems();
        assertTrue(AppHost.screen(quotes).contains(msg));

        // a title the code doesn't name can't be saved
        NotificationDView other = Robolectric.buildActivity(NotificationDView.class, tapRow(list, "മഹാഭാരതം - ഭാഗം 1")).setup().get();
        // The save button is GONE on this page, unlike the one above.
        assertEquals(View.GONE, other.findViewById(R.id.save_it).getVisibility());
    }
}
