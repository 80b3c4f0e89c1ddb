/*
 * Drives the account screens (launch, sign-up, sign-in and password reset) under Robolectric
 * against the ApiServer that ApiTest starts. It checks both what the screens show and what the
 * server recorded. Each test types into fields and clicks, then waits with await or awaitStarted
 * for a toast, a visible view or a started activity, since replies arrive on the main looper.
 * Codes the app would get by SMS are read back from the server's provider record.
 */
package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixsaren.easytaskprovider.Activity.EasyTaskProviderDrawer;
import com.ixsaren.easytaskprovider.Activity.ForgotPassword;
import com.ixsaren.easytaskprovider.Activity.SignIn;
import com.ixsaren.easytaskprovider.Activity.SignUp;
import com.ixsaren.easytaskprovider.Activity.SplashScreen;
import com.ixsaren.easytaskprovider.Helper.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class AccountJobsTest extends ApiTest {

    /**
     * Sees only the latest toast, so a check must come before any later toast; contains lets a
     * fragment match the server's longer message.
     */
    static boolean toastSays(String text) {
        return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text);
    }

    void grantPermissions() {
        // With every requested permission already granted, the launch in
        // launchWhenSignedInSendsTheDeviceToken goes on without a permission result being fed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.ixsaren.easytaskprovider.Helper.HelperMethods.PERMISSIONS);
    }

    void signedIn(String id, String mobile, String password) {
        // Stores a provider locally as after a successful sign-in, with fixed name and email and
        // the given id, mobile and password. It does not set the authentication.
        preferences.setProviderDetails("1", id, "Sam", "Lee", "p@example.com", password, mobile, "", "", "", "", "1", "", "", "", new ArrayList<>());
        preferences.setIsProviderSignIn(true);
    }

    @Test
    public void launchStoresTheAuthenticationAsksForPermissionsAndGoesOnToSignIn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The permission request is awaited first, so the assertion below expects the
        // authentication to be stored by then.
        await(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertFalse(preferences.getAuthentication().isEmpty());
        // Five is the length of HelperMethods.PERMISSIONS, all requested at once.
        assertEquals(5, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Feeds an empty result with code 1 (PERMISSION_REQUEST_CODE); the splash goes on to
        // SignIn even with nothing granted.
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(SignIn.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWhenSignedInSendsTheDeviceToken() throws Exception {
        // Passing the id that registeredProvider returns makes the local record match the
        // server's.
        signedIn(registeredProvider("500000001", "secret1"), "500000001", "secret1");
        grantPermissions();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        awaitStarted(splash, SignIn.class);
        assertFalse(GlobalData.FirebaseDeviceToken.isEmpty());
        // The token the app holds must equal the one the server saved for this provider.
        assertEquals(GlobalData.FirebaseDeviceToken, provider("500000001").get("device_token").getAsString());
    }

    @Test
    public void signUpSendsAnOtpRefusesAWrongOneAndTheRightOneGoesHome() throws Exception {
        // The authentication is stored directly because this test skips the splash that fetches
        // it.
        preferences.setAuthentication(authentication());
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.email_txt, "new@example.com");
        type(signUp, R.id.first_name_txt, "Nora");
        type(signUp, R.id.last_name_txt, "Haddad");
        type(signUp, R.id.phone_number_txt, "500000002");
        type(signUp, R.id.password_txt, "secret2");
        type(signUp, R.id.confirm_password_txt, "secret2");
        // The same button first asks for an OTP; once otp_layout shows, the next click checks the
        // typed code.
        signUp.findViewById(R.id.btn_signup_verify).performClick();
        await(() -> signUp.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);

        // The test expects 0000 to be refused; the right code is read from the server's sms_code
        // afterwards.
        type(signUp, R.id.otp_txt, "0000");
        signUp.findViewById(R.id.btn_signup_verify).performClick();
        await(() -> toastSays("The verification code is wrong"));

        type(signUp, R.id.otp_txt, provider("500000002").get("sms_code").getAsString());
        signUp.findViewById(R.id.btn_signup_verify).performClick();
        awaitStarted(signUp, EasyTaskProviderDrawer.class);
        assertTrue(preferences.getIsProviderSignIn());
        assertEquals("Nora", preferences.getFirstName());
        // Signing up also signs the provider in locally and sends the device token to the server.
        assertEquals(GlobalData.FirebaseDeviceToken, provider("500000002").get("device_token").getAsString());
    }

    @Test
    public void signUpRefusesAMobileAlreadyRegistered() throws Exception {
        registeredProvider("500000003", "secret3");
        preferences.setAuthentication(authentication());
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.email_txt, "x@example.com");
        type(signUp, R.id.first_name_txt, "X");
        type(signUp, R.id.last_name_txt, "Y");
        type(signUp, R.id.phone_number_txt, "500000003");
        type(signUp, R.id.password_txt, "secret3");
        type(signUp, R.id.confirm_password_txt, "secret9");
        signUp.findViewById(R.id.btn_signup_verify).performClick();
        // Mismatched passwords are refused on the device before any call, so the toast is checked
        // at once without await.
        assertTrue(toastSays(signUp.getString(R.string.password_and_confirm_password_doesnt_match)));
        type(signUp, R.id.confirm_password_txt, "secret3");
        signUp.findViewById(R.id.btn_signup_verify).performClick();
        // This click reaches the server, which refuses the registered mobile, and the OTP field
        // stays hidden.
        await(() -> toastSays("already registered"));
        assertEquals(View.GONE, signUp.findViewById(R.id.otp_layout).getVisibility());
    }

    @Test
    public void signInShowsTheServersErrorThenGoesHomeWithTheRightPassword() throws Exception {
        registeredProvider("500000004", "secret4");
        preferences.setAuthentication(authentication());
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.phone_number, "500000004");
        type(signIn, R.id.password, "abc");
        signIn.findViewById(R.id.sign_in).performClick();
        // A three-character password fails the six-character minimum locally, again with no call.
        assertTrue(toastSays(signIn.getString(R.string.minimum_password_length_6_characters)));
        type(signIn, R.id.password, "wrong-password");
        signIn.findViewById(R.id.sign_in).performClick();
        // The wrong password does reach the server, and its error text is what the toast shows.
        await(() -> toastSays("The password is wrong"));
        type(signIn, R.id.password, "secret4");
        signIn.findViewById(R.id.sign_in).performClick();
        awaitStarted(signIn, EasyTaskProviderDrawer.class);
        assertTrue(preferences.getIsProviderSignIn());
        assertEquals("500000004", preferences.getMobile());
    }

    @Test
    public void aSignedInProviderIsSignedInAgainAutomatically() throws Exception {
        signedIn(registeredProvider("500000005", "secret5"), "500000005", "secret5");
        preferences.setAuthentication(authentication());
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        // A stored sign-in plus authentication sends SignIn straight to the drawer with no input,
        // and SignIn finishes.
        awaitStarted(signIn, EasyTaskProviderDrawer.class);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatThenSignsIn() throws Exception {
        registeredProvider("500000006", "secret6");
        preferences.setAuthentication(authentication());
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.go_to_forgot_password).performClick();
        // Only the intent is checked; ForgotPassword is built separately below, and signIn stays
        // alive for the final sign-in.
        assertEquals(ForgotPassword.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(forgot, R.id.phone_number, "500000099");
        forgot.findViewById(R.id.send_otp).performClick();
        // An unregistered number is refused before any OTP is sent.
        await(() -> toastSays("not registered"));
        type(forgot, R.id.phone_number, "500000006");
        forgot.findViewById(R.id.send_otp).performClick();
        await(() -> forgot.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        type(forgot, R.id.otp_txt, "0000");
        forgot.findViewById(R.id.verify_otp).performClick();
        await(() -> toastSays("The verification code is wrong"));
        type(forgot, R.id.otp_txt, provider("500000006").get("sms_code").getAsString());
        forgot.findViewById(R.id.verify_otp).performClick();
        // The right code reveals the new password fields.
        await(() -> forgot.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
        type(forgot, R.id.new_password, "newsecret");
        type(forgot, R.id.confirm_password, "other");
        forgot.findViewById(R.id.change_password_submit).performClick();
        assertTrue(toastSays(forgot.getString(R.string.new_password_and_confirm_password_mismatched)));
        type(forgot, R.id.confirm_password, "newsecret");
        forgot.findViewById(R.id.change_password_submit).performClick();
        // A successful change finishes ForgotPassword.
        await(forgot::isFinishing);

        // Reusing the SignIn built above shows that the server now accepts the new password.
        type(signIn, R.id.phone_number, "500000006");
        type(signIn, R.id.password, "newsecret");
        signIn.findViewById(R.id.sign_in).performClick();
        awaitStarted(signIn, EasyTaskProviderDrawer.class);
    }

    @Test
    public void aCallWithoutTheAuthenticationIsRefused() throws Exception {
        registeredProvider("500000007", "secret7");
        // The server never issued this value, so the sign-in call must fail and leave the provider
        // signed out.
        preferences.setAuthentication("not-issued");
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.phone_number, "500000007");
        type(signIn, R.id.password, "secret7");
        signIn.findViewById(R.id.sign_in).performClick();
        await(() -> toastSays("Authentication failed"));
        assertFalse(preferences.getIsProviderSignIn());
    }
}
