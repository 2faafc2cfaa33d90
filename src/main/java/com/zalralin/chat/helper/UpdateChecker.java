/*
 * Posts the type to the new-version path. From the reply's JSON object it reads t_version_code to
 * compare, t_version_name for the message and t_download_url for the download button. Each
 * outcome, whether error, nothing newer or the dialog closing, leads to one onFinished call on the
 * main thread, so a caller can wait on it before moving on.
 */
package com.zalralin.chat.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.zalralin.chat.base.BaseResponse;
import com.zalralin.chat.constant.ApiUrls;
import com.zalralin.chat.net.HttpCallback;
import com.zalralin.chat.qiyuan.R;

import java.util.HashMap;
import java.util.Map;

import ip.locate.ApiRequest;
import okhttp3.Call;

/**
 * Asks the server for the latest version of the given type and compares its code with this
 * app's versionCode. A newer one is offered in a dialog; the callback runs when that dialog
 * closes, at once when nothing is newer, and on error.
 */
public class UpdateChecker {

    private final Context mContext;
    private final int mType;

    public UpdateChecker(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public void check(final UpdateCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(mType));
        ApiRequest.post(ApiUrls.NEW_VERSION, params).execute(new HttpCallback<BaseResponse<JSONObject>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // super logs the failure, then the caller carries on as if nothing newer existed.
                super.onError(call, e, id);
                callback.onFinished();
            }

            @Override
            public void onResponse(BaseResponse<JSONObject> response, int id) {
                // Example: a server code of 12 against an installed versionCode of 11 shows the
                // dialog. 11 or less, or a missing t_version_code (which getIntValue reads as 0),
                // finishes at once.
                if (response != null && response.m_istatus == 1 && response.m_object != null
                        && response.m_object.getIntValue("t_version_code") > currentVersionCode()) {
                    showUpdateDialog(response.m_object, callback);
                } else {
                    callback.onFinished();
                }
            }
        });
    }

    private int currentVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as version 0, so any server version above 0 is offered.
            return 0;
        }
    }

    private void showUpdateDialog(final JSONObject version, final UpdateCallback callback) {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.new_version, version.getString("t_version_name")))
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the download URL to whatever app handles ACTION_VIEW for it. The
                        // dialog then closes, and onDismiss runs the callback.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(version.getString("t_download_url"))));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onFinished();
                    }
                })
                .show();
    }

    public interface UpdateCallback {
        /**
         * Takes no arguments; the caller learns only that the check is over, not whether an update
         * was taken.
         */
        void onFinished();
    }
}
