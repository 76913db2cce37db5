/*
 * Walks a new user through sign-up with Robolectric: the blood-bank card gate on the home screen,
 * phone entry, e-mail by Google sign-in or by a mailed one-time code, the profile form loaded from
 * and saved to the server, and deleting the blood-bank details and then the whole profile. Each
 * step's result is read from shared prefs through pref, and from the next started activity through
 * next and nextClass. Those two consume the queued intent, so a later call sees only newer starts.
 * Where a screen loads or saves asynchronously, the test waits on AppHost.idleUntil until a
 * visible field or a pref changes.
 */
package com.dorvatix.sangham.blood_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.MainActivity;
import com.dorvatix.sangham.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import locations.LocationItem;

/** Issue 10, jobs 1-6: the registration gate, phone, e-mail (Google or OTP), the profile form and its deletes. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Reads a saved pref and gives null when it was never written, so asserts can tell an unset
     * pref from an empty one.
     */
    private String pref(String key) {
        return static_methods.getPref(app, key, null);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns the class name of the next started activity, or null when nothing was started.
     */
    private static String nextClass(Activity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theBloodBankCardPassesOnlyRegisteredUsers() {
        static_methods.savePref(app, "user_id", "1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (next(home) != null) ;
        // The loop above drains any activities that MainActivity started while being set up, so
        // nextClass sees only the card click. With user id 1 but no is_registered flag, the card
        // sends the user to phone entry; once is_registered is Yes, it opens the search screen.
        home.findViewById(R.id.cv_bb).performClick();
        assertEquals(PhoneAuthActivity.class.getName(), nextClass(home));
        static_methods.savePref(app, "is_registered", "Yes");
        home.findViewById(R.id.cv_bb).performClick();
        assertEquals(SearchActivity.class.getName(), nextClass(home));
    }

    @Test
    public void phoneThenGoogleSignInLeadToRegistration() {
        PhoneAuthActivity phone = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        // Five digits are refused with a toast and no navigation. The padded ten-digit number is
        // accepted and saved trimmed.
        phone.phoneEditText.setText("12345");
        phone.continueButton.performClick();
        assertEquals("Enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertNull(next(phone));
        phone.phoneEditText.setText(" 9876543210 ");
        phone.continueButton.performClick();
        assertEquals("9876543210", pref("phone_number"));

        // The intent that PhoneAuthActivity started is reused to build the Google screen, so any
        // extras it set carry over.
        GoogleSignInActivity google = Robolectric.buildActivity(GoogleSignInActivity.class, next(phone)).setup().get();
        google.findViewById(R.id.googleSignInButton).performClick();
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        String claims = "{\"email\":\"ravi@example.com\",\"name\":\"Ravi\",\"picture\":\"https://photos.example/ravi.png\"}";
        // The ID token has the JWT shape of three dot-separated parts, with the claims JSON
        // base64url-encoded without padding or wrapping in the middle part.
        String token = "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".s";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g1", token, "ravi@example.com", "Ravi", null, null,
                Uri.parse("https://photos.example/ravi.png"), Long.MAX_VALUE / 2000, "g1", new HashSet<>());
        // Delivers the sign-in result with the account under the "googleSignInAccount" extra. The
        // e-mail, name and photo link then land in prefs, and the next button appears.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppHost.idleUntil(() -> google.findViewById(R.id.nextButton).isShown());
        assertEquals("ravi@example.com", pref("e_mail"));
        assertEquals("Ravi", pref("google_user_name"));
        assertEquals("https://photos.example/ravi.png", pref("google_user_photo_irl"));
        google.findViewById(R.id.nextButton).performClick();
        assertEquals(RegistrationActivity.class.getName(), nextClass(google));

        // On a fresh screen, signing out leaves FirebaseAuth with no current user, hides the
        // account info and shows the sign-in button again.
        GoogleSignInActivity again = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        again.findViewById(R.id.googleSignOutButton).performClick();
        AppHost.idleUntil(() -> again.findViewById(R.id.googleSignInButton).isShown());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(again.findViewById(R.id.tv_google_info).isShown());
    }

    @Test
    public void emailOtpRefusesAWrongCodeAndTakesTheRightOne() throws Exception {
        GoogleSignInActivity google = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        google.findViewById(R.id.emailOTPSignInButton).performClick();
        EmailOTPActivity otp = Robolectric.buildActivity(EmailOTPActivity.class, next(google)).setup().get();
        ((EditText) otp.findViewById(R.id.emailEditText)).setText("meera@example.com");
        otp.findViewById(R.id.sendOtpButton).performClick();
        TextView status = otp.findViewById(R.id.tv_status);
        // The status line appears only after sending completes, so the test waits for it.
        AppHost.idleUntil(() -> status.isShown());
        assertEquals("OTP sent to meera@example.com", status.getText().toString());
        // the code the mail carries
        Field sent = EmailOTPActivity.class.getDeclaredField("expectedOtp");
        sent.setAccessible(true);
        String code = (String) sent.get(otp);
        int[] ids = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        // Fills all six boxes with one digit that differs from the code's first digit, so the
        // entry can never match. For code 123456 it types 222222, and for 987654 it types 111111.
        for (int i = 0; i < 6; i++) ((EditText) otp.findViewById(ids[i])).setText(code.startsWith("1") ? "2" : "1");
        otp.findViewById(R.id.verifyOtpButton).performClick();
        assertEquals("Incorrect OTP", ShadowToast.getTextOfLatestToast());
        assertNull(next(otp));
        // Then types the real code digit by digit. Success saves the e-mail, sets the photo pref
        // to "NA" and moves on to registration.
        for (int i = 0; i < 6; i++) ((EditText) otp.findViewById(ids[i])).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.verifyOtpButton).performClick();
        assertEquals("meera@example.com", pref("e_mail"));
        assertEquals("NA", pref("google_user_photo_irl"));
        assertEquals(RegistrationActivity.class.getName(), nextClass(otp));
    }

    @Test
    public void theProfileIsFilledFromTheServerAndSaved() {
        static_methods.savePref(app, "user_id", "6");
        static_methods.savePref(app, "phone_number", "9400000006");
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        EditText name = reg.findViewById(R.id.name);
        // User 6's saved profile is fetched on open, and the name reading Vishnu Das shows that it
        // has arrived.
        AppHost.idleUntil(() -> name.getText().toString().equals("Vishnu Das"));
        // the responsibility search is sent with the taluk: the saved place is preselected when the profile
        // comes before the place lists, else the user picks it
        DonorSearchTest.choose(reg.findViewById(R.id.states), "Kerala");
        DonorSearchTest.choose(reg.findViewById(R.id.districts), "Thrissur");
        DonorSearchTest.choose(reg.findViewById(R.id.taluks), "Chavakkad");
        TextView resp = reg.findViewById(R.id.textviewResp);
        // Before any change the responsibility reads Gatanayak, and tapping it opens a picker with
        // a search box.
        assertEquals("Gatanayak", resp.getText().toString());
        resp.performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.itemsListView);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchEditText)).setText("Shik");
        // The main looper is advanced 600 ms so that any delayed work posted by typing "Shik" runs
        // before the test waits for results.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        shadowOf(items).populateItems();
        // Walks the results to the Shikshak entry. The loop has no bound, so it stops only on a
        // match.
        int pick = 0;
        while (!((LocationItem) items.getAdapter().getItem(pick)).getName().equals("Shikshak")) pick++;
        shadowOf(items).performItemClick(pick);
        assertEquals("Shikshak", resp.getText().toString());
        // Saving marks the user registered, shows the success toast, stores Kizhakkenada as
        // fd_shakha and shakha_reg_status as true, and returns home.
        reg.findViewById(R.id.btn_reg).performClick();
        AppHost.idleUntil(() -> "Yes".equals(pref("is_registered")));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Kizhakkenada", pref("fd_shakha"));
        assertEquals("true", pref("shakha_reg_status"));
        assertEquals(MainActivity.class.getName(), nextClass(reg));
    }

    @Test
    public void bloodBankDetailsThenTheWholeProfileAreDeleted() {
        static_methods.savePref(app, "user_id", "5");
        static_methods.savePref(app, "is_registered", "Yes");
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        EditText name = reg.findViewById(R.id.name);
        AppHost.idleUntil(() -> name.getText().toString().equals("Priya Verma"));
        // Confirming the blood-bank delete sets blood_bank_reg_status to false and resets the
        // blood group spinner to its prompt.
        reg.findViewById(R.id.ivDelBloodBank).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> "false".equals(pref("blood_bank_reg_status")));
        assertEquals("Select Blood Group", ((Spinner) reg.findViewById(R.id.blood)).getSelectedItem().toString());

        // The profile-delete confirmation is an androidx AlertDialog, so it is taken from
        // ShadowDialog and cast, unlike the platform dialog fetched just above. Confirming it sets
        // is_registered to No, shows a toast and returns to MainActivity.
        shadowOf(reg).clickMenuItem(R.id.delProf);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> "No".equals(pref("is_registered")));
        assertEquals("Your profile is deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextClass(reg));
    }
}
