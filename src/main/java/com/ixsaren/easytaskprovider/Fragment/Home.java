/*
 * Shows a service provider's home screen, where the provider can switch between an online and an
 * offline look, and tracks the device location. onViewCreated binds the views from the stored
 * online flag, wires the two switch buttons, takes a network location, builds a Google API client
 * and then starts the services API call and a background worker. ProgressView and
 * InitializeRecyclerview read GlobalData.myServiceHelper, so they can only run once that object
 * holds data. Location state is shared through GlobalData: the last fix, one location callback,
 * and a tag naming which action last asked for a location.
 */
package com.ixsaren.easytaskprovider.Fragment;

import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.ixsaren.easytaskprovider.Adapter.CompletedServiceAdapter;
import com.ixsaren.easytaskprovider.CommonApiHelper.MyServicesApiHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Serves as its own Google API connection and failure listener and as a LocationListener; the
 * location callback built in setUpGClient forwards fixes to onLocationChanged.
 */
public class Home extends Fragment implements GoogleApiClient.ConnectionCallbacks,
                              GoogleApiClient.OnConnectionFailedListener, LocationListener {
    //Other help members
    HelperMethods helperMethods;

    //Progress Bar
    CircleProgressView circleView;

    /**
     * Holds the timer of a switch that is still running, and goes back to null when it finishes;
     * onStart restarts it and onStop cancels it.
     */
    CountDownTimer countDownTimer;

    //ImageViews
    ImageView logo_light,logo_dark,offline_bg_light,offline_bg_dark;

    //Text Views
    TextView go_online,go_offline;

    //RecyclerView View
     RecyclerView recycler_completed_service;

     //View
    View FragmentView;

    //TextViews
    TextView total_target,completed_target,total_earning,current_m_total_earning;

    //Linear layout
     LinearLayout nav_app_bar,circle_center_text;

     //RelatievLayout
    RelativeLayout home_offline_layout,home_online_layout;

    //InstancesOfClasses
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Built with this fragment and two nulls in InitializeWidget.
     */
    MyServicesApiHelper myServicesApiCall;

    //Animation
    Animation slide_right,slide_left;

    boolean FirstApiHit = true;

    //Google API
    GoogleApiClient googleApiClient;
    LocationManager locationManager;
    FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Kept as a field because the settings-check success listener uses the same request when it
     * starts updates.
     */
    LocationRequest locationRequest;
    SettingsClient settingsClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HomeFragment","onCreateView");
        // Inflate the layout for this fragment
        return  inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The order matters here: InitializeWidget needs FragmentView and creates the helpers,
     * locationManager and clients that every later step uses.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        Log.e("HomeFragment","onViewCreated");

        //Assigning View
        FragmentView = view;

        //Initializing The View
        InitializeWidget();

        //OnlineOffline MarkImageViewClickHandler
        OnlineOfflineClickEvent();

        //Get NetWorkProviderLocation
        getNetWrokProviderLocation();
        //Set GoogleApi Client
        setUpGClient();

       //Check AccountStatus
        if(sharedPreferencesHelper.getAccountStatus().equalsIgnoreCase("0")) {
            // An account status of "0" skips the services call, and the worker starts with empty
            // arguments.
            GlobalData.AllowBackgroundWork = false;
            helperMethods.StartWorker("","","",true,true);
            return;
        }
        // Without a connection, only a toast is shown; the worker below still starts.
        if(helperMethods.isConnectingToInternet()){
            myServicesApiCall.MyServicesApiCall();
        }
        else {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),getString(R.string.please_check_your_internet_connection_and_try_again));
        }

        GlobalData.AllowBackgroundWork = false;
            // An empty stored task id means there is no ongoing task; otherwise the worker gets
            // that id with "1".
            if(!sharedPreferencesHelper.getOngoingTaskId().equalsIgnoreCase("")) {
                helperMethods.StartWorker(sharedPreferencesHelper.getOngoingTaskId(),"1","",true,true);
            }else{
                helperMethods.StartWorker("","","",true,true);
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("HomeFragment","onStart");
        // A switch between online and offline that onStop cut short runs again from its start
        if(countDownTimer!=null){
            countDownTimer.start();
        }
    }

    /**
     * Creates the helpers and location clients, binds the views, and sets the online or offline
     * look at once from the stored status.
     */
    public  void InitializeWidget(){
         Date mydate = new Date();
         sharedPreferencesHelper =  new SharedPreferencesHelper(getContext());
         helperMethods = new HelperMethods(getContext());
         myServicesApiCall = new MyServicesApiHelper(getContext(),this,null,null);
         fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
         settingsClient = LocationServices.getSettingsClient(getContext());
         // Only read with isProviderEnabled and getLastKnownLocation; the live updates come from
         // the fused client.
         locationManager = (LocationManager) getContext().getSystemService(getContext().LOCATION_SERVICE);

        //Initializing Circular View
        circleView= FragmentView.findViewById(R.id.circleView);

        //Initializing TextView
        go_online = FragmentView.findViewById(R.id.go_online);

        //ImageViews
        logo_light = FragmentView.findViewById(R.id.logo_light);
        logo_dark = FragmentView.findViewById(R.id.logo_dark);
        offline_bg_light =FragmentView.findViewById(R.id.offline_bg_light);
        offline_bg_dark =FragmentView.findViewById(R.id.offline_bg_dark);

        //RecyclerView View
        recycler_completed_service = FragmentView.findViewById(R.id.recycler_completed_service);

        //Initializing Total Earning and Target
        total_earning = FragmentView.findViewById(R.id.total_earning);
        current_m_total_earning = FragmentView.findViewById(R.id.current_m_total_earning);
        total_target = FragmentView.findViewById(R.id.total_target);
        completed_target = FragmentView.findViewById(R.id.completed_target);

        //This Linear is initializing is for determining center of circular baar
        circle_center_text = FragmentView.findViewById(R.id.circle_center_text);

        //This Linear navigation drawer
        nav_app_bar = getActivity().findViewById(R.id.nav_app_bar);

        //Offline TextView
        go_offline= FragmentView.findViewById(R.id.go_offline);

        //Online and offline TextView Layout
        home_offline_layout = FragmentView.findViewById(R.id.home_offline_layout);
        home_online_layout= FragmentView.findViewById(R.id.home_online_layout);

        //Set Navigaion Drawer Color
        nav_app_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.navy_blue));

        //Animation
        slide_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right);
        slide_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left);

        // The status bar color follows the same stored flag as the layouts below.
        ChangeStatusBarColor(sharedPreferencesHelper.getIsProviderStatus());
        //Check if provider is online or offline in background
        if(sharedPreferencesHelper.getIsProviderStatus()){
         //Animate View to ontop view
            logo_light.animate().alpha(0.0f).setDuration(0);
            logo_dark.animate().alpha(1.0f).setDuration(0);
            offline_bg_light.animate().alpha(0.0f).setDuration(0);
            offline_bg_dark.animate().alpha(1.0f).setDuration(0);
            nav_app_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.navy_blue));
            home_offline_layout.setVisibility(View.GONE);
            home_online_layout.setVisibility(View.VISIBLE);
        }
        else{
            //Animate View to offline view
            logo_light.animate().alpha(1.0f).setDuration(0);
            logo_dark.animate().alpha(0.0f).setDuration(0);
            offline_bg_light.animate().alpha(1.0f).setDuration(0);
            offline_bg_dark.animate().alpha(0.0f).setDuration(0);
            nav_app_bar.setBackgroundResource(R.drawable.theme_gradient);
            home_offline_layout.setVisibility(View.VISIBLE);
            home_online_layout.setVisibility(View.GONE);
        }

    }

    /**
     * The online tap first asks for location; the offline tap needs no location.
     */
    public void OnlineOfflineClickEvent(){
        //Online Event
        go_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With GPS on, the location request runs and the provider goes online. With GPS
                // off, only getMyLocation runs, which may show the system dialog to turn location
                // on; the provider stays offline until a later tap.
                if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    getMyLocation("go_online");
                    CallGoOnline();
                }
                else {
                        getMyLocation("go_online");
                }
            }
        });

        //Offline Event
        go_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallGoOffline();
            }
        });
    }

    //CallGoOnline
    public  void CallGoOnline(){
        // Stops here with a toast, so a status-"0" account never has the online flag set.
        if(sharedPreferencesHelper.getAccountStatus().equalsIgnoreCase("0")) {
            Toast.makeText(getContext(), getString(R.string.please_upload_documents_or_wait_for_approval), Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled until the timer finishes, so a second tap cannot start a second switch while
        // one runs.
        go_online.setEnabled(false);
        //Update ProviderOnline Status
        sharedPreferencesHelper.setIsProviderStatus(true);
        //Animate View to ontop view
            logo_light.animate().alpha(0.0f).setDuration(2000);
            logo_dark.animate().alpha(1.0f).setDuration(2000);
            offline_bg_light.animate().alpha(0.0f).setDuration(2000);
            offline_bg_dark.animate().alpha(1.0f).setDuration(2000);

            // Lasts 2000 ms, as long as the fades above, so the layouts swap only once the logos
            // have cross-faded; onTick does nothing.
            countDownTimer=new CountDownTimer(2000,1000){
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // Set to null first, so onStart does not restart a finished switch.
                    countDownTimer=null;
                    go_online.setEnabled(true);
                    ChangeStatusBarColor(sharedPreferencesHelper.getIsProviderStatus());
                    home_offline_layout.setVisibility(View.GONE);
                    home_online_layout.startAnimation(slide_left);
                    nav_app_bar.setBackgroundColor(getResources().getColor(R.color.navy_blue));
                    home_online_layout.setVisibility(View.VISIBLE);
                }
            }.start();
    }

    //CallGoOffline
    public  void CallGoOffline(){
        // Going offline is refused while an ongoing task id is stored.
        if(!sharedPreferencesHelper.getOngoingTaskId().equalsIgnoreCase("")){
            Toast.makeText(getContext(),getString(R.string.you_have_an_ongoing_task),Toast.LENGTH_LONG).show();
            return;
        }
        go_offline.setEnabled(false);
        //Update ProviderOnline Status
        sharedPreferencesHelper.setIsProviderStatus(false);
        // The online layout slides out first; after 1000 ms the timer fades in the offline look.
        home_online_layout.startAnimation(slide_right);
        //Animate View to offline view

        countDownTimer=new CountDownTimer(1000,1000){
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Clearing the field stops onStart from running this finished timer again.
                countDownTimer=null;
                go_offline.setEnabled(true);
                ChangeStatusBarColor(sharedPreferencesHelper.getIsProviderStatus());
                logo_light.animate().alpha(1.0f).setDuration(2000);
                logo_dark.animate().alpha(0.0f).setDuration(2000);
                offline_bg_light.animate().alpha(1.0f).setDuration(2000);
                offline_bg_dark.animate().alpha(0.0f).setDuration(2000);
                nav_app_bar.setBackgroundResource(R.drawable.theme_gradient);
                home_offline_layout.setVisibility(View.VISIBLE);
                home_online_layout.setVisibility(View.GONE);
            }
        }.start();
    }

    //Setting up Circular ProgressView
    public  void  ProgressView(){
        //Set ProgressBar Value
        circleView.setMaxValue(Float.parseFloat(GlobalData.myServiceHelper.getTotal_target())); //Set Max Value For Progress
        //Set ProgressBar Valueto Animate
        circleView.setValueAnimated(Float.parseFloat(GlobalData.myServiceHelper.getTotal_target()),Float.parseFloat(GlobalData.myServiceHelper.getCompleted_target()),3000);
        //Enable or disable seek mode of the view, if enabled the user can change the value by touching and dragging the rim.
        circleView.setSeekModeEnabled(false);
        //Set The value in Animate view
        circleView.setText("");
        //Disable Its Unit like %
        circleView.setShowUnit(false);
        //Transparent
        circleView.setTextColor(getResources().getColor(R.color.transparent));
        //Set bar color
        circleView.setBarColor(getResources().getColor(R.color.light_blue),getResources().getColor(R.color.dark_blue));
        //Set Value To automatic
        circleView.setAutoTextColor(true);

        //Set Total target and earning and Completed
        total_target.setText("/"+GlobalData.myServiceHelper.getTotal_target());
        completed_target.setText(GlobalData.myServiceHelper.getCompleted_target());
        total_earning.setText(GlobalData.myServiceHelper.getTotal_earning());
        // "MMM" gives the short month name in the default locale, put before the earnings label.
        String month = new SimpleDateFormat("MMM").format(new Date().getTime());
        current_m_total_earning.setText(month+" "+getString(R.string.total_earnings));
        // Tags this request as "ProgressView", so location updates are also asked for once the
        // data is shown.
        getMyLocation("ProgressView");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer is kept in the field; onStart runs it from its start again.
        if(countDownTimer!=null){
        countDownTimer.cancel();
        }
    }


    //Change Status Bar Color
    public void ChangeStatusBarColor(boolean Status){
        //Setting Status Bar Color
        Window window = getActivity().getWindow();
        // setStatusBarColor exists only from Lollipop on; older devices keep their status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Set Status Bar Color depending on Colors
            if(Status) {
                window.setStatusBarColor(getResources().getColor(R.color.navy_blue));
            }
            else{
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }
    //Initialize RecyclerView
    public  void InitializeRecyclerview(){
        recycler_completed_service.setHasFixedSize(true);
        recycler_completed_service.removeAllViews();
        // A grid with one span puts the completed services in a single column.
        RecyclerView.LayoutManager linearLayoutManager = new GridLayoutManager(getContext(),1);
        recycler_completed_service.setLayoutManager(linearLayoutManager);
        CompletedServiceAdapter adapter = new CompletedServiceAdapter(getContext(),this,null,GlobalData.myServiceHelper.getPast_services());
        recycler_completed_service.setAdapter(adapter);
    }

    /** The location client managed for this view is released with it. */
    @Override
    public void onDestroyView() {
        if (googleApiClient != null) {
            // Stops auto-management before disconnecting, so the activity no longer holds this
            // client once the view is gone.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the shared work id when the fragment itself is destroyed, not only its view.
        GlobalData.WorkId = null;
        super.onDestroy();
    }

    /**
     * Only reads a cached network fix, and only when the network provider is on and both location
     * permissions are granted; otherwise GlobalData.MyLocation keeps its old value. The fix may be
     * null.
     */
    public void getNetWrokProviderLocation(){
        //getting location
        if ( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)  && ContextCompat.checkSelfPermission(
                getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED  && ContextCompat.checkSelfPermission(
                getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
            GlobalData.MyLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }
    //Google API Client
    private synchronized void setUpGClient() {

        // Create an instance of GoogleAPIClient.
        Random rand = new Random();
        // nextInt(9000000) gives 0 to 8999999, so the auto-manage client id falls between 1000000
        // and 9999999; enableAutoManage does not allow an id that is already in use on the
        // activity.
        int  n = rand.nextInt(9000000) + 1000000;
        Log.d("ClientId",""+n);
        GoogleApiClient.Builder  builder = new GoogleApiClient.Builder(getContext());

        // Auto-management ties the client's connection to the activity's lifecycle; this fragment
        // gets the connection and failure callbacks.
        builder.enableAutoManage(getActivity(), n, this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API);


        googleApiClient = builder.build();

        // The old shared callback is removed before it is replaced, so updates asked for by an
        // earlier instance do not keep arriving.
        if(GlobalData.locationCallback!=null){
            fusedLocationProviderClient.removeLocationUpdates(GlobalData.locationCallback);
        }
        GlobalData.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
               super.onLocationResult(locationResult);
                // Assumes the result has a last location; its fix is then passed to
                // onLocationChanged like any other update.
                Log.e("MyLocationResult",locationResult.getLastLocation().getLatitude()+"    "+locationResult.getLastLocation().getLongitude());
                onLocationChanged(locationResult.getLastLocation());
            }
        };

    }

    /**
     * The caller's tag goes into GlobalData before any check, so it changes even when the client
     * is not connected yet and nothing else happens.
     */
    public  void  getMyLocation(String getMyLocationDir){
        GlobalData.getMyLocationDir = getMyLocationDir;
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {


                // Gives a quick fix from the fused cache; a null result leaves the old shared
                // location in place.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            GlobalData.MyLocation = location;
                        }
                    }
                });


                locationRequest = LocationRequest.create();
                // Asks for high-accuracy fixes every 5000 ms, and no faster than that.
                locationRequest.setInterval(5000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                // setAlwaysShow asks for the location prompt to be shown whenever the settings are
                // not met.
                builder.setAlwaysShow(true);

                Task<LocationSettingsResponse> result =
                        settingsClient.checkLocationSettings(builder.build());
                result.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Updates start only when the device settings meet the request. They go to
                        // the shared callback on the calling thread's looper, here the main
                        // thread.
                        fusedLocationProviderClient.requestLocationUpdates(locationRequest, GlobalData.locationCallback, Looper.myLooper());

                    }
                });

                result.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Casts straight to ApiException to read the status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try{
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // Opens the system dialog to turn location on; its answer
                                    // comes back to the activity with request code 1.
                                    rae.startResolutionForResult(getActivity(), 1);
                                }catch (IntentSender.SendIntentException sie){
                                    sie.printStackTrace();
                                }
                                break;

                            // Settings that cannot be fixed from a dialog only produce a toast,
                            // and no updates are asked for.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Toast.makeText(getContext(),getString(R.string.location_settings_are_inadequate_and_cannot_be_fixed_here_fix_in_settings), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                result.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.d("location_error", "checkLocationSettings -> onCanceled");
                    }
                });

            }
            else{
                // When either permission is missing, the location request is replaced by a
                // permission request through the helper.
                helperMethods.SelfPermission(getActivity());
            }
        }


    }


    /**
     * Only logs the connection; location is first asked for by getMyLocation, which does nothing
     * until the client is connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    Log.d("Google_api_client","Connected");

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is skipped, but the sign-in check below still runs.
        if(location!=null){
            Log.e("MyLocation",location.getLatitude()+"    "+location.getLongitude());
            GlobalData.MyLocation = location;
        }

        // Once the provider is no longer signed in, the next fix removes the shared callback and
        // stops updates.
        if(!sharedPreferencesHelper.getIsProviderSignIn()){
            fusedLocationProviderClient.removeLocationUpdates(GlobalData.locationCallback);
        }
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
