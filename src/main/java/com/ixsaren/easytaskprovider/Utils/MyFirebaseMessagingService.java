/*
 * Handles Firebase Cloud Messaging callbacks. Every incoming data message is shown as a local
 * notification, and certain tag values also bring an app screen forward depending on sign-in
 * state. A refreshed token is stored globally and sent to the server when the provider is signed
 * in and online. Both callbacks create their own helpers before using them.
 */
package com.ixsaren.easytaskprovider.Utils;

import android.content.Intent;

import com.ixsaren.easytaskprovider.Activity.EasyTaskProviderDrawer;
import com.ixsaren.easytaskprovider.Activity.SplashScreen;
import com.ixsaren.easytaskprovider.CommonApiHelper.SendDeviceTokenHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM_Service";
    HelperMethods helperMethods;
    SharedPreferencesHelper shared_preferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        helperMethods = new HelperMethods(MyFirebaseMessagingService.this);
        shared_preferences = new SharedPreferencesHelper(MyFirebaseMessagingService.this);
        // Read from the data payload, so any key that is missing gives null here.
        String title = remoteMessage.getData().get("title");
        String content = remoteMessage.getData().get("body");
        String type = remoteMessage.getData().get("tag");
        String task_id = remoteMessage.getData().get("task_id");
        // Posted for every message, before the tag is checked.
        helperMethods.SendPushNotification(title,content);
        if(type != null) {
            if (type.equalsIgnoreCase("task_created_push") || type.equalsIgnoreCase("task_payment_push") || type.equalsIgnoreCase("task_cancelled_push")) {
                // A screen is launched only while GlobalData.WorkId is null. Signed-in providers
                // go to the drawer; everyone else goes to the splash screen.
                if(GlobalData.WorkId == null){
                    if(shared_preferences.getIsProviderSignIn()){
                        Intent mIntent = new Intent(MyFirebaseMessagingService.this, EasyTaskProviderDrawer.class);
                        // NEW_TASK is required to start an activity from a service, which has no
                        // activity task of its own.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(MyFirebaseMessagingService.this, SplashScreen.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mIntent);
                    }
                }
            } else if(type.equalsIgnoreCase("schedule_notification")){
                // Acts only when no ongoing task id is stored (the getter's empty default). It
                // records the incoming task_id, then opens a screen with CLEAR_TASK so the
                // existing task's activities are finished first. If a task is already stored, the
                // message only produces the notification.
                if(shared_preferences.getOngoingTaskId().equalsIgnoreCase("")){
                    shared_preferences.setOngoingTaskId(task_id);
                    if(shared_preferences.getIsProviderSignIn()){
                        Intent mIntent = new Intent(MyFirebaseMessagingService.this, EasyTaskProviderDrawer.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(MyFirebaseMessagingService.this, SplashScreen.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onNewToken(String tokenkey) {
        super.onNewToken(tokenkey);
        helperMethods = new HelperMethods(MyFirebaseMessagingService.this);
        shared_preferences = new SharedPreferencesHelper(MyFirebaseMessagingService.this);
        // Saved globally before the sign-in and network check, so the token is kept even when it
        // is not sent now.
        GlobalData.FirebaseDeviceToken = tokenkey;
        if(helperMethods.isConnectingToInternet() && shared_preferences.getIsProviderSignIn()) {
            new SendDeviceTokenHelper(MyFirebaseMessagingService.this , null,null,null,false).SendDeviceTokenFirebase();
        }
    }
}
