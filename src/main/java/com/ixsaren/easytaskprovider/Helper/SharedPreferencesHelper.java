/*
 * Keeps the provider's session, profile, task timing and language choice in one private
 * SharedPreferences file, with one key per value. Every setter writes through this instance's
 * editor and calls apply(), so the in-memory value changes at once and the disk write happens in
 * the background. Getters read the same key back with a fixed default, which is the empty string
 * for most values. Two lists are stored as JSON text made by a lazily created Jackson ObjectMapper
 * and parsed back into ArrayLists when read. The constructor opens both the file and the editor,
 * so it must run before any getter or setter.
 */
package com.ixsaren.easytaskprovider.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsaren.easytaskprovider.ClassHelper.OnServiceDetails;
import com.ixsaren.easytaskprovider.ClassHelper.ServicesHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class SharedPreferencesHelper {
    private Context mContext;
    /**
     * Static, so each new instance reassigns it; every instance opens the same file name in
     * private mode, so all of them read the same store.
     */
    private static SharedPreferences pref;
    /**
     * One editor per instance, reused by every setter below; each setter ends its own put with
     * apply().
     */
    private SharedPreferences.Editor pref_editor;
    private String PREF_NAME = "EasyTaskProvider";
    private ObjectMapper mapper;

    public SharedPreferencesHelper(Context context) {
        this.mContext = context;
        pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref_editor = pref.edit();
    }

    /**
     * Builds the mapper on first use and reuses it for every JSON write and read of this instance.
     */
    public ObjectMapper getMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        return mapper;
    }

    public void setAuthentication(String auth) {
        pref_editor.putString("authentication",auth).apply();
    }
    public String getAuthentication() {
        return pref.getString("authentication","");
    }

    /*Provider Status*/
    public void setIsProviderStatus(boolean IsProviderStatus) {
        pref_editor.putBoolean("providerstatus",IsProviderStatus).apply();
    }
    public boolean getIsProviderStatus() {
        return pref.getBoolean("providerstatus",false);
    }

    /*Provider Sign In*/
    public void setIsProviderSignIn(boolean IsProviderSignIn) {
        pref_editor.putBoolean("IsProviderSignIn",IsProviderSignIn).apply();
    }
    public boolean getIsProviderSignIn() {
        return pref.getBoolean("IsProviderSignIn",false);
    }

    public void setLastSigninProviderID(String providerid) {
        pref_editor.putString("lastsigninproviderid",providerid).apply();
    }
    public String getLastSigninProviderID() {
        return pref.getString("lastsigninproviderid","");
    }

    /*Provider Details*/
    public void setProviderDetails(String account_status, String provider_id, String first_name, String last_name, String email,String password,
                                   String mobile, String picture, String provider_description, String national_id, String national_id_picture,
                                   String doc_upload_flag, String account_name, String account_number, String bank_name, ArrayList<ServicesHelper> servicesArraylist) {
        // All sixteen puts share one chain and one apply(), so they are saved together.
        // writeValueAsString runs before the last put, so if it throws, apply() is skipped and the
        // earlier puts stay pending in the shared editor until some later apply() on it.
        try {
            pref_editor.putString("account_status",account_status)
                    .putString("provider_id",provider_id)
                    .putString("first_name",first_name)
                    .putString("last_name",last_name)
                    .putString("email",email)
                    .putString("password",password)
                    .putString("mobile",mobile)
                    .putString("picture",picture)
                    .putString("provider_description",provider_description)
                    .putString("national_id",national_id)
                    .putString("national_id_picture",national_id_picture)
                    .putString("doc_upload_flag",doc_upload_flag)
                    .putString("account_name",account_name)
                    .putString("account_number",account_number)
                    .putString("bank_name",bank_name)
                    .putString("servicesarraylist",getMapper().writeValueAsString(servicesArraylist))
                    .apply();
        } catch (IOException e) {
            // The failure is only printed; the caller gets no signal that nothing was saved.
            e.printStackTrace();
        }
    }
    public String getAccountStatus() {
        return pref.getString("account_status","");
    }
    public String getProviderId() {
        return pref.getString("provider_id","");
    }
    public String getFirstName() {
        return pref.getString("first_name","");
    }
    public String getLastName() {
        return pref.getString("last_name","");
    }
    public String getEmail() {
        return pref.getString("email","");
    }
    public String getPassword() {
        return pref.getString("password","");
    }
    public String getMobile() {
        return pref.getString("mobile","");
    }
    public String getPicture() {
        return pref.getString("picture","");
    }
    public String getProviderDescription() {
        return pref.getString("provider_description","");
    }
    public String getNationalId() {
        return pref.getString("national_id","");
    }
    public String getNationalIdPicture() {
        return pref.getString("national_id_picture","");
    }
    public String getDocUploadFlag() {
        return pref.getString("doc_upload_flag","");
    }
    public String getAccountName() {
        return pref.getString("account_name","");
    }
    public String getAccountNumber() {
        return pref.getString("account_number","");
    }
    public String getBankName() {
        return pref.getString("bank_name","");
    }
    public ArrayList<ServicesHelper> getServicesArraylist() {
        // A null default separates "never stored" from stored JSON; in that case the empty list
        // made below is returned.
        String json = pref.getString("servicesarraylist",null);
        ArrayList<ServicesHelper> services = new ArrayList<>();
        if(json != null){
            try {
                // Due to erasure, Jackson needs the element type spelled out to build
                // ServicesHelper objects rather than generic maps; if parsing fails, the empty
                // list stays the result.
                services = getMapper().readValue(json, getMapper().getTypeFactory().
                        constructCollectionType(ArrayList.class, ServicesHelper.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return services;
    }

    public void setOngoingTaskId(String ongoingTaskId) {
        pref_editor.putString("ongoingtaskid",ongoingTaskId).apply();
    }
    public String getOngoingTaskId() {
        return pref.getString("ongoingtaskid","");
    }

    /**
     * Times are kept as strings; callers do any numeric conversion on their side.
     */
    public void setStartTaskMilliseconds(String taskMilliSec) {
        pref_editor.putString("starttaskmilliseconds",taskMilliSec).apply();
    }
    public String getStartTaskMilliseconds() {
        return pref.getString("starttaskmilliseconds","");
    }

    public void setEndTaskMilliseconds(String taskEndMilliSec) {
        pref_editor.putString("endtaskmilliseconds",taskEndMilliSec).apply();
    }
    public String getEndTaskMilliseconds() {
        return pref.getString("endtaskmilliseconds","");
    }

    public void setOnServiceDetails(ArrayList<OnServiceDetails> onServiceDetails) {
        try {
            // Stored as a JSON array under its own key, apart from the profile written in
            // setProviderDetails.
            pref_editor.putString("onservicedetails",getMapper().writeValueAsString(onServiceDetails))
                    .apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public ArrayList<OnServiceDetails> getOnServiceDetails() {
        String json = pref.getString("onservicedetails",null);
        ArrayList<OnServiceDetails> details = new ArrayList<>();
        if(json != null){
            try {
                // Same decoding as the services list: an absent key or a parse failure both yield
                // an empty list.
                details = getMapper().readValue(json, getMapper().getTypeFactory().
                        constructCollectionType(ArrayList.class, OnServiceDetails.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return details;
    }

    /*Languge Prefrence*/
    public void setLanguageCode(String LanguageCode) {
        pref_editor.putString("languagecode",LanguageCode).apply();
    }
    public String getLanguageCode() {
        // Falls back to "ar" when no language has been chosen.
        return pref.getString("languagecode","ar");
    }
}
