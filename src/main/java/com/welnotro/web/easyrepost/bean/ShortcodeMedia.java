package com.welnotro.web.easyrepost.bean;

/**
 * Gson bean for the "shortcode_media" object: the post itself.
 */
public class ShortcodeMedia {
}
