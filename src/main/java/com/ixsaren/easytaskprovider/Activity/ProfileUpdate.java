/*
 * Lets a provider edit their profile details, replace their photo and change their password on one
 * screen with two tabs. onCreate first finds the views and fills them from stored provider data,
 * then wires the click listeners, then shows the profile tab. Each submit runs a validation
 * method, and only if that passes does it start an asynchronous Retrofit call. Every callback
 * parses a JSON envelope with "status", "data" and "error", writes the result back through
 * setProviderDetails, and refreshes the fields through updateProfiledetails. A photo change goes
 * through permission checks, a chooser dialog and onActivityResult before the multipart upload;
 * the SharedPreferencesHelper is the shared state every request reads and every success rewrites.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesHelper;
import com.ixsaren.easytaskprovider.ClassHelper.SubServicesHelper;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity behind the profile screen. It keeps no provider data of its own: the widgets are filled
 * from SharedPreferencesHelper, and every server response is written back there before the widgets
 * are refreshed.
 */
public class ProfileUpdate extends AppCompatActivity {

    /**
     * Tab headers and back button; their listeners are attached in InitializeWidget and
     * NavigationClickEvent, so both must run after setContentView.
     */
    LinearLayout profile_tap, password_change_tap,nav_back_layout;
    /**
     * Selects which tab ChangeTap shows; it starts true, so the first ChangeTap call in onCreate
     * opens the profile tab.
     */
    boolean IfProfileTap = true;

    //Profile Updation
    LinearLayout profile_layout, password_change_layout;
    /**
     * Tapping this area starts the photo flow in ChangeProfilePhoto.
     */
    RelativeLayout profile_photo_update;
    CircleImageView profile_photo;
    /**
     * Tab indicator views; ChangeTap makes one visible and the other INVISIBLE.
     */
    View profile_view, password_change_view;
    /**
     * Tapping this enables the name and email fields for editing.
     */
    TextView profile_edit;
    /**
     * Editable profile fields, refilled from preferences by updateProfiledetails and read trimmed
     * by CallProfileUpdateAPI.
     */
    EditText provider_name, lastname,provider_email, provider_desc;
    /**
     * The mobile number is shown as text and only echoed back to the server; submit_tapped
     * triggers validation and the profile update.
     */
    TextView provider_number,submit_tapped;

    //Password Change
    EditText old_password, new_password, confirm_password;
    ProgressBar progress_bar;
    //Codes for picking pictures
    public static final int PICK_IMAGE_GALLERY = 1;
    /**
     * Request codes that onActivityResult uses to tell a gallery result (1) from a camera result
     * (2).
     */
    public static final int PICK_IMAGE_CAMERA = 2;
    //Shared preference helper
    SharedPreferencesHelper sharedPreferences;
    //Retrofit
    RetrofitInterface retrofitInterface;
    //Custom Methods
    HelperMethods helperMethods;
    //Change Password Submit
    TextView change_password_submit;

    /**
     * Runs before onCreate, so the helper here is built from the base context and only provides
     * the stored language code for wrapping the context; InitializeWidget later replaces it with
     * one built on the activity.
     */
    @Override
    protected void attachBaseContext(Context base) {
        sharedPreferences = new SharedPreferencesHelper(base);
        super.attachBaseContext(InventumContextWrapper.wrap(base, sharedPreferences.getLanguageCode(), ""));
    }

    /**
     * Order matters: InitializeWidget must bind the views before NavigationClickEvent attaches
     * listeners to them, and ChangeTap needs the tab views that are bound there too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);

        InitializeWidget();

        NavigationClickEvent();

        ChangeTap();

    }

    /**
     * Binds every widget, creates the helpers and then fills the fields. updateProfiledetails is
     * called last because it needs both the bound views and helperMethods for the Glide options.
     */
    public void InitializeWidget() {
        sharedPreferences = new SharedPreferencesHelper(this);
        helperMethods = new HelperMethods(this);

        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        profile_tap = findViewById(R.id.profile_tap);
        password_change_tap = findViewById(R.id.password_change_tap);
        profile_layout = findViewById(R.id.profile_layout);
        password_change_layout = findViewById(R.id.password_change_layout);
        profile_photo_update = findViewById(R.id.profile_photo_update);
        profile_photo = findViewById(R.id.profile_photo);
        profile_view = findViewById(R.id.profile_view);
        password_change_view = findViewById(R.id.password_change_view);
        profile_edit = findViewById(R.id.profile_edit);
        provider_name = findViewById(R.id.provider_name);
        lastname = findViewById(R.id.lastname);
        provider_number = findViewById(R.id.provider_number);
        provider_email = findViewById(R.id.provider_email);
        provider_desc = findViewById(R.id.provider_desc);
        submit_tapped = findViewById(R.id.submit_tapped);
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        confirm_password = findViewById(R.id.confirm_password);
        change_password_submit = findViewById(R.id.change_password_submit);

        updateProfiledetails();

    }

    /**
     * Copies the stored provider values into the widgets and loads the stored picture into the
     * circular image through Glide. It runs at startup and again after each successful profile or
     * photo update, so the screen always matches what was last saved.
     */
    public void updateProfiledetails() {
        provider_email.setText(sharedPreferences.getEmail());
        provider_name.setText(sharedPreferences.getFirstName());
        lastname.setText(sharedPreferences.getLastName());
        provider_number.setText(sharedPreferences.getMobile());
        provider_desc.setText(sharedPreferences.getProviderDescription());
        Glide.with(this).load(sharedPreferences.getPicture()).apply(helperMethods.getRequestObtion()).into(profile_photo);
    }

    /**
     * Attaches the click handlers. Both submit buttons go through their validation method before
     * any network call is made.
     */
    public void NavigationClickEvent() {

        // The two tab handlers only flip IfProfileTap and let ChangeTap redraw; no data is
        // reloaded when switching tabs.
        profile_tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IfProfileTap = true;
                ChangeTap();
            }
        });

        password_change_tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IfProfileTap = false;
                ChangeTap();
            }
        });

        profile_photo_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeProfilePhoto();
            }
        });


        // Only first name, last name and email are switched on here; the success path of
        // CallProfileUpdateAPI switches the same three off again.
        profile_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ProfileUpdate.this, getString(R.string.now_you_can_edit_your_profile_details), Toast.LENGTH_LONG).show();
                provider_name.setEnabled(true);
                lastname.setEnabled(true);
                provider_email.setEnabled(true);
            }
        });


        submit_tapped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ProfileUpdateValidation())
                    CallProfileUpdateAPI();
            }
        });


        change_password_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChangePasswordValidation()) {
                    ChangePassword();
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast and returns
     * false. Trimming means a field holding only spaces counts as empty. The match test is
     * case-sensitive on trimmed text, so "Abc " and "abc" are rejected as a mismatch. Connectivity
     * is checked last, so field errors are reported even when offline.
     */
    public boolean ChangePasswordValidation() {
        if (old_password.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed), getString(R.string.enter_your_current_password));
            return false;
        } else if (new_password.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed),getString(R.string.enter_your_new_password));
            return false;
        } else if (confirm_password.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed),getString( R.string.enter_confirm_password));
            return false;
        } else if (!new_password.getText().toString().trim().equals(confirm_password.getText().toString().trim())) {
            helperMethods.ShowCustomToast(getString(R.string.change_password_failed), getString(R.string.new_password_and_confirm_password_mismatched));
            return false;
        } else if (!helperMethods.isConnectingToInternet()) {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
            return false;
        }
        return true;
    }

    /**
     * Same first-failure-wins pattern as ChangePasswordValidation: the four required fields are
     * checked for emptiness, then the email format through helperMethods, then connectivity. Only
     * a true result lets the submit handler call CallProfileUpdateAPI.
     */
    public boolean ProfileUpdateValidation() {
        if (provider_name.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.profile_update_failed), getString(R.string.enter_your_first_name));
            return false;
        } else if (lastname.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.profile_update_failed), getString(R.string.enter_your_last_name));
            return false;
        } else if (provider_email.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.profile_update_failed), getString(R.string.enter_your_email_address));
            return false;
        } else if (provider_desc.getText().toString().trim().equalsIgnoreCase("")) {
            helperMethods.ShowCustomToast(getString(R.string.profile_update_failed), getString(R.string.enter_your_description));
            return false;
        } else if (!helperMethods.isvalidEmail(provider_email.getText().toString())) {
            helperMethods.ShowCustomToast(getString(R.string.profile_update_failed), getString(R.string.enter_valid_email_address));
            return false;
        } else if (!helperMethods.isConnectingToInternet()) {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
            return false;
        } else
            return true;
    }

    //Profile Update Functionality
    public void CallProfileUpdateAPI() {
        // The progress dialog is shown before the request is queued and dismissed as the first
        // step of both callbacks, so every outcome closes it.
        helperMethods.ShowProgressDialog(getString(R.string.updating_details_please_wait));
        // A fresh Retrofit client is built on each call from the base URL in GlobalData and stored
        // in the shared retrofitInterface field.
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        // Sends the stored provider id and auth token with the trimmed form values. The language
        // id is "1" only when the stored code is "en" in any case; any other code, for example
        // "fr", sends "2".
        Call<ResponseBody> call = retrofitInterface.PROVIDER_PROFILEUPDATE_API_CALL(sharedPreferences.getProviderId(),
                provider_name.getText().toString().trim(),
                lastname.getText().toString().trim(),
                provider_email.getText().toString().trim(),
                provider_number.getText().toString().trim(),
                provider_desc.getText().toString().trim(),
                sharedPreferences.getAuthentication(),
                sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which is why they can update views and show toasts
        // directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();
                // A non-2xx status gets a generic toast; a 2xx with a null body is only logged and
                // the user sees nothing beyond the dialog closing.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject obj;
                        try {
                            // The body stream can only be read once, so it is read into one
                            // JSONObject here; a read failure lands in the IOException branch.
                            obj = new JSONObject(response.body().string());

                            // getBoolean throws JSONException when "status" is missing or not
                            // boolean-like, which takes the generic error path instead of either
                            // branch.
                            if (obj.getBoolean("status")) {
                                // "data" is fetched as a string and parsed again, so the nested
                                // value has to be a JSON object.
                                String data_obj = obj.getString("data");

                                JSONObject response_object = new JSONObject(data_obj);

                                // getString throws JSONException for any missing key, so a
                                // response without one of these fields stores nothing and shows
                                // the generic error; national_id and doc_upload_flag use optString
                                // and fall back to an empty string instead.
                                String accountstatus = response_object.getString("account_status");
                                String provider_Id =  response_object.getString("provider_id");
                                String first_name = response_object.getString("first_name");
                                String provider_lastname =  response_object.getString("last_name");
                                String email =  response_object.getString("email");
                                // The returned value is discarded, so this line only throws when
                                // "password" is absent; the password saved below comes from
                                // preferences.
                                response_object.getString("password");
                                String number =  response_object.getString("mobile");
                                String profilePic =  response_object.getString("picture");
                                String provider_description =  response_object.getString("provider_description");
                                String national_id =  response_object.optString("national_id");
                                String national_picture =  response_object.getString("national_id_picture");
                                String docupload_flag =  response_object.optString("doc_upload_flag");
                                String bank_name =  response_object.getString("account_name");
                                String account_num =  response_object.getString("account_number");
                                String bank_number =  response_object.getString("bank_name");

                                // "services" is read as a string and re-parsed into an array; each
                                // element is re-parsed again, so every entry must itself be a JSON
                                // object.
                                String servicesData =  response_object.getString("services");
                                ArrayList<ServicesHelper> servicesArray = new ArrayList<>();
                                JSONArray jsonServices = new JSONArray(servicesData);
                                // Builds one ServicesHelper per service, each with its own list of
                                // sub-services. An empty services array yields an empty list
                                // rather than an error.
                                for (int j = 0; j < jsonServices.length(); j++) {
                                    JSONObject jsonObject = new JSONObject(jsonServices.get(j).toString());
                                    String service_id = jsonObject.getString("service_id");
                                    String price = jsonObject.getString("price");
                                    String service_name = jsonObject.getString("service_name");

                                    String sub_services = jsonObject.getString("sub_services");

                                    ArrayList<SubServicesHelper> subServicesArray = new ArrayList<>();
                                    JSONArray jsonSubServices = new JSONArray(sub_services);
                                    // Each sub-service contributes only its id and name; any other
                                    // keys in the element are ignored.
                                    for (int k = 0; k < jsonSubServices.length(); k++) {
                                        JSONObject objectSubService = new JSONObject(jsonSubServices.get(k).toString());
                                        String sub_service_Id = objectSubService.getString("sub_service_id");
                                        String subservice_name = objectSubService.getString("sub_service_name");

                                        subServicesArray.add(new SubServicesHelper(sub_service_Id, subservice_name));
                                    }


                                    servicesArray.add(new ServicesHelper(service_id, price, service_name, subServicesArray));
                                }
                                // The whole provider record is overwritten from the response,
                                // except the password, which is carried over from the current
                                // stored value.
                                sharedPreferences.setProviderDetails(accountstatus,provider_Id, first_name,
                                           provider_lastname, email, sharedPreferences.getPassword(), number, profilePic,
                                           provider_description, national_id, national_picture, docupload_flag, bank_name,account_num,
                                           bank_number, servicesArray);


                                // Reloads the widgets from the values just saved, so the screen
                                // shows what the server returned rather than what was typed.
                                updateProfiledetails();

                                // Locks the three fields that profile_edit unlocked, returning the
                                // form to read-only until edit is tapped again.
                                provider_name.setEnabled(false);
                                lastname.setEnabled(false);
                                provider_email.setEnabled(false);

                                Toast.makeText(ProfileUpdate.this, getString(R.string.profile_has_been_updated_successfully), Toast.LENGTH_LONG).show();


                            } else {
                                // optString gives an empty string when "error" is absent, so the
                                // toast can show a title with an empty message.
                                String msg = obj.optString("error");
                                helperMethods.ShowCustomToast(getString(R.string.profile_update_failed), msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }

                    } else Log.d("body", "Body Empty");
                } else {
                    Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }

            }

            // Called for network or conversion failures where no HTTP response arrived; the dialog
            // is still dismissed first.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(ProfileUpdate.this,getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });

    }

    /*Change Tap Function and Assignment*/

    public void ChangeTap() {
        if (IfProfileTap) {
            profile_view.setVisibility(View.VISIBLE);
            password_change_view.setVisibility(View.INVISIBLE);

            profile_layout.setVisibility(View.VISIBLE);
            password_change_layout.setVisibility(View.GONE);
        } else {
            profile_view.setVisibility(View.INVISIBLE);
            password_change_view.setVisibility(View.VISIBLE);

            profile_layout.setVisibility(View.GONE);
            password_change_layout.setVisibility(View.VISIBLE);
        }
    }


    /*Change Profile Photo Function and Assignment*/


    public void ChangeProfilePhoto() {
        if (!helperMethods.isConnectingToInternet()) {
            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed), getString(R.string.please_check_your_internet_connection_and_try_again));
            return;
        } else {
            // All three permissions are needed: one missing grant is enough to skip the dialog.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                helperMethods.SelfPermission(ProfileUpdate.this);
            } else {
                View view = LayoutInflater.from(this).inflate(R.layout.pick_picture_gallery_camera,null);
                AlertDialog.Builder dialogbox = new AlertDialog.Builder(this);
                dialogbox.setView(view);
                dialogbox.setCancelable(true);
                AlertDialog dialog = dialogbox.create();
                // The transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                //Assignment
                LinearLayout upload_from_gallery = view.findViewById(R.id.upload_from_gallery);
                LinearLayout upload_from_camera = view.findViewById(R.id.upload_from_camera);

                // Each option starts its picker with its own request code and then dismisses the
                // dialog, so only one picker can be launched per dialog.
                upload_from_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Intent camera_picture = new Intent();
                        // No output location is passed with the capture intent, so the camera
                        // returns its image as a bitmap in the "data" extra, which
                        // onActivityResult reads.
                        camera_picture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(Intent.createChooser(camera_picture,
                                getString(R.string.select_picture)), PICK_IMAGE_CAMERA);
                        dialog.dismiss();
                    }
                });

                upload_from_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Intent galleryintent = new Intent();
                        galleryintent.setType("image/*");
                        galleryintent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(galleryintent,
                                getString(R.string.select_picture)), PICK_IMAGE_GALLERY);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ChangeProfilePhoto();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == PICK_IMAGE_GALLERY && resultCode == RESULT_OK && data != null) {
            // For the gallery case the returned content URI is used both for the preview and for
            // resolving the file path.
            Uri profileimage = data.getData();

            String filePath = helperMethods.getFilePath(profileimage);
            // The preview is set before the upload; only a successful upload reloads the photo
            // from preferences, so after a failed upload the local preview stays on screen.
            profile_photo.setImageURI(profileimage);
            if (filePath != null) {

                UpdateProfilePhoto(filePath);


            }


        } else if (requestCode == PICK_IMAGE_CAMERA && resultCode == RESULT_OK && data != null) {
            // The camera result is the bitmap in the "data" extra; helperMethods converts it into
            // a URI so it can follow the same path-resolving step as a gallery pick.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String pathString = helperMethods.getImageUriFromBitmap(bitmap).toString();
            String filePath = helperMethods.getFilePath(Uri.parse(pathString));
            profile_photo.setImageURI(Uri.parse(pathString));
            if (filePath != null) {
                UpdateProfilePhoto(filePath);
            }


        }
    }

    /**
     * Sends the chosen file as a multipart form. Id, token and language are plain-text parts; the
     * image goes in a part named "photo" carrying the file's own name. The language id follows the
     * same rule as the other calls: "1" for "en", "2" otherwise.
     */
    public void UpdateProfilePhoto(String filePath) {
        RequestBody provider_id = RequestBody.create(MediaType.parse("text/plain"), sharedPreferences.getProviderId());
        RequestBody authentication = RequestBody.create(MediaType.parse("text/plain"), sharedPreferences.getAuthentication());
        RequestBody language_id = RequestBody.create(MediaType.parse("text/plain"),
                sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2");
        File file = new File(filePath);
        // The file part is sent with a wildcard media type, so the file content is passed as is
        // with no image type declared.
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
        helperMethods.ShowProgressDialog(getString(R.string.updating_photo_please_wait));
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        Call<ResponseBody> call;
        // The argument order here (id, photo, token, language) must match the parameter order of
        // PROVIDER_PHOTO_API_CALL in RetrofitInterface.
        call = retrofitInterface.PROVIDER_PHOTO_API_CALL(provider_id, body, authentication, language_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response.body().string());
                            // On success only the picture changes: every other argument is re-read
                            // from preferences and written back as it was, with the response's
                            // "photo" value replacing the stored picture.
                            if (obj.getBoolean("status")) {
                                String data_obj = obj.getString("data");
                                JSONObject object = new JSONObject(data_obj);

                                sharedPreferences.setProviderDetails(sharedPreferences.getAccountStatus(), sharedPreferences.getProviderId(),
                                        sharedPreferences.getFirstName(), sharedPreferences.getLastName(), sharedPreferences.getEmail(),
                                        sharedPreferences.getPassword(), sharedPreferences.getMobile(), object.getString("photo"),
                                        sharedPreferences.getProviderDescription(),sharedPreferences.getNationalId(),sharedPreferences.getNationalIdPicture(),
                                        sharedPreferences.getDocUploadFlag(),sharedPreferences.getAccountName(),sharedPreferences.getAccountNumber(),sharedPreferences.getBankName()
                                        ,sharedPreferences.getServicesArraylist());

                                // Reloads the widgets so Glide fetches the server's picture value
                                // and replaces the local preview set in onActivityResult.
                                updateProfiledetails();

                                Toast.makeText(ProfileUpdate.this, getString(R.string.profile_picture_changes_successfully), Toast.LENGTH_LONG).show();

                            } else {
                                // Uses the same envelope handling as the profile call: "error"
                                // through optString on a false status, and the generic toast for
                                // parse or read errors.
                                String msg = obj.optString("error");
                                helperMethods.ShowCustomToast(getString(R.string.profile_picture_update_failed),msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }

                    } else Log.d("body", "Body Empty");
                } else {
                    Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(ProfileUpdate.this, getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }


    //Change Password Functionality
    public void ChangePassword() {
        // The dialog is dismissed first in both callbacks, so no outcome leaves it on screen.
        helperMethods.ShowProgressDialog(getString(R.string.password_changing_please_wait));
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        Call<ResponseBody> call = retrofitInterface.PROVIDER_CHANGEPASSWORD_API_CALL(sharedPreferences.getProviderId(),
                old_password.getText().toString().trim(),
                new_password.getText().toString().trim(),
                sharedPreferences.getAuthentication(),
                sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response.body().string());
                            // A true status must carry a "data" object with a "msg" string;
                            // without either, getString throws, the generic error toast is shown,
                            // and the new password is not stored.
                            if (obj.getBoolean("status")) {

                                String data_obj = obj.getString("data");

                                JSONObject response_object = new JSONObject(data_obj);

                                String msg = response_object.getString("msg");
                                // The success text comes from the server, so its language follows
                                // the language id sent with the request.
                                Toast.makeText(ProfileUpdate.this, msg, Toast.LENGTH_LONG).show();

                                // Rewrites the full record with only the password changed, using
                                // the trimmed new-password text. That field is still filled at
                                // this point because it is cleared only after this call.
                                sharedPreferences.setProviderDetails(sharedPreferences.getAccountStatus(), sharedPreferences.getProviderId(),
                                        sharedPreferences.getFirstName(), sharedPreferences.getLastName(), sharedPreferences.getEmail(),
                                        new_password.getText().toString().trim(), sharedPreferences.getMobile(), sharedPreferences.getPicture(),
                                        sharedPreferences.getProviderDescription(),sharedPreferences.getNationalId(),sharedPreferences.getNationalIdPicture(),
                                        sharedPreferences.getDocUploadFlag(),sharedPreferences.getAccountName(),sharedPreferences.getAccountNumber(),sharedPreferences.getBankName()
                                        ,sharedPreferences.getServicesArraylist());

                                // The three fields are cleared only on success; after a failure
                                // they keep their values so the user can correct and resend.
                                old_password.setText("");
                                new_password.setText("");
                                confirm_password.setText("");

                            } else {
                                // A false status shows the server's "error" text under the
                                // change-password-failed title, or an empty message if the key is
                                // absent.
                                String msg = obj.optString("error");
                                helperMethods.ShowCustomToast(getString(R.string.change_password_failed), msg);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }

                    } else Log.d("body", "Body Empty");
                } else {
                    Toast.makeText(ProfileUpdate.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    Log.d("body", "Not Successful");
                }

            }

            // A transport failure leaves the fields and the stored password as they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(ProfileUpdate.this,getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });

    }

}
