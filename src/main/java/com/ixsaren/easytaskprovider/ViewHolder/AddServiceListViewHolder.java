/*
 * Caches the child views of one service row so a RecyclerView adapter can fill them on each bind
 * without searching the view tree again. The constructor finds each view by id once. Views include
 * an editable price field and a nested list, so a row can host its own adapter. findViewById
 * returns null for any id the inflated layout lacks.
 */
package com.ixsaren.easytaskprovider.ViewHolder;

import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.R;

public class AddServiceListViewHolder extends RecyclerView.ViewHolder {

    public ImageView expand;
    public CheckBox service_checkbox;
    public TextView service_name;
    public EditText service_price;
    /**
     * The nested list has no layout manager or adapter here; binding code must attach both.
     */
    public RecyclerView recycler_sub_services_list;
    /** The price watcher of the last bind, removed at the next one. */
    public TextWatcher price_watcher;

    public AddServiceListViewHolder(View itemView) {
        super(itemView);

        expand = itemView.findViewById(R.id.expand);
        service_checkbox = itemView.findViewById(R.id.service_checkbox);
        service_name = itemView.findViewById(R.id.service_name);
        service_price = itemView.findViewById(R.id.service_price);
        recycler_sub_services_list = itemView.findViewById(R.id.recycler_sub_services_list);
    }
}
