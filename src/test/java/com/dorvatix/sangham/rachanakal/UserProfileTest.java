/*
 * Opens ActivityUser two ways and checks what it shows. The first way is tapping an article's
 * author in the feed, which leads to another user's read-only page that lists their articles and
 * opens one back in the feed. The second is the "my profile" menu for a freshly registered user,
 * whose page offers delete; confirming it sends the user to MainActivity and marks them
 * unregistered. The open helper waits for both the list adapter and the hidden progress card, then
 * populates the rows.
 */
package com.dorvatix.sangham.rachanakal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.MainActivity;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A user's profile: the author's page from an article, and my own page with its delete. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        static_methods.savePref(app, "language", "ML");
        static_methods.savePref(app, "user_id", "6");
        static_methods.savePref(app, "phone_number", "9400000006");
        static_methods.savePref(app, "is_registered", "Yes");
    }

    /**
     * Builds the screen from the intent and waits until the list has an adapter and the progress
     * card is gone.
     */
    private static ActivityUser open(Intent intent) {
        ActivityUser user = Robolectric.buildActivity(ActivityUser.class, intent).setup().get();
        ListView list = user.findViewById(R.id.lv_user_data);
        AppHost.idleUntil(() -> list.getAdapter() != null && user.findViewById(R.id.cv_progressBar).getVisibility() == View.GONE);
        // populateItems creates the list's rows so AppHost.screen and performItemClick can reach
        // them.
        shadowOf(list).populateItems();
        return user;
    }

    @Test
    public void theAuthorsPageListsTheirArticlesAndOpensOne() {
        RachanakalActivity ra = Steps.openAt("1", "");
        // Tapping the author's name starts the profile for user "2", the author of article "1".
        Steps.row(ra, 0).findViewById(R.id.tv_added_by).performClick();
        Intent toUser = shadowOf(ra).getNextStartedActivity();
        assertEquals("2", toUser.getStringExtra("user_id"));
        ActivityUser user = open(toUser);
        String shown = AppHost.screen(user);
        assertTrue(shown, shown.contains("Lakshmi Menon") && shown.contains("മഴക്കാലം"));
        // The overall rating is shown as the average followed by the count in brackets.
        assertEquals("4.5(2)", ((TextView) user.findViewById(R.id.tv_overall_rating)).getText().toString());
        assertEquals(View.GONE, user.findViewById(R.id.ll_profile_actions).getVisibility()); // not mine

        shadowOf((ListView) user.findViewById(R.id.lv_user_data)).performItemClick(0);
        ArticleItem tapped = (ArticleItem) ((ListView) user.findViewById(R.id.lv_user_data)).getItemAtPosition(0);
        Intent toArticle = shadowOf(user).getNextStartedActivity();
        RachanakalActivity one = Steps.open(toArticle);
        // The failure message carries the id and the intent's extras so a wrong article can be
        // traced.
        assertEquals(tapped.getId() + " " + toArticle.getExtras(), tapped.getTitle(), one.items.get(0).getTitle());
    }

    @Test
    public void myProfileDeletesThroughTheConfirmation() throws Exception {
        // A separate user is registered for this test, so deleting it leaves the shared users
        // untouched.
        Steps.post("registration.php", "user_id", "e-del", "name", "Delete Me", "phone_number", "9400000099");
        // Switching the stored id to the new user makes "my profile" that user's own page, with
        // its actions shown.
        static_methods.savePref(app, "user_id", "e-del");
        RachanakalActivity ra = Steps.openAt("2", "");
        shadowOf(ra).clickMenuItem(R.id.my_profile);
        Intent mine = shadowOf(ra).getNextStartedActivity();
        ActivityUser user = Robolectric.buildActivity(ActivityUser.class, mine).setup().get();
        AppHost.idleUntil(() -> user.findViewById(R.id.cv_progressBar).getVisibility() == View.GONE);
        assertTrue(AppHost.screen(user).contains("Delete Me"));
        assertEquals(View.VISIBLE, user.findViewById(R.id.ll_profile_actions).getVisibility());

        user.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> user.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        // After the delete the screen finishes, opens MainActivity, and stores is_registered as
        // "No".
        assertEquals("No", static_methods.getPref(app, "is_registered", ""));
    }
}
