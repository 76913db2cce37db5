/*
 * Opens ActivityFourth with key 3 and with key 1, using the backend that AppHost starts, with
 * Malayalam chosen. The about screen must show the server's text in miscText, with the web view
 * and progress bar hidden. It must show its error panel once the base URL points at a closed port.
 * The mission screen must load a page whose URL carries the saved language.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About (key 3) and mission and vision (key 1), as ActivityMore's cards start ActivityFourth. */
@RunWith(RobolectricTestRunner.class)
public class AboutMissionTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        static_methods.savePref(app, "language", "ML");
    }

    private ActivityFourth open(int key) {
        return Robolectric.buildActivity(ActivityFourth.class,
                new Intent(app, ActivityFourth.class).putExtra("key", key)).setup().get();
    }

    @Test
    public void aboutShowsTheServersTextAndAFailedFetchTheErrorPanel() {
        ActivityFourth about = open(3);
        // Polls the main looper until the fetched text arrives; the asserts after it depend on the
        // finished load.
        AppHost.idleUntil(() -> about.miscText.getText().toString().contains("സംഘം ആപ്പ്"));
        System.out.println(AppHost.screen(about));
        assertEquals(app.getString(R.string.about), about.getTitle().toString());
        assertEquals(View.GONE, about.webContainer.getVisibility());
        assertEquals(View.GONE, about.progressBar.getVisibility());

        static_methods.savePref(app, "base_url", "http://127.0.0.1:1/apps/swayamsevak/");
        ActivityFourth failed = open(3);
        AppHost.idleUntil(() -> failed.errorLayout.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) failed.findViewById(R.id.tv_err)).getText().toString()
                .startsWith(app.getString(R.string.unable_to_load)));
    }

    @Test
    public void missionLoadsTheServersPageInTheUsersLanguage() {
        ActivityFourth mission = open(1);
        assertEquals(app.getString(R.string.title_mission_vision), mission.getTitle().toString());
        assertEquals(static_methods.getApiUrl(app) + "mission_vision.php?lang=ML",
                shadowOf(mission.webView).getLastLoadedUrl());

        // The language is changed and a new activity is opened; only that new one is checked for
        // the HI parameter.
        static_methods.savePref(app, "language", "HI");
        assertEquals(static_methods.getApiUrl(app) + "mission_vision.php?lang=HI",
                shadowOf(open(1).webView).getLastLoadedUrl());
    }
}
