/*
 * Represents one service with its id, price, name and a list of SubServicesHelper sub-services. It
 * can be built empty for Jackson, which skips unknown JSON properties.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicesHelper {

    private String service_id;

    private String price;

    private String service_name;

    private ArrayList<SubServicesHelper> sub_services;

    /**
     * Leaves every field null, including sub_services, so code that loops over getSub_services on
     * such an instance must check for null first.
     */
    public ServicesHelper()
    {

    }

    public ServicesHelper(String service_id, String price, String service_name, ArrayList<SubServicesHelper> sub_services) {
        this.service_id = service_id;
        this.price = price;
        this.service_name = service_name;
        this.sub_services = sub_services;
    }

    public String getService_id() {
        return service_id;
    }

    public String getPrice() {
        return price;
    }

    public String getService_name() {
        return service_name;
    }

    public ArrayList<SubServicesHelper> getSub_services() {
        return sub_services;
    }
}
