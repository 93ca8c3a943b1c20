/*
 * Binds a list of ChannelModel entries to RecyclerView item views. Each bind sets the name, loads
 * the logo through Glide, shows or hides the paid badge and sends taps to the listener. The item
 * layout is a constructor argument, so a subclass can reuse the binding with a different layout.
 * The list is held by reference, so whoever changes it must call the adapter's notify methods.
 */
package com.nortadex.ranguniaonline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/** Channel cards in the main list; paid channels show a badge where the item layout has one. */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private final List<ChannelModel> channels;
    private final OnChannelClickListener listener;
    /**
     * Layout resource inflated for every item; the public constructor fixes it to item_channel,
     * and the protected one lets subclasses choose.
     */
    private final int itemLayout;

    public ChannelAdapter(List<ChannelModel> channels, OnChannelClickListener listener) {
        this(channels, listener, R.layout.item_channel);
    }

    protected ChannelAdapter(List<ChannelModel> channels, OnChannelClickListener listener, int itemLayout) {
        this.channels = channels;
        this.listener = listener;
        this.itemLayout = itemLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChannelModel channel = channels.get(position);
        holder.tvChannelName.setText(channel.getName());
        Glide.with(holder.itemView.getContext()).load(channel.getLogo()).into(holder.ivChannelLogo);
        // findViewById returns null when the inflated layout has no ivPaidBadge, so layouts
        // without a badge skip this step instead of crashing.
        if (holder.ivPaidBadge != null) {
            holder.ivPaidBadge.setVisibility(channel.isPaid() ? View.VISIBLE : View.GONE);
        }
        // The click listener is set again on every bind, because a recycled holder would otherwise
        // still report the channel it showed before.
        holder.itemView.setOnClickListener(v -> listener.onChannelClick(channel));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivChannelLogo, ivPaidBadge;
        TextView tvChannelName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivChannelLogo = itemView.findViewById(R.id.ivChannelLogo);
            ivPaidBadge = itemView.findViewById(R.id.ivPaidBadge);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
        }
    }
}
