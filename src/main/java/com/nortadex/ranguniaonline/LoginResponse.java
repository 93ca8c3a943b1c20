/*
 * Gson model of the login and register replies: a success flag, a message and, on success, the
 * token, user id and name that LoginActivity stores through SessionManager.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;
    @SerializedName("token") private String token;
    @SerializedName("user_id") private int userId;
    @SerializedName("name") private String name;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public String getToken() { return token; }
    public int getUserId() { return userId; }
    public String getName() { return name; }
}
