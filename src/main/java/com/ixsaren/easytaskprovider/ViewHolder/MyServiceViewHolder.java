/*
 * Caches the views of one service row, including a circular image, looked up once by id when the
 * holder is created. An adapter reuses the holder for each row it binds, so values left from a
 * previous row stay until overwritten.
 */
package com.ixsaren.easytaskprovider.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;

public class MyServiceViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout service_detail_layout;
    /**
     * Typed as the project's own circular image view, so the layout must declare that class for
     * this id.
     */
    public CircleImageView user_logo;
    public TextView service_date;
    public TextView service_type;
    public TextView service_price;

    public MyServiceViewHolder(View itemView) {
        super(itemView);

        service_detail_layout = itemView.findViewById(R.id.service_detail_layout);
        user_logo = itemView.findViewById(R.id.user_logo);
        service_date = itemView.findViewById(R.id.service_date);
        service_type = itemView.findViewById(R.id.service_type);
        service_price = itemView.findViewById(R.id.service_price);
    }
}
