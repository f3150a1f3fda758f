/*
 * Second registration step: collects company details and posts them together with the account id
 * that RegisterAccountActivity passes in the "userId" extra. The register button is filtered
 * through ClickUtils.isFastClick before validateInput runs. validateInput requires all six fields
 * to be non-empty and the network to be available, then calls registerCompany. registerCompany
 * closes the screen when the server answers "200" and otherwise shows the server's message.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.BackResultModel;
import com.tellefen.airepairmanage.util.ClickUtils;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.NetUtil;
import com.tellefen.airepairmanage.view.CustomHintDialog;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import org.xutils.http.RequestParams;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Log tag for the failure messages logged in registerCompany.
     */
    private static final String TAG = "RegisterActivity";

    private ImageView iv_back_left;
    private EditText et_company_name;
    private EditText et_address;
    private EditText et_telephone;
    private EditText et_email;
    private EditText et_website;
    private EditText et_desc;
    private Button btn_register;
    private CustomProgressDialog progressDialog;
    /**
     * Account id from the previous step. It is read once in onCreate and sent as user_id; it is
     * null if the activity is started without the extra.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        // 初始化圆形进度条
        progressDialog = CustomProgressDialog.createDialog(this);

        // Read before the views are bound, and it stays fixed for the life of the activity.
        userId = getIntent().getStringExtra("userId");

        // initView must run before addListener, which dereferences the bound views.
        initView();
        addListener();
    }

    private void initView() {
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_address = (EditText) findViewById(R.id.et_address);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_email = (EditText) findViewById(R.id.et_email);
        et_website = (EditText) findViewById(R.id.et_website);
        et_desc = (EditText) findViewById(R.id.et_desc);
        btn_register = (Button) findViewById(R.id.btn_register);
    }


    private void addListener() {
        iv_back_left.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left:
                this.finish();
                break;
            case R.id.btn_register:
                // A tap for which isFastClick returns true is dropped, so repeated taps do not
                // each start validation and a request.
                if (!ClickUtils.isFastClick()) {
                    validateInput();
                }
                break;
            default:
                break;
        }
    }

    // 注册企业信息
    private void validateInput() {
        String companyName = et_company_name.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String telephone = et_telephone.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String website = et_website.getText().toString().trim();
        String desc = et_desc.getText().toString().trim();

        // Only emptiness is checked, in screen order; phone, email and website formats are not
        // examined.
        if (TextUtils.isEmpty(companyName)) {
            CustomHintDialog.showCustomHintDialog(this, "公司名称不能为空");
        } else if (TextUtils.isEmpty(address)) {
            CustomHintDialog.showCustomHintDialog(this, "公司地址不能为空");
        } else if (TextUtils.isEmpty(telephone)) {
            CustomHintDialog.showCustomHintDialog(this, "联系电话不能为空");
        } else if (TextUtils.isEmpty(email)) {
            CustomHintDialog.showCustomHintDialog(this, "电子邮箱不能为空");
        } else if (TextUtils.isEmpty(website)) {
            CustomHintDialog.showCustomHintDialog(this, "公司网址不能为空");
        } else if (TextUtils.isEmpty(desc)) {
            CustomHintDialog.showCustomHintDialog(this, "简介不能为空");
        } else {
            // Validation passes first, and only then is the network checked before anything is
            // sent.
            if (NetUtil.isNetworkAvailable(this)) {
                registerCompany(companyName, address, telephone, email, website, desc);
            } else {
                CustomHintDialog.showCustomHintDialog(this, "请检查网络是否连接");
            }
        }

    }

    // 注册企业信息
    private void registerCompany(String companyName, String address, String telephone, String email, String website, String desc) {
        // The progress dialog stays up until onFinished dismisses it.
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.REGISTER_COMPANY);
        // Links the company to the account created on the previous screen.
        requestParams.addBodyParameter("user_id", userId);
        requestParams.addBodyParameter("name", companyName);
        requestParams.addBodyParameter("address", address);
        requestParams.addBodyParameter("phone", telephone);
        requestParams.addBodyParameter("email", email);
        requestParams.addBodyParameter("website", website);
        // The description field is sent under the key "intro".
        requestParams.addBodyParameter("intro", desc);
        // The connect timeout is 10000 milliseconds, that is 10 seconds.
        requestParams.setConnectTimeout(10000);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body or an unparseable reply leaves the screen open with no message.
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel resultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (resultModel != null) {
                        if ("200".equals(resultModel.getCode())) {
                            // The account screen has already finished itself, so closing here
                            // returns to whatever screen preceded registration.
                            finish();
                        } else {
                            LogUtil.i(TAG, "注册账户失败:" + result);
                            CustomHintDialog.showCustomHintDialog(RegisterActivity.this, resultModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // getMessage can return null, in which case the log line ends with "null".
                LogUtil.i(TAG, "注册账户失败:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismissed on both the success and error paths, after the result has been
                // handled.
                progressDialog.dismiss();
            }
        });
    }

}
