/*
 * Holds the success flag and message that Gson fills from the JSON fields "success" and "message".
 */
package com.dorvatix.sangham.rachanakal;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("success")
    boolean success;

    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
