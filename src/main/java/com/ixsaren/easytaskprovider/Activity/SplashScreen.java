/*
 * Runs the startup chain in a fixed order. The Firebase instance-id request finishes first,
 * storing its token in GlobalData.FirebaseDeviceToken on success and only logging on failure, and
 * either way it calls AuthenticationCall. That call fetches the API authentication value and saves
 * it to preferences. Afterwards a signed-in provider is handed to SendDeviceTokenHelper, while
 * every other outcome (no connection, a failed request, or a reply that is refused or unreadable
 * for a signed-out user) goes to CheckSelfPermission. CheckSelfPermission either requests the
 * missing permissions, whose result callback moves on to SignIn, or goes there directly.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.CommonApiHelper.SendDeviceTokenHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launch screen: fetches the API authentication value, registers the device token when a provider
 * is signed in, asks for the app's permissions and goes on to SignIn.
 */
public class SplashScreen extends AppCompatActivity {
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    RetrofitInterface retrofitInterface;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language code is needed before the activity context exists, so these preferences are
        // built on newBase and later replaced in onCreate.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        sharedPreferences = new SharedPreferencesHelper(this);
        helperMethods = new HelperMethods(this);

        // AuthenticationCall starts only from this listener, so the authentication request always
        // follows the token attempt, with or without a token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                GlobalData.FirebaseDeviceToken = task.getResult().getToken();
            } else {
                Log.d("FirebaseInstanceId", "FirebaseInstanceId failed", task.getException());
            }
            AuthenticationCall();
        });
    }

    public void AuthenticationCall() {
        // Without a connection no authentication is fetched; any value already stored stays, and
        // startup moves on to the permission check.
        if (!helperMethods.isConnectingToInternet()) {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),
                    getString(R.string.please_check_your_internet_connection_and_try_again));
            CheckSelfPermission();
            return;
        }
        // retrofitInterface is created only on this path, after the connectivity check.
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        retrofitInterface.AUTHENTICATION_API_CALL().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-success status or a missing body shows the generic error toast; a
                    // reply whose status is false shows its "error" field, and optString gives an
                    // empty text when that field is absent.
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getBoolean("status")) {
                            sharedPreferences.setAuthentication(jsonObject.getJSONObject("data").getString("authentication"));
                        } else {
                            Toast.makeText(SplashScreen.this, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SplashScreen.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | IOException e) {
                    // A malformed body or a read error is only printed; control still reaches the
                    // sign-in check below, so startup continues.
                    e.printStackTrace();
                }
                // A signed-in provider goes to SendDeviceTokenHelper here instead of to the
                // permission check.
                if (sharedPreferences.getIsProviderSignIn()) {
                    new SendDeviceTokenHelper(SplashScreen.this, SplashScreen.this, null, null, true).SendDeviceTokenFirebase();
                } else {
                    CheckSelfPermission();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SplashScreen.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
                CheckSelfPermission();
            }
        });
    }

    /** Asks for the permissions not yet held, then goes on to SignIn. */
    public void CheckSelfPermission() {
        // Stops at the first permission not yet granted and requests through
        // helperMethods.SelfPermission; the outcome arrives in onRequestPermissionsResult.
        for (String permission : HelperMethods.PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                helperMethods.SelfPermission(this);
                return;
            }
        }
        GoToSignIn();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on whatever the requestCode and grant results are, so a denied permission does not
        // stop startup.
        GoToSignIn();
    }

    void GoToSignIn() {
        startActivity(new Intent(SplashScreen.this, SignIn.class));
        // finish() removes the splash from the back stack, so pressing back on SignIn does not
        // return here.
        finish();
    }
}
