package com.zalralin.chat.activity;

/**
 * The profile screen that UserInfoActivity.startUserActivity opens: the same profile, read from
 * the actor_id extra.
 */
public class ActorInfoOneActivity extends UserInfoActivity {
}
