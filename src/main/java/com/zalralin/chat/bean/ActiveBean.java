/*
 * Post shape parsed from JSON by field name; T is the file type, ActiveFileBean in ActiveAdapter.
 */
package com.zalralin.chat.bean;

import java.util.List;

/**
 * One post, with the files (pictures) attached to it.
 */
public class ActiveBean<T> {
    public String t_content;
    public String t_create_time;
    public List<T> files;
}
