/*
 * Drives the blood-bank search screen through Robolectric, checking which donors each filter
 * returns, how a row shows or hides a donor's mobile number, the request-and-cancel cycle, and the
 * intents behind each contact button. setUp logs in as user 4 with a registered profile and a
 * phone number before every test. The static helpers choose and row wait for asynchronous loading
 * through AppHost.idleUntil before touching a spinner or list, and OnboardingTest and RequestsTest
 * reuse them. Rows are fetched again after each data change because the adapter redraws them.
 */
package com.dorvatix.sangham.blood_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import model.BloodDonor;

/** Issue 10, jobs 7-9: search donors, recently joined, request blood and the contact actions. */
@RunWith(RobolectricTestRunner.class)
public class DonorSearchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        static_methods.savePref(app, "user_id", "4");
        static_methods.savePref(app, "is_registered", "Yes");
        static_methods.savePref(app, "phone_number", "9400000004");
    }

    /**
     * Selects the spinner entry whose text equals item, after first waiting until the adapter
     * holds more than one entry so that loading has gone past a single item. The final assert
     * fails the test when no entry matched, because the selection then stays where it was; if
     * several entries match, the last one wins.
     */
    static void choose(Spinner spinner, String item) {
        AppHost.idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    /** Waits for the list to hold the given number of rows and returns row i as laid out. */
    static View row(ListView list, int count, int i) {
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // A ListView lays out no children on its own in a test, so populateItems builds them;
        // without this step getChildAt can return null.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchesByBloodGroupNarrowedByPlace() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.lv_shakhal);
        choose(search.findViewById(R.id.blood), "A+");
        // Filtering by A+ leaves one donor, Lakshmi Menon, whose mobile block is hidden while her
        // request button shows.
        View lakshmi = row(list, 1, 0);
        assertEquals(": Lakshmi Menon (A+)", text(lakshmi, R.id.tvNmae));
        assertFalse(lakshmi.findViewById(R.id.ll_mob).isShown());
        assertTrue(lakshmi.findViewById(R.id.tv_req_bgp).isShown());

        choose(search.findViewById(R.id.blood), "O+");
        // O+ alone gives two donors. Choosing the state Kerala and the district Palakkad cuts that
        // to Suresh Nair, whose number is shown, and the taluk Ottappalam still keeps him.
        assertEquals(": Anil Kumar (O+)", text(row(list, 2, 0), R.id.tvNmae));
        choose(search.findViewById(R.id.states), "Kerala");
        // choose waits for each lower place spinner to fill before it selects from it.
        choose(search.findViewById(R.id.districts), "Palakkad");
        View suresh = row(list, 1, 0);
        assertEquals(": Suresh Nair (O+)", text(suresh, R.id.tvNmae));
        assertTrue(suresh.findViewById(R.id.ll_mob).isShown());
        choose(search.findViewById(R.id.taluks), "Ottappalam");
        assertEquals(": Suresh Nair (O+)", text(row(list, 1, 0), R.id.tvNmae));
    }

    @Test
    public void aRecycledRowHidesAPrivateDonorsNumber() {
        // Opened with mUserid "none", the screen lists more than two donors without any spinner
        // choice. The loop finds the position of a donor whose number is shown and of one whose
        // number is hidden.
        SearchActivity joined = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("mUserid", "none")).setup().get();
        ListView list = joined.findViewById(R.id.lv_shakhal);
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        int pub = -1, priv = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((BloodDonor) list.getAdapter().getItem(i)).getName();
            if (name.equals("Anil Kumar")) pub = i;
            if (name.equals("Lakshmi Menon")) priv = i;
        }
        // Binds Lakshmi's position into the view first built for Anil, as ListView does when it
        // recycles a row. The asserts prove the bind hides the mobile and contact blocks that the
        // earlier bind may have left visible.
        View recycled = list.getAdapter().getView(priv, list.getAdapter().getView(pub, null, list), list);
        assertEquals(View.GONE, recycled.findViewById(R.id.ll_mob).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.ll_bgp_contact).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_req_bgp).getVisibility());
    }

    @Test
    public void recentlyJoinedDonorsOpenFromANotification() {
        // With mUserid "O+" the screen switches to the Recently Joined title and lists two donors,
        // with Suresh Nair first.
        SearchActivity joined = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("mUserid", "O+")).setup().get();
        assertEquals("Blood Bank: Recently Joined", joined.getTitle().toString());
        ListView list = joined.findViewById(R.id.lv_shakhal);
        assertEquals(": Suresh Nair (O+)", text(row(list, 2, 0), R.id.tvNmae));
    }

    @Test
    public void requestsBloodWithAMessageAndCancelsIt() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.lv_shakhal);
        choose(search.findViewById(R.id.blood), "A+");
        // Tapping request on Lakshmi's row opens a dialog prefilled with a message that starts
        // "Urgent: blood needed". The test replaces that message and confirms with pBtn.
        row(list, 1, 0).findViewById(R.id.tv_req_bgp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText message = dialog.findViewById(R.id.editText);
        assertTrue(message.getText().toString().startsWith("Urgent: blood needed"));
        message.setText("Need A+ at Varanasi today");
        dialog.findViewById(R.id.pBtn).performClick();
        // Waits on the model flag rather than the view because the send completes asynchronously.
        // The row is then fetched again, since the old view predates the refresh.
        AppHost.idleUntil(() -> ((BloodDonor) list.getAdapter().getItem(0)).isRequested());
        View lakshmi = row(list, 1, 0);
        assertEquals(": Pending", text(lakshmi, R.id.tvReqStatus));
        assertEquals(": Need A+ at Varanasi today", text(lakshmi, R.id.tvReq));
        assertTrue(lakshmi.findViewById(R.id.tv_req_can).isShown());
        // Cancelling clears the flag again, and the redrawn row offers the request button once
        // more.
        lakshmi.findViewById(R.id.tv_req_can).performClick();
        AppHost.idleUntil(() -> !((BloodDonor) list.getAdapter().getItem(0)).isRequested());
        assertTrue(row(list, 1, 0).findViewById(R.id.tv_req_bgp).isShown());
    }

    @Test
    public void contactActionsStartTheirIntents() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.lv_shakhal);
        choose(search.findViewById(R.id.blood), "O+");
        View anil = row(list, 2, 0);
        // Each click starts at most one activity, consumed in order by getNextStartedActivity, so
        // these checks must stay in this sequence. Copy starts none and writes the number to the
        // clipboard instead, otherwise the save check would read the wrong intent.
        anil.findViewById(R.id.k_phone_call).performClick();
        Intent dial = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9400000001", dial.getDataString());
        anil.findViewById(R.id.k_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("9400000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        anil.findViewById(R.id.k_save).performClick();
        Intent save = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, save.getAction());
        assertEquals("Anil Kumar (O+)", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        anil.findViewById(R.id.k_email).performClick();
        // E-mail and WhatsApp go through a chooser, so the real intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("anil@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        anil.findViewById(R.id.k_wapp).performClick();
        Intent share = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Mobile No: 9400000001"));
    }
}
