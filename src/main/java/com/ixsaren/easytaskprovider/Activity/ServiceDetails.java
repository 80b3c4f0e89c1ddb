/*
 * Fills a read-only screen from service data already held in GlobalData; no request is made here.
 * SetServiceDetails picks one of the three lists of GlobalData.myServiceHelper by the type string,
 * takes the entry at the stored position, loads the user's picture with Glide and writes each text
 * field through Show. Both globals are read once from onCreate, so they are set before this
 * activity starts.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.ClassHelper.ServiceDetailsHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import java.util.ArrayList;

/**
 * One record of the provider's services: the list named by GlobalData.ServiceTypeForDetails
 * ("past_service", "upcoming_service" or "cancel_service") at GlobalData.MyServiceSelectPosition.
 */
public class ServiceDetails extends AppCompatActivity {
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language code is read here, before the activity context exists, so the preferences
        // are built on newBase.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        helperMethods = new HelperMethods(this);
        findViewById(R.id.nav_back_layout).setOnClickListener(view -> finish());
        SetServiceDetails();
    }

    public void SetServiceDetails() {
        ArrayList<ServiceDetailsHelper> list;
        // Matching ignores letter case, and any value other than the two named, "past_service"
        // included, falls through to the past list.
        if (GlobalData.ServiceTypeForDetails.equalsIgnoreCase("upcoming_service")) {
            list = GlobalData.myServiceHelper.getUpcoming_services();
        } else if (GlobalData.ServiceTypeForDetails.equalsIgnoreCase("cancel_service")) {
            list = GlobalData.myServiceHelper.getCancel_services();
        } else {
            list = GlobalData.myServiceHelper.getPast_services();
        }
        // MyServiceSelectPosition has to be a valid index into the chosen list, because get is
        // called with it directly.
        ServiceDetailsHelper details = list.get(GlobalData.MyServiceSelectPosition);

        Glide.with(this).load(details.getUser_picture()).apply(helperMethods.getRequestObtion()).into((CircleImageView) findViewById(R.id.user_logo));
        Show(R.id.user_name, "", details.getUser_name());
        Show(R.id.user_mobile, getString(R.string.mobile_label), details.getUser_mobile());
        Show(R.id.service_type, "", details.getService_type());
        Show(R.id.task_number, getString(R.string.task_number), details.getTask_id());
        Show(R.id.service_date, getString(R.string.service_date), details.getDate());
        Show(R.id.schedule_date, getString(R.string.scheduled_for), details.getSchedule_date());
        // The currency string and a space come before the amount, giving "<amount label> : <sr>
        // <amount>".
        Show(R.id.amount, getString(R.string.amount), getString(R.string.sr) + " " + details.getAmount());
        Show(R.id.payment_type, getString(R.string.payment_type), details.getPayment_type());
        Show(R.id.service_location, getString(R.string.location), details.getService_location());
        Show(R.id.comments, getString(R.string.comments), details.getComments());
        // an empty rating leaves the stars empty
        ((RatingBar) findViewById(R.id.rating)).setRating(details.getRating().equalsIgnoreCase("") ? 0 : Float.parseFloat(details.getRating()));
    }

    /**
     * An empty label writes the value alone, as for the user name and service type; otherwise it
     * writes "label : value", e.g. label "Location" and value "Main St" give "Location : Main St".
     */
    void Show(int id, String label, String value) {
        ((TextView) findViewById(id)).setText(label.equalsIgnoreCase("") ? value : label + " : " + value);
    }
}
