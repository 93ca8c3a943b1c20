package com.nortadex.ranguniaonline;

import java.util.List;

/** Row of channels in the fullscreen overlay: channel cards without the paid badge. */
public class HorizontalChannelAdapter extends ChannelAdapter {

    public HorizontalChannelAdapter(List<ChannelModel> channels, OnChannelClickListener listener) {
        super(channels, listener, R.layout.item_horizontal_channel);
    }
}
