/*
 * Builds the swipeable photo pages, one per PhotoItem, each with share, download and report
 * buttons. instantiateItem inflates a page, loads its image through Glide, fills in the caption
 * and description, and sets the activity title. It also overwrites the shared public fields, so
 * they hold the most recently built page's values. Share runs ImageDownloadTask, which fetches the
 * image off the main thread, writes it to the external cache and sends it. Download calls
 * enqueueDownload, where getMimeType must record fileExtension before the file name is built.
 * Report opens a dialog whose positive button passes a prefilled message to
 * static_methods.openWhatsApp.
 */
package app.photogallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.photogallery.PhotogalleryDView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Random;

public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * These fields are shared by all pages: each instantiateItem call overwrites the first five,
     * and fileExtension is written by getMimeType and read by enqueueDownload.
     */
    public String caption = "", title = "", description = "", imageUrl = "", imageId = "", fileExtension, language;
    public boolean selected = false;
    public List<PhotoItem> items;
    public Activity activity;
    public LayoutInflater inflater;
    public Context context;
    public DownloadManager downloadManager;


    /**
     * The activity is stored as a plain Activity and is used only for setTitle and for the
     * permission calls.
     */
    public PhotoPagerAdapter(List<PhotoItem> items, Context context, PhotogalleryDView activity) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        // The inflater is fetched once from the context and reused for every page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing by identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup parent, final int pos) {

        // ViewPager can call this ahead of time for pages next to the current one, not only for
        // the page on screen.
        PhotoItem item = items.get(pos);
        View itemLayout = inflater.inflate(R.layout.photogallery_viewpager_item, parent, false);
        final PhotoView imageView = itemLayout.findViewById(R.id.ImageView);
        TextView caption_tv = itemLayout.findViewById(R.id.caption_tv);
        TextView descr_tv = itemLayout.findViewById(R.id.descr_tv);
        TextView ltoR = itemLayout.findViewById(R.id.LtoR);
        ImageButton btn_share = itemLayout.findViewById(R.id.btn_share);
        ImageButton btn_dwnd = itemLayout.findViewById(R.id.btn_dwnd);
        ImageButton btn_report = itemLayout.findViewById(R.id.btn_report);


        caption = item.getCaption();
        title = item.getTitle();
        description = item.getDescription();
        imageUrl = item.getImageUrl();
        imageId = item.getImageId();

        // The full image loads through the application context, and an 18 by 18 pixel load of the
        // same URL is shown first as a quick preview. ic_image is shown if loading fails, and a
        // cross-fade covers the switch between images.
        Glide.with(context.getApplicationContext()).load(imageUrl).thumbnail(Glide.with(context).load(imageUrl).override(18, 18)).error(R.drawable.ic_image).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        // The adapter has to add the page to the container itself; ViewPager does not.
        parent.addView(itemLayout);
        // This runs on every instantiation, so the title follows whichever page was built last.
        activity.setTitle(title);

        caption_tv.setText(caption);
        descr_tv.setText(description);
        ltoR.setText("<<< swipe >>>");


        // caption and description must be non-null here. An empty value, or the word "null" in any
        // letter case, hides that text view.
        if (caption.equalsIgnoreCase("") || caption.equalsIgnoreCase("null"))
            caption_tv.setVisibility(View.GONE);
        if (description.equalsIgnoreCase("") || description.equalsIgnoreCase("null"))
            descr_tv.setVisibility(View.GONE);

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener looks the item up again by the captured pos when clicked, instead
                // of using the shared fields that later pages may have overwritten.
                PhotoItem item = items.get(pos);

                String caption = item.getCaption();
                String title = item.getTitle();
                String descr = item.getDescription();
                String imageUrl = item.getImageUrl();
                String imgId = item.getImageId();

                // The toast appears before the task starts; sharing happens in onPostExecute after
                // the fetch ends.
                Toast.makeText(context, "Downloading image, please wait...", Toast.LENGTH_LONG).show();

                try {
                    // Each click starts a new task; an AsyncTask instance can run only once.
                    new ImageDownloadTask(context, imageUrl, caption, descr, title).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        btn_dwnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From API 29 (Android 10) the storage permission check is skipped and the
                // download is queued at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    enqueueDownload(pos);
                else {
                    // Below API 29, WRITE_EXTERNAL_STORAGE must already be granted before the
                    // download is queued. Otherwise the code requests it, first showing a dialog
                    // when the system says a rationale should be shown.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(true);
                            builder.setTitle("Permission Necessary");
                            builder.setMessage("Write External Storage permission required to download the file.");
                            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Request code 333 identifies this request in the activity's
                                    // onRequestPermissionsResult callback.
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            333);

                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();


                        } else {
                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    333);
                        }
                    } else {
                        // Permission has already been granted
                        enqueueDownload(pos);
                    }
                }


            }
        });


        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is read at click time by pos; only title and imgId go into the report
                // message.
                PhotoItem item = items.get(pos);
                String caption = item.getCaption();
                String title = item.getTitle();
                String descr = item.getDescription();
                String imageUrl = item.getImageUrl();
                String imgId = item.getImageId();

                // A missing preference falls back to "ML". Only "HI" selects the first message
                // below; every other value selects the second.
                language = static_methods.getPref(context, "language", "ML");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(context.getResources().getString(R.string.report));

                if (language != null && language.equals("HI")) {
                    builder.setMessage("\u092f\u0926\u093f \u0906\u092a \u092f\u0939\u093e\u0902 \u0926\u0940 \u0917\u0908 \u091a\u093f\u0924\u094d\u0930 \u0915\u0947 \u0938\u0902\u092c\u0902\u0927 \u092e\u0947\u0902 \u0915\u094b\u0908 \u091f\u093f\u092a\u094d\u092a\u0923\u0940 \u092f\u093e \u0938\u0941\u091d\u093e\u0935 \u0926\u0947\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902, \u0924\u094b SEND NOW \u092c\u091f\u0928 \u0915\u094b \u091f\u091a \u0915\u0930\u0947\u0902\u0964");
                } else {
                    builder.setMessage("\u0d07\u0d35\u0d3f\u0d1f\u0d46 \u0d15\u0d4a\u0d1f\u0d41\u0d24\u0d4d\u0d24\u0d3f\u0d1f\u0d4d\u0d1f\u0d41\u0d33\u0d4d\u0d33 \u0d1a\u0d3f\u0d24\u0d4d\u0d30\u0d24\u0d4d\u0d24\u0d3f\u0d28\u0d46 \u0d38\u0d02\u0d2c\u0d28\u0d4d\u0d27\u0d3f\u0d1a\u0d4d\u0d1a\u0d4d \u0d0e\u0d28\u0d4d\u0d24\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d32\u0d41\u0d02 \u0d05\u0d2d\u0d3f\u0d2a\u0d4d\u0d30\u0d3e\u0d2f\u0d2e\u0d4b/\u0d28\u0d3f\u0d7c\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d2e\u0d4b \u0d05\u0d31\u0d3f\u0d2f\u0d3f\u0d15\u0d4d\u0d15\u0d3e\u0d7b \u0d06\u0d17\u0d4d\u0d30\u0d39\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d SEND NOW \u0d2c\u0d1f\u0d4d\u0d1f\u0d7a \u0d1f\u0d1a\u0d4d\u0d1a\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15.");
                }

                builder.setPositiveButton("Send Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The text holds the app name, the saved language code, the saved version
                        // name (": NA" if it is unset), the photo title and the image ID, and it
                        // ends with "Details: ".
                        String msg = context.getResources().getString(R.string.app_name) + " (" + language + ") Ver "
                                + static_methods.getPref(context, "ver_name", ": NA") + "\n\nPhoto Gallery " + title + " (Image ID : " + imgId + ")\n\nDetails: ";

                        static_methods.openWhatsApp(context, msg);

                    }
                });

                builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Closes the dialog without sending anything.
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });


        return itemLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem. The cast works only if that
        // layout's root is a ScrollView; any other view throws ClassCastException.
        container.removeView((ScrollView) object);

    }


    /**
     * Fetches one image on a worker thread and then shares it from the main thread. The Integer
     * parameters are ignored. The task keeps the given context until it finishes.
     */
    public static class ImageDownloadTask extends AsyncTask<Integer, Void, Boolean> {
        public String imageUrl, caption, description, title;
        public Bitmap bitmap;
        public Context context;

        public ImageDownloadTask(Context context, String imageUrl, String caption, String description, String title) {
            this.imageUrl = imageUrl;
            this.context = context;
            this.caption = caption;
            this.description = description;
            this.title = title;
        }

        @Override
        public Boolean doInBackground(Integer... resources) {
            try {
                URL newurl = new URL(imageUrl);
                URLConnection conn = newurl.openConnection();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground and passes its result along.
            shareImage(result);
        }

        public void shareImage(Boolean success) {
            // When the fetch fails, nothing is shared and no message is shown.
            if (success) {
                // The image goes under images/ in the app's external cache, and mkdirs creates the
                // folder when needed. Every share overwrites the same shared.png.
                File mFolder = new File(context.getExternalCacheDir(), "images");
                //noinspection ResultOfMethodCallIgnored
                mFolder.mkdirs();
                int n = 10000;
                n = new Random().nextInt(n);
                FileOutputStream fileOutputStream = null;
                File filePhoto = new File(mFolder + "/shared.png");
                try {
                    fileOutputStream = new FileOutputStream(filePhoto.toString());
                    try {
                        // The quality value is ignored for PNG because PNG is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } catch (Exception e) {
                        // a failed compression still shares whatever was written
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The stream is closed in finally so the file handle is released even if
                        // compression fails; it stays null if opening the file failed.
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String path = mFolder.getAbsolutePath() + "/shared.png";
                Intent intent = new Intent();

                try {
                    intent.setAction(Intent.ACTION_SEND);
                    String message = "\"" + caption + "\" \n";
                    // caption and description must be non-null here. If either is empty or "null",
                    // the text is the title plus download_app. Otherwise it is the quoted caption,
                    // a newline, the description and then download_app. For example, caption
                    // Sunset and description Pier view give "\"Sunset\" \nPier view" followed by
                    // download_app.
                    if (caption.equalsIgnoreCase("") || description.equalsIgnoreCase("") || caption.equalsIgnoreCase("null") || description.equalsIgnoreCase("null")) {
                        message = title + context.getResources().getString(R.string.download_app);
                    } else message += description + context.getResources().getString(R.string.download_app);

                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    intent.setType("image/jpeg");
                    // The activity starts from the task's context; only ActivityNotFoundException
                    // is caught, which happens when no app accepts the send.
                    context.startActivity(intent);

                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }


            }
        }


    }


    /**
     * pos indexes items; caption becomes both the notification title and part of the file name.
     */
    public final void enqueueDownload(int pos) {
        PhotoItem item = items.get(pos);
        String caption = item.getCaption();
        String title = item.getTitle();
        String descr = item.getDescription();
        String imageUrl = item.getImageUrl();
        String imgId = item.getImageId();

        // The DownloadManager is fetched again on each call and kept in the shared field.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(imageUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription(context.getResources().getString(R.string.app_name) + " App");
        request.setTitle(caption);
        // getMimeType must run before the destination is set, because it writes fileExtension,
        // which the file name reads.
        request.setMimeType(getMimeType(imageUrl));
        // The notification stays visible while the file downloads and remains after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the public Downloads folder as app name + "App_" + caption + "_" +
        // imgId + "." + extension. For caption Sunset, id 42 and a URL ending in .jpg, the name is
        // the app name followed by App_Sunset_42.jpg.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getResources().getString(R.string.app_name)
                + "App_" + caption + "_" + imgId + "." + fileExtension);

        // enqueue returns an ID at once while the system downloads in the background; the ID is
        // not kept.
        downloadManager.enqueue(request);
    }


    // Also remembers the extension for the download file name.
    public final String getMimeType(String url) {
        // getFileExtensionFromUrl returns an empty string when the URL has no extension, and the
        // MIME lookup then returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        fileExtension = extension;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
