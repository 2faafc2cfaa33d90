/*
 * Drives the launch screen from first display to the next screen. onContentAdded reads the saved
 * user and sets up the WebView. The privacy check then gates the network chain, whose steps call
 * each other only from their success callbacks: host lookup fills AppConfig, then keys, update
 * check and ad list, and the last step hands over to startDownTimer. The loading dialog raised at
 * host lookup is dismissed only there. toIntent picks the next activity from the saved user unless
 * a shutdown or emulator flag is set, and each resume may also show a closed-account notice when
 * the launching intent asks for one.
 */
package com.zalralin.chat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zalralin.chat.base.BaseActivity;
import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.bean.AdBean;
import com.zalralin.chat.bean.ChatUserInfo;
import com.zalralin.chat.constant.ApiUrls;
import com.zalralin.chat.constant.AppConfig;
import com.zalralin.chat.helper.LocalStore;
import com.zalralin.chat.helper.UpdateChecker;
import com.zalralin.chat.net.HttpCallback;
import com.zalralin.chat.qiyuan.R;
import ip.locate.ApiRequest;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Launch screen. It runs a fixed chain: privacy consent, host lookup, third-party keys, update
 * check and ad list. Then it either shows a countdown over an ad or routes onward at once. Each
 * network step retries itself every 1000 ms until it succeeds or this screen is finishing, so the
 * chain never skips a step.
 */
public class SplashActivity extends BaseActivity {
    /**
     * When true, toIntent returns without starting any screen or finishing, so the launch screen
     * stays up.
     */
    private boolean mIsEmulator = false;
    /**
     * Set by beenShutDown; like mIsEmulator it makes toIntent do nothing, so a finished countdown
     * or a skip tap no longer leaves this screen.
     */
    private boolean mBeenShutDown = false;

    /**
     * Keeps the base handling and also records the shutdown, so routing onward is blocked from
     * then on.
     */
    @Override
    protected void beenShutDown() {
        super.beenShutDown();
        mBeenShutDown = true;
    }

    /**
     * Shows the ad target page; it is configured by initWeb, loaded in loadAd and torn down in
     * onDestroy.
     */
    private WebView mWebView;
    private ImageView ivAd;
    /**
     * Read once at start and never reloaded; toIntent routes by its t_id and t_sex.
     */
    private ChatUserInfo chatUserInfo;
    /**
     * Assigned only inside startDownTimer, after the timer has been started.
     */
    private TextView tvCountTime;
    /**
     * First entry of the ad list, or null when none came back; startDownTimer shows the ad only if
     * its image URL is non-empty.
     */
    private AdBean adBean;
    /**
     * Seconds of countdown. It sets the timer length (5 × 1000 = 5000 ms) and is then lowered on
     * each tick to drive the label, so it is never reset.
     */
    private byte countTime = 5;
    /**
     * Kept as a field so the skip label, the ad tap and onDestroy can all cancel it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_splash_layout);
    }

    @Override
    protected void onContentAdded() {
        mWebView = findViewById(R.id.web);
        ivAd = findViewById(R.id.ad_iv);

        chatUserInfo = LocalStore.getUserInfo(getApplicationContext());
        // initWeb must run before loadAd calls loadUrl, so that the client and settings apply to
        // the ad page.
        initWeb();
        needHeader(false);

        // No network step starts until consent is known.
        checkShowedPrivacy();
    }

    /**
     * Users who already agreed go straight to the host lookup; others must accept the dialog
     * first.
     */
    private void checkShowedPrivacy() {
        if (LocalStore.isPrivacyAgreed(this))
            getHostAddress();
        else
            showPrivacyDialog();
    }

    /**
     * Builds a consent dialog with two tappable titles in its text. Agreeing stores consent and
     * starts the chain, and declining finishes this screen.
     */
    private void showPrivacyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView on the window, so the custom layout replaces the one
        // AlertDialog installs when it is shown.
        alertDialog.show();
        // Back presses cannot dismiss it, so the dialog closes through its two buttons.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_privacy);
            window.setGravity(Gravity.CENTER);
            TextView tvContent = window.findViewById(R.id.tv_content);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            String str = getString(R.string.dialog_privacy_des1) + "\n\n"
                    + getString(R.string.dialog_privacy_des2) + "\n\n"
                    + getString(R.string.dialog_privacy_des3) + "\n\n"
                    + getString(R.string.dialog_privacy_des4) + "\n\n"
                    + getString(R.string.dialog_privacy_des5) + "\n\n"
                    + getString(R.string.dialog_privacy_des6) + "\n\n"
                    + getString(R.string.dialog_privacy_des7) + "\n\n";

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(str);

            // The text must contain 《, since indexOf returns -1 otherwise and setSpan would reject
            // the range. The span covers the length of 《隐私政策》, which is six characters counted
            // from the first bracket.
            int privacyStart = str.indexOf("《");
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
                    intent.putExtra("title", getString(R.string.agree_privacy, getString(com.tencent.imsdk.R.string.app_name)));
                    intent.putExtra("url", "https://www.app.example/secret/index.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Colors the link and drops the underline that super.updateDrawState applies.
                    ds.setColor(getResources().getColor(R.color.red_fe4f67));
                    ds.setUnderlineText(false);
                }
            }, privacyStart, privacyStart + "《隐私政策》".length(), 0);

            // The second span starts at the last 《 and uses the same six-character length; with
            // only one bracket in the text, both spans would cover the same words.
            int agreementStart = str.lastIndexOf("《");
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
                    intent.putExtra("title", getString(R.string.agree_detail, getString(com.tencent.imsdk.R.string.app_name)));
                    intent.putExtra("url", "https://www.app.example/secret/agree.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.red_fe4f67));
                    ds.setUnderlineText(false);
                }
            }, agreementStart, agreementStart + "《隐私政策》".length(), 0);

            tvContent.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            tvContent.setText(ssb, TextView.BufferType.SPANNABLE);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    // Declining closes the launch screen, so nothing further runs.
                    finish();
                }
            });
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is saved before the chain starts, so the next launch skips this
                    // dialog.
                    LocalStore.agreePrivacy(SplashActivity.this);
                    getHostAddress();
                    alertDialog.cancel();
                }
            });
        }
    }

    private void getHostAddress() {
        // This check is what ends the retry loop once the screen is finishing.
        if (isFinishing())
            return;
        // Called again on each retry; the dialog is dismissed only in startDownTimer.
        showLoadingDialog();
        // A network error or an empty body retries after 1 s until this screen is finishing. The
        // loading dialog stays up throughout.
        ApiRequest.get("https://www.app.example/appHost.html?v=3.2.9", null).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHostAddress();
                    }
                }, 1000);
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    parseHost(response);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getHostAddress();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Expects a JSON object. fastjson returns null for a missing key rather than throwing, so only
     * text that does not parse as an object reaches the catch and retries the lookup. The raw
     * response is stored whole, and the keys step starts only after both values are set.
     */
    private void parseHost(String response) {
        try {
            JSONObject jo = JSON.parseObject(response);
            AppConfig.hostAddress = jo.getString("hostAddress");
            AppConfig.socketIp = jo.getString("socketIp");
            LocalStore.saveHost(getApplicationContext(), response);
            loadThirdKeys();
        } catch (Exception e) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getHostAddress();
                }
            }, 1000);
        }
    }

    private void loadThirdKeys() {
        if (isFinishing())
            return;
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        ApiRequest.post(ApiUrls.THIRD_KEYS, params).execute(new HttpCallback<BaseResponse>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadThirdKeys();
                    }
                }, 1000);
            }

            @Override
            public void onResponse(BaseResponse response, int id) {
                // A reply that arrives after the screen began finishing is dropped, which ends the
                // chain.
                if (isFinishing())
                    return;
                // Success needs status 1 and a non-null payload; the payload is stored in its
                // string form before the update check runs.
                if (response != null && response.m_istatus == 1 && response.m_object != null) {
                    LocalStore.saveThirdKeys(mContext, response.m_object.toString());
                    // 校验并更新
                    checkUpdate();
                } else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadThirdKeys();
                        }
                    }, 1000);
            }
        });
    }

    /**
     * The chain resumes only when the checker calls onFinished; until then the ad step does not
     * run.
     */
    private void checkUpdate() {
        UpdateChecker updateChecker = new UpdateChecker(this, 1);
        updateChecker.check(new UpdateChecker.UpdateCallback() {
            @Override
            public void onFinished() {
                loadAd();
            }
        });
    }

    private void loadAd() {
        if (isFinishing())
            return;
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("page", "1");
        params.put("size", "10");
        // Asks for the first page of up to 10 ads of type 1; only the first entry is used.
        ApiRequest.post(ApiUrls.AD_LIST, params).execute(new HttpCallback<BaseResponse<List<AdBean>>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 1000);
            }

            @Override
            public void onResponse(BaseResponse<List<AdBean>> response, int id) {
                if (isFinishing())
                    return;
                if (response != null) {
                    if (response.m_istatus == 1) {
                        // A success with an empty list still starts the countdown, but adBean
                        // stays null, so startDownTimer routes onward at once. With an ad, its
                        // image goes into ivAd and its target starts loading in the WebView.
                        if (response.m_object != null && response.m_object.size() > 0) {
                            adBean = response.m_object.get(0);
                            Glide.with(SplashActivity.this).load(adBean.t_ad_table_url).into(ivAd);
                            mWebView.loadUrl(adBean.t_ad_table_target);
                        }
                        startDownTimer();
                        return;
                    }
                }
                // No answer or a refusal retries after 1 s, as the other steps do.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 1000);
            }
        });
    }

    private void startDownTimer() {
        // This is the last step of the chain, so the loading dialog from the host lookup ends here
        // in both branches.
        dismissLoadingDialog();
        if (adBean != null && !TextUtils.isEmpty(adBean.t_ad_table_url)) {
            // Back is ignored from here on, including after an ad tap, so the user leaves through
            // the skip label or back_iv.
            ignoreBack = true;
            // Hiding splash_fl uncovers the ad image.
            findViewById(R.id.splash_fl).setVisibility(View.GONE);
            // Runs countTime seconds with one-second ticks; each tick lowers countTime by one, so
            // the first tick shows 跳过4秒.
            countDownTimer = new CountDownTimer(countTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countTime--;
                    tvCountTime.setText("跳过" + countTime + "秒");
                }

                @Override
                public void onFinish() {
                    toIntent();
                }
            };
            // start() only queues the first tick, so tvCountTime below is assigned before any
            // onTick reads it.
            countDownTimer.start();

            tvCountTime = findViewById(R.id.time_tv);
            tvCountTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first stops onFinish from routing a second time.
                    countDownTimer.cancel();
                    toIntent();
                }
            });

            findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes without cancelling the timer; onDestroy cancels it once this screen
                    // is destroyed.
                    toIntent();
                }
            });

            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only targets starting with http or www stop the countdown and hide ad_fl,
                    // leaving the page that loadAd pointed mWebView at; any other tap lets the
                    // countdown run on.
                    String t_ad_table_target = adBean.t_ad_table_target;
                    if (!TextUtils.isEmpty(t_ad_table_target)) {
                        if (t_ad_table_target.startsWith("http") || t_ad_table_target.startsWith("www")) {
                            countDownTimer.cancel();
                            findViewById(R.id.ad_fl).setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else
            toIntent();
    }


    private void toIntent() {
        // Either flag leaves the user on this screen.
        if (mIsEmulator || mBeenShutDown)
            return;
        // A saved user with t_id above 0 goes to ChooseGenderActivity when t_sex is 2 and to
        // MainActivity otherwise; anyone else goes to LoginTypeActivity.
        if (chatUserInfo != null && chatUserInfo.t_id > 0) {
            if(chatUserInfo.t_sex == 2){
                startActivity(new Intent(getApplicationContext(), ChooseGenderActivity.class));
            }else{
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        } else
            startActivity(new Intent(getApplicationContext(), LoginTypeActivity.class));
        // Finishing removes the launch screen from the back stack.
        finish();
    }

    private void initWeb() {
        // Each error overload is gated on the SDK level, so the same failure is not handled by
        // both.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only main-frame failures count, so a failed image or script inside the page
                    // does not blank it.
                    if (request.isForMainFrame()) {
                        // 在这里显示自定义错误页
                        view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        // The failed page is first swapped for an empty document, then error_tv is
                        // made visible.
                        findViewById(R.id.error_tv).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handles the same case below LOLLIPOP, where no request object is passed in.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // 在这里显示自定义错误页
                    view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    findViewById(R.id.error_tv).setVisibility(View.VISIBLE);
                }
            }
        });

        // Wide viewport with overview mode fits the ad page to the screen width, and JavaScript is
        // enabled for pages loaded here.
        WebSettings settings = mWebView.getSettings();
        // 设置支持JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected boolean supportFullScreen() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy() and the field is nulled, so no
        // later call reaches a destroyed view.
        if (mWebView != null) {
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
        // Cancelling keeps onFinish from calling toIntent after destruction.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Set only when an ad countdown starts.
     */
    private boolean ignoreBack;

    @Override
    public void onBackPressed() {
        if (ignoreBack)
            return;
        super.onBackPressed();
    }

    /**
     * Held so a second request while it is still showing is ignored.
     */
    private Dialog mBeenCloseDialog;
    /**
     * Builds the notice with des as its text; its cancel button only closes it, and its confirm
     * button opens the agreement page.
     */
    private void showBeenCloseDialog(String des) {
        if (mBeenCloseDialog != null && mBeenCloseDialog.isShowing())
            return;
        mBeenCloseDialog = new Dialog(mContext, R.style.DialogStyle_Dark_Background);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_been_close_layout, null);

        setDialogView(dialogView, mBeenCloseDialog, des);

        mBeenCloseDialog.setContentView(dialogView);
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        Window window = mBeenCloseDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            // The width in the window attributes is set to the full screen width.
            attr.width = screenSize.x;

            window.setGravity(Gravity.CENTER);
        }
        mBeenCloseDialog.setCanceledOnTouchOutside(false);
        // Not shown once the screen is finishing.
        if (!isFinishing() && !mBeenCloseDialog.isShowing())
            mBeenCloseDialog.show();
    }

    /**
     * Either button dismisses the given dialog; confirm first opens the agreement page in
     * CommonWebViewActivity.
     */
    private void setDialogView(View dialogView, Dialog dialog, String des) {
        TextView content = dialogView.findViewById(R.id.des_tv);
        content.setText(des);

        TextView cancelTextView = dialogView.findViewById(R.id.cancel_tv);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirmTextView = dialogView.findViewById(R.id.confirm_tv);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
                intent.putExtra("title", getString(R.string.agree_detail, getString(com.tencent.imsdk.R.string.app_name)));
                intent.putExtra("url", "https://www.app.example/secret/agree.html");
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the dialog shows again each time the screen returns while
        // the intent carries been_close, unless it is still showing. A missing or empty
        // description falls back to been_suspend.
        if (getIntent().getBooleanExtra("been_close", false)) {
            String des = getIntent().getStringExtra("been_close_des");
            if (!TextUtils.isEmpty(des))
                showBeenCloseDialog(des);
            else
                showBeenCloseDialog(getResources().getString(R.string.been_suspend));
        }
    }
}
