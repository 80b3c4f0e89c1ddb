/*
 * Pairs a month label with that month's total service count, both strings; the count is read
 * through gettotal_services, lower case after get.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

public class Schedule_service {

    private String month,total_services;

    public Schedule_service(String month, String total_services) {
        this.month = month;
        this.total_services = total_services;
    }

    public String getMonth() {
        return month;
    }

    public String gettotal_services() {
        return total_services;
    }
}
