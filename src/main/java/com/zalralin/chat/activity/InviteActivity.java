package com.zalralin.chat.activity;

import com.zalralin.chat.base.BaseActivity;

/**
 * Sharing an invitation, offered in a profile's menu to role-1 users. Its content lies outside this code, so it shows the header alone.
 */
public class InviteActivity extends BaseActivity {
}
