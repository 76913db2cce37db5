/*
 * Backs a swipeable photo pager in which each page shows one Album's zoomable image (loaded by
 * Glide), its caption, its description and three buttons. Share fetches the bitmap on a background
 * task, saves it as a PNG in the app's external cache and sends it with an ACTION_SEND intent.
 * Download checks the write-storage permission, may show an interstitial ad first, and then queues
 * the file with DownloadManager. Report opens an email chooser. The pager drives everything
 * through instantiateItem and destroyItem, and the click handlers look the album up again by page
 * position.
 */
package com.dorvatix.sangham.photogallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dorvatix.sangham.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class AdapterViewPager extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private Activity activity;
    private List<Album> imageList;
    private DownloadManager downloadManager;
    /**
     * Per-page values copied from the album in instantiateItem. The pager creates neighbouring
     * pages ahead of time, so these fields hold whichever page was created last, which is why the
     * click handlers re-read the album by position.
     */
    private String caption = "", gallery_name = "", description = "", url = "", img_id = "";
    /**
     * Request code passed to requestPermissions, so the permission result for this storage request
     * can be told apart from other requests.
     */
    private static final int PERMISSIONS_WRITE_EXT_STORAGE = 333 ;
    /**
     * Replaced by every instantiateItem call, so at any moment it is the ad created for the most
     * recently instantiated page.
     */
    private InterstitialAd interstitialAd ;
    /**
     * Side output of getMimeFromFileName, read by download_pic to build the saved file's
     * extension; it is only meaningful after that call.
     */
    private String file_ext;
    /**
     * Set from shared preferences each time the report dialog opens.
     */
    String language;

    /**
     * The activity arrives as a PhotogalleryDView but is kept as a plain Activity, used for the
     * title and for permission requests.
     */
    public AdapterViewPager(List<Album> imageList, Context context, PhotogalleryDView activity) {
        this.imageList = imageList;
        this.context = context;
        this.activity = activity;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One page per album; the list is held by reference, so the pager must be told via
        // notifyDataSetChanged after the list changes.
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup group, int cPos) {
        // Declare Variables
        final Album album = imageList.get(cPos);

        // attachToRoot is false because the view is added to the pager explicitly below.
        View view = layoutInflater.inflate(R.layout.photogallery_viewpager_item, group, false);

        PhotoView image =  view.findViewById(R.id.ImageView);
        TextView caption_tv = view.findViewById(R.id.caption_tv);
        TextView descr_tv = view.findViewById(R.id.descr_tv);
        final TextView LtoR = view.findViewById(R.id.LtoR);
        ImageButton btn_share = view.findViewById(R.id.btn_share);
        ImageButton btn_dwnd = view.findViewById(R.id.btn_dwnd);
        ImageButton btn_report = view.findViewById(R.id.btn_report);

        caption = album.getCaption();
        gallery_name = album.getGallery_group_name();
        description = album.getDescription();
        url = album.getImageUrl();
        img_id  = album.getId();

        // Glide loads asynchronously into the PhotoView, so the page can appear before the image
        // arrives.
        Glide.with(context).load(url).into(image);

        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // later removes it again.
        group.addView(view);

        // VIEW ALL UI Elements by using view
        activity.setTitle(gallery_name);
        caption_tv.setText(caption);
        descr_tv.setText(description);
        LtoR.setText("<<< swipe >>>");

        // The ad SDK is initialised, and a fresh interstitial is created and requested, for every
        // page the pager instantiates.
        MobileAds.initialize(context, context.getResources().getString(R.string.app_id));
        interstitialAd = new InterstitialAd(context) ;
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // When the user closes the ad, the download for this page's position starts and a new ad
        // is requested for the next tap.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClosed(){
                download_pic(cPos);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // Empty text, or the literal text null in any letter case, hides the view, so no blank or
        // placeholder line is shown.
        if(caption.equalsIgnoreCase("") || caption.equalsIgnoreCase("null")){  caption_tv.setVisibility(View.GONE); }
        if(description.equalsIgnoreCase("") || description.equalsIgnoreCase("null")){  descr_tv.setVisibility(View.GONE); }

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the album by position at click time instead of using the adapter
                // fields, which may belong to another page.
                Album album = imageList.get(cPos);
                String caption = album.getCaption();
                String gallery_name = album.getGallery_group_name();
                String description = album.getDescription();
                final String url = album.getImageUrl();
                String id  = album.getId();

                // The toast shows at once; the share sheet only opens after ShareContent has
                // fetched and saved the image.
                Toast.makeText(context, "Downloading image, please wait...", Toast.LENGTH_LONG).show();

                try {
                    // The fetch runs on AsyncTask's background thread, while the save and the send
                    // run in onPostExecute on the main thread.
                    new ShareContent(context,url,caption,description,gallery_name).execute();
                }catch(Exception e){ e.printStackTrace(); }

            }
        });

        btn_dwnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checking whether app has permission to write in external storage or not
                int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // With permission granted, a loaded ad is shown first and the download begins from
                // onAdClosed; if no ad is ready, the download starts at once.
                if(hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {

                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        download_pic(cPos);
                    }

                }else {

                    // This is true when the user has denied the permission before without choosing
                    // not to be asked again. In that case an explanation dialog comes before the
                    // request; otherwise the system prompt is shown directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(true);
                        builder.setTitle("Permission Necessary");
                        builder.setMessage("Write External Storage permission required to download the file.");
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        activity, new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSIONS_WRITE_EXT_STORAGE
                                );
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(
                                activity, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_WRITE_EXT_STORAGE
                        );
                    }
                }
            }
        });


        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Album album = imageList.get(cPos);
                final String r_caption = album.getCaption();
                final String gallery_name = album.getGallery_group_name();
                final String description = album.getDescription();
                final String url = album.getImageUrl();
                final String r_img_id  = album.getId();

                // Reads the language key from the same preferences file on every tap, defaulting
                // to ML, so a language change takes effect the next time the dialog opens.
                SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                language = settings.getString("language", "ML");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);

                // HI selects the report_hi title and a Hindi message; every other value, including
                // the ML default, gets the Malayalam text.
                if ( language != null && language.equals("HI")) {
                    builder.setTitle(context.getResources().getString(R.string.report_hi));
                    builder.setMessage("यदि आप यहां दी गई चित्र के संबंध में कोई टिप्पणी या सुझाव देना चाहते हैं, तो SEND NOW बटन को टच करें।");
                }else{
                    builder.setTitle("അഭിപ്രായം അറിയിക്കുക");
                    builder.setMessage("ഇവിടെ കൊടുത്തിട്ടുള്ള ചിത്രത്തിനെ സംബന്ധിച്ച് എന്തെങ്കിലും അഭിപ്രായമോ/നിർദ്ദേശമോ അറിയിക്കാൻ ആഗ്രഹിക്കുന്നെങ്കിൽ SEND NOW ബട്ടൺ ടച്ച് ചെയ്യുക.");
                }

                builder.setPositiveButton("Send Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A mailto URI carrying the developer address from resources makes
                        // ACTION_SENDTO offer email apps. The subject carries the caption and the
                        // id: caption Sunset and id 17 give the app name followed by Photo Gallery
                        // Sunset (Image ID : 17).
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",context.getResources().getString(R.string.devlp_mail), null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                context.getResources().getString(R.string.app_name)+" Photo Gallery "+r_caption+" (Image ID : "+r_img_id+")");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Details: ");
                        context.startActivity(Intent.createChooser(emailIntent, "Contact Developer"));
                    }
                });

                builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // Returned as the key that the pager later passes to isViewFromObject and destroyItem.
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; it keeps only the context and the strings
     * it needs. The Boolean result tells onPostExecute whether the fetch succeeded.
     */
    private static class ShareContent extends AsyncTask<Integer, Void, Boolean> {
        String url,title,msg,gallery_name;
        Bitmap bm;
        Context ctx;
        public ShareContent(Context context,String u,String t,String m,String g){
            url = u;
            ctx = context;
            title = t;
            msg = m;
            gallery_name = g;
        }
        @Override
        protected Boolean doInBackground(Integer... Ids) {
            try{
                URL url = new URL(this.url);
                InputStream input = url.openConnection().getInputStream();
                bm = BitmapFactory.decodeStream(input);
                return true;

            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Boolean result) {
            // Nothing is saved or shared when the fetch failed; the user only sees the earlier
            // toast.
            if(!result)
                return;

            // save the bitmap in a file
            File dir = new File(ctx.getExternalCacheDir(), "images");
            dir.mkdirs();
            Random r = new Random();
            // nextInt(10000) gives 0 to 9999, so names run from photo_0.png to photo_9999.png, and
            // a later share that draws the same number writes over the earlier file.
            int randomInt = r.nextInt(10000);
            String filename = "photo_" + randomInt + ".png";
            try {
                FileOutputStream out = new FileOutputStream(dir + "/" + filename);
                // The quality value of 100 has no effect for PNG, which is lossless.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The same path the stream was written to, rebuilt for the share intent.
            String imagePath = dir.getAbsolutePath() + "/" + filename;

            Intent waIntent = new Intent();
            try {
                waIntent.setAction(Intent.ACTION_SEND);

                String boldTitle = "*"+title+"* \n";
                String text;

                // If the caption or description is empty or the text null, a generic line naming
                // the gallery is used; otherwise the caption, wrapped in asterisks on its own
                // line, is followed by the description. Both forms end with the
                // download_app_get_more string.
                if( title.equalsIgnoreCase("") || msg.equalsIgnoreCase("") || title.equalsIgnoreCase("null") || msg.equalsIgnoreCase("null")){
                    text = "Image from photo gallery("+gallery_name+") Swayamsevak App"+ctx.getResources().getString(R.string.download_app_get_more);
                }else{
                    text = boldTitle+""+msg+ctx.getResources().getString(R.string.download_app_get_more);
                }

                waIntent.putExtra(Intent.EXTRA_TEXT,text);
                waIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                waIntent.setType("image/jpeg");
                ctx.startActivity(waIntent);

            } catch (ActivityNotFoundException e) {
                // Raised by startActivity when no installed app handles the intent; only this case
                // is caught here.
                Toast.makeText(ctx, "Sorry, WhatsApp not found", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Takes the extension from the URL, stores it in file_ext as a side effect and maps it to a
     * MIME type. For example, a URL ending in /pic.jpg gives jpg and image/jpeg, while an unknown
     * extension gives a null type.
     */
    private String getMimeFromFileName(String url) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        file_ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = mime.getMimeTypeFromExtension(file_ext);
        return mimeType;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup group, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem added, using the key object it returned.
        group.removeView((ScrollView) object);
    }

    /**
     * Reads the album at the given position and queues its image URL with the system
     * DownloadManager, which downloads in the background and shows a notification while the
     * download runs.
     */
    private void download_pic(int cPos){

        String id,title,url,detail;

        Album album = imageList.get(cPos);
        title = album.getCaption();
        id  = album.getGallery_group_name();
        detail = album.getDescription();
        url = album.getImageUrl();
        // id is reassigned here, so the file name uses the album id, not the group name read
        // above.
        id  = album.getId();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDescription(context.getResources().getString(R.string.app_name)+" App");
        request.setTitle(title);

        //set the type
        request.setMimeType(getMimeFromFileName(url));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The file is saved in the public Downloads folder under the fixed prefix, caption, id and
        // extension; caption Sunset, id 17 and a .jpg URL give a name ending in Sunset_17.jpg.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Swayamsevak_"+title+"_"+id+"."+file_ext);

        // enqueue returns at once; the download itself runs in the system service.
        downloadManager.enqueue(request);

    }

}
