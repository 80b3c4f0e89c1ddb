/*
 * Lists the sub-services of the one GlobalData.ServicesList entry whose index was given at
 * construction, with a name and a checkbox per sub-service. Toggling a checkbox reports the outer
 * index, the sub-service index and the new state to the ServiceList fragment. The adapter reads
 * the shared list but does not change it.
 */
package com.ixsaren.easytaskprovider.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Fragment.ServiceList;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.ViewHolder.AddSubServiceListViewHolder;

public class AddSubServiceListAdapter extends RecyclerView.Adapter<AddSubServiceListViewHolder> {

    Context context;
    ServiceList serviceList;
    /**
     * Index into GlobalData.ServicesList of the parent service; it is never updated, so the parent
     * adapter creates a new instance on each of its binds.
     */
    int ServicePosition;

    public AddSubServiceListAdapter(Context context, ServiceList serviceList, int ServicePosition) {
        this.context = context;
        this.serviceList = serviceList;
        this.ServicePosition = ServicePosition;
    }

    @NonNull
    @Override
    public AddSubServiceListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_sub_services_item, parent, false);
        return new AddSubServiceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AddSubServiceListViewHolder holder, final int position) {


        // The checked state is restored before this bind's listener is attached, with the
        // previous bind's listener removed first.
        holder.sub_service_checkbox.setOnCheckedChangeListener(null);
        // Both lookups go through the parent index first and then through this row's index into
        // that entry's sub-service list.
        holder.sub_service_checkbox.setChecked(GlobalData.ServicesList.get(ServicePosition).getSub_services().get(position).getIf_checked());
        holder.sub_service_name.setText(GlobalData.ServicesList.get(ServicePosition).getSub_services().get(position).getService_name());
        holder.sub_service_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both indices are the ones captured when this row was bound.
                serviceList.SetSubSerivceChecked(ServicePosition, position, isChecked);
            }
        });

    }

    @Override
    public int getItemCount() {
        // An entry with no sub-services gives an empty nested list, while a parent index past the
        // end of the shared list throws here.
        return GlobalData.ServicesList.get(ServicePosition).getSub_services().size();
    }

}
