/*
 * One ad, filled from JSON by field name.
 */
package com.zalralin.chat.bean;

public class AdBean {
    /**
     * The ad's image.
     */
    public String t_ad_table_url;
    /**
     * The page the ad leads to.
     */
    public String t_ad_table_target;
}
