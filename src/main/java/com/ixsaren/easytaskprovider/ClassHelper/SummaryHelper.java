/*
 * Bundles a provider's dashboard figures: name and picture, targets, earnings, service counts,
 * revenue totals for several periods, scheduled-service figures, and two lists of revenue and
 * scheduled-service entries. The constructor fixes all values and only getters expose them. The
 * numeric figures stay as strings for the caller to parse.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import java.util.ArrayList;

public class SummaryHelper {
    private String provider_name;
    private String provider_picture;
    private String total_target;
    private String completed_target;
    private String total_earning;
    private String total_service;
    private String approved_service;
    private String rejected_service;
    /**
     * The revenue figures for the total, last year and last week are separate strings, and none is
     * derived from another here.
     */
    private String total_revenue;
    private String last_year_revenue;
    private String last_week_revenue;
    private String schedule_earning;
    private String current_month_schedule_services;
    private String current_week_schedule_services;
    /**
     * Either list may be null if the caller passes null, because nothing here substitutes an empty
     * list.
     */
    private ArrayList<Revenue_service> revenue_services;
    private ArrayList<Schedule_service> schedule_services;

    /**
     * The two list parameters are raw ArrayList, so element types are not checked at construction.
     * Callers must pass lists of Revenue_service and Schedule_service; a wrong element type only
     * surfaces as a ClassCastException when an element from a typed getter is used.
     */
    public SummaryHelper(String provider_name, String provider_picture, String total_target,
                         String completed_target, String total_earning, String total_service,
                         String approved_service, String rejected_service, String total_revenue,
                         String last_year_revenue, String last_week_revenue, String schedule_earning,
                         String current_month_schedule_services, String current_week_schedule_services,
                         ArrayList revenue_services, ArrayList schedule_services) {
        this.provider_name=provider_name;
        this.provider_picture=provider_picture;
        this.total_target=total_target;
        this.completed_target=completed_target;
        this.total_earning=total_earning;
        this.total_service=total_service;
        this.approved_service=approved_service;
        this.rejected_service=rejected_service;
        this.total_revenue=total_revenue;
        this.last_year_revenue=last_year_revenue;
        this.last_week_revenue=last_week_revenue;
        this.schedule_earning=schedule_earning;
        this.current_month_schedule_services=current_month_schedule_services;
        this.current_week_schedule_services=current_week_schedule_services;
        // The lists are stored by reference, not copied. The getters return the same lists the
        // caller passed, so changes made through either side are seen by both.
        this.revenue_services=revenue_services;
        this.schedule_services=schedule_services;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public String getProvider_picture() {
        return provider_picture;
    }

    public String getTotal_target() {
        return total_target;
    }

    public String getCompleted_target() {
        return completed_target;
    }

    public String getTotal_earning() {
        return total_earning;
    }

    public String getTotal_service() {
        return total_service;
    }

    public String getApproved_service() {
        return approved_service;
    }

    public String getRejected_service() {
        return rejected_service;
    }

    public String getTotal_revenue() {
        return total_revenue;
    }

    public String getLast_year_revenue() {
        return last_year_revenue;
    }

    public String getLast_week_revenue() {
        return last_week_revenue;
    }

    public String getSchedule_earning() {
        return schedule_earning;
    }

    public String getCurrent_month_schedule_services() {
        return current_month_schedule_services;
    }

    public String getCurrent_week_schedule_services() {
        return current_week_schedule_services;
    }

    public ArrayList<Revenue_service> getRevenue_services() {
        return revenue_services;
    }

    public ArrayList<Schedule_service> getSchedule_services() {
        return schedule_services;
    }
}
