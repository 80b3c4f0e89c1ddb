/*
 * Runs the provider's main screen: a side drawer whose rows open the app's pages, with a header
 * showing the provider's picture, name and mobile number. attachBaseContext reads the saved
 * language before any view exists, then onCreate builds the widgets, wires the rows and selects
 * Home, which puts a new Home fragment into fragment_space. Each row tap goes through
 * NavigatePageClickEvent, which highlights that row and then swaps in the fragment, starts another
 * activity, shows a blocking toast or opens a sign-out dialog. Account status "0" blocks most
 * pages. Location results with request code 1 are passed on to the Home fragment held in the home
 * field.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.Fragment.Home;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

/**
 * Holds the drawer, its rows and the current Home fragment as fields, so the click listeners and
 * onActivityResult can reach them after onCreate returns.
 */
public class EasyTaskProviderDrawer extends AppCompatActivity {

    TextView app_bar_page_title;
    DrawerLayout drawer;
    NavigationView navigationView;


    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;


    /**
     * One clickable row per menu entry. NavigatePageClickEvent resets all ten backgrounds before
     * it highlights the one chosen.
     */
    LinearLayout nav_menu_icon, nav_home, nav_my_services, nav_my_earnings, nav_summary, nav_id_proof, nav_reviews_ratings,
            nav_notification, nav_language_settings, nav_support, nav_sign_out;

    /**
     * Strips paired one-to-one with the rows above. Each strip is reset and highlighted together
     * with its row, so a row added here also needs a line in both parts of NavigatePageClickEvent.
     */
    View nav_home_indicater, nav_my_services_indicater, nav_my_earnings_indicater, nav_summary_indicater, nav_id_proof_indicater,
            nav_reviews_ratings_indicater, nav_notification_indicater, nav_language_settings_indicater, nav_support_indicater,
            nav_sign_out_indicater;

    ImageView nav_close;


    CircleImageView nav_provider_logo;
    TextView nav_provider_name, nav_provider_number;

    /**
     * The Home fragment most recently put on screen. onActivityResult calls into it, and it is
     * first set by the initial "Home" selection during onCreate.
     */
    Home home;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the helper is built on newBase to read the
        // language code. InitializeWidget later replaces it with one built on the activity.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        // The wrapped context is the one the activity resolves strings and resources through, so
        // every getString call on this screen follows the saved language code.
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), "home"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_task_provider_drawer);

        // InitializeWidget has to come first, because NavigationClickEvent and the document check
        // below use the fields it fills.
        InitializeWidget();

        NavigationClickEvent();


        // A doc upload flag of "0" opens IDProof on top of this screen. The drawer is not
        // finished, so backing out of IDProof lands here with Home already loaded.
        if (sharedPreferences.getDocUploadFlag().equalsIgnoreCase("0")) {
            Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.please_upload_the_documents_to_proceed_further), Toast.LENGTH_LONG).show();
            startActivity(new Intent(EasyTaskProviderDrawer.this, IDProof.class));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Repeats the header fill from NavigationClickEvent on every start, so changes saved on
        // another screen, such as ProfileUpdate, show up after returning here.
        Glide.with(EasyTaskProviderDrawer.this).load(sharedPreferences.getPicture()).apply(helperMethods.getRequestObtion()).into(nav_provider_logo);
        nav_provider_name.setText(sharedPreferences.getFirstName() + " " + sharedPreferences.getLastName());
        nav_provider_number.setText(sharedPreferences.getMobile());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up every view used by this screen and makes the helpers, so it must run before any
     * listener, the header fill or NavigatePageClickEvent touches a field.
     */
    private void InitializeWidget() {


        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);


        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // No toolbar is passed, so the toggle draws no hamburger icon. The nav_menu_icon row opens
        // the drawer by hand, and the toggle is kept as a drawer listener with its state synced.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(EasyTaskProviderDrawer.this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();


        nav_menu_icon = findViewById(R.id.nav_menu_icon);
        app_bar_page_title = findViewById(R.id.app_bar_page_title);

        nav_home = findViewById(R.id.nav_home);
        nav_my_services = findViewById(R.id.nav_my_services);
        nav_my_earnings = findViewById(R.id.nav_my_earnings);
        nav_summary = findViewById(R.id.nav_summary);
        nav_id_proof = findViewById(R.id.nav_id_proof);
        nav_reviews_ratings = findViewById(R.id.nav_reviews_ratings);
        nav_notification = findViewById(R.id.nav_notification);
        nav_language_settings = findViewById(R.id.nav_language_settings);
        nav_support = findViewById(R.id.nav_support);
        nav_sign_out = findViewById(R.id.nav_sign_out);


        nav_home_indicater = findViewById(R.id.nav_home_indicater);
        nav_my_services_indicater = findViewById(R.id.nav_my_services_indicater);
        nav_my_earnings_indicater = findViewById(R.id.nav_my_earnings_indicater);
        nav_summary_indicater = findViewById(R.id.nav_summary_indicater);
        nav_id_proof_indicater = findViewById(R.id.nav_id_proof_indicater);
        nav_reviews_ratings_indicater = findViewById(R.id.nav_reviews_ratings_indicater);
        nav_notification_indicater = findViewById(R.id.nav_notification_indicater);
        nav_language_settings_indicater = findViewById(R.id.nav_language_settings_indicater);
        nav_support_indicater = findViewById(R.id.nav_support_indicater);
        nav_sign_out_indicater = findViewById(R.id.nav_sign_out_indicater);


        nav_close = findViewById(R.id.nav_close);

        nav_provider_logo = findViewById(R.id.nav_provider_logo);
        nav_provider_name = findViewById(R.id.nav_provider_name);
        nav_provider_number = findViewById(R.id.nav_provider_number);


        nav_provider_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        nav_provider_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Opening the profile editor uses the same account status gate as the menu pages: "0"
        // shows a toast instead of starting ProfileUpdate.
        nav_provider_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferences.getAccountStatus().equalsIgnoreCase("0")) {
                    Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.please_upload_documents_or_wait_for_approval), Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(EasyTaskProviderDrawer.this, ProfileUpdate.class));
                }
            }
        });

    }

    /**
     * Fills the drawer header from saved preferences, wires the open and close controls and every
     * menu row, then selects Home so the screen starts with content.
     */
    private void NavigationClickEvent() {

        Glide.with(EasyTaskProviderDrawer.this).load(sharedPreferences.getPicture()).apply(helperMethods.getRequestObtion()).into(nav_provider_logo);
        nav_provider_name.setText(sharedPreferences.getFirstName() + " " + sharedPreferences.getLastName());
        nav_provider_number.setText(sharedPreferences.getMobile());

        // nav_close and nav_menu_icon both act on the START edge, which is the edge the drawer
        // checks in onBackPressed.
        nav_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);
            }
        });

        nav_menu_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });


        // This first call creates the Home fragment, sets the home field and highlights the Home
        // row. Each onCreate runs it again, which replaces whatever fragment is in fragment_space
        // with a new Home.
        NavigatePageClickEvent("Home");

        nav_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("Home");
            }
        });

        nav_my_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("MyServices");
            }
        });

        nav_my_earnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("MyEarnings");
            }
        });

        nav_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("Summary");
            }
        });

        nav_id_proof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("IDProof");
            }
        });

        nav_reviews_ratings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("ReviewsRatings");
            }
        });


        nav_language_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("LanguageSettings");
            }
        });

        nav_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("Notification");
            }
        });

        nav_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("Support");
            }
        });


        nav_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigatePageClickEvent("SignOut");
            }
        });

    }

    /**
     * Time in milliseconds of the last back press that reached the exit check. It starts at 0, so
     * the first press can never exit.
     */
    long back_pressed;

    /**
     * Back first closes an open drawer without touching the timer. Otherwise the activity exits
     * only within 3000 ms of the previous press. For example, presses at 10000 and 12000 exit,
     * because 10000 + 3000 > 12000. A second press at 14000 only shows the toast again and
     * restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else {
            if (back_pressed + 3000 > System.currentTimeMillis())
                super.onBackPressed();
            else
                Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.press_once_again_to_exit), Toast.LENGTH_SHORT).show();
            // The timestamp is set after the check, including on the press that toasts, so each
            // toast opens a fresh three-second window.
            back_pressed = System.currentTimeMillis();
        }
    }


    /**
     * Resets all rows and strips to the default colour, then acts on the page key that the
     * listeners pass in. A key that matches no case leaves every row unhighlighted and does
     * nothing else. Only "Home" closes the drawer and changes the fragment. The other cases leave
     * the drawer as it is and keep their row highlighted, even when a toast blocks the page.
     */
    public void NavigatePageClickEvent(String page) {

        nav_home.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_my_services.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_my_earnings.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_summary.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_id_proof.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_reviews_ratings.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_notification.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_language_settings.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_support.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_sign_out.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));


        nav_home_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_my_services_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_my_earnings_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_summary_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_id_proof_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_reviews_ratings_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_notification_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_language_settings_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_support_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));
        nav_sign_out_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_bg));


        // Switching on a String compares with equals, so keys must match the case labels exactly,
        // unlike the equalsIgnoreCase checks used on preference values.
        switch (page) {
            case "Home":
                // A new instance on every Home tap, so the fragment's state starts over each time.
                // The field is updated so onActivityResult reaches the instance that is actually
                // on screen.
                home = new Home();

                nav_home.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_home_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                drawer.closeDrawer(Gravity.START);
                app_bar_page_title.setText(getString(R.string.home));
                // replace removes the fragment currently in fragment_space. commit schedules the
                // transaction rather than running it immediately.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_space, home, "ServicesList").commit();
                break;
            case "MyServices":
                nav_my_services.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_my_services_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                // Status "0" blocks MyServices, MyEarnings, Summary, ReviewsRatings and
                // Notification with the same toast. IDProof, LanguageSettings and Support open
                // regardless of status.
                if (sharedPreferences.getAccountStatus().equalsIgnoreCase("0"))
                    Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.please_upload_documents_or_wait_for_approval), Toast.LENGTH_LONG).show();
                else
                    startActivity(new Intent(EasyTaskProviderDrawer.this, MyServices.class));
                break;
            case "MyEarnings":
                nav_my_earnings.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_my_earnings_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                if (sharedPreferences.getAccountStatus().equalsIgnoreCase("0"))
                    Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.please_upload_documents_or_wait_for_approval), Toast.LENGTH_LONG).show();

                else
                    startActivity(new Intent(EasyTaskProviderDrawer.this, MyEarnings.class));
                break;
            case "Summary":
                nav_summary.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_summary_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                if (sharedPreferences.getAccountStatus().equalsIgnoreCase("0"))
                    Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.please_upload_documents_or_wait_for_approval), Toast.LENGTH_LONG).show();

                else
                    startActivity(new Intent(EasyTaskProviderDrawer.this, Summary.class));
                break;
            case "IDProof":
                nav_id_proof.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_id_proof_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                // Not gated, so a provider with status "0" can still reach the same IDProof screen
                // that onCreate sends them to.
                startActivity(new Intent(EasyTaskProviderDrawer.this, IDProof.class));
                break;
            case "ReviewsRatings":
                nav_reviews_ratings.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_reviews_ratings_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                if (sharedPreferences.getAccountStatus().equalsIgnoreCase("0"))
                    Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.please_upload_documents_or_wait_for_approval), Toast.LENGTH_LONG).show();

                else
                    startActivity(new Intent(EasyTaskProviderDrawer.this, ReviewsRatings.class));
                break;
            case "Notification":
                nav_notification.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_notification_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));
                if (sharedPreferences.getAccountStatus().equalsIgnoreCase("0"))
                    Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.please_upload_documents_or_wait_for_approval), Toast.LENGTH_LONG).show();
                else
                    startActivity(new Intent(EasyTaskProviderDrawer.this, Notifications.class));
                break;
            case "LanguageSettings":
                nav_language_settings.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_language_settings_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                startActivity(new Intent(EasyTaskProviderDrawer.this, LanguageSettings.class));
                break;

            case "Support":
                nav_support.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_support_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                startActivity(new Intent(EasyTaskProviderDrawer.this, Support.class));
                break;
            case "SignOut":
                nav_sign_out.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_selected));
                nav_sign_out_indicater.setBackgroundColor(getResources().getColor(R.color.nav_side_menu_indicater));

                View singOutView;

                // Inflated with a null root, so the layout's root layout_ attributes are not
                // applied. The dialog window sizes the view instead.
                singOutView = LayoutInflater.from(this).inflate(R.layout.custom_sign_out_layout, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(singOutView);
                // With cancelable off, neither back nor a tap outside closes the dialog. Only the
                // yes and no views dismiss it.
                builder.setCancelable(false);


                final AlertDialog dialog = builder.create();

                TextView title = singOutView.findViewById(R.id.title);
                TextView message = singOutView.findViewById(R.id.message);
                TextView no = singOutView.findViewById(R.id.no);
                TextView yes = singOutView.findViewById(R.id.yes);

                message.setText(getString(R.string.are_you_sure_do_you_want_to_sign_out));
                title.setText(getString(R.string.sign_out));

                dialog.show();

                // Set after show, on the window the dialog created. The transparent background
                // lets only the inflated layout's own drawing show, with no default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getProviderId is read and stored as the last signed-in provider before
                        // setProviderDetails receives fifteen empty strings and an empty list.
                        // finish then takes this screen out of the back stack, so back from SignIn
                        // does not return here.
                        dialog.dismiss();

                        sharedPreferences.setIsProviderStatus(false);
                        sharedPreferences.setLastSigninProviderID(sharedPreferences.getProviderId());
                        sharedPreferences.setIsProviderSignIn(false);
                        sharedPreferences.setProviderDetails("", "", "", "", "", "", "", "", "", "",
                                "", "", "", "", "", new ArrayList<>());
                        startActivity(new Intent(EasyTaskProviderDrawer.this, SignIn.class));
                        finish();
                    }
                });

                // Declining only closes the dialog. The SignOut row stays highlighted until
                // another row is chosen.
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                break;
        }
    }

    /**
     * Handles only request code 1. Any other request code is ignored, and every branch works
     * through the Home instance in the home field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The static GlobalData.getMyLocationDir string decides which path the result takes.
            // With "go_online", RESULT_OK calls CallGoOnline and then getMyLocation("go_online"),
            // and RESULT_CANCELED shows a toast. Any other value sends RESULT_OK to
            // getMyLocation("ProgressView") and ignores a cancel.
            if (GlobalData.getMyLocationDir.equalsIgnoreCase("go_online")) {
                if (resultCode == RESULT_OK) {

                    home.CallGoOnline();
                    home.getMyLocation("go_online");

                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(EasyTaskProviderDrawer.this, getString(R.string.allow_easy_task_to_automatically_detect_your_current_location), Toast.LENGTH_LONG).show();
                }

            } else {
                if (resultCode == RESULT_OK) {
                    home.getMyLocation("ProgressView");
                }
            }


        }
    }
}
