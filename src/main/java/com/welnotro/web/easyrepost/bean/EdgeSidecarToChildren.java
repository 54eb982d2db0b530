package com.welnotro.web.easyrepost.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson bean for the "edge_sidecar_to_children" object, holding the edges of a post's images.
 */
public class EdgeSidecarToChildren {

    @SerializedName("edges")
    @Expose
    private List<Edge_> edges;

    /**
     * Null when the JSON has no "edges" key.
     */
    public List<Edge_> getEdges() {
        return edges;
    }

}
