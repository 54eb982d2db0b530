/*
 * Gson binds the JSON key "node" to the single Node_ field, which this getter and setter read and
 * write.
 */
package com.welnotro.web.easyrepost.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Edge_ {

    @SerializedName("node")
    @Expose
    private Node_ node;

    public Node_ getNode() {
        return node;
    }

    public void setNode(Node_ node) {
        this.node = node;
    }

}
