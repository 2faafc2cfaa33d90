package com.zalralin.chat.activity;

import com.zalralin.chat.base.BaseActivity;

/**
 * Reporting the user named by the actor_id extra. Its content lies outside this code, so it shows the header alone.
 */
public class ReportActivity extends BaseActivity {
}
