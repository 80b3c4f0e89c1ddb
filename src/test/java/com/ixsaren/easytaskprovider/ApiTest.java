package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Runs the app against the API stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {
    protected ApiServer server;
    protected SharedPreferencesHelper preferences;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
        GlobalData.ApiBaseUrl = server.baseUrl();
        GlobalData.FirebaseDeviceToken = "";
        GlobalData.WorkId = null;
        GlobalData.AllowBackgroundWork = false;
        GlobalData.LangChange = false;
        // WorkManager and androidx.startup keep their instances in statics, which outlive the
        // application of a test
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            clear(WorkManagerImpl.class, name);
        }
        clear(AppInitializer.class, "sInstance");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixsaren.easytaskprovider.androidx-startup");
        // the host's media player plays any sound the app asks for, an hour long, so that a looping
        // ring does not fill the main looper with completions
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
        preferences = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        preferences.setLanguageCode("en");
    }

    static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        // no polling of this test reaches the next one
        GlobalData.AllowBackgroundWork = false;
        if (GlobalData.responseBodyCall != null) GlobalData.responseBodyCall.cancel();
        androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, and returns its intent. */
    protected static Intent awaitStarted(Activity activity, Class<?> target) {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) started[0] = intent;
            return started[0] != null;
        });
        return started[0];
    }

    /** Waits, moving the clock on, until the app (its worker or a service) starts the target. */
    protected static Intent awaitAppStarted(Class<?> target) {
        Intent[] started = new Intent[1];
        long end = System.currentTimeMillis() + 20000;
        while (started[0] == null) {
            assertTrue("timed out waiting for " + target.getSimpleName(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            for (Intent intent; (intent = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) started[0] = intent;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return started[0];
    }

    /** A picture file, as a gallery holds one. */
    protected static java.io.File photo(String name) throws IOException {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** The latest dialog shown that holds the view. */
    protected static android.app.Dialog dialogWith(int id) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Calls the stand-in directly (an act of another party, or a step the test skips). */
    protected JsonObject call(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    protected String authentication() throws IOException {
        Request request = new Request.Builder().url(server.baseUrl() + "Auth/authentication").build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data").get("authentication").getAsString();
        }
    }

    /** The stand-in's record of the provider with this mobile. */
    protected JsonObject provider(String mobile) throws IOException {
        return call("Admin/provider", "mobile", mobile).getAsJsonObject("data");
    }

    protected String providerId;

    /** A provider registered, approved and signed in on the app. */
    protected void approvedProvider(String mobile) throws IOException {
        signedInProvider(mobile, "1");
    }

    /** A provider signed in on the app: status "1" approved with documents, "0" new. */
    protected void signedInProvider(String mobile, String accountStatus) throws IOException {
        providerId = registeredProvider(mobile, "secret30");
        if (accountStatus.equals("1")) call("Admin/approve", "mobile", mobile);
        preferences.setAuthentication(authentication());
        preferences.setProviderDetails(accountStatus, providerId, "Sam", "Lee", "p@example.com", "secret30", mobile, "", "", "", "",
                accountStatus, "", "", "", new java.util.ArrayList<>());
        preferences.setIsProviderSignIn(true);
    }

    /** A customer's request to the provider: task_type "1" now or "2" scheduled. */
    protected JsonObject createTask(String mobile, String type, String respondSeconds) throws IOException {
        return call("Customer/create_task", "provider_mobile", mobile, "service_id", "2", "task_type", type,
                "schedule_date", type.equals("2") ? "20 Dec 2026 10:00 AM" : "", "address", "12 Palm Street",
                "hourly_fare", "100", "discount", "5", "respond_seconds", respondSeconds,
                "name", "Customer One", "mobile", "500000099", "email", "c@example.com").getAsJsonObject("data");
    }

    protected JsonObject task(String id) throws IOException {
        return call("Customer/task", "task_id", id).getAsJsonObject("data");
    }

    /** A task of two hours carried out to its payment directly on the stand-in; returns its id. */
    protected String paidTask(String mobile) throws IOException {
        call("Task/provider_status", "provider_id", providerId, "online_status", "1", "authentication", preferences.getAuthentication());
        JsonObject created = createTask(mobile, "1", "60");
        String id = created.get("task_id").getAsString(), auth = preferences.getAuthentication();
        call("Task/provider_status", "provider_id", providerId, "online_status", "1", "task_id", id, "task_action", "1", "authentication", auth);
        call("Task/start_task_otp_validation", "provider_id", providerId, "task_id", id, "otp", created.get("start_code").getAsString(), "authentication", auth);
        call("Task/task_completed", "provider_id", providerId, "task_id", id, "total_hours", "2", "authentication", auth);
        call("Task/charge", "provider_id", providerId, "task_id", id, "user_id", task(id).get("user_id").getAsString(),
                "amount", task(id).get("total_amount").getAsString(), "authentication", auth);
        return id;
    }

    /** A provider registered and verified on the stand-in; returns its id. */
    protected String registeredProvider(String mobile, String password) throws IOException {
        String auth = authentication();
        JsonObject data = call("Auth/provider_register", "email", "p@example.com", "first_name", "Sam", "last_name", "Lee",
                "mobile", mobile, "password", password, "authentication", auth).getAsJsonObject("data");
        String id = data.get("provider_id").getAsString();
        call("Auth/provider_register_otp_verification", "provider_id", id, "otp", data.get("otp").getAsString(), "authentication", auth);
        return id;
    }
}
