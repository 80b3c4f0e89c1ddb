/*
 * Provider sign-up screen that runs in two steps behind one button. The first tap checks the form
 * and posts it to the register endpoint. A successful reply stores provider_id, locks the form
 * fields, shows the OTP row and relabels the button. Later taps send provider_id with the typed
 * OTP to the verification endpoint. That reply is parsed into the profile and a nested service
 * list, saved through SharedPreferencesHelper, and followed by a device-token send. The
 * provider_id field decides which step a tap runs. The language toggle restarts the screen so the
 * new locale applies.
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

public class SignUp extends AppCompatActivity {

    LinearLayout go_to_sign_in, otp_layout;
    TextView btn_signup_verify;
    EditText email_txt, first_name_txt, last_name_txt, phone_number_txt, password_txt, confirm_password_txt, otp_txt;
    RetrofitInterface retrofitInterface;
    HelperMethods helperMethods;
    SendDeviceTokenHelper sendDeviceTokenHelper;
    SharedPreferencesHelper sharedPreferences;
    /**
     * Empty until the register call succeeds. The button listener reads it to choose between
     * running form validation and verifying the OTP, so it must only be set from a successful
     * registration reply.
     */
    String provider_id = "";
    ImageView switch_language;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the preferences helper is built from the
        // incoming context here to read the saved language code. It is built again from the
        // activity in InitializeWidget.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        // Wrapping the base context with the stored language code makes resources and getString
        // calls on this screen use that locale.
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        InitializeWidget();

        // The Firebase instance ID request is asynchronous, so the token lands in GlobalData some
        // time after onCreate returns. On failure it only logs and leaves
        // GlobalData.FirebaseDeviceToken as it was.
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

                        Log.d("FirebaseInstanceId", "" + GlobalData.FirebaseDeviceToken);
                    }
                });

        // Both of these need the views found by InitializeWidget, which is why they run after it.
        NavigationClickEvent();
        ChangeLanguage();
    }

    public void InitializeWidget() {
        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);
        // The helper gets this activity twice, two nulls and true. Its use is the
        // SendDeviceTokenFirebase call after a successful OTP verification.
        sendDeviceTokenHelper = new SendDeviceTokenHelper(this, null, null, this, true);

        go_to_sign_in = findViewById(R.id.go_to_sign_in);
        btn_signup_verify = findViewById(R.id.btn_signup_verify);
        otp_layout = findViewById(R.id.otp_layout);

        otp_txt = findViewById(R.id.otp_txt);
        email_txt = findViewById(R.id.email_txt);
        first_name_txt = findViewById(R.id.first_name_txt);
        last_name_txt = findViewById(R.id.last_name_txt);
        phone_number_txt = findViewById(R.id.phone_number_txt);
        password_txt = findViewById(R.id.password_txt);
        confirm_password_txt = findViewById(R.id.confirm_password_txt);

        switch_language=findViewById(R.id.switch_language);
    }

    /**
     * Sets the flag icon from the stored code and wires the toggle. Only "ar" shows the Arabic
     * icon; any other code, including an unset one, shows the English icon.
     */
    public void ChangeLanguage()
    {
        if (sharedPreferences.getLanguageCode().equalsIgnoreCase("ar")){
            switch_language.setBackgroundResource(R.drawable.ic_arb);
        }
        else{
            switch_language.setBackgroundResource(R.drawable.ic_eng);
        }

        switch_language.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toggle tests for "en" while the icon check above tests for "ar". So a stored
                // code that is neither switches to "en" on the first tap.
                if (sharedPreferences.getLanguageCode().equalsIgnoreCase("en")){
                    switch_language.setBackgroundResource(R.drawable.ic_arb);
                    sharedPreferences.setLanguageCode("ar");
                }
                else
                {
                    switch_language.setBackgroundResource(R.drawable.ic_eng);
                    sharedPreferences.setLanguageCode("en");
                }
                // The flag and helper call apply the new choice. Relaunching this activity's own
                // intent and finishing the current instance makes attachBaseContext run again and
                // pick up the new language code.
                GlobalData.LangChange=true;
                helperMethods.changeLanguage(SignUp.this);
                startActivity(getIntent());
                finish();
            }
        });
    }

    public void NavigationClickEvent() {
        go_to_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is left simply by finishing this screen, which returns to whatever
                // activity opened it.
                finish();
            }
        });

        btn_signup_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty provider_id means registration has not succeeded yet, so the tap
                // validates and submits the form. Otherwise it is the OTP step.
                if (provider_id.equalsIgnoreCase("")) {
                    SignUpValidation();
                } else {
                    // The OTP is trimmed before the empty check and before sending, so " 1234 " is
                    // sent as "1234".
                    if (otp_txt.getText().toString().trim().equalsIgnoreCase("")) {
                        helperMethods.ShowCustomToast(getString(R.string.otp_verification_failed), getString(R.string.enter_otp));
                    } else if (!helperMethods.isConnectingToInternet()) {
                        helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
                    } else {
                        SignUpOtpVerificationCall(provider_id, otp_txt.getText().toString().trim());
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast for it. The
     * network call is made only when every check passes.
     */
    public void SignUpValidation() {
        if (email_txt.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_email_address));
        } else if (!helperMethods.isvalidEmail(email_txt.getText().toString().trim())) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_valid_email_address));
        } else if (first_name_txt.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_first_name));
        } else if (last_name_txt.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_last_name));
        } else if (phone_number_txt.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_phone_number));
        } else if (!helperMethods.isvalidMobileNumber(phone_number_txt.getText().toString().trim())) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_valid_phone_number));
        } else if (password_txt.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_password));
        } else if (password_txt.getText().toString().trim().length() < 6) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.minimum_password_length_6_characters));
        } else if (confirm_password_txt.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.enter_confirm_password));
        } else if (!password_txt.getText().toString().trim().equals(confirm_password_txt.getText().toString().trim())) {
            helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), getString(R.string.password_and_confirm_password_doesnt_match));
        } else if (!helperMethods.isConnectingToInternet()) {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
        } else {
            SignUpCall(email_txt.getText().toString().trim(), first_name_txt.getText().toString().trim(), last_name_txt.getText().toString().trim(),
                    phone_number_txt.getText().toString().trim(), password_txt.getText().toString().trim());
        }
    }

    public void SignUpCall(String email, String first_name, String last_name, String mobile, String password) {
        // The progress dialog is dismissed in both onResponse and onFailure, so every outcome of
        // the enqueued call closes it.
        helperMethods.ShowProgressDialog(getString(R.string.otp_sending_please_wait));
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        // The last argument sends "1" when the language code is "en" and "2" for any other code.
        // sharedPreferences.getAuthentication() travels alongside the form fields.
        Call<ResponseBody> call = retrofitInterface.PROVIDER_REGISTER_API_CALL(email, first_name, last_name, mobile, password,
                sharedPreferences.getAuthentication(), sharedPreferences.getLanguageCode().equalsIgnoreCase("en")?"1":"2");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body is read as a string once and parsed as JSON. Any parse
                            // problem or missing key in the getString calls below ends in the
                            // JSONException catch and the generic error toast.
                            JSONObject json = new JSONObject(response.body().string());
                            if (json.getBoolean("status")) {
                                // "data" is read as a string and then parsed again as its own JSON
                                // object.
                                String data = json.getString("data");
                                JSONObject data_object = new JSONObject(data);
                                // Setting the field here switches the button to the OTP step for
                                // all later taps.
                                provider_id = data_object.getString("provider_id");
                                String msg = data_object.getString("msg");
                                // The value is not kept, but getString still throws if "otp" is
                                // absent. A reply without it goes to the catch and provider_id
                                // stays set.
                                data_object.getString("otp");

                                Toast.makeText(SignUp.this, msg, Toast.LENGTH_LONG).show();
                                Log.d("porvider_id", provider_id);
                                // The registration fields are disabled after success, so the
                                // profile the OTP confirms cannot be edited. Only otp_txt stays
                                // usable.
                                email_txt.setEnabled(false);
                                first_name_txt.setEnabled(false);
                                last_name_txt.setEnabled(false);
                                phone_number_txt.setEnabled(false);
                                password_txt.setEnabled(false);
                                confirm_password_txt.setEnabled(false);
                                otp_layout.setVisibility(View.VISIBLE);
                                btn_signup_verify.setText(getString(R.string.verify));
                            } else {
                                // optString gives an empty string when "error" is missing, so the
                                // toast can show no detail.
                                String error = json.optString("error");
                                helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUp.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUp.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A successful response with no body only logs. No toast appears, and the
                        // button stays on the same step.
                        Log.d("body", "Body Empty");
                    }
                } else {
                    Toast.makeText(SignUp.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(SignUp.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The provider_id parameter hides the field of the same name. Callers pass the field's value
     * set by SignUpCall.
     */
    public void SignUpOtpVerificationCall(String provider_id, String otp) {
        helperMethods.ShowProgressDialog(getString(R.string.verifying_otp));
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        // The language argument follows the same rule as registration: "1" for "en", "2"
        // otherwise.
        Call<ResponseBody> call = retrofitInterface.REGISTER_OTP_VERIFICATION_API_CALL(provider_id, otp,
                sharedPreferences.getAuthentication(),sharedPreferences.getLanguageCode().equalsIgnoreCase("en")?"1":"2");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            if (json.getBoolean("status")) {
                                String data = json.getString("data");
                                JSONObject data_object = new JSONObject(data);
                                // Every profile key below is read with getString, so the reply
                                // must contain all of them. If one is missing, nothing is saved
                                // and the generic error toast is shown.
                                String account_status = data_object.getString("account_status");
                                String provider_id = data_object.getString("provider_id");
                                String first_name = data_object.getString("first_name");
                                String last_name = data_object.getString("last_name");
                                String email = data_object.getString("email");
                                // The returned value is discarded. The password saved later comes
                                // from password_txt instead.
                                data_object.getString("password");
                                String mobile = data_object.getString("mobile");
                                String picture = data_object.getString("picture");
                                String provider_description = data_object.getString("provider_description");
                                String national_id = data_object.getString("national_id");
                                String national_id_picture = data_object.getString("national_id_picture");
                                String account_name = data_object.getString("account_name");
                                String account_number = data_object.getString("account_number");
                                String bank_name = data_object.getString("bank_name");

                                String services = data_object.getString("services");

                                ArrayList<ServicesHelper> services_list = new ArrayList<ServicesHelper>();
                                // "services" is a JSON array sent as a string. Each element is
                                // turned back into text and parsed as an object, and its
                                // "sub_services" array is unpacked the same way. An empty array
                                // gives an empty list.
                                JSONArray device_detail_array = new JSONArray(services);
                                for (int i = 0; i < device_detail_array.length(); i++) {
                                    JSONObject jsonObject1 = new JSONObject(device_detail_array.get(i).toString());
                                    String service_id = jsonObject1.getString("service_id");
                                    String price = jsonObject1.getString("price");
                                    String service_name = jsonObject1.getString("service_name");
                                    String sub_services = jsonObject1.getString("sub_services");

                                    ArrayList<SubServicesHelper> sub_services_list = new ArrayList<SubServicesHelper>();
                                    JSONArray sub_services_array = new JSONArray(sub_services);
                                    for (int j = 0; j < sub_services_array.length(); j++) {
                                        JSONObject jsonObject2 = new JSONObject(sub_services_array.get(j).toString());

                                        String sub_service_id = jsonObject2.getString("sub_service_id");
                                        String sub_service_name = jsonObject2.getString("sub_service_name");

                                        // Sub-services are built in reply order. Each
                                        // ServicesHelper then receives its finished list, so the
                                        // saved structure keeps the server's order at both levels.
                                        SubServicesHelper _subServicesHelper = new SubServicesHelper(sub_service_id, sub_service_name);
                                        sub_services_list.add(_subServicesHelper);
                                    }

                                    ServicesHelper _servicesHelper = new ServicesHelper(service_id, price, service_name, sub_services_list);
                                    services_list.add(_servicesHelper);
                                }

                                Toast.makeText(SignUp.this, getString(R.string.registration_has_been_successful), Toast.LENGTH_LONG).show();
                                // Ongoing-task id, service details and task start and end times
                                // are reset before the new provider is marked signed in. This way
                                // no task state from an earlier session carries over.
                                sharedPreferences.setOngoingTaskId("");
                                sharedPreferences.setOnServiceDetails(new ArrayList<>());
                                sharedPreferences.setStartTaskMilliseconds("");
                                sharedPreferences.setEndTaskMilliseconds("");
                                sharedPreferences.setIsProviderSignIn(true);
                                // The saved password is the trimmed text still held in the
                                // disabled password field, not the value from the reply. The "0"
                                // sits in a fixed position of the stored details.
                                sharedPreferences.setProviderDetails(account_status, provider_id, first_name, last_name, email, password_txt.getText().toString().trim(), mobile,
                                        picture, provider_description, national_id, national_id_picture, "0", account_name, account_number, bank_name,
                                        services_list);

                                // The token send runs only after the profile has been saved, so
                                // the helper can read the new provider's details from preferences.
                                sendDeviceTokenHelper.SendDeviceTokenFirebase();

                            } else {
                                String error = json.optString("error");
                                helperMethods.ShowCustomToast(getString(R.string.sign_up_failed), error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUp.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUp.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Log.d("body", "Body Empty");
                    }
                } else {
                    // A non-2xx status shows the generic error toast. provider_id keeps its value,
                    // so the next tap retries verification rather than registration.
                    Toast.makeText(SignUp.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers transport errors such as timeouts or no connection. Every such
                // case shows the slow-network toast.
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(SignUp.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void RedirectToHomePage() {
        Intent i = new Intent(this, EasyTaskProviderDrawer.class);
        // NEW_TASK together with CLEAR_TASK clears the existing back stack, so Back from the home
        // drawer cannot return to sign-up.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
