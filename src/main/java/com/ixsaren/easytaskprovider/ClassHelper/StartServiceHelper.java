/*
 * Holds one task record as thirty String values: the task and its status, its location, payment
 * and timing, the before and after images and comments, the customer's contact details, and the
 * fare breakdown. The single constructor sets every value once, and a matching getter reads each
 * one back. There are no setters, so changing a value means building a new object. Nothing is
 * parsed or checked here, so numbers, coordinates and times arrive and leave as text in whatever
 * form the caller supplied.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

/**
 * Instances cannot change after construction because every field is private and only getters are
 * exposed. A null passed to the constructor is stored and returned as null.
 */
public class StartServiceHelper {
    private String provider_id;
    private String account_status;
    private String task_id;
    private String task_no;
    private String service_id;
    private String task_status;
    private String address;
    /**
     * Latitude and longtitude are kept as text. Any code that plots or measures with them must
     * parse them itself and handle a null or non-numeric value.
     */
    private String latitude;
    private String longtitude;
    private String payment_type;
    private String task_type;
    /**
     * The started, completed and schedule times are plain strings with no format enforced here, so
     * comparisons and date arithmetic are left to the caller.
     */
    private String started_time;
    private String completed_time;
    private String schedule_date;
    private String promo_code;
    private String total_hours;
    private String post_image;
    private String pre_image;
    private String post_comments;
    private String pre_comments;
    private String user_id;
    private String name;
    private String email;
    private String mobile;
    private String picture;
    private String review;
    /**
     * The fare fields and total_amount are independent strings. This class does not compute
     * total_amount from tax_fare, hourly_fare and discount, so they can disagree if the source
     * data does.
     */
    private String tax_fare;
    private String hourly_fare;
    private String discount;
    private String total_amount;

    /**
     * All thirty parameters are positional Strings, so swapping two arguments still compiles and
     * silently stores values behind the wrong getters. Keep every call's argument order matched to
     * this parameter list.
     */
    public StartServiceHelper(String provider_id, String account_status, String task_id,
                              String task_no, String service_id, String task_status,
                              String address, String latitude, String longtitude, String payment_type,
                              String task_type, String started_time, String completed_time,
                              String schedule_date, String promo_code, String total_hours,
                              String post_image, String pre_image, String post_comments,
                              String pre_comments, String user_id, String name,
                              String email, String mobile, String picture,
                              String review, String tax_fare, String hourly_fare, String discount,
                              String total_amount) {
        this.provider_id=provider_id;
        this.account_status=account_status;
        this.task_id=task_id;
        this.task_no=task_no;
        this.service_id=service_id;
        this.task_status=task_status;
        this.address=address;
        this.latitude=latitude;
        this.longtitude=longtitude;
        this.payment_type=payment_type;
        this.task_type=task_type;
        this.started_time=started_time;
        this.completed_time=completed_time;
        this.schedule_date=schedule_date;
        this.promo_code=promo_code;
        this.total_hours=total_hours;
        this.post_image=post_image;
        this.pre_image=pre_image;
        this.post_comments=post_comments;
        this.pre_comments=pre_comments;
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

    public String getProvider_id() {
        return provider_id;
    }

    public String getAccount_status() {
        return account_status;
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

    public String getStarted_time() {
        return started_time;
    }

    public String getCompleted_time() {
        return completed_time;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public String getTotal_hours() {
        return total_hours;
    }

    public String getPost_image() {
        return post_image;
    }

    public String getPre_image() {
        return pre_image;
    }

    public String getPost_comments() {
        return post_comments;
    }

    public String getPre_comments() {
        return pre_comments;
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
