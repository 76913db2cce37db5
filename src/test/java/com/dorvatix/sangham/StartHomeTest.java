/*
 * Covers app start and the home screen against the local backend. A first run goes through
 * language choice and device registration, while a later run skips straight to home. Other tests
 * cover failed network calls and their messages, and the home cards with their registration gate.
 * The rest cover the server's settings and update popup, a stored mandatory update, the
 * notification-permission rationale and switching the language from More. Tests seed preferences
 * with static_methods.savePref before building an activity, since the activities read them during
 * setup, then assert on started intents, dialogs, toasts and stored preferences.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dorvatix.sangham.blood_bank.PhoneAuthActivity;
import com.dorvatix.sangham.blood_bank.SearchActivity;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.rachanakal.RachanakalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Locale;

import app.data.DatabaseHelper;

/** First run, later launches, home cards, the server's settings and popup, updates, permission, language switch. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // a device always has one; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
    }

    private Intent launcher() {
        // A MAIN/LAUNCHER intent aimed at WelcomeActivity, as the launcher would start it.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
    }

    /**
     * Clicks the view and returns the next intent the activity started, taking it off the shadow's
     * queue; the result is null if the click started nothing.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunPicksHindiRegistersTheDeviceAndOpensHome() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
        // The proceed button stays hidden until a language is picked.
        assertEquals(View.GONE, controller.get().findViewById(R.id.btn_proceed).getVisibility());
        controller.get().findViewById(R.id.lang_hi).performClick();
        // Picking a language changes the configuration. After idling, the controller's current
        // activity is read again, since the one built before the change may have been replaced.
        ShadowLooper.idleMainLooper();
        WelcomeActivity welcome = controller.get();
        assertEquals("hi", welcome.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_proceed).getVisibility());

        welcome.findViewById(R.id.btn_proceed).performClick();
        // Proceeding registers the device with the backend before home starts, so this waits for
        // the started intent instead of reading it at once.
        AppHost.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // A successful registration stores the token flag, a positive user id from the server and
        // the chosen language as HI.
        assertEquals("Yes", static_methods.getPref(app, "is_token_inserted", null));
        assertTrue(Integer.parseInt(static_methods.getPref(app, "user_id", "0")) > 0);
        assertEquals("HI", static_methods.getPref(app, "language", null));
    }

    @Test
    public void laterLaunchSkipsStraightToHome() {
        static_methods.savePref(app, "is_token_inserted", "Yes");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        // Once the token flag is set, the language buttons stay hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.lang_ml).getVisibility());
        // Home starts after a delay, and 800 virtual milliseconds of idling are enough for it to
        // run.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void failedCallsShowTheirMessages() {
        static_methods.savePref(app, "language", "ML");
        // Nothing listens on port 9 here, so the registration call fails.
        static_methods.savePref(app, "base_url", "http://127.0.0.1:9/apps/swayamsevak/");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        welcome.findViewById(R.id.btn_proceed).performClick();
        // A failure hides the progress panel, shows the "app not working" link and stores no
        // token.
        AppHost.idleUntil(() -> welcome.findViewById(R.id.app_not_wkg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, welcome.findViewById(R.id.progressRl).getVisibility());
        assertNull(static_methods.getPref(app, "is_token_inserted", null));
        // The link opens a support message whose decoded data names the app, its language code and
        // an "err-" error code.
        String support = Uri.decode(tap(welcome, R.id.app_not_wkg).getDataString());
        assertTrue(support, support.contains("Sangham (ML) Ver 8.8.0 app is not working") && support.contains("err-"));

        // the language switch with no server: the toast, nothing changed
        ActivityMore more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        shadowOf(more).clickMenuItem(R.id.switch_language);
        // The confirm button of the language dialog starts the switch request, which fails against
        // the dead URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.pBtn).performClick();
        AppHost.idleUntil(() -> "Sorry, Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the language stays ML and the progress card is hidden again.
        assertEquals("ML", static_methods.getPref(app, "language", null));
        assertEquals(View.GONE, more.progressBarCard.getVisibility());
    }

    @Test
    public void homeCardsOpenTheirScreensAndTheGatedOnesGoThroughRegistration() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(AppHost.screen(home));
        // The card ids and module names are matched by index, so the two arrays must stay the same
        // length and order.
        int[] cards = {R.id.cv_subhashitham, R.id.cv_amrithavachanam, R.id.cv_gananjali, R.id.cv_kadhakal, R.id.cv_ss};
        String[] modules = {"subha", "amritha", "geetha", "kadha", "surabhi"};
        for (int i = 0; i < cards.length; i++) {
            Intent next = tap(home, cards[i]);
            assertEquals(ActivitySecond.class.getName(), next.getComponent().getClassName());
            assertEquals(modules[i], next.getStringExtra("module"));
        }
        // More and Rachanakal open directly with no gate.
        assertEquals(ActivityMore.class.getName(), tap(home, R.id.cv_more).getComponent().getClassName());
        assertEquals(RachanakalActivity.class.getName(), tap(home, R.id.cv_rachanakal).getComponent().getClassName());
        // not registered: the gate leads to the phone step
        assertEquals(PhoneAuthActivity.class.getName(), tap(home, R.id.cv_bb).getComponent().getClassName());
        assertEquals(PhoneAuthActivity.class.getName(), tap(home, R.id.cv_ente_shakha).getComponent().getClassName());
        // Once is_registered is Yes, the same two cards open their screens directly.
        static_methods.savePref(app, "is_registered", "Yes");
        assertEquals(SearchActivity.class.getName(), tap(home, R.id.cv_bb).getComponent().getClassName());
        assertEquals(EnteShakhaActivity.class.getName(), tap(home, R.id.cv_ente_shakha).getComponent().getClassName());

        // the app-open ad: the stand-in has none, so after the 6 s timer home simply goes on
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        MyApplication.AppOpenAdManager ads = ((MyApplication) app).appOpenAdManager;
        assertFalse(ads.isLoading || ads.isAdAvailable() || ads.isShowingAd);
        assertFalse(home.isFinishing());
    }

    @Test
    public void serverSettingsAreStoredAndItsPopupShows() {
        // an older installed version (87) than the server's (88), and Rachanakal hidden earlier
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both the int and long version codes are set so that either way of reading the installed
        // version sees 87.
        info.versionCode = 87;
        info.setLongVersionCode(87);
        // Module 6 in hidden_modules keeps the Rachanakal card hidden from the start.
        static_methods.savePref(app, "hidden_modules", "6");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started during setup are discarded, so the next one read is the popup's link.
        shadowOf(home).clearNextStartedActivities();
        assertEquals(View.GONE, home.rachanakalCard.getVisibility());
        // The settings call is asynchronous. Its stored new_app_ver signals that the server's
        // response was handled.
        AppHost.idleUntil(() -> static_methods.getPref(app, "new_app_ver", null) != null);
        assertEquals("88", static_methods.getPref(app, "new_app_ver", null));
        assertEquals("Enable", static_methods.getPref(app, "joinTelegram", null));
        assertEquals("Disable", static_methods.getPref(app, "copy_clipboard", null));
        assertEquals("Disable", static_methods.getPref(app, "download_mp3", null));
        assertEquals("No", static_methods.getPref(app, "is_registered", null));
        // The server's response leaves the hidden Rachanakal card hidden.
        assertEquals(View.GONE, home.rachanakalCard.getVisibility());

        Dialog popup = home.alertDialog;
        assertTrue(popup.isShowing());
        assertEquals("New version available", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("A new version of the app is ready with fixes and new content.", ((TextView) popup.findViewById(R.id.msg)).getText().toString());
        // This popup keeps its dismiss button. Its positive button opens the store page through
        // the link checked below and closes the popup.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.nBtn).getVisibility());
        popup.findViewById(R.id.pBtn).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvatix.sangham", link.getDataString());
        assertFalse(popup.isShowing());

        // "Important" hides the dismiss button; "Info" only closes
        home.showInfoDialog("Notice", "Important", "Read this", "Info", "https://x.example/", "OK", "Later");
        // The second argument "Important" hides the dismiss button. The fourth, "Info", makes the
        // positive button only close the dialog, so no activity starts.
        assertEquals(View.GONE, home.alertDialog.findViewById(R.id.nBtn).getVisibility());
        home.alertDialog.findViewById(R.id.pBtn).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.alertDialog.isShowing());
    }

    @Test
    public void storedMandatoryUpdateBlocksHome() {
        // These stored values describe a required update to version 95, above the installed
        // version, so home shows a blocking dialog while being set up.
        static_methods.savePref(app, "very_imp_update", "true");
        static_methods.savePref(app, "very_imp_update_title", "Update required");
        static_methods.savePref(app, "very_imp_update_msg", "This version no longer works.");
        static_methods.savePref(app, "very_imp_update_ver_code", "95");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(AppHost.screen(home));
        assertTrue(dialog.isShowing());
        assertEquals("This version no longer works.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be cancelled, so back cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());

        // the installed version (88) is the required one: no dialog
        static_methods.savePref(app, "very_imp_update_ver_code", "88");
        // Counting shown dialogs before and after building a second home proves that no new dialog
        // appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationPermissionShowsTheRationaleThenRequests() {
        // With the rationale flag set, home shows its own explanation dialog before asking for the
        // permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_required_noti), ((TextView) dialog.findViewById(R.id.tvAlertHead)).getText().toString());
        // No request is made until the user presses the dialog's okay button.
        assertNull(shadowOf(home).getLastRequestedPermission());
        dialog.findViewById(R.id.btn_okay).performClick();
        // Pressing okay requests POST_NOTIFICATIONS with request code 7323 and closes the dialog.
        assertEquals(7323, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void languageSwitchFromMoreStoresHindiEmptiesTheCacheAndReopensHome() {
        static_methods.savePref(app, "language", "ML");
        // A stored android_id is seeded for the language-switch request.
        static_methods.savePref(app, "android_id", "seed-android-1");
        DatabaseHelper db = new DatabaseHelper(app);
        // A cached subha row shows whether the switch empties the content cache.
        db.saveSubha(900, "cached", "cached meaning", "2024-06", "2024-06-01", 1);
        ActivityController<ActivityMore> controller = Robolectric.buildActivity(ActivityMore.class).setup();
        ActivityMore more = controller.get();
        shadowOf(more).clickMenuItem(R.id.switch_language);
        ShadowDialog.getLatestDialog().findViewById(R.id.pBtn).performClick();
        // The switch is asynchronous, so this waits for the HI preference before checking its
        // effects.
        AppHost.idleUntil(() -> "HI".equals(static_methods.getPref(app, "language", null)));
        // The cached subha row is gone, and a Hindi toast confirms the switch.
        assertEquals(0, db.querySubha("ASC").getCount());
        assertEquals("भाषा हिन्दी कर दी गई", ShadowToast.getTextOfLatestToast());
        // More starts home again. After idling, the controller holds a new More instance because
        // the locale change recreated the activity.
        assertEquals(MainActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertNotSame(more, controller.get());
        assertEquals("hi", Locale.getDefault().getLanguage());
    }
}
