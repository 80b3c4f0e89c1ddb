package com.ixsaren.easytaskprovider.Helper;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.request.RequestOptions;
import com.ixsaren.easytaskprovider.Activity.SplashScreen;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesHelper;
import com.ixsaren.easytaskprovider.ClassHelper.SubServicesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.WorkManagerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HelperMethods {
    public static final int PERMISSION_REQUEST_CODE = 1;
    //what the app asks for: location while online, camera and storage for the photos
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    //seconds between two provider status calls of the worker
    static final long WORKER_INTERVAL = 5;
    //each push notification gets its own id, so none replaces another
    static int notificationId = 0;

    Context context;
    ProgressDialog progressDialog;

    public HelperMethods(Context context) {
        this.context = context;
    }

    public void ShowProgressDialog(String message) {
        if (!(context instanceof Activity)) return;
        DismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void DismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void ShowCustomToast(String title, String message) {
        Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isvalidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isvalidMobileNumber(String mobile) {
        return mobile.matches("\\+?[0-9]{9,15}");
    }

    /** Applies the stored language to the application's resources. */
    public void changeLanguage(Activity activity) {
        Locale locale = new Locale(new SharedPreferencesHelper(activity).getLanguageCode());
        Locale.setDefault(locale);
        // The application's resources, not the screen's: a screen's come from the wrapper's context
        // for its language, which Android reuses for the next screen wrapped in that language.
        Resources resources = activity.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public RequestOptions getRequestObtion() {
        return new RequestOptions().placeholder(R.color.light_blue).error(R.color.light_blue).circleCrop();
    }

    public void SelfPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /** A readable file for the picked image: its own path, or a copy in the cache. */
    public String getFilePath(Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves a camera bitmap as a JPEG file and returns its Uri. */
    public Uri getImageUriFromBitmap(Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    public void SendPushNotification(String title, String body) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "easytask_provider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_plus)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(++notificationId, builder.build());
    }

    /** Index, as a string, of the service with this id in the list, or "" when it is not there. */
    public String ContainsServicesID(ArrayList<ServicesHelper> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getService_id().equalsIgnoreCase(id)) return String.valueOf(i);
        }
        return "";
    }

    public boolean ContainsSubServicesID(ArrayList<SubServicesHelper> list, String id) {
        for (SubServicesHelper subService : list) {
            if (subService.getSub_service_id().equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    /**
     * Queues a WorkManagerHelper run with the inputs it reads. restart stops the queued run and the
     * call in flight (a cancelled call is not retried), allows background work again and runs now;
     * otherwise the run follows the last one after WORKER_INTERVAL. Either way it replaces the run
     * queued before, and the run that queues it, which may still be waiting on its reply.
     */
    public void StartWorker(String task_id, String task_action, String task_status, boolean restart, boolean gotostartservice) {
        if (restart && GlobalData.responseBodyCall != null) {
            GlobalData.responseBodyCall.cancel();
        }
        Data input = new Data.Builder()
                .putString("task_id", task_id)
                .putString("task_action", task_action)
                .putString("task_status", task_status)
                .putBoolean("gotostartservice", gotostartservice)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WorkManagerHelper.class)
                .setInputData(input)
                .setInitialDelay(restart ? 0 : WORKER_INTERVAL, TimeUnit.SECONDS)
                .build();
        if (restart) GlobalData.AllowBackgroundWork = true;
        GlobalData.WorkId = request.getId();
        WorkManager.getInstance(context).enqueueUniqueWork("provider_status", ExistingWorkPolicy.REPLACE, request);
    }
}
