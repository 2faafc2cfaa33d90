/*
 * Publishes the application through a static field set in onCreate, so code without a Context can
 * reach it. It also caches the signed-in user.
 */
package com.zalralin.chat.base;

import android.app.Application;

import com.zalralin.chat.bean.ChatUserInfo;
import com.zalralin.chat.helper.LocalStore;

/**
 * The application. It keeps the signed-in user, read from LocalStore on first use.
 */
public class AppManager extends Application {

    private static AppManager sInstance;

    private ChatUserInfo mUserInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static AppManager getInstance() {
        // Null until the application's onCreate has run.
        return sInstance;
    }

    public ChatUserInfo getUserInfo() {
        // Read from LocalStore once and then cached; nothing in this class clears mUserInfo, so
        // later writes to the store are not seen. LocalStore never returns null, so neither does
        // this.
        if (mUserInfo == null) {
            mUserInfo = LocalStore.getUserInfo(this);
        }
        return mUserInfo;
    }
}
