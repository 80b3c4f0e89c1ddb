package com.ixsaren.easytaskprovider.Helper;

import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.LocationCallback;
import com.ixsaren.easytaskprovider.ClassHelper.IncomingTaskHelper;
import com.ixsaren.easytaskprovider.ClassHelper.MyServiceHelper;
import com.ixsaren.easytaskprovider.ClassHelper.OnServiceDetails;
import com.ixsaren.easytaskprovider.ClassHelper.ProviderDetailsHelper;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesListHelper;
import com.ixsaren.easytaskprovider.ClassHelper.TaskListHelper;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * State shared by the screens, the worker and the messaging service for the life of the process.
 */
public class GlobalData {

    /** The API's address: the system property easytask.api points the app at another server. */
    public static String ApiBaseUrl = System.getProperty("easytask.api", "https://provider-api.example/tasker_api/v1/");

    public static String FirebaseDeviceToken = "";
    public static boolean LangChange = false;

    //location
    public static String getMyLocationDir = "";
    public static Location MyLocation;
    public static LocationCallback locationCallback;

    //background work: the queued WorkManagerHelper run, and its call in flight
    public static UUID WorkId;
    public static boolean AllowBackgroundWork = false;
    public static Call<ResponseBody> responseBodyCall;

    public static MyServiceHelper myServiceHelper;
    public static IncomingTaskHelper incomingTaskHelper;
    public static TaskListHelper taskListHelper;
    public static ProviderDetailsHelper providerDetailsHelper;
    public static ArrayList<ServicesListHelper> ServicesList = new ArrayList<>();
    public static ArrayList<Uri> NationalIdImageUri = new ArrayList<>();

    public static boolean CallMyServieApi = false;
    public static String ServiceTypeForDetails = "";
    public static int MyServiceSelectPosition = 0;

    //ongoing task: which ServiceImgUpload mode is open, its photos and comments, and the task's stage
    public static String ifService = "";
    public static OnServiceDetails onServiceDetails = new OnServiceDetails(null, "", null, "");
    public static String ServiceStatus = "InitialStatus";
}
