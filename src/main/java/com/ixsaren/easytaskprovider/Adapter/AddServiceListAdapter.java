/*
 * Shows one row per entry of the shared GlobalData.ServicesList, each with a name, a checkbox, a
 * price field, an expand button and a nested list of that entry's sub-services. Rows only read the
 * shared list. Each edit the user makes to the price, the checked state or the expand toggle is
 * handed to the ServiceList fragment together with the row position. Each bind builds a new
 * AddSubServiceListAdapter for the row, so the nested list reads the sub-services at the same
 * position the outer row was bound to.
 */
package com.ixsaren.easytaskprovider.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Fragment.ServiceList;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.ViewHolder.AddServiceListViewHolder;

public class AddServiceListAdapter extends RecyclerView.Adapter<AddServiceListViewHolder> {

    Context context;
    /**
     * Receives every user change from the rows; nothing in this adapter writes to GlobalData
     * itself.
     */
    ServiceList serviceList;

    public AddServiceListAdapter(Context context, ServiceList serviceList) {
        this.context = context;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public AddServiceListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_services_item, parent, false);
        return new AddServiceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AddServiceListViewHolder holder, final int position) {

        // The expand flag picks either the minus icon with the nested list shown, or the plus icon
        // with the nested list removed from layout.
        if (GlobalData.ServicesList.get(position).getIf_expand()) {
            holder.expand.setBackgroundResource(R.drawable.ic_minus);
            holder.recycler_sub_services_list.setVisibility(View.VISIBLE);
        } else {
            holder.expand.setBackgroundResource(R.drawable.ic_plus);
            holder.recycler_sub_services_list.setVisibility(View.GONE);
        }

        // The price is filled in before this bind's watcher is added, so restoring it does not
        // report back through that watcher, and the previous bind's watcher is removed first.
        holder.service_price.removeTextChangedListener(holder.price_watcher);
        holder.service_price.setText(GlobalData.ServicesList.get(position).getPrice());

        holder.service_price.addTextChangedListener(holder.price_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including each typed character, and passes the whole
                // current text with the position captured at bind time.
                serviceList.SetSerivcePrice(position, s.toString());
            }
        });

        // The checked state is restored before this bind's listener is attached below, with the
        // previous bind's listener removed first.
        holder.service_checkbox.setOnCheckedChangeListener(null);
        holder.service_checkbox.setChecked(GlobalData.ServicesList.get(position).getIf_checked());

        // A checked service with an empty price gets the white background, which marks the field
        // as still to be filled; every other case, including any unchecked row, gets the gray
        // background.
        if (GlobalData.ServicesList.get(position).getIf_checked() && GlobalData.ServicesList.get(position).getPrice().equalsIgnoreCase("")) {
            holder.service_price.setBackgroundResource(R.drawable.corner_redius_5dp_shape_light_white);
        } else {
            holder.service_price.setBackgroundResource(R.drawable.corner_redius_5dp_shape_light_gray);
        }

        holder.service_name.setText(GlobalData.ServicesList.get(position).getService_name());

        holder.service_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serviceList.SetSerivceChecked(position, isChecked);

            }
        });

        holder.expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the negation of the stored flag, so each tap toggles it; this handler
                // changes no view itself, and the icon follows the stored flag the next time the
                // row is bound.
                serviceList.SetSerivceExpand(position, !GlobalData.ServicesList.get(position).getIf_expand());

            }
        });

        holder.recycler_sub_services_list.setHasFixedSize(true);
        // Clears views left over from an earlier bind before the new layout manager and adapter
        // are set; the one-column grid lays the sub-services out as a single vertical list.
        holder.recycler_sub_services_list.removeAllViews();
        holder.recycler_sub_services_list.setLayoutManager(new GridLayoutManager(context, 1));
        // The row position is fixed into the child adapter, which uses it to index
        // GlobalData.ServicesList on each of its binds and on each count.
        AddSubServiceListAdapter addSubServiceListAdapter = new AddSubServiceListAdapter(context, serviceList, position);
        holder.recycler_sub_services_list.setAdapter(addSubServiceListAdapter);

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size, so the list has to be changed
        // before the adapter is notified of the change.
        return GlobalData.ServicesList.size();
    }

}
