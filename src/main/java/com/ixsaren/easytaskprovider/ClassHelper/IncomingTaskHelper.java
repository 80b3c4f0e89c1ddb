/*
 * Holds one provider's incoming-task data: the provider id, the account status text and a list of
 * TaskListHelper tasks, all set once in the constructor.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import java.util.ArrayList;

public class IncomingTaskHelper {

    String provider_id;
    String account_status;
    ArrayList<TaskListHelper> task;

    public IncomingTaskHelper(String provider_id, String account_status, ArrayList<TaskListHelper> task) {
        this.provider_id = provider_id;
        this.account_status = account_status;
        this.task = task;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public String getAccount_status() {
        return account_status;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it also change this
     * object.
     */
    public ArrayList<TaskListHelper> getTask() {
        return task;
    }


}
