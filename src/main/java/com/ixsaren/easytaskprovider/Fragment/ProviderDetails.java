/*
 * Collects a provider's national ID number, bank account name, account number and bank name, plus
 * up to two national ID pictures, as one page of a pager that the activity hosts. The text fields
 * are filled from shared preferences. The pictures live in the shared list
 * GlobalData.NationalIdImageUri, which gallery picks, camera shots, background downloads of stored
 * URLs and the remove buttons all change; SetImageUri then redraws the two picture cards from that
 * list. Whenever the indicator reports a page selection, the current field text and that list are
 * packed into GlobalData.providerDetailsHelper.
 */
package com.ixsaren.easytaskprovider.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixsaren.easytaskprovider.ClassHelper.ProviderDetailsHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;

import github.chenupt.springindicator.SpringIndicator;
import github.chenupt.springindicator.viewpager.ScrollerViewPager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProviderDetails extends Fragment {

    TextView upload_image, next;
    EditText national_id, account_name, account_number, bank_name;
    ImageView id_image1, id_image2, id_image1_remove, id_image2_remove;
    CardView image_layout1, image_layout2;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a gallery
     * pick from a camera shot.
     */
    public final static int PICK_IMAGE_GALLERY = 1;
    public final static int PICK_IMAGE_CAMERA = 2;

    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;
    ScrollerViewPager viewPager;

    SpringIndicator indicator;

    /**
     * Root view kept from onViewCreated; every widget lookup and each post from a download thread
     * goes through it.
     */
    View FragmentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_provider_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentView = view;

        // Order matters: InitializeWidget fills every widget field the next two calls use, and
        // SetProviderDetails may hide remove buttons whose listeners the call before it has
        // already set.
        InitializeWidget();
        NationalIdImageUploadClick();
        SetProviderDetails();
    }

    public void InitializeWidget() {
        helperMethods = new HelperMethods(getContext());

        sharedPreferences = new SharedPreferencesHelper(getContext());

        upload_image = FragmentView.findViewById(R.id.upload_image);
        id_image1 = FragmentView.findViewById(R.id.id_image1);
        id_image2 = FragmentView.findViewById(R.id.id_image2);
        image_layout1 = FragmentView.findViewById(R.id.image_layout1);
        image_layout2 = FragmentView.findViewById(R.id.image_layout2);
        id_image1_remove = FragmentView.findViewById(R.id.id_image1_remove);
        id_image2_remove = FragmentView.findViewById(R.id.id_image2_remove);
        next = FragmentView.findViewById(R.id.next);
        national_id = FragmentView.findViewById(R.id.national_id);
        account_name = FragmentView.findViewById(R.id.account_name);
        account_number = FragmentView.findViewById(R.id.account_number);
        bank_name = FragmentView.findViewById(R.id.bank_name);
        // Pager and indicator are looked up in the host activity's layout, not this fragment's, so
        // that layout must contain view_pager and indicator or the listener call below fails with
        // a null pointer.
        viewPager = getActivity().findViewById(R.id.view_pager);
        indicator = getActivity().findViewById(R.id.indicator);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page selection, in either direction. Each time, it stores a fresh
                // snapshot of the trimmed field text and the current picture list, replacing the
                // previous snapshot.
                GlobalData.providerDetailsHelper = new ProviderDetailsHelper(national_id.getText().toString().trim(), GlobalData.NationalIdImageUri,
                        account_name.getText().toString().trim(), account_number.getText().toString().trim(),bank_name.getText().toString().trim());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void SetProviderDetails() {
        national_id.setText(sharedPreferences.getNationalId());
        account_name.setText(sharedPreferences.getAccountName());
        account_number.setText(sharedPreferences.getAccountNumber());
        bank_name.setText(sharedPreferences.getBankName());

        // The stored picture value is either one URL or two URLs joined by a comma. An empty value
        // means there is nothing to restore. A view created again shows the pictures already in
        // the list instead of fetching them a second time.
        if (!GlobalData.NationalIdImageUri.isEmpty()) {
            SetImageUri();
        } else if (!sharedPreferences.getNationalIdPicture().equalsIgnoreCase("")) {

            // Downloads start only when both storage permissions are already granted; the camera
            // permission is not checked here.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                if (sharedPreferences.getNationalIdPicture().contains(",")) {
                    String[] picture_array = sharedPreferences.getNationalIdPicture().split(",");
                    for (String picture : picture_array) {
                        // Each URL gets its own thread, so pictures join the list in the order
                        // their downloads finish. For "u1,u2", if u2 completes first it becomes
                        // index 0 and shows in the first card.
                        SetBitmapFromURL(picture);
                    }
                } else
                    SetBitmapFromURL(sharedPreferences.getNationalIdPicture());

            } else {

                // With a permission missing, no download starts in this call; the request also
                // asks for the camera, under request code 321.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 321);

            }

        }

        //After user is now verify by admin dont allow the user to change the national id
        //or delete the picture uploaded
        if (sharedPreferences.getAccountStatus().equalsIgnoreCase("1")) {
            national_id.setEnabled(false);
            // A comma in the stored value means two pictures, so both remove buttons go: for "a,b"
            // both are hidden, for "a" only the first one.
            if (sharedPreferences.getNationalIdPicture().contains(",")) {
                id_image1_remove.setVisibility(View.GONE);
                id_image2_remove.setVisibility(View.GONE);
            } else
                id_image1_remove.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches one picture URL on a new thread, because Android refuses network calls on the main
     * thread, then hands the decoded result back to the UI thread for display.
     */
    public void SetBitmapFromURL(final String src) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(src);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image, which
                    // the UI-thread step below turns into the error toast.
                    final Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();

                    // Posted to this fragment's view, so it runs only while that view is shown
                    FragmentView.post(new Runnable() {
                        @Override
                        public void run() {

                            if (myBitmap != null) {
                                // The bitmap is turned into a Uri so it sits in the same list, and
                                // renders the same way, as gallery and camera pictures.
                                Uri imageUri = helperMethods.getImageUriFromBitmap(myBitmap);
                                GlobalData.NationalIdImageUri.add(imageUri);

                                SetImageUri();

                            } else
                                Toast.makeText(getContext(), getString(R.string.could_not_get_national_id_image), Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (Exception e) {
                    // Network and URL errors leave the image slot empty, with the same toast
                    e.printStackTrace();
                    FragmentView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.could_not_get_national_id_image), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    public void NationalIdImageUploadClick() {

        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UploadImagePopup();
            }
        });

        id_image1_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing index 0 shifts any second picture forward: [A, B] becomes [B], and
                // SetImageUri then shows B in the first card and hides the second.
                if (GlobalData.NationalIdImageUri.size() > 0) {
                    GlobalData.NationalIdImageUri.remove(0);
                }

                SetImageUri();
            }
        });

        id_image2_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when exactly two pictures exist; with one or none, the call below just
                // redraws the current state.
                if (GlobalData.NationalIdImageUri.size() == 2) {
                    GlobalData.NationalIdImageUri.remove(1);
                }

                SetImageUri();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves the activity's pager to page index 1 with smooth scrolling; the field
                // snapshot is taken by onPageSelected when that selection fires.
                viewPager.setCurrentItem(1, true);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive here because startActivityForResult was called on this fragment. The
        // two-picture limit is checked in UploadImagePopup before a picker opens, not here.
        if (requestCode == PICK_IMAGE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The content Uri of the chosen item is stored as returned and later displayed
                    // through setImageURI.
                    Uri uri = data.getData();
                    String image_path = helperMethods.getFilePath(uri);
                    GlobalData.NationalIdImageUri.add(uri);

                    SetImageUri();
                }
            }
        } else if (requestCode == PICK_IMAGE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail
                    // bitmap in the "data" extra, and that thumbnail is what gets stored.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    Uri uri = helperMethods.getImageUriFromBitmap(bitmap);
                    String image_path = helperMethods.getFilePath(Uri.parse(uri.toString()));
                    //check if the file exists
                    File imgFile = new File(image_path);
                    // The picture is added only when the helper's path names an existing file;
                    // otherwise the not-found toast shows and the list stays unchanged.
                    if (imgFile.exists()) {
                        GlobalData.NationalIdImageUri.add(Uri.parse(uri.toString()));

                        SetImageUri();
                    } else
                        Toast.makeText(getContext(), getString(R.string.this_image_file_not_found), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void UploadImagePopup() {

        // Caps the list at two pictures, matching the two cards SetImageUri can fill.
        if (GlobalData.NationalIdImageUri.size() < 2) {

            // Storage read, camera and storage write must all be granted. If any is missing, the
            // helper's permission method is called and no dialog opens.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                View mView = LayoutInflater.from(getContext()).inflate(R.layout.pick_picture_gallery_camera, null);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                mBuilder.setView(mView);
                mBuilder.setCancelable(true);
                final AlertDialog dialog = mBuilder.create();
                // Replaces the default dialog background with a transparent one, so only the
                // inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                LinearLayout upload_from_camera = mView.findViewById(R.id.upload_from_camera);
                LinearLayout upload_from_gallery = mView.findViewById(R.id.upload_from_gallery);

                upload_from_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        //single image select
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_GALLERY);

                        dialog.dismiss();
                    }
                });

                upload_from_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Both options dismiss the dialog right after launching, so no dialog is
                        // left open when the result comes back.
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_CAMERA);

                        dialog.dismiss();
                    }
                });
            } else
                helperMethods.SelfPermission(getActivity());
        } else
            Toast.makeText(getContext(), getString(R.string.only_two_images_allowed), Toast.LENGTH_LONG).show();
    }

    public void SetImageUri() {

        // Redraws the two cards from the list size: 0 hides both, 1 shows only the first, and 2
        // shows both in list order. A larger size matches no case and leaves the cards as they
        // were.
        switch (GlobalData.NationalIdImageUri.size()) {
            case 0:
                image_layout1.setVisibility(View.GONE);
                image_layout2.setVisibility(View.GONE);
                break;
            case 1:
                image_layout1.setVisibility(View.VISIBLE);
                image_layout2.setVisibility(View.GONE);
                id_image1.setImageURI(GlobalData.NationalIdImageUri.get(0));
                break;
            case 2:
                image_layout1.setVisibility(View.VISIBLE);
                image_layout2.setVisibility(View.VISIBLE);
                id_image1.setImageURI(GlobalData.NationalIdImageUri.get(0));
                id_image2.setImageURI(GlobalData.NationalIdImageUri.get(1));
                break;
        }

    }

}
