/*
 * Drives the ongoing task through stages kept partly on the server and partly in preferences.
 * SetTaskDetails copies the first polled task into GlobalData.taskListHelper and picks the stage
 * from its completed and OTP-verified times. When ServiceImgUpload reports a photo through
 * GlobalData.ServiceStatus, onResume stores the start or end time in milliseconds, and
 * EndServiceCall turns those times into hours before sending them with the photos and comments.
 * Once the bill is shown, startServiceHelper holds the data that ChargeCall sends. ChargeCall,
 * CancelTaskCall and the local status broadcast each end in CloseTask, which clears the stored
 * task state.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.CommonApiHelper.ApiReply;
import com.ixsaren.easytaskprovider.ClassHelper.OnServiceDetails;
import com.ixsaren.easytaskprovider.ClassHelper.StartServiceHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.GenericTextWatcher;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;
import com.ixsaren.easytaskprovider.Utils.PinOnKeyListener;


import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * The ongoing task: the customer's details, the start code the customer gives, the photos and
 * comments before and after the service (ServiceImgUpload), the end of the service with its bill,
 * the payment, or a cancel. The task is the first one of the last polling reply.
 */
public class StartService extends AppCompatActivity {
    LinearLayout user_details_layout, start_code_layout, service_layout, bill_layout, before_service, after_service;
    CircleImageView user_logo;
    TextView user_name, service_name, service_location, verify_start_code, end_service, confirm_payment, cancel_task;
    TextView hourly_fare, total_hours, tax_fare, discount, total_amount;
    EditText[] otp_boxes;

    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    RetrofitInterface retrofitInterface;
    LocalBroadcastManager lbm;
    /**
     * Null until a bill is shown; once set, it switches both photo buttons to "confirem_payment"
     * mode and supplies every field ChargeCall sends.
     */
    StartServiceHelper startServiceHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_service);
        InitializeWidget();
        SetTaskDetails();
        lbm = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity; the action string must match the one the polling side broadcasts.
        lbm.registerReceiver(ChangeStatusReceiver, new IntentFilter("change_task_status_receiver"));
    }

    @Override
    protected void onDestroy() {
        lbm.unregisterReceiver(ChangeStatusReceiver);
        super.onDestroy();
    }

    public void InitializeWidget() {
        sharedPreferences = new SharedPreferencesHelper(this);
        helperMethods = new HelperMethods(this);
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);

        user_details_layout = findViewById(R.id.user_details_layout);
        start_code_layout = findViewById(R.id.start_code_layout);
        service_layout = findViewById(R.id.service_layout);
        bill_layout = findViewById(R.id.bill_layout);
        before_service = findViewById(R.id.before_service);
        after_service = findViewById(R.id.after_service);
        user_logo = findViewById(R.id.user_logo);
        user_name = findViewById(R.id.user_name);
        service_name = findViewById(R.id.service_name);
        service_location = findViewById(R.id.service_location);
        verify_start_code = findViewById(R.id.verify_start_code);
        end_service = findViewById(R.id.end_service);
        confirm_payment = findViewById(R.id.confirm_payment);
        cancel_task = findViewById(R.id.cancel_task);
        hourly_fare = findViewById(R.id.hourly_fare);
        total_hours = findViewById(R.id.total_hours);
        tax_fare = findViewById(R.id.tax_fare);
        discount = findViewById(R.id.discount);
        total_amount = findViewById(R.id.total_amount);

        // The five start-code boxes move focus forward as they fill and back on delete
        otp_boxes = new EditText[]{findViewById(R.id.otp_txt_1), findViewById(R.id.otp_txt_2), findViewById(R.id.otp_txt_3),
                findViewById(R.id.otp_txt_4), findViewById(R.id.otp_txt_5)};
        // Each listener gets its box's index and the whole array so it can move focus; the array
        // order is also the digit order StartCodeValidation reads.
        for (int i = 0; i < otp_boxes.length; i++) {
            otp_boxes[i].addTextChangedListener(new GenericTextWatcher(otp_boxes[i], start_code_layout));
            otp_boxes[i].setOnKeyListener(new PinOnKeyListener(this, i, otp_boxes));
        }

        user_details_layout.setOnClickListener(view -> startActivity(new Intent(this, UserProfileDetails.class)));
        verify_start_code.setOnClickListener(view -> StartCodeValidation());
        // Once a bill exists, the photo screen opens in "confirem_payment" mode instead of the
        // before-service mode.
        before_service.setOnClickListener(view -> OpenServiceImgUpload(startServiceHelper != null ? "confirem_payment" : "before_service"));
        after_service.setOnClickListener(view -> {
            // The after-service photo screen stays closed until a start time is stored, which
            // onResume writes when ServiceStatus is "OnServiceStart".
            if (sharedPreferences.getStartTaskMilliseconds().equalsIgnoreCase("")) {
                Toast.makeText(this, getString(R.string.please_upload_service_image), Toast.LENGTH_LONG).show();
            } else {
                OpenServiceImgUpload(startServiceHelper != null ? "confirem_payment" : "after_service");
            }
        });
        end_service.setOnClickListener(view -> EndServiceCall());
        confirm_payment.setOnClickListener(view -> ChargeCall());
        cancel_task.setOnClickListener(view -> CancelTaskCall());
    }

    /** Shows the task of the last polling reply, at the stage it has reached. */
    public void SetTaskDetails() {
        // Takes the first entry of the last polling reply's task list, so that list is expected to
        // be non-empty when this screen opens.
        GlobalData.taskListHelper = GlobalData.incomingTaskHelper.getTask().get(0);
        ArrayList<OnServiceDetails> stored = sharedPreferences.getOnServiceDetails();
        // Saved photos and comments come back from preferences; with none stored, a blank
        // OnServiceDetails with null files and empty comments is used, so EndServiceCall later
        // takes the call without images.
        GlobalData.onServiceDetails = stored.size() > 0 ? stored.get(0) : new OnServiceDetails(null, "", null, "");

        Glide.with(this).load(GlobalData.taskListHelper.getPicture()).apply(helperMethods.getRequestObtion()).into(user_logo);
        user_name.setText(GlobalData.taskListHelper.getName());
        service_name.setText(GlobalData.taskListHelper.getService_name());
        service_location.setText(GlobalData.taskListHelper.getAddress());

        // A completed time means the service already ended, so the bill is rebuilt from the task,
        // with hours taken from the stored times. Otherwise, an OTP-verified time means the code
        // was accepted, so the code entry gives way to the service layout. With neither, the
        // inflated layout shows the code entry.
        if (!GlobalData.taskListHelper.getTask_completed_time().equalsIgnoreCase("")) {
            ShowBill(GlobalData.taskListHelper.getHourly_fare(), ServiceHours(), GlobalData.taskListHelper.getTax_fare(),
                    GlobalData.taskListHelper.getDiscount(), GlobalData.taskListHelper.getTotal_amount());
        } else if (!GlobalData.taskListHelper.getOtp_verified_time().equalsIgnoreCase("")) {
            start_code_layout.setVisibility(View.GONE);
            service_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ServiceImgUpload reports an uploaded before or after photo through ServiceStatus
        if (GlobalData.ServiceStatus.equalsIgnoreCase("OnServiceStart")) {
            // A new start also clears any stored end time, so an end left from an earlier report
            // cannot pass the check in EndServiceCall.
            sharedPreferences.setStartTaskMilliseconds(String.valueOf(System.currentTimeMillis()));
            sharedPreferences.setEndTaskMilliseconds("");
        } else if (GlobalData.ServiceStatus.equalsIgnoreCase("OnEndService")) {
            sharedPreferences.setEndTaskMilliseconds(String.valueOf(System.currentTimeMillis()));
        }
        // Resetting the status keeps a report from being applied twice; without it, returning from
        // the profile screen would restamp the start time.
        GlobalData.ServiceStatus = "InitialStatus";
    }

    void OpenServiceImgUpload(String mode) {
        // The mode reaches ServiceImgUpload only through GlobalData.ifService, so it is set before
        // the activity starts.
        GlobalData.ifService = mode;
        startActivity(new Intent(this, ServiceImgUpload.class));
    }

    String language() {
        // "1" when the stored code equals "en" in any letter case, otherwise "2".
        return sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2";
    }

    /** The hours between the stored start and end of the service, as "0.00". */
    String ServiceHours() {
        String start = sharedPreferences.getStartTaskMilliseconds(), end = sharedPreferences.getEndTaskMilliseconds();
        // If either time is missing, the result is "0.00".
        if (start.equalsIgnoreCase("") || end.equalsIgnoreCase("")) return "0.00";
        // A negative span is clamped to zero. For example, a start of 1000000 and an end of
        // 6400000 give 5400000 ms / 3600000 = 1.5 hours, formatted as "1.50"; Locale.US keeps the
        // dot separator whatever the device language.
        double hours = Math.max(0, Long.parseLong(end) - Long.parseLong(start)) / 3600000.0;
        return String.format(Locale.US, "%.2f", hours);
    }

    public void StartCodeValidation() {
        StringBuilder code = new StringBuilder();
        for (EditText box : otp_boxes) code.append(box.getText().toString().trim());
        // Trimmed empty boxes add nothing, so a code shorter than the five boxes is refused before
        // any request is made.
        if (code.length() < otp_boxes.length) {
            helperMethods.ShowCustomToast(getString(R.string.otp_verification_failed), getString(R.string.enter_start_code));
        } else if (helperMethods.isConnectingToInternet()) {
            helperMethods.ShowProgressDialog(getString(R.string.verifying_otp));
            Send(retrofitInterface.START_TASK_OTP_VALIDATION_API_CALL(sharedPreferences.getProviderId(), GlobalData.taskListHelper.getTask_id(),
                    code.toString(), sharedPreferences.getAuthentication(), language()), getString(R.string.otp_verification_failed), data -> {
                start_code_layout.setVisibility(View.GONE);
                service_layout.setVisibility(View.VISIBLE);
            });
        } else {
            NoInternet();
        }
    }

    RequestBody Text(String value) {
        // Wraps a string as a text/plain part for the multipart completion calls.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    MultipartBody.Part Image(String name, File file) {
        // The form field takes the given name, and the file keeps its own file name in the upload.
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    /** Ends the service, sending the photos that still exist: both, the one before, or none. */
    public void EndServiceCall() {
        // The end time is stored by onResume when ServiceStatus is "OnEndService"; without it the
        // service cannot be ended.
        if (sharedPreferences.getEndTaskMilliseconds().equalsIgnoreCase("")) {
            Toast.makeText(this, getString(R.string.please_upload_service_image), Toast.LENGTH_LONG).show();
            return;
        }
        if (!helperMethods.isConnectingToInternet()) {
            NoInternet();
            return;
        }
        OnServiceDetails details = GlobalData.onServiceDetails;
        File before = details.getBefore_service_img(), after = details.getAfter_service_img();
        RequestBody provider_id = Text(sharedPreferences.getProviderId()), task_id = Text(GlobalData.taskListHelper.getTask_id());
        RequestBody hours = Text(ServiceHours()), post_comments = Text(details.getAfter_service_comment()),
                pre_comments = Text(details.getBefore_service_comment()), authentication = Text(sharedPreferences.getAuthentication()),
                language = Text(language());
        Call<ResponseBody> call;
        // Three cases: both photo files exist; only the before photo exists; or anything else,
        // including an after photo without a before photo, which sends no images at all.
        if (before != null && before.exists() && after != null && after.exists()) {
            call = retrofitInterface.TASK_COMPLETED_API_CALL(provider_id, task_id, hours, Image("before_service_img", before),
                    Image("after_service_img", after), post_comments, pre_comments, authentication, language);
        } else if (before != null && before.exists()) {
            call = retrofitInterface.TASK_COMPLETED_SINGLE_IMAGE_API_CALL(provider_id, task_id, hours, Image("before_service_img", before),
                    post_comments, pre_comments, authentication, language);
        } else {
            call = retrofitInterface.TASK_COMPLETED_WITH_OUT_IMAGE_API_CALL(provider_id, task_id, hours, post_comments, pre_comments,
                    authentication, language);
        }
        helperMethods.ShowProgressDialog(getString(R.string.please_wait));
        Send(call, getString(R.string.something_went_wrong), data -> {
            // The reply's fields become startServiceHelper, so ShowBill finds it set and keeps
            // this server copy instead of building one from the task.
            startServiceHelper = new StartServiceHelper(data.getString("provider_id"), data.getString("account_status"),
                    data.getString("task_id"), data.getString("task_no"), data.getString("service_id"), data.getString("task_status"),
                    data.getString("address"), data.getString("latitude"), data.getString("longtitude"), data.getString("payment_type"),
                    data.getString("task_type"), data.getString("started_time"), data.getString("completed_time"),
                    data.getString("schedule_date"), data.getString("promo_code"), data.getString("total_hours"),
                    data.getString("post_image"), data.getString("pre_image"), data.getString("post_comments"),
                    data.getString("pre_comments"), data.getString("user_id"), data.getString("name"), data.getString("email"),
                    data.getString("mobile"), data.getString("picture"), data.getString("review"), data.getString("tax_fare"),
                    data.getString("hourly_fare"), data.getString("discount"), data.getString("total_amount"));
            ShowBill(startServiceHelper.getHourly_fare(), startServiceHelper.getTotal_hours(), startServiceHelper.getTax_fare(),
                    startServiceHelper.getDiscount(), startServiceHelper.getTotal_amount());
        });
    }

    void ShowBill(String hourly, String hours, String tax, String discount_amount, String total) {
        // A helper is built here only when none exists, which is the case when SetTaskDetails
        // resumes a task that was already completed. Its fields come from the task and stored ids,
        // with promo code, images and comments left empty and hours taken from the argument.
        if (startServiceHelper == null) {
            startServiceHelper = new StartServiceHelper(sharedPreferences.getProviderId(), sharedPreferences.getAccountStatus(),
                    GlobalData.taskListHelper.getTask_id(), GlobalData.taskListHelper.getTask_no(), GlobalData.taskListHelper.getService_id(),
                    GlobalData.taskListHelper.getTask_status(), GlobalData.taskListHelper.getAddress(), GlobalData.taskListHelper.getLatitude(),
                    GlobalData.taskListHelper.getLongtitude(), GlobalData.taskListHelper.getPayment_type(), GlobalData.taskListHelper.getTask_type(),
                    GlobalData.taskListHelper.getOtp_verified_time(), GlobalData.taskListHelper.getTask_completed_time(),
                    GlobalData.taskListHelper.getSchedule_date(), "", hours, "", "", "", "", GlobalData.taskListHelper.getUser_id(),
                    GlobalData.taskListHelper.getName(), GlobalData.taskListHelper.getEmail(), GlobalData.taskListHelper.getMobile(),
                    GlobalData.taskListHelper.getPicture(), GlobalData.taskListHelper.getReview(), tax, hourly, discount_amount, total);
        }
        // Moves the screen to the billing stage: the code entry, end button and cancel button are
        // hidden, and the service and bill layouts are shown.
        start_code_layout.setVisibility(View.GONE);
        end_service.setVisibility(View.GONE);
        service_layout.setVisibility(View.VISIBLE);
        bill_layout.setVisibility(View.VISIBLE);
        cancel_task.setVisibility(View.GONE);
        // Money lines read "<label> : <sr> <amount>", while the hours line has no currency.
        hourly_fare.setText(getString(R.string.hourly_fare) + " : " + getString(R.string.sr) + " " + hourly);
        total_hours.setText(getString(R.string.hours) + " : " + hours);
        tax_fare.setText(getString(R.string.tax) + " : " + getString(R.string.sr) + " " + tax);
        discount.setText(getString(R.string.discount) + " : " + getString(R.string.sr) + " " + discount_amount);
        total_amount.setText(getString(R.string.total) + " : " + getString(R.string.sr) + " " + total);
    }

    public void ChargeCall() {
        if (!helperMethods.isConnectingToInternet()) {
            NoInternet();
            return;
        }
        helperMethods.ShowProgressDialog(getString(R.string.please_wait));
        // Charges with the bill data in startServiceHelper; the reference is "cash-" plus the task
        // number, e.g. task_no "42" gives "cash-42".
        Send(retrofitInterface.CHARGE_API_CALL(startServiceHelper.getUser_id(), sharedPreferences.getProviderId(), startServiceHelper.getTask_id(),
                startServiceHelper.getTotal_amount(), startServiceHelper.getPayment_type(), "cash-" + startServiceHelper.getTask_no(),
                sharedPreferences.getAuthentication(), language()), getString(R.string.something_went_wrong), data -> {
            Toast.makeText(this, data.getString("msg"), Toast.LENGTH_LONG).show();
            CloseTask();
        });
    }

    public void CancelTaskCall() {
        if (!helperMethods.isConnectingToInternet()) {
            NoInternet();
            return;
        }
        helperMethods.ShowProgressDialog(getString(R.string.please_wait));
        Send(retrofitInterface.CANCEL_TASK_API_CALL(sharedPreferences.getProviderId(), GlobalData.taskListHelper.getTask_id(),
                sharedPreferences.getAuthentication(), language()), getString(R.string.something_went_wrong), data -> {
            Toast.makeText(this, data.getString("msg"), Toast.LENGTH_LONG).show();
            CloseTask();
        });
    }

    /** The task is over: its stored state is cleared and home opens again in a fresh task. */
    void CloseTask() {
        // Clears the ongoing task id, both times, and the saved photos and comments in both
        // preferences and GlobalData, so the next task starts with none of this one's state.
        sharedPreferences.setOngoingTaskId("");
        sharedPreferences.setStartTaskMilliseconds("");
        sharedPreferences.setEndTaskMilliseconds("");
        sharedPreferences.setOnServiceDetails(new ArrayList<>());
        GlobalData.onServiceDetails = new OnServiceDetails(null, "", null, "");
        Intent intent = new Intent(this, EasyTaskProviderDrawer.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from home cannot reach
        // this finished task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The polling worker saw the task closed. */
    public BroadcastReceiver ChangeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes any progress dialog left open by a request still in flight before the task is
            // cleared.
            helperMethods.DismissProgressDialog();
            CloseTask();
        }
    };

    void NoInternet() {
        helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),
                getString(R.string.please_check_your_internet_connection_and_try_again));
    }

    /** Sends a call; its data goes to onData, a refusal shows the server's error under failedTitle. */
    void Send(Call<ResponseBody> call, String failedTitle, ApiReply.OnData onData) {
        call.enqueue(new ApiReply(this, helperMethods, failedTitle, onData));
    }
}
