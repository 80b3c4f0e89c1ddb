/*
 * Shows the provider's services under two tabs, past and upcoming, with a sort menu that switches
 * the upcoming tab between upcoming and cancelled services. All lists come from
 * GlobalData.myServiceHelper, which MyServicesApiHelper is asked to fetch. The shared flag
 * GlobalData.CallMyServieApi is set in onCreate and cleared in onStart, so the fetch runs on the
 * first start after creation and not on later returns to the screen, unless other code sets the
 * flag again. Tab clicks set IfPastServicesTap and call ChangeTap, which updates the indicators
 * and visibility and rebuilds the chosen list. service_type keeps the sort choice across tab
 * switches.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Adapter.MyServicesAdapter;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.CommonApiHelper.MyServicesApiHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MyServices extends AppCompatActivity {
    LinearLayout nav_back_layout;
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    RetrofitInterface retrofitInterface;
    LinearLayout past_service_tap, upcoming_service_tap;
    View past_service_view, upcoming_service_view;
    RecyclerView recycler_past_service, recycler_upcoming_service;
    LinearLayout empty_services;
    TextView empty_error_msg;

    /**
     * False means the upcoming tab is selected; the two tab click handlers set it before ChangeTap
     * reads it.
     */
    boolean IfPastServicesTap = false;


    MyServicesApiHelper myServicesApiCall;

    //sort
    FloatingActionButton sort_btn;
    RelativeLayout sorting_layout;
    LinearLayout sorting_option_layout, sort_cancelled_services, sort_upcoming_services;
    View sorting_bg;
    Animation slide_left, slide_right;
    /**
     * Holds "upcoming_service" or "cancel_service", the only two values
     * InitializeUpcomingServiceRecyclerview acts on; any other value leaves the list and title
     * unchanged.
     */
    String service_type = "upcoming_service";
    TextView tab1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the preference helper is made from the raw context to get the
        // language code used to wrap it.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        newBase = InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), "");
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        InitializeWidget();
        ShortingClickEvent();
        // Set after the views exist; onStart follows onCreate, so the first start always takes the
        // fetch branch when online.
        GlobalData.CallMyServieApi = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (helperMethods.isConnectingToInternet()) {
            // The flag is cleared before the call, so returning from another activity does not
            // fetch again.
            if (GlobalData.CallMyServieApi) {
                GlobalData.CallMyServieApi = false;
                myServicesApiCall.MyServicesApiCall();
            }
        } else {
            // When offline the flag stays true, so a later onStart with a connection still
            // fetches.
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
        }
    }

    public void InitializeWidget() {
        helperMethods = new HelperMethods(this);
        // Replaces the helper made in attachBaseContext with one built on this activity.
        sharedPreferences = new SharedPreferencesHelper(this);
        // This activity goes in the third position with the second and fourth null, while
        // MyEarnings passes itself in the fourth.
        myServicesApiCall = new MyServicesApiHelper(MyServices.this, null, this,null);
        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        past_service_tap = findViewById(R.id.past_service_tap);
        upcoming_service_tap = findViewById(R.id.upcoming_service_tap);
        past_service_view = findViewById(R.id.past_service_view);
        upcoming_service_view = findViewById(R.id.upcoming_service_view);
        recycler_past_service = findViewById(R.id.recycler_past_service);
        recycler_upcoming_service = findViewById(R.id.recycler_upcoming_service);
        empty_services = findViewById(R.id.empty_services);
        empty_error_msg = findViewById(R.id.empty_error_msg);
        // Each tab sets the flag before ChangeTap, which depends on that order.
        past_service_tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IfPastServicesTap = true;
                ChangeTap();
            }
        });
        upcoming_service_tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IfPastServicesTap = false;
                ChangeTap();
            }
        });
        sorting_layout = findViewById(R.id.sorting_layout);
        sort_btn = findViewById(R.id.sort_btn);
        sorting_option_layout = findViewById(R.id.sorting_option_layout);
        sorting_bg = findViewById(R.id.sorting_bg);
        sort_cancelled_services = findViewById(R.id.sort_cancelled_services);
        sort_upcoming_services = findViewById(R.id.sort_upcoming_services);
        // The slide animations are loaded once here and reused by every menu open and close.
        slide_right = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        slide_left = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        tab1 = findViewById(R.id.tab1);
    }

    /**
     * Indicators use INVISIBLE so the tab header keeps its space, while the lists use GONE. The
     * sort button is hidden on the past tab because sorting only switches the upcoming list.
     */
    public void ChangeTap() {
        if (IfPastServicesTap) {
            past_service_view.setVisibility(View.VISIBLE);
            upcoming_service_view.setVisibility(View.INVISIBLE);
            recycler_past_service.setVisibility(View.VISIBLE);
            recycler_upcoming_service.setVisibility(View.GONE);
            sorting_layout.setVisibility(View.GONE);
            InitializePastServiceRecyclerview();
        } else {
            past_service_view.setVisibility(View.INVISIBLE);
            upcoming_service_view.setVisibility(View.VISIBLE);
            recycler_past_service.setVisibility(View.GONE);
            recycler_upcoming_service.setVisibility(View.VISIBLE);
            sorting_layout.setVisibility(View.VISIBLE);
            // Passes the remembered choice; after picking cancelled, opening past and coming back,
            // the cancelled list and title return.
            InitializeUpcomingServiceRecyclerview(service_type);
        }
    }


    public void InitializePastServiceRecyclerview() {
        // Assumes GlobalData.myServiceHelper and its past list are non-null, so the data must be
        // loaded before a tab is clicked.
        if (GlobalData.myServiceHelper.getPast_services().size() > 0) {
            empty_services.setVisibility(View.GONE);
            recycler_past_service.setVisibility(View.VISIBLE);
            recycler_past_service.setHasFixedSize(true);
            // Drops old child views before the new adapter is attached.
            recycler_past_service.removeAllViews();
            recycler_past_service.setLayoutManager(new GridLayoutManager(this, 1));
            MyServicesAdapter adapter = new MyServicesAdapter(MyServices.this,
                    MyServices.this, "past_service", GlobalData.myServiceHelper.getPast_services());
            recycler_past_service.setAdapter(adapter);
        } else {
            // One empty-state view serves all three lists, so its message is set again each time
            // it is shown.
            empty_error_msg.setText(getString(R.string.no_past_services_available_at_the_moment));
            empty_services.setVisibility(View.VISIBLE);
            recycler_past_service.setVisibility(View.GONE);
        }
    }

    /**
     * Upcoming and cancelled services share recycler_upcoming_service; only the data, the
     * adapter's type string and the tab1 title differ.
     */
    public void InitializeUpcomingServiceRecyclerview(String service_type) {
        if (service_type.equalsIgnoreCase("upcoming_service")) {
            tab1.setText(getString(R.string.upcoming_services));
            if (GlobalData.myServiceHelper.getUpcoming_services().size() > 0) {
                empty_services.setVisibility(View.GONE);
                recycler_upcoming_service.setVisibility(View.VISIBLE);
                recycler_upcoming_service.setHasFixedSize(true);
                recycler_upcoming_service.removeAllViews();
                recycler_upcoming_service.setLayoutManager(new GridLayoutManager(this, 1));
                MyServicesAdapter adapter = new MyServicesAdapter(MyServices.this,
                        MyServices.this, "upcoming_service", GlobalData.myServiceHelper.getUpcoming_services());
                recycler_upcoming_service.setAdapter(adapter);
            } else {
                empty_error_msg.setText(getString(R.string.no_upcoming_services_available_at_the_moment));
                empty_services.setVisibility(View.VISIBLE);
                recycler_upcoming_service.setVisibility(View.GONE);
            }
        } else if (service_type.equalsIgnoreCase("cancel_service")) {
            tab1.setText(getString(R.string.cancelled_services));
            // As with the upcoming list, this assumes the cancelled list is non-null.
            if (GlobalData.myServiceHelper.getCancel_services().size() > 0) {
                empty_services.setVisibility(View.GONE);
                recycler_upcoming_service.setVisibility(View.VISIBLE);
                recycler_upcoming_service.setHasFixedSize(true);
                recycler_upcoming_service.removeAllViews();
                recycler_upcoming_service.setLayoutManager(new GridLayoutManager(this, 1));
                MyServicesAdapter adapter = new MyServicesAdapter(MyServices.this,
                        MyServices.this, "cancel_service", GlobalData.myServiceHelper.getCancel_services());
                recycler_upcoming_service.setAdapter(adapter);
            } else {
                empty_error_msg.setText(getString(R.string.no_cancelled_services_available_at_the_moment));
                empty_services.setVisibility(View.VISIBLE);
                recycler_upcoming_service.setVisibility(View.GONE);
            }
        }
    }

    //Shorting
    public void ShortingClickEvent() {
        // The empty listener makes the dimmed background clickable, so it consumes taps that would
        // otherwise reach views behind the open menu.
        sorting_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        sort_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the menu. The options are enabled only while it is shown and disabled as
                // it slides out and hides with its background.
                if (sorting_option_layout.getVisibility() == View.VISIBLE) {
                    sort_cancelled_services.setEnabled(false);
                    sort_upcoming_services.setEnabled(false);
                    sorting_option_layout.startAnimation(slide_right);
                    sorting_option_layout.setVisibility(View.GONE);
                    sorting_bg.setVisibility(View.GONE);
                } else {
                    sort_cancelled_services.setEnabled(true);
                    sort_upcoming_services.setEnabled(true);
                    sorting_option_layout.startAnimation(slide_left);
                    sorting_option_layout.setVisibility(View.VISIBLE);
                    sorting_bg.setVisibility(View.VISIBLE);
                }
            }
        });

        // Closes the menu the same way the sort button does, stores the choice and rebuilds the
        // shared list. The options can only be reached from the upcoming tab because ChangeTap
        // hides the sort button on the past tab.
        sort_cancelled_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort_cancelled_services.setEnabled(false);
                sort_upcoming_services.setEnabled(false);
                sorting_option_layout.startAnimation(slide_right);
                sorting_option_layout.setVisibility(View.GONE);
                sorting_bg.setVisibility(View.GONE);
                service_type = "cancel_service";
                InitializeUpcomingServiceRecyclerview(service_type);
            }
        });

        // Same closing steps, switching the shared list back to upcoming services.
        sort_upcoming_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort_cancelled_services.setEnabled(false);
                sort_upcoming_services.setEnabled(false);
                sorting_option_layout.startAnimation(slide_right);
                sorting_option_layout.setVisibility(View.GONE);
                sorting_bg.setVisibility(View.GONE);
                service_type = "upcoming_service";
                InitializeUpcomingServiceRecyclerview(service_type);
            }
        });
    }
}
