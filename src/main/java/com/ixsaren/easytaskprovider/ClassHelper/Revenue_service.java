/*
 * Pairs a month label with that month's total revenue, both kept as strings and fixed at
 * construction.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

public class Revenue_service {

    private String month,total_revenue;

    public Revenue_service(String month, String total_revenue) {
        this.month = month;
        this.total_revenue = total_revenue;
    }

    public String getMonth() {
        return month;
    }

    public String getTotal_revenue() {
        return total_revenue;
    }
}
