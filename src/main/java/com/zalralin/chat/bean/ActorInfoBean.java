/*
 * Plain profile data filled from JSON by field name, so each field name must match the server's
 * key exactly for it to be set. Any key without a field is dropped.
 */
package com.zalralin.chat.bean;

/**
 * Another user's profile. The type arguments name the profile's covers, labels, charges and room.
 */
public class ActorInfoBean<A, B, C, D> {
    public String t_handImg;
    public String t_nickName;
    public int t_sex;
    public int t_role;
    /**
     * 0 online, anything else offline.
     */
    public int t_onLine;
    public String t_autograph;
    public int t_idcard;
    public int t_age;
    public String t_city;
    public int t_height;
    public int t_weight;
    public String t_constellation;
    public String t_vocation;
    /**
     * 1 when the signed-in user follows this one.
     */
    public int isFollow;
}
