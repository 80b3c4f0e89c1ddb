/*
 * Fetches the provider's service summary from the server, turns it into three lists of
 * ServiceDetailsHelper for past, upcoming and cancelled services, and publishes the result in
 * GlobalData.myServiceHelper. MyServicesApiCall first resets that global to a placeholder, shows a
 * progress dialog and enqueues the request. The Retrofit callback later dismisses the dialog,
 * parses the reply and tells one screen to redraw from the global. The constructor arguments
 * decide which screen that is: Home is tried first, then MyServices, then MyEarnings, so a caller
 * passes one and leaves the others null.
 */
package com.ixsaren.easytaskprovider.CommonApiHelper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixsaren.easytaskprovider.Activity.MyEarnings;
import com.ixsaren.easytaskprovider.Activity.MyServices;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.MyServiceHelper;
import com.ixsaren.easytaskprovider.ClassHelper.ServiceDetailsHelper;
import com.ixsaren.easytaskprovider.Fragment.Home;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyServicesApiHelper {
    Context context;

    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;
    RetrofitInterface retrofitInterface;

    /**
     * At most one of these screen references is used per reply, picked in the order home,
     * myServices, myEarnings. A null reference means that screen is not refreshed.
     */
    Home home;
    MyServices myServices;
    MyEarnings myEarnings;

    /**
     * Only builds the helpers from the context; no request is made until MyServicesApiCall runs.
     */
    public MyServicesApiHelper(Context context,Home home,MyServices myServices,MyEarnings myEarnings){
        this.context=context;

        this.home=home;
        this.myServices=myServices;
        this.myEarnings=myEarnings;

        helperMethods=new HelperMethods(this.context);
        sharedPreferences=new SharedPreferencesHelper(this.context);
    }

    public void MyServicesApiCall(){
        // The global is reset before the request so no values from an earlier call remain. If the
        // reply fails or has status false, readers see these defaults: earning "0.00", target
        // "100", completed "0" and three empty lists.
        GlobalData.myServiceHelper=new MyServiceHelper("0.00","100",
                "0", new ArrayList<ServiceDetailsHelper>(), new ArrayList<ServiceDetailsHelper>(),
                new ArrayList<ServiceDetailsHelper>());

        // DismissProgressDialog is called first in both onResponse and onFailure, so every outcome
        // closes this dialog.
        helperMethods.ShowProgressDialog(context.getString(R.string.fetching_services));

        // A new Retrofit interface is built from GlobalData.ApiBaseUrl on each call, so a changed
        // base URL takes effect on the next request.
        retrofitInterface=new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        // "1" for English, "2" for any other language
        retrofitInterface.MYSERVICES_API_CALL(sharedPreferences.getProviderId(),
                sharedPreferences.getAuthentication(), sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2")
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before any branch, so it closes on success, an empty
                // body, an HTTP error and a parse failure alike.
                helperMethods.DismissProgressDialog();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        try {
                            // string() consumes the body and can throw IOException, which is
                            // handled below with the same toast as bad JSON.
                            JSONObject jsonObject=new JSONObject(response.body().string());
                            // getBoolean throws JSONException when "status" is missing or not a
                            // boolean. That lands in the generic error toast and skips the screen
                            // refresh.
                            if(jsonObject.getBoolean("status")){
                                // data and the three list keys are read with getString and then
                                // re-parsed. This works because org.json returns a nested object
                                // or array as its JSON text.
                                String data=jsonObject.getString("data");
                                JSONObject datas=new JSONObject(data);
                                String total_earning=datas.getString("total_earning");
                                String total_target=datas.getString("total_target");
                                String completed_target=datas.getString("completed_target");
                                String past_services=datas.getString("past_services");
                                String upcoming_services=datas.getString("upcoming_services");
                                String cancel_services=datas.getString("cancel_services");
                                JSONArray past_service=new JSONArray(past_services);
                                ArrayList<ServiceDetailsHelper> past_servicelist=new ArrayList<>();

                                // Every entry must carry all thirteen keys. One missing key throws
                                // JSONException, abandons the whole reply and leaves the
                                // placeholder in GlobalData. A JSON null value comes back as the
                                // text "null" rather than failing.
                                for (int i=0;i<past_service.length();i++){
                                    JSONObject service_details=new JSONObject(past_service.get(i).toString());
                                    String task_id=service_details.getString("task_id");
                                    String task_type=service_details.getString("task_type");
                                    String date=service_details.getString("date");
                                    String schedule_date=service_details.getString("schedule_date");
                                    String service_type=service_details.getString("service_type");
                                    String amount=service_details.getString("amount");
                                    String user_picture=service_details.getString("user_picture");
                                    String user_name=service_details.getString("user_name");
                                    String user_mobile=service_details.getString("user_mobile");
                                    String rating=service_details.getString("rating");
                                    String payment_type=service_details.getString("payment_type");
                                    String service_location=service_details.getString("service_location");
                                    String comments=service_details.getString("comments");
                                    // ServiceDetailsHelper takes these thirteen strings
                                    // positionally, so the argument order here and in the two
                                    // loops below must match its constructor.
                                    ServiceDetailsHelper service_details_helper=new ServiceDetailsHelper(
                                          task_id,task_type,date,schedule_date,service_type,amount,
                                            user_picture,user_name,user_mobile,rating,payment_type,
                                            service_location,comments);
                                    // Index i always equals the list's current size at this point,
                                    // so add(i, ...) appends and keeps the server's order. For a
                                    // three-element array, indices 0, 1 and 2 fill the empty list
                                    // in turn.
                                    past_servicelist.add(i,service_details_helper);
                                }

                                JSONArray upcoming_service=new JSONArray(upcoming_services);
                                ArrayList<ServiceDetailsHelper> upcoming_servicelist=new ArrayList<>();
                                // Uses the same field set and parsing as the past-services loop,
                                // so a change to the entry format must be made in all three loops.
                                for(int j=0;j<upcoming_service.length();j++){
                                    JSONObject service_details=new JSONObject(upcoming_service.get(j).toString());
                                    String task_id=service_details.getString("task_id");
                                    String task_type=service_details.getString("task_type");
                                    String date=service_details.getString("date");
                                    String schedule_date=service_details.getString("schedule_date");
                                    String service_type=service_details.getString("service_type");
                                    String amount=service_details.getString("amount");
                                    String user_picture=service_details.getString("user_picture");
                                    String user_name=service_details.getString("user_name");
                                    String user_mobile=service_details.getString("user_mobile");
                                    String rating=service_details.getString("rating");
                                    String payment_type=service_details.getString("payment_type");
                                    String service_location=service_details.getString("service_location");
                                    String comments=service_details.getString("comments");
                                    ServiceDetailsHelper service_details_helper=new ServiceDetailsHelper(
                                            task_id,task_type,date,schedule_date,service_type,amount,
                                            user_picture,user_name,user_mobile,rating,payment_type,
                                            service_location,comments);
                                    upcoming_servicelist.add(j,service_details_helper);
                                }

                                JSONArray cancel_service=new JSONArray(cancel_services);
                                ArrayList<ServiceDetailsHelper> cancel_servicelist=new ArrayList<>();
                                // Cancelled services are parsed the same way. A failure here also
                                // discards the past and upcoming lists already parsed.
                                for(int k=0;k<cancel_service.length();k++){
                                    JSONObject service_details=new JSONObject(cancel_service.get(k).toString());
                                    String task_id=service_details.getString("task_id");
                                    String task_type=service_details.getString("task_type");
                                    String date=service_details.getString("date");
                                    String schedule_date=service_details.getString("schedule_date");
                                    String service_type=service_details.getString("service_type");
                                    String amount=service_details.getString("amount");
                                    String user_picture=service_details.getString("user_picture");
                                    String user_name=service_details.getString("user_name");
                                    String user_mobile=service_details.getString("user_mobile");
                                    String rating=service_details.getString("rating");
                                    String payment_type=service_details.getString("payment_type");
                                    String service_location=service_details.getString("service_location");
                                    String comments=service_details.getString("comments");
                                    ServiceDetailsHelper service_details_helper=new ServiceDetailsHelper(
                                            task_id,task_type,date,schedule_date,service_type,amount,
                                            user_picture,user_name,user_mobile,rating,payment_type,
                                            service_location,comments);
                                    cancel_servicelist.add(k,service_details_helper);
                                }
                                // The global is replaced only after all three arrays have parsed,
                                // so readers see either the full new result or the placeholder,
                                // never a partial list.
                                GlobalData.myServiceHelper=new MyServiceHelper(total_earning,total_target,
                                        completed_target,past_servicelist,upcoming_servicelist,cancel_servicelist);
                            }else {
                                // optString gives an empty string when "error" is absent, so the
                                // toast still appears, just without detail.
                                String error=jsonObject.optString("error");
                                helperMethods.ShowCustomToast(context.getString(R.string.my_services_failed),error);
                            }

                            // This runs for both status true and false, so the screen redraws from
                            // whichever value GlobalData now holds. Because of the else-if chain,
                            // a non-null home that is not added refreshes nothing, and myServices
                            // and myEarnings are not tried.
                            if(home!=null){
                                if(home.isAdded()){
                                    home.InitializeRecyclerview();
                                    home.ProgressView();
                                }
                            }else if(myServices!=null){
                                myServices.ChangeTap();
                            }else if(myEarnings!=null){
                                myEarnings.InitializeRecyclerview();
                                myEarnings.ProgressView();
                            }

                        } catch (JSONException e) {
                            // A reply that cannot be read is reported as a failed request
                            e.printStackTrace();
                            // Parse and read errors show the generic message but skip the screen
                            // refresh above. The screen keeps what it showed before, while
                            // GlobalData holds the placeholder.
                            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        // A successful response with no body is only logged: no toast is shown and
                        // no screen is refreshed.
                        Log.d("body","Body Empty");
                    }
                }else{
                    // A non-2xx reply shows a toast and is logged, and no screen refresh follows,
                    // so GlobalData keeps the placeholder set before the request.
                    Toast.makeText(context, context.getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG).show();
                    Log.d("body","Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when the request could not complete, such as on a network error. The
                // dialog is closed and a slow-connection message is shown, with no screen refresh.
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(context, context.getString(R.string.your_network_connection_is_slow_please_try_again),
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
