/*
 * Holds one service row: id, name, image reference, price and SubServicesHelper sub-services, plus
 * two flags that record whether the row is expanded and whether it is checked.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import java.util.ArrayList;

public class ServicesListHelper {

    /**
     * Only the constructor sets these flags, and there are no setters, so toggling expand or check
     * means building a new instance with the other fields copied over.
     */
    private boolean if_expand,if_checked;

    private String id,service_name,service_image,price;

    private ArrayList<SubServicesHelper> sub_services;

    public ServicesListHelper(boolean if_expand, boolean if_checked, String id,
                              String service_name, String service_image, String price,
                              ArrayList<SubServicesHelper> sub_services) {
        this.if_expand = if_expand;
        this.if_checked = if_checked;
        this.id = id;
        this.service_name = service_name;
        this.service_image = service_image;
        this.price = price;
        this.sub_services = sub_services;
    }

    public boolean getIf_expand() {
        return if_expand;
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

    public String getPrice() {
        return price;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this row.
     */
    public ArrayList<SubServicesHelper> getSub_services() {
        return sub_services;
    }
}
