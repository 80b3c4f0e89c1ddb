/*
 * Serves as the Retrofit callback for an API call whose body is a JSON envelope. onResponse closes
 * the progress dialog, then either passes the envelope's data object to the caller's OnData or
 * toasts the server's error under failedTitle. onFailure closes the dialog and shows a network
 * message. Each HelperMethods dismisses only its own dialog, so it has to be the instance whose
 * ShowProgressDialog opened it.
 */
package com.ixsaren.easytaskprovider.CommonApiHelper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the API's reply envelope: with status true its data goes to onData, otherwise the server's
 * error shows under failedTitle. Either way the progress dialog closes first.
 */
public class ApiReply implements Callback<ResponseBody> {
    public interface OnData {
        /**
         * May throw JSONException when data lacks a field; onResponse catches it and only logs it,
         * so no toast shows.
         */
        void accept(JSONObject data) throws JSONException;
    }

    Context context;
    HelperMethods helperMethods;
    String failedTitle;
    OnData onData;

    public ApiReply(Context context, HelperMethods helperMethods, String failedTitle, OnData onData) {
        this.context = context;
        this.helperMethods = helperMethods;
        this.failedTitle = failedTitle;
        this.onData = onData;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        helperMethods.DismissProgressDialog();
        // An HTTP error code or an empty body gets a generic toast, and the envelope is never
        // read.
        if (!response.isSuccessful() || response.body() == null) {
            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // OkHttp lets string() consume the body only once.
            JSONObject json = new JSONObject(response.body().string());
            if (json.getBoolean("status")) {
                onData.accept(json.getJSONObject("data"));
            } else {
                // optString gives an empty string when the reply has no error field, so the toast
                // then shows only the title.
                helperMethods.ShowCustomToast(failedTitle, json.optString("error"));
            }
        } catch (JSONException | IOException e) {
            Log.d("body", "Unreadable", e);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        helperMethods.DismissProgressDialog();
        t.printStackTrace();
        Toast.makeText(context, context.getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
    }
}
