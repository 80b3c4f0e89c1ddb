/*
 * Caches the title, expiry date and message text views of one notification row, each found once by
 * id. An adapter overwrites their text on every bind because recycled rows keep old values.
 */
package com.ixsaren.easytaskprovider.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.R;

public class NotificationsViewHolder extends RecyclerView.ViewHolder {

    public TextView notification_title;
    public TextView expire_date;
    public TextView notification_msg;

    public NotificationsViewHolder(View itemView) {
        super(itemView);

        notification_title = itemView.findViewById(R.id.notification_title);
        expire_date = itemView.findViewById(R.id.expire_date);
        notification_msg = itemView.findViewById(R.id.notification_msg);
    }
}
