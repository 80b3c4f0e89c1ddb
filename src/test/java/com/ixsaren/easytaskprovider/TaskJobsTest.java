/*
 * Robolectric tests of the provider's task flow: going online and offline on the home drawer,
 * receiving a request through polling, and answering it on IncomingTask. They also run an accepted
 * task on StartService through start code, photos, bill and payment, and check the WorkManager
 * polling behind it. State moves between the preferences object, the static GlobalData fields and
 * the server reached through ApiTest. Tests create and change tasks straight through API calls,
 * wait until the app reacts by starting an activity, and build that activity from the recorded
 * intent. Requests reach the app only through home's polling, so most flows begin with
 * onlineAtHome.
 */
package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixsaren.easytaskprovider.Activity.EasyTaskProviderDrawer;
import com.ixsaren.easytaskprovider.Activity.IncomingTask;
import com.ixsaren.easytaskprovider.Activity.ServiceImgUpload;
import com.ixsaren.easytaskprovider.Activity.StartService;
import com.ixsaren.easytaskprovider.Activity.UserProfileDetails;
import com.ixsaren.easytaskprovider.Helper.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * androidx.work is loaded through Robolectric's instrumenting class loader, so WorkManager's
 * classes run under the test framework.
 */
@Config(instrumentedPackages = "androidx.work")
public class TaskJobsTest extends ApiTest {
    /**
     * Phone number of every provider this class registers.
     */
    static final String MOBILE = "500000030";
    /** An approved provider, signed in and online, with home open and polling. */
    ActivityController<EasyTaskProviderDrawer> onlineAtHome() throws Exception {
        approvedProvider(MOBILE);
        // The stored online flag is set before home opens, so home starts as online without a
        // go_online click.
        preferences.setIsProviderStatus(true);
        ActivityController<EasyTaskProviderDrawer> drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup();
        // Returns only after the server reports the provider online, so the tasks created next
        // find it online.
        await(() -> online(MOBILE));
        return drawer;
    }

    /**
     * Reads online_status from the server's provider record and compares it with "1".
     */
    boolean online(String mobile) {
        try {
            return provider(mobile).get("online_status").getAsString().equals("1");
        } catch (IOException e) {
            // The IOException is wrapped so this check can be used where checked exceptions are
            // not allowed, as in the await lambdas.
            throw new AssertionError(e);
        }
    }

    /** The request arrives through polling and is answered on IncomingTask. */
    IncomingTask incoming(String type) throws Exception {
        onlineAtHome();
        // The third argument also sets the countdown: with 60, the timer reads 00:58 two seconds
        // in.
        createTask(MOBILE, type, "60");
        // The intent returned is the one home's polling started; building IncomingTask from it
        // runs the screen the app would have opened.
        Intent intent = awaitAppStarted(IncomingTask.class);
        return Robolectric.buildActivity(IncomingTask.class, intent).setup().get();
    }

    @Test
    public void homeGoesOnlineAndOfflineWithItsGates() throws Exception {
        // A registered provider is set up by hand with 0 as the first detail field; the go_online
        // click below is then refused with the upload-or-approval toast.
        providerId = registeredProvider(MOBILE, "secret30");
        preferences.setAuthentication(authentication());
        preferences.setProviderDetails("0", providerId, "Sam", "Lee", "p@example.com", "secret30", MOBILE, "", "", "", "", "1", "", "", "", new ArrayList<>());
        preferences.setIsProviderSignIn(true);
        // GPS is turned on in Robolectric's LocationManager before any go_online click; the
        // lifecycle test below does the same before its own go_online.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EasyTaskProviderDrawer drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup().get();
        drawer.findViewById(R.id.go_online).performClick();
        assertEquals(drawer.getString(R.string.please_upload_documents_or_wait_for_approval), ShadowToast.getTextOfLatestToast());
        // The refused click leaves the stored status offline.
        assertFalse(preferences.getIsProviderStatus());

        // The same details with 1 as the first field let go_online through.
        preferences.setProviderDetails("1", providerId, "Sam", "Lee", "p@example.com", "secret30", MOBILE, "", "", "", "", "1", "", "", "", new ArrayList<>());
        drawer.findViewById(R.id.go_online).performClick();
        // The stored status changes at once; the layout switch and the server update follow later.
        assertTrue(preferences.getIsProviderStatus());
        // Three seconds of main-looper time let the delayed switch to the online layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.home_online_layout).getVisibility());
        await(() -> {
            // Each poll advances the looper by a second, so queued main-thread work, including
            // whatever reports the status, can run before the server is asked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return online(MOBILE);
        });

        // While an ongoing task id is stored, going offline is refused with a toast; clearing it
        // to an empty string lets the next click through.
        preferences.setOngoingTaskId("9");
        drawer.findViewById(R.id.go_offline).performClick();
        assertEquals(drawer.getString(R.string.you_have_an_ongoing_task), ShadowToast.getTextOfLatestToast());
        preferences.setOngoingTaskId("");
        drawer.findViewById(R.id.go_offline).performClick();
        assertFalse(preferences.getIsProviderStatus());
        // The switch to the offline layout is given two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.home_offline_layout).getVisibility());
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !online(MOBILE);
        });
    }

    @Test
    public void leavingHomeMidSwitchNeitherStrandsNorBreaksIt() throws Exception {
        ActivityController<EasyTaskProviderDrawer> drawer = onlineAtHome();
        // go_offline is clicked and the activity stopped before its delayed layout switch has run.
        drawer.get().findViewById(R.id.go_offline).performClick();
        drawer.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After restart the offline layout shows and go_offline is enabled again, so the
        // interrupted switch left the button usable.
        assertEquals(View.VISIBLE, drawer.get().findViewById(R.id.home_offline_layout).getVisibility());
        assertTrue(drawer.get().findViewById(R.id.go_offline).isEnabled());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        drawer.get().findViewById(R.id.go_online).performClick();
        // The activity is destroyed right after go_online; the idle that follows runs any delayed
        // work the switch queued, and the test fails if that throws.
        drawer.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void homeShowsTheTargetRingAndCompletedServices() throws Exception {
        onlineAtHome();
        String id = paidTask(MOBILE);
        // The paid task totals 225.00, the figure the home screen must show.
        assertEquals("225.00", task(id).get("total_amount").getAsString());
        // A second home is built so that it loads after the paid task exists; the one from
        // onlineAtHome loaded before.
        EasyTaskProviderDrawer drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup().get();
        await(() -> ((TextView) drawer.findViewById(R.id.completed_target)).getText().toString().equals("1"));
        assertEquals("/20", ((TextView) drawer.findViewById(R.id.total_target)).getText().toString());
        assertEquals("225.00", ((TextView) drawer.findViewById(R.id.total_earning)).getText().toString());
        androidx.recyclerview.widget.RecyclerView list = drawer.findViewById(R.id.recycler_completed_service);
        // The completed list has one row, the paid task.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anInstantRequestAcceptedOpensTheOngoingTask() throws Exception {
        IncomingTask incoming = incoming("1");
        assertEquals("Customer One", ((TextView) incoming.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Plumbing", ((TextView) incoming.findViewById(R.id.service_type)).getText().toString());
        // A type 1 request shows no schedule date, unlike the type 2 request in the next test.
        assertEquals(View.GONE, incoming.findViewById(R.id.schedule_date_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With 60 given at creation and two seconds passed, the countdown reads 00:58, which
        // starts with "00:5".
        assertTrue(((TextView) incoming.findViewById(R.id.timer)).getText().toString().startsWith("00:5"));
        incoming.findViewById(R.id.req_accept).performClick();
        // Accepting starts StartService for this task.
        awaitAppStarted(StartService.class);
        assertTrue(incoming.isFinishing());
        // The ongoing id stored is the id of the request shown in GlobalData.taskListHelper.
        assertEquals(GlobalData.taskListHelper.getTask_id(), preferences.getOngoingTaskId());
        // The server records the accepted task with status 1.
        assertEquals("1", task(preferences.getOngoingTaskId()).get("task_status").getAsString());
    }

    @Test
    public void aScheduledRequestAcceptedShowsItsMessageAndGoesHome() throws Exception {
        IncomingTask incoming = incoming("2");
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.schedule_date_layout).getVisibility());
        // The schedule date shown must match the one the test server gives this type 2 task.
        assertEquals("20 Dec 2026 10:00 AM", ((TextView) incoming.findViewById(R.id.schedule_date)).getText().toString());
        incoming.findViewById(R.id.req_accept).performClick();
        awaitAppStarted(EasyTaskProviderDrawer.class);
        // Accepting a scheduled request returns to home with this toast.
        assertEquals(incoming.getString(R.string.you_have_accepted_for_the_scheduled_service), ShadowToast.getTextOfLatestToast());
        // A scheduled acceptance stores no ongoing task, so the id stays empty.
        assertEquals("", preferences.getOngoingTaskId());
    }

    @Test
    public void aRejectedRequestGoesHomeAndTheNextRequestIsThenShown() throws Exception {
        onlineAtHome();
        // Two requests are pending; polling shows the first one, and the second only after the
        // first is answered.
        String first = createTask(MOBILE, "1", "60").get("task_id").getAsString();
        String second = createTask(MOBILE, "1", "60").get("task_id").getAsString();
        IncomingTask incoming = Robolectric.buildActivity(IncomingTask.class, awaitAppStarted(IncomingTask.class)).setup().get();
        assertEquals(first, GlobalData.taskListHelper.getTask_id());
        incoming.findViewById(R.id.req_reject).performClick();
        Intent home = awaitAppStarted(EasyTaskProviderDrawer.class);
        assertEquals(incoming.getString(R.string.you_have_rejected_the_request), ShadowToast.getTextOfLatestToast());
        assertTrue(incoming.isFinishing());
        // The rejected task is stored with status 5.
        assertEquals("5", task(first).get("task_status").getAsString());
        // Home, built from the intent the rejection started, resumes polling, which then delivers
        // the second request.
        Robolectric.buildActivity(EasyTaskProviderDrawer.class, home).setup();
        Robolectric.buildActivity(IncomingTask.class, awaitAppStarted(IncomingTask.class)).setup();
        assertEquals(second, GlobalData.taskListHelper.getTask_id());
        // The second request has not been answered, so its status stays 0.
        assertEquals("0", task(second).get("task_status").getAsString());
    }

    /**
     * Reads the private player field by reflection and returns the shadow of the MediaPlayer it
     * holds at that moment; later state reads follow that same player even if the field is
     * reassigned.
     */
    static org.robolectric.shadows.ShadowMediaPlayer sound(IncomingTask incoming) throws ReflectiveOperationException {
        java.lang.reflect.Field player = IncomingTask.class.getDeclaredField("player");
        player.setAccessible(true);
        return shadowOf((android.media.MediaPlayer) player.get(incoming));
    }

    @Test
    public void aRequestWithdrawnByTheCustomerStopsRinging() throws Exception {
        IncomingTask incoming = incoming("1");
        org.robolectric.shadows.ShadowMediaPlayer sound = sound(incoming);
        // The ringtone is playing while the request waits for an answer.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, sound.getState());
        // The cancel comes from the customer side; the app learns of it asynchronously, so the
        // test waits for home to be started.
        call("Customer/cancel_task", "task_id", GlobalData.taskListHelper.getTask_id());
        awaitAppStarted(EasyTaskProviderDrawer.class);
        assertEquals(incoming.getString(R.string.service_has_been_canceled_by_user), ShadowToast.getTextOfLatestToast());
        assertTrue(incoming.isFinishing());
        // END is the state after release, so the ringtone was released and not just paused.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, sound.getState());
    }

    @Test
    public void aRecreatedRequestScreenLeavesNoSoundOrReceiverBehind() throws Exception {
        onlineAtHome();
        createTask(MOBILE, "1", "60");
        ActivityController<IncomingTask> controller = Robolectric.buildActivity(IncomingTask.class, awaitAppStarted(IncomingTask.class)).setup();
        IncomingTask old = controller.get();
        org.robolectric.shadows.ShadowMediaPlayer sound = sound(old);
        // recreate destroys the old instance and builds a new one from the same intent; the old
        // instance's player must have reached END.
        controller.recreate();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, sound.getState());
        // The broadcast goes out after recreation. Only the new instance finishes, so the old
        // instance's receiver did not act on it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(old).sendBroadcast(new Intent("change_task_status_receiver_incoming"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.isFinishing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anUnansweredRequestTimesOut() throws Exception {
        onlineAtHome();
        // Created with 1 as the third argument where other tests pass 60.
        String id = createTask(MOBILE, "1", "1").get("task_id").getAsString();
        IncomingTask incoming = Robolectric.buildActivity(IncomingTask.class, awaitAppStarted(IncomingTask.class)).setup().get();
        // A real 1.1 s sleep, not looper time, leaves the request unanswered past its one-second
        // window.
        Thread.sleep(1100);
        awaitAppStarted(EasyTaskProviderDrawer.class);
        assertEquals(incoming.getString(R.string.you_have_missed_the_service_request), ShadowToast.getTextOfLatestToast());
        assertTrue(incoming.isFinishing());
        // The missed request is stored with status 7.
        assertEquals("7", task(id).get("task_status").getAsString());
    }

    /** An accepted instant task, resumed by home after a restart; returns the StartService screen. */
    ActivityController<StartService> ongoingTask() throws Exception {
        // Same as ongoingTask(true) except that the start code is not yet validated, so the screen
        // opens at its start-code stage.
        return ongoingTask(false);
    }

    ActivityController<StartService> ongoingTask(boolean started) throws Exception {
        onlineAtHome();
        JsonObject created = createTask(MOBILE, "1", "60");
        String id = created.get("task_id").getAsString();
        // The start code is kept in the field for enterCode and for choosing a wrong code.
        startCode = created.get("start_code").getAsString();
        // Accepts the task with task_action 1 through the API, with no IncomingTask step.
        call("Task/provider_status", "provider_id", providerId, "online_status", "1", "task_id", id, "task_action", "1", "authentication", preferences.getAuthentication());
        if (started) {
            // With started set, the start code is validated through the API too, so StartService
            // opens at the in-service stage that endedWith checks for.
            call("Task/start_task_otp_validation", "provider_id", providerId, "task_id", id, "otp", startCode, "authentication", preferences.getAuthentication());
        }
        // The ongoing id is stored before a fresh home is built; that home then starts
        // StartService for the task, as it would after a restart.
        preferences.setOngoingTaskId(id);
        Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup();
        return Robolectric.buildActivity(StartService.class, awaitAppStarted(StartService.class)).setup();
    }

    /**
     * Set by each ongoingTask call; null until one has run.
     */
    String startCode;

    static void enterCode(StartService screen, String code) {
        // Types one character into each of the five OTP boxes; a code shorter than five characters
        // makes substring throw.
        int[] boxes = {R.id.otp_txt_1, R.id.otp_txt_2, R.id.otp_txt_3, R.id.otp_txt_4, R.id.otp_txt_5};
        for (int i = 0; i < boxes.length; i++) type(screen, boxes[i], code.substring(i, i + 1));
    }

    /** Opens the photo screen from StartService and picks a photo as the gallery or camera answers. */
    void takePhoto(ActivityController<StartService> screen, int link, boolean camera, String comment) throws IOException {
        // Grants every permission in HelperMethods.PERMISSIONS, so the picker paths are not held
        // up by permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.ixsaren.easytaskprovider.Helper.HelperMethods.PERMISSIONS);
        screen.get().findViewById(link).performClick();
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        ServiceImgUpload upload = Robolectric.buildActivity(ServiceImgUpload.class, open).setup().get();
        // GlobalData.ifService, expected to be set by the StartService click, chooses which upload
        // box to press.
        upload.findViewById(GlobalData.ifService.equals("before_service") ? R.id.before_service_layout : R.id.after_service_layout).performClick();
        int pick = camera ? R.id.upload_from_camera : R.id.upload_from_gallery;
        // The chosen button is clicked inside the open dialog that holds it.
        dialogWith(pick).findViewById(pick).performClick();
        // The camera or gallery request is only recorded, so its reply is fed back by hand with
        // receiveResult.
        Intent request = shadowOf(upload).getNextStartedActivity();
        Intent answer = new Intent();
        // A camera reply carries a 4 by 4 bitmap in the data extra, and a gallery reply carries a
        // file Uri.
        if (camera) answer.putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        else answer.setData(Uri.fromFile(photo("gallery.jpg")));
        shadowOf(upload).receiveResult(request, android.app.Activity.RESULT_OK, answer);
        type(upload, R.id.comments, comment);
        upload.findViewById(R.id.upload).performClick();
        // Tapping upload with a photo and a comment closes the upload screen.
        assertTrue(upload.isFinishing());
        // Pausing and resuming StartService runs its onResume, as returning from the upload screen
        // would.
        screen.pause().resume();
    }

    @Test
    public void theOngoingTaskRunsFromStartCodeToPayment() throws Exception {
        ActivityController<StartService> controller = ongoingTask();
        StartService screen = controller.get();
        assertEquals("Customer One", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
        screen.findViewById(R.id.user_details_layout).performClick();
        // Only the class name of the profile screen's intent is checked.
        assertEquals(UserProfileDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Any five-digit code other than the real one: 11111 when the real code is 00000,
        // otherwise 00000.
        enterCode(screen, "00000".equals(startCode) ? "11111" : "00000");
        screen.findViewById(R.id.verify_start_code).performClick();
        // getTextOfLatestToast is null until some toast has shown, so the null check comes before
        // contains.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("The start code is wrong"));
        enterCode(screen, startCode);
        screen.findViewById(R.id.verify_start_code).performClick();
        // The correct code moves the screen to its in-service layout.
        await(() -> screen.findViewById(R.id.service_layout).getVisibility() == View.VISIBLE);

        takePhoto(controller, R.id.before_service, false, "Leaking pipe");
        // The upload of the photo taken before the work stores a start time.
        assertFalse(preferences.getStartTaskMilliseconds().isEmpty());
        takePhoto(controller, R.id.after_service, true, "Pipe replaced");
        // The upload of the photo taken after the work stores an end time.
        assertFalse(preferences.getEndTaskMilliseconds().isEmpty());
        // two hours of work
        preferences.setStartTaskMilliseconds(String.valueOf(Long.parseLong(preferences.getEndTaskMilliseconds()) - 2 * 3600000L));
        // With start set two hours before end, ending the service produces the bill.
        screen.findViewById(R.id.end_service).performClick();
        await(() -> screen.findViewById(R.id.bill_layout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) screen.findViewById(R.id.total_amount)).getText().toString().endsWith("225.00"));
        // The bill totals 225.00, including a 30.00 tax line.
        assertTrue(((TextView) screen.findViewById(R.id.tax_fare)).getText().toString().endsWith("30.00"));
        JsonObject task = task(preferences.getOngoingTaskId());
        assertFalse(task.get("pre_image").getAsString().isEmpty());
        assertFalse(task.get("post_image").getAsString().isEmpty());
        // The comment typed with the before photo is stored as pre_comments.
        assertEquals("Leaking pipe", task.get("pre_comments").getAsString());

        String id = preferences.getOngoingTaskId();
        screen.findViewById(R.id.confirm_payment).performClick();
        Intent home = awaitStarted(screen, EasyTaskProviderDrawer.class);
        // After payment the ongoing id is cleared and the task is stored with status 4.
        assertEquals("", preferences.getOngoingTaskId());
        assertEquals("4", task(id).get("task_status").getAsString());
        // Home must then keep polling without opening the paid task again and show one completed
        // task.
        staysHome(home, "1");
    }

    /** Home, built from the intent the app started, polls on without opening the closed task again. */
    void staysHome(Intent home, String completed) throws Exception {
        // Built from the intent the app started, so it runs with the extras the closing screen
        // gave it.
        EasyTaskProviderDrawer drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class, home).setup().get();
        // Forty rounds of 500 ms of looper time make twenty simulated seconds; the 20 ms real
        // sleep in each round gives other threads time to post back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
            // Drains every activity started during the round and fails if any is StartService.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertFalse(started.getComponent().getClassName().equals(StartService.class.getName()));
            }
        }
        // After polling, the completed count must equal the expected value.
        assertEquals(completed, ((TextView) drawer.findViewById(R.id.completed_target)).getText().toString());
    }

    /** Ends a started task whose stored photos are these files, and returns the task as stored. */
    JsonObject endedWith(File before, File after) throws Exception {
        java.util.ArrayList<com.ixsaren.easytaskprovider.ClassHelper.OnServiceDetails> details = new java.util.ArrayList<>();
        details.add(new com.ixsaren.easytaskprovider.ClassHelper.OnServiceDetails(before, "before", after, "after"));
        // Stored before any screen opens, so StartService finds these files as photos already
        // taken.
        preferences.setOnServiceDetails(details);
        preferences.setStartTaskMilliseconds("0");
        // Start 0 and end 5,400,000 ms span 1.5 hours, which the server stores as total_hours
        // 1.50.
        preferences.setEndTaskMilliseconds("5400000");
        // ongoingTask(true) opens the screen at its in-service stage, so end_service is reachable
        // without entering a code.
        StartService screen = ongoingTask(true).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.service_layout).getVisibility());
        screen.findViewById(R.id.end_service).performClick();
        await(() -> screen.findViewById(R.id.bill_layout).getVisibility() == View.VISIBLE);
        // The task is read back from the server after the bill shows.
        return task(preferences.getOngoingTaskId());
    }

    @Test
    public void theEndOfServiceSendsOnlyThePhotoBeforeWhenTheOtherIsGone() throws Exception {
        // The after file does not exist, so only the before photo is sent.
        JsonObject task = endedWith(photo("before.jpg"), new File("/gone/after.jpg"));
        assertFalse(task.get("pre_image").getAsString().isEmpty());
        assertEquals("", task.get("post_image").getAsString());
        // 5,400,000 ms of work gives 1.50 hours.
        assertEquals("1.50", task.get("total_hours").getAsString());
    }

    @Test
    public void theEndOfServiceSendsNoPhotoWhenBothAreGone() throws Exception {
        // Neither file exists, so both image fields stay empty.
        JsonObject task = endedWith(new File("/gone/before.jpg"), new File("/gone/after.jpg"));
        assertEquals("", task.get("pre_image").getAsString());
        assertEquals("", task.get("post_image").getAsString());
        // The comment is still sent without its photo.
        assertEquals("after", task.get("post_comments").getAsString());
    }

    @Test
    public void theProviderCancelsTheOngoingTask() throws Exception {
        StartService screen = ongoingTask().get();
        String id = preferences.getOngoingTaskId();
        // The provider cancels from StartService.
        screen.findViewById(R.id.cancel_task).performClick();
        Intent home = awaitStarted(screen, EasyTaskProviderDrawer.class);
        assertEquals("", preferences.getOngoingTaskId());
        // The cancelled task is stored with status 4, the same value the paid task got.
        assertEquals("4", task(id).get("task_status").getAsString());
        // Home must not reopen the cancelled task, and it shows no completed task.
        staysHome(home, "0");
    }

    @Test
    public void theCustomerCancelsTheOngoingTaskAndPollingTakesTheProviderHome() throws Exception {
        StartService screen = ongoingTask().get();
        String id = preferences.getOngoingTaskId();
        // Only the server changes; polling must notice the cancel and take the provider home.
        call("Customer/cancel_task", "task_id", id);
        awaitAppStarted(EasyTaskProviderDrawer.class);
        assertEquals(screen.getString(R.string.service_has_been_canceled_by_user), ShadowToast.getTextOfLatestToast());
        // The toast names the customer's cancel, and the ongoing id is cleared.
        assertEquals("", preferences.getOngoingTaskId());
    }

    @Test
    public void pollingStopsWhileBackgroundWorkIsNotAllowed() throws Exception {
        onlineAtHome();
        // With AllowBackgroundWork off, no further poll is queued.
        GlobalData.AllowBackgroundWork = false;
        // the run already queued still reports, and queues no other
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
            // Halfway through, the stored status goes offline; no later poll reports it, so the
            // server still has the provider online.
            if (i == 20) preferences.setIsProviderStatus(false);
        }
        assertTrue(online(MOBILE));
    }

    /**
     * Blocks on the WorkManager future for the work's current state; any failure becomes an
     * AssertionError.
     */
    static androidx.work.WorkInfo.State state(java.util.UUID work) {
        try {
            return androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(work).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPollThatFindsNoServerFailsAndQueuesNoOtherWhileBackgroundWorkIsOff() throws Exception {
        onlineAtHome();
        java.util.UUID first = GlobalData.WorkId;
        // Waits until polling has queued another work request, so a poll is known to be in flight.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !GlobalData.WorkId.equals(first);
        });
        GlobalData.AllowBackgroundWork = false;
        // With background work off and the server stopped, the next poll cannot reach the server.
        server.stop();
        java.util.UUID next = GlobalData.WorkId;
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return state(next).isFinished();
        });
        // That poll ends FAILED.
        assertEquals(androidx.work.WorkInfo.State.FAILED, state(next));
        // WorkId still names the failed work, so no other work was queued after it.
        assertEquals(next, GlobalData.WorkId);
    }

    @Test
    public void aTaskClosedElsewhereClosesTheOpenTaskScreen() throws Exception {
        StartService screen = ongoingTask(true).get();
        String id = preferences.getOngoingTaskId(), auth = preferences.getAuthentication();
        // The task is completed and charged through the API alone, bypassing the open screen.
        call("Task/task_completed", "provider_id", providerId, "task_id", id, "total_hours", "1", "authentication", auth);
        call("Task/charge", "provider_id", providerId, "task_id", id, "user_id", task(id).get("user_id").getAsString(),
                "amount", task(id).get("total_amount").getAsString(), "authentication", auth);
        // Polling must notice that the task is closed, take the provider home and finish
        // StartService.
        awaitAppStarted(EasyTaskProviderDrawer.class);
        assertTrue(screen.isFinishing());
        // The ongoing id is cleared as it is after a normal payment.
        assertEquals("", preferences.getOngoingTaskId());
    }
}
