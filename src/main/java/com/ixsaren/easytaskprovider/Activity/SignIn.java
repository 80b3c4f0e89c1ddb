/*
 * Provider sign-in screen. It checks a phone number and password, posts them to the login endpoint
 * through Retrofit, parses the provider profile and its nested services from the JSON reply, and
 * stores them through SharedPreferencesHelper. onCreate wires the widgets and starts an
 * asynchronous Firebase instance-ID fetch into GlobalData. When the saved signed-in flag is set,
 * onCreate also repeats the login with the stored mobile and password, so a successful reply goes
 * straight to the home drawer. A manual login instead sets that flag, resets or keeps task state
 * depending on which provider signed in last, and sends the device token. The language toggle and
 * the GlobalData.LangChange check in onStart both restart the activity so that attachBaseContext
 * wraps a fresh context with the saved language code.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesHelper;
import com.ixsaren.easytaskprovider.ClassHelper.SubServicesHelper;
import com.ixsaren.easytaskprovider.CommonApiHelper.SendDeviceTokenHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignIn extends AppCompatActivity {
    LinearLayout go_to_sign_up,go_to_forgot_password;
    TextView sign_in;
    EditText phone_number,password;

    /**
     * Built first in attachBaseContext, because that runs before onCreate and the language code is
     * already needed there. InitializeWidget then replaces it with an instance built from the
     * activity itself.
     */
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;

    SendDeviceTokenHelper sendDeviceTokenHelper;

    //retrofit for access REST API
    RetrofitInterface retrofitInterface;
    /**
     * Its background shows the current language, ic_arb for "ar" and ic_eng for any other code,
     * and tapping it flips between the two.
     */
    ImageView switch_language;

    @Override
    protected void attachBaseContext(Context base) {
        // The field must be set here rather than in onCreate, since the wrapped context decides
        // which localized resources setContentView and getString will use.
        sharedPreferences = new SharedPreferencesHelper(base);
        //wrap context with the saved language
        super.attachBaseContext(InventumContextWrapper.wrap(base, sharedPreferences.getLanguageCode(),""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        InitializeWidget();

        // The listener runs when the task completes, not before the next line.
        // GlobalData.FirebaseDeviceToken therefore keeps its earlier value until then. On failure
        // it is only logged and left unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.d("FirebaseInstanceId   ", "FirebaseInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        GlobalData.FirebaseDeviceToken = task.getResult().getToken();
                        Log.d("FirebaseInstanceId",""+GlobalData.FirebaseDeviceToken);
                    }
                });

        // Auto-login path: in SignInCall's reply this same flag is still true, so a successful
        // response takes the RedirectToHomePage branch instead of the first-login steps.
        if (sharedPreferences.getIsProviderSignIn()){
            //sign in again with saved credentials, then redirect to home
            SignInCall(sharedPreferences.getMobile(),sharedPreferences.getPassword());
        }

        // Listeners are attached even while an auto-login request is pending, so the form still
        // works if that request fails.
        NavigationClickEvent();
        SignInValidation();
        ChangeLanguage(); //language switch button
    }

    public void InitializeWidget(){
        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);
        sendDeviceTokenHelper = new SendDeviceTokenHelper(this,null,this,null,true);

        go_to_sign_up = findViewById(R.id.go_to_sign_up);
        sign_in = findViewById(R.id.sign_in);
        go_to_forgot_password = findViewById(R.id.go_to_forgot_password);
        phone_number = findViewById(R.id.phone_number);
        password = findViewById(R.id.password);
        switch_language = findViewById(R.id.switch_language);
    }

    public void ChangeLanguage(){
        if(sharedPreferences.getLanguageCode().equalsIgnoreCase("ar")){ //make sure what language already set selected
            switch_language.setBackgroundResource(R.drawable.ic_arb);
        }
        else{
            switch_language.setBackgroundResource(R.drawable.ic_eng);
        }

        switch_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any stored code other than "en", including "ar" or an empty value, is switched
                // to English, so each tap leaves exactly one of the two codes saved.
                if(sharedPreferences.getLanguageCode().equalsIgnoreCase("en")){ //make sure what language already set selected
                    switch_language.setBackgroundResource(R.drawable.ic_arb);
                    sharedPreferences.setLanguageCode("ar"); //set arabic language
                }
                else{
                    switch_language.setBackgroundResource(R.drawable.ic_eng);
                    sharedPreferences.setLanguageCode("en"); //set english language
                }

                helperMethods.changeLanguage(SignIn.this);
                // Relaunching with the same intent and finishing this instance creates a new
                // activity whose attachBaseContext reads the code just saved; without the restart
                // the current screen would keep its old strings.
                startActivity(getIntent());
                finish();
            }
        });
    }

    public void NavigationClickEvent(){
        go_to_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignIn.this, SignUp.class));
            }
        });

        go_to_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignIn.this, ForgotPassword.class));
            }
        });
    }

    public void SignInValidation(){
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is reported. For example, phone
                // "0501234567" passes the first two checks if isvalidMobileNumber accepts it;
                // password " abc12 " trims to "abc12", length 5, and stops at the six-character
                // rule. No request is sent until every check passes.
                if(phone_number.getText().toString().trim().equalsIgnoreCase("")){
                    //empty
                    helperMethods.ShowCustomToast(getString(R.string.sign_in_failed),
                            getString(R.string.enter_phone_number));
                }
                else if(!helperMethods.isvalidMobileNumber(phone_number.getText().toString().trim())){
                    //invalid
                    helperMethods.ShowCustomToast(getString(R.string.sign_in_failed),
                            getString(R.string.enter_valid_phone_number));
                }
                else if(password.getText().toString().trim().equalsIgnoreCase("")){
                    //empty
                    helperMethods.ShowCustomToast(getString(R.string.sign_in_failed),
                            getString(R.string.enter_password));
                }
                else if(password.getText().toString().trim().length() < 6){
                    //length
                    helperMethods.ShowCustomToast(getString(R.string.sign_in_failed),
                            getString(R.string.minimum_password_length_6_characters));
                }
                else if(!helperMethods.isConnectingToInternet()){
                    helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),
                            getString(R.string.please_check_your_internet_connection_and_try_again));
                }
                else{
                    // The trimmed values are what get sent, so surrounding spaces in either field
                    // never reach the server.
                    SignInCall(phone_number.getText().toString().trim(),password.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Shared by manual sign-in and auto-login. input_password is kept and stored with the profile,
     * because the reply's own password field is read and discarded. The progress dialog opened
     * here is closed in both onResponse and onFailure.
     */
    public void SignInCall(String phone_number, String input_password){
        helperMethods.ShowProgressDialog(getString(R.string.signing_in_please_wait));
        // A new Retrofit client and interface are built on every call, from GlobalData.ApiBaseUrl
        // as it is at that moment.
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        // The last argument is a language id: "1" when the saved code is "en" and "2" for any
        // other code. The stored authentication value is passed along with the credentials.
        Call<ResponseBody> Login = retrofitInterface.PROVIDER_LOGIN_CALL(phone_number,input_password,
                sharedPreferences.getAuthentication(),
                sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2");

        Login.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before any branching, so every outcome, including the empty-body and
                // JSON-error cases, closes the dialog.
                helperMethods.DismissProgressDialog();
                // Non-2xx HTTP codes skip parsing and show only the generic error toast.
                if(response.isSuccessful()){
                    if(response.body() != null){
                        try {
                            JSONObject jsonRootObject = new JSONObject(response.body().string());

                            // getBoolean throws JSONException if "status" is missing or not
                            // boolean-like, which lands in the generic error toast below.
                            if(jsonRootObject.getBoolean("status")) {

                                // "data" is read as a string and parsed again as an object. Every
                                // getString below throws JSONException when its key is absent, so
                                // one missing field aborts the whole login before anything is
                                // saved.
                                String data = jsonRootObject.getString("data");
                                JSONObject jsonObject_data = new JSONObject(data);

                                String account_status = jsonObject_data.getString("account_status");
                                String provider_id = jsonObject_data.getString("provider_id");
                                String first_name = jsonObject_data.getString("first_name");
                                String last_name = jsonObject_data.getString("last_name");
                                String email = jsonObject_data.getString("email");
                                jsonObject_data.getString("password");
                                String mobile = jsonObject_data.getString("mobile");
                                String picture = jsonObject_data.getString("picture");
                                String provider_description = jsonObject_data.getString("provider_description");
                                String national_id = jsonObject_data.getString("national_id");
                                String national_id_picture = jsonObject_data.getString("national_id_picture");
                                String doc_upload_flag = jsonObject_data.getString("doc_upload_flag");

                                String account_name = jsonObject_data.getString("account_name");
                                String account_number = jsonObject_data.getString("account_number");
                                String bank_name = jsonObject_data.getString("bank_name");

                                // services is a JSON array of objects, each carrying its own
                                // sub_services array. For example,
                                // [{"service_id":"3","price":"50","service_name":"X","sub_services":[{"sub_service_id":"7","sub_service_name":"Y"}]}]
                                // becomes one ServicesHelper holding a one-element
                                // SubServicesHelper list. An empty array gives an empty list.
                                String services = jsonObject_data.getString("services");
                                ArrayList<ServicesHelper> services_list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(services);
                                // Each element is converted to a string and parsed again into a
                                // JSONObject, so a non-object element throws JSONException here.
                                for(int i=0; i< jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                                    String service_id = jsonObject.getString("service_id");
                                    String price = jsonObject.getString("price");
                                    String service_name = jsonObject.getString("service_name");

                                    String sub_service = jsonObject.getString("sub_services");
                                    ArrayList<SubServicesHelper> sub_services_list = new ArrayList<>();
                                    JSONArray jsonArray_sub_services = new JSONArray(sub_service);
                                    for(int j=0; j< jsonArray_sub_services.length(); j++)
                                    {
                                        JSONObject jsonObject_sub_service = new JSONObject(jsonArray_sub_services.get(j).toString());
                                        String sub_service_id = jsonObject_sub_service.getString("sub_service_id");
                                        String sub_service_name = jsonObject_sub_service.getString("sub_service_name");

                                        sub_services_list.add(new SubServicesHelper(sub_service_id,sub_service_name));
                                    }


                                    services_list.add(new ServicesHelper(service_id,price,service_name,sub_services_list));
                                }


                                //store data on preferences
                                sharedPreferences.setProviderDetails(account_status,provider_id,first_name,last_name,
                                        email,input_password,mobile,picture,provider_description,national_id,national_id_picture,doc_upload_flag,
                                        account_name,account_number,bank_name,services_list);

                                // True only on the auto-login path started from onCreate. A manual
                                // sign-in reaches this point with the flag still false.
                                if(sharedPreferences.getIsProviderSignIn()){
                                    RedirectToHomePage(); //go to home page
                                }
                                else{
                                    // The provider-id comparison below runs after
                                    // setProviderDetails, so getProviderId holds the id from this
                                    // reply. It is compared with getLastSigninProviderID. If they
                                    // differ, ongoing task id, service details, start and end
                                    // times are cleared and the provider status is turned off. If
                                    // they match and a task id is still stored, the status is
                                    // switched on.
                                    sharedPreferences.setIsProviderSignIn(true);

                                    //if provider id not same as previously saved, then do below for refresh old data
                                    if(!sharedPreferences.getProviderId().equalsIgnoreCase(sharedPreferences.getLastSigninProviderID())){
                                        sharedPreferences.setOngoingTaskId("");
                                        sharedPreferences.setOnServiceDetails(new ArrayList<>());
                                        sharedPreferences.setStartTaskMilliseconds("");
                                        sharedPreferences.setEndTaskMilliseconds("");
                                        sharedPreferences.setIsProviderStatus(false);
                                    }
                                    else{
                                        //if old one already going means next task id will be someone else send push notification,
                                        // so need to do below for reset provider status
                                        if(!sharedPreferences.getOngoingTaskId().equalsIgnoreCase("")){
                                            //provider going but not available status on, so need to on automatically
                                            sharedPreferences.setIsProviderStatus(true);
                                        }
                                    }

                                    // The first-login branch ends with this token upload and does
                                    // not call RedirectToHomePage itself.
                                    sendDeviceTokenHelper.SendDeviceTokenFirebase(); //send firebase token

                                }

                            }
                            else{
                                // optString returns an empty string when "error" is absent, so the
                                // failure toast can appear with a blank message.
                                String error = jsonRootObject.optString("error");
                                helperMethods.ShowCustomToast(getString(R.string.sign_in_failed),error);
                            }
                        } catch (JSONException e) {
                            // Both catch blocks react the same way: stack trace plus the generic
                            // toast. The user stays on the sign-in screen, and preferences are
                            // left unchanged if parsing failed before setProviderDetails.
                            e.printStackTrace();
                            Toast.makeText(SignIn.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(SignIn.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else{
                        // A successful response with a null body is only logged and no toast is
                        // shown.
                        Log.d("body","Body Empty");
                    }

                }
                else{
                    // error case
                    Toast.makeText(SignIn.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body","Not Successful");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no HTTP response arrives, such as a timeout or a dropped
                // connection. The user is told the network is slow and can submit again.
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(SignIn.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        //check what language Locale currently set
        Log.d("language_code",getResources().getConfiguration().locale.getLanguage());
        Log.d("language_code",sharedPreferences.getLanguageCode());
        // The flag is cleared before restarting. Otherwise the new instance's onStart would see it
        // still true and restart again without end.
        if(GlobalData.LangChange){
            GlobalData.LangChange = false;
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * Finishing removes the sign-in screen from the back stack, so Back from the home drawer does
     * not return here.
     */
    public void RedirectToHomePage(){
        startActivity(new Intent(SignIn.this, EasyTaskProviderDrawer.class));
        finish();
    }
}
