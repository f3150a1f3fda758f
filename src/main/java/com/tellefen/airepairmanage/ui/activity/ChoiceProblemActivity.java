/*
 * Lets the user pick one fault for the device named by the deviceId intent extra. On creation it
 * shows the progress dialog and posts the device id along with the stored user id and token. A
 * response with code 200 is passed through handler, which turns each entry into a checkable
 * button. Checking a button writes its tag and text into static fields of CreateTaskActivity and
 * closes this screen, so the choice travels back through those fields rather than an activity
 * result.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.DeviceListModel;
import com.tellefen.airepairmanage.entity.DeviceModel;
import com.tellefen.airepairmanage.util.FlowRadioGroup;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 派单页面选择故障
 */
public class ChoiceProblemActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "ChoiceProblemActivity";
    /**
     * Only needs to be distinct within this activity's handler.
     */
    private static final int QUERY_PROBLEM_SUCCESS = 1001;

    private CustomProgressDialog progressDialog;

    private String deviceId;

    private ImageView iv_back_left;
    private FlowRadioGroup fl_rg_device;
    /**
     * Reused for every button built in initDevice, so afterwards it refers only to the last one.
     */
    private RadioButton radioButton;

    /**
     * Bound to the thread that constructs the activity. It reads the model back under the key
     * queryProblem used and builds buttons only when the model and its result list are both
     * non-null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case QUERY_PROBLEM_SUCCESS://设备故障列表获取成功
                    DeviceListModel deviceListModel = bundle.getParcelable("deviceListModel");
                    if (deviceListModel != null) {
                        if (deviceListModel.getResult() != null) {
                            initDevice(deviceListModel.getResult());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_problem);

        // Sent unchanged as device_id; it is null if the extra is absent.
        deviceId = getIntent().getStringExtra("deviceId");
        progressDialog = CustomProgressDialog.createDialog(this);

        initView();
        initData();
        addListener();
    }

    private void initView() {
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        fl_rg_device = (FlowRadioGroup) findViewById(R.id.fl_rg_device);
    }

    private void initData() {
        // The dialog is shown here rather than in queryProblem, which only dismisses it. When
        // isOutTime returns true, no request is made and no dialog appears.
        if (!HttpUtil.isOutTime(this)) {
            progressDialog.show();
            //查询设备故障列表
            queryProblem(deviceId);
        }
    }

    private void addListener() {
        iv_back_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left:
                finish();
                break;
        }
    }

    /**
     * Adds one button per entry, with the entry's name as its text and its id as its tag. The
     * container is not cleared first, so each call appends.
     */
    private void initDevice(List<DeviceModel> deviceModelList) {
        ColorStateList csl = this.getResources().getColorStateList(R.color.rb_text_selector);
        for (DeviceModel deviceModel : deviceModelList) {

            radioButton = new RadioButton(this);
            RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(10, 10, 10, 10);
            radioButton.setText(deviceModel.getName());
            radioButton.setTag(deviceModel.getId());
            if (csl != null) {
                radioButton.setTextColor(csl);
            }
            radioButton.setBackground(this.getResources().getDrawable(R.drawable.rb_selector));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
            radioButton.setSingleLine();
            radioButton.setRight(20);
            radioButton.setEllipsize(TextUtils.TruncateAt.END);
            radioButton.setPadding(30, 20, 30, 20);
            radioButton.setLayoutParams(params1);

            fl_rg_device.addView(radioButton);
        }

        fl_rg_device.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The cast requires the tag to be a String; the fault name is copied exactly as
                // the button displays it.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                CreateTaskActivity.problemId = (String) rb.getTag();
                CreateTaskActivity.problemName = rb.getText().toString();

                // Finishing right after the write means only the first check made on this screen
                // takes effect.
                ChoiceProblemActivity.this.finish();
            }
        });
    }

    //设备故障
    private void queryProblem(String deviceId) {

        RequestParams requestParams = new RequestParams(Constants.DEVICE_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        requestParams.addBodyParameter("device_id", deviceId);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Dismissed as soon as a response arrives and before parsing, so an empty body or
                // a failed parse still closes the dialog.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    DeviceListModel deviceListModel = GsonTools.changeJsonToBean(result, DeviceListModel.class);
                    if (deviceListModel != null) {
                        // A code other than the string 200, including a null code, only logs the
                        // response and leaves the screen without buttons.
                        if ("200".equals(deviceListModel.getCode())) {
                            LogUtil.i(TAG, "故障列表获取成功:" + result);
                            Message msg = Message.obtain();
                            msg.what = QUERY_PROBLEM_SUCCESS;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("deviceListModel", deviceListModel);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            LogUtil.i(TAG, "故障列表获取失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The error path closes the dialog too; with no onFinished override, onSuccess and
                // onError are the only places it is dismissed.
                progressDialog.dismiss();
            }

        });
    }
}
