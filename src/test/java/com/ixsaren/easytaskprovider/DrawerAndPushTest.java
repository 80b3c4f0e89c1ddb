/*
 * Drives the provider's navigation drawer and the push-message service on the provider setup that
 * the base class prepares. For an approved provider, each drawer entry must start its own screen.
 * An account set up without approval is held back with a toast, while Support stays open. Signing
 * out clears the session and returns to SignIn. Incoming pushes post a notification and start the
 * screen their tag calls for, and a fresh messaging token reaches the server's provider record.
 */
package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixsaren.easytaskprovider.Activity.EasyTaskProviderDrawer;
import com.ixsaren.easytaskprovider.Activity.IDProof;
import com.ixsaren.easytaskprovider.Activity.LanguageSettings;
import com.ixsaren.easytaskprovider.Activity.MyEarnings;
import com.ixsaren.easytaskprovider.Activity.MyServices;
import com.ixsaren.easytaskprovider.Activity.Notifications;
import com.ixsaren.easytaskprovider.Activity.ReviewsRatings;
import com.ixsaren.easytaskprovider.Activity.SignIn;
import com.ixsaren.easytaskprovider.Activity.SplashScreen;
import com.ixsaren.easytaskprovider.Activity.Summary;
import com.ixsaren.easytaskprovider.Activity.Support;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

public class DrawerAndPushTest extends ApiTest {
    /**
     * The phone number that every test in this class sets its provider up with.
     */
    static final String MOBILE = "500000020";

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        approvedProvider(MOBILE);
        EasyTaskProviderDrawer drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup().get();
        assertEquals("Sam Lee", ((android.widget.TextView) drawer.findViewById(R.id.nav_provider_name)).getText().toString());
        // entries and screens are parallel arrays: index i pairs a drawer item with the activity
        // it must start, so both need the same order and length.
        int[] entries = {R.id.nav_my_services, R.id.nav_my_earnings, R.id.nav_summary, R.id.nav_id_proof, R.id.nav_reviews_ratings,
                R.id.nav_notification, R.id.nav_language_settings, R.id.nav_support};
        Class<?>[] screens = {MyServices.class, MyEarnings.class, Summary.class, IDProof.class, ReviewsRatings.class,
                Notifications.class, LanguageSettings.class, Support.class};
        for (int i = 0; i < entries.length; i++) {
            // Reading the next started activity also removes it from Robolectric's queue, so each
            // pass of the loop sees only the start its own click caused.
            drawer.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anAccountAwaitingApprovalIsStoppedAtTheGate() throws Exception {
        signedInProvider(MOBILE, "0");
        EasyTaskProviderDrawer drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup().get();
        // Clears any starts made while the drawer came up, so the null check below sees only what
        // the My Services click started.
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.nav_my_services).performClick();
        assertEquals(drawer.getString(R.string.please_upload_documents_or_wait_for_approval), ShadowToast.getTextOfLatestToast());
        // The gated entry starts nothing, yet the Support click after it still opens Support.
        assertNull(shadowOf(drawer).getNextStartedActivity());
        drawer.findViewById(R.id.nav_support).performClick();
        assertEquals(Support.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutClearsTheProviderAndReturnsToSignIn() throws Exception {
        approvedProvider(MOBILE);
        // The id is kept before signing out because the assertions below expect it in the
        // last-signed-in slot while the current provider id is emptied.
        String id = providerId;
        EasyTaskProviderDrawer drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup().get();
        drawer.findViewById(R.id.nav_sign_out).performClick();
        // Sign-out asks for confirmation in a dialog, and the session is cleared only after its
        // yes button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(preferences.getIsProviderSignIn());
        assertEquals("", preferences.getProviderId());
        assertEquals(id, preferences.getLastSigninProviderID());
        assertEquals(SignIn.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(drawer.isFinishing());
    }

    /**
     * GlobalData.WorkId is set before the message is delivered so it is in place while the service
     * handles it; the message carries a data payload of title, body, tag and task_id.
     */
    MyFirebaseMessagingService push(String tag, String taskId, java.util.UUID workId) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        GlobalData.WorkId = workId;
        service.onMessageReceived(new RemoteMessage(Map.of("title", "EasyTask", "body", "A message", "tag", tag, "task_id", taskId)));
        return service;
    }

    /**
     * Activities started from a service are recorded on the application, not on an activity, so
     * the next started intent is read from the application's shadow; null means nothing was
     * started.
     */
    Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushMessagesNotifyAndOpenTheScreenTheirTagAsksFor() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no provider set up yet, a task-created push opens SplashScreen; once
        // approvedProvider has run, the payment push opens the drawer instead.
        push("task_created_push", "", null);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());

        approvedProvider(MOBILE);
        push("task_payment_push", "", null);
        assertEquals(EasyTaskProviderDrawer.class.getName(), nextStarted().getComponent().getClassName());
        // Here a non-null work id is passed, and with it the cancelled push starts no screen.
        push("task_cancelled_push", "", java.util.UUID.randomUUID());
        assertNull(nextStarted());

        // A scheduled notification stores its task id as the ongoing task and opens the drawer
        // with FLAG_ACTIVITY_CLEAR_TASK; a second one for task 43 leaves 42 in place.
        push("schedule_notification", "42", null);
        assertEquals("42", preferences.getOngoingTaskId());
        Intent intent = nextStarted();
        assertEquals(EasyTaskProviderDrawer.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        push("schedule_notification", "43", null);
        assertEquals("42", preferences.getOngoingTaskId());
        // Five pushes were sent in all: task created, payment, cancelled and two scheduled. Each
        // of them posted a notification, including the ones that opened no screen.
        assertEquals(5, shadowOf(notifications).size());
    }

    @Test
    public void aNewTokenIsSentToTheServer() throws Exception {
        approvedProvider(MOBILE);
        // onNewToken keeps the token in GlobalData right away, but the server update finishes
        // later, so the provider record is polled until its device_token matches.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fresh-token");
        assertEquals("fresh-token", GlobalData.FirebaseDeviceToken);
        await(() -> {
            try {
                return provider(MOBILE).get("device_token").getAsString().equals("fresh-token");
            } catch (java.io.IOException e) {
                // An IO failure while reading the provider record fails the test at once instead
                // of being polled again.
                throw new AssertionError(e);
            }
        });
    }
}
