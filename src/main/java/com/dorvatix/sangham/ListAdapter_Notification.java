/*
 * Shows notification rows from items_noti entries, each with a title, a message and a server image
 * loaded through Volley's NetworkImageView, and lets shareable entries be sent as image plus text.
 * getView builds the image URL from the base_url and dir_url saved in MyPrefsFile plus the entry
 * id. Tapping share starts a ShareContent task, which downloads the image off the main thread,
 * writes it as a PNG in the external cache and hands it to package com.whatsapp.
 */
package com.dorvatix.sangham;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class ListAdapter_Notification extends BaseAdapter {
    private NotiLoadMoreActivity mContext;
    private ArrayList mItemList;
    /**
     * This image URL prefix is shared by all rows. It is rebuilt in each getView call when
     * base_url is stored, and otherwise keeps its value from an earlier call.
     */
    private String img_url;

    private final static int PERMISSIONS_EXT_STORAGE = 999;


    public ListAdapter_Notification(NotiLoadMoreActivity c, ArrayList<items_noti> target) {
        mContext = c;
        mItemList = target;

    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View grid;

        grid = View.inflate(mContext,R.layout.notification_items,null);

        TextView tvSubhashitham = (TextView) grid.findViewById(R.id.tv_subhashitham);
        TextView tvDate = (TextView) grid.findViewById(R.id.tv_date);
        ImageView share_btn = (ImageView) grid.findViewById(R.id.img_share);
        NetworkImageView img = (NetworkImageView) grid.findViewById(R.id.img_noti);
        items_noti it = (items_noti) getItem(position);

        SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String restoredBaseUrl = prefs.getString("base_url", null);
        String restoredDirUrl = prefs.getString("dir_url", null);
        if (restoredBaseUrl != null){
            // For example, base_url B and dir_url D give B + D + "get_noti_img.php?id=", and the
            // entry id is appended to that below.
            img_url = restoredBaseUrl+restoredDirUrl+"get_noti_img.php?id=";
        }

        final String aImg_url = img_url+it.getId();

        // The more drawable is shown until the network image arrives.
        img.setDefaultImageResId(R.drawable.more);
        img.setImageUrl(aImg_url, CustomVolleyRequestQueue.getInstance(mContext).getImageLoader());

        tvDate.setText(String.valueOf(it.getMessage()));
        tvSubhashitham.setText(it.getTitle());

        // Only an is_shareable of 0 hides the share icon; any other value leaves it visible.
        if (it.getIs_shareable() == 0){
            share_btn.setVisibility(View.GONE);
        }

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "Preparing to Share", Toast.LENGTH_SHORT).show();
                // Each tap starts a new task that carries this row's full image URL, title and
                // message.
                new ListAdapter_Notification.ShareContent(mContext,aImg_url,it.getTitle(),it.getMessage()).execute();
            }
        });


        return grid;
    }

    /**
     * This is a static nested class, so it holds no adapter reference. The decoded bitmap passes
     * from the background step to onPostExecute through the bm field.
     */
    private static class ShareContent extends AsyncTask<Integer, Void, Boolean>
    {
        Bitmap bm;
        String url;
        Context ctx;
        String title;
        String msg;

        public ShareContent(Context ctx, String img_url, String title, String msg){
            this.url = img_url;
            this.ctx = ctx;
            this.title = title;
            this.msg = msg;
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            boolean mIsSuccess = false;

            // Any exception while opening or reading the URL is logged and the method returns
            // false, and on false onPostExecute does nothing.
            try {
                URL input = new URL(url);
                URLConnection connection = input.openConnection();
                InputStream input_2 = connection.getInputStream();
                bm = BitmapFactory.decodeStream(input_2);

                mIsSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIsSuccess;
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Boolean booleanResult) {
            if (booleanResult == true){

                File mBaseDir = new File(ctx.getExternalCacheDir(), "images");           //folder for storing image from url
                mBaseDir.mkdirs();

                // nextInt(10000) picks 0 to 9999, so names run from riants_0.png to
                // riants_9999.png, and a repeated number overwrites the earlier file in the images
                // folder.
                Random rand = new Random();
                int no = rand.nextInt(10000);

                String stFName = "riants_"+no+".png";

                File file1 = new File(mBaseDir, stFName);
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(file1 + "");            //creating image file
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String imgFileName = mBaseDir.getAbsolutePath()+"/"+stFName;

                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                String text = "*"+title+"* :\n";


                // The title is wrapped in asterisks on its own line, followed by the message and
                // then the download_app string resource.
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, text+msg+ctx.getResources().getString(R.string.download_app));
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgFileName));
                whatsappIntent.setType("image/jpeg");
                // If no activity in package com.whatsapp accepts the intent, the
                // ActivityNotFoundException is caught and a toast is shown instead.
                try{
                    ctx.startActivity(whatsappIntent);
                }catch (android.content.ActivityNotFoundException ex){
                    Toast.makeText(ctx,"Sorry, WhatsApp not found",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
