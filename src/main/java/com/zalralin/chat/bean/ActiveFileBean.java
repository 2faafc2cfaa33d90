/*
 * One file of a post; ActiveAdapter loads t_file_url of the first as the row's picture.
 */
package com.zalralin.chat.bean;

public class ActiveFileBean {
    public String t_file_url;
}
