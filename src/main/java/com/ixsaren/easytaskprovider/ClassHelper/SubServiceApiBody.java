/*
 * Wraps a single sub-service id, set at construction and read back through its getter.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

public class SubServiceApiBody {
    private String sub_service_id;

    public SubServiceApiBody(String sub_service_id){
        this.sub_service_id=sub_service_id;
    }

    public String getSub_service_id() {
        return sub_service_id;
    }
}
