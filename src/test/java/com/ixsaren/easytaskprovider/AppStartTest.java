/*
 * Robolectric checks of app startup. The launcher intent that the package manager resolves for
 * this package must name SplashScreen, and SplashScreen must then show the app name as its title.
 * SignIn must refuse a sign-in tapped with the phone number left empty and answer with a toast.
 */
package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import com.ixsaren.easytaskprovider.Activity.SignIn;
import com.ixsaren.easytaskprovider.Activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentStartsSplashScreenWithItsLayout() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the launcher activity declared in the manifest, and it
        // returns null when there is none, which the next assertion rejects.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        TextView title = splash.findViewById(R.id.splash_title);
        assertEquals(splash.getString(R.string.app_name), title.getText().toString());
    }

    @Test
    public void signInRefusesAnEmptyPhoneNumber() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        // No phone number is typed before the click, so the toast must carry the
        // enter-phone-number prompt; contains lets the toast hold more text around it.
        signIn.findViewById(R.id.sign_in).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains(signIn.getString(R.string.enter_phone_number)));
    }
}
