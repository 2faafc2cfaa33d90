/*
 * Every screen runs onCreate's fixed sequence: optional full-screen flag, the shared header
 * layout, the subclass's content inserted into content_fl, ButterKnife binding, the been_close
 * hook, then onContentAdded. Subclasses shape it by overriding getContentView, supportFullScreen,
 * beenShutDown and onContentAdded. They can use inflate, needHeader, setRightText and setTitle to
 * fill the header. A loading dialog is built on first use and dismissed in onDestroy, before
 * ButterKnife is unbound.
 */
package com.zalralin.chat.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralin.chat.qiyuan.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The base of every screen: a header (back, title, right_text, and the line under it) above the
 * content from getContentView(). The *_ViewBinding of the screen is bound once the content is in
 * place, then onContentAdded() runs.
 */
public class BaseActivity extends Activity {

    protected Context mContext;
    protected TextView mRightTv;
    protected View mHeadLineV;

    private View mHeadRl;
    private TextView mTitleTv;
    private FrameLayout mContentFl;
    private Unbinder mUnbinder;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // supportFullScreen is asked once, here, so changing its answer later has no effect on
        // this screen.
        if (supportFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_base_layout);
        mHeadRl = findViewById(R.id.head_rl);
        mTitleTv = findViewById(R.id.title_tv);
        mRightTv = findViewById(R.id.right_text);
        mHeadLineV = findViewById(R.id.head_line_v);
        mContentFl = findViewById(R.id.content_fl);
        findViewById(R.id.head_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getContentView is called exactly once, after the header fields are found. Views a
        // subclass binds with ButterKnife are still null inside it, because binding runs on the
        // next line.
        mContentFl.addView(getContentView());
        // Binding after addView lets the subclass's bound ids be found in its content as well as
        // in the header.
        mUnbinder = ButterKnife.bind(this);
        // The shutdown notice that SplashActivity shows on resume is carried by this extra.
        if (getIntent().getBooleanExtra("been_close", false)) {
            beenShutDown();
        }
        // Last step, so overrides can rely on bound views, the header and anything beenShutDown
        // set.
        onContentAdded();
    }

    /**
     * The screen's own content. Screens whose content lies outside this code show an empty one.
     */
    protected View getContentView() {
        return new View(this);
    }

    protected void onContentAdded() {
    }

    protected View inflate(int layoutId) {
        // content_fl is passed only for layout params. attachToRoot is false, so the view must
        // still be returned from getContentView or added by the caller.
        return getLayoutInflater().inflate(layoutId, mContentFl, false);
    }

    protected void needHeader(boolean need) {
        // The line under the header is hidden or shown together with the header.
        mHeadRl.setVisibility(need ? View.VISIBLE : View.GONE);
        mHeadLineV.setVisibility(need ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The check covers a call made before onCreate has found mTitleTv.
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    protected void setRightText(int resId) {
        // right_text starts out hidden in the layout, so setting text also makes it visible.
        mRightTv.setText(resId);
        mRightTv.setVisibility(View.VISIBLE);
    }

    protected boolean supportFullScreen() {
        return false;
    }

    /**
     * Runs when the screen is started with the been_close extra, before onContentAdded().
     */
    protected void beenShutDown() {
    }

    public void showLoadingDialog() {
        // Built on first use and then reused. Since it cannot be cancelled, back does not close
        // it, and each show needs a matching dismissLoadingDialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.DialogStyle_Dark_Background);
            mLoadingDialog.setContentView(new ProgressBar(this));
            mLoadingDialog.setCancelable(false);
        }
        // Skipped while the activity is finishing, and when the dialog is already up.
        if (!isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public int getUserSex() {
        // Goes through AppManager's cached user. With nobody signed in, this and getUserRole both
        // return 0.
        return AppManager.getInstance().getUserInfo().t_sex;
    }

    public int getUserRole() {
        return AppManager.getInstance().getUserInfo().t_role;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog's window does not outlive the activity.
        dismissLoadingDialog();
        mUnbinder.unbind();
        super.onDestroy();
    }
}
