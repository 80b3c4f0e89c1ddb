/*
 * Pairs a service id and its price with a list of SubServiceApiBody entries, all fixed at
 * construction.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import java.util.ArrayList;

public class ServicesListApiBody {

    private String service_id;
    /**
     * This price is named service_price, while ServicesHelper and ServicesListHelper use price; a
     * serializer that keys on field names, such as Gson by default, emits service_price.
     */
    private String service_price;
    private ArrayList<SubServiceApiBody> sub_services;

    public ServicesListApiBody(String service_id, String service_price, ArrayList<SubServiceApiBody> sub_services) {
        this.service_id = service_id;
        this.service_price = service_price;
        this.sub_services = sub_services;
    }

    public String getService_id() {
        return service_id;
    }

    public String getService_price() {
        return service_price;
    }

    public ArrayList<SubServiceApiBody> getSub_services() {
        return sub_services;
    }
}
