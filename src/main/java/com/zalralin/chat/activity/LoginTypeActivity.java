package com.zalralin.chat.activity;

import com.zalralin.chat.base.BaseActivity;

/**
 * The sign-in screen, opened at launch when nobody is signed in. Its content lies outside this code, so it shows the header alone.
 */
public class LoginTypeActivity extends BaseActivity {
}
