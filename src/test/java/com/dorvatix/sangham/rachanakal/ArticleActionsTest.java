/*
 * Covers the per-article actions on the feed's rows. Each test opens RachanakalActivity at a
 * single article with Steps.openAt, usually right after creating that article with Steps.article.
 * Actions are set off by clicking row views or popup entries, and are checked through toasts, the
 * latest dialog, started intents, the media player and the download manager. Reports from other
 * users are posted straight to the server with Steps.post before the feed opens. setUp seeds user
 * 6 as verified and registered, and the last test overrides those preferences to check the
 * redirects.
 */
package com.dorvatix.sangham.rachanakal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.PhoneAuthActivity;
import com.dorvatix.sangham.blood_bank.RegistrationActivity;
import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What a reader does with one article: read, view, play, download, rate, review, report, delete, e-mail, share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        static_methods.savePref(app, "language", "ML");
        static_methods.savePref(app, "user_id", "6");
        static_methods.savePref(app, "phone_number", "9400000006");
        static_methods.savePref(app, "is_registered", "Yes");
    }

    @Test
    public void readsExpandedViewsTheImageAndPlaysAndDownloadsTheAudio() throws Exception {
        // Twenty repetitions make the text long enough to be cut short with "Read more".
        String longText = "ഒരു നീണ്ട കഥ. ".repeat(20);
        RachanakalActivity ra = Steps.openAt(Steps.article("2", "Long read", longText), "");
        TextView content = Steps.row(ra, 0).findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().endsWith("Read more"));
        Steps.row(ra, 0).findViewById(R.id.frameLayout_content).performClick();
        // The expanded text is the trimmed original followed directly by "Show less"; the trailing
        // space of the last repetition is dropped.
        assertEquals(longText.trim() + "Show less", content.getText().toString());

        // Article "1" from the server's data is used because it has both an image and audio, which
        // the steps below rely on.
        ra = Steps.openAt("1", "");
        Steps.row(ra, 0).findViewById(R.id.networkImageView).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing() && photo.findViewById(R.id.popUpPhotoView) != null);
        photo.findViewById(R.id.btn_close).performClick();

        String audio = static_methods.getBaseUrl(app) + ra.items.get(0).getAudio();
        // Registers a 60000 ms clip for the exact URL the player will load; without this
        // MediaInfo, ShadowMediaPlayer does not treat the source as playable and isPlaying would
        // never become true.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Steps.row(ra, 0).findViewById(R.id.imageView_OpenFgmt).performClick();
        // ra was reassigned above, so the lambda needs this effectively-final copy.
        RachanakalActivity player = ra;
        AppHost.idleUntil(() -> player.mediaPlayer.isPlaying());
        assertEquals("മഴക്കാലം", ra.itemTitleText.getText().toString());
        ra.downloadImageView.performClick();
        DownloadManager dm = (DownloadManager) ra.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping download must queue exactly one DownloadManager request.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void ratesReviewsSeesTheReviewsAndDeletesTheRating() throws Exception {
        RachanakalActivity ra = Steps.openAt(Steps.article("2", "Rate me", "A poem to rate here."), "");
        // Passing an entry that matches nothing just reads the popup's entries and dismisses it.
        assertFalse(Steps.popup(ra, 0, "").contains("Delete my rating")); // not rated by me yet
        Steps.row(ra, 0).findViewById(R.id.img_rate_it).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.dialog_ratingbar)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_review)).setText("Lovely lines");
        rate.findViewById(R.id.rank_dialog_button).performClick();
        AppHost.idleUntil(() -> "Rated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // One vote of 4 is shown as "4.0 (1 votes)".
        assertEquals("4.0 (1 votes)", ((TextView) Steps.row(ra, 0).findViewById(R.id.tv_ratings)).getText().toString());

        Steps.row(ra, 0).findViewById(R.id.ll_rating).performClick();
        Intent toReviews = shadowOf(ra).getNextStartedActivity();
        // The reviews screen is built from the intent the rating row started.
        ARU reviews = Robolectric.buildActivity(ARU.class, toReviews).setup().get();
        AppHost.idleUntil(() -> reviews.listView.getAdapter() != null);
        // Measuring and laying out the list makes it create its rows, which AppHost.screen can
        // then read.
        reviews.listView.measure(0, 0);
        reviews.listView.layout(0, 0, 1080, 1920);
        String shown = AppHost.screen(reviews);
        // The expected reviewer name and review text must both appear on the screen.
        assertTrue(shown, shown.contains("Vishnu Das") && shown.contains("Lovely lines"));

        Steps.popup(ra, 0, "Delete my rating");
        AppHost.idleUntil(() -> "Your rating was removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the only rating resets the user's rating to 0 and hides the rating row.
        assertEquals(0, ra.items.get(0).getUserRating(), 0);
        assertEquals(View.GONE, Steps.row(ra, 0).findViewById(R.id.ll_rating).getVisibility());
    }

    @Test
    public void reportsAndTheRowGoesWhenTheServerRemovesIt() throws Exception {
        String id = Steps.article("2", "Reported one", "Some words to report.");
        // Users 1 and 3 report the article before the feed opens, so the report made below is the
        // third.
        Steps.post("report_this_item.php", "item_id", id, "reported_by", "1", "problem", "Spam", "problem_details", "spam spam");
        Steps.post("report_this_item.php", "item_id", id, "reported_by", "3", "problem", "Spam", "problem_details", "spam spam");
        RachanakalActivity ra = Steps.openAt(id, "");
        String entries = Steps.popup(ra, 0, "Report");
        assertFalse(entries.contains("Delete")); // not mine: no edit or delete
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btn_report).performClick(); // no problem chosen: nothing is sent
        assertTrue(report.isShowing());
        ((Spinner) report.findViewById(R.id.spinner_report)).setSelection(10);
        ((EditText) report.findViewById(R.id.et_details)).setText("This is spam");
        // With a problem chosen and details filled in, the report is sent; after this third report
        // the row is expected to leave the feed and a dialog to say the article was removed.
        report.findViewById(R.id.btn_report).performClick();
        AppHost.idleUntil(() -> ra.items.isEmpty());
        assertTrue(Steps.texts(ShadowDialog.getLatestDialog()).contains("This article has been removed."));
    }

    @Test
    public void deletesMyOwnArticle() throws Exception {
        // The author is user 6, the same id setUp stores, so the popup offers Delete and not
        // Report.
        RachanakalActivity ra = Steps.openAt(Steps.article("6", "Mine to delete", "My own short poem."), "");
        assertFalse(Steps.popup(ra, 0, "Delete").contains("Report"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> ra.items.isEmpty());
        assertEquals("Your article was deleted successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailsTheAuthorAndSharesTheText() {
        RachanakalActivity ra = Steps.openAt("2", "");
        // Contact author starts a mailto intent whose subject contains the article's title.
        Steps.popup(ra, 0, "Contact author");
        Intent mail = shadowOf(ra).getNextStartedActivity();
        assertEquals("mailto:anil@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("സേവനത്തിന്റെ മഹത്വം"));

        Steps.row(ra, 0).findViewById(R.id.img_share).performClick();
        // Sharing goes through a chooser; the real SEND intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(ra).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": Anil Kumar"));
    }

    @Test
    public void anUnregisteredUserIsSentToThePhoneStepOrTheRegistration() {
        // Neither registered nor verified: every guarded action below has to stop at the phone
        // step.
        static_methods.savePref(app, "is_registered", "No");
        static_methods.savePref(app, "phone_number", "phone_not_verified");
        RachanakalActivity ra = Steps.openAt("2", "");
        // The add button, rating and report each start PhoneAuthActivity in this state.
        ra.fab.performClick();
        assertEquals(PhoneAuthActivity.class.getName(), shadowOf(ra).getNextStartedActivity().getComponent().getClassName());
        Steps.row(ra, 0).findViewById(R.id.img_rate_it).performClick();
        assertEquals(PhoneAuthActivity.class.getName(), shadowOf(ra).getNextStartedActivity().getComponent().getClassName());
        Steps.popup(ra, 0, "Report");
        assertEquals(PhoneAuthActivity.class.getName(), shadowOf(ra).getNextStartedActivity().getComponent().getClassName());

        static_methods.savePref(app, "phone_number", "9400000006"); // verified, not yet registered
        // With a verified phone but no registration, rating leads to RegistrationActivity instead.
        Steps.row(ra, 0).findViewById(R.id.img_rate_it).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(ra).getNextStartedActivity().getComponent().getClassName());
    }
}
