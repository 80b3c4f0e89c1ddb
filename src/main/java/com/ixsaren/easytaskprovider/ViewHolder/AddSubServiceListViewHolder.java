/*
 * Holds the checkbox and label of one sub-service row, found by id once at construction so an
 * adapter can rebind them cheaply when rows are recycled.
 */
package com.ixsaren.easytaskprovider.ViewHolder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.R;

public class AddSubServiceListViewHolder extends RecyclerView.ViewHolder {

    public CheckBox sub_service_checkbox;
    public TextView sub_service_name;

    public AddSubServiceListViewHolder(View itemView) {
        super(itemView);

        // Both lookups need the item layout to define these ids, or the fields stay null.
        sub_service_checkbox = itemView.findViewById(R.id.sub_service_checkbox);
        sub_service_name = itemView.findViewById(R.id.sub_service_name);
    }
}
