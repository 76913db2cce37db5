/*
 * Checks the saved-quotes screen as the More screen's quotes card opens it. Quotes stored through
 * DatabaseHelper are listed newest first, shared through a chooser, copied to the clipboard with
 * the app's name appended, and deleted row by row. Deleting the last one closes the screen, and
 * opening it with none saved shows a toast and closes at once.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.DatabaseHelper;

/** Saved quotes as More's quotes card opens them: list, share, copy, delete. */
@RunWith(RobolectricTestRunner.class)
public class SavedQuotesTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // Malayalam is set because the empty-list toast checked at the end is in that language.
        static_methods.savePref(app, "language", "ML");
    }

    private SavedQuotes open() {
        ActivityMore more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        more.findViewById(R.id.cv_quotes).performClick();
        // The screen is built from the exact intent the card started, so any extras More adds are
        // kept.
        return Robolectric.buildActivity(SavedQuotes.class, shadowOf(more).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsSharesCopiesAndDeletesTheSavedText() {
        // as NotificationDView saves them: the notification's title and its message
        DatabaseHelper db = new DatabaseHelper(app);
        db.saveQuote("വചനാമൃതം", "Arise, awake and stop not till the goal is reached.", "2024-6-01 08:00:00");
        db.saveQuote("വചനാമൃതം", "Strength is life, weakness is death.", "2024-6-02 08:00:00");
        SavedQuotes quotes = open();
        ListView list = quotes.quotesListView;
        shadowOf(list).populateItems();
        System.out.println(AppHost.screen(quotes));
        // The quote saved with the later timestamp comes first, so row 0 holds the second quote.
        assertEquals("Strength is life, weakness is death.", ((TextView) list.getChildAt(0).findViewById(R.id.tv_quotes)).getText().toString());

        list.getChildAt(0).findViewById(R.id.tv_share_quote).performClick();
        // Sharing starts a chooser, and the share intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(quotes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Strength is life, weakness is death."));

        // The long-click listener is called directly on row 1, the older quote. The copied text is
        // that quote followed by a newline and the app's name, and is read back through the clip
        // item's URI.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getUri().toString().startsWith("Arise, awake and stop not till the goal is reached.\nSangham app"));
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        // After one delete the adapter holds one quote and the screen stays open. Deleting that
        // last quote closes the screen and leaves the table empty.
        list.getChildAt(0).findViewById(R.id.tv_del_quote).performClick();
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(quotes.isFinishing());
        list.getChildAt(0).findViewById(R.id.tv_del_quote).performClick();
        assertTrue(quotes.isFinishing());
        assertEquals(0, db.queryQuotes().getCount());

        // with nothing saved the screen says so and closes
        SavedQuotes empty = open();
        assertTrue(empty.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("താങ്കൾ"));
    }
}
