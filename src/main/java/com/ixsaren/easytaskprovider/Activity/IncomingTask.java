/*
 * Full-screen prompt for a task offered to the provider: it loops an alert sound, shows the first
 * task in GlobalData.incomingTaskHelper with a response countdown, and lets the provider accept or
 * reject it. Both buttons stop the countdown and sound, show a progress dialog and pass the answer
 * to a worker through helperMethods.StartWorker. The screen closes only when one of two local
 * broadcasts arrives: a status change just finishes it, while a timeout shows a toast and reopens
 * EasyTaskProviderDrawer as a fresh task. The back button is ignored.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

public class IncomingTask extends AppCompatActivity {

    LinearLayout req_reject,req_accept,child_layout;
    TextView user_name,service_type,schedule_date,service_location,timer;
    CircleImageView user_logo;
    RatingBar user_rating;
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    MediaPlayer player;
    LinearLayout schedule_date_layout;
    CountDownTimer remaining_seconds;
    LocalBroadcastManager lbm;


    @Override
    protected void attachBaseContext(Context newBase){
        // Preferences are read here, before onCreate, to wrap the context in the stored language;
        // InitializeWidget replaces this helper later.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(),""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_services);
        InitializeWidget();
        // Needs the views, helpers and lbm that InitializeWidget sets up, and lbm is also used
        // just below.
        SetIncomingTaskDetails();
        // Both receivers are unregistered inside their own onReceive, and at the latest in onDestroy.
        lbm.registerReceiver(ChangeStatusReceiver, new IntentFilter("change_task_status_receiver_incoming"));
        lbm.registerReceiver(ChangeStatusReceiver_timeout, new IntentFilter("change_task_status_receiver_TimeOut"));
    }

    /** The screen leaves no receiver, countdown or sound behind, whichever way it ends. */
    @Override
    protected void onDestroy() {
        lbm.unregisterReceiver(ChangeStatusReceiver);
        lbm.unregisterReceiver(ChangeStatusReceiver_timeout);
        if (remaining_seconds != null) {
            remaining_seconds.cancel();
        }
        player.release();
        super.onDestroy();
    }

    /**
     * Left empty so back does nothing: the offer must be answered with a button or closed by a
     * broadcast.
     */
    @Override
    public void onBackPressed() {

    }

    public void InitializeWidget()
    {

        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);
        // Kept in a field because onCreate, both receivers and onDestroy all use the same local
        // broadcast manager.
        lbm = LocalBroadcastManager.getInstance(this);
        req_reject = findViewById(R.id.req_reject);
        req_accept = findViewById(R.id.req_accept);
        schedule_date_layout = findViewById(R.id.schedule_date_layout);
        child_layout = findViewById(R.id.child_layout);

        timer = findViewById(R.id.timer);
        user_name = findViewById(R.id.user_name);
        service_type = findViewById(R.id.service_type);
        schedule_date = findViewById(R.id.schedule_date);
        service_location = findViewById(R.id.service_location);
        user_logo = findViewById(R.id.user_logo);
        user_rating = findViewById(R.id.user_rating);
    }

    public void SetIncomingTaskDetails()
    {
        //Initialize Notification Sound
        player = MediaPlayer.create(this, R.raw.definite);
        player.setLooping(true); // Set looping
        player.setVolume(100,100);
        // The sound keeps looping until a button, a receiver or onDestroy stops or releases it.
        player.start();

        // Only the first task of the incoming list is shown; it is copied to
        // GlobalData.taskListHelper, which the lines below and both button handlers read.
        GlobalData.taskListHelper = GlobalData.incomingTaskHelper.getTask().get(0);

        Glide.with(this).load(GlobalData.taskListHelper.getPicture()).apply(helperMethods.getRequestObtion()).into(user_logo);
        user_name.setText(GlobalData.taskListHelper.getName());
        // An empty review string becomes "0" so Float.parseFloat does not throw on "".
        user_rating.setRating(Float.parseFloat(GlobalData.taskListHelper.getReview().equalsIgnoreCase("") ? "0" : GlobalData.taskListHelper.getReview()));
        user_name.setText(GlobalData.taskListHelper.getName());
        service_type.setText(GlobalData.taskListHelper.getService_name());
        schedule_date.setText(GlobalData.taskListHelper.getSchedule_date());
        service_location.setText(GlobalData.taskListHelper.getAddress());

        // Any task type other than "1" or "2" leaves the schedule row as the layout declares it.
        if(GlobalData.taskListHelper.getTask_type().equalsIgnoreCase("1")) //1 : INSTANCE SERVICE    2 : LATER
        {
            schedule_date_layout.setVisibility(View.GONE);
        }
        else if(GlobalData.taskListHelper.getTask_type().equalsIgnoreCase("2"))
        {
            schedule_date_layout.setVisibility(View.VISIBLE);
        }

        //ACCEPT TASK
        req_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remaining_seconds != null) {
                    remaining_seconds.cancel();
                }
                try {
                    // isPlaying throws once the player has been released, so the check sits in a
                    // try block and the click still goes on to start the worker.
                    if (player.isPlaying()) {
                        player.stop();
                        player.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helperMethods.ShowProgressDialog(getString(R.string.request_accepting));
                GlobalData.AllowBackgroundWork = false;
                // The second argument carries the answer, "1" here and "2" in the reject handler;
                // the task id and current status come from GlobalData.taskListHelper.
                helperMethods.StartWorker(GlobalData.taskListHelper.getTask_id(),"1", GlobalData.taskListHelper.getTask_status(),true,false);
            }
        });

        //DECLINE TASK
        req_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remaining_seconds != null) {
                    remaining_seconds.cancel();
                }
                try {
                    if (player.isPlaying()) {
                        player.stop();
                        player.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same steps as accepting, with the rejecting message and the answer "2".
                helperMethods.ShowProgressDialog(getString(R.string.request_rejecting));
                GlobalData.AllowBackgroundWork = false;
                helperMethods.StartWorker(GlobalData.taskListHelper.getTask_id(), "2", GlobalData.taskListHelper.getTask_status(),true,false);
            }
        });

        // The response time must be a whole number of seconds in string form, or Integer.parseInt
        // throws here.
        reverseTimer(Integer.parseInt(GlobalData.taskListHelper.getTime_to_respnse()));
    }

    public void reverseTimer(int Seconds) {
        // Runs one second longer than Seconds and ticks each second, so the first tick shows the
        // full count: with 90, about 90999 ms remain, which divides down to 90 s, then minutes 1
        // and seconds 30, shown as 01:30.
        remaining_seconds = new CountDownTimer((Seconds * 1000) + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                long hours = seconds / 60 / 60;
                seconds = seconds - minutes * 60;
                // Hours feed only the log line; the on-screen text is minutes:seconds.
                minutes = minutes - (hours * 60);

                Log.d("serviceTimer", "TIME : " + String.format("%02d", (hours)) + ":" + String.format("%02d", (minutes)) + ":" + String.format("%02d", (seconds)));
                timer.setText(String.format("%02d", (minutes)) + ":" + String.format("%02d", (seconds)));
            }

            // Nothing happens at zero; leaving the screen on timeout is driven by
            // ChangeStatusReceiver_timeout.
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Handles the status-change broadcast: it stops the countdown, clears any progress dialog left
     * by a button, closes the screen and stops listening; exceptions, such as from an already
     * released player, are only printed.
     */
    public BroadcastReceiver ChangeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                if (remaining_seconds != null) {
                    remaining_seconds.cancel();
                }
                helperMethods.DismissProgressDialog();
                finish();
                lbm.unregisterReceiver(ChangeStatusReceiver);
                lbm.unregisterReceiver(ChangeStatusReceiver_timeout);
                if(player.isPlaying())
                {
                    player.stop();
                    player.release();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the timeout broadcast with the same cleanup, plus a missed-request toast and a
     * restart of EasyTaskProviderDrawer with NEW_TASK and CLEAR_TASK, which removes this screen
     * and every other activity from the task.
     */
    public BroadcastReceiver ChangeStatusReceiver_timeout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                if (remaining_seconds != null) {
                    remaining_seconds.cancel();
                }
                helperMethods.DismissProgressDialog();
                Toast.makeText(IncomingTask.this,getString(R.string.you_have_missed_the_service_request),Toast.LENGTH_LONG).show();
                Intent intent1 = new Intent(IncomingTask.this, EasyTaskProviderDrawer.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
                finish();
                lbm.unregisterReceiver(ChangeStatusReceiver_timeout);
                lbm.unregisterReceiver(ChangeStatusReceiver);
                if(player.isPlaying())
                {
                    player.stop();
                    player.release();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
