/*
 * Static settings read while requests are built; hostAddress must be set before any relative path
 * is requested.
 */
package com.zalralin.chat.constant;

/**
 * Set by the launch screen's host lookup.
 */
public class AppConfig {
    /**
     * The base URL of the app's server, ending in "/"; ApiUrls are relative to it.
     */
    public static String hostAddress;
    public static String socketIp;
}
