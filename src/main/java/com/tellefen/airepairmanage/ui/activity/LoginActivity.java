/*
 * Runs the login screen: it checks that both fields are filled and a network is up, then posts the
 * username and an MD5 hash of the password to Constants.LOGIN through HttpUtil. On response code
 * "200" with a user object, it copies the user's fields into Setting and registers push tags. It
 * then opens MainActivity, passing on the extras this screen was launched with, and finishes
 * itself. A failed login either opens RegisterActivity, when the server flags the account as
 * having no company, or shows the server's message. A progress dialog covers the request from
 * submission until the callback's onFinished.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tellefen.airepairmanage.AiRepairApplication;
import com.tellefen.airepairmanage.AppManager;
import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.LoginModel;
import com.tellefen.airepairmanage.entity.UserInfoModel;
import com.tellefen.airepairmanage.util.ClickUtils;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.MD5;
import com.tellefen.airepairmanage.util.NetUtil;
import com.tellefen.airepairmanage.view.CustomHintDialog;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xutils.http.RequestParams;

public class LoginActivity extends BaseActivity {
    private EditText et_userName, et_password;
    private Button btn_login;
    private TextView tv_register, tv_website;
    private CustomProgressDialog progressDialog;
    /**
     * Extras from the launching intent, possibly null; forwarded to MainActivity on success and
     * then cleared.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Created once here so that submitLogin can show the same instance and onFinished can
        // dismiss it.
        progressDialog = CustomProgressDialog.createDialog(LoginActivity.this);
        Intent intent = getIntent();
        bundle = intent.getExtras();
        initView();
        addListener();
    }

    private void initView() {
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_website = (TextView) findViewById(R.id.tv_website);
        // Prefills the username box with the telephone saved by an earlier successful login (see
        // setTelephone below), so the field is expected to hold a telephone.
        if (!TextUtils.isEmpty(Setting.getTelephone())) {
            et_userName.setText(Setting.getTelephone());
        }
    }
    private void addListener(){
        // The activity is the listener for all three views, and onClick tells them apart by view
        // id.
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_website.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch is skipped when ClickUtils.isFastClick reports a repeated tap, so rapid taps
        // do not start two logins or two activities.
        switch (v.getId()){
            case R.id.btn_login:
                if (!ClickUtils.isFastClick()){login();}
                break;
            case R.id.tv_register:
                if (!ClickUtils.isFastClick()){
                    Intent intent=new Intent(this,RegisterAccountActivity.class);
                    startActivity(intent);}
                break;
            case R.id.tv_website:
                if (!ClickUtils.isFastClick()){Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens Setting's website URL in whichever app handles ACTION_VIEW for it.
                    Uri webUri = Uri.parse(Setting.getWebsiteUrl());
                    intent.setData(webUri);
                    startActivity(intent);}
                break;
        }
    }
    private void login(){
        // Both values are trimmed, so surrounding spaces in the password are never sent or hashed.
        String userName=et_userName.getText().toString().trim();
        String password=et_password.getText().toString().trim();
        if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
            CustomHintDialog.showCustomHintDialog(LoginActivity.this,"账号或密码不能为空");
            return;
        }
        // Without a network, only a hint is shown; the progress dialog is never opened, so no
        // dismiss is needed.
        if (NetUtil.isNetworkAvailable(this)){
            submitLogin(userName,password);
        }else{
            CustomHintDialog.showCustomHintDialog(LoginActivity.this,"请检查网络是否连接");
        }
    }
    private void submitLogin(String telephone,String password){
        progressDialog.show();
        RequestParams requestParams=new RequestParams(Constants.LOGIN);
        requestParams.addBodyParameter("username",telephone);
        // The password parameter carries the output of MD5.getMD5Code, not the typed text.
        requestParams.addBodyParameter("password",MD5.getMD5Code(password));
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG,"登录接口访问");
                // An empty body, or one GsonTools cannot turn into a LoginModel, leaves the user
                // on this screen with no message; onFinished still closes the dialog.
                if (!TextUtils.isEmpty(result)){
                    LoginModel loginModel = GsonTools.changeJsonToBean(result, LoginModel.class);
                    if (loginModel != null){
                        UserInfoModel userInfoModel=loginModel.getResult();
                        // The code is compared as a string, so a missing code takes the failure
                        // branch.
                        if ("200".equals(loginModel.getCode())){
                            // Code "200" with no result object does nothing further, and the
                            // screen stays open.
                            if (userInfoModel != null){
                                Setting.setId(userInfoModel.getId() );
                                Setting.setTelephone(userInfoModel.getTelephone());
                                Setting.setUserName(userInfoModel.getUsername());
                                Setting.setPortrait(userInfoModel.getPortrait());
                                Setting.setCompanyId(userInfoModel.getCompany_id());
                                Setting.setCompanyName(userInfoModel.getCompany_name());
                                Setting.setAuthName(userInfoModel.getAuth_name());
                                Setting.setRules(userInfoModel.getRules());
                                Setting.setIssys(userInfoModel.getIssys());
                                String[] groups=userInfoModel.getGroups();
                                // store the groups as a comma-separated list
                                if (groups != null && groups.length >0){
                                    StringBuffer sb=new StringBuffer();
                                    // For groups {"a","b","c"} the comma is skipped only at the
                                    // last index, giving "a,b,c"; null or empty groups leave the
                                    // previously stored value untouched.
                                    for (int i=0;i < groups.length;i++){
                                        String group=groups[i];
                                        sb.append(group);
                                        if (i != groups.length -1){
                                            sb.append(",");
                                        }
                                    }
                                    Setting.setGroups(sb.toString());
                                }
                                Setting.setHaveMsgs(userInfoModel.getHave_msgs());
                                Setting.setHaveRobRoot(userInfoModel.getIs_get_Worklist());
                                Setting.setToken(userInfoModel.getToken());
                                Setting.setExpired(userInfoModel.getExpired());
                                // The logged-in flag is raised only after every user field has
                                // been stored.
                                Setting.setIsLoginInFlag(true);
                                // The numeric id becomes a String by concatenation, while the
                                // company id is passed as it comes.
                                setTag(userInfoModel.getId()+"",userInfoModel.getCompany_id());
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // Forwards whatever extras opened the login screen, so
                                // MainActivity receives them after login.
                                if (bundle != null) {
                                    intent.putExtras(bundle);
                                }
                                startActivity(intent);
                                // Cleared after forwarding, so the extras are not passed on a
                                // second time.
                                bundle = null;
                                // Asks AppManager to finish the activity returned by
                                // getCurrentActivity once MainActivity has been started.
                                AppManager.getAppManager().finishActivity(getCurrentActivity());
                            }
                        }else{
                            // Login failed but the server marked the account as having no company
                            // ("1"), so the user is sent to RegisterActivity carrying the returned
                            // user id.
                            if (userInfoModel != null && "1".equals(userInfoModel.getNo_company())){
                                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                                intent.putExtra("userId",userInfoModel.getUser_id());
                                startActivity(intent);
                            }else{
                                LogUtil.i(TAG,"登录接口访问失败:"+result);
                                // Every other failure shows the server's msg text and logs the raw
                                // response.
                                CustomHintDialog.showCustomHintDialog(LoginActivity.this,loginModel.getMsg());
                            }

                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Transport errors are only logged, with no dialog for the user; onFinished still
                // runs afterward.
                LogUtil.i(TAG,"登录接口访问失败:"+ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // xUtils calls onFinished after success, error or cancel alike, so the dialog is
                // dismissed on every outcome.
                progressDialog.dismiss();
            }
        });
    }
    // registers the user id and company id as push tags
    private void setTag(String userId,String companyId){
        // LinkedHashSet keeps insertion order and drops duplicates, so if the user id equals the
        // company id only one tag is sent.
        Set<String> tagSet=new LinkedHashSet<>();
        tagSet.add(userId);
        tagSet.add(companyId);
        // The tags travel as msg.obj and the Handler casts them back to Set<String>, so the obj
        // type must match the what code.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * Message codes that route work to mHandler; each one selects which JPush call handleMessage
     * makes.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private static final String TAG = "LoginActivity";

    /**
     * Only code 0 and code 6002, which the log text treats as a timeout, are logged; any other
     * result code passes silently.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success";
                    LogUtil.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.i(TAG, logs);
                    break;

            }

        }

    };

    /**
     * Logs the result of an alias registration in the same way: code 0 and code 6002 only.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtil.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.i(TAG, logs);
                    break;
            }

        }
    };

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that builds the activity.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtil.d(TAG, "Set alias in handler.");
                    // The alias branch sends a null tag set and reports to mAliasCallback.
                    JPushInterface.setAliasAndTags(AiRepairApplication.getInstance(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    LogUtil.d(TAG, "Set tags in handler.");
                    // The tags branch sends a null alias and reports to mTagsCallback.
                    JPushInterface.setAliasAndTags(AiRepairApplication.getInstance(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };
    private void setAlias(String alias){
        // Posts the alias as a String obj, matching the cast in the MSG_SET_ALIAS branch.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
}
