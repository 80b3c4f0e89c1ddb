/*
 * Hosts a two-page pager, a ProviderDetails page and a ServiceList page joined by a spring
 * indicator, and loads the service catalogue that the ServiceList page shows. onCreate clears the
 * shared GlobalData service list, national ID image list and provider details, builds the pages,
 * then checks connectivity. When online, ServiceListCall fetches the services and marks each one,
 * and each of its sub-services, as chosen when it appears among the services saved in shared
 * preferences. It fills GlobalData.ServicesList and tells the ServiceList page to build its list.
 * Offline or failed calls end in a blocking retry dialog, and permission results are handed back
 * to the ProviderDetails page.
 */
package com.ixsaren.easytaskprovider.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixsaren.easytaskprovider.Adapter.ViewPagerAdapter;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.ProviderDetailsHelper;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesHelper;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesListHelper;
import com.ixsaren.easytaskprovider.ClassHelper.SubServicesHelper;
import com.ixsaren.easytaskprovider.Fragment.ProviderDetails;
import com.ixsaren.easytaskprovider.Fragment.ServiceList;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.ixsaren.easytaskprovider.Utils.InventumContextWrapper;

import github.chenupt.springindicator.SpringIndicator;
import github.chenupt.springindicator.viewpager.ScrollerViewPager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IDProof extends AppCompatActivity {

    LinearLayout nav_back_layout;
    ScrollerViewPager viewPager;
    SpringIndicator indicator;
    ProviderDetails providerDetails;
    ServiceList serviceList;
    HelperMethods helperMethods;
    SharedPreferencesHelper sharedPreferences;
    /**
     * Rebuilt on every ServiceListCall from GlobalData.ApiBaseUrl, so each retry uses the base URL
     * current at that moment.
     */
    RetrofitInterface retrofitInterface;

    @Override
    protected void attachBaseContext(Context newBase){
        // attachBaseContext runs before onCreate, so the preferences helper is built here from the
        // incoming context to read the stored language code the wrapped context is built with;
        // InitializeWidget later replaces it with one made from the activity.
        sharedPreferences = new SharedPreferencesHelper(newBase);
        super.attachBaseContext(InventumContextWrapper.wrap(newBase, sharedPreferences.getLanguageCode(),""));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew below, with the globals reset, so no earlier page is restored:
        // serviceList and providerDetails are then the pages shown
        super.onCreate(null);
        setContentView(R.layout.activity_idproof);

        // Must run before CheckInternetConnection, which uses the helperMethods and preferences
        // helper created there.
        InitializeWidget();

        //REFRESH ALL GLOBAL VALUE
        GlobalData.ServicesList.clear();
        GlobalData.NationalIdImageUri.clear();
        // Provider details start from empty strings and an empty list, so the pages begin without
        // details left from an earlier visit.
        GlobalData.providerDetailsHelper = new ProviderDetailsHelper("",new ArrayList<>(),"","","");

        //SET SPRING TABLE LAYOUT
        InitializeSpringIndicator();

        // Runs only after the pages exist, because a successful service call ends by calling
        // serviceList.InitializeRecyclerview().
        CheckInternetConnection(getString(R.string.there_is_no_internet_connection));
    }


    public void InitializeWidget(){


        helperMethods = new HelperMethods(this);
        sharedPreferences = new SharedPreferencesHelper(this);
        nav_back_layout = findViewById(R.id.nav_back_layout);
        nav_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
    }

    public void InitializeSpringIndicator()
    {
        providerDetails = new ProviderDetails();
        serviceList = new ServiceList();



        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Page order follows the addFrag order: the ProviderDetails page first under the documents
        // title, then the ServiceList page under the profile title.
        adapter.addFrag(providerDetails, getString(R.string.documents));
        adapter.addFrag(serviceList, getString(R.string.profile));

        viewPager.setAdapter(adapter);
        viewPager.fixScrollSpeed();
        indicator.setViewPager(viewPager);
    }

    /**
     * Either starts the service call at once or shows a dialog carrying msg; its retry button
     * dismisses the dialog and calls this method again, so a new dialog appears for each failed
     * check until the device reports a connection.
     */
    public void CheckInternetConnection(String msg)
    {
        if(helperMethods.isConnectingToInternet())
        {
            ServiceListCall();
        }
        else
        {
            final View view = LayoutInflater.from(this).inflate(R.layout.no_internet_popup,null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setView(view);
            // Not cancellable, and its close icon is hidden below, so the retry button is the only
            // way out.
            alertBuilder.setCancelable(false);
            final AlertDialog alertdialog = alertBuilder.create();
            alertdialog.show();
            alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            final ImageView popup_close = view.findViewById(R.id.popup_close);
            final TextView internet_try_again = view.findViewById(R.id.internet_try_again);
            final TextView error_msg = view.findViewById(R.id.error_msg);

            error_msg.setText(msg);
            popup_close.setVisibility(View.GONE);
            internet_try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                    //CHECK NETWORK CONNECTION
                    CheckInternetConnection(getString(R.string.there_is_no_internet_connection));
                }
            });
        }
    }

    public void ServiceListCall()
    {

        // The progress dialog shown here is dismissed first thing in both onResponse and
        // onFailure.
        helperMethods.ShowProgressDialog(getResources().getString(R.string.getting_service_list));
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl).getRetrofit().create(RetrofitInterface.class);
        // The third argument is a language flag taken from the stored code: "en" in any letter
        // case sends "1", and any other code, for example "ar", sends "2".
        retrofitInterface.LIST_SERVICES_API_CALL(
                sharedPreferences.getProviderId(),
                sharedPreferences.getAuthentication(),
                sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1" : "2").
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        helperMethods.DismissProgressDialog();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    // The body is read once as a string; an unreadable body raises
                                    // IOException and malformed JSON raises JSONException, and
                                    // both are only printed below, leaving the list unbuilt.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    if (jsonObject.getBoolean("status")) {
                                        String data = jsonObject.getString("data");
                                        String position = "";
                                        // Services saved earlier in preferences; each fetched
                                        // service is matched against this list by id.
                                        ArrayList<ServicesHelper> ArrayServiceList = sharedPreferences.getServicesArraylist();
                                        JSONArray jsonData = new JSONArray(data);
                                        for (int i = 0; i < jsonData.length(); i++) {
                                            JSONObject jsonDataObject = new JSONObject(jsonData.get(i).toString());
                                            String id = jsonDataObject.getString("id");
                                            String service_name = jsonDataObject.getString("service_name");
                                            String service_image = jsonDataObject.getString("service_image");
                                            String subservice = jsonDataObject.getString("sub_services");

                                            // position stays a string: empty is treated as no
                                            // match, including when the saved list is empty;
                                            // otherwise it is parsed as an index into
                                            // ArrayServiceList below.
                                            if(ArrayServiceList.size()>0)
                                            {
                                                position = helperMethods.ContainsServicesID(ArrayServiceList,id);
                                            }
                                            else
                                            {
                                                position = "";
                                            }

                                            ArrayList<SubServicesHelper> subServiceList = new ArrayList<>();
                                            JSONArray jsonArray = new JSONArray(subservice);
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject object = new JSONObject(jsonArray.get(j).toString());
                                                String subcat_id = object.getString("id");
                                                String subcat_name = object.getString("service_name");
                                                // A sub-service without its own service_image falls
                                                // back to the parent service's image.
                                                String subcat_image = object.optString("service_image", jsonDataObject.getString("service_image"));
                                                // With a matched saved service, a sub-service is
                                                // marked selected (true) only when its id appears
                                                // among that saved service's sub-services; without a
                                                // match every sub-service starts unselected.
                                                if(!position.equalsIgnoreCase(""))
                                                {
                                                    if(helperMethods.ContainsSubServicesID(ArrayServiceList.get(Integer.parseInt(position)).getSub_services(),subcat_id))
                                                    {
                                                        subServiceList.add(new SubServicesHelper(true, subcat_id, subcat_name,subcat_image));
                                                    }
                                                    else
                                                    {
                                                        subServiceList.add(new SubServicesHelper(false, subcat_id, subcat_name,subcat_image));
                                                    }

                                                }
                                                else
                                                {
                                                    subServiceList.add(new SubServicesHelper(false, subcat_id, subcat_name,subcat_image));
                                                }
                                            }
                                            // A matched service is added with its second flag true
                                            // and the price from the saved service; an unmatched
                                            // one gets false and an empty price, and the first
                                            // flag is false in both cases. Example: with position
                                            // "1", both the price and the sub-service ids checked
                                            // above come from ArrayServiceList.get(1).
                                            if(!position.equalsIgnoreCase(""))
                                            {
                                                GlobalData.ServicesList.add(new ServicesListHelper(false, true, id, service_name, service_image, ArrayServiceList.get(Integer.parseInt(position)).getPrice(), subServiceList));
                                            }
                                            else
                                            {
                                                GlobalData.ServicesList.add(new ServicesListHelper(false, false, id, service_name, service_image, "", subServiceList));
                                            }
                                        }

                                        // Reached only after the whole array has parsed, so the
                                        // ServiceList page builds from a complete
                                        // GlobalData.ServicesList.
                                        serviceList.InitializeRecyclerview();
                                    }
                                    else
                                    {
                                        // A false status shows the server's error text, or an
                                        // empty string when the response has no error field.
                                        String errorMsg = jsonObject.optString("error");
                                        helperMethods.ShowCustomToast(getString(R.string.getting_service_list_failed),errorMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d("body", "Body Empty");
                            }
                        } else {
                            // Responses outside the 2xx range only get a generic toast, with no
                            // automatic retry as in onFailure.
                            Toast.makeText(IDProof.this,getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            Log.d("body", "Not Successful");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        helperMethods.DismissProgressDialog();
                        t.printStackTrace();
                        // A transport failure goes back through the connectivity check with the
                        // slow-network message: if the device still reports a connection the call
                        // simply repeats, otherwise the retry dialog shows that message.
                        CheckInternetConnection(getString(R.string.your_network_connection_is_slow_please_try_again));
                    }
                });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 321 reloads the provider details page whatever was granted; any other code
        // opens the upload popup only when storage read, camera and storage write are all granted,
        // and does nothing otherwise.
        if(requestCode == 321)
        {
            providerDetails.SetProviderDetails();
        }
        else if (ContextCompat.checkSelfPermission(IDProof.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(IDProof.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(IDProof.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // All required permissions are granted
           providerDetails.UploadImagePopup();
        }
    }

}
