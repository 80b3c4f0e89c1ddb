/*
 * Shows the details of the task stored in GlobalData.taskListHelper: picture, name, mobile, email
 * and service name. The provider can also dial that mobile number. GlobalData.taskListHelper must
 * be set before this screen starts, because InitializeWidget reads it at once. The back row also
 * resets GlobalData.ServiceStatus to "InitialStatus" before closing.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.CircleImageView;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

public class UserProfileDetails extends AppCompatActivity {
    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;
    LinearLayout nav_back_layout, phone_call;
    CircleImageView user_logo;
    TextView user_name, phone_number, email_id, service_name;

    @Override
    protected void attachBaseContext(Context newBase) {
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_details);

        InitializeWidget();
    }

    /**
     * Every value shown is read once from the global task entry at startup, so later changes to it
     * do not appear on screen.
     */
    public void InitializeWidget() {
        helperMethods = new HelperMethods(this);
        nav_back_layout = findViewById(R.id.nav_back_layout);
        user_logo = findViewById(R.id.user_logo);

        user_name = findViewById(R.id.user_name);
        phone_number = findViewById(R.id.phone_number);
        email_id = findViewById(R.id.email_id);
        service_name = findViewById(R.id.service_name);

        phone_call = findViewById(R.id.phone_call);

        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this back row resets the status. The system back button is not overridden
                // here and finishes the activity without the reset.
                GlobalData.ServiceStatus = "InitialStatus";
                finish();
            }
        });

        // The picture is loaded with the request options from helperMethods into the circular
        // image view.
        Glide.with(this)
                .load(GlobalData.taskListHelper.getPicture())
                .apply(helperMethods.getRequestObtion())
                .into(user_logo);

        user_name.setText(GlobalData.taskListHelper.getName());
        phone_number.setText(GlobalData.taskListHelper.getMobile());
        email_id.setText(GlobalData.taskListHelper.getEmail());
        service_name.setText(GlobalData.taskListHelper.getService_name());

        phone_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read from the global entry at click time. ACTION_DIAL only
                // pre-fills it in the dialer.
                intent.setData(Uri.parse("tel:" + GlobalData.taskListHelper.getMobile()));
                startActivity(intent);
            }
        });
    }
}
