/*
 * Shows each category's name in a RecyclerView row. Taps are reported through
 * OnCategoryClickListener with the category and its current adapter position.
 */
package com.nortadex.ranguniaonline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Row of category names; a tap hands the category and its position to the listener. */
public class HorizontalCategoryAdapter extends RecyclerView.Adapter<HorizontalCategoryAdapter.ViewHolder> {

    /**
     * Receives the tapped category together with its index in the adapter's list.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryModel category, int position);
    }

    private final List<CategoryModel> categories;
    private final OnCategoryClickListener listener;

    public HorizontalCategoryAdapter(List<CategoryModel> categories, OnCategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoryModel category = categories.get(position);
        holder.tvCategoryName.setText(category.getName());
        // The position is read when the tap happens, not when the row is bound, because items can
        // move between binding and the tap.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // NO_POSITION means the holder is no longer bound, for example during a removal, so
            // the tap is dropped instead of indexing the list with -1.
            if (pos != RecyclerView.NO_POSITION) {
                listener.onCategoryClick(categories.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
