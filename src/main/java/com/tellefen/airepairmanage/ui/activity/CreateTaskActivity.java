/*
 * Shows a form for a repair work order and either creates a new order or, when the launching
 * intent carries a "taskId", loads that order and submits changes to it. onCreate binds the views,
 * fills defaults from Setting and, in edit mode, starts a detail query whose result reaches
 * setData through the handler. onResume copies any device or problem name found in the shared
 * static fields into the form when the screen comes back to the front. The submit button runs
 * validateInput, which calls submitTask only when every required field passes; a successful reply
 * sets refresh flags on other screens and closes this one.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.BackResultModel;
import com.tellefen.airepairmanage.entity.CreateModel;
import com.tellefen.airepairmanage.entity.TaskDetailModel;
import com.tellefen.airepairmanage.entity.TaskDetailResult;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.SelectCityPopupWindow;
import com.tellefen.airepairmanage.util.SelectTimePopupWindow;
import com.tellefen.airepairmanage.util.TimeUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomHintDialog;
import com.tellefen.airepairmanage.view.CustomProgressDialog;
import com.tellefen.airepairmanage.view.MyEditText;
import com.tellefen.airepairmanage.view.ScrollLinearLayout;
import com.tellefen.airepairmanage.view.SubmitRemarkDialog;
import com.google.gson.Gson;

import org.xutils.http.RequestParams;

/**
 * 创建工单
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener, MyEditText.BackListener {

    public static final String TAG = "CreateTaskActivity";
    private ImageView iv_back_left;
    private EditText et_client_phone;
    private EditText et_client_tel;
    private EditText et_client_name;
    private EditText et_client_address;
    private EditText et_device;
    private EditText et_problem;
    private TextView  tv_create_name;
    private ImageView iv_choice_city;
    private ImageView iv_choice_book_time;
    private ImageView iv_choice_device;
    private ImageView iv_choice_problem;
    /**
     * These four static fields are shared with other screens and outlive this activity. A new
     * form clears them in onCreate, so it never starts with an earlier form's picks, and the back
     * icon clears them too. deviceName and problemName are read once in onResume and then set to
     * null, while the two ids are sent when the form is submitted.
     */
    public static String      deviceName;
    public static String      problemName;
    public static String      deviceId;
    public static String      problemId;
    private       EditText    et_remark;
    private       Button      btn_create_task;
    private       RadioGroup  rg_sex;
    /**
     * Text of the checked gender radio button, read fresh in each submitTask and then mapped to a
     * gender code.
     */
    private       String      sex;
    private       TextView    tv_book_time;
    private       ScrollView  scrollView;
    private       ScrollLinearLayout sll;
    /**
     * Null or empty for a new order; otherwise the id of the order being edited, which selects the
     * edit endpoint in submitTask and is sent as list_id.
     */
    private       String          taskId;
    private       MyEditText      myEditText;
    private       CustomProgressDialog progressDialog;
    /**
     * The only what code handleMessage acts on; queryTaskDetail posts it once a detail reply
     * parses with code "200".
     */
    private static final int QUERY_TASK_DETAIL_SUCCESS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_task);
        progressDialog = CustomProgressDialog.createDialog(this);
        taskId = getIntent().getStringExtra("taskId");
        // Only a fresh start clears the shared picks; when the activity is recreated from saved
        // state, the statics still hold the picks made for this same form, so they are kept.
        if (savedInstanceState == null) {
            deviceName = deviceId = problemName = problemId = null;
        }
        // initView must run first, because initData and addListener both use the view fields it
        // assigns.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        tv_create_name = (TextView) findViewById(R.id.tv_create_name);
        et_client_phone = (EditText) findViewById(R.id.et_client_phone);
        et_client_tel = (EditText) findViewById(R.id.et_client_tel);
        et_client_name = (EditText) findViewById(R.id.et_client_name);
        et_client_address = (EditText) findViewById(R.id.et_client_address);
        tv_book_time = (TextView) findViewById(R.id.tv_book_time);
        et_device = (EditText) findViewById(R.id.et_device);
        et_problem = (EditText) findViewById(R.id.et_problem);
        et_remark = (EditText) findViewById(R.id.et_remark);
        iv_choice_city = (ImageView) findViewById(R.id.iv_choice_city);
        iv_choice_book_time = (ImageView) findViewById(R.id.iv_choice_book_time);
        iv_choice_device = (ImageView) findViewById(R.id.iv_choice_device);
        iv_choice_problem = (ImageView) findViewById(R.id.iv_choice_problem);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        btn_create_task = (Button) findViewById(R.id.btn_create_task);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        sll = (ScrollLinearLayout) findViewById(R.id.sll);
    }

    private void initData() {
        if (!TextUtils.isEmpty(Setting.getUserName())) {
            tv_create_name.setText(Setting.getUserName());
        }
        if (!TextUtils.isEmpty(Setting.getSelectCity())) {
            et_client_address.setText(Setting.getSelectCity());
        }
        // Default booking time, which the time popup can replace later.
        tv_book_time.setText(TimeUtil.getTime(30));

        // In edit mode the form is filled asynchronously: when the detail reply arrives, setData
        // overwrites the defaults set above.
        if (!TextUtils.isEmpty(taskId)) {
            queryTaskDetail(taskId);
        }

        sll.setParentScrollview(scrollView);
        sll.setEditText(et_problem);

    }

    private void addListener() {
        iv_back_left.setOnClickListener(this);
        iv_choice_book_time.setOnClickListener(this);
        iv_choice_city.setOnClickListener(this);
        iv_choice_device.setOnClickListener(this);
        iv_choice_problem.setOnClickListener(this);
        btn_create_task.setOnClickListener(this);
        // The layout must declare et_problem as a MyEditText, or this cast throws
        // ClassCastException.
        myEditText = (MyEditText) et_problem;
        myEditText.setBackListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left:
                deviceName = null;
                deviceId = null;
                problemName = null;
                problemId = null;
                this.finish();
                break;
            case R.id.iv_choice_city:
                // The keyboard is hidden before the address dialog opens, and focus leaves the
                // problem field.
                hideSoftInput(iv_choice_city);
                writeAddress();
                break;
            case R.id.iv_choice_device:
                Intent intent = new Intent(this, ChoiceDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_choice_book_time:
                hideSoftInput(iv_choice_book_time);
                showPopupWindow();
                break;
            case R.id.iv_choice_problem:
                // A problem can only be picked for a chosen device, so an empty deviceId (no pick
                // and no loaded order) shows a toast and opens nothing.
                if (TextUtils.isEmpty(deviceId)) {
                    ToastUtil.textToast(CreateTaskActivity.this, "没有选择报修设备");
                } else {
                    Intent intentProblem = new Intent(this, ChoiceProblemActivity.class);
                    intentProblem.putExtra("deviceId", deviceId);
                    startActivity(intentProblem);
                }
                break;
            case R.id.btn_create_task:
                validateInput();
                break;

        }
    }

    /**
     * 验证输入内容
     */
    private void validateInput() {

        // Checks run in order and only the first failing rule shows a toast; for the client, phone
        // and telephone are each optional as long as one of them is filled.
        if (TextUtils.isEmpty(et_client_phone.getText().toString())
                && TextUtils.isEmpty(et_client_tel.getText().toString())) {
            ToastUtil.textToast(CreateTaskActivity.this, "顾客手机和电话不能同时为空");
        } else if (TextUtils.isEmpty(et_client_name.getText().toString())) {
            ToastUtil.textToast(CreateTaskActivity.this, "顾客姓名不能为空");
        } else if (TextUtils.isEmpty(et_client_address.getText().toString())) {
            ToastUtil.textToast(CreateTaskActivity.this, "顾客地址不能为空");
        } else if (TextUtils.isEmpty(et_device.getText().toString())) {
            ToastUtil.textToast(CreateTaskActivity.this, "报修设备不能为空");
        } else if (TextUtils.isEmpty(tv_book_time.getText().toString())) {
            ToastUtil.textToast(CreateTaskActivity.this, "预约时间不能为空");
        } else if (TextUtils.isEmpty(et_problem.getText().toString())) {
            ToastUtil.textToast(CreateTaskActivity.this, "故障描述不能为空");
        } else if (!HttpUtil.isOutTime(CreateTaskActivity.this)) {
            submitTask();
        }
    }

    /**
     * 提交工单
     */
    private void submitTask() {
        // The progress dialog stays up until onFinished dismisses it, whether the request succeeds
        // or fails.
        progressDialog.show();
        RadioButton button = (RadioButton) rg_sex.findViewById(rg_sex.getCheckedRadioButtonId());
        sex = button.getText().toString();
        CreateModel createModel = new CreateModel();
        createModel.setPhone(et_client_phone.getText().toString());
        createModel.setTelephone(et_client_tel.getText().toString());
        createModel.setName(et_client_name.getText().toString());

        // 男 maps to "0", 女 to "1", and any other button text to "2"; changeSexButton reads the
        // same codes back when an order is loaded.
        if ("男".equals(sex)) {
            createModel.setGender("0");
        } else if ("女".equals(sex)) {
            createModel.setGender("1");
        } else {
            createModel.setGender("2");
        }
        createModel.setAddress(et_client_address.getText().toString());
        createModel.setDevice(et_device.getText().toString());
        createModel.setBook_time(tv_book_time.getText().toString());
        createModel.setProblem(et_problem.getText().toString());
        // When no device or problem was picked, "0" is sent instead of an empty id.
        createModel.setDevice_id(TextUtils.isEmpty(deviceId) ? "0" : deviceId);
        createModel.setProblem_id(TextUtils.isEmpty(problemId) ? "0" : problemId);
        createModel.setRemark(et_remark.getText().toString());
        // For a new order taskId is null, so list_id carries no value; for an edit it names the
        // order to change.
        createModel.setList_id(taskId);

        // The whole model is serialized into one JSON string and sent as the "data" body
        // parameter, next to user_id and token.
        String createJson = new Gson().toJson(createModel);

        LogUtil.i(TAG, "-----createJson---" + createJson);
        RequestParams params;
        // A non-empty taskId sends the form to the edit endpoint; otherwise a new order is
        // created.
        if (!TextUtils.isEmpty(taskId)) {
            params = new RequestParams(Constants.EDIT_TASK);
        } else {
            params = new RequestParams(Constants.TASK_CREATE);
        }
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        params.addBodyParameter("data", createJson);
        // Connect timeout in milliseconds, so 10 seconds.
        params.setConnectTimeout(10000);
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // If the reply does not parse, no toast is shown, but onFinished still dismisses
                // the progress dialog.
                BackResultModel backResultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                if (backResultModel != null) {
                    // Only code "200" counts as success; any other code keeps the form open so the
                    // user can retry.
                    if ("200".equals(backResultModel.getCode())) {
                        ToastUtil.textToast(CreateTaskActivity.this, "工单创建成功");
                        // The flags are set before finishing so that the order list, and in edit
                        // mode the detail screen, can see them and reload when they are shown
                        // again.
                        CreateFragment.isRefresh = true;
                        if (taskId != null) {
                            TaskDetailActivity.isEditRefresh = true;
                        }
                        CreateTaskActivity.this.finish();
                        LogUtil.i(TAG, "工单创建成功:" + result);
                    } else {
                        ToastUtil.textToast(CreateTaskActivity.this, "工单创建失败");
                        LogUtil.i(TAG, "工单创建失败:" + result);

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network error is only logged; the user sees the progress dialog close and the
                // form stay open.
                LogUtil.i(TAG, "工单创建失败:" + ex.getMessage());

            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

    private void showPopupWindow() {
        SelectTimePopupWindow timePopupWindow = new SelectTimePopupWindow(this);
        // Giving the popup a background while it is focusable and outsideTouchable lets a tap
        // outside dismiss it.
        timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        timePopupWindow.setFocusable(true);
        timePopupWindow.setOutsideTouchable(true);

        timePopupWindow.setAnimationStyle(R.style.dialogAnim);
        // The activity window is dimmed to half opacity while the popup shows; the dismiss
        // listener below sets alpha back to 1.
        WindowManager.LayoutParams l = this.getWindow().getAttributes();
        l.alpha = 0.5f;
        this.getWindow().setAttributes(l);
        //popupWindow在弹窗的时候背景半透明
        timePopupWindow.showAtLocation(this.findViewById(R.id.ll_task_detail_root), Gravity.BOTTOM, 0, 0);
        /**
         * popupWindow消失的监听方法
         */
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams l = getWindow().getAttributes();
                l.alpha = 1f;
                getWindow().setAttributes(l);
            }
        });

        timePopupWindow.setSelectTimeCallbackListener(new SelectTimePopupWindow.SelectTimeCallbackListener() {
            @Override
            public void sureSelectTime(String time) {
                // An empty selection is ignored, so the previous booking time stays.
                if (!TextUtils.isEmpty(time)) {
                    tv_book_time.setText(time);
                }
            }
        });
    }

    /**
     * 弹出选择城市框
     */
    private void showCityWindow() {
        // Same dim-and-restore pattern as the time popup; a picked city fills the address field.
        SelectCityPopupWindow cityPopupWindow = new SelectCityPopupWindow(this);
        cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        cityPopupWindow.setFocusable(true);
        cityPopupWindow.setOutsideTouchable(true);

        cityPopupWindow.setAnimationStyle(R.style.dialogAnim);
        WindowManager.LayoutParams l = this.getWindow().getAttributes();
        l.alpha = 0.5f;
        this.getWindow().setAttributes(l);
        //popupWindow在弹窗的时候背景半透明
        cityPopupWindow.showAtLocation(this.findViewById(R.id.ll_task_detail_root), Gravity.BOTTOM, 0, 0);
        /**
         * popupWindow消失的监听方法
         */
        cityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams l = getWindow().getAttributes();
                l.alpha = 1f;
                getWindow().setAttributes(l);
            }
        });

        cityPopupWindow.setCityListener(new SelectCityPopupWindow.SelectCityListener() {
            @Override
            public void onCitySelect(String city) {
                // The city is also stored through Setting.setSelectCity, so the next new form
                // starts with it in initData.
                if (!TextUtils.isEmpty(city)) {
                    et_client_address.setText(city);
                    Setting.setSelectCity(city);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each name is cleared after it is copied, so a later resume does not overwrite what the
        // user has typed since; a non-empty name replaces the current field text.
        if (!TextUtils.isEmpty(deviceName)) {
            et_device.setText(deviceName);
            deviceName = null;
        }
        if (!TextUtils.isEmpty(problemName)) {
            et_problem.setText(problemName);
            problemName = null;
        }
    }


    /**
     * 强制隐藏键盘
     */
    private void hideSoftInput(View view) {
        LogUtil.i(TAG, "hideSoftInput----");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed using the window token of the tapped view; HIDE_NOT_ALWAYS leaves
        // a keyboard that was opened explicitly in place.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        et_problem.clearFocus();
    }


    /**
     * 输入地址
     */
    private void writeAddress() {
        final SubmitRemarkDialog dialog = new SubmitRemarkDialog(this);
        final EditText editText = dialog.getEditText();
        // The dialog starts with the last saved city, which the user can extend into a full
        // address.
        editText.setText(Setting.getSelectCity());
        /** 确定 */
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = editText.getText().toString();
                // An empty address shows a hint and keeps the dialog open; only a non-empty one is
                // accepted, dismissing the dialog.
                if (TextUtils.isEmpty(address)) {
                    CustomHintDialog.showCustomHintDialog(CreateTaskActivity.this, "地址不能为空");
                } else {
                    dialog.dismiss();
                    et_client_address.setText(address);
                    // The accepted address is saved as the selected city, so later forms and
                    // dialogs start from it.
                    Setting.setSelectCity(address);
                }
            }
        });
        /** 取消 */
        dialog.setOnNegativeClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 查询工单详情，编辑工单
     */
    private void queryTaskDetail(String taskId) {
        progressDialog.show();
        // The order is looked up by its id, sent as list_id with the user's id and token.
        RequestParams params = new RequestParams(Constants.TASK_DETAIL);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        params.addBodyParameter("list_id", taskId);
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "工单详情查询:" + result);
                if (!TextUtils.isEmpty(result)) {
                    TaskDetailResult detailResult = GsonTools.changeJsonToBean(result, TaskDetailResult.class);
                    if (null != detailResult) {
                        // Only a "200" reply with a non-null result fills the form; the result is
                        // passed as a Parcelable in the message Bundle, and handleMessage hands it
                        // to setData.
                        if ("200".equals(detailResult.getCode()) && detailResult.getResult() != null) {

                            Message msg = Message.obtain();
                            msg.what = QUERY_TASK_DETAIL_SUCCESS;

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("taskDetailModel", detailResult.getResult());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            LogUtil.i(TAG, "工单详情查询失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtil.i(TAG, "工单详情查询失败:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();

                // Runs after success or error, so the progress dialog shown above is always
                // dismissed.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 用工单详情填充表单
     */
    private void setData(TaskDetailModel taskDetailModel) {
        et_client_phone.setText(taskDetailModel.getClient_phone());
        et_client_tel.setText(taskDetailModel.getClient_tel());
        et_client_name.setText(taskDetailModel.getClient_name());
        et_client_address.setText(taskDetailModel.getClient_address());
        et_device.setText(taskDetailModel.getDevice());
        // The problem text is parsed as HTML, so markup from the server appears as styled text.
        et_problem.setText(Html.fromHtml(taskDetailModel.getProblem()));
        tv_book_time.setText(taskDetailModel.getBook_time());
        et_client_phone.setText(taskDetailModel.getClient_phone());
        tv_create_name.setText(taskDetailModel.getCreator());
        // The ids are restored so that a resubmitted edit keeps the original device and problem,
        // and so the problem picker is enabled.
        deviceId = taskDetailModel.getDevice_id();
        problemId = taskDetailModel.getProblem_id();
        // The gender code is parsed as an integer and passed on; an empty code selects the unknown
        // button (2).
        if (!TextUtils.isEmpty(taskDetailModel.getClient_gender())) {
            changeSexButton(Integer.parseInt(taskDetailModel.getClient_gender()));
        } else {
            changeSexButton(2);
        }

    }

    private void changeSexButton(int sex) {
        // Codes 0, 1 and 2 check the male, female and unknown buttons; any other value leaves the
        // selection unchanged.
        switch (sex) {
            case 0:
                RadioButton radioButton0 = (RadioButton) rg_sex.findViewById(R.id.rb_male);
                radioButton0.setChecked(true);
                break;
            case 1:
                RadioButton radioButton1 = (RadioButton) rg_sex.findViewById(R.id.rb_female);
                radioButton1.setChecked(true);
                break;
            case 2:
                RadioButton radioButton2 = (RadioButton) rg_sex.findViewById(R.id.rb_unknow);
                radioButton2.setChecked(true);
                break;
        }
    }

    @Override
    public void back(TextView textView) {
        myEditText.clearFocus();
    }

    /**
     * The handler is created on the main thread while the activity is built, so handleMessage, and
     * setData with it, runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_TASK_DETAIL_SUCCESS:
                    // The key must match the one used in queryTaskDetail; a missing model leaves
                    // the form as it was.
                    TaskDetailModel taskDetailModel = msg.getData().getParcelable("taskDetailModel");
                    if (taskDetailModel != null) {
                        setData(taskDetailModel);
                    }
                    break;
            }
        }
    };
}
