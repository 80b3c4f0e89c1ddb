/*
 * Lets the provider switch the app between two languages with a radio group. The stored language
 * code preselects a button, and saving asks for confirmation in a dialog. On yes, and only with an
 * internet connection, the chosen code is stored and applied through helperMethods.changeLanguage,
 * and the provider stays marked as signed in. The app then restarts at SignIn with a cleared task,
 * so every screen is rebuilt under the new locale in attachBaseContext.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

public class LanguageSettings extends AppCompatActivity {

    LinearLayout nav_back_layout;
    SharedPreferencesHelper sharedPreferences;
    HelperMethods helperMethods;
    RadioGroup radio_group;
    TextView save_settings;


    @Override
    protected void attachBaseContext(Context newBase){
        // Created here because attachBaseContext runs before onCreate, and the stored code decides
        // the locale of the wrapped context.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(),""));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        InitializeWidget();
    }

    public void InitializeWidget()
    {
        sharedPreferences = new SharedPreferencesHelper(this);
        helperMethods = new HelperMethods(this);
        save_settings = findViewById(R.id.save_settings);

        nav_back_layout =findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        save_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveSettingPoupup();
            }
        });

        radio_group = findViewById(R.id.radio_group);
        // "en" in any letter case checks the first radio button; any other stored code checks the
        // second, so the group always starts with one choice made.
        if(sharedPreferences.getLanguageCode().equalsIgnoreCase("en"))
        {
            RadioButton radioBtn = (RadioButton) radio_group.getChildAt(0);
            radioBtn.setChecked(true);
        }
        else
        {
            RadioButton radioBtn = (RadioButton) radio_group.getChildAt(1);
            radioBtn.setChecked(true);
        }

    }

    public void showSaveSettingPoupup()
    {
        // Reuses the sign-out dialog layout with its title and message replaced; it is not
        // cancellable, so it closes only through yes or no.
        final View popup_layout = LayoutInflater.from(this).inflate(R.layout.custom_sign_out_layout,null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(popup_layout);
        alertBuilder.setCancelable(false);
        final AlertDialog alertdialog = alertBuilder.create();
        final TextView popup_title = popup_layout.findViewById(R.id.title);
        final TextView popup_msg = popup_layout.findViewById(R.id.message);
        final TextView not_button = popup_layout.findViewById(R.id.no);
        final TextView yes_button = popup_layout.findViewById(R.id.yes);
        popup_msg.setText(getString(R.string.change_language_msg));
        popup_title.setText(getString(R.string.language_change));

        alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertdialog.show();

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(helperMethods.isConnectingToInternet())
                {
                    // The checked button's child index decides the code: index 0 stores "en" and
                    // any other index stores "ar". This relies on the radio buttons being direct
                    // children of the group in that order.
                    int id = radio_group.getCheckedRadioButtonId();
                    View radioButton = radio_group.findViewById(id);
                    int radioId = radio_group.indexOfChild(radioButton);
                    if (radioId == 0)
                    {
                        sharedPreferences.setLanguageCode("en");
                    }
                    else
                    {
                        sharedPreferences.setLanguageCode("ar");
                    }
                    helperMethods.changeLanguage(LanguageSettings.this);
                    alertdialog.dismiss();
                    // The current provider id and the signed-in flag are written before the
                    // restart, so they are already in preferences when SignIn starts.
                    sharedPreferences.setLastSigninProviderID(sharedPreferences.getProviderId());
                    sharedPreferences.setIsProviderSignIn(true);
                    Intent mIntent = new Intent(LanguageSettings.this,SignIn.class);
                    // NEW_TASK with CLEAR_TASK removes every existing activity, so none stays in
                    // the old language.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                    finish();
                }
                else
                {
                    // Without a connection nothing is stored and the dialog stays open.
                    helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),getString(R.string.please_check_your_internet_connection_and_try_again));
                }
            }
        });

        not_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });
    }
}
