/*
 * Stand-in for Firebase's FirebaseInstanceId: the real client needs a Google project's
 * configuration and Play services on the device. Here the instance token is made once per install
 * and kept in the app's preferences; the answer is a Task from the real play-services-tasks.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() { return new FirebaseInstanceId(); }

    public Task<InstanceIdResult> getInstanceId() {
        Context appContext;
        try { // the running application, which the real client is handed by its ContentProvider
            appContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        SharedPreferences prefs = appContext.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
