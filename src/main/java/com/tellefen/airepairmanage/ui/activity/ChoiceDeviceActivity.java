/*
 * Screen for picking one of the user's devices; the choice is handed back through static fields of
 * CreateTaskActivity. onCreate creates the progress dialog before initData runs, because
 * queryDevice shows it at once. queryDevice posts the user id and token. A reply with code "200"
 * is put in a Bundle and sent to handler, whose handleMessage calls initDevice to add one radio
 * button per device. Checking a button stores its id and name and closes the screen.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
 * 类描述：选择设备页面
 */

public class ChoiceDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = ChoiceDeviceActivity.class.getSimpleName();
    private ImageView iv_back_left;
    private FlowRadioGroup fl_rg_device;
    private RadioButton radioButton;
    private CustomProgressDialog progressDialog;

    /**
     * The only message type handler acts on; any other what value is ignored.
     */
    private static final int QUERY_DEVICE_SUCCESS = 1001;   //请求我的设备列表成功


    /**
     * The Handler is created while the activity is constructed, which binds it to the main
     * thread's Looper. handleMessage can therefore touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case QUERY_DEVICE_SUCCESS://请求我的设备列表成功
                    // A null model or null result list leaves the group empty, and no error is
                    // shown.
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
        setContentView(R.layout.choice_device);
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
        // The list is requested only when HttpUtil.isOutTime returns false. Otherwise nothing
        // loads and the group stays empty.
        if (!HttpUtil.isOutTime(this)) {
            queryDevice();
        }

    }

    private void addListener() {
        iv_back_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left://退出当前页
                finish();
                break;
        }
    }

    /**
     * 填充我的设备
     *
     * @param deviceModelList
     */
    private void initDevice(List<DeviceModel> deviceModelList) {
        // One color state list from the selector is shared by all buttons, so each button's text
        // color follows its checked state.
        ColorStateList csl = getResources().getColorStateList(R.color.rb_text_selector);
        for (DeviceModel deviceModel : deviceModelList) {
            radioButton = new RadioButton(this);
            RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(10, 10, 10, 10);
            radioButton.setText(deviceModel.getName());
            // The device id is stored as the button's tag and is cast back to String when the
            // button is checked.
            radioButton.setTag(deviceModel.getId());
            if (csl != null) {
                radioButton.setTextColor(csl);
            }
            radioButton.setBackground(getResources().getDrawable(R.drawable.rb_selector));
            radioButton.setGravity(Gravity.CENTER);
            // A transparent button drawable hides the radio circle, leaving the rb_selector
            // background to show which button is checked.
            radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            radioButton.setSingleLine();
            radioButton.setEllipsize(TextUtils.TruncateAt.END);
            radioButton.setPadding(30, 20, 30, 20);
            radioButton.setLayoutParams(params1);
            fl_rg_device.addView(radioButton);
        }
        // The listener is attached once, after all buttons exist. The first check calls finish, so
        // each visit reports a single choice.
        fl_rg_device.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // The chosen id and name go back by writing static fields on CreateTaskActivity,
                // not through a result Intent. They keep their values until overwritten.
                CreateTaskActivity.deviceId = (String) rb.getTag();
                CreateTaskActivity.deviceName = rb.getText().toString();
                finish();
            }
        });
    }

    /**
     * 请求我的設備列表
     */
    private void queryDevice() {
        progressDialog.show();
        // User id and token come from Setting, and the JSON reply is mapped onto DeviceListModel's
        // code, msg and result.
        RequestParams requestParams = new RequestParams(Constants.DEVICE_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // An empty reply, a null parse result or a code other than "200" adds no buttons;
                // a non-200 reply is only logged.
                if (!TextUtils.isEmpty(result)) {
                    DeviceListModel deviceListModel = GsonTools.changeJsonToBean(result, DeviceListModel.class);
                    if (deviceListModel != null) {
                        if ("200".equals(deviceListModel.getCode())) {
                            LogUtil.i(TAG, "设备列表获取成功:" + result);
                            // The model reaches handler inside a Bundle, which is why
                            // DeviceListModel implements Parcelable.
                            Message msg = Message.obtain();
                            msg.what = QUERY_DEVICE_SUCCESS;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("deviceListModel", deviceListModel);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            LogUtil.i(TAG, "设备列表获取失败:" + result);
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
                // This is the only place the dialog shown at the start of queryDevice is
                // dismissed.
                progressDialog.dismiss();
            }
        });
    }
}
