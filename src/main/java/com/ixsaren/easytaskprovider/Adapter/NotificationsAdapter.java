/*
 * Shows notifications from a list supplied by the caller, with a title, an expiry date and a
 * message on each row. Titles are tinted in a repeating cycle of five colors. The cycle is held in
 * one adapter field that advances on every bind, so the color follows the order of binds and not
 * the list position.
 */
package com.ixsaren.easytaskprovider.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Activity.Notifications;
import com.ixsaren.easytaskprovider.ClassHelper.NotificationHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.ViewHolder.NotificationsViewHolder;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsViewHolder> {

    private Context context;
    private Notifications notifications;
    private ArrayList<NotificationHelper> notificaitonHelperArrayList;
    /**
     * The next color to use, always from 1 to 5; it is shared by all rows and changed by every
     * bind, so a row's color depends on how many binds came before it.
     */
    private int display_color = 1;

    public NotificationsAdapter(Context context, Notifications notifications, ArrayList<NotificationHelper> notificaitonHelperArrayList) {
        this.context = context;
        this.notifications = notifications;
        this.notificaitonHelperArrayList = notificaitonHelperArrayList;
    }

    @NonNull
    @Override
    public NotificationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificaitons_item, parent, false);
        return new NotificationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsViewHolder holder, int position) {

        holder.notification_title.setText(notificaitonHelperArrayList.get(position).getNotification_title());
        holder.expire_date.setText(notificaitonHelperArrayList.get(position).getExpire_date());
        holder.notification_msg.setText(notificaitonHelperArrayList.get(position).getNotification_message());

        // Each branch sets the color for the current value and then advances it: binds one to five
        // get light_green1, light_purple, dark_yellow1, light_red2 and light_blue, and the sixth
        // bind starts again at light_green1.
        if (display_color == 1) {
            display_color = 2;
            holder.notification_title.setTextColor(context.getResources().getColor(R.color.light_green1));
        } else if (display_color == 2) {
            display_color = 3;
            holder.notification_title.setTextColor(context.getResources().getColor(R.color.light_purple));
        } else if (display_color == 3) {
            display_color = 4;
            holder.notification_title.setTextColor(context.getResources().getColor(R.color.dark_yellow1));
        } else if (display_color == 4) {
            display_color = 5;
            holder.notification_title.setTextColor(context.getResources().getColor(R.color.light_red2));
        } else if (display_color == 5) {
            // Value 5 wraps back to 1, which keeps the field within 1 to 5.
            display_color = 1;
            holder.notification_title.setTextColor(context.getResources().getColor(R.color.light_blue));
        }

    }

    @Override
    public int getItemCount() {
        return notificaitonHelperArrayList.size();
    }
}
