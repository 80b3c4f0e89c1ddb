/*
 * Holds one review entry: task and user ids, date, service type, amount, the user's picture and
 * name, and the rating. All are strings set in the constructor.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

public class ReviewsRatingsHelper {

    private String task_id,user_id,date,service_type,amount,user_picture,user_name,rating;

    /**
     * All eight parameters are strings, so a swapped pair compiles silently. Keep the order
     * task_id, user_id, date, service_type, amount, user_picture, user_name, rating.
     */
    public ReviewsRatingsHelper(String task_id, String user_id, String date,String service_type, String amount, String user_picture, String user_name, String rating)
    {
        this.task_id = task_id;
        this.user_id = user_id;
        this.date = date;
        this.service_type = service_type;
        this.amount = amount;
        this.user_picture = user_picture;
        this.user_name = user_name;
        this.rating = rating;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getDate() {
        return date;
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

    public String getRating() {
        return rating;
    }
}
