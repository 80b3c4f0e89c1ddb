/*
 * Holds one row of a task list as twenty-four String values: the task's identity and status, its
 * service, location, payment and task type, schedule and timing marks, the customer's contact
 * details and the fare breakdown. The constructor is the only way to set them and each has a plain
 * getter, so an instance never changes after it is built. No value is parsed or validated here.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

public class TaskListHelper {
    private String task_id;
    private String task_no;
    private String service_id;
    private String service_name;
    private String task_status;
    private String address;
    /**
     * Coordinates are kept as text and must be parsed by whoever uses them.
     */
    private String latitude;
    private String longtitude;
    private String payment_type;
    private String task_type;
    private String schedule_date;
    /**
     * time_to_respnse, otp_verified_time and task_completed_time are unformatted strings. Ordering
     * them or computing durations between them is left to the caller.
     */
    private String time_to_respnse;
    private String otp_verified_time;
    private String task_completed_time;
    private String user_id;
    private String name;
    private String email;
    private String mobile;
    private String picture;
    private String review;
    /**
     * total_amount is stored as given and is not recomputed from tax_fare, hourly_fare and
     * discount.
     */
    private String tax_fare;
    private String hourly_fare;
    private String discount;
    private String total_amount;

    /**
     * All twenty-four parameters are positional Strings, so the argument order must match exactly.
     * A swapped pair still compiles and lands in the wrong field without any error.
     */
    public TaskListHelper(String task_id, String task_no, String service_id, String service_name,
                          String task_status, String address, String latitude, String longtitude,
                          String payment_type, String task_type, String schedule_date,
                          String time_to_respnse, String otp_verified_time, String task_completed_time,
                          String user_id, String name, String email, String mobile, String picture,
                          String review, String tax_fare, String hourly_fare, String discount,
                          String total_amount) {
        // Null arguments are kept as null, and no defaults are applied.
        this.task_id=task_id;
        this.task_no=task_no;
        this.service_id=service_id;
        this.service_name=service_name;
        this.task_status=task_status;
        this.address=address;
        this.latitude=latitude;
        this.longtitude=longtitude;
        this.payment_type=payment_type;
        this.task_type=task_type;
        this.schedule_date=schedule_date;
        this.time_to_respnse=time_to_respnse;
        this.otp_verified_time=otp_verified_time;
        this.task_completed_time=task_completed_time;
        this.user_id=user_id;
        this.name=name;
        this.email=email;
        this.mobile=mobile;
        this.picture=picture;
        this.review=review;
        this.tax_fare=tax_fare;
        this.hourly_fare=hourly_fare;
        this.discount=discount;
        this.total_amount=total_amount;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTask_no() {
        return task_no;
    }

    public String getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getTask_status() {
        return task_status;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public String getTime_to_respnse() {
        return time_to_respnse;
    }

    public String getOtp_verified_time() {
        return otp_verified_time;
    }

    public String getTask_completed_time() {
        return task_completed_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPicture() {
        return picture;
    }

    public String getReview() {
        return review;
    }

    public String getTax_fare() {
        return tax_fare;
    }

    public String getHourly_fare() {
        return hourly_fare;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotal_amount() {
        return total_amount;
    }
}
