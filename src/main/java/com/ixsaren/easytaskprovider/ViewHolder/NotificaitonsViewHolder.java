/*
 * Wraps an item view without caching any child, so binding code must look up views in itemView
 * itself.
 */
package com.ixsaren.easytaskprovider.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NotificaitonsViewHolder extends RecyclerView.ViewHolder {
    public NotificaitonsViewHolder(View itemView) {
        super(itemView);
    }
}
