/*
 * Walks a provider through a password reset on a single screen, with each step gated by local
 * checks and a connectivity check before its request is queued. SendOtpValidation,
 * VerifyOtpValidation and ChangePasswordValidation each build a Retrofit call with the stored
 * authentication value and a language id, and hand it to Send. Send's success callback reveals the
 * next layout. The provider_id field returned by the first reply is the only state shared between
 * the steps, since the two later calls send it back to the server.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.CommonApiHelper.ApiReply;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;



import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Resets a forgotten password in three steps: the mobile number gets an OTP, the OTP is verified,
 * then the new password is set and the screen returns to SignIn.
 */
public class ForgotPassword extends AppCompatActivity {
    LinearLayout nav_back_layout, otp_layout, password_layout;
    EditText phone_number, otp_txt, new_password, confirm_password;
    TextView send_otp, verify_otp, change_password_submit;

    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    RetrofitInterface retrofitInterface;
    /**
     * Empty until the OTP request succeeds; the verification and password-change calls both send
     * whatever it holds at that moment.
     */
    String provider_id = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language code is needed before the activity's own context exists, so these
        // preferences are built on newBase and its code is passed to InventumContextWrapper.wrap.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        InitializeWidget();
    }

    public void InitializeWidget() {
        // Replaces the preferences made in attachBaseContext with ones bound to this activity, for
        // use by the click handlers.
        sharedPreferences = new SharedPreferencesHelper(this);
        helperMethods = new HelperMethods(this);
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);

        nav_back_layout = findViewById(R.id.nav_back_layout);
        otp_layout = findViewById(R.id.otp_layout);
        password_layout = findViewById(R.id.password_layout);
        phone_number = findViewById(R.id.phone_number);
        otp_txt = findViewById(R.id.otp_txt);
        new_password = findViewById(R.id.new_password);
        confirm_password = findViewById(R.id.confirm_password);
        send_otp = findViewById(R.id.send_otp);
        verify_otp = findViewById(R.id.verify_otp);
        change_password_submit = findViewById(R.id.change_password_submit);

        nav_back_layout.setOnClickListener(view -> finish());
        send_otp.setOnClickListener(view -> SendOtpValidation());
        verify_otp.setOnClickListener(view -> VerifyOtpValidation());
        change_password_submit.setOnClickListener(view -> ChangePasswordValidation());
    }

    /**
     * Language id sent with every request: "1" when the stored code equals "en" in any letter
     * case, "2" for any other code, e.g. "de" gives "2".
     */
    String language() {
        return sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2";
    }

    /**
     * Returns true when connected; otherwise it shows the no-connection toast itself and returns
     * false, so callers only test the result.
     */
    boolean Online() {
        if (helperMethods.isConnectingToInternet()) return true;
        helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),
                getString(R.string.please_check_your_internet_connection_and_try_again));
        return false;
    }

    public void SendOtpValidation() {
        String mobile = phone_number.getText().toString().trim();
        // Checks run in order (empty, then format through isvalidMobileNumber, then connectivity),
        // and the first one that fails shows its toast and stops the step.
        if (mobile.equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.forgot_password), getString(R.string.enter_phone_number));
        } else if (!helperMethods.isvalidMobileNumber(mobile)) {
            helperMethods.ShowCustomToast(getString(R.string.forgot_password), getString(R.string.enter_valid_phone_number));
        } else if (Online()) {
            // The progress dialog opens only once every check has passed, just before the request
            // is queued.
            helperMethods.ShowProgressDialog(getString(R.string.otp_sending_please_wait));
            Send(retrofitInterface.FORGOT_PASSWORD_API_CALL(mobile, sharedPreferences.getAuthentication(), language()),
                    getString(R.string.forgot_password), data -> {
                        provider_id = data.getString("provider_id");
                        Toast.makeText(this, data.getString("msg"), Toast.LENGTH_LONG).show();
                        // Locking the number field and hiding send_otp keep the number fixed for
                        // the OTP that was sent, while otp_layout opens the verification step.
                        phone_number.setEnabled(false);
                        send_otp.setVisibility(View.GONE);
                        otp_layout.setVisibility(View.VISIBLE);
                    });
        }
    }

    public void VerifyOtpValidation() {
        String otp = otp_txt.getText().toString().trim();
        // Only emptiness is checked locally; the length and value of the OTP are judged by the
        // server.
        if (otp.equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.otp_verification_failed), getString(R.string.enter_otp));
        } else if (Online()) {
            helperMethods.ShowProgressDialog(getString(R.string.verifying_otp));
            Send(retrofitInterface.FORGOT_PASSWORD_VERIFICATION_API_CALL(provider_id, otp, sharedPreferences.getAuthentication(), language()),
                    getString(R.string.otp_verification_failed), data -> {
                        // A verified OTP swaps the OTP entry for the new-password fields.
                        otp_layout.setVisibility(View.GONE);
                        password_layout.setVisibility(View.VISIBLE);
                    });
        }
    }

    public void ChangePasswordValidation() {
        String password = new_password.getText().toString().trim();
        String confirm = confirm_password.getText().toString().trim();
        // Checks run in order: empty, fewer than 6 characters after trimming (e.g. " abcde "
        // counts as 5 and is refused), empty confirmation, then a case-sensitive match, so
        // "Abc123" and "abc123" are rejected as a mismatch.
        if (password.equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed), getString(R.string.enter_your_new_password));
        } else if (password.length() < 6) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed), getString(R.string.minimum_password_length_6_characters));
        } else if (confirm.equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed), getString(R.string.enter_confirm_password));
        } else if (!password.equals(confirm)) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed), getString(R.string.new_password_and_confirm_password_mismatched));
        } else if (Online()) {
            helperMethods.ShowProgressDialog(getString(R.string.password_changing_please_wait));
            Send(retrofitInterface.PASSWORD_CHANGE_API_CALL(provider_id, password, sharedPreferences.getAuthentication(), language()),
                    getString(R.string.change_password_failed), data -> {
                        Toast.makeText(this, data.getString("msg"), Toast.LENGTH_LONG).show();
                        // After the server's message is shown, finish() leaves this screen.
                        finish();
                    });
        }
    }

    /** Sends a call; its data goes to onData, a refusal shows the server's error under failedTitle. */
    void Send(Call<ResponseBody> call, String failedTitle, ApiReply.OnData onData) {
        call.enqueue(new ApiReply(this, helperMethods, failedTitle, onData));
    }
}
