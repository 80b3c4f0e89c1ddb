/*
 * Builds the provider's earnings screen from the service data held in GlobalData.myServiceHelper.
 * attachBaseContext applies the saved language, then onCreate builds the views and, when a
 * connection is available, asks MyServicesApiHelper to request that data; with no connection it
 * only shows a toast. ProgressView fills a circular gauge and text labels from the data, and
 * InitializeRecyclerview lists the past services. Both read the view fields, so InitializeWidget
 * must run first, and both need GlobalData.myServiceHelper to be filled before they run.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.ixsaren.easytaskprovider.Adapter.CompletedServiceAdapter;
import com.ixsaren.easytaskprovider.CommonApiHelper.MyServicesApiHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyEarnings extends AppCompatActivity {
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    LinearLayout nav_back_layout;
    TextView total_target, completed_target, total_earning, current_m_total_earning;
    RecyclerView recycler_completed_service;
    CircleProgressView circleView;
    MyServicesApiHelper myServicesApiCall;


    /**
     * attachBaseContext runs before onCreate, so the preference helper is built here from the raw
     * base context, and its language code wraps the context so string resources resolve in the
     * saved language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        sharedPreferences = new SharedPreferencesHelper(newBase);
        newBase = InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), "MyEarnings");
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earnings);
        InitializeWidget();
        // With no connection no request is sent, and the gauge and labels keep their layout
        // defaults.
        if (helperMethods.isConnectingToInternet()) {
            myServicesApiCall.MyServicesApiCall();
        } else {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
        }
    }

    public void InitializeWidget() {
        helperMethods = new HelperMethods(this);
        // This activity is passed in the fourth position with the second and third null, while
        // MyServices passes itself in the third.
        myServicesApiCall = new MyServicesApiHelper(MyEarnings.this, null, null, this);
        circleView = findViewById(R.id.circleView);
        recycler_completed_service = findViewById(R.id.recycler_completed_service);
        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        total_target = findViewById(R.id.total_target);
        completed_target = findViewById(R.id.completed_target);
        total_earning = findViewById(R.id.total_earning);
        current_m_total_earning = findViewById(R.id.current_m_total_earning);
    }

    public void ProgressView() {
        // Float.parseFloat throws if the total is null or not numeric, and nothing here catches
        // it.
        circleView.setMaxValue(Float.parseFloat(GlobalData.myServiceHelper.getTotal_target()));
        // setValueAnimated(from, to, duration) starts the bar at the total and moves it to the
        // completed count over 3000 ms; with total 10 and completed 4, a full bar drops to 40% in
        // three seconds.
        circleView.setValueAnimated(Float.parseFloat(GlobalData.myServiceHelper.getTotal_target()),
                Float.parseFloat(GlobalData.myServiceHelper.getCompleted_target()), 3000);
        circleView.setSeekModeEnabled(false);
        // The gauge's own text is blanked, unit hidden and colour made transparent, so the numbers
        // appear only in the TextViews below.
        circleView.setText("");
        circleView.setShowUnit(false);

        circleView.setTextColor(getResources().getColor(R.color.transparent));
        circleView.setBarColor(getResources().getColor(R.color.light_blue), getResources().getColor(R.color.dark_blue));
        circleView.setAutoTextColor(true);
        // The slash prefix makes the two labels read as a fraction, for example "4" beside "/10".
        total_target.setText("/" + GlobalData.myServiceHelper.getTotal_target());
        completed_target.setText(GlobalData.myServiceHelper.getCompleted_target());
        total_earning.setText(GlobalData.myServiceHelper.getTotal_earning());
        // "MMM" gives the short month name in the default locale, so the label reads as that
        // month's name followed by the total earnings string.
        SimpleDateFormat df = new SimpleDateFormat("MMM");
        String monthOfTheYear = df.format(new Date().getTime());
        current_m_total_earning.setText(monthOfTheYear + " " + getString(R.string.total_earnings));
    }

    public void InitializeRecyclerview() {
        try {
            recycler_completed_service.setHasFixedSize(true);
            // Clears old child views before a new adapter replaces the previous one.
            recycler_completed_service.removeAllViews();
            recycler_completed_service.setLayoutManager(new GridLayoutManager(this, 1));
            CompletedServiceAdapter adapter = new CompletedServiceAdapter(MyEarnings.this,null,
                    MyEarnings.this, GlobalData.myServiceHelper.getPast_services());
            recycler_completed_service.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
