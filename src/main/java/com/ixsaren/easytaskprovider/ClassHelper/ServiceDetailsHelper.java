/*
 * Holds the details of one service task as thirteen strings fixed at construction. Each entry in
 * MyServiceHelper's past, upcoming and cancelled lists is one of these.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

public class ServiceDetailsHelper {

    /**
     * date and schedule_date are separate values; the constructor takes date before schedule_date,
     * and each has its own getter.
     */
    private String task_id,task_type,date,schedule_date,service_type,amount,user_picture,user_name,user_mobile,rating,payment_type,service_location,comments;

    /**
     * Thirteen string parameters leave no type checking between them. Reordering arguments at a
     * call site still compiles but shifts values into the wrong fields, so keep the order exactly
     * as in this signature.
     */
    public ServiceDetailsHelper(String task_id, String task_type, String date, String schedule_date, String service_type, String amount, String user_picture, String user_name, String user_mobile, String rating, String payment_type, String service_location, String comments) {
        this.task_id = task_id;
        this.task_type = task_type;
        this.date = date;
        this.schedule_date = schedule_date;
        this.service_type = service_type;
        this.amount = amount;
        this.user_picture = user_picture;
        this.user_name = user_name;
        this.user_mobile = user_mobile;
        this.rating = rating;
        this.payment_type = payment_type;
        this.service_location = service_location;
        this.comments = comments;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getDate() {
        return date;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public String getService_type() {
        return service_type;
    }

    public String getAmount() {
        return amount;
    }

    public String getUser_picture() {
        return user_picture;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getRating() {
        return rating;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getService_location() {
        return service_location;
    }

    public String getComments() {
        return comments;
    }
}
