/*
 * Retrofit endpoints for uploading article media as multipart POSTs to paths relative to the
 * client's base URL, with Gson turning each reply into an ApiResponse. One call sends a single
 * file with a type selector, and the other sends an image and an audio file together.
 */
package com.dorvatix.sangham.rachanakal;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileUploadApi {
    /**
     * The unnamed MultipartBody.Part carries its own form name, which Retrofit requires for parts
     * of that type.
     */
    @Multipart
    @POST("api_rachanakal/upload_single_file.php")
    Call<ApiResponse> uploadSingleFile(
            @Part MultipartBody.Part file,
            @Part("file") RequestBody body,

            @Part("article_id") RequestBody articleId,
            @Part("is_published") RequestBody is_published,
            @Part("whatSelected") RequestBody whatSelected
    );

    @Multipart
    @POST("api_rachanakal/upload_multiple_files.php")
    Call<ApiResponse> uploadMultipleFiles(
            @Part MultipartBody.Part imageFile,
            @Part MultipartBody.Part audioFile,
            @Part("article_id") RequestBody articleId,
            @Part("is_published") RequestBody is_published
    );
}
