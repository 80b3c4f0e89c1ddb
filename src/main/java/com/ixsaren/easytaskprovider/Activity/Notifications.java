/*
 * Fetches the provider's notifications from the API and lists them. onCreate builds the views and,
 * when a connection is available, calls ListNotificationCall. It shows a progress dialog and sends
 * a Retrofit request with the provider id, today's date, the authentication value and a language
 * flag. The asynchronous callback dismisses the dialog, parses the JSON into
 * notificaitonHelperArrayList and calls InitializeRecyclerview, which shows either the list or an
 * empty message.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Adapter.NotificationsAdapter;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.NotificationHelper;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notifications extends AppCompatActivity {
    LinearLayout nav_back_layout;
    RecyclerView recycler_notification;
    LinearLayout no_notification;
    SharedPreferencesHelper sharedPreferences;
    /**
     * Cleared and refilled only when the response status is true; otherwise it keeps its previous
     * contents, which start empty.
     */
    ArrayList<NotificationHelper> notificaitonHelperArrayList = new ArrayList<>();
    RetrofitInterface retrofitInterface;
    HelperMethods helperMethods;
    TextView empty_error_msg;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Built from the raw context because attachBaseContext runs before onCreate; its language
        // code wraps the context for localized strings.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        newBase = InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), "");
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        InitializeWidget();
        if (helperMethods.isConnectingToInternet()) {
            ListNotificationCall();
        } else {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
        }
    }

    public void InitializeWidget() {
        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);
        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recycler_notification = findViewById(R.id.recycler_notification);
        no_notification = findViewById(R.id.no_notification);
        empty_error_msg = findViewById(R.id.empty_error_msg);
    }

    public void InitializeRecyclerview() {
        // An empty list shows the no-notification view and message instead of the list.
        if (notificaitonHelperArrayList.size() > 0) {
            no_notification.setVisibility(View.GONE);
            recycler_notification.setVisibility(View.VISIBLE);
            recycler_notification.setHasFixedSize(true);
            // Removes old child views before the new adapter is attached.
            recycler_notification.removeAllViews();
            recycler_notification.setLayoutManager(new GridLayoutManager(this, 1));
            NotificationsAdapter adapter = new NotificationsAdapter(Notifications.this, Notifications.this,
                    notificaitonHelperArrayList);
            recycler_notification.setAdapter(adapter);

        } else {
            no_notification.setVisibility(View.VISIBLE);
            recycler_notification.setVisibility(View.GONE);
            empty_error_msg.setText(getString(R.string.there_is_no_notification_available));
        }
    }

    public void ListNotificationCall() {
        helperMethods.ShowProgressDialog(getString(R.string.fetching_notification));
        // A new client and interface are built from GlobalData.ApiBaseUrl on every call.
        RetrofitApiClient apiClient = new RetrofitApiClient(GlobalData.ApiBaseUrl);
        retrofitInterface = apiClient.getRetrofit().create(RetrofitInterface.class);
        // Today's date is formatted as four-digit year, month and day joined by hyphens, in the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todaysDate = dateFormat.format(new Date());
        Log.d("notifiation_today", todaysDate);
        Call<ResponseBody> getNotificationReq = retrofitInterface.NOTIFICATION_USER_API_CALL(sharedPreferences.getProviderId(),
                todaysDate, sharedPreferences.getAuthentication(),
                (sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2"));
        // On Android, Retrofit delivers these callbacks on the main thread, so they can update
        // views directly.
        getNotificationReq.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed first in both callbacks, so it closes on every outcome.
                helperMethods.DismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body can be read only once, and a read failure ends in the
                            // IOException catch.
                            JSONObject ResponseObject = new JSONObject(response.body().string());
                            // A missing or non-boolean "status" throws JSONException, which skips
                            // the list refresh.
                            if (ResponseObject.getBoolean("status")) {
                                notificaitonHelperArrayList.clear();
                                // "data" is read as text and parsed again, so a JSON array value
                                // works because getString returns its JSON text.
                                String ResonseData = ResponseObject.getString("data");
                                JSONArray jsonArraDataList = new JSONArray(ResonseData);
                                for (int i = 0; i < jsonArraDataList.length(); i++) {
                                    JSONObject jsonObject = new JSONObject(jsonArraDataList.get(i).toString());
                                    // Each of the four fields is required. A missing one throws
                                    // and jumps to the catch, so items added before it stay in the
                                    // list but InitializeRecyclerview is not called.
                                    String notification_id = jsonObject.getString("notification_id");
                                    String notification_title = jsonObject.getString("notification_title");
                                    String expire_date = jsonObject.getString("expire_date");
                                    String notification_message = jsonObject.getString("notification_message");
                                    notificaitonHelperArrayList.add(new NotificationHelper(notification_id,
                                            notification_title, expire_date, notification_message));
                                }
                            } else {
                                ResponseObject.optString("error");
                            }
                            // Runs for both status values; when status is false the list is
                            // unchanged, so on first load the empty message is shown.
                            InitializeRecyclerview();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null body is only logged, and the screen stays as it was.
                        Log.d("body", "Body Empty");
                    }
                } else {
                    // A non-2xx response shows a generic error toast and leaves the list
                    // untouched.
                    Toast.makeText(Notifications.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached on network failures or when the request or response cannot be processed;
                // the user gets a slow-connection toast.
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(Notifications.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }
}
