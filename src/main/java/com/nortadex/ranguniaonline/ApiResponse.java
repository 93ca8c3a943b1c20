/*
 * Gson reads the success flag, message and category list into these fields; the categories, logout
 * and change-password calls all decode into this shape.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse {
    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;
    @SerializedName("data") private List<CategoryModel> data;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public List<CategoryModel> getData() { return data; }
}
