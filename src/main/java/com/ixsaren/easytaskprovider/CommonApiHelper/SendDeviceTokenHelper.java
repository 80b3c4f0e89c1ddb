/*
 * Sends this device's push token to the server, then either moves the calling screen on or stops
 * to offer an app update. A caller builds the helper with a context and the screens, and only the
 * first non-null screen, checked as splash, sign-in, sign-up, is routed. Then it calls
 * SendDeviceTokenFirebase. A missing token, failed call, error reply or unreadable data all end in
 * that routing. A successful reply carries a release record whose version isNewerVersion compares
 * with the installed one; when newer, showForceUpdatePopup takes over and its buttons decide what
 * follows.
 */
package com.ixsaren.easytaskprovider.CommonApiHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixsaren.easytaskprovider.Activity.SignIn;
import com.ixsaren.easytaskprovider.Activity.SignUp;
import com.ixsaren.easytaskprovider.Activity.SplashScreen;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the screens to route and the helpers for the progress dialog and for the stored provider
 * id and authentication value used in the request.
 */
public class SendDeviceTokenHelper {

    Context context;
    RetrofitInterface retrofitInterface;
    SplashScreen splashScreen;
    SignIn signIn;
    SignUp signUp;
    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;
    /**
     * When false, SendDeviceTokenFirebase opens no progress dialog, though its dismiss calls still
     * run.
     */
    boolean IfNotService = true;

    /**
     * Any of the three screens may be null. With all three null, the request still runs but
     * nothing is routed afterwards.
     */
    public SendDeviceTokenHelper(Context context, SplashScreen splashScreen, SignIn signIn, SignUp signUp, boolean IfNotService) {
        this.context = context;
        this.splashScreen = splashScreen;
        this.signIn = signIn;
        this.signUp = signUp;
        this.IfNotService = IfNotService;
        helperMethods = new HelperMethods(context);
        sharedPreferences = new SharedPreferencesHelper(context);
    }

    /**
     * Shows the progress dialog, then either routes at once or starts an asynchronous request
     * whose callbacks do the routing. It returns before the server replies.
     */
    public void SendDeviceTokenFirebase() {
        //Show Progress Dialog
        if (IfNotService)
            helperMethods.ShowProgressDialog(context.getString(R.string.please_wait));

        // Check Device Token
        if (GlobalData.FirebaseDeviceToken.equalsIgnoreCase("")) {
            // Closes the dialog before routing so the next screen is not left under it. No request
            // is made while the token is empty.
            helperMethods.DismissProgressDialog();
            Toast.makeText(context, context.getString(R.string.could_not_get_your_device_token_please_try_again), Toast.LENGTH_LONG).show();

            if (splashScreen != null) {
                splashScreen.CheckSelfPermission();
            } else if (signIn != null) {
                signIn.RedirectToHomePage();
            } else if (signUp != null) {
                signUp.RedirectToHomePage();
            }
        } else {
            // Send Device Token to Server
            RetrofitApiClient retrofitApiClient = new RetrofitApiClient(GlobalData.ApiBaseUrl);
            // Builds a fresh client from the stored base URL on each call.
            retrofitInterface = retrofitApiClient.getRetrofit().create(RetrofitInterface.class);

            // Sends the stored provider id, a fixed "1", the token and the stored authentication
            // value.
            Call<ResponseBody> deviceTokenCall = retrofitInterface.DEVICE_TOKEN_API_CALL(
                    sharedPreferences.getProviderId(),
                    "1",
                    GlobalData.FirebaseDeviceToken,
                    sharedPreferences.getAuthentication());
            // Retrofit runs the call in the background. On Android it delivers these callbacks on
            // the main thread, so toasts and dialogs can be shown from them.
            deviceTokenCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    helperMethods.DismissProgressDialog();

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // The body can be read only once, so it is turned into a string a
                                // single time here.
                                JSONObject jsonObject = new JSONObject(response.body().string());

                                // A false status shows the server's error text and then falls
                                // through to the usual routing.
                                if (jsonObject.getBoolean("status")) {
                                    String str_data = jsonObject.getString("data");
                                    // The data field and the release record inside it are each
                                    // read as text and parsed again as their own objects.
                                    JSONObject jsonObject2 = new JSONObject(str_data);
                                    String str_msg = jsonObject2.getString("msg");

                                    String appRelease = jsonObject2.getString("GetProviderAppRelease_android");

                                    JSONObject jsonObject3 = new JSONObject(appRelease);
                                    String str_id = jsonObject3.getString("id");
                                    String str_version = jsonObject3.getString("version");
                                    String str_releasedate = jsonObject3.getString("releasedate");
                                    String str_forceupdate = jsonObject3.getString("forceupdate");
                                    String str_message = jsonObject3.getString("message");
                                    String str_statuscode = jsonObject3.getString("statuscode");

                                    // A release newer than the installed version replaces the usual
                                    // redirect with the update dialog
                                    String str_installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                    // For example, a release of 1.10 against an installed 1.9
                                    // compares 1 with 1, then 10 with 9, so the update dialog
                                    // opens.
                                    if (isNewerVersion(str_version, str_installed)) {
                                        showForceUpdatePopup(str_forceupdate);
                                        // Returning here skips the routing at the end of
                                        // onResponse, leaving it to the dialog's buttons.
                                        return;
                                    }
                                } else {
                                    String str_error = jsonObject.optString("error");
                                    Toast.makeText(context, str_error, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException | PackageManager.NameNotFoundException | NumberFormatException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("body", "Body Empty");
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        Log.d("body", "Not Successful");
                    }

                    // Reached after an error status, an empty body, an unsuccessful code, a caught
                    // exception or a release that is not newer.
                    if (splashScreen != null) {
                        splashScreen.CheckSelfPermission();
                    } else if (signIn != null) {
                        signIn.RedirectToHomePage();
                    } else if (signUp != null) {
                        signUp.RedirectToHomePage();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Runs on network failure or when the request cannot be made. The user is told
                    // to retry, but the flow still moves on.
                    helperMethods.DismissProgressDialog();
                    t.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();

                    if (splashScreen != null) {
                        splashScreen.CheckSelfPermission();
                    } else if (signIn != null) {
                        signIn.RedirectToHomePage();
                    } else if (signUp != null) {
                        signUp.RedirectToHomePage();
                    }
                }
            });
        }
    }

    /** Compares dotted version numbers part by part, a missing part counting as 0. */
    static boolean isNewerVersion(String release, String installed) {
        // Splits on literal dots after trimming. A part that is not a number, such as the empty
        // part in "1..2", makes parseInt throw NumberFormatException, which the caller catches.
        String[] release_parts = release.trim().split("\\."), installed_parts = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(release_parts.length, installed_parts.length); i++) {
            int release_part = i < release_parts.length ? Integer.parseInt(release_parts[i]) : 0;
            int installed_part = i < installed_parts.length ? Integer.parseInt(installed_parts[i]) : 0;
            // The first part that differs decides the result, so 2.0 beats 1.99 without looking
            // further.
            if (release_part != installed_part) return release_part > installed_part;
        }
        // Equal versions, including "2" against "2.0", are not newer.
        return false;
    }

    /**
     * Shows the update dialog. Its buttons either route onward as usual or open the store and
     * close the current screen.
     */
    public void showForceUpdatePopup(String str_forceupdate) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_force_update_layout, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // With cancel turned off, back presses and outside taps do nothing, so the user must pick
        // one of the buttons.
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();

        LinearLayout action_layout = view.findViewById(R.id.action_layout);
        TextView txt_title = view.findViewById(R.id.title);
        TextView txt_message = view.findViewById(R.id.message);
        TextView no = view.findViewById(R.id.no);
        TextView yes = view.findViewById(R.id.yes);
        TextView only_yes = view.findViewById(R.id.only_yes);

        txt_title.setText(context.getString(R.string.force_update));
        txt_message.setText(context.getString(R.string.new_version_available_please_update));

        // Clears the window background so only the inflated layout's own background shows. The
        // window is obtained after create, before show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // A forced update offers only the update; any other can be declined
        if (str_forceupdate.equalsIgnoreCase("1")) {
            action_layout.setVisibility(View.GONE);
            only_yes.setVisibility(View.VISIBLE);
        } else if (str_forceupdate.equalsIgnoreCase("0")) {
            action_layout.setVisibility(View.VISIBLE);
            only_yes.setVisibility(View.GONE);
        }

        // Declining continues exactly as if no update were available.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (splashScreen != null) {
                    splashScreen.CheckSelfPermission();
                } else if (signIn != null) {
                    signIn.RedirectToHomePage();
                } else if (signUp != null) {
                    signUp.RedirectToHomePage();
                }
            }
        });

        // Opens the store page and closes the current screen instead of routing onward.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixsaren.easytaskprovider"));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // activity. CLEAR_TASK clears any existing task the store page opens into.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(browserIntent);

                if (splashScreen != null) {
                    splashScreen.finish();
                } else if (signIn != null) {
                    signIn.finish();
                } else if (signUp != null) {
                    signUp.finish();
                }
            }
        });

        // The lone button shown for a forced update does the same as yes, so the user cannot
        // continue in the app.
        only_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixsaren.easytaskprovider"));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(browserIntent);

                if (splashScreen != null) {
                    splashScreen.finish();
                } else if (signIn != null) {
                    signIn.finish();
                } else if (signUp != null) {
                    signUp.finish();
                }
            }
        });
    }
}
