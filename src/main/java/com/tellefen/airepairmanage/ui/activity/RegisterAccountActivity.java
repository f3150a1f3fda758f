/*
 * Collects a phone number, verification code, name and password, fetches a text or voice code from
 * the server, and registers the account. Each tap goes through onClick: the two code buttons check
 * the phone, start a countdown and post the request, and a successful reply stores the code in
 * acceptCode. The register button runs validateInput, which compares the typed code with
 * acceptCode. A code must therefore be fetched before registration can pass. registerAccount then
 * posts the hashed passwords and, on code "200", hands the returned id to RegisterActivity and
 * closes this screen.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.BackResultModel;
import com.tellefen.airepairmanage.entity.ConfirmCodeModel;
import com.tellefen.airepairmanage.util.CountDownHelper;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.MD5;
import com.tellefen.airepairmanage.util.NetUtil;
import com.tellefen.airepairmanage.view.CustomHintDialog;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import org.xutils.http.RequestParams;

/**
 * 注册账户
 *
 */
public class RegisterAccountActivity extends BaseActivity {

    /**
     * Log tag for every LogUtil call in this activity.
     */
    private static final String TAG = "RegisterAccountActivity";

    private ImageView iv_back_left;
    private EditText et_phone;
    private EditText et_confirm_code;
    private EditText et_name;
    private EditText et_password;
    private EditText et_sub_password;
    private Button btn_text_code;
    private Button btn_login;
    // 接收验证码
    private String acceptCode;
    /**
     * Created in onCreate, shown when registerAccount starts and dismissed in its onFinished
     * callback.
     */
    private CustomProgressDialog progressDialog;
    private TextView tv_voice_code;
    // 用户注册协议
    private CheckBox ck_attention;
    private LinearLayout ll_attention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog is built before any listener is attached, so it exists before a click can
        // reach registerAccount.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_account);

        // 初始化圆形进度条
        progressDialog = CustomProgressDialog.createDialog(this);

        // initView must run first, because addListener dereferences the view fields it fills and
        // would otherwise throw a NullPointerException.
        initView();
        addListener();
    }

    private void initView() {
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_confirm_code = (EditText) findViewById(R.id.et_confirm_code);
        et_name = (EditText) findViewById(R.id.et_name);
        et_password = (EditText) findViewById(R.id.et_password);
        et_sub_password = (EditText) findViewById(R.id.et_sub_password);
        btn_text_code = (Button) findViewById(R.id.btn_text_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_voice_code = (TextView) findViewById(R.id.tv_voice_code);
        ck_attention = (CheckBox) findViewById(R.id.ck_attention);
        ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
    }


    private void addListener() {
        // Every clickable view shares this activity as its listener, so onClick tells them apart
        // by view id.
        iv_back_left.setOnClickListener(this);
        btn_text_code.setOnClickListener(this);
        tv_voice_code.setOnClickListener(this);
        ll_attention.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The trimmed phone is read on every click, but only the two verification-code branches
        // use it.
        String phone = et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_back_left:
                this.finish();
                break;
            case R.id.btn_login:
                validateInput();
                break;
            // 获取文字验证码
            case R.id.btn_text_code:
                if (!TextUtils.isEmpty(phone)) {
                    // Only the length is checked: any 11-character trimmed string passes, whatever
                    // its characters.
                    if (phone.length() == 11) {
                        // The countdown starts before the request is sent and runs whether or not
                        // the request succeeds.
                        showDelayTime();
                        getTextCode(phone, "1");
                    } else {
                        CustomHintDialog.showCustomHintDialog(this, "请输入正确的手机号");
                    }
                } else {
                    CustomHintDialog.showCustomHintDialog(this, "手机号不能为空");
                }
                break;
            // 用户注册协议
            case R.id.ll_attention:
                // Opens the agreement screen on top of this one, so the typed fields are still
                // there on return.
                Intent intent = new Intent(this, AttentionActivity.class);
                startActivity(intent);
                break;
            // 获取语音验证码
            case R.id.tv_voice_code:
                if (!TextUtils.isEmpty(phone)) {
                    if (phone.length() == 11) {
                        showDelayTime();
                        getTextCode(phone, "2");
                    } else {
                        CustomHintDialog.showCustomHintDialog(this, "请输入正确的手机号");
                    }
                } else {
                    CustomHintDialog.showCustomHintDialog(this, "手机号不能为空");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册输入项验证
     */
    private void validateInput() {
        // The checks run in a fixed order, and only the first failing one shows a message.
        String phone = et_phone.getText().toString().trim();
        String confirmCode = et_confirm_code.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String subPassword = et_sub_password.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            CustomHintDialog.showCustomHintDialog(this, "账号不能为空");
        } else if (TextUtils.isEmpty(confirmCode)) {
            CustomHintDialog.showCustomHintDialog(this, "验证码不能为空");
        } else if (TextUtils.isEmpty(name)) {
            CustomHintDialog.showCustomHintDialog(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(password)) {
            CustomHintDialog.showCustomHintDialog(this, "密码不能为空");
        } else if (TextUtils.isEmpty(subPassword)) {
            CustomHintDialog.showCustomHintDialog(this, "确认密码不能为空");
        } else if (!password.equals(subPassword)) {
            CustomHintDialog.showCustomHintDialog(this, "密码和确认密码不一致");
        } else if (!confirmCode.equals(acceptCode)) {
            CustomHintDialog.showCustomHintDialog(this, "验证码错误");
        } else if (!ck_attention.isChecked()) {
            CustomHintDialog.showCustomHintDialog(this, "请选择用户注册协议");
        } else {
            // The network check comes last, so a request is attempted only when all inputs are
            // valid.
            if (NetUtil.isNetworkAvailable(this)) {
                registerAccount(phone, name, password, subPassword);
            } else {
                CustomHintDialog.showCustomHintDialog(this, "请检查网络是否连接");
            }
        }
    }

    // 注册账户
    private void registerAccount(String telephone, String name, String password, String subPassword) {
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.REGISTER_ACCOUNT);
        requestParams.addBodyParameter("telphone", telephone);
        requestParams.addBodyParameter("name", name);
        // The two hashes are always equal here, because validateInput has already required
        // password and subPassword to match.
        requestParams.addBodyParameter("password", MD5.getMD5Code(password));
        requestParams.addBodyParameter("confirmpassword", MD5.getMD5Code(subPassword));
        // The connect timeout is in milliseconds, so 10000 gives 10 seconds.
        requestParams.setConnectTimeout(10000);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "注册账户:" + result);
                // An empty body or a failed parse shows nothing, but the progress dialog is still
                // dismissed in onFinished.
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel resultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (resultModel != null) {
                        // The code is compared as a string. Calling equals on the literal also
                        // handles a null code without throwing.
                        if ("200".equals(resultModel.getCode())) {
                            Intent intent = new Intent(RegisterAccountActivity.this, RegisterActivity.class);
                            // The server's result is passed on as the account id. RegisterActivity
                            // reads it under the same "userId" key and sends it as user_id.
                            intent.putExtra("userId", resultModel.getResult());
                            startActivity(intent);
                            // This screen is finished so that going back from the company screen
                            // does not return here.
                            finish();
                        } else {
                            LogUtil.i(TAG, "注册账户失败:" + result);
                            CustomHintDialog.showCustomHintDialog(RegisterAccountActivity.this, resultModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismissing here covers both the success and the error paths.
                progressDialog.dismiss();
            }
        });
    }

    // 验证码倒计时
    private void showDelayTime() {
        // A new helper is created on each valid tap, and it is given both the text-code button and
        // the voice-code view.
        CountDownHelper helper = new CountDownHelper(btn_text_code, tv_voice_code,
                "获取", 60, 1);
        helper.setOnFinishListener(new CountDownHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                // Padding values are in pixels and are reset once the countdown reports that it
                // has finished.
                btn_text_code.setPadding(5, 0, 5, 0);
            }
        });
        helper.start();
    }

    /**
     * 获取短信验证码
     *
     * @param telephone
     */
    private void getTextCode(String telephone, String type) {
        // type=1:文字验证码  type=2:语音验证码
        RequestParams requestParams = new RequestParams(Constants.GET_CONFIRM_CODE);
        requestParams.addBodyParameter("telphone", telephone);
        requestParams.addBodyParameter("type", type);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // 响应中含验证码，不写入日志
                LogUtil.i(TAG, "获取文字验证码");
                if (!TextUtils.isEmpty(result)) {
                    ConfirmCodeModel confirmCodeModel = GsonTools.changeJsonToBean(result, ConfirmCodeModel.class);
                    if (confirmCodeModel != null) {
                        // A non-"200" reply shows the server's message and leaves any earlier
                        // acceptCode unchanged.
                        if ("200".equals(confirmCodeModel.getCode())) {
                            ConfirmCodeModel.CodeModel codeModel = confirmCodeModel.getResult();
                            if (codeModel != null) {
                                // This value is what validateInput later compares with the typed
                                // code.
                                acceptCode = codeModel.getCode();
                            }
                        } else {
                            LogUtil.i(TAG, "获取文字验证码失败:" + result);
                            CustomHintDialog.showCustomHintDialog(RegisterAccountActivity.this, confirmCodeModel.getMsg());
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

}
