/*
 * Registers a service provider's services and sends them, along with the bank and ID details
 * entered on page 0 of the host activity's view pager, in one multipart request. The adapter calls
 * back into the setter methods when a row is expanded, checked or priced. Each setter replaces an
 * entry in the static GlobalData.ServicesList and, except the price setter, rebuilds the list
 * while keeping its scroll position. On submit, the details in GlobalData.providerDetailsHelper,
 * the description and the checked services are validated in a fixed order. The server reply is
 * then parsed, saved to shared preferences, and the host activity is closed.
 */
package com.ixsaren.easytaskprovider.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.easytaskprovider.Adapter.AddServiceListAdapter;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitApiClient;
import com.ixsaren.easytaskprovider.ApiHelper.RetrofitInterface;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesHelper;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesListApiBody;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesListHelper;
import com.ixsaren.easytaskprovider.ClassHelper.SubServiceApiBody;
import com.ixsaren.easytaskprovider.ClassHelper.SubServicesHelper;
import com.ixsaren.easytaskprovider.Helper.GlobalData;
import com.ixsaren.easytaskprovider.Helper.HelperMethods;
import com.ixsaren.easytaskprovider.Helper.SharedPreferencesHelper;
import com.ixsaren.easytaskprovider.R;
import com.google.gson.Gson;

import github.chenupt.springindicator.viewpager.ScrollerViewPager;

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

public class ServiceList extends Fragment {

    RecyclerView recycler_services_list;
    View FragmentView;
    /**
     * Found in the host activity's layout, not this fragment's view, so tap_previous and the
     * validation failures can move the whole pager back to page 0.
     */
    ScrollerViewPager viewPager;
    TextView provider_desc,submit,tap_previous;
    /**
     * Stays null until the first InitializeRecyclerview call. After that, a non-null value marks
     * later calls as refreshes of the same adapter.
     */
    AddServiceListAdapter addServiceListAdapter=null;
    HelperMethods helperMethods;
    RetrofitInterface retrofitInterface;
    SharedPreferencesHelper sharedPreferences;
    /**
     * The layout manager's saved scroll state, taken before the adapter is set again. Once saved
     * it is never cleared, so each later refresh restores the most recent state.
     */
    Parcelable ServicesViewState=null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_service_list,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored first because InitializeWidget looks up every widget through FragmentView, and
        // SubmitValidation then uses the submit widget that InitializeWidget sets.
        FragmentView=view;
        InitializeWidget();
        InitializeRecyclerview();
        SubmitValidation();
    }

    public void InitializeWidget() {
        helperMethods = new HelperMethods(getContext());
        sharedPreferences = new SharedPreferencesHelper(getContext());
        recycler_services_list = FragmentView.findViewById(R.id.recycler_services_list);
        provider_desc = FragmentView.findViewById(R.id.provider_desc);
        submit = FragmentView.findViewById(R.id.submit);
        tap_previous = FragmentView.findViewById(R.id.tap_previous);

        // Pre-fills the description from shared preferences, so a previously saved description
        // appears again and can be edited before submitting.
        provider_desc.setText(sharedPreferences.getProviderDescription());
        // getActivity() is non-null here because onViewCreated runs only while the fragment is
        // attached.
        viewPager = getActivity().findViewById(R.id.view_pager);
        tap_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0,true);
            }
        });
    }
    public void InitializeRecyclerview(){

        // Refresh path: setting the same adapter again at the end rebinds every row, which would
        // jump the list back to the top. The layout state saved here is restored afterwards to
        // prevent that.
        if(addServiceListAdapter!=null){
            ServicesViewState=recycler_services_list.getLayoutManager().onSaveInstanceState();
        }
        else {
            // First-call path: a one-column grid behaves like a vertical list. On this call
            // ServicesViewState is still null, so nothing is restored.
            recycler_services_list.setHasFixedSize(true);
            recycler_services_list.removeAllViews();
            recycler_services_list.setLayoutManager(new GridLayoutManager(getContext(), 1));
            // The adapter receives this fragment so that its rows can call the Set* methods below.
            addServiceListAdapter = new AddServiceListAdapter(getContext(), this);
        }
        recycler_services_list.setAdapter(addServiceListAdapter);
        if(ServicesViewState!=null) {
            recycler_services_list.getLayoutManager().onRestoreInstanceState(ServicesViewState);
        }
    }

    /**
     * Builds a new ServicesListHelper that copies every field of the entry at position except
     * if_expand, and puts it back in its place. A position outside GlobalData.ServicesList throws
     * IndexOutOfBoundsException.
     */
    public void SetSerivceExpand(int position,boolean value){

        GlobalData.ServicesList.set(position,new ServicesListHelper(value,GlobalData.ServicesList.get(position).getIf_checked(),
                GlobalData.ServicesList.get(position).getId(),GlobalData.ServicesList.get(position).getService_name(),
                GlobalData.ServicesList.get(position).getService_image(),GlobalData.ServicesList.get(position).getPrice(),
                GlobalData.ServicesList.get(position).getSub_services()));
        InitializeRecyclerview();
    }
    /**
     * Replaces only the price and, unlike the other setters, does not call InitializeRecyclerview,
     * so the rows are not rebound when the price text changes.
     */
    public void SetSerivcePrice(int position,String text){

        GlobalData.ServicesList.set(position,new ServicesListHelper(GlobalData.ServicesList.get(position).getIf_expand(),
                GlobalData.ServicesList.get(position).getIf_checked(),
                GlobalData.ServicesList.get(position).getId(),GlobalData.ServicesList.get(position).getService_name(),
                GlobalData.ServicesList.get(position).getService_image(),text,
                GlobalData.ServicesList.get(position).getSub_services()));
    }
    /**
     * Checking or unchecking a service sets every one of its sub-services to the same value. For
     * example, with sub-services [true, false] and value false, both become false and the service
     * itself is unchecked.
     */
    public void SetSerivceChecked(int position,boolean value){

        // A new list of sub-services is built from each sub-service's id, name and image, with the
        // checked flag taken from value.
        ArrayList<SubServicesHelper> subServicesHelpers=new ArrayList<>();
        for (int i = 0; i < GlobalData.ServicesList.get(position).getSub_services().size(); i++) {
            subServicesHelpers.add(new SubServicesHelper(value,GlobalData.ServicesList.get(position).getSub_services().get(i).getId(),
                    GlobalData.ServicesList.get(position).getSub_services().get(i).getService_name(),
                    GlobalData.ServicesList.get(position).getSub_services().get(i).getService_image()));
        }
        GlobalData.ServicesList.set(position,new ServicesListHelper(GlobalData.ServicesList.get(position).getIf_expand(),value,
                GlobalData.ServicesList.get(position).getId(),GlobalData.ServicesList.get(position).getService_name(),
                GlobalData.ServicesList.get(position).getService_image(),GlobalData.ServicesList.get(position).getPrice(),
                subServicesHelpers));
        InitializeRecyclerview();
    }
    /**
     * The child at ChildPosition is replaced first, and then the parent's checked flag is worked
     * out from all of its children.
     */
    public void SetSubSerivceChecked(int ParentPosition,int ChildPosition,boolean value){

        GlobalData.ServicesList.get(ParentPosition).getSub_services().set(ChildPosition,
                new SubServicesHelper(value,GlobalData.ServicesList.get(ParentPosition).getSub_services().get(ChildPosition).getId(),
                        GlobalData.ServicesList.get(ParentPosition).getSub_services().get(ChildPosition).getService_name(),
                        GlobalData.ServicesList.get(ParentPosition).getSub_services().get(ChildPosition).getService_image()));

        // AnyChecked ends true if at least one sub-service is checked. For example, [false, true,
        // false] gives true, and unchecking the only checked child gives false, which also
        // unchecks the parent.
        boolean AnyChecked=false;
        for (int i = 0; i < GlobalData.ServicesList.get(ParentPosition).getSub_services().size(); i++) {
            if(GlobalData.ServicesList.get(ParentPosition).getSub_services().get(i).getIf_checked()){
                AnyChecked=GlobalData.ServicesList.get(ParentPosition).getSub_services().get(i).getIf_checked();
            }
        }
        // Copies every field of the parent except if_checked, which becomes AnyChecked, together
        // with the sub-service list that now holds the replaced child.
        GlobalData.ServicesList.set(ParentPosition,new ServicesListHelper(GlobalData.ServicesList.get(ParentPosition).getIf_expand(),AnyChecked,
                GlobalData.ServicesList.get(ParentPosition).getId(),GlobalData.ServicesList.get(ParentPosition).getService_name(),
                GlobalData.ServicesList.get(ParentPosition).getService_image(),GlobalData.ServicesList.get(ParentPosition).getPrice(),
                GlobalData.ServicesList.get(ParentPosition).getSub_services()));
        InitializeRecyclerview();
    }

    public void SubmitValidation(){
        // The checks run in order and stop at the first failure. Failures of the five fields
        // entered on page 0 move the pager there, while a missing description stays on this page
        // because it is edited here.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // equalsIgnoreCase("") is true only for an empty string, so a value made only of
                // spaces passes these checks.
                if(GlobalData.providerDetailsHelper.getNationalId().equalsIgnoreCase("")){
                    Toast.makeText(getContext(),getString(R.string.enter_national_id),Toast.LENGTH_LONG).show();
                    viewPager.setCurrentItem(0,true);
                }
                else if(GlobalData.providerDetailsHelper.getAccountName().equalsIgnoreCase("")){
                    Toast.makeText(getContext(),getString(R.string.enter_account_name),Toast.LENGTH_LONG).show();
                    viewPager.setCurrentItem(0,true);
                }
                else if(GlobalData.providerDetailsHelper.getAccountNumber().equalsIgnoreCase("")){
                    Toast.makeText(getContext(),getString(R.string.enter_account_number),Toast.LENGTH_LONG).show();
                    viewPager.setCurrentItem(0,true);
                }
                else if(GlobalData.providerDetailsHelper.getBankName().equalsIgnoreCase("")){
                    Toast.makeText(getContext(),getString(R.string.enter_bank_name),Toast.LENGTH_LONG).show();
                    viewPager.setCurrentItem(0,true);
                }
                else if(GlobalData.providerDetailsHelper.getNationalIdImageUri().size()==0){
                    Toast.makeText(getContext(),getString(R.string.upload_national_id_image),Toast.LENGTH_LONG).show();
                    viewPager.setCurrentItem(0,true);
                }
                else if(provider_desc.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(getContext(),getString(R.string.enter_provider_description),Toast.LENGTH_LONG).show();
                }
                else {
                    // The first checked service with an empty price, or a price that parses to
                    // zero such as "0.00" or is no number at all, stops the submit. A checked
                    // service counts even if none of its sub-services are checked.
                    boolean AnyChecked=false;
                    // Every checked service is tested, not only the first one. AnyChecked becomes
                    // true only when a checked service passes both price checks.
                    for (int i = 0; i < GlobalData.ServicesList.size(); i++) {
                        if(GlobalData.ServicesList.get(i).getIf_checked()){
                            if(GlobalData.ServicesList.get(i).getPrice().equalsIgnoreCase("")){
                                Toast.makeText(getContext(),getString(R.string.enter_the_price_in_selected_services),Toast.LENGTH_LONG).show();
                                return;
                            }
                            else if(0 == PriceValue(GlobalData.ServicesList.get(i).getPrice())){
                                Toast.makeText(getContext(),getString(R.string.enter_the_valid_price_in_selected_services),Toast.LENGTH_LONG).show();
                                return;
                            }
                            else {
                                AnyChecked=true;
                            }
                        }
                    }
                    // Reached when no service is checked, because a checked service with a bad
                    // price has already returned above.
                    if(!AnyChecked){
                        Toast.makeText(getContext(),getString(R.string.select_services),Toast.LENGTH_LONG).show();
                    }
                    else {

                        // Connectivity is checked before any request part is built or the progress
                        // dialog is shown.
                        if(!helperMethods.isConnectingToInternet()){
                            helperMethods.ShowCustomToast(getString(R.string.internet_connection_failed),getString(R.string.please_check_your_internet_connection_and_try_again));
                            return;
                        }
                        else {
                            PrepareApiMaltipart();
                        }
                    }
                }
            }
        });
    }
    /** The typed price as a number, 0 when the text is none (a lone "." or spaces). */
    static double PriceValue(String price){
        // parseDouble ignores leading and trailing spaces and accepts a sign. So " 12.50 " gives
        // 12.5 and "-3" gives -3, and both are non-zero at the check above.
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void PrepareApiMaltipart(){
        // Every text field is sent as a text/plain part. The authorization value travels as a form
        // part together with the other fields.
        RequestBody provider_id = RequestBody.create(MediaType.parse("text/plain"), sharedPreferences.getProviderId());
        RequestBody national_id = RequestBody.create(MediaType.parse("text/plain"), GlobalData.providerDetailsHelper.getNationalId());
        RequestBody account_name = RequestBody.create(MediaType.parse("text/plain"), GlobalData.providerDetailsHelper.getAccountName());
        RequestBody account_number = RequestBody.create(MediaType.parse("text/plain"), GlobalData.providerDetailsHelper.getAccountNumber());
        RequestBody bank_name = RequestBody.create(MediaType.parse("text/plain"), GlobalData.providerDetailsHelper.getBankName());
        RequestBody provider_description = RequestBody.create(MediaType.parse("text/plain"), provider_desc.getText().toString().trim());
        RequestBody authorization = RequestBody.create(MediaType.parse("text/plain"), sharedPreferences.getAuthentication());
        // The language code maps to an id: "en" in any letter case sends "1", and any other code,
        // for example "ar", sends "2".
        RequestBody lang_id = RequestBody.create(MediaType.parse("text/plain"), sharedPreferences.getLanguageCode().equalsIgnoreCase("en") ? "1":"2");

        ArrayList<MultipartBody.Part> professional_card = new ArrayList<>();
        RequestBody token;
        File file;
        // Each picked image URI is resolved to a file path through helperMethods.getFilePath. All
        // the images are sent under the same field name, "national_id_picture[]", so they arrive
        // as a list.
        for(int i=0;i<GlobalData.providerDetailsHelper.getNationalIdImageUri().size();i++) {
            file = new File(helperMethods.getFilePath(GlobalData.providerDetailsHelper.getNationalIdImageUri().get(i)));
            token = RequestBody.create(MediaType.parse("*/*"), file);
            professional_card.add(MultipartBody.Part.createFormData("national_id_picture[]", file.getName(), token));
        }

        // Only checked services are sent, and within each one only its checked sub-services. A
        // checked service with no checked sub-services goes out with an empty sub-service list.
        ArrayList<ServicesListApiBody> servicesListApiBodies=new ArrayList<>();
        for (int i = 0; i < GlobalData.ServicesList.size(); i++) {
            if(GlobalData.ServicesList.get(i).getIf_checked()){
                ArrayList<SubServiceApiBody> subServiceApiBodies=new ArrayList<>();
                for (int j = 0; j < GlobalData.ServicesList.get(i).getSub_services().size(); j++) {
                    if(GlobalData.ServicesList.get(i).getSub_services().get(j).getIf_checked()){
                        subServiceApiBodies.add(new SubServiceApiBody(GlobalData.ServicesList.get(i).getSub_services().get(j).getId()));
                    }
                }
                servicesListApiBodies.add(new ServicesListApiBody(GlobalData.ServicesList.get(i).getId(),GlobalData.ServicesList.get(i).getPrice(),
                        subServiceApiBodies));
            }
        }
        // The chosen services are serialized by Gson into one JSON array string and sent as a
        // single text part.
        String json = new Gson().toJson(servicesListApiBodies);
        RequestBody services=RequestBody.create(MediaType.parse("text/plain"), json);

        // Shown here and dismissed at the start of both onResponse and onFailure, so every reply
        // closes it.
        helperMethods.ShowProgressDialog(getString(R.string.service_adding_please_wait));
        // A new Retrofit client is built on each submit from GlobalData.ApiBaseUrl.
        retrofitInterface = new RetrofitApiClient(GlobalData.ApiBaseUrl)
                .getRetrofit()
                .create(RetrofitInterface.class);
        // The reply is shown on the activity held here, which this fragment may have left by then
        final Activity activity = getActivity();
        // The arguments are passed by position, so their order must match the parameter order of
        // UPDATE_PROVIDER_NATIONALID_API_CALL.
        retrofit2.Call<ResponseBody> call = retrofitInterface.UPDATE_PROVIDER_NATIONALID_API_CALL(provider_id,national_id,account_name,account_number,
                bank_name,provider_description,professional_card,services,authorization,lang_id);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, where the toasts and the finish call run.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                helperMethods.DismissProgressDialog();
                // isSuccessful is true only for HTTP status codes 200 to 299. Any other status
                // goes to the else branch below.
                if (response.isSuccessful()) {
                    if (response.body() != null){
                        try {
                            // string() reads the whole body once and can throw IOException, which
                            // is caught below.
                            JSONObject jsonObject=new JSONObject(response.body().string());
                            // getBoolean throws JSONException if "status" is missing or is not a
                            // boolean.
                            if(jsonObject.getBoolean("status")){
                                // "data" holds a JSON object that is parsed a second time. Any
                                // missing key makes getString throw, which the catch blocks log
                                // and report.
                                String data=jsonObject.getString("data");
                                JSONObject obj=new JSONObject(data);
                                String msg=obj.getString("msg");

                                String account_status=obj.getString("account_status");
                                String provider_id=obj.getString("provider_id");
                                String first_name=obj.getString("first_name");
                                String last_name=obj.getString("last_name");
                                String email=obj.getString("email");
                                // The return value is discarded, but a missing "password" key
                                // still throws. The password saved below comes from shared
                                // preferences, not from this reply.
                                obj.getString("password");
                                String mobile=obj.getString("mobile");
                                String picture=obj.getString("picture");
                                String provider_description=obj.getString("provider_description");
                                String national_id=obj.getString("national_id");
                                String national_id_picture=obj.getString("national_id_picture");
                                String doc_upload_flag=obj.getString("doc_upload_flag");
                                String account_name=obj.getString("account_name");
                                String account_number=obj.getString("account_number");
                                String bank_name=obj.getString("bank_name");
                                // "services" is read as text and parsed into an array below. Each
                                // element and its "sub_services" value are turned back into text
                                // and parsed again.
                                String services=obj.getString("services");

                                ArrayList<ServicesHelper> servicesHelpers = new ArrayList<>();
                                JSONArray jsonArray1 = new JSONArray(services);
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject1 = new JSONObject(jsonArray1.get(i).toString());
                                    final String service_id = jsonObject1.getString("service_id");
                                    final String service_price = jsonObject1.getString("price");
                                    final String service_name = jsonObject1.getString("service_name");
                                    String scondary_services = jsonObject1.getString("sub_services");

                                    ArrayList<SubServicesHelper> subServicesHelpers = new ArrayList<>();
                                    JSONArray jsonArray2 = new JSONArray(scondary_services);
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        JSONObject jsonObject2 = new JSONObject(jsonArray2.get(j).toString());
                                        String sub_service_id = jsonObject2.getString("sub_service_id");
                                        String sub_service_name = jsonObject2.getString("sub_service_name");
                                        // Only the id and name of each sub-service are kept from
                                        // the reply.
                                        subServicesHelpers.add(new SubServicesHelper(sub_service_id, sub_service_name));
                                    }
                                    servicesHelpers.add(new ServicesHelper(service_id, service_price, service_name, subServicesHelpers));
                                }
                                // Overwrites the stored provider profile with the server's values,
                                // including the saved services list.
                                sharedPreferences.setProviderDetails(account_status,provider_id,first_name,last_name,email,sharedPreferences.getPassword(),
                                        mobile,picture,provider_description,national_id,national_id_picture,doc_upload_flag,
                                        account_name,account_number,bank_name,servicesHelpers);

                                // After the profile is saved, the server's "msg" is shown and the
                                // host activity is closed.
                                Toast.makeText(activity,msg,Toast.LENGTH_LONG).show();
                                activity.finish();
                            }
                            else {
                                // optString returns an empty string when "error" is absent, so the
                                // failure toast still shows with an empty detail.
                                String error=jsonObject.optString("error");
                                helperMethods.ShowCustomToast(activity.getString(R.string.service_adding_failed),error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // A successful reply with no body is only logged. The dialog is already
                        // closed and the activity stays open.
                        Log.d("body","Body Empty");
                    }
                }
                else {
                    // For a non-2xx status the body is not read, and a generic message is shown.
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong ), Toast.LENGTH_LONG).show();
                    Log.d("body","Not Successful");
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                // Reached when no HTTP reply was received at all, for example on a timeout or a
                // connection failure.
                helperMethods.DismissProgressDialog();
                t.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.your_network_connection_is_slow_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }
}
