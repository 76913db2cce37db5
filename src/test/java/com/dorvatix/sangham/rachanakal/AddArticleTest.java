/*
 * Drives the article-writing flow end to end under Robolectric: the feed's add button opens the
 * form, saving the form opens the upload screen, file picks come back as activity results, and
 * publish or draft returns to the feed, whose loaded items are then checked. Each test starts
 * AppHost and seeds preferences that make user 6 a verified, registered Malayalam user, so no
 * phone or registration step interrupts. setUp swaps the VM name property and tearDown puts it
 * back. Both tests chain the helpers in the same order: next, save, pick and image.
 */
package com.dorvatix.sangham.rachanakal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;

/** Adding and editing an article, then its upload step: files, publish or draft, deleting an uploaded file. */
@RunWith(RobolectricTestRunner.class)
public class AddArticleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The real java.vm.name, read in setUp so tearDown can restore it; without the restore the
     * faked value would carry over into later tests in the same JVM.
     */
    private String vm;

    @Before
    public void setUp() {
        AppHost.start();
        // Together these four preferences stand for user 6 with a verified phone and registration
        // "Yes"; ArticleActionsTest shows that "No" or "phone_not_verified" reroutes actions to
        // the phone or registration screens.
        static_methods.savePref(app, "language", "ML");
        static_methods.savePref(app, "user_id", "6");
        static_methods.savePref(app, "phone_number", "9400000006");
        static_methods.savePref(app, "is_registered", "Yes");
        // Retrofit answers on the main thread, as on Android, only when it sees Android's VM
        vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
    }

    @After
    public void tearDown() {
        // Restores whatever value setUp saved, even when the test failed, because @After runs
        // either way.
        System.setProperty("java.vm.name", vm);
    }

    /**
     * Waits until the source activity has started another, takes that intent, checks that it
     * targets the expected class, and builds the new activity from that very intent, so the extras
     * the app set reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued; getNextStartedActivity then removes it, so a later
        // call on the same activity sees only newer starts.
        AppHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before it is returned, so
        // its views exist for the caller.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills and saves the form; returns the upload screen it opens. */
    private static ActivityFileUpload save(AddArticleActivity add, String title, String content) {
        Spinner modules = add.findViewById(R.id.spinnerModules);
        // The module list fills in asynchronously, so the selection waits for the adapter;
        // selecting earlier would have no items to select.
        AppHost.idleUntil(() -> modules.getAdapter() != null);
        modules.setSelection(2);
        ((EditText) add.findViewById(R.id.et_title)).setText(title);
        ((EditText) add.findViewById(R.id.et_content)).setText(content);
        // Saving from the menu is what opens the upload screen, and next asserts that it does.
        shadowOf(add).clickMenuItem(R.id.action_save);
        return next(add, ActivityFileUpload.class);
    }

    private static void pick(ActivityFileUpload up, int button, Uri picked) {
        // The button must start a chooser activity; that intent is then answered with RESULT_OK
        // and the URI, as if the user had chosen the file.
        up.findViewById(button).performClick();
        Intent picker = shadowOf(up).getNextStartedActivity();
        shadowOf(up).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A picked gallery image: a content URI whose DATA column holds the file. */
    private Uri image(ActivityFileUpload up) throws Exception {
        // The PNG is written to the cache so that the DATA column below names a file that really
        // exists and can be read.
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 20×20 bitmap at quality 100 is enough; it only has to be a valid image.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://com.example.gallery/images/5");
        RoboCursor row = new RoboCursor();
        // One row with one column: a query on the URI resolves to the file path.
        row.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns.DATA));
        row.setResults(new Object[][]{{png.getPath()}});
        shadowOf(up.getContentResolver()).setCursor(uri, row);
        shadowOf(up.getContentResolver()).registerInputStream(uri, new FileInputStream(png)); // for the preview
        return uri;
    }

    @Test
    public void addsThenUploadsAnImageAndAPickedAudioAndTheArticleLandsInTheFeed() throws Exception {
        // No extras, as a plain launch of the feed.
        RachanakalActivity feed = Steps.open(new Intent(app, RachanakalActivity.class));
        feed.fab.performClick();
        AddArticleActivity add = next(feed, AddArticleActivity.class);
        ActivityFileUpload up = save(add, "Monsoon song", "Rain on the roof, all night long.");
        // The upload screen takes the saved article's title as its own.
        assertEquals("Monsoon song", up.getTitle().toString());
        assertEquals("Rain on the roof, all night long.", static_methods.getPref(app, "content", "")); // the draft is kept

        pick(up, R.id.btn_image, image(up));
        byte[] song = "ID3 a picked song".getBytes();
        // Unlike the image, the audio URI gets only an input stream and no DATA cursor.
        Uri audio = Uri.parse("content://com.example.files/audio/77");
        shadowOf(up.getContentResolver()).registerInputStream(audio, new ByteArrayInputStream(song));
        pick(up, R.id.btn_audio, audio);
        assertEquals("Article saved successfully", ShadowToast.getTextOfLatestToast()); // both picks taken, no error shown
        // Publishing with files attached; the toast checked next differs from the one in the
        // second test, which publishes after the image was deleted.
        up.findViewById(R.id.btn_publish).performClick();
        RachanakalActivity back = next(up, RachanakalActivity.class);
        assertEquals("Files uploaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", static_methods.getPref(app, "content", "")); // published: the draft is cleared

        Steps.waitLoaded(back);
        // Index 0 must be the article just published, so the feed's default order has to put it
        // first.
        ItemData mine = back.items.get(0);
        assertEquals("Monsoon song", mine.getTitle());
        // A length above four rules out an empty value and the text "null" that the second test
        // gets once the image is deleted.
        assertTrue(mine.getImage().length() > 4);
        // The stored audio path is relative and is joined to the base URL; downloading it must
        // return exactly the picked bytes.
        assertArrayEquals(song, Steps.read(new URL(static_methods.getBaseUrl(app) + mine.getAudio()).openStream()));
    }

    @Test
    public void keepsADraftThenEditsItDeletesItsImageAndPublishes() throws Exception {
        // Built directly rather than through the feed's add button.
        AddArticleActivity add = Robolectric.buildActivity(AddArticleActivity.class, new Intent(app, AddArticleActivity.class)).setup().get();
        ActivityFileUpload up = save(add, "Draft poem", "Still working on these lines.");
        pick(up, R.id.btn_image, image(up));
        // Draft instead of publish, so the feed checked below is the one the draft returns to.
        up.findViewById(R.id.btn_draft).performClick();
        RachanakalActivity feed = next(up, RachanakalActivity.class);
        Steps.waitLoaded(feed);
        assertEquals("Draft poem", feed.items.get(0).getTitle()); // my draft shows to me

        // The owner's popup offers Edit, and the form it opens comes back filled in.
        Steps.popup(feed, 0, "Edit");
        AddArticleActivity edit = next(feed, AddArticleActivity.class);
        assertEquals("Draft poem", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        ActivityFileUpload again = save(edit, "Draft poem", "Finished these lines at last.");
        // The delete link shows because the saved article carries an image.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_del_image).getVisibility());
        again.findViewById(R.id.tv_del_image).performClick();
        AppHost.idleUntil(() -> "Image deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the image removes the "image" extra from the screen's own intent.
        assertEquals(null, again.getIntent().getStringExtra("image"));

        // Building a new screen from that changed intent shows how the screen looks when opened
        // afresh: with no image, the delete link is hidden.
        ActivityFileUpload fresh = Robolectric.buildActivity(ActivityFileUpload.class, again.getIntent()).setup().get();
        assertEquals(View.GONE, fresh.findViewById(R.id.tv_del_image).getVisibility());
        fresh.findViewById(R.id.btn_publish).performClick();
        RachanakalActivity published = next(fresh, RachanakalActivity.class);
        assertEquals("Article published successfully", ShadowToast.getTextOfLatestToast());
        Steps.waitLoaded(published);
        assertEquals("Finished these lines at last.", published.items.get(0).getContent());
        // After the delete the image field reads as the text "null", not as an empty value.
        assertEquals("null", published.items.get(0).getImage());
    }
}
