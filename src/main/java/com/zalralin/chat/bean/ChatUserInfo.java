/*
 * Parsed from the JSON that LocalStore keeps; a fresh instance has t_id, t_sex and t_role all 0.
 */
package com.zalralin.chat.bean;

/**
 * The signed-in user. A t_id of 0 means nobody is signed in.
 */
public class ChatUserInfo {
    public int t_id;
    /**
     * 0 female, 1 male, 2 not chosen yet.
     */
    public int t_sex;
    public int t_role;
}
