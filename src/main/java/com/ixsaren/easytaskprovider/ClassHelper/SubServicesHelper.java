/*
 * Carries either a sub-service id and name or a service entry with a checked flag, id, name and
 * image, depending on which constructor is used. The fields of the other group stay null or false.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips unknown JSON properties instead of failing when this type is deserialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubServicesHelper {
    private String sub_service_id, sub_service_name;
    private boolean if_checked;
    private String id, service_name, service_image;

    /**
     * Leaves every String field null and if_checked false.
     */
    public SubServicesHelper(){

    }

    public SubServicesHelper(String sub_service_id,String sub_service_name){
        this.sub_service_id=sub_service_id;
        this.sub_service_name=sub_service_name;
    }

    public String getSub_service_id() {
        return sub_service_id;
    }

    public String getSub_service_name() {
        return sub_service_name;
    }

    public SubServicesHelper(boolean if_checked,String id,String service_name,String service_image){
        this.if_checked=if_checked;
        this.id=id;
        this.service_name=service_name;
        this.service_image=service_image;
    }

    public boolean getIf_checked() {
        return if_checked;
    }

    public String getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getService_image() {
        return service_image;
    }
}
