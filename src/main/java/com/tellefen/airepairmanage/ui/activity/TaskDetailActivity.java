/*
 * Shows one service work order, fetched by the id passed in the launching Intent, and lets the
 * user act on it according to its status code. queryTaskDetail posts the request and hands a
 * successful result through handler to the main thread. There the status and client address are
 * cached in fields, and setData fills the views and picks the operate button's text. A tap on that
 * button runs changeOperateType with the cached status, which either opens SendTaskActivity or
 * calls updateStatus; the requests here all share one progress dialog. After a status change,
 * refreshTask raises a static isRefresh flag on the list fragment matching taskType, and onResume
 * reloads the detail once the static isEditRefresh flag is set.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.adapter.CommonRecyclerAdapter;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.base.FullyLinearLayoutManager;
import com.tellefen.airepairmanage.entity.BackResultModel;
import com.tellefen.airepairmanage.entity.RemarkBean;
import com.tellefen.airepairmanage.entity.RemarkModel;
import com.tellefen.airepairmanage.entity.TaskDetailModel;
import com.tellefen.airepairmanage.entity.TaskDetailResult;
import com.tellefen.airepairmanage.model.RecycleHolder;
import com.tellefen.airepairmanage.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CheckedFragment;
import com.tellefen.airepairmanage.ui.fragment.task.ClosedFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CwReceiveFragment;
import com.tellefen.airepairmanage.ui.fragment.task.JieSuanFragment;
import com.tellefen.airepairmanage.ui.fragment.task.SendFragment;
import com.tellefen.airepairmanage.ui.fragment.task.ServiceFragment;
import com.tellefen.airepairmanage.ui.fragment.task.WqReceiveFragment;
import com.tellefen.airepairmanage.util.BaiduMapUtil;
import com.tellefen.airepairmanage.util.ClickUtils;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomDialog;
import com.tellefen.airepairmanage.view.CustomProgressDialog;
import com.tellefen.airepairmanage.view.SubmitRemarkDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * <p>
 * 服务工单详情
 *
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "TaskDetailActivity";

    private ImageView iv_back_left;
    private ImageView iv_send_task;
    private ImageView iv_remark;

    /**
     * Id of the order, read from the launching Intent's "taskId" extra; it is sent as list_id in
     * every request here and passed on to SendTaskActivity and CreateTaskActivity.
     */
    private String taskId;
    private TextView tv_task_id;
    private TextView tv_create_name;
    private TextView tv_execute_name;
    private TextView tv_create_time;
    private TextView tv_task_status;
    private TextView tv_client_name;
    private LinearLayout ll_client_tel;
    private TextView tv_client_tel;
    private TextView tv_client_phone;
    private TextView tv_client_address;
    private TextView tv_device;
    private TextView tv_problem;
    private TextView tv_book_time;
    /**
     * Cached from the last loaded detail. changeOperateType refuses to open SendTaskActivity while
     * this is null or empty, so sending needs a loaded detail first.
     */
    private String clientAddress = null;
    private Button btn_task_operate;

    private PopupWindow popWindow;
    /**
     * Points at the most recently created instance. It is set in onCreate and used as the Context
     * for the no-permission toast in the close dialog.
     */
    public static TaskDetailActivity taskDetailActivity;

    private RecyclerView rv_remark;
    private List<RemarkBean> remarkList;
    private CommonRecyclerAdapter remarkAdapter;
    /**
     * Null until a detail loads, so before then changeOperateType matches no branch and a tap on
     * the button does nothing.
     */
    private String status = null;//操作后工单状态 操作后按钮变更状态

    /**
     * Public and static so it can be set from outside this class; onResume clears it and reloads
     * once per set.
     */
    public static boolean isEditRefresh = false;//刷新列表

    /**
     * Read from the "taskType" extra, default 0. refreshTask maps 1 to 9 to a list fragment, and
     * the back button checks for 100; any other value refreshes nothing.
     */
    private int taskType = 0;//工单列表类型

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getStringExtra("taskId");
        taskType = getIntent().getIntExtra("taskType", 0);
        setContentView(R.layout.task_detail);
        progressDialog = CustomProgressDialog.createDialog(this);
        taskDetailActivity = this;
        // initView must run first: initData sets the adapter on rv_remark, and addListener uses
        // the views that initView finds.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        tv_task_id = (TextView) findViewById(R.id.tv_task_id);
        tv_create_name = (TextView) findViewById(R.id.tv_create_name);
        tv_execute_name = (TextView) findViewById(R.id.tv_execute_name);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_task_status = (TextView) findViewById(R.id.tv_task_status);
        tv_client_name = (TextView) findViewById(R.id.tv_client_name);
        tv_client_tel = (TextView) findViewById(R.id.tv_client_tel);
        tv_client_phone = (TextView) findViewById(R.id.tv_client_phone);
        tv_client_address = (TextView) findViewById(R.id.tv_client_address);
        tv_device = (TextView) findViewById(R.id.tv_device);
        tv_problem = (TextView) findViewById(R.id.tv_problem);
        tv_book_time = (TextView) findViewById(R.id.tv_book_time);
        ll_client_tel = (LinearLayout) findViewById(R.id.ll_client_tel);

        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        iv_send_task = (ImageView) findViewById(R.id.iv_send_task);

        iv_remark = (ImageView) findViewById(R.id.iv_remark);
        btn_task_operate = (Button) findViewById(R.id.btn_task_operate);
        rv_remark = (RecyclerView) findViewById(R.id.rv_remark);

        // The edit/close menu icon shows when Setting.getIssys() is "1" or the rules string
        // contains "Dispatch/assigned". Otherwise it is INVISIBLE, which keeps its layout space.
        if ("1".equals(Setting.getIssys()) || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Dispatch/assigned"))) {
            iv_send_task.setVisibility(View.VISIBLE);
        } else {
            iv_send_task.setVisibility(View.INVISIBLE);
        }

        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this, FullyLinearLayoutManager.VERTICAL, false);
        rv_remark.setLayoutManager(layoutManager);
    }

    private void initData() {
        // The detail is fetched only when HttpUtil.isOutTime reports false. Otherwise the views
        // keep their layout defaults and status stays null.
        if (!HttpUtil.isOutTime(this)) {
            queryTaskDetail(taskId);
        }

        // This list object is handed to the adapter and is later cleared and refilled in place by
        // setData and writeRemark, which is how notifyDataSetChanged sees the new rows; assigning
        // a new list to the field would leave the adapter showing the old one.
        remarkList = new ArrayList<>();
        remarkAdapter = new CommonRecyclerAdapter<RemarkBean>(this, R.layout.remark_item, remarkList) {
            @Override
            public void convert(RecycleHolder holder, RemarkBean item, int position) {
                holder.setText(R.id.tv_remark_author, item.getUsername());
                holder.setText(R.id.tv_remark_time, item.getCreate_time());
                holder.setText(R.id.tv_remark_text, item.getRemark());
            }
        };
        rv_remark.setAdapter(remarkAdapter);
    }

    private void addListener() {
        iv_back_left.setOnClickListener(this);
        iv_send_task.setOnClickListener(this);
        tv_client_tel.setOnClickListener(this);
        tv_client_phone.setOnClickListener(this);
        tv_client_address.setOnClickListener(this);
        btn_task_operate.setOnClickListener(this);
        iv_remark.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left:
                // finish only schedules the close, so the lines below still run. For taskType 100
                // they flag RobTaskActivity to reload its list.
                TaskDetailActivity.this.finish();
                //刷新抢单列表
                if (100 == taskType) {
                    RobTaskActivity.isRefresh = true;
                }
                break;

            case R.id.iv_send_task://编辑/关闭工单菜单
                showPopwindow();
                break;

            case R.id.btn_task_operate://任务操作
                // Taps that ClickUtils.isFastClick flags are ignored here and in the cases below,
                // so a double tap does not run the action twice.
                if (!ClickUtils.isFastClick()) {
                    changeOperateType(status);
                }
                break;

            case R.id.tv_client_phone://拨打用户手机号码
                if (!ClickUtils.isFastClick()) {
                    callPhone(tv_client_phone.getText().toString());
                }
                break;

            case R.id.tv_client_tel://拨打用户固定电话
                if (!ClickUtils.isFastClick()) {
                    callPhone(tv_client_tel.getText().toString());
                }
                break;

            // The map is opened with the address text shown on screen, not with the cached
            // clientAddress field.
            case R.id.tv_client_address:
                if (!ClickUtils.isFastClick()) {
                    //用户地址导航
                    BaiduMapUtil.showLocationMap(this, tv_client_address.getText().toString());
                }
                break;

            case R.id.iv_remark:
                if (!ClickUtils.isFastClick()) {
                    // An empty remark keeps the dialog open and shows a toast. Otherwise the text
                    // is posted and the dialog closes without waiting for the reply.
                    final SubmitRemarkDialog dialog = new SubmitRemarkDialog(this, "写备注");
                    final EditText editText = dialog.getEditText();
                    editText.setHint("备注");
                    dialog.setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(editText.getText().toString())) {
                                ToastUtil.textToast(TaskDetailActivity.this, "备注不能为空");
                            } else {
                                writeRemark(editText.getText().toString());
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Message code used to pass a loaded detail from the HTTP callback to handler.
     */
    private static final int QUERY_TASK_DETAIL_SUCCESS = 10001;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can touch views. It caches status and clientAddress before
     * calling setData, so the button and the send action use the same status the screen shows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == QUERY_TASK_DETAIL_SUCCESS) {
                TaskDetailModel taskDetailModel = msg.getData().getParcelable("taskDetailModel");
                if (taskDetailModel != null) {
                    clientAddress = taskDetailModel.getClient_address();//发送任务需要的跳转数据
                    status = taskDetailModel.getStatus();
                    setData(taskDetailModel);
                }
            }
        }
    };

    /**
     * 工单详情查询
     *
     * @param taskId
     */
    private void queryTaskDetail(String taskId) {
        // Shows the shared progress dialog; onFinished dismisses it whether the request succeeded
        // or failed.
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.TASK_DETAIL);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        requestParams.addBodyParameter("list_id", taskId);

        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Only a non-empty body that parses, has code "200" and carries a non-null result
                // reaches the handler. Any other reply is only logged, and the screen keeps its
                // previous content.
                if (!TextUtils.isEmpty(result)) {
                    TaskDetailResult taskDetailResult =
                            GsonTools.changeJsonToBean(result, TaskDetailResult.class);
                    if (taskDetailResult != null) {
                        if ("200".equals(taskDetailResult.getCode()) &&
                                taskDetailResult.getResult() != null) {
                            LogUtil.i(TAG, "工单详情查询成功:" + result);
                            // The model travels as a Parcelable in a Bundle, so TaskDetailModel
                            // must stay Parcelable and must use the same "taskDetailModel" key
                            // that handleMessage reads.
                            Message msg = Message.obtain();
                            msg.what = QUERY_TASK_DETAIL_SUCCESS;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("taskDetailModel", taskDetailResult.getResult());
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
                // Failures are only logged: the user sees no message, and onFinished still closes
                // the progress dialog.
                LogUtil.i(TAG, "工单详情查询失败:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 写备注
     *
     * @param remark
     */
    private void writeRemark(String remark) {
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.ADD_REMARK);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("remark", remark);

        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "写备注:" + result);
                if (!TextUtils.isEmpty(result)) {
                    RemarkModel remarkModel =
                            GsonTools.changeJsonToBean(result, RemarkModel.class);
                    if (remarkModel != null) {
                        if ("200".equals(remarkModel.getCode()) &&
                                remarkModel.getResult() != null) {
                            // On code "200" the reply's list replaces remarkList entirely, so the
                            // server reply is taken as the full set of remarks for this order. An
                            // empty list leaves the shown remarks unchanged.
                            if (remarkModel.getResult() != null && remarkModel.getResult().size() > 0) {
                                remarkList.clear();
                                remarkList.addAll(remarkModel.getResult());
                                remarkAdapter.notifyDataSetChanged();
                            }
                        } else {
                            LogUtil.i(TAG, "写备注失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtil.i(TAG, "写备注失败:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 更新工单状态
     *
     * @param status
     */
    private void updateStatus(final String status) {
        // The parameter status shadows the field of the same name. Only the "12" branch below
        // writes the field, through TaskDetailActivity.this.
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.UPDATE_STATUS);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("status", status);

        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "关闭工单:" + result);
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel backResultModel =
                            GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (backResultModel != null) {
                        if ("200".equals(backResultModel.getCode())) {
                            // Example: with the field at "11", a tap sends "12". On code "200" the
                            // field becomes "12" and the button reads 通过审核, so the next tap runs
                            // the review branch and sends "5".
                            if (status.equals("12")) {//财务收款
                                TaskDetailActivity.this.status = status;
                                tv_task_status.setText("财务已收款");
                                btn_task_operate.setText("通过审核");
                                refreshTask();
                            } else if (status.equals("5")) {//通过审核
                                // After "5" the button is hidden, so it cannot be tapped again on
                                // this screen even though the field still holds "12".
                                tv_task_status.setText("已审核");
                                btn_task_operate.setVisibility(View.INVISIBLE);
                                refreshTask();
                            } else if (status.equals("7")) {//关闭工单
                                // The matching list fragment is flagged before this screen
                                // finishes. A "200" reply for any status other than "12", "5" or
                                // "7" changes nothing on screen.
                                ToastUtil.textToast(TaskDetailActivity.this, "关闭工单成功");
                                refreshTask();
                                TaskDetailActivity.this.finish();
                            }
                        } else {
                            LogUtil.i(TAG, "关闭工单失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtil.i(TAG, "关闭工单失败:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Starts a direct call to the given number. An absent SIM shows a toast. On Android M and
     * later the call starts only if CALL_PHONE is already granted; otherwise nothing happens, with
     * no prompt or message. Below M the call starts at once.
     */
    public void callPhone(String phoneNumber) {
        // 获取手机服务  
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 获得手机的SIM卡状态  
        int simstate = tm.getSimState();
        switch (simstate) {
            case TelephonyManager.SIM_STATE_ABSENT:
                ToastUtil.textToast(this, "无法获取SIM卡");
                break;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        //用intent启动拨打电话  
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    }
                } else {
                    //用intent启动拨打电话  
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
                break;
        }
    }

    private void setData(TaskDetailModel taskDetailModel) {
        //工单id
        tv_task_id.setText(taskDetailModel.getList_no());
        //创建人
        tv_create_name.setText(taskDetailModel.getCreator());
        //执行人
        tv_execute_name.setText(taskDetailModel.getExecutor());
        //创建日期
        tv_create_time.setText(taskDetailModel.getCreate_time());
        //状态
        tv_task_status.setText(taskDetailModel.getStatus_text());
        //客户名称
        tv_client_name.setText(taskDetailModel.getClient_name());
        //客户电话
        if (TextUtils.isEmpty(taskDetailModel.getClient_tel())) {
            // An empty landline hides its whole row, so tv_client_tel keeps its earlier text but
            // is not shown.
            ll_client_tel.setVisibility(View.GONE);
        } else {
            ll_client_tel.setVisibility(View.VISIBLE);
            tv_client_tel.setText(taskDetailModel.getClient_tel());
        }
        //移动手机
        tv_client_phone.setText(taskDetailModel.getClient_phone());
        //用户地址
        tv_client_address.setText(taskDetailModel.getClient_address());
        //设备型号
        tv_device.setText(taskDetailModel.getDevice());
        //故障问题
        tv_problem.setText(Html.fromHtml(taskDetailModel.getProblem()));
        //预约时间
        tv_book_time.setText(taskDetailModel.getBook_time());
        //当前状态对应按钮名称设置
        changeButtonText(taskDetailModel.getStatus());
        //备注列表
        if (taskDetailModel.getRemark() != null) {
            // Remarks from the detail replace the shown list in place; a null remark list leaves
            // the old rows.
            remarkList.clear();
            remarkList.addAll(taskDetailModel.getRemark());
            remarkAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 动态更改按钮文本。某些状态下，操作按钮内容不同。
     *
     * @param status
     */
    private void changeButtonText(String status) {
        // Status "0" to "3" shows 派单, "11" shows 财务收款 and "12" shows 通过审核; every other value, null
        // included, hides the button. This mapping must match the branches in changeOperateType so
        // that the label matches the action a tap performs.
        if ("0".equals(status) || "1".equals(status)
                || "2".equals(status) || "3".equals(status)) {
            btn_task_operate.setText("派单");
            btn_task_operate.setVisibility(View.VISIBLE);
        } else if ("11".equals(status)) {
            btn_task_operate.setText("财务收款");
            btn_task_operate.setVisibility(View.VISIBLE);
        } else if ("12".equals(status)) {
            btn_task_operate.setText("通过审核");
            btn_task_operate.setVisibility(View.VISIBLE);
        } else {
            btn_task_operate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 不同状态代表不同的操作（派单 财务收款 通过审核）
     *
     * @param status
     */
    private void changeOperateType(String status) {
        // Example: status "2" with a non-empty client address opens SendTaskActivity with taskId
        // and clientAddress. Status "11" needs issys "1" or the "Receivable/index" rule and then
        // sends "12". Status "12" needs "Review/review" and sends "5". Any other status does
        // nothing.
        if ("0".equals(status) || "1".equals(status)
                || "2".equals(status) || "3".equals(status)) {
            if (TextUtils.isEmpty(clientAddress)) {
                ToastUtil.textToast(this, "顾客地址不能为空");
            } else {
                Intent intent = new Intent(TaskDetailActivity.this, SendTaskActivity.class);
                intent.putExtra("taskId", taskId);
                intent.putExtra("clientAddress", clientAddress);
                startActivity(intent);
            }
        } else if ("11".equals(status)) {
            if ("1".equals(Setting.getIssys())
                    || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Receivable/index"))) {
                ToastUtil.textToast(this, "财务收款");
                updateStatus("12");
            } else {
                ToastUtil.textToast(this, "没有财务收款权限");
            }
        } else if ("12".equals(status)) {
            if ("1".equals(Setting.getIssys())
                    || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Review/review"))) {
                ToastUtil.textToast(this, "通过审核");
                updateStatus("5");
            } else {
                ToastUtil.textToast(this, "没有审核工单权限");
            }
        }
    }

    /**
     * 编辑工单&关闭工单
     */
    private void showPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.task_accept_detail_menu, null);
        // The popup is focusable and outside-touchable and is given a background drawable, so a
        // touch outside it closes it.
        popWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] loc = new int[2];
        // The icon's screen coordinates are passed as the x and y offsets to showAsDropDown, with
        // 35 subtracted from y.
        iv_send_task.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        popWindow.showAsDropDown(iv_send_task, x, y - 35);

        // Each opening inflates a new view and creates a new PopupWindow, replacing the popWindow
        // field, so the listeners below always dismiss the popup that was just shown.
        TextView tv_edit_task = (TextView) view.findViewById(R.id.tv_edit_task);
        tv_edit_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                //编辑工单跳转
                Intent intent = new Intent(TaskDetailActivity.this, CreateTaskActivity.class);
                intent.putExtra("taskId", taskId);
                startActivity(intent);
            }
        });

        TextView apply_close = (TextView) view.findViewById(R.id.tv_close_task);
        apply_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes right after the confirm dialog opens. Without issys "1" or the
                // "Worklist/close" rule, the dialog stays open and shows a toast. With it, the
                // dialog closes and status "7" is sent.
                CustomDialog.confirmDialog(TaskDetailActivity.this, "确定要申请关闭工单吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("1".equals(Setting.getIssys()) || (!TextUtils.isEmpty(Setting.getRules())
                                && Setting.getRules().contains("Worklist/close"))) {
                            dialog.dismiss();
                            //申请关闭工单
                            updateStatus("7");
                        } else {
                            ToastUtil.textToast(TaskDetailActivity.taskDetailActivity, "没有关闭工单权限");
                        }
                    }
                });
                popWindow.dismiss();
            }
        });
    }

    /**
     * 刷新对应的列表数据
     */
    private void refreshTask() {
        // Example: taskType 7 sets CwReceiveFragment.isRefresh. A value of 0, 100 or anything
        // outside 1 to 9 matches no case and sets nothing.
        switch (taskType) {
            case 1://已创建
                CreateFragment.isRefresh = true;
                break;
            case 2://已派单
                SendFragment.isRefresh = true;
                break;
            case 3://已接单
                AcceptFragment.isRefresh = true;
                break;
            case 4://服务中
                ServiceFragment.isRefresh = true;
                break;
            case 5://结算
                JieSuanFragment.isRefresh = true;
                break;
            case 6://尾款待收
                WqReceiveFragment.isRefresh = true;
                break;
            case 7://财务待收
                CwReceiveFragment.isRefresh = true;
                break;
            case 8://已审核
                CheckedFragment.isRefresh = true;
                break;
            case 9://已关闭
                ClosedFragment.isRefresh = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the HttpUtil.isOutTime check, so a set flag is consumed even
        // when no reload happens.
        if (isEditRefresh) {
            isEditRefresh = false;
            if (!HttpUtil.isOutTime(this)) {
                queryTaskDetail(taskId);

                // The list fragment for this taskType is flagged as well, alongside the reload of
                // the detail.
                refreshTask();
            }
        }
    }
}
