/*
 * Robolectric tests that drive the provider's record screens (services, earnings, summary,
 * reviews, notifications and support) against the server that the ApiTest base reaches through
 * call and its helpers. Most tests first seed data with services(), which leaves three tasks for
 * one mobile. Each test then builds an activity, uses await until the asynchronous reply fills a
 * view, and reads the result through text and row. A screen opened from a list row is checked by
 * building the next started activity from the intent that the row click recorded. pick works on
 * whichever DatePickerDialog is newest, so the summary screen must have opened the picker first.
 */
package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Activity.MyEarnings;
import com.ixsaren.easytaskprovider.Activity.MyServices;
import com.ixsaren.easytaskprovider.Activity.Notifications;
import com.ixsaren.easytaskprovider.Activity.ReviewsRatings;
import com.ixsaren.easytaskprovider.Activity.ServiceDetails;
import com.ixsaren.easytaskprovider.Activity.Summary;
import com.ixsaren.easytaskprovider.Activity.Support;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.charts.PieChart;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecordJobsTest extends ApiTest {
    /**
     * Phone number under which every test in this class registers its provider; TaskJobsTest uses
     * a different one.
     */
    static final String MOBILE = "500000040";

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity has no view with that id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a list, laid out as the screen shows it. */
    static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // RecyclerView binds view holders only during layout, and no real layout pass runs under
        // Robolectric, so the list is measured and laid out by hand at a fixed 1000 by 3000
        // pixels; the tests only read position 0. Each call lays the list out again, so a row read
        // after the data changes shows the rebound data.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 3000);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out or not
        // in the adapter, so asking for such a row fails here with a NullPointerException rather
        // than with an assertion.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One paid task, one scheduled task accepted, one task the customer cancelled. */
    String services() throws Exception {
        approvedProvider(MOBILE);
        String paid = paidTask(MOBILE);
        // createTask returns the created task as JSON, and its task_id is kept so the provider can
        // answer it next.
        String scheduled = createTask(MOBILE, "2", "60").get("task_id").getAsString();
        // Answers the task with task_action 1 straight through the API as this provider, so the
        // screens later find it accepted without any UI step.
        call("Task/provider_status", "provider_id", providerId, "online_status", "1", "task_id", scheduled, "task_action", "1", "authentication", preferences.getAuthentication());
        // The third task is created and at once cancelled from the customer side; its id is needed
        // only for the cancel, so it is not kept.
        call("Customer/cancel_task", "task_id", createTask(MOBILE, "1", "60").get("task_id").getAsString());
        // The paid task's id is returned so that a test can match it against the task number shown
        // in its details.
        return paid;
    }

    /**
     * Walks the past list into one task's details, then checks the upcoming list and the cancelled
     * view that the sort panel opens.
     */
    @Test
    public void myServicesShowsEachListAndARowOpensItsDetails() throws Exception {
        String paid = services();
        MyServices screen = Robolectric.buildActivity(MyServices.class).setup().get();
        screen.findViewById(R.id.past_service_tap).performClick();
        // The past list loads from the server after the tap, so no row exists until its adapter is
        // set.
        await(() -> ((RecyclerView) screen.findViewById(R.id.recycler_past_service)).getAdapter() != null);
        row(screen, R.id.recycler_past_service, 0).findViewById(R.id.service_detail_layout).performClick();
        // Robolectric records the started activity instead of launching it; building
        // ServiceDetails from that intent runs the screen with the extras the row put in.
        Intent details = shadowOf(screen).getNextStartedActivity();
        ServiceDetails detailsScreen = Robolectric.buildActivity(ServiceDetails.class, details).setup().get();
        assertEquals("Customer One", text(detailsScreen, R.id.user_name));
        assertEquals("Plumbing", text(detailsScreen, R.id.service_type));
        // The task number, amount and location labels carry a prefix, so only their endings are
        // compared; 225.00 is the amount of the task from paidTask.
        assertTrue(text(detailsScreen, R.id.task_number).endsWith(paid));
        assertTrue(text(detailsScreen, R.id.amount).endsWith("225.00"));
        assertTrue(text(detailsScreen, R.id.service_location).endsWith("12 Palm Street"));

        screen.findViewById(R.id.upcoming_service_tap).performClick();
        assertEquals(screen.getString(R.string.upcoming_services), text(screen, R.id.tab1));
        // The upcoming list holds one row, the accepted task, and not the cancelled one.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_upcoming_service)).getAdapter().getItemCount());
        screen.findViewById(R.id.sort_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sorting_option_layout).getVisibility());
        // The cancelled option reuses the upcoming RecyclerView and retitles tab1, so the row read
        // next belongs to the cancelled task.
        screen.findViewById(R.id.sort_cancelled_services).performClick();
        assertEquals(screen.getString(R.string.cancelled_services), text(screen, R.id.tab1));
        row(screen, R.id.recycler_upcoming_service, 0).findViewById(R.id.service_detail_layout).performClick();
        ServiceDetails cancelled = Robolectric.buildActivity(ServiceDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // "225.00" does not end with "0.00", so this check tells the cancelled task's amount apart
        // from the paid one.
        assertTrue(text(cancelled, R.id.amount).endsWith("0.00"));
    }

    @Test
    public void myServicesSaysWhenAListIsEmpty() throws Exception {
        approvedProvider(MOBILE);
        MyServices screen = Robolectric.buildActivity(MyServices.class).setup().get();
        // With no tasks at all, the empty view appears once the load returns. The upcoming message
        // shows first because no tab has been tapped yet.
        await(() -> screen.findViewById(R.id.empty_services).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_upcoming_services_available_at_the_moment), text(screen, R.id.empty_error_msg));
        screen.findViewById(R.id.past_service_tap).performClick();
        // The message is read right after the tap with no await, so the test expects the tab
        // switch to replace it at once.
        assertEquals(screen.getString(R.string.no_past_services_available_at_the_moment), text(screen, R.id.empty_error_msg));
    }

    @Test
    public void myEarningsShowsTheMonthAndARowOpensItsDetails() throws Exception {
        services();
        MyEarnings screen = Robolectric.buildActivity(MyEarnings.class).setup().get();
        // A completed count of 1 is the paid task; the accepted and cancelled tasks from
        // services() do not add to it.
        await(() -> text(screen, R.id.completed_target).equals("1"));
        assertEquals("/20", text(screen, R.id.total_target));
        assertEquals("225.00", text(screen, R.id.total_earning));
        row(screen, R.id.recycler_completed_service, 0).findViewById(R.id.details_layout).performClick();
        ServiceDetails details = Robolectric.buildActivity(ServiceDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Customer One", text(details, R.id.user_name));
    }

    /**
     * Sets the newest DatePickerDialog to day 1 of the given year and zero-based month, as in
     * Calendar (0 is January), and confirms it. Idling the main looper runs the handlers the click
     * posted. The summary test calls this twice in a row, so the first confirmation must leave a
     * second picker as the latest dialog.
     */
    static void pick(int year, int month) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theSummaryShowsItsFiguresAndChartsAndTheMonthRangeNarrowsThem() throws Exception {
        services();
        // visible() attaches the window, which the decor-view layout and the width checks below
        // rely on.
        Summary screen = Robolectric.buildActivity(Summary.class).setup().visible().get();
        // A total ending " 3" counts every task that services() created.
        await(() -> text(screen, R.id.total_services).endsWith(" 3"));
        // the target bar fills the month's one completed task of twenty, a second after the reply
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View decor = screen.getWindow().getDecorView();
        // The whole window is laid out by hand so that widths are real; without this every
        // getWidth is 0, and the bar check would pass by comparing 0 with 0.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1000, 2000);
        assertEquals(20f, ((android.widget.LinearLayout) screen.findViewById(R.id.view_layout)).getWeightSum(), 0);
        View bar = screen.findViewById(R.id.view_foreground);
        assertEquals(1f, ((android.widget.LinearLayout.LayoutParams) bar.getLayoutParams()).weight, 0);
        // With a weight sum of 20 and a bar weight of 1, the bar gets a twentieth of the row: an
        // 800 px layout, for example, gives a 40 px bar, compared here to within 1 px.
        assertEquals(screen.findViewById(R.id.view_layout).getWidth() / 20f, bar.getWidth(), 1);
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(screen.getString(R.string.approved) + " : 2", text(screen, R.id.service_approved));
        assertTrue(text(screen, R.id.revenue_total).endsWith("225.00"));
        assertEquals(3, ((PieChart) screen.findViewById(R.id.piechart)).getData().size());
        assertEquals(6, ((BarChart) screen.findViewById(R.id.barchart)).getData().size());

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        screen.findViewById(R.id.datepicker_lly).performClick();
        // The first confirmation sets January of last year and the second sets March; none of the
        // tasks, all just created, fall in that range.
        pick(lastYear.get(Calendar.YEAR), 0);
        pick(lastYear.get(Calendar.YEAR), 2);
        // Figures reload asynchronously after the range changes, so the test waits for the total
        // to drop to 0 before reading the charts.
        await(() -> text(screen, R.id.total_services).endsWith(" 0"));
        // The bar chart now has three entries, where the default range gave six.
        assertEquals(3, ((BarChart) screen.findViewById(R.id.barchart)).getData().size());
        assertTrue(text(screen, R.id.revenue_total).endsWith("0.00"));
    }

    @Test
    public void aCustomerIsRatedWithAComment() throws Exception {
        services();
        ReviewsRatings screen = Robolectric.buildActivity(ReviewsRatings.class).setup().get();
        await(() -> ((RecyclerView) screen.findViewById(R.id.recycler_reviews_ratings)).getAdapter() != null);
        View row = row(screen, R.id.recycler_reviews_ratings, 0);
        // A row not yet rated offers rate_now.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rate_now).getVisibility());
        row.findViewById(R.id.rate_now).performClick();
        // dialogWith finds the open popup holding the comments field, and the same popup object is
        // filled in after the refused submit.
        android.app.Dialog popup = dialogWith(R.id.comments);
        popup.findViewById(R.id.submit).performClick();
        // Submitting with no comment is refused with this toast, and the popup is used again
        // below.
        assertEquals(screen.getString(R.string.please_feel_free_to_leave_your_comments), ShadowToast.getTextOfLatestToast());
        ((RatingBar) popup.findViewById(R.id.user_rating)).setRating(4);
        ((TextView) popup.findViewById(R.id.comments)).setText("On time and friendly");
        popup.findViewById(R.id.submit).performClick();
        // The thank-you toast comes after the server replies, so the test waits for it before
        // looking at the list.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Thank you"));
        // row is read afresh on each check because the list is rebound after rating; the row then
        // shows default_rating.
        await(() -> row(screen, R.id.recycler_reviews_ratings, 0).findViewById(R.id.default_rating).getVisibility() == View.VISIBLE);
        // The stored rating is the 4 just given, compared to within 0.01.
        assertEquals(4f, ((RatingBar) row(screen, R.id.recycler_reviews_ratings, 0).findViewById(R.id.default_rating)).getRating(), 0.01);
    }

    @Test
    public void todaysNotificationsAreListedAndExpiredOnesAreNot() throws Exception {
        approvedProvider(MOBILE);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Dates use the yyyy-MM-dd form passed to add_notification; yesterday is now minus
        // 86,400,000 ms, one day.
        String today = day.format(new Date()), yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        // This notification starts and expires today.
        call("Admin/add_notification", "title", "Holiday hours", "message", "Support closes early", "from_date", today, "expire_date", today);
        // This one both starts and expires yesterday.
        call("Admin/add_notification", "title", "Old news", "message", "Gone", "from_date", yesterday, "expire_date", yesterday);
        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        await(() -> ((RecyclerView) screen.findViewById(R.id.recycler_notification)).getAdapter() != null);
        RecyclerView list = screen.findViewById(R.id.recycler_notification);
        // The list is read only after its adapter is set, since the notifications load from the
        // server.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView title = row(screen, R.id.recycler_notification, 0).findViewById(R.id.notification_title);
        assertEquals("Holiday hours", title.getText().toString());
        // The first row holds the notification valid today, with its title drawn in light_green1.
        assertEquals(screen.getColor(R.color.light_green1), title.getCurrentTextColor());
    }

    @Test
    public void noNotificationShowsTheEmptyMessage() throws Exception {
        // Signs in by hand rather than through approvedProvider: an authentication and the
        // registered provider id, with most detail fields empty and no notifications added.
        preferences.setAuthentication(authentication());
        preferences.setProviderDetails("0", registeredProvider(MOBILE, "secret40"), "A", "B", "", "", MOBILE, "", "", "", "", "0", "", "", "", new java.util.ArrayList<>());
        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        await(() -> screen.findViewById(R.id.no_notification).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.there_is_no_notification_available), text(screen, R.id.empty_error_msg));
    }

    @Test
    public void supportOpensTheDialerTheMailAndTheWebSite() {
        Support screen = Robolectric.buildActivity(Support.class).setup().get();
        screen.findViewById(R.id.phone_call).performClick();
        // Each click's intent is taken from Robolectric's queue of started activities, in the
        // order the clicks ran.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the tel: scheme followed by the number in the mobile_number
        // string resource.
        assertEquals("tel:" + screen.getString(R.string.mobile_number), dial.getDataString());
        screen.findViewById(R.id.email_call).performClick();
        // The mail click starts a chooser, so the mail intent itself is nested in the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@easytask.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findViewById(R.id.web_call).performClick();
        // The web click opens the support site's address.
        assertEquals("https://www.easytask.example", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
