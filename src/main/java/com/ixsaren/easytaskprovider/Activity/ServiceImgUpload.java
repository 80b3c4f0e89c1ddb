/*
 * Lets a service provider attach a photo and a comment at the start or end of a service, or only
 * view them at payment confirmation. The mode comes from GlobalData.ifService, and the working
 * record is the shared GlobalData.onServiceDetails, which every step replaces with a new
 * OnServiceDetails rather than editing. onCreate finds the views, then
 * SetAlreadyUploadDetailsClickEvent shows any stored image and comment and wires the click
 * handlers for the current mode. A tap on an enabled section checks permissions and opens a
 * gallery/camera chooser, and onActivityResult stores the picked file and redraws. The upload
 * button checks the input, sets GlobalData.ServiceStatus, saves the record through
 * SharedPreferencesHelper and closes the screen.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixsaren.easytaskprovider.ClassHelper.OnServiceDetails;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import java.io.File;
import java.util.ArrayList;

public class ServiceImgUpload extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a gallery pick
     * (1) from a camera capture (2).
     */
    public static final int PICK_IMAGE_GALLERY = 1;
    public static final int PICK_IMAGE_CAMERA = 2;
    /**
     * Views for the two sections: each has a default placeholder icon, a round image shown once a
     * file exists, and a text view for the saved comment.
     */
    LinearLayout before_service_layout, after_service_layout, nav_back_layout;
    ImageView before_service_default, after_service_default;
    CircleImageView before_service_img, after_service_img;
    TextView before_service_comments, after_service_comments;
    EditText comments;
    TextView upload;
    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the preferences helper is built from the raw
        // base context here to read the language code; InitializeWidget later replaces it with one
        // built from the activity.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        // The wrapped context carries the stored language, so strings fetched with getString
        // follow the user's chosen locale.
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_img_upload);
        // Views must be found before the next call, which reads and writes them.
        InitializeWidget();
        SetAlreadyUploadDetailsClickEvent();
    }

    public void InitializeWidget() {
        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);
        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the toolbar back button resets the service status, the same as the
                // hardware back key in onBackPressed.
                GlobalData.ServiceStatus = "InitialStatus";
                ServiceImgUpload.this.finish();
            }
        });
        before_service_layout = findViewById(R.id.before_service_layout);
        after_service_layout = findViewById(R.id.after_service_layout);
        before_service_default = findViewById(R.id.befor_service_default);
        after_service_default = findViewById(R.id.after_service_default);
        before_service_img = findViewById(R.id.before_service_img);
        after_service_img = findViewById(R.id.after_service_img);
        before_service_comments = findViewById(R.id.before_service_comments);
        after_service_comments = findViewById(R.id.after_service_comments);
        comments = findViewById(R.id.comments);
        upload = findViewById(R.id.upload);
    }

    public void SetAlreadyUploadDetailsClickEvent() {
        // The file is checked with exists() as well as for null, because a stored path can point
        // to a file that has since been deleted; in that case the placeholder stays visible.
        if (GlobalData.onServiceDetails.getBefore_service_img() != null && GlobalData.onServiceDetails.getBefore_service_img().exists()) {
            before_service_img.setVisibility(View.VISIBLE);
            before_service_default.setVisibility(View.GONE);
            // The full-size file is decoded on the main thread each time this method runs.
            before_service_img.setImageBitmap(BitmapFactory.decodeFile(GlobalData.onServiceDetails.getBefore_service_img().getAbsolutePath()));
        }
        // An empty comment leaves whatever text the layout already holds.
        if (!GlobalData.onServiceDetails.getBefore_service_comment().equalsIgnoreCase("")) {
            before_service_comments.setText(GlobalData.onServiceDetails.getBefore_service_comment());
        }
        if (GlobalData.onServiceDetails.getAfter_service_img() != null && GlobalData.onServiceDetails.getAfter_service_img().exists()) {
            after_service_img.setVisibility(View.VISIBLE);
            after_service_default.setVisibility(View.GONE);
            after_service_img.setImageBitmap(BitmapFactory.decodeFile(GlobalData.onServiceDetails.getAfter_service_img().getAbsolutePath()));
        }
        if (!GlobalData.onServiceDetails.getAfter_service_comment().equalsIgnoreCase("")) {
            after_service_comments.setText(GlobalData.onServiceDetails.getAfter_service_comment());
        }


        //Before service: only the before-service image can be picked
        if (GlobalData.ifService.equalsIgnoreCase("before_service")) {
            // In this mode the after-service section is hidden completely, so only the before
            // section can be tapped.
            after_service_layout.setVisibility(View.GONE);
            upload.setText(getString(R.string.upload_and_start_service));
            before_service_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UploadPhotoPopupCall();
                }
            });
        }

        //After service: only the after-service image can be picked
        else if (GlobalData.ifService.equalsIgnoreCase("after_service")) {
            // Made visible explicitly because this method can run again after a pick, and the view
            // may have been hidden earlier.
            after_service_layout.setVisibility(View.VISIBLE);
            upload.setText(getString(R.string.upload_and_end_service));
            after_service_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UploadPhotoPopupCall();
                }
            });

            // The before-service photo is locked once the service has started; tapping it only
            // shows a message.
            before_service_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ServiceImgUpload.this, getString(R.string.sorry_this_is_not_possible_now), Toast.LENGTH_LONG).show();
                }
            });
        }

        //Payment confirmation: view only
        else if (GlobalData.ifService.equalsIgnoreCase("confirem_payment")) {
            // Payment confirmation is read-only: with the upload button and comment box hidden,
            // the save path below cannot be reached from this screen.
            upload.setVisibility(View.GONE);
            comments.setVisibility(View.GONE);
            before_service_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ServiceImgUpload.this, getString(R.string.sorry_this_is_not_possible_now), Toast.LENGTH_LONG).show();
                }
            });
            after_service_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ServiceImgUpload.this, getString(R.string.sorry_this_is_not_possible_now), Toast.LENGTH_LONG).show();
                }
            });
        }

        //Upload button click event
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Before service: image and comment are required
                if (GlobalData.ifService.equalsIgnoreCase("before_service")) {
                    if (GlobalData.onServiceDetails.getBefore_service_img() != null && GlobalData.onServiceDetails.getBefore_service_img().exists()) {
                        // Emptiness is checked on the trimmed text, which is what gets stored.
                        if (!comments.getText().toString().trim().equalsIgnoreCase("")) {
                            // The after-service fields are cleared (null image, empty comment), so
                            // a new start always begins with no end-of-service data.
                            GlobalData.onServiceDetails = new OnServiceDetails(GlobalData.onServiceDetails.getBefore_service_img(), comments.getText().toString().trim(), null, "");
                            // Set only after both checks pass; each failure path returns before
                            // the record is saved or the screen closes.
                            GlobalData.ServiceStatus = "OnServiceStart";
                        } else {
                            Toast.makeText(ServiceImgUpload.this, getString(R.string.please_leave_your_comments), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(ServiceImgUpload.this, getString(R.string.please_upload_service_image), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                //After service: image and comment are required
                else if (GlobalData.ifService.equalsIgnoreCase("after_service")) {
                    if (GlobalData.onServiceDetails.getAfter_service_img() != null && GlobalData.onServiceDetails.getAfter_service_img().exists()) {
                        if (!comments.getText().toString().trim().equalsIgnoreCase("")) {
                            // The before-service image and comment are carried over unchanged, and
                            // only the after-service fields take the new values.
                            GlobalData.onServiceDetails = new OnServiceDetails(GlobalData.onServiceDetails.getBefore_service_img(), GlobalData.onServiceDetails.getBefore_service_comment(), GlobalData.onServiceDetails.getAfter_service_img(), comments.getText().toString().trim());
                            // The screen that opened this one can read this status after finish()
                            // to see that the service has ended.
                            GlobalData.ServiceStatus = "OnEndService";
                        } else {
                            Toast.makeText(ServiceImgUpload.this, getString(R.string.please_leave_your_comments), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(ServiceImgUpload.this, getString(R.string.please_upload_service_image), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else if (GlobalData.ifService.equalsIgnoreCase("confirem_payment")) {

                }

                //Save the current service details and close the screen
                ArrayList<OnServiceDetails> onServiceDetails = new ArrayList<>();
                // The record is stored as a one-element list, so the saved list holds only the
                // current service.
                onServiceDetails.add(GlobalData.onServiceDetails);
                sharedPreferences.setOnServiceDetails(onServiceDetails);
                finish();
            }
        });
    }

    public void UploadPhotoPopupCall() {
        // A result of 0 is PackageManager.PERMISSION_GRANTED; the picker opens only when storage
        // read, camera and storage write are all granted.
        if (ContextCompat.checkSelfPermission(ServiceImgUpload.this, Manifest.permission.READ_EXTERNAL_STORAGE) == 0 && ContextCompat.checkSelfPermission(ServiceImgUpload.this, Manifest.permission.CAMERA) == 0 && ContextCompat.checkSelfPermission(ServiceImgUpload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
            final View view_pick = LayoutInflater.from(ServiceImgUpload.this).inflate(R.layout.pick_picture_gallery_camera, null);
            AlertDialog.Builder pick_photo_dialog = new AlertDialog.Builder(ServiceImgUpload.this);
            pick_photo_dialog.setView(view_pick);
            pick_photo_dialog.setCancelable(true);
            final AlertDialog dialog = pick_photo_dialog.create();
            // Colour 0 is fully transparent, so only the inflated layout's own background shows
            // around the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();

            // The buttons are looked up in the inflated view, not the activity, because they live
            // in the dialog layout.
            LinearLayout upload_from_camera = view_pick.findViewById(R.id.upload_from_camera);
            LinearLayout upload_from_gallery = view_pick.findViewById(R.id.upload_from_gallery);

            //Pick the service picture from the gallery
            upload_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_GALLERY);
                    // The dialog is dismissed after launching, so coming back from the picker
                    // lands on this screen, not the dialog.
                    dialog.dismiss();
                }
            });

            //Take the service picture with the camera
            upload_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // With no output file set, the camera app returns a small bitmap in the result
                    // extras, which onActivityResult reads.
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_CAMERA);
                    dialog.dismiss();
                }
            });

        } else {
            // When any permission is missing, the helper is called instead; the picker opens later
            // only through onRequestPermissionsResult.
            helperMethods.SelfPermission(ServiceImgUpload.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; all three permissions are checked again, and the picker
        // reopens only when all are granted. If any is denied, nothing further happens.
        if (ContextCompat.checkSelfPermission(ServiceImgUpload.this, Manifest.permission.READ_EXTERNAL_STORAGE) == 0 && ContextCompat.checkSelfPermission(ServiceImgUpload.this, Manifest.permission.CAMERA) == 0 && ContextCompat.checkSelfPermission(ServiceImgUpload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
            UploadPhotoPopupCall();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Result For Image From Gallery Selector
        if (requestCode == PICK_IMAGE_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri profile_pic_uri = data.getData();
                    // The content Uri from the picker is resolved to a file path, because
                    // OnServiceDetails keeps a File.
                    String profile_image_path = helperMethods.getFilePath(profile_pic_uri);
                    // If the path does not lead to an existing file, the record is left unchanged
                    // and the user is asked to try again.
                    if (new File(profile_image_path).exists()) {
                        if (GlobalData.ifService.equalsIgnoreCase("before_service")) {
                            // A new before-service image keeps the typed comment but clears the
                            // after-service fields, the same as the start-service save.
                            GlobalData.onServiceDetails = new OnServiceDetails(new File(profile_image_path), GlobalData.onServiceDetails.getBefore_service_comment(), null, "");
                        } else if (GlobalData.ifService.equalsIgnoreCase("after_service")) {
                            // In after-service mode only the after image is replaced; the before
                            // image and both comments are kept.
                            GlobalData.onServiceDetails = new OnServiceDetails(GlobalData.onServiceDetails.getBefore_service_img(), GlobalData.onServiceDetails.getBefore_service_comment(), new File(profile_image_path), GlobalData.onServiceDetails.getAfter_service_comment());
                        }
                        ArrayList<OnServiceDetails> onServiceDetails = new ArrayList<OnServiceDetails>();
                        onServiceDetails.add(GlobalData.onServiceDetails);
                        // The gallery pick is saved at once, so it survives the screen closing
                        // even if the upload button is never pressed.
                        sharedPreferences.setOnServiceDetails(onServiceDetails);
                    } else {
                        Toast.makeText(ServiceImgUpload.this, getString(R.string.could_not_get_image_please_select_and_try_again), Toast.LENGTH_LONG).show();
                    }
                    // Redraws the sections from the new record; it also sets the click listeners
                    // again, which replaces the old ones rather than adding more.
                    SetAlreadyUploadDetailsClickEvent();
                }
            }
        }

        //Result For Image From Camera capture
        else if (requestCode == PICK_IMAGE_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The camera returns its picture as a Bitmap under the "data" extra, not as a
                    // Uri.
                    Bitmap profile_pic_bitmap = (Bitmap) data.getExtras().get("data");
                    // The bitmap is turned into a Uri by the helper and then resolved to a path,
                    // so both result branches end with a File on disk.
                    String profile_pic_uri = helperMethods.getImageUriFromBitmap(profile_pic_bitmap).toString();
                    String profile_image_path = helperMethods.getFilePath(Uri.parse(profile_pic_uri));
                    if (new File(profile_image_path).exists()) {
                        if (GlobalData.ifService.equalsIgnoreCase("before_service")) {
                            // Unlike the gallery branch, this update is kept only in GlobalData;
                            // it reaches storage when the upload button saves the record.
                            GlobalData.onServiceDetails = new OnServiceDetails(new File(profile_image_path), GlobalData.onServiceDetails.getBefore_service_comment(), null, "");
                        } else if (GlobalData.ifService.equalsIgnoreCase("after_service")) {
                            GlobalData.onServiceDetails = new OnServiceDetails(GlobalData.onServiceDetails.getBefore_service_img(), GlobalData.onServiceDetails.getBefore_service_comment(), new File(profile_image_path), GlobalData.onServiceDetails.getAfter_service_comment());
                        }
                    } else {
                        Toast.makeText(ServiceImgUpload.this, getString(R.string.could_not_get_image_please_select_and_try_again), Toast.LENGTH_LONG).show();
                    }
                    SetAlreadyUploadDetailsClickEvent();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Set before calling super, because super.onBackPressed finishes the activity, and the
        // previous screen can then see the reset status.
        GlobalData.ServiceStatus = "InitialStatus";
        super.onBackPressed();
    }
}
