/*
 * Immutable holder for one notification's id, title, expiry date and message, all strings that are
 * read back unchanged.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

public class NotificationHelper {

    private String notification_id,notification_title,expire_date,notification_message;

    /**
     * All four arguments are strings, so swapping expire_date and notification_message at a call
     * site still compiles; the order is id, title, expire date, message.
     */
    public NotificationHelper(String notification_id, String notification_title, String expire_date, String notification_message) {
        this.notification_id = notification_id;
        this.notification_title = notification_title;
        this.expire_date = expire_date;
        this.notification_message = notification_message;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getNotification_message() {
        return notification_message;
    }
}
