/*
 * Gson model of the mobile-update reply: the server's latest version code and name, a message for
 * the user, whether the update is forced, and where the APK can be downloaded.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.annotations.SerializedName;

public class AppUpdateResponse {
    @SerializedName("version_code") private int versionCode;
    @SerializedName("version_name") private String versionName;
    @SerializedName("update_message") private String updateMessage;
    @SerializedName("force_update") private boolean forceUpdate;
    @SerializedName("apk_url") private String apkUrl;

    public int getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public String getUpdateMessage() { return updateMessage; }
    public boolean isForceUpdate() { return forceUpdate; }
    public String getApkUrl() { return apkUrl; }
}
