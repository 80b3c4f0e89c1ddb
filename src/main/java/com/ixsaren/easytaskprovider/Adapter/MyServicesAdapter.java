/*
 * Lists the provider's services of one kind from a list supplied by the caller, with the date,
 * customer picture, service type and amount on each row. When a row is tapped, the row position
 * and the kind string given at construction are copied into GlobalData, and ServiceDetails is then
 * started from the MyServices activity. When no connection is reported, the tap only shows a
 * toast.
 */
package com.ixsaren.easytaskprovider.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.Activity.MyServices;
import com.ixsaren.easytaskprovider.Activity.ServiceDetails;
import com.ixsaren.easytaskprovider.ClassHelper.ServiceDetailsHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.ViewHolder.MyServiceViewHolder;

import java.util.ArrayList;

public class MyServicesAdapter extends RecyclerView.Adapter<MyServiceViewHolder> {


    Context context;
    MyServices myServices;
    /**
     * Written to GlobalData.ServiceTypeForDetails on every tap, so every row of one adapter opens
     * details with the same type.
     */
    String service_type;
    ArrayList<ServiceDetailsHelper> MyServiceArrayLis;
    HelperMethods helperMethods;

    public MyServicesAdapter(Context context, MyServices myServices, String service_type, ArrayList<ServiceDetailsHelper> myServiceArrayLis) {
        this.context = context;
        this.myServices = myServices;
        this.service_type = service_type;
        this.MyServiceArrayLis = myServiceArrayLis;

        helperMethods = new HelperMethods(this.context);
    }

    @NonNull
    @Override
    public MyServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_service_item, parent, false);
        return new MyServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyServiceViewHolder holder, final int position) {

        holder.service_detail_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!helperMethods.isConnectingToInternet()) {
                    helperMethods.ShowCustomToast(context.getString(R.string.internet_connection_failed), context.getString(R.string.please_check_your_internet_connection_and_try_again));
                } else {
                    // The position is the one captured at bind time, and it indexes the list held
                    // by this adapter.
                    GlobalData.MyServiceSelectPosition = position;
                    GlobalData.ServiceTypeForDetails = service_type;
                    // The Intent is built with the MyServices activity as its context instead of
                    // the context stored in the adapter.
                    context.startActivity(new Intent(myServices, ServiceDetails.class));
                }
            }
        });

        // Task type "1" shows getDate as it stands and any other type shows getSchedule_date;
        // unlike the past-service rows, the string is not split.
        if (MyServiceArrayLis.get(position).getTask_type().equalsIgnoreCase("1")) {
            holder.service_date.setText(MyServiceArrayLis.get(position).getDate());
        } else {
            holder.service_date.setText(MyServiceArrayLis.get(position).getSchedule_date());
        }

        // The picture URL is loaded with the request options that HelperMethods supplies.
        Glide.with(context).load(MyServiceArrayLis.get(position).getUser_picture()).apply(helperMethods.getRequestObtion()).into(holder.user_logo);
        holder.service_type.setText(MyServiceArrayLis.get(position).getService_type());
        // The currency string is followed directly by the amount, with no space between them.
        holder.service_price.setText(context.getString(R.string.sr) + MyServiceArrayLis.get(position).getAmount());

    }

    @Override
    public int getItemCount() {
        return MyServiceArrayLis.size();
    }

}
