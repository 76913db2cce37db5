/*
 * Drives the More screen under Robolectric, clicking each card and menu item and checking the
 * Intent it starts through the tap and menu helpers. setUp stores the ML language preference
 * before any screen is built. The first test disables the Telegram card, then checks every
 * destination and its extras. It also checks that the profile card routes through registration
 * until is_registered is Yes. The second test first runs MainActivity and waits for the
 * joinTelegram flag to be stored. It rebuilds ActivityMore after each preference change before
 * checking which cards are visible.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dorvatix.sangham.blood_bank.RegistrationActivity;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.photogallery.PhotogalleryList;
import com.dorvatix.sangham.rachanakal.ActivityUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The More screen as home's More card opens it: every card and menu item. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private Application app;
    /**
     * Assigned inside each test before tap or menu is called; both helpers dereference it.
     */
    private ActivityMore more;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        static_methods.savePref(app, "language", "ML");
    }

    /**
     * Returns the Intent the click started, or null when it started none. getNextStartedActivity
     * also removes that Intent from the queue, so each started Intent is read only once.
     */
    private Intent tap(int id) {
        more.findViewById(id).performClick();
        return shadowOf(more).getNextStartedActivity();
    }

    /**
     * Works like tap, but goes through the options menu, so it is used for the menu ids.
     */
    private Intent menu(int id) {
        shadowOf(more).clickMenuItem(id);
        return shadowOf(more).getNextStartedActivity();
    }

    /**
     * For an explicit Intent this gives the component class name; otherwise it gives the data URI.
     * One assertion can then cover both app screens and web or store links; for example, the
     * privacy policy Intent yields getApiUrl plus "privacy/".
     */
    private static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void everyCardAndMenuItemReachesItsScreen() {
        // Stored before the screen is built, so the Telegram card is expected to be hidden.
        static_methods.savePref(app, "joinTelegram", "Disable");
        // as home's More card starts it
        more = Robolectric.buildActivity(ActivityMore.class, new Intent(app, ActivityMore.class)).setup().get();
        // Prints the screen dump for reading in the test output; nothing asserts on it.
        System.out.println(AppHost.screen(more));
        assertEquals(View.GONE, more.telegramCard.getVisibility());
        assertEquals(View.GONE, more.updateCard.getVisibility());

        assertEquals(NotiLoadMoreActivity.class.getName(), target(tap(R.id.cv_notifications)));
        // The cards and expected get_what labels are paired by index, so the loop bound of 4 must
        // match both arrays.
        int[] categories = {R.id.cv_mahabharatham_ml, R.id.cv_ramayanam_ml, R.id.cv_vicharadhara, R.id.cv_legend};
        String[] what = {"മഹാഭാരതം കഥാരൂപത്തിൽ", "രാമായണം", "വിചാരധാര", "ഐതിഹ്യമാല"};
        for (int i = 0; i < 4; i++) {
            Intent next = tap(categories[i]);
            assertEquals(NotiLoadMoreActivity.class.getName(), target(next));
            assertEquals(what[i], next.getStringExtra("get_what"));
        }
        assertEquals(QuizGpActivity.class.getName(), target(tap(R.id.cv_quiz)));
        assertEquals(SavedQuotes.class.getName(), target(tap(R.id.cv_quotes)));
        assertEquals(PhotogalleryList.class.getName(), target(tap(R.id.cv_gallery)));
        assertEquals(ActivityVideoPlayList.class.getName(), target(tap(R.id.cv_news)));
        Intent about = tap(R.id.cv_about);
        assertEquals(ActivityFourth.class.getName(), target(about));
        // The default of 0 in getIntExtra makes a missing key fail. The about card sends 3 and the
        // mission card sends 1.
        assertEquals(3, about.getIntExtra("key", 0));
        assertEquals(1, tap(R.id.cv_mission_vision).getIntExtra("key", 0));
        Intent instagram = tap(R.id.cv_instagram);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://instagram.com/_u/example_handle", instagram.getDataString());

        // rate: Play's review flow; without Play it falls back to the store listing
        more.findViewById(R.id.cv_rate_app).performClick();
        // The rating click starts nothing at once, so the test waits for an Intent.
        // peekNextStartedActivity leaves it queued for the next line to take.
        AppHost.idleUntil(() -> shadowOf(more).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.playstore_app_link), target(shadowOf(more).getNextStartedActivity()));

        // The share menu starts a chooser, so the actual send Intent is unwrapped from
        // EXTRA_INTENT.
        Intent share = menu(R.id.share_this_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sangham App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.download_app)));
        assertEquals(static_methods.getApiUrl(app) + "privacy/", target(menu(R.id.privacy_policy)));
        assertTrue(menu(R.id.contact_devlp).getDataString().startsWith("https://api.whatsapp.com/send?"));
        // my profile: the menu opens it directly, the card through the registration gate
        assertEquals(ActivityUser.class.getName(), target(menu(R.id.my_profile)));
        assertEquals(RegistrationActivity.class.getName(), target(tap(R.id.cv_profile)));
        // With this preference, the same profile card skips RegistrationActivity and opens
        // ActivityUser.
        static_methods.savePref(app, "is_registered", "Yes");
        assertEquals(ActivityUser.class.getName(), target(tap(R.id.cv_profile)));
    }

    @Test
    public void joinAndUpdateCardsShowOnlyWhenTheServerSaysSo() {
        // home's app_updater call stores joinTelegram "Enable" from the server
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing in this test sets joinTelegram; the value can only come from the MainActivity
        // run above, so the test waits for it before building ActivityMore.
        AppHost.idleUntil(() -> "Enable".equals(static_methods.getPref(app, "joinTelegram", null)));
        more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        // Drops any Intents queued while the screen was set up, so the following null from tap
        // belongs to the join card alone.
        shadowOf(more).clearNextStartedActivities();
        assertEquals(View.VISIBLE, more.telegramCard.getVisibility());
        assertEquals(View.GONE, more.updateCard.getVisibility());

        // no WhatsApp: only the install offer
        assertNull(tap(R.id.cv_join_telegram));
        // Registers a package named com.whatsapp with the shadow PackageManager; after this, the
        // join click shows a dialog whose positive button starts an Intent.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        more.findViewById(R.id.cv_join_telegram).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the started Intent is read.
        ShadowLooper.idleMainLooper();
        Intent join = shadowOf(more).getNextStartedActivity();
        assertEquals("com.whatsapp", join.getPackage());
        assertEquals("https://chat.whatsapp.com/EXAMPLE_GROUP", join.getDataString());

        // a newer version on the server shows the update card
        static_methods.savePref(app, "new_app_ver", "90");
        // Rebuilt because new_app_ver is set after the previous screen was set up.
        more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        assertEquals(View.VISIBLE, more.updateCard.getVisibility());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvatix.sangham", target(tap(R.id.cv_update)));
    }
}
