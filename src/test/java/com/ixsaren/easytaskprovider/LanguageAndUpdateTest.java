/*
 * Checks language switching and the update prompt shown after sign-in. A language switch saves the
 * code in preferences and finishes the screen, and the test builds the next activity from the
 * intent that was started to see the labels in the new language. The update tests set the release
 * the server reports, sign a registered provider in, and wait for the update dialog, whose buttons
 * depend on the force flag. When the installed version already matches, no update dialog appears
 * and sign-in goes on to the drawer.
 */
package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsaren.easytaskprovider.Activity.EasyTaskProviderDrawer;
import com.ixsaren.easytaskprovider.Activity.LanguageSettings;
import com.ixsaren.easytaskprovider.Activity.SignIn;
import com.ixsaren.easytaskprovider.Activity.SignUp;
import com.ixsaren.easytaskprovider.Helper.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LanguageAndUpdateTest extends ApiTest {

    /**
     * Reads a TextView's text by id; the view must exist and be a TextView, or the cast or the
     * call throws.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFlagOnSignInSwitchesToArabicAndBack() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        assertEquals("Sign in", text(signIn, R.id.sign_in));
        // The flag toggles between English and Arabic. From en it stores ar and finishes SignIn,
        // and the SignIn built from the intent it started shows the Arabic label; a second tap
        // goes back to en.
        signIn.findViewById(R.id.switch_language).performClick();
        assertEquals("ar", preferences.getLanguageCode());
        assertTrue(signIn.isFinishing());
        Intent again = shadowOf(signIn).getNextStartedActivity();
        SignIn arabic = Robolectric.buildActivity(SignIn.class, again).setup().get();
        assertEquals("تسجيل الدخول", text(arabic, R.id.sign_in));
        arabic.findViewById(R.id.switch_language).performClick();
        assertEquals("en", preferences.getLanguageCode());
        SignIn english = Robolectric.buildActivity(SignIn.class, shadowOf(arabic).getNextStartedActivity()).setup().get();
        assertEquals("Sign in", text(english, R.id.sign_in));
    }

    @Test
    public void theFlagOnSignUpAlsoRecreatesSignInBehindIt() {
        // SignIn is kept as a controller so it can be brought back to the front after SignUp
        // switches the language.
        ActivityController<SignIn> signIn = Robolectric.buildActivity(SignIn.class).setup();
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        signUp.findViewById(R.id.switch_language).performClick();
        assertEquals("ar", preferences.getLanguageCode());
        assertTrue(signUp.isFinishing());
        // Restarting SignIn lets it react to the change made on SignUp: it finishes, starts a new
        // SignIn, and GlobalData.LangChange is false afterwards.
        signIn.pause().stop().restart().start();
        assertTrue(signIn.get().isFinishing());
        assertEquals(SignIn.class.getName(), shadowOf(signIn.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!GlobalData.LangChange);
    }

    @Test
    public void languageSettingsSavesTheChoiceAndRestartsAtSignIn() {
        preferences.setLanguageCode("ar");
        LanguageSettings settings = Robolectric.buildActivity(LanguageSettings.class).setup().get();
        RadioGroup group = settings.findViewById(R.id.radio_group);
        // With ar stored, child 1 is the checked option and child 0 is the English one chosen
        // next.
        assertTrue(((android.widget.RadioButton) group.getChildAt(1)).isChecked());
        ((android.widget.RadioButton) group.getChildAt(0)).setChecked(true);
        settings.findViewById(R.id.save_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving asks for confirmation; the yes button stores en and restarts at SignIn with
        // FLAG_ACTIVITY_CLEAR_TASK, and that SignIn shows English labels.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("en", preferences.getLanguageCode());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Sign in", text(Robolectric.buildActivity(SignIn.class, intent).setup().get(), R.id.sign_in));
    }

    /**
     * Sets the release the server will report and its force flag, signs the registered provider in
     * through the form, and returns without waiting, because the update dialog appears only after
     * the replies arrive.
     */
    SignIn signInWithRelease(String version, String force) throws Exception {
        server.setRelease(version, force);
        registeredProvider("500000010", "secret10");
        preferences.setAuthentication(authentication());
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.phone_number, "500000010");
        type(signIn, R.id.password, "secret10");
        signIn.findViewById(R.id.sign_in).performClick();
        return signIn;
    }

    /**
     * Polls until the latest dialog is showing and is the update dialog, recognised by its
     * only_yes button, since another dialog can be the latest one while the wait runs.
     */
    static Dialog updateDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.only_yes) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUpdateNotForcedCanBeDeclinedAndSignInGoesHome() throws Exception {
        // Release 1.0.1 with force 0: the dialog shows the yes/no action row and hides only_yes,
        // and declining lets sign-in go on to the drawer.
        SignIn signIn = signInWithRelease("1.0.1", "0");
        Dialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.action_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.only_yes).getVisibility());
        dialog.findViewById(R.id.no).performClick();
        awaitStarted(signIn, EasyTaskProviderDrawer.class);
    }

    @Test
    public void aForcedUpdateOffersOnlyTheUpdateAndOpensTheStore() throws Exception {
        // A forced 2.0 release hides the action row, leaving only_yes, which opens the package's
        // store page and finishes SignIn.
        SignIn signIn = signInWithRelease("2.0", "1");
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.action_layout).getVisibility());
        dialog.findViewById(R.id.only_yes).performClick();
        Intent store = shadowOf(signIn).getNextStartedActivity();
        assertEquals("market://details?id=com.ixsaren.easytaskprovider", store.getDataString());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void theReleaseAlreadyInstalledOffersNoUpdate() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The installed versionName is set to 1.1, equal to the reported release, so no update
        // dialog may appear even with force 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        awaitStarted(signInWithRelease("1.1", "1"), EasyTaskProviderDrawer.class);
        // Every dialog shown is checked, not only the latest, so an update dialog that appeared
        // earlier would still fail the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertEquals(null, dialog.findViewById(R.id.only_yes));
    }
}
