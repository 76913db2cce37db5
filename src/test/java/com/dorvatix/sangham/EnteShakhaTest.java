/*
 * Takes a registered user from the home screen to the my-shakha screen and checks what it shows.
 * The saved preferences supply the user id, the registered flag, and the taluk, mandal and shakha.
 * The test waits until the group list has items and a dialog exists, then lays the list out. It
 * checks the shakha name, the order of two responsibilities and one member row. Accepting the
 * dialog must start a chooser.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10, job 12: my shakha's members by responsibility; a small shakha is asked to share the app. */
@RunWith(RobolectricTestRunner.class)
public class EnteShakhaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void theHomeCardListsMyShakhaByResponsibility() {
        static_methods.savePref(app, "user_id", "1");
        static_methods.savePref(app, "is_registered", "Yes");
        static_methods.savePref(app, "fd_taluk", "Chavakkad");
        static_methods.savePref(app, "fd_mandal", "Guruvayur");
        static_methods.savePref(app, "fd_shakha", "Kizhakkenada");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.cv_ente_shakha).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EnteShakhaActivity.class.getName(), open.getComponent().getClassName());

        EnteShakhaActivity shakha = Robolectric.buildActivity(EnteShakhaActivity.class, open).setup().get();
        RecyclerView groups = shakha.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> groups.getAdapter().getItemCount() > 0 && ShadowDialog.getLatestDialog() != null);
        // A RecyclerView creates its rows only after it is measured and laid out; without this,
        // the screen text would contain no member rows.
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        String screen = AppHost.screen(shakha);
        assertTrue(screen.contains("Kizhakkenada"));
        // Mukhya Shikshak must come before Karyavah, the order the adapter takes from sorting on
        // seniority.
        assertTrue(screen.indexOf("Mukhya Shikshak (1)") < screen.indexOf("Karyavah (1)"));
        assertTrue(screen.contains("Anil Kumar (O+)"));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper until an activity start is waiting, since the share may not start at
        // once.
        AppHost.idleUntil(() -> shadowOf(shakha).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shakha).getNextStartedActivity().getAction());
    }
}
