package com.zalralin.chat.activity;

import com.zalralin.chat.base.BaseActivity;

/**
 * Writing a new post. Its content lies outside this code, so it shows the header alone.
 */
public class PostActiveActivity extends BaseActivity {
}
