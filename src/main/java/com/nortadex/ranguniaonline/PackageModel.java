/*
 * Gson model of one subscription package: the id sent back when buying, the name, the price as a
 * double, the length in days and the number of devices allowed, all shown in PackageActivity's
 * rows.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.annotations.SerializedName;

public class PackageModel {
    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("price") private double price;
    @SerializedName("duration_days") private int durationDays;
    @SerializedName("max_devices") private int maxDevices;

    public int getId() { return id; }
    public String getName() { return name; }
    public double getPrice() { return price; }
    public int getDurationDays() { return durationDays; }
    public int getMaxDevices() { return maxDevices; }
}
