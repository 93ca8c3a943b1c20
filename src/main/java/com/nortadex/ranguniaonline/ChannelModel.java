/*
 * Gson model of one channel: display name, logo URL, stream URL, paid flag and watermark settings.
 * Keys missing from the JSON leave Java defaults, so a missing is_paid reads as free and a missing
 * stream_url reads as null.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.annotations.SerializedName;

public class ChannelModel {
    @SerializedName("name") private String name;
    @SerializedName("logo") private String logo;
    @SerializedName("stream_url") private String streamUrl;
    @SerializedName("is_paid") private boolean paid;
    @SerializedName("watermark_logo") private String watermarkLogo;
    @SerializedName("watermark_status") private int watermarkStatus;

    public String getName() { return name; }
    public String getLogo() { return logo; }
    public String getStreamUrl() { return streamUrl; }
    public boolean isPaid() { return paid; }
    public String getWatermarkLogo() { return watermarkLogo; }
    public int getWatermarkStatus() { return watermarkStatus; }
}
