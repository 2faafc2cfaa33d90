package com.zalralin.chat.activity;

import com.zalralin.chat.base.BaseActivity;

/**
 * The main screen after launch for a signed-in user. Its content lies outside this code, so it shows the header alone.
 */
public class MainActivity extends BaseActivity {
}
