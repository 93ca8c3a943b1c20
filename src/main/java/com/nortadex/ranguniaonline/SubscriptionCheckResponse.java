/*
 * Gson model for a subscription check reply: whether the user holds a package, its name, days
 * left, and active devices against the device limit.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.annotations.SerializedName;

public class SubscriptionCheckResponse {
    @SerializedName("success") private boolean success;
    @SerializedName("has_package") private boolean hasPackage;
    @SerializedName("package_name") private String packageName;
    /**
     * When a key is absent from the JSON, the field keeps its Java default (0 or false).
     */
    @SerializedName("days_left") private int daysLeft;
    @SerializedName("max_devices") private int maxDevices;
    @SerializedName("active_devices") private int activeDevices;

    public boolean isSuccess() { return success; }
    public boolean isHasPackage() { return hasPackage; }
    public String getPackageName() { return packageName; }
    public int getDaysLeft() { return daysLeft; }
    public int getMaxDevices() { return maxDevices; }
    public int getActiveDevices() { return activeDevices; }
}
