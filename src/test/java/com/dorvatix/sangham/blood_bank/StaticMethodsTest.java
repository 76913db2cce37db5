/*
 * Tests the shared static helpers: prefs saved by static_methods land in the MyPrefsFile
 * preferences, the API address is derived from base_url, and startIfRegistered sends the caller to
 * the next missing sign-up step. A plain Activity serves as the caller, and startedClass consumes
 * its next started intent so that each check sees only the start that followed it.
 */
package com.dorvatix.sangham.blood_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvatix.sangham.rachanakal.ActivityUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticMethodsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    private String startedClass() {
        Intent next = shadowOf(caller).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void prefsLiveInTheFileThatAttachBaseContextReads() {
        assertNull(static_methods.getPref(app, "language", null));
        static_methods.savePref(app, "language", "HI");
        assertEquals("HI", app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("language", "en"));
        static_methods.savePref(app, "base_url", "http://127.0.0.1:9/apps/swayamsevak/");
        // getApiUrl appends api/ to the saved base_url, so .../apps/swayamsevak/ becomes
        // .../apps/swayamsevak/api/.
        assertEquals("http://127.0.0.1:9/apps/swayamsevak/api/", static_methods.getApiUrl(app));
    }

    @Test
    public void theRegistrationGateSendsEachUserToTheirNextStep() {
        Intent profile = new Intent(caller, ActivityUser.class);

        // Prefs accumulate through the test, so order matters. With no phone the gate asks for
        // one, with a phone but no e-mail it goes to Google sign-in, and with both but no
        // is_registered flag it goes to registration.
        static_methods.startIfRegistered(caller, profile, true, true, true);
        assertEquals(PhoneAuthActivity.class.getName(), startedClass());

        static_methods.savePref(app, "phone_number", "9876543210");
        static_methods.startIfRegistered(caller, profile, true, true, true);
        assertEquals(GoogleSignInActivity.class.getName(), startedClass());

        static_methods.savePref(app, "e_mail", "a@b.example");
        static_methods.startIfRegistered(caller, profile, true, true, true);
        assertEquals(RegistrationActivity.class.getName(), startedClass());

        // With all three flags false the target starts at once, whatever is missing. A registered
        // user whose phone reads phone_not_verified also reaches the target.
        static_methods.startIfRegistered(caller, profile, false, false, false);
        assertEquals(ActivityUser.class.getName(), startedClass());

        static_methods.savePref(app, "phone_number", "phone_not_verified");
        static_methods.savePref(app, "is_registered", "Yes");
        static_methods.startIfRegistered(caller, profile, true, true, true);
        assertEquals(ActivityUser.class.getName(), startedClass());
    }
}
