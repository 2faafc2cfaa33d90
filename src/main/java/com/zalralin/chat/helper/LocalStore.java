/*
 * Static helpers over the private chat_store preferences. The user is stored as JSON and parsed
 * with fastjson on every read. The privacy flag, host JSON and key JSON are written with apply,
 * which returns before the write reaches disk.
 */
package com.zalralin.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.zalralin.chat.bean.ChatUserInfo;

/**
 * What the app keeps on the device, in one SharedPreferences file.
 */
public class LocalStore {

    /**
     * Public, so the test base can write the signed-in user into the same file directly.
     */
    public static final String FILE = "chat_store";
    /**
     * The signed-in user as JSON, written at sign-in.
     */
    public static final String USER_INFO = "user_info";
    private static final String PRIVACY_AGREED = "privacy_agreed";
    private static final String HOST = "host";
    private static final String THIRD_KEYS = "third_keys";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or one with t_id 0 when nobody is signed in.
     */
    public static ChatUserInfo getUserInfo(Context context) {
        String json = prefs(context).getString(USER_INFO, null);
        // A missing key skips parsing. If parsing yields null, the fallback below applies as well.
        ChatUserInfo userInfo = json == null ? null : JSON.parseObject(json, ChatUserInfo.class);
        // Never null, so callers such as BaseActivity.getUserSex read fields directly; with nobody
        // signed in, every field is 0.
        return userInfo != null ? userInfo : new ChatUserInfo();
    }

    public static boolean isPrivacyAgreed(Context context) {
        // false until agreePrivacy has run once on this device.
        return prefs(context).getBoolean(PRIVACY_AGREED, false);
    }

    public static void agreePrivacy(Context context) {
        prefs(context).edit().putBoolean(PRIVACY_AGREED, true).apply();
    }

    public static void saveHost(Context context, String hostJson) {
        // The JSON is stored as given, without parsing.
        prefs(context).edit().putString(HOST, hostJson).apply();
    }

    public static void saveThirdKeys(Context context, String keysJson) {
        prefs(context).edit().putString(THIRD_KEYS, keysJson).apply();
    }
}
