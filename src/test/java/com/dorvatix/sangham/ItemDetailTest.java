/*
 * Checks ActivityThird for three modules, each reached the way a user would reach it. The tap
 * helper builds ActivitySecond for a module, waits for its three rows, clicks the row with the
 * wanted title and returns the intent that click started. Set-up gives Robolectric's media player
 * a duration for two mp3 URLs under the base URL, so it can prepare them. The tests cover
 * streaming with play, pause and seek. They check that download and copy are each gated by a saved
 * Enable setting, and that share and correction carry the item's text.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** An item (ActivityThird) opened from its module list: text, audio, download, copy, share, correction. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        static_methods.savePref(app, "language", "ML");
        for (String song : new String[]{"song1.mp3", "song2.mp3"}) {
            // ShadowMediaPlayer needs media info for each data source it is asked to prepare:
            // 60000 ms is the duration, which becomes the seek bar's maximum, and 0 is the
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(static_methods.getBaseUrl(app) + "uploads/" + song),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Opens the module's list as the home card does and taps the row with this title. */
    private Intent tap(String module, String title) {
        ActivitySecond second = Robolectric.buildActivity(ActivitySecond.class,
                new Intent(app, ActivitySecond.class).putExtra("module", module)).setup().get();
        // The list is filled only after the server answers, so the looper runs until the adapter
        // holds the three expected rows.
        AppHost.idleUntil(() -> second.listView.getAdapter() != null && second.listView.getAdapter().getCount() == 3);
        // ListView child views exist only once Robolectric populates them; before that, getChildAt
        // has no row to return.
        shadowOf(second.listView).populateItems();
        for (int i = 0; i < 3; i++) {
            View row = second.listView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_subhashitham)).getText().toString().equals(title)) {
                // If no title matches, nothing is clicked and getNextStartedActivity returns null.
                second.listView.performItemClick(row, i, i);
            }
        }
        return shadowOf(second).getNextStartedActivity();
    }

    private static ActivityThird open(Intent intent) {
        return Robolectric.buildActivity(ActivityThird.class, intent).setup().get();
    }

    @Test
    public void surabhiStreamsItsMp3WithPlayPauseSeekBarAndTimer() {
        Intent intent = tap("surabhi", "ഗായത്രീ മന്ത്രം");
        String url = static_methods.getBaseUrl(app) + "uploads/song1.mp3";
        assertEquals(url, intent.getStringExtra("mp3_url"));

        ActivityThird third = open(intent);
        // Waits for playerReady instead of asserting at once, since the activity sets it only
        // after the player is prepared.
        AppHost.idleUntil(() -> third.playerReady);
        System.out.println(AppHost.screen(third));
        assertEquals(View.VISIBLE, third.playerLayout.getVisibility());
        assertEquals(View.VISIBLE, third.playButton.getVisibility());
        assertEquals(60000, third.seekBar.getMax());
        assertTrue(third.mp3Player.player.isPlaying());
        // Advancing the main looper's clock by three seconds lets playback and the progress
        // updates run. The test only requires at least 2000 ms to have passed, not an exact value.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        int played = third.seekBar.getProgress();
        assertTrue(played >= 2000);
        assertEquals(third.mp3Player.formatTime(played), third.timerTextView.getText().toString());

        third.playButton.performClick();
        assertFalse(third.mp3Player.player.isPlaying());
        // A right key on the seek bar moves it by one key step. The test expects that step to add
        // 3000 ms to the paused position, and the timer to show the same time.
        third.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Running the looper lets the seek finish before the position and timer are read.
        ShadowLooper.idleMainLooper(); // the player's seek completes
        assertEquals(played + 3000, third.mp3Player.player.getCurrentPosition());
        assertEquals(third.mp3Player.formatTime(played + 3000), third.timerTextView.getText().toString());
        third.playButton.performClick();
        assertTrue(third.mp3Player.player.isPlaying());
    }

    @Test
    public void downloadRunsOnlyWhenTheServerEnablesItElseTheUpgradeDialogOpens() {
        Intent intent = tap("geetha", "ഭാരത മാതാവേ");
        String url = static_methods.getBaseUrl(app) + "uploads/song1.mp3";
        assertEquals(url, intent.getStringExtra("d_url"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        ActivityThird third = open(intent); // download_mp3 as the server seeds it: "Disable"
        third.plusFab.performClick();
        // After plusFab is clicked, each fab's animation shows what the menu did: fabOpenAnim
        // means the fab was shown, and no animation means it stayed hidden.
        assertSame(third.fabOpenAnim, third.downloadFab.getAnimation());
        third.downloadFab.performClick();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade to Ultimate", ((TextView) upgrade.findViewById(R.id.title)).getText().toString());
        upgrade.findViewById(R.id.pBtn).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvatix.sangham_pro",
                shadowOf(third).getNextStartedActivity().getDataString());
        // No download request was queued while the setting was Disable.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // The preference is changed before a second ActivityThird is built from the same intent;
        // only the new one is checked.
        static_methods.savePref(app, "download_mp3", "Enable");
        ActivityThird enabled = open(intent);
        enabled.plusFab.performClick();
        enabled.downloadFab.performClick();
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void copyIsGatedAndShareAndCorrectionCarryTheText() {
        Intent intent = tap("kadha", "ആമയും മുയലും");
        ActivityThird third = open(intent);
        assertEquals(app.getString(R.string.kadha), third.getTitle().toString());
        assertTrue(third.detailTextView.getText().toString().startsWith("വേഗതയിൽ"));
        third.plusFab.performClick();
        assertNull(third.copyFab.getAnimation()); // copy_clipboard "Disable": the copy button stays hidden
        assertSame(third.fabOpenAnim, third.shareFab.getAnimation());

        third.shareFab.performClick();
        Intent chooser = shadowOf(third).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, so the shared text is read from that
        // inner intent.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("ആമയും മുയലും") && shared.contains("വേഗതയിൽ"));

        third.uploadFab.performClick();
        AlertDialog correction = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the correction dialog starts an intent for a messaging package, whose data URI
        // carries the item title in the text query parameter.
        correction.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent whatsapp = shadowOf(third).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getData().getQueryParameter("text").contains("ആമയും മുയലും"));

        static_methods.savePref(app, "copy_clipboard", "Enable");
        ActivityThird copying = open(intent);
        copying.plusFab.performClick();
        assertSame(copying.fabOpenAnim, copying.copyFab.getAnimation());
        copying.copyFab.performClick();
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // coerceToText turns the first clip item into text so its contents can be searched.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).coerceToText(app).toString().contains("വേഗതയിൽ"));
    }
}
