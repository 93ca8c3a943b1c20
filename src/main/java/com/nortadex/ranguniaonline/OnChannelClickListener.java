/*
 * Callback both channel adapters call with the channel that was tapped.
 */
package com.nortadex.ranguniaonline;

public interface OnChannelClickListener {
    void onChannelClick(ChannelModel channel);
}
