/*
 * A named category and its channel list, as Gson reads them from the categories-with-channels
 * reply. The public constructor also lets app code build categories by hand.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryModel {
    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("channels") private List<ChannelModel> channels;

    public CategoryModel(int id, String name, List<ChannelModel> channels) {
        this.id = id;
        this.name = name;
        this.channels = channels;
    }

    public String getName() { return name; }
    public List<ChannelModel> getChannels() { return channels; }
}
