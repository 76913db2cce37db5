/*
 * Lets a user attach an image, an audio file or both to an existing article, named by the
 * "article_id" intent extra, and then publish it or save it as a draft. Picked files arrive
 * through onActivityResult, which records their local paths, their sizes in kilobytes and the
 * selection flags; buildSizeMessage then checks the sizes and hides or shows the publish and draft
 * buttons. onClick picks one of four routes from the two flags: a Retrofit multipart upload of one
 * file, a multipart upload of both files, or a Volley POST that only sets the published flag. Each
 * successful route clears the saved draft preferences and opens RachanakalActivity. Media already
 * on the server, named by the "image" and "audio" extras, can be previewed and deleted, after
 * which the activity recreates itself.
 */
package com.dorvatix.sangham.rachanakal;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import app.data.VolleyManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class ActivityFileUpload extends AppCompatActivity implements View.OnClickListener{
    public Button publishButton,draftButton,imageButton,audioButton,resetButton;
    public ImageView previewImage;
    TextView audioNameView, deleteImageView,deleteAudioView,progressMessage, fileInfoView;
    /**
     * imagePath and audioPath are local file paths set in onActivityResult and read by the upload
     * methods. articleTitle and articleId come from the launching intent, and articleId goes into
     * the upload requests, the delete request and the status update.
     */
    public String imagePath,audioPath,articleTitle,articleId;
    boolean hasUploadedImage;
    RelativeLayout progressLayout;
    public ProgressBar imageProgressBar;
    /**
     * Sizes of the picked image and audio in whole kilobytes (bytes / 1024, rounded down). They
     * are kept as fields so buildSizeMessage can check their sum after either one changes.
     */
    private int imageSizeKb=0;
    private int audioSizeKb=0;
    /**
     * These flags are set only when a pick succeeds, and onClick reads the pair to choose the
     * upload route. A new instance from recreate() starts with both false, which is how reset and
     * pull-to-refresh drop a selection.
     */
    public boolean imageSelected, audioSelected;
    private Activity activity;
    public Context appContext;
    public SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void attachBaseContext(Context newBase) {
        // The locale is applied here, before the activity's resources are resolved. The base
        // context is wrapped with the language saved under "language" in "MyPrefsFile", or "en"
        // when none is saved.
        String language = newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("language", "en");
        Context context = static_methods.createLocaleContext(newBase, language);
        super.attachBaseContext(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language = static_methods.getPref(this, "language", "en").toLowerCase();
        static_methods.createLocaleContext(this, language);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        appContext=this;
        activity=this;

        progressLayout=findViewById(R.id.rl_progressBar);
        progressLayout.getBackground().setAlpha(0); //0=transparent to 255=Opaque

        publishButton=findViewById(R.id.btn_publish);
        draftButton=findViewById(R.id.btn_draft);
        imageButton=findViewById(R.id.btn_image);
        audioButton=findViewById(R.id.btn_audio);

        previewImage=findViewById(R.id.preview);
        audioNameView=findViewById(R.id.filename2);
        imageProgressBar=findViewById(R.id.progressBar);

        progressMessage=findViewById(R.id.pb_msg);

        deleteImageView=findViewById(R.id.tv_del_image);
        deleteAudioView=findViewById(R.id.tv_del_audio);

        fileInfoView=findViewById(R.id.tv_file_info);
        resetButton=findViewById(R.id.btn_reset);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_afu);

        publishButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        deleteAudioView.setOnClickListener(this);
        resetButton.setOnClickListener(this);


        // Pulling to refresh rebuilds the activity from the same intent, so local picks are
        // dropped and the server-side media from the extras are shown again.
        swipeRefreshLayout.setOnRefreshListener(this::recreate);


        // The title, id and existing media all come from the launching intent's extras; nothing on
        // this screen is loaded from the server except the preview image.
        if ((getIntent().getExtras()!=null)){
            articleTitle=getIntent().getExtras().getString("str_title");
            articleId=getIntent().getExtras().getString("article_id");
            setTitle(articleTitle);

            if (getIntent().getExtras().getString("image")!=null && getIntent().getExtras().getString("image").length()>4){ //if it's not null or do not contain just "null"
                hasUploadedImage=true;
                // loadImagePreview resolves this stored relative path against the server's base
                // URL.
                loadImagePreview(getIntent().getExtras().getString("image"));
                deleteImageView.setVisibility(View.VISIBLE);
            }
            if (getIntent().getExtras().getString("audio")!=null && getIntent().getExtras().getString("audio").length()>4){ //if it's not null or do not contain just "null"
                String str=getIntent().getExtras().getString("audio");
                String fileName = str.substring(str.lastIndexOf('/')+1); //get last part of path.. ie. file name.
                // The label is an ellipsis, then the article title, then the last path segment.
                // For a value with no '/', lastIndexOf returns -1, so the substring starts at 0
                // and keeps the whole string.
                fileName="…"+articleTitle+fileName;
                audioNameView.setText(Html.fromHtml("<b><font color='blue'>Uploaded audio: </font><u><i>"+fileName+"<i></u></b>"));
                audioNameView.setBackgroundColor(getResources().getColor(R.color.veryLightGreen));
                deleteAudioView.setVisibility(View.VISIBLE);
            }
        }

        //for Android system back button
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //handle back navigation
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(ActivityFileUpload.this,callback);
        //end Android system back button
    }




    @Override
    public boolean onSupportNavigateUp() {
        // Sending Up through the dispatcher reaches the callback registered in onCreate, so Up and
        // system back both end in finish().
        getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View view) {
        // Publish and draft share one decision table on imageSelected and audioSelected: image
        // only, audio only, neither, or both. The string "1" means publish and "0" means draft,
        // and it is passed to the server as the publish flag.
        switch (view.getId()){
            case R.id.btn_publish:
                if (imageSelected && !audioSelected) {
                    //upload image
                    uploadSingleFile(imagePath,"1","Image");
                }
                else if (!imageSelected && audioSelected) {
                    //upload audio
                    uploadAudio("1");
                }
                else if (!imageSelected && !audioSelected)
                    //no image or audio to upload
                    publishArticle();
                else
                   //upload both image and audio
                    uploadImageAndAudio("1");
                break;
            case R.id.btn_draft:
                if (imageSelected && !audioSelected) {
                    //upload image
                    uploadSingleFile(imagePath,"0","Image");
                }
                else if (!imageSelected && audioSelected) {
                    //upload audio
                    uploadAudio("0");
                }
                else if (!imageSelected && !audioSelected)
                    //no image or audio to upload
                    updateArticleStatus("0");
                else
                    //upload both image and audio file
                    uploadImageAndAudio("0");
                break;
            case R.id.btn_image:
                // Above API 30 the picker opens without asking for READ_EXTERNAL_STORAGE. At API
                // 30 and below the permission is checked first; if it is missing, the system
                // request dialog appears and this tap opens no picker. Request code 0 marks an
                // image result in onActivityResult.
                if (Build.VERSION.SDK_INT>30){
                    Intent pickImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickImage, 0);
                }
                else{
                    boolean isGranted=check_read_permission(appContext,activity);
                    if (isGranted){
                        Intent pickImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickImage, 0);
                    }
                }
                break;
            case R.id.btn_audio:
                if (Build.VERSION.SDK_INT>30){
                    Intent pickAudio = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    // Request code 1 routes the result to the audio branch of onActivityResult.
                    startActivityForResult(pickAudio, 1);
                }
                else{
                    boolean isGranted=check_read_permission(appContext,activity);
                    if (isGranted) {
                        Intent pickAudio = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickAudio, 1);
                    }
                }
                break;
            case R.id.tv_del_image:
                // The server decides what to delete from "delete_what", and the text of its reply
                // decides whether the screen reloads.
                deleteMedia("delete_image", articleId);
                break;
            case R.id.tv_del_audio:
                deleteMedia("delete_audio", articleId);
                break;
            case R.id.btn_reset:
                // recreate() keeps the intent but builds a new instance, so the picked paths,
                // sizes and flags all return to their defaults.
                recreate();
                break;
        }
    }



    //Permission check.....
    public static boolean check_read_permission(Context context,Activity activity){
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        int readPermission = context.checkSelfPermission(permission);
        if(readPermission!=PackageManager.PERMISSION_GRANTED){
            String[] permissionArray = {permission};
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissionArray,333); //read storage access program have unique code
            return false;
        }else {
            return true;
        }
    }


    /**
     * Starts a square 1:1 crop to 256 x 256 pixels and asks for the bitmap back in the result. It
     * uses request code 0, the same as the image picker, so the crop result goes through the image
     * branch of onActivityResult. When no app handles the crop action, the exception is swallowed
     * and nothing happens.
     */
    private void cropImage(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties here
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 0);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
        }
    }


    /**
     * Posts the delete request through the shared Volley queue. The progress overlay stays visible
     * until the server answers or the request fails.
     */
    private void deleteMedia(final String items,final String article_id) {
        // Show the progress layout with message
        progressMessage.setText(getResources().getString(R.string.please_wait));
        progressLayout.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(
                1, // POST
                static_methods.getApiUrl(appContext) + "api_rachanakal/delete_this_item.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressLayout.setVisibility(View.GONE); // Hide progress once the server responds.
                        Toast.makeText(appContext, response.trim(), Toast.LENGTH_SHORT).show();  //message from server side code.
                        // The match is done on the lower-cased reply text. The extra is removed
                        // before recreate() because the recreated activity reads the same intent
                        // and would otherwise show the deleted media again. A reply containing
                        // neither phrase only produces the toast and leaves the screen as it is.
                        if (response.toLowerCase().contains("image deleted") && getIntent()!=null) {
                            getIntent().removeExtra("image");
                            recreate();
                        } else if (response.toLowerCase().contains("audio deleted") && getIntent()!=null) {
                            getIntent().removeExtra("audio");
                            recreate();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressLayout.setVisibility(View.GONE);// Hide progress if error occurs.
                        static_methods.showToast(appContext, error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("delete_what", items);
                params.put("article_id", article_id);
                return params;
            }
        };
        VolleyManager2.getInstance(appContext).addToRequestQueue(request);
    }


    /**
     * Resolves a MediaStore content URI to a file path through the DATA column of the first row. A
     * null cursor falls back to the URI's own path. If the column is absent, the index is -1,
     * getString throws, and onActivityResult's outer catch shows the message.
     */
    private String getRealPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String s = cursor.getString(idx);
        cursor.close();
        return s;
    }

    /**
     * Hiding both buttons is what stops an oversize upload; only showFileInfoValid brings them
     * back.
     */
    private void showFileInfoError(){
        // Red highlight for error info.
        fileInfoView.setTextColor(getResources().getColor(R.color.colorRed));
        fileInfoView.setTypeface(null, Typeface.BOLD);
        //hide publish/draft buttons
        publishButton.setVisibility(View.GONE);
        draftButton.setVisibility(View.GONE);
    }
    private void showFileInfoValid(){
        // green highlight for valid info.
        fileInfoView.setTextColor(getResources().getColor(R.color.Green));
        //publish/draft buttons enable/show
        publishButton.setVisibility(View.VISIBLE);
        draftButton.setVisibility(View.VISIBLE);
    }
    /**
     * Converts the kilobyte fields to whole megabytes with integer division, so values round down.
     * Audio over 8 MB hides the buttons; a combined size over 2 MB still allows upload but returns
     * an advisory message; otherwise the message is empty. For example, 9300 KB of audio gives 9
     * MB and the error, while 2500 KB of image plus 600 KB of audio gives 3100 / 1024 = 3 MB and
     * the advisory, and 3000 KB in total gives exactly 2 and no message.
     */
    private String buildSizeMessage(){
           int totalSize=(imageSizeKb+audioSizeKb)/1024;//image+audio.....size is in given in MB
           int audioSize=audioSizeKb/ 1024;

           if (audioSize>8) { //audio alone is over allowed size
               showFileInfoError();
               return getResources().getString(R.string.audio_file_size) + audioSize + " MB. \n" + getResources().getString(R.string.select_smaller_audio);
           }
           else if (totalSize>2) { //Total size is over allowed size
               showFileInfoValid();
               return getResources().getString(R.string.total_file_size)+totalSize+" MB.\n"+getResources().getString(R.string.file_info_msg);
           }
           else
               //information or validation message about the file size
               showFileInfoValid();
           return "";
    }
    private void openRachanakalList(){
        Intent intent = new Intent(this, RachanakalActivity.class);
        // clear the activities above the list from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * file_type, either "Image" or "Audio", decides whether the file is recompressed and is also
     * sent to the server as a form field.
     */
    private void uploadSingleFile(String file_path, String publish, String file_type) {
        // activate the progress bar
        publishButton.setEnabled(false);
        draftButton.setEnabled(false);
        progressMessage.setText(getResources().getString(R.string.uploading_file_please_wait));
        progressLayout.setVisibility(View.VISIBLE);

        File file = new File(file_path);
        // reduce the file size
        if (file_type.equals("Image")){
            try {
                Bitmap src = BitmapFactory.decodeFile(file.getPath());
                src.compress(Bitmap.CompressFormat.JPEG,60,new FileOutputStream(file));// the last parameter determine the quality factor.
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        RequestBody File = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), File);
        RequestBody fileName = RequestBody.create(MediaType.parse("text/plain"), file.getName());

        RequestBody ArticleId = RequestBody.create(MediaType.parse("multipart/form-data"), articleId);
        RequestBody Publish = RequestBody.create(MediaType.parse("multipart/form-data"), publish);
        RequestBody FileType = RequestBody.create(MediaType.parse("multipart/form-data"),file_type);

        //call the request defined in the api interface
        FileUploadApi fileUploadApi=RetrofitClient.getRetrofit(appContext).create(FileUploadApi.class);
        Call<ApiResponse> call =  fileUploadApi.uploadSingleFile(filePart, fileName, ArticleId, Publish,FileType);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Retrofit's body() is null for a non-success HTTP status or an empty body; in
                // that case this callback only hides the progress overlay.
                ApiResponse messageResponse = response.body();
                if(messageResponse!=null){
                    if (messageResponse.isSuccess()){//success message
                        Toast.makeText(getApplicationContext(), messageResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        clearDraftAndOpenList();
                    }
                    else {//response failed..
                            // Building an Alert Dialog...
                            static_methods.showTwoButtonDialog(appContext,"Failed to upload!",messageResponse.getMessage(),"Okay","","");
                            publishButton.setEnabled(true);
                            draftButton.setEnabled(true);
                    }
                }

                progressLayout.setVisibility(View.GONE); //hide progress layout
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A Retrofit Call can run only once, so retry() enqueues a clone with this same
                // callback. At most three retries are made, counted in retryCount, before the
                // failure dialog appears.
                int maxRetries = 3;
                if (retryCount < maxRetries){
                    retryCount++;
                    Snackbar.make(imageButton,"Large file? \uD83E\uDD14 \nRetrying upload... ("+retryCount+" out of 3)", Toast.LENGTH_SHORT).show();
                    retry(call);
                }
                else {
                    call.cancel();
                    progressLayout.setVisibility(View.GONE); //hide progress layout
                    static_methods.showTwoButtonDialog(appContext, "Failed to upload!", "Internet connection seems to be bad or the file is corrupted. Please try again or you can publish it without attachments.", "Okay", "", "");
                }
                //Failed...enable buttons
                publishButton.setEnabled(true);
                draftButton.setEnabled(true);
            }
            private void retry(Call<ApiResponse> call) {
                // Retry the API call
                call.clone().enqueue(this);
            }
        });
    }

    /**
     * Shared by the retry logic of both upload methods and increased on each retry; a new instance
     * made by recreate() starts it at zero.
     */
    private int retryCount = 0;
    /**
     * Sends both picked files in one multipart request, the image under "file1" and the audio
     * under "file2". Only the image is recompressed, as in uploadSingleFile, and success, failure
     * and retries are handled the same way.
     */
    private void uploadImageAndAudio(String publish){

        publishButton.setEnabled(false);
        draftButton.setEnabled(false);

        progressLayout.setVisibility(View.VISIBLE);
        progressMessage.setText(getResources().getString(R.string.uploading_files_please_wait));

        File file1 = new File(imagePath);
        File file2 = new File(audioPath);

        // reduce the image file size
        try {
            Bitmap src = BitmapFactory.decodeFile(file1.getPath());
            src.compress(Bitmap.CompressFormat.JPEG,60,new FileOutputStream(file1));// the last parameter determine the quality factor.
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Create RequestBody
        RequestBody File1 = RequestBody.create(MediaType.parse("*/*"), file1);
        RequestBody File2 = RequestBody.create(MediaType.parse("*/*"), file2);

        // Create multipart data
        MultipartBody.Part filePart1 =
                MultipartBody.Part.createFormData("file1", file1.getName(), File1);
        MultipartBody.Part filePart2 =
                MultipartBody.Part.createFormData("file2", file2.getName(), File2);

        RequestBody ArticleId = RequestBody.create(MediaType.parse("multipart/form-data"), articleId);
        RequestBody Publish = RequestBody.create(MediaType.parse("multipart/form-data"), publish);

        //call the request defined in the api interface
        FileUploadApi fileUploadApi=RetrofitClient.getRetrofit(appContext).create(FileUploadApi.class);

        Call<ApiResponse> call =  fileUploadApi.uploadMultipleFiles(filePart1, filePart2, ArticleId, Publish);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse messageResponse = response.body();
                if(messageResponse!=null){
                    if (messageResponse.isSuccess()){//success message
                        Toast.makeText(getApplicationContext(), messageResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        clearDraftAndOpenList();
                    }
                    else { //response failed..
                        // Building an Alert Dialog...
                        static_methods.showTwoButtonDialog(appContext, "Failed to upload!", messageResponse.getMessage(), "Okay", "", "");
                        publishButton.setEnabled(true);
                        draftButton.setEnabled(true);
                    }
                }
                progressLayout.setVisibility(View.GONE); //hide progress layout
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                int maxRetries = 3;
                if (retryCount < maxRetries){
                    retryCount++;
                    Snackbar.make(imageButton,"Large file? \uD83E\uDD14 \nRetrying upload... ("+retryCount+" out of 3)", Toast.LENGTH_SHORT).show();
                    retry(call);
                }
                else {
                    call.cancel();
                    progressLayout.setVisibility(View.GONE); //hide progress layout
                    static_methods.showTwoButtonDialog(appContext,"Failed to upload!","Internet connection seems to be bad. Please try again later or publish the article without attachments.","Okay","","");
                }
                //Failed...enable buttons
                publishButton.setEnabled(true);
                draftButton.setEnabled(true);
            }
            private void retry(Call<ApiResponse> call) {
                // Retry the API call
                call.clone().enqueue(this);
            }
        });
    }

    /**
     * Audio takes the single-file route with type "Audio", which skips recompression.
     */
    private void uploadAudio(String publish) {
        uploadSingleFile(audioPath, publish, "Audio");
    }

    private void publishArticle() {
        updateArticleStatus("1");
    }



    /**
     * Sets only the published flag and sends no files. Any reply counts as success: its text is
     * shown but not checked before the draft is cleared and the list opened.
     */
    private void updateArticleStatus(String status){
        Request request= new StringRequest(
                1, // POST
                static_methods.getApiUrl(appContext) + "api_rachanakal/update_master_data_without_files.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(appContext, response.trim(), Toast.LENGTH_SHORT).show();
                        clearDraftAndOpenList();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // errors are ignored here
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("auth", "YOUR_AUTH_KEY");
                params.put("article_id", articleId);
                params.put("is_published", status);
                return params;
            }
        };

        // Volley adds timeout × multiplier to the timeout on each retry, so the single retry
        // allows 10 + 10 = 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,  // timeout in ms (10 seconds)
                1,          // retry count
                1           // backoff multiplier
        ));

        VolleyManager2.getInstance(appContext).addToRequestQueue(request);
    }

    /**
     * Saving blank values for title, content and hashtag clears any draft kept before this screen.
     * Each successful upload or status update calls this.
     */
    private void clearDraftAndOpenList() {
        //clear Shared Preference for submit stage if it was saved there
        static_methods.savePref(appContext,"title","");
        static_methods.savePref(appContext,"content","");
        static_methods.savePref(appContext,"hashtag","");
        //now open the rachanakal list to show.
        openRachanakalList();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Request code 2 passes a picked image to cropImage, and the crop's own result then
            // returns under code 0.
            if (requestCode==2 && resultCode == RESULT_OK){
                //User had pick an image.
                Uri dat = data.getData();
                cropImage(dat);
            }
            else if (requestCode==0 && resultCode == RESULT_OK && data!=null){
                Uri imageUri = data.getData();
                // imagePath must be a real file path, because both the size check and the upload
                // open it with java.io.File.
                imagePath = getRealPathFromUri(imageUri);
                previewImage.setImageURI(imageUri);
                imageSelected=true;

                try {
                    File file=new File(imagePath);
                    // file.length() is in bytes, so dividing by 1024 gives kilobytes; for example,
                    // 2,600,000 bytes becomes 2539 KB. A failure here is ignored and leaves the
                    // size text unchanged.
                    imageSizeKb=Integer.parseInt(String.valueOf(file.length()/1024));//In KB
                    fileInfoView.setText(buildSizeMessage());
                    fileInfoView.setVisibility(View.VISIBLE);
                }
                catch (Exception ignored){  }

                resetButton.setVisibility(View.VISIBLE);
            }
            else if (requestCode==1 && resultCode == RESULT_OK && data!=null) {
                Uri audio = data.getData();
                // A content:// URI has no file path, so the picked audio's bytes are copied to a
                // cache file under its display name, and that file is uploaded.
                Cursor cursor = getContentResolver().query(audio, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                // Falls back to "audio" when the provider returns no row. A later pick with the
                // same display name overwrites the earlier cache copy.
                String audioName = "audio";
                if (cursor != null) {
                    if (cursor.moveToFirst()) audioName = cursor.getString(0);
                    cursor.close();
                }
                File audioCopy = new File(getCacheDir(), audioName);
                try (InputStream in = getContentResolver().openInputStream(audio); OutputStream out = new FileOutputStream(audioCopy)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read() returns -1 at the end of the stream. The
                    // try-with-resources closes both streams even when the copy throws.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                audioPath = audioCopy.getPath();
                // The label shows the path of the cache copy, not the original name of the picked
                // item.
                audioNameView.setText(Html.fromHtml("<b><font color='blue'>Audio selected: </font><u><i>"+audioPath+"<i></u></b>"));
                audioNameView.setBackgroundColor(getResources().getColor(R.color.veryLightGreen));
                audioSelected=true;

                try {
                    File file=new File(audioPath);
                    audioSizeKb=Integer.parseInt(String.valueOf(file.length()/1024));//In KB
                    fileInfoView.setText(buildSizeMessage());
                    fileInfoView.setVisibility(View.VISIBLE);
                }
                catch (Exception ignored){  }

                resetButton.setVisibility(View.VISIBLE);
            }
            else {
                // Any cancelled pick or unknown request code lands here. The reset button is
                // hidden when either path is still empty, so it stays visible only once both an
                // image and an audio have been picked.
                Toast.makeText(ActivityFileUpload.this,"You haven't picked any file!", Toast.LENGTH_LONG).show();
                if (imagePath==null||imagePath.equals("")||audioPath==null||audioPath.equals("")){
                    resetButton.setVisibility(View.GONE);
                }
            }

        }
        catch (Exception error){
            // Failures from the path lookup or the copy reach this catch, which shows the
            // exception's message and hides reset while keeping the flags from earlier picks.
            Toast.makeText(ActivityFileUpload.this, error.getMessage(), Toast.LENGTH_LONG).show();
            resetButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an image already stored on the server by appending its stored relative path to the
     * base URL. It does nothing once a local image is picked, or when the value is the literal
     * text "null".
     */
    private void loadImagePreview(final String imagePath){
        //load the preview image using Glide
        if (!imageSelected && !imagePath.equalsIgnoreCase("null")) {
            imageProgressBar.setVisibility(View.VISIBLE); // Show ProgressBar

            String fullImageUrl = static_methods.getBaseUrl(appContext) + imagePath;

            // Load with Glide
            Glide.with(this)
                    .load(fullImageUrl)
                    .thumbnail(Glide.with(appContext).load(fullImageUrl).override(18)) // Width & Height of thumbnail
                    .error(R.drawable.ic_upload_image) // Image shown if loading fails
                    .listener(new RequestListener<Drawable>() {    // Show progressbar while loading the image
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Hide ProgressBar
                            imageProgressBar.setVisibility(View.GONE);
                            return false;  // Return false to allow Glide to display error image if loading fails
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Hide ProgressBar
                            imageProgressBar.setVisibility(View.GONE);
                            return false;  // Return false to allow Glide to display the image
                        }

                    })
                    .skipMemoryCache(true) // Skip caching in memory
                    .diskCacheStrategy(DiskCacheStrategy.NONE)  // Do not cache the image on disk
                    .transition(DrawableTransitionOptions.withCrossFade()) // Smooth transition
                    .placeholder(R.drawable.ic_upload_image) // Placeholder image while loading
                    .into(previewImage); //load image imageview
        }
    }
}
