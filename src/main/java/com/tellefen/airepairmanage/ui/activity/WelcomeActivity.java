/*
 * Shows a splash screen for 3000 ms and then opens either the login screen or, if the stored login
 * flag is set and a network is available, the main screen. init posts one delayed message to
 * handler, and handleMessage routes it to goLogin or goHome. Each of these finishes this activity
 * once it has started the next one. onPause drops any pending message. On every resume except the
 * first, onResume runs init again and also sends a version-info request that saves a website URL
 * into Setting.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.UpdateInfoModel;
import com.tellefen.airepairmanage.entity.VersionErrorModel;
import com.tellefen.airepairmanage.entity.VersionModel;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.NetUtil;
import com.tellefen.airepairmanage.util.VersionUtil;
import com.tellefen.airepairmanage.view.CustomHintDialog;

import org.xutils.http.RequestParams;

public class WelcomeActivity extends BaseActivity {
    private String TAG = "WelcomeActivity";
    /**
     * Delay between onCreate (or a later resume) and leaving the splash.
     */
    private static final long SPLASH_DELAY_MILLIS = 3000;
    /**
     * Message codes for handler: GO_LOGIN leads to goLogin and GO_HOME leads to goHome.
     */
    private static final int GO_LOGIN = 1000;
    private static final int GO_HOME = 1001;
    /**
     * Read again from Setting on each init call, so a login state changed elsewhere is picked up
     * on the next resume.
     */
    private boolean isLoginInFlag = false;
    private String webSiteUrl = null;
    /**
     * False until the first onResume ends, which lets onResume skip the run that follows onCreate,
     * since onCreate already posted its message.
     */
    private boolean onResumeFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        init();
    }

    private void init() {
        isLoginInFlag = Setting.getIsLoginInFlag();
        // Only one of the two messages is posted per init, so the splash leads to a single screen.
        if (isLoginInFlag)
            handler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        else
            handler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * goLogin and goHome run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GO_LOGIN:
                    goLogin();
                    break;
                case GO_HOME:
                    goHome();
                    break;
            }
        }
    };

    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void goHome() {
        // Without a network the activity stays open: the dialog's button only dismisses it, and
        // nothing is posted again until the screen is paused and resumed and onResume calls init.
        if (NetUtil.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            CustomHintDialog.showCustomHintDialog(this, "请检查网络是否连接", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends the app's version code and saves the website URL from the reply into Setting. A reply
     * with code "200" is read as UpdateInfoModel. Any other code is parsed again as
     * VersionErrorModel, whose result also carries the URL. An empty body, a failed parse or an
     * empty URL leaves the stored URL as it was.
     */
    private void queryWebSiteInfo(String versionCode) {
        RequestParams requestParams = new RequestParams(Constants.GET_VERSION_INFO);
        requestParams.addBodyParameter("versionCode", versionCode);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    UpdateInfoModel updateInfoModel = GsonTools.changeJsonToBean(result, UpdateInfoModel.class);
                    if (updateInfoModel != null) {
                        if ("200".equals(updateInfoModel.getCode())) {
                            LogUtil.i(TAG, "应用程序版本信息获取成功:" + result);
                            VersionModel versionModel = updateInfoModel.getResult();
                            if (versionModel != null && !TextUtils.isEmpty(versionModel.getWebsiteURL())) {
                                Setting.setWebsiteUrl(versionModel.getWebsiteURL());
                            }
                        } else {
                            VersionErrorModel versionErrorModel = GsonTools.changeJsonToBean(result, VersionErrorModel.class);
                            if (versionErrorModel != null) {
                                VersionErrorModel.WebSiteModel webSiteModel = versionErrorModel.getResult();
                                if (webSiteModel != null && !TextUtils.isEmpty(webSiteModel.getWebsiteURL())) {
                                    Setting.setWebsiteUrl(webSiteModel.getWebsiteURL());
                                }
                            }

                        }

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    @Override
    public void onResume() {
        // Example: on first launch onCreate runs, then onResume with the flag false, so only the
        // message from onCreate is pending. After onPause has cleared it, the next onResume sees
        // true, asks for version info and posts a fresh 3000 ms message.
        if (onResumeFlag) {
            queryWebSiteInfo(VersionUtil.getVersionCode(this));
            init();
        }

        onResumeFlag = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending message goes with the screen: leaving the splash opens nothing, and a later
        // resume posts it again through init.
        handler.removeCallbacksAndMessages(null);
    }
}
