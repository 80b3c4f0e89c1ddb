/*
 * Exercises the provider's profile screens. The IDProof flow collects a national id, bank details,
 * one or two pictures and priced services over two ViewPager pages and uploads them. The tests
 * also cover its field-by-field validation, how the service list behaves when rows are rebound,
 * and ProfileUpdate's edits of details, photo and password. Pictures are supplied by answering the
 * screen's pick request with a gallery Uri or a camera bitmap. Service rows are reached by laying
 * the RecyclerViews out at a fixed size so their view holders exist, and results are read back
 * from preferences, GlobalData.ServicesList and the server's provider record.
 */
package com.ixsaren.easytaskprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ixsaren.easytaskprovider.Activity.EasyTaskProviderDrawer;
import com.ixsaren.easytaskprovider.Activity.IDProof;
import com.ixsaren.easytaskprovider.Activity.ProfileUpdate;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * PictureShadow stands in for ImageView.setImageURI so that gallery pictures picked in these tests
 * can be decoded under Robolectric.
 */
@org.robolectric.annotation.Config(shadows = PictureShadow.class)
public class ProfileJobsTest extends ApiTest {
    /**
     * The phone number that every test in this class sets its provider up with.
     */
    static final String MOBILE = "500000050";

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a picture from the dialog the screen shows, answering as the gallery or camera does. */
    static void pickPicture(Activity screen, boolean camera) throws IOException {
        // The screen's dialog offers both sources; the button chosen decides which kind of answer
        // is sent back.
        int source = camera ? R.id.upload_from_camera : R.id.upload_from_gallery;
        dialogWith(source).findViewById(source).performClick();
        // The pick must have gone out through startActivityForResult; the request is taken from
        // the queue and answered with RESULT_OK, as the picker would.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        // The camera answer is an 8 by 8 bitmap in the data extra. The gallery answer is a file
        // Uri to a new picture whose name System.nanoTime makes unique, so repeated picks don't
        // reuse a file.
        if (camera) answer.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        else answer.setData(Uri.fromFile(photo("picked" + System.nanoTime() + ".jpg")));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
    }

    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_services_list);
        // A RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null. The exact 1000 by 4000 size leaves
        // room for the rows the tests reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first service's sub-service list, laid out. */
    static RecyclerView subServices(Activity screen) {
        // The nested list lives in the first service's row and needs its own 1000 by 1000 layout
        // pass before its rows can be found.
        RecyclerView subs = row(screen, 0).findViewById(R.id.recycler_sub_services_list);
        subs.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        subs.layout(0, 0, 1000, 1000);
        return subs;
    }

    /** The first service opened, checked and priced 150, its second sub-service unchecked. */
    static void chooseFirstService(Activity screen) {
        // The row is expanded first so the nested sub-service list is visible before it is laid
        // out. With its first sub-service left checked and the second unchecked, one sub-service
        // is what the save keeps.
        row(screen, 0).findViewById(R.id.expand).performClick();
        ((CheckBox) row(screen, 0).findViewById(R.id.service_checkbox)).setChecked(true);
        ((TextView) row(screen, 0).findViewById(R.id.service_price)).setText("150");
        ((CheckBox) subServices(screen).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sub_service_checkbox)).setChecked(false);
    }

    /**
     * Signs the provider in without approval and grants HelperMethods.PERMISSIONS up front, so a
     * permission prompt cannot stop picking a picture.
     */
    void newProvider() throws IOException {
        signedInProvider(MOBILE, "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HelperMethods.PERMISSIONS);
    }

    /**
     * The service catalogue arrives asynchronously; waiting for its three services makes sure the
     * services page has rows before a test touches them.
     */
    IDProof idProof() {
        IDProof screen = Robolectric.buildActivity(IDProof.class).setup().get();
        await(() -> GlobalData.ServicesList.size() == 3);
        return screen;
    }

    void submit(IDProof screen, String expected) {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(expected, toast());
    }

    @Test
    public void idProofSendsTheDocumentsAndServicesAndBringsThemBack() throws Exception {
        newProvider();
        org.robolectric.android.controller.ActivityController<IDProof> controller = Robolectric.buildActivity(IDProof.class).setup();
        await(() -> GlobalData.ServicesList.size() == 3);
        // the phone is turned
        controller.recreate();
        // Recreation loads the services again, so the wait is repeated before the new activity is
        // used.
        await(() -> GlobalData.ServicesList.size() == 3);
        IDProof screen = controller.get();
        type(screen, R.id.national_id, "1234567890");
        type(screen, R.id.account_name, "Sam Lee");
        type(screen, R.id.account_number, "998877");
        type(screen, R.id.bank_name, "First Bank");
        screen.findViewById(R.id.upload_image).performClick();
        pickPicture(screen, false);
        // The first picture fills image_layout1 and the second fills image_layout2. A third is
        // refused with the two-image toast until one is removed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_layout1).getVisibility());
        screen.findViewById(R.id.upload_image).performClick();
        pickPicture(screen, true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_layout2).getVisibility());
        screen.findViewById(R.id.upload_image).performClick();
        assertEquals(screen.getString(R.string.only_two_images_allowed), toast());
        screen.findViewById(R.id.id_image2_remove).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.image_layout2).getVisibility());
        screen.findViewById(R.id.upload_image).performClick();
        // After the second picture is removed, a new camera picture takes the freed slot, which
        // leaves two pictures again.
        pickPicture(screen, true);

        screen.findViewById(R.id.next).performClick();
        // Next moves to the services page at index 1.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        chooseFirstService(screen);
        assertEquals(View.VISIBLE, subServices(screen).getVisibility());
        type(screen, R.id.provider_desc, "Ten years of cleaning");
        screen.findViewById(R.id.submit).performClick();
        // the screen is left while the upload runs
        controller.pause().stop().destroy();
        // Waits for the activity to be marked finishing before reading what the upload stored.
        await(screen::isFinishing);

        assertEquals("1", preferences.getDocUploadFlag());
        assertEquals("1234567890", preferences.getNationalId());
        // Two pictures were kept, and the stored picture value holds them separated by commas, so
        // it splits into two.
        assertEquals(2, preferences.getNationalIdPicture().split(",").length);
        assertEquals("150", preferences.getServicesArraylist().get(0).getPrice());
        // Only the first sub-service stayed checked, so the first service is stored with one
        // sub-service.
        assertEquals(1, preferences.getServicesArraylist().get(0).getSub_services().size());

        // Opening IDProof again brings the saved choices back into GlobalData.ServicesList: the
        // first service checked at 150 with only its first sub-service, and the second service
        // unchecked.
        IDProof again = idProof();
        assertTrue(GlobalData.ServicesList.get(0).getIf_checked());
        assertEquals("150", GlobalData.ServicesList.get(0).getPrice());
        assertTrue(GlobalData.ServicesList.get(0).getSub_services().get(0).getIf_checked());
        assertFalse(GlobalData.ServicesList.get(0).getSub_services().get(1).getIf_checked());
        assertFalse(GlobalData.ServicesList.get(1).getIf_checked());
        assertEquals("1234567890", ((TextView) again.findViewById(R.id.national_id)).getText().toString());
        // The two saved pictures come back asynchronously into GlobalData.NationalIdImageUri.
        await(() -> GlobalData.NationalIdImageUri.size() == 2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.image_layout2).getVisibility());

        // the details page's view is made again: it shows the two pictures and fetches none
        androidx.fragment.app.Fragment details = again.getSupportFragmentManager().getFragments().get(0);
        // Detaching and then attaching the fragment recreates its view while the fragment object
        // itself is kept.
        again.getSupportFragmentManager().beginTransaction().detach(details).commitNow();
        again.getSupportFragmentManager().beginTransaction().attach(details).commitNow();
        // Runs the main looper for about half a second, 25 steps of 20 ms, so any picture fetch
        // the new view started would have time to show in the count below.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The count is still two, so recreating the view added no pictures.
        assertEquals(2, GlobalData.NationalIdImageUri.size());
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.image_layout2).getVisibility());
    }

    @Test
    public void idProofChecksEachFieldBeforeSending() throws Exception {
        newProvider();
        IDProof screen = idProof();
        // Each submit names the first field still missing, in this order: national id, account
        // name, account number, bank name, picture, description, service choice, price, then a
        // valid price.
        submit(screen, screen.getString(R.string.enter_national_id));
        // A field missing on the first page sends the pager back to page 0.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        type(screen, R.id.national_id, "1234567890");
        submit(screen, screen.getString(R.string.enter_account_name));
        type(screen, R.id.account_name, "Sam Lee");
        submit(screen, screen.getString(R.string.enter_account_number));
        type(screen, R.id.account_number, "998877");
        submit(screen, screen.getString(R.string.enter_bank_name));
        type(screen, R.id.bank_name, "First Bank");
        submit(screen, screen.getString(R.string.upload_national_id_image));
        screen.findViewById(R.id.upload_image).performClick();
        pickPicture(screen, false);
        submit(screen, screen.getString(R.string.enter_provider_description));
        type(screen, R.id.provider_desc, "Ten years of cleaning");
        submit(screen, screen.getString(R.string.select_services));
        ((CheckBox) row(screen, 1).findViewById(R.id.service_checkbox)).setChecked(true);
        // A checked service without a price is refused, and both 0 and a lone dot are refused as
        // invalid prices.
        submit(screen, screen.getString(R.string.enter_the_price_in_selected_services));
        ((TextView) row(screen, 1).findViewById(R.id.service_price)).setText("0");
        submit(screen, screen.getString(R.string.enter_the_valid_price_in_selected_services));
        ((TextView) row(screen, 1).findViewById(R.id.service_price)).setText(".");
        submit(screen, screen.getString(R.string.enter_the_valid_price_in_selected_services));
        // The screen stays open through every refusal.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aServiceRowReboundToAnotherServiceChangesNeitherService() throws Exception {
        newProvider();
        IDProof screen = idProof();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        chooseFirstService(screen);
        RecyclerView subs = subServices(screen);
        // as the lists recycle them, the first rows' views are bound to the second rows
        subs.getAdapter().bindViewHolder(subs.findViewHolderForAdapterPosition(0), 1);
        RecyclerView list = screen.findViewById(R.id.recycler_services_list);
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertEquals("150", GlobalData.ServicesList.get(0).getPrice());
        assertTrue(GlobalData.ServicesList.get(0).getIf_checked());
        assertTrue(GlobalData.ServicesList.get(0).getSub_services().get(0).getIf_checked());
        // Service 1 keeps its empty price and stays unchecked.
        assertEquals("", GlobalData.ServicesList.get(1).getPrice());
        assertFalse(GlobalData.ServicesList.get(1).getIf_checked());
    }

    @Test
    public void theProfileIsEditedAndTheDrawerShowsIt() throws Exception {
        approvedProvider(MOBILE);
        ProfileUpdate screen = Robolectric.buildActivity(ProfileUpdate.class).setup().get();
        // Only the first name fills this field. Name, last name and email start disabled and are
        // enabled by profile_edit.
        assertEquals("Sam", ((TextView) screen.findViewById(R.id.provider_name)).getText().toString());
        int[] locked = {R.id.provider_name, R.id.lastname, R.id.provider_email};
        for (int id : locked) assertFalse(screen.findViewById(id).isEnabled());
        screen.findViewById(R.id.profile_edit).performClick();
        for (int id : locked) assertTrue(screen.findViewById(id).isEnabled());
        type(screen, R.id.provider_name, "Samir");
        // The malformed email is refused with a toast. The valid one is then sent, and the stored
        // first name changes once the server replies.
        type(screen, R.id.provider_email, "not-an-email");
        type(screen, R.id.provider_desc, "Plumber");
        screen.findViewById(R.id.submit_tapped).performClick();
        assertTrue(toast().contains(screen.getString(R.string.enter_valid_email_address)));
        type(screen, R.id.provider_email, "samir@example.com");
        screen.findViewById(R.id.submit_tapped).performClick();
        await(() -> preferences.getFirstName().equals("Samir"));
        assertEquals(screen.getString(R.string.profile_has_been_updated_successfully), toast());
        // After a successful save the fields are locked again, and the server record holds the new
        // email.
        assertFalse(screen.findViewById(R.id.provider_name).isEnabled());
        assertEquals("samir@example.com", provider(MOBILE).get("email").getAsString());
        EasyTaskProviderDrawer drawer = Robolectric.buildActivity(EasyTaskProviderDrawer.class).setup().get();
        // The drawer joins the updated first name with the unchanged last name.
        assertEquals("Samir Lee", ((TextView) drawer.findViewById(R.id.nav_provider_name)).getText().toString());
    }

    @Test
    public void thePhotoIsChangedFromTheGalleryOrTheCamera() throws Exception {
        approvedProvider(MOBILE);
        // Permissions are granted here because this test sets up with approvedProvider rather than
        // newProvider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HelperMethods.PERMISSIONS);
        ProfileUpdate screen = Robolectric.buildActivity(ProfileUpdate.class).setup().get();
        screen.findViewById(R.id.profile_photo_update).performClick();
        pickPicture(screen, false);
        // The gallery upload stores a picture value in preferences that must match the server's
        // record; the camera pick must then replace it.
        await(() -> !preferences.getPicture().isEmpty());
        String first = preferences.getPicture();
        assertEquals(first, provider(MOBILE).get("picture").getAsString());
        screen.findViewById(R.id.profile_photo_update).performClick();
        pickPicture(screen, true);
        await(() -> !preferences.getPicture().equals(first));
        assertEquals(screen.getString(R.string.profile_picture_changes_successfully), toast());
    }

    @Test
    public void thePasswordIsChangedOnlyWithTheCurrentOne() throws Exception {
        approvedProvider(MOBILE);
        ProfileUpdate screen = Robolectric.buildActivity(ProfileUpdate.class).setup().get();
        screen.findViewById(R.id.password_change_tap).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.password_change_layout).getVisibility());
        type(screen, R.id.old_password, "wrong-one");
        type(screen, R.id.new_password, "brandnew");
        // New and confirm differ, so the mismatch toast comes first; once they match, a wrong
        // current password is refused with the server's message.
        type(screen, R.id.confirm_password, "brandnew2");
        screen.findViewById(R.id.change_password_submit).performClick();
        assertTrue(toast().contains(screen.getString(R.string.new_password_and_confirm_password_mismatched)));
        type(screen, R.id.confirm_password, "brandnew");
        screen.findViewById(R.id.change_password_submit).performClick();
        await(() -> toast().contains("The current password is wrong"));
        // With the right current password, the new one is stored in preferences, and a fresh
        // provider login with it must succeed.
        type(screen, R.id.old_password, "secret30");
        screen.findViewById(R.id.change_password_submit).performClick();
        await(() -> preferences.getPassword().equals("brandnew"));
        JsonObject login = call("Auth/provider_login", "mobile", MOBILE, "password", "brandnew", "authentication", preferences.getAuthentication());
        assertTrue(login.get("status").getAsBoolean());
    }
}
