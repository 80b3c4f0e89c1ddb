/*
 * Carries the before-service and after-service photo files for one task, each with its comment.
 * @JsonIgnoreProperties(ignoreUnknown = true) makes Jackson skip JSON properties that have no
 * matching member instead of failing.
 */
package com.ixsaren.easytaskprovider.ClassHelper;

import java.io.File;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OnServiceDetails {


    private File before_service_img;

    private String before_service_comment;

    private File after_service_img;

    private String after_service_comment;

    /**
     * Leaves all four fields null, and with no setters a caller gets null from every getter, so
     * any use of them needs a null check.
     */
    public OnServiceDetails()
    {

    }

    public OnServiceDetails(File before_service_img, String before_service_comment, File after_service_img, String after_service_comment) {
        this.before_service_img = before_service_img;
        this.before_service_comment = before_service_comment;
        this.after_service_img = after_service_img;
        this.after_service_comment = after_service_comment;
    }

    public File getBefore_service_img() {
        return before_service_img;
    }

    public String getBefore_service_comment() {
        return before_service_comment;
    }

    public File getAfter_service_img() {
        return after_service_img;
    }

    public String getAfter_service_comment() {
        return after_service_comment;
    }
}
