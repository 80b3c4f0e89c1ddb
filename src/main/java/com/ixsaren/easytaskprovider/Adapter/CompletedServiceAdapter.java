/*
 * Lists past services from a list supplied by the caller, showing a date, a year, the service type
 * and the amount on each row. Tapping a row while a connection is reported stores the row position
 * and the string "past_service" in GlobalData, then starts ServiceDetails. Without a connection
 * the tap only shows a toast and stores nothing.
 */
package com.ixsaren.easytaskprovider.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Activity.MyEarnings;
import com.ixsaren.easytaskprovider.Activity.ServiceDetails;
import com.ixsaren.easytaskprovider.ClassHelper.ServiceDetailsHelper;
import com.ixsaren.easytaskprovider.Fragment.Home;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.ViewHolder.CompletedServiceViewHolder;

import java.util.ArrayList;

public class CompletedServiceAdapter extends RecyclerView.Adapter<CompletedServiceViewHolder> {

    Context context;
    Home home;
    MyEarnings myEarnings;
    /**
     * Owned by the caller and read by position on each bind; its size is the row count.
     */
    ArrayList<ServiceDetailsHelper> detailsHelperArrayList;
    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;

    public CompletedServiceAdapter(Context context, Home home, MyEarnings myEarnings, ArrayList<ServiceDetailsHelper> detailsHelperArrayList) {
        this.context = context;
        this.home = home;
        this.myEarnings = myEarnings;
        this.detailsHelperArrayList = detailsHelperArrayList;

        helperMethods = new HelperMethods(this.context);
        sharedPreferences = new SharedPreferencesHelper(this.context);

    }

    @NonNull
    @Override
    public CompletedServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.completed_service_itme, parent, false);
        return new CompletedServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompletedServiceViewHolder holder, final int position) {

        // Any failure reading or splitting the date is printed and leaves the date empty, so type,
        // price and click handling below still bind.
        try {

            String[] date_str = null;

            // Task type "1" takes its date from getDate, and any other type takes it from
            // getSchedule_date.
            if (detailsHelperArrayList.get(position).getTask_type().equalsIgnoreCase("1")) {
                // The date is split on single spaces: for a value "A B C" the date view shows "A
                // B" and the year view shows "C", and any tokens after the third are dropped.
                // Fewer than three tokens throw an index exception that is caught below.
                date_str = detailsHelperArrayList.get(position).getDate().split(" ");
            } else {
                date_str = detailsHelperArrayList.get(position).getSchedule_date().split(" ");
            }

            holder.date.setText(date_str[0] + " " + date_str[1]);
            holder.year.setText(date_str[2]);

        } catch (Exception e) {
            e.printStackTrace();
            // A recycled row shows no date of the row it held before
            holder.date.setText("");
            holder.year.setText("");
        }

        holder.service_type.setText(detailsHelperArrayList.get(position).getService_type());
        // The currency string and the amount are joined with one space.
        holder.service_price.setText(context.getString(R.string.sr) + " " + detailsHelperArrayList.get(position).getAmount());

        holder.details_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked when the row is tapped, not when it is bound.
                if (!helperMethods.isConnectingToInternet()) {
                    helperMethods.ShowCustomToast(context.getString(R.string.internet_connection_failed), context.getString(R.string.please_check_your_internet_connection_and_try_again));
                } else {

                    // The Intent carries no extras, so the selection reaches the details screen
                    // only through these two GlobalData fields.
                    GlobalData.MyServiceSelectPosition = position;
                    GlobalData.ServiceTypeForDetails = "past_service";
                    context.startActivity(new Intent(context, ServiceDetails.class));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return detailsHelperArrayList.size();
    }

}
