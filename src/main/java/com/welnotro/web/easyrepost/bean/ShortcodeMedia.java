/*
 * Gson fills the fields by their @SerializedName keys. A key missing from the JSON leaves its
 * field at the default: null for the strings and the sidecar, and false for isVideo, so such a
 * post is treated as images only. @Expose has no effect with the plain new Gson() MainActivity
 * uses.
 */
package com.welnotro.web.easyrepost.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson bean for the "shortcode_media" object: the post itself.
 */
public class ShortcodeMedia {

    @SerializedName("shortcode")
    @Expose
    private String shortcode;
    @SerializedName("display_url")
    @Expose
    private String displayUrl;
    @SerializedName("is_video")
    @Expose
    private boolean isVideo;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    @SerializedName("edge_sidecar_to_children")
    @Expose
    private EdgeSidecarToChildren edgeSidecarToChildren;

    public String getShortcode() {
        return shortcode;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public boolean getIsVideo() {
        return isVideo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public EdgeSidecarToChildren getEdgeSidecarToChildren() {
        return edgeSidecarToChildren;
    }

}
