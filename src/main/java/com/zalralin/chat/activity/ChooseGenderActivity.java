package com.zalralin.chat.activity;

import com.zalralin.chat.base.BaseActivity;

/**
 * Where a signed-in user who has not chosen a sex yet (t_sex 2) chooses one. Its content lies outside this code, so it shows the header alone.
 */
public class ChooseGenderActivity extends BaseActivity {
}
