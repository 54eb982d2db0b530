package com.welnotro.web.easyrepost.bean;

/**
 * Gson bean for one "node" object of a post.
 */
public class Node_ {
}
