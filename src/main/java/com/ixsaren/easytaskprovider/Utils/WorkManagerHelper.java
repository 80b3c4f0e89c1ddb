/*
 * Polls the server in the background for the provider's current task and reacts to any change in
 * its status. doWork builds the helpers, IncomingTaskApiCall sends the stored provider status,
 * location, task id and action from the worker input, and doWork then blocks on the latch until
 * Retrofit's callback has handled the reply. The parsed tasks replace
 * GlobalData.incomingTaskHelper, and a runnable on the main thread compares the first task's
 * status with the status passed in the input to choose an activity, a broadcast or a toast. Unless
 * a branch returns early, and while GlobalData.AllowBackgroundWork is set, it hands the latest
 * task id and status to HelperMethods.StartWorker, so each run carries its outcome into the next
 * one.
 */
package com.ixsaren.easytaskprovider.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixsaren.easytaskprovider.Activity.EasyTaskProviderDrawer;
import com.ixsaren.easytaskprovider.Activity.IncomingTask;
import com.ixsaren.easytaskprovider.Activity.StartService;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.IncomingTaskHelper;
import com.ixsaren.easytaskprovider.ClassHelper.TaskListHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A WorkManager Worker, so doWork runs on a background thread and may block there while it waits
 * for the network reply.
 */
public class WorkManagerHelper extends Worker {
    /**
     * This field and the next three are null until doWork fills them in, so IncomingTaskApiCall
     * and the callbacks depend on doWork running first.
     */
    RetrofitInterface retrofitInterface;
    /**
     * Holds the application context from doWork, which is why every activity started from it sets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    /**
     * Starts as success, and only onFailure changes it to failure. doWork returns whatever value
     * it holds when the latch opens; the runnable posted to the main thread may run after that and
     * only ever writes success.
     */
    ListenableWorker.Result result=Result.success();
    /** Counted down when the call below has been answered or has failed. */
    final CountDownLatch replied=new CountDownLatch(1);

    /**
     * Only forwards to Worker; all setup waits for doWork, where getApplicationContext is
     * available.
     */
    public WorkManagerHelper(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The helpers are built before the call below because IncomingTaskApiCall reads the shared
        // preferences straight away.
        context=getApplicationContext();
        helperMethods=new HelperMethods(context);
        sharedPreferences=new SharedPreferencesHelper(context);

            IncomingTaskApiCall();

       // The call below is only queued, so this waits for its reply (handled on Retrofit's
       // callback thread) and returns the result that the reply set.
       try {
           // Waits with no timeout. If the thread is interrupted, the stack trace is printed and
           // the current value of result is returned without waiting for the reply.
           replied.await();
       } catch (InterruptedException e) {
           e.printStackTrace();
       }
       return  result;
    }

    /**
     * Builds the request from stored preferences, the last known location and the worker input,
     * then enqueues it. Both callbacks end by counting down the latch that doWork waits on, so
     * each outcome releases doWork exactly once.
     */
    public void IncomingTaskApiCall() {

        // languageId is only a default: a stored language code other than "en" sends "2" instead.
        // For example, "ar" sends "2", while "EN" sends "1" because the comparison ignores case.
        String providerStatus, lat, lng, languageId = "1";
        // The stored boolean is sent as text, true as "1" and false as "0".
        providerStatus = sharedPreferences.getIsProviderStatus() ? "1" : "0";
        // GlobalData.MyLocation is shared state that other code sets; whatever it holds at this
        // moment is what gets sent.
        if (GlobalData.MyLocation != null) {
            lat = String.valueOf(GlobalData.MyLocation.getLatitude());
            lng = String.valueOf(GlobalData.MyLocation.getLongitude());
        } else {
            // fallback coordinates when no location is known
            lat = "23.8859";
            lng = "45.0792";

        }
       // WorkManager's Data.getString returns null for a missing key, so a run started without
       // these keys sends null id and action. gotostartservice defaults to false.
       final String  input_task_id=getInputData().getString("task_id");
        final String  input_task_action=getInputData().getString("task_action");
        final String input_task_status=getInputData().getString("task_status");
        final boolean gotostartservice=getInputData().getBoolean("gotostartservice",false);



        Log.d("my_location", lat + "   " + lng);
        // A new Retrofit client is built against GlobalData.ApiBaseUrl on every run, so a changed
        // base URL takes effect on the next poll.
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        // The call is stored in the shared GlobalData.responseBodyCall field, and each run
        // overwrites it. A cancelled call reaches onFailure, where isCanceled stops any further
        // run.
        GlobalData.responseBodyCall = retrofitInterface.PROVIDER_STATUS_API_CALL(sharedPreferences.getProviderId(), providerStatus, lat, lng, input_task_id, input_task_action, sharedPreferences.getAuthentication(), !sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "2" : languageId);
        GlobalData.responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful covers only 2xx codes; any other code falls through to the log
                // below without a retry.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body once and can throw IOException, which
                            // is caught below together with JSON errors.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // getBoolean throws JSONException when "status" is missing or not
                            // boolean-like, which sends control to the retry in the catch.
                            if (jsonObject.getBoolean("status")) {
                                // getString turns any value into text, so "data" parses whether
                                // the server sends a nested object or an object encoded as a
                                // string. The same holds for "task" and "user" below.
                                String dataObject = jsonObject.getString("data");
                                JSONObject object = new JSONObject(dataObject);

                                // Falls back to the stored provider id when the reply omits
                                // "provider_id". account_status has no fallback and throws if
                                // absent.
                                String providerId = object.optString("provider_id", sharedPreferences.getProviderId());
                                final String account_status = object.getString("account_status");


                                String taskArray = object.getString("task");
                                JSONArray array = new JSONArray(taskArray);
                                ArrayList<TaskListHelper> taskListHelpers = new ArrayList<>();
                                // Any missing key in any task makes getString throw, so the whole
                                // list is dropped and GlobalData.incomingTaskHelper keeps its
                                // previous value.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject taskObject = new JSONObject(array.get(i).toString());

                                    String task_id = taskObject.getString("task_id");
                                    String task_no = taskObject.getString("task_no");
                                    String service_id = taskObject.getString("service_id");
                                    String service_name = taskObject.getString("service_name");
                                    String task_status = taskObject.getString("task_status");
                                    String address = taskObject.getString("address");
                                    String latitude = taskObject.getString("latitude");
                                    String longtitude = taskObject.getString("longtitude");
                                    String payment_type = taskObject.getString("payment_type");
                                    String task_type = taskObject.getString("task_type");
                                    String schedule_date = taskObject.getString("schedule_date");
                                    // The keys are read exactly as spelled here; renaming one
                                    // throws JSONException for every task.
                                    String time_to_response = taskObject.getString("time_to_respnse");
                                    String otp_verified_time = taskObject.getString("otp_verified_time");
                                    String task_completed_time = taskObject.getString("task_completed_time");
                                    String userArray = taskObject.getString("user");
                                    JSONArray arrayUser = new JSONArray(userArray);
                                    // Only the first user is read. An empty "user" array makes
                                    // get(0) throw JSONException, which abandons the parse.
                                    JSONObject user = new JSONObject(arrayUser.get(0).toString());

                                    String user_id = user.getString("user_id");
                                    String name = user.getString("name");
                                    String email = user.getString("email");
                                    String mobile = user.getString("mobile");
                                    String picture = user.getString("picture");
                                    String review = user.getString("review");

                                    String tax_fare = taskObject.getString("tax_fare");
                                    String hourly_fare = taskObject.getString("hourly_fare");
                                    String discount = taskObject.getString("discount");
                                    String total_amount = taskObject.getString("total_amount");

                                    // Inserting at index i is the same as appending, because the
                                    // list always holds exactly i items at this point.
                                    taskListHelpers.add(i, new TaskListHelper(task_id, task_no, service_id, service_name, task_status, address, latitude, longtitude, payment_type, task_type, schedule_date, time_to_response, otp_verified_time, task_completed_time, user_id, name, email, mobile, picture, review, tax_fare, hourly_fare, discount, total_amount));

                                }

                                // Replaced before the post, and the runnable reads the global
                                // rather than a local copy, so it sees whatever value is there
                                // when it actually runs.
                                GlobalData.incomingTaskHelper=new IncomingTaskHelper(providerId,account_status,taskListHelpers);

                                                // Toasts and starting activities need a Looper
                                                // thread, so the decision is posted to the main
                                                // thread. It runs after this callback may already
                                                // have counted down the latch.
                                                final Handler handler=new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Only account_status changes; every other detail is
                                                        // read back from preferences and passed unchanged,
                                                        // because setProviderDetails takes all of the fields
                                                        // at once.
                                                        if(!account_status.equalsIgnoreCase(sharedPreferences.getAccountStatus())) {
                                                            sharedPreferences.setProviderDetails(account_status,sharedPreferences.getProviderId(),sharedPreferences.getFirstName(),sharedPreferences.getLastName(),sharedPreferences.getEmail(),sharedPreferences.getPassword(),sharedPreferences.getMobile(),sharedPreferences.getPicture(),sharedPreferences.getProviderDescription(),sharedPreferences.getNationalId(),sharedPreferences.getNationalIdPicture(),sharedPreferences.getDocUploadFlag(),sharedPreferences.getAccountName(),sharedPreferences.getAccountNumber(),sharedPreferences.getBankName(),sharedPreferences.getServicesArraylist());
                                                        }
                                                        // An empty task list skips every branch and goes to
                                                        // the else, which passes empty strings onward.
                                                        if(GlobalData.incomingTaskHelper.getTask().size()>0){
                                                            // The branches are tested in order, and the first
                                                            // match wins. With gotostartservice set, any server
                                                            // status other than "0" opens StartService, even "5"
                                                            // or "6". Without it, each later branch needs the
                                                            // server status to differ from input_task_status.
                                                            // For example, input "0" with server "0" matches
                                                            // nothing and falls through to StartWorker, so the
                                                            // same status never reopens a screen.
                                                            if(gotostartservice && ! GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("0")) {
                                                                //gotostartservice
                                                                Intent intent=new Intent(context, StartService.class);
                                                                // Needed because context is the application context,
                                                                // not an activity.
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                context.startActivity(intent);
                                                            }
                                                            else if(GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("0") && !GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase(input_task_status)){
                                                               // gotoincomingtask
                                                                Intent intent=new Intent(context, IncomingTask.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                context.startActivity(intent);
                                                            }
                                                            else if(GlobalData.incomingTaskHelper.getTask().get(0).getTask_type().equalsIgnoreCase("1") && GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("1") && !GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase(input_task_status)){
                                                                //gotoongoing
                                                                sharedPreferences.setOngoingTaskId(GlobalData.incomingTaskHelper.getTask().get(0).getTask_id());
                                                                // The stored task timers and service details are
                                                                // cleared before StartService opens for the newly
                                                                // ongoing task id.
                                                                sharedPreferences.setStartTaskMilliseconds("");
                                                                sharedPreferences.setEndTaskMilliseconds("");
                                                                sharedPreferences.setOnServiceDetails(new ArrayList<>());
                                                                // Listeners are told before the activity starts, so
                                                                // screens already open can refresh.
                                                                LocalBroadcastManager. getInstance(context). sendBroadcast(new Intent("change_task_status_receiver_incoming"));
                                                                Intent intent=new Intent(context, StartService.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                context.startActivity(intent);
                                                            }
                                                            else if(GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("4") && !GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase(input_task_status)){
                                                                //notify listeners of the status change
                                                                LocalBroadcastManager. getInstance(context). sendBroadcast(new Intent("change_task_status_receiver"));
                                                                // Returning here skips the StartWorker call at the
                                                                // end, so this status asks for no further run.
                                                                return;
                                                            }
                                                            else if(GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("6") && !GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase(input_task_status)){
                                                               //goto activity / canceled by user
                                                                sharedPreferences.setOngoingTaskId("");
                                                                // These reset the same preference fields as the
                                                                // ongoing branch, but with an empty task id.
                                                                sharedPreferences.setStartTaskMilliseconds("");
                                                                sharedPreferences.setEndTaskMilliseconds("");
                                                                sharedPreferences.setOnServiceDetails(new ArrayList<>());
                                                                if(sharedPreferences.getLanguageCode().equalsIgnoreCase("en")){
                                                                    // English shows a string resource. For "ar", the
                                                                    // Arabic literal below is shown instead, and any
                                                                    // other language code shows no toast.
                                                                    Toast.makeText(context,context.getString(R.string.service_has_been_canceled_by_user),Toast.LENGTH_LONG).show();
                                                                }
                                                                else if(sharedPreferences.getLanguageCode().equalsIgnoreCase("ar")){
                                                                    Toast.makeText(context,"تم إلغاء الخدمة من قبل المستخدم",Toast.LENGTH_LONG).show();
                                                                }
                                                                LocalBroadcastManager. getInstance(context). sendBroadcast(new Intent("change_task_status_receiver_incoming"));
                                                                Intent intent=new Intent(context, EasyTaskProviderDrawer.class);
                                                                // CLEAR_TASK together with NEW_TASK removes the
                                                                // existing activity stack, so the drawer becomes the
                                                                // only screen.
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                context.startActivity(intent);
                                                                return;
                                                            }
                                                            else if(GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("5") && !GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase(input_task_status)){
                                                                //goto activity / request rejected
                                                                sharedPreferences.setOngoingTaskId("");
                                                                // The same reset and navigation as the branch above,
                                                                // with a different message.
                                                                sharedPreferences.setStartTaskMilliseconds("");
                                                                sharedPreferences.setEndTaskMilliseconds("");
                                                                sharedPreferences.setOnServiceDetails(new ArrayList<>());
                                                                if(sharedPreferences.getLanguageCode().equalsIgnoreCase("en")){
                                                                    Toast.makeText(context,context.getString(R.string.you_have_rejected_the_request),Toast.LENGTH_LONG).show();
                                                                }else if(sharedPreferences.getLanguageCode().equalsIgnoreCase("ar")){
                                                                    Toast.makeText(context,"لقد رفضت الطلب",Toast.LENGTH_LONG).show();
                                                                }
                                                                LocalBroadcastManager. getInstance(context). sendBroadcast(new Intent("change_task_status_receiver_incoming"));
                                                                Intent intent=new Intent(context, EasyTaskProviderDrawer.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                context.startActivity(intent);
                                                                return;
                                                            }
                                                            else if(GlobalData.incomingTaskHelper.getTask().get(0).getTask_type().equalsIgnoreCase("2") && GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("1") && !GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase(input_task_status)){
                                                               // gotoactivity and show message scheduled task accepted
                                                                if(sharedPreferences.getLanguageCode().equalsIgnoreCase("en")){
                                                                    // This branch keeps the ongoing task id and timers,
                                                                    // unlike the two branches above, and only shows the
                                                                    // message and returns to the drawer.
                                                                    Toast.makeText(context,context.getString(R.string.you_have_accepted_for_the_scheduled_service),Toast.LENGTH_LONG).show();
                                                                }else if(sharedPreferences.getLanguageCode().equalsIgnoreCase("ar")){
                                                                    Toast.makeText(context,"لقد وافقت على الخدمة المجدولة",Toast.LENGTH_LONG).show();
                                                                }
                                                                    LocalBroadcastManager. getInstance(context). sendBroadcast(new Intent("change_task_status_receiver_incoming"));
                                                                    Intent intent=new Intent(context, EasyTaskProviderDrawer.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    context.startActivity(intent);
                                                                    return;


                                                            }
                                                            else if(GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase("7") && !GlobalData.incomingTaskHelper.getTask().get(0).getTask_status().equalsIgnoreCase(input_task_status)){
                                                               // goto incoming task time out
                                                                LocalBroadcastManager. getInstance(context). sendBroadcast(new Intent("change_task_status_receiver_TimeOut"));
                                                                return;
                                                            }
                                                            // Reached after the first three branches, or when no
                                                            // branch matches. The server's current status
                                                            // becomes the next run's input status, so an
                                                            // unchanged status matches none of the later
                                                            // branches next time.
                                                            result=Result.success();
                                                            if(GlobalData.AllowBackgroundWork)
                                                            helperMethods.StartWorker(GlobalData.incomingTaskHelper.getTask().get(0).getTask_id(), input_task_action, GlobalData.incomingTaskHelper.getTask().get(0).getTask_status(), false, false);
                                                        }else {
                                                            // With no tasks, the next run is requested with
                                                            // empty id, action and status.
                                                            result=Result.success();
                                                            if(GlobalData.AllowBackgroundWork)
                                                            helperMethods.StartWorker("", "", "", false, false);

                                                        }
                                                    }
                                                });






                            } else {
                                // When status is false, no screen changes and no run is requested.
                                // The latch is still counted down with result unchanged.
                                String error = jsonObject.optString("error");

                            }
                        } catch (JSONException e) {
                            // After a read or parse failure, the same inputs are queued again.
                            e.printStackTrace();
                            // A read or parse failure repeats the request with the original
                            // inputs, not with any partly parsed values.
                            if(GlobalData.AllowBackgroundWork)
                            helperMethods.StartWorker(input_task_id,input_task_action,input_task_status,false,false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if(GlobalData.AllowBackgroundWork)
                            helperMethods.StartWorker(input_task_id,input_task_action,input_task_status,false,false);
                        }

                    } else {
                        // An empty body and a non-2xx reply both end with only a log entry, leave
                        // result as success, and request no further run.
                        Log.d("body", "Body Empty");

                    }

                } else {
                    Log.d("body", "Not Successful");
                }
                // Placed after every branch, including the catches, so doWork is released after
                // any response, whether it parsed or not.
                replied.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // This is the only place that sets failure, and it happens before the latch is
                // released, so doWork returns failure for any network error.
                result=Result.failure();
                t.printStackTrace();
                // A cancelled call is only logged, so no new run starts from it.
                if (call.isCanceled()) {

                    Log.e("parameters", "api cancel");
                } else if(GlobalData.AllowBackgroundWork) {
                    // Otherwise the same inputs are queued again, while background work is allowed.
                    helperMethods.StartWorker(input_task_id,input_task_action,input_task_status,false,false);

                }
                // Releases doWork on the failure path as well, so await always ends once either
                // callback has run.
                replied.countDown();
            }
        });
    }
}
