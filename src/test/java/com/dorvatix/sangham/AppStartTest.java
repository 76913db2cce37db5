/*
 * Resolves the manifest's launcher intent for this package and expects exactly one match, naming
 * WelcomeActivity. It then starts that activity with the same intent and checks that both language
 * buttons are visible. AppHost.start resets the backend and the request singletons before the test
 * runs.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The start: the app opens from the manifest's launcher intent. The README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void opensFromTheLauncherOnTheLanguageChoice() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Flags 0 asks for no extra filtering; a second launcher entry in the manifest would fail
        // the size check.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(WelcomeActivity.class.getName(), found.get(0).activityInfo.name);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name)).setup().get();
        // Prints the visible texts so they can be read in the test output; no assert depends on
        // it.
        System.out.println(AppHost.screen(welcome));
        assertTrue(welcome.findViewById(R.id.lang_ml).getVisibility() == View.VISIBLE);
        assertTrue(welcome.findViewById(R.id.lang_hi).getVisibility() == View.VISIBLE);
    }
}
