/*
 * Groups a provider's service summary: total earning, total target and completed target as
 * strings, plus past, upcoming and cancelled lists of ServiceDetailsHelper entries. All values are
 * fixed by the constructor, and there are no setters.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import java.util.ArrayList;

public class MyServiceHelper {

    /**
     * These figures are strings, so any arithmetic, such as comparing completed_target with
     * total_target, needs parsing first and must handle non-numeric text.
     */
    String total_earning,total_target,completed_target;
    /**
     * The getters hand out these list references directly, so editing a returned list edits this
     * object's data.
     */
    ArrayList<ServiceDetailsHelper> past_services,upcoming_services,cancel_services;

    public MyServiceHelper(String total_earning, String total_target, String completed_target, ArrayList<ServiceDetailsHelper> past_services, ArrayList<ServiceDetailsHelper> upcoming_services, ArrayList<ServiceDetailsHelper> cancel_services) {
        this.total_earning = total_earning;
        this.total_target = total_target;
        this.completed_target = completed_target;
        this.past_services = past_services;
        this.upcoming_services = upcoming_services;
        this.cancel_services = cancel_services;
    }

    public String getTotal_earning() {
        return total_earning;
    }

    public String getTotal_target() {
        return total_target;
    }

    public String getCompleted_target() {
        return completed_target;
    }

    public ArrayList<ServiceDetailsHelper> getPast_services() {
        return past_services;
    }

    public ArrayList<ServiceDetailsHelper> getUpcoming_services() {
        return upcoming_services;
    }

    public ArrayList<ServiceDetailsHelper> getCancel_services() {
        return cancel_services;
    }
}
