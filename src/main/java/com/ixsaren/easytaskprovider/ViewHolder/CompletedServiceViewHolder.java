/*
 * Caches the views of one completed-service row, found by id once so each bind only sets their
 * contents. The holder has no listeners or state of its own.
 */
package com.ixsaren.easytaskprovider.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.R;

public class CompletedServiceViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout details_layout;
    /**
     * Date and year are separate text views, so binding code must split one timestamp across both.
     */
    public TextView date;
    public TextView year;
    public TextView service_type;
    public TextView service_price;

    public CompletedServiceViewHolder(View itemView) {
        super(itemView);

        details_layout = itemView.findViewById(R.id.details_layout);
        date = itemView.findViewById(R.id.date);
        year = itemView.findViewById(R.id.year);
        service_type = itemView.findViewById(R.id.service_type);
        service_price = itemView.findViewById(R.id.service_price);
    }
}
