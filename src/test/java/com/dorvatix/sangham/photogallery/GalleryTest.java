/*
 * Exercises the photo gallery with Robolectric: the album list opens an album by its gallery_id,
 * the album's grid opens the full-screen viewer at the tapped photo, and the viewer's buttons
 * download or share a photo. setUp saves ML as the language, and the titles and captions asserted
 * are the text shown under that setting. A notification intent that names an item opens that album
 * at once and highlights it in the list. Rebinding a grid cell must restore a caption that the
 * previous photo had hidden.
 */
package com.dorvatix.sangham.photogallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.photogallery.PhotoItem;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo gallery: albums, an album's grid, the full-screen viewer with share and download. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        static_methods.savePref(app, "language", "ML");
    }

    /**
     * Builds an album screen from the intent, waits for its adapter, then measures and lays out
     * the RecyclerView at 1080 by 1920. A RecyclerView creates no view holders until it is laid
     * out, so findViewHolderForAdapterPosition would otherwise return null.
     */
    private static PhotogalleryActivity openAlbum(Intent intent) {
        PhotogalleryActivity album = Robolectric.buildActivity(PhotogalleryActivity.class, intent).setup().get();
        AppHost.idleUntil(() -> album.adapter != null);
        RecyclerView rv = album.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return album;
    }

    @Test
    public void albumsToPhotosToTheViewerThenShareAndDownload() {
        // ActivityMore's gallery card
        PhotogalleryList list = Robolectric.buildActivity(PhotogalleryList.class, new Intent(app, PhotogalleryList.class)).setup().get();
        AppHost.idleUntil(() -> list.adapter != null);
        ListView lv = list.listView;
        shadowOf(lv).populateItems();
        System.out.println(AppHost.screen(list));
        assertEquals(2, lv.getCount());
        // The second of the two albums carries gallery_id 1.
        shadowOf(lv).performItemClick(1);
        Intent toAlbum = shadowOf(list).getNextStartedActivity();
        assertEquals("1", toAlbum.getStringExtra("gallery_id"));

        PhotogalleryActivity album = openAlbum(toAlbum);
        assertEquals("ഗുരുപൂജ 2024", album.getTitle().toString());
        PhotogalleryAdapter.ImageViewHolder second =
                (PhotogalleryAdapter.ImageViewHolder) album.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("പ്രഭാഷണം", second.titleView.getText().toString());
        // Tapping the second photo opens the viewer, which starts on page 1.
        second.imageView.performClick();
        Intent toViewer = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotogalleryDView.class.getName(), toViewer.getComponent().getClassName());

        PhotogalleryDView viewer = Robolectric.buildActivity(PhotogalleryDView.class, toViewer).setup().get();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        viewer.viewPager.setCurrentItem(0); // swipe back to the first photo
        View page = viewer.viewPager.getChildAt(0);
        // A ViewPager's child order need not follow page order, so the page showing the first
        // photo's caption is found by searching the children, with child 0 as the fallback.
        for (int i = 0; i < viewer.viewPager.getChildCount(); i++) {
            View p = viewer.viewPager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.caption_tv)).getText().toString().equals("ധ്വജാരോഹണം")) page = p;
        }
        assertEquals("ധ്വജാരോഹണം", ((TextView) page.findViewById(R.id.caption_tv)).getText().toString());

        // Download enqueues exactly one DownloadManager request.
        page.findViewById(R.id.btn_dwnd).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());

        page.findViewById(R.id.btn_share).performClick();
        // The share intent is not queued at once, so the test waits with peek, which leaves the
        // intent queued for getNextStartedActivity.
        AppHost.idleUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"ധ്വജാരോഹണം\" \nഉത്സവത്തിന്റെ തുടക്കം"));
    }

    @Test
    public void aNotificationOpensItsAlbumAndMarksItInTheList() {
        // NotificationAdapter's intent for an rss_photogallery notification
        Intent intent = new Intent(app, PhotogalleryList.class).putExtra("module", "photogallery")
                .putExtra("gallery_gp", "പുതിയ ചിത്രങ്ങൾ").putExtra("item_id", "2").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PhotogalleryList list = Robolectric.buildActivity(PhotogalleryList.class, intent).setup().get();
        // item_id 2 makes the list open album 2 straight from onCreate. Album 2 sits at position 0
        // and gets the lightGreen background, while album 1 at position 1 has either no colour
        // background or a different colour.
        assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("gallery_id"));
        AppHost.idleUntil(() -> list.adapter != null);
        int marked = list.getResources().getColor(R.color.lightGreen);
        View album2 = list.adapter.getView(0, null, list.listView), album1 = list.adapter.getView(1, null, list.listView);
        assertEquals(marked, ((ColorDrawable) album2.findViewById(R.id.ll_item).getBackground()).getColor());
        assertTrue(!(album1.findViewById(R.id.ll_item).getBackground() instanceof ColorDrawable)
                || ((ColorDrawable) album1.findViewById(R.id.ll_item).getBackground()).getColor() != marked);
    }

    @Test
    public void aReusedGridCellShowsTheCaptionOfItsNewPhoto() {
        PhotogalleryActivity album = openAlbum(new Intent(app, PhotogalleryActivity.class)
                .putExtra("gallery_id", "2").putExtra("gallery_gp", "വാർഷിക ക്യാമ്പ്"));
        // Photo 1 has an empty caption, so its cell hides the title. Binding the same holder to
        // photo 0 must show the title again with that photo's caption.
        assertEquals("", ((PhotoItem) album.photoList.get(1)).getCaption());
        PhotogalleryAdapter.ImageViewHolder cell =
                (PhotogalleryAdapter.ImageViewHolder) album.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, cell.titleView.getVisibility());
        album.adapter.onBindViewHolder(cell, 0); // the cell scrolled off and is reused for photo 0
        assertEquals(View.VISIBLE, cell.titleView.getVisibility());
        assertEquals("ക്യാമ്പ്", cell.titleView.getText().toString());
    }
}
