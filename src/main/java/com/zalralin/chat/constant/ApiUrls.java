/*
 * Relative paths passed to ApiRequest. Having no scheme, each is resolved against
 * AppConfig.hostAddress and gets the signed-in user's id added as userId.
 */
package com.zalralin.chat.constant;

/**
 * Paths of the app's server, relative to AppConfig.hostAddress.
 */
public class ApiUrls {
    public static final String THIRD_KEYS = "app/thirdKeys.html";
    public static final String NEW_VERSION = "app/newVersion.html";
    public static final String AD_LIST = "app/adList.html";
    public static final String SET_READ = "app/setRead.html";
    public static final String MESSAGE_LIST = "app/messageList.html";
    public static final String DELETE_ALL = "app/deleteAllMessage.html";
    public static final String ACTOR_INFO = "app/actorInfo.html";
    /**
     * FOLLOW, BLOCK and VIDEO_CALL are posted by FollowUserCallback, BlockUserCallback and
     * VideoCallStarter.
     */
    public static final String FOLLOW = "app/follow.html";
    public static final String BLOCK = "app/block.html";
    public static final String VIDEO_CALL = "app/videoCall.html";
    public static final String SELF_ACTIVE_LIST = "app/selfActiveList.html";
}
