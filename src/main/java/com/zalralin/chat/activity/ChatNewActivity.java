/*
 * Opens a screen for one user from an id, nickname and picture carried as intent extras. When the
 * base class has set up its content, the nickname becomes the header title.
 */
package com.zalralin.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.zalralin.chat.base.BaseActivity;

/**
 * The chat with one user, titled with their nickname. The conversation itself runs on the IM
 * service, which is not part of this code.
 */
public class ChatNewActivity extends BaseActivity {

    @Override
    protected void onContentAdded() {
        // BaseActivity.onTitleChanged passes this on to the header's title view.
        setTitle(getIntent().getStringExtra("nick_name"));
    }

    /**
     * Keeps the extra keys in one place. otherId goes under actor_id.
     */
    public static void startChatActivity(Context context, int otherId, String nickName, String handImg) {
        Intent intent = new Intent(context, ChatNewActivity.class);
        intent.putExtra("actor_id", otherId);
        intent.putExtra("nick_name", nickName);
        intent.putExtra("head_img", handImg);
        context.startActivity(intent);
    }
}
