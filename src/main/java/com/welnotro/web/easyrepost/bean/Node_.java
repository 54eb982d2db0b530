package com.welnotro.web.easyrepost.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson bean for one "node" object of a post: one of its images.
 */
public class Node_ {

    @SerializedName("display_url")
    @Expose
    private String displayUrl;

    /**
     * Null when the node has no "display_url".
     */
    public String getDisplayUrl() {
        return displayUrl;
    }

}
