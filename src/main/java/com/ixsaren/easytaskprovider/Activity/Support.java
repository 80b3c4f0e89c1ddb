/*
 * Support screen with three contact actions: dialling the support number, composing an email and
 * opening the website, each taken from string resources. attachBaseContext applies the stored
 * language, as on the other screens. The email and website actions first check connectivity and
 * show a custom toast when offline. Dialling needs no connection.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

public class Support extends AppCompatActivity {

    /**
     * Used only to read the language code while the base context is attached.
     */
    SharedPreferencesHelper  sharedPreferences;
    LinearLayout nav_back_layout,phone_call,email_call,web_call;
    HelperMethods helperMethods;

    @Override
    protected void attachBaseContext(Context newBase) {
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase,sharedPreferences.getLanguageCode(),""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        InitializeWidget();
    }

    /**
     * Wires each contact row to its intent; the back row simply finishes the activity.
     */
    public void InitializeWidget(){
        helperMethods= new HelperMethods(this);
        nav_back_layout = findViewById(R.id.nav_back_layout);
        phone_call = findViewById(R.id.phone_call);
        email_call = findViewById(R.id.email_call);
        web_call = findViewById(R.id.web_call);

        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phone_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in. The user places the
                // call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.mobile_number)));
                startActivity(intent);
            }
        });

        email_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(helperMethods.isConnectingToInternet()){
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_easytask_com_sa)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.hello_there));
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.add_message_here));

                    // This second setType replaces "text/plain", so "message/rfc822" is the type
                    // the chooser filters apps on.
                    i.setType("message/rfc822");

                    try {
                        // With no app able to take the intent, startActivity throws
                        // ActivityNotFoundException, which is turned into a toast.
                        startActivity(Intent.createChooser(i, getString(R.string.send_email_using)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(Support.this, getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
                    }

                }else {
                    helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),
                            getString(R.string.please_check_your_internet_connection_and_try_again));
                }
            }
        });

        web_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(helperMethods.isConnectingToInternet()){
                    // The resource string is parsed as the URI and handed to whichever app views
                    // it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.www_easytask_com)));
                    startActivity(intent);
                }else {
                    helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),
                            getString(R.string.please_check_your_internet_connection_and_try_again));
                }
            }
        });

    }
}
