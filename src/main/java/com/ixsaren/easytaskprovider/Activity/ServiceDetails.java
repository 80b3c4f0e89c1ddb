package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

public class ServiceDetails extends AppCompatActivity {
    SharedPreferencesHelper sharedPreferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
    }
}
