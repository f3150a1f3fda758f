/*
 * Lets the user assign the task named by the taskId intent extra to one repairman. On creation it
 * posts for the user's groups and shows each group as a checkable button. Checking a group posts
 * for that group's members and rebuilds the member buttons. Clicking a member fills the detail
 * panel and points the send button at that member, and sending posts the task and member ids. Each
 * request shows the shared progress dialog and dismisses it in onFinished, and parsed 200
 * responses for groups and members reach the views through handler, keyed by message what codes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.BackResultModel;
import com.tellefen.airepairmanage.entity.GroupListModel;
import com.tellefen.airepairmanage.entity.GroupModel;
import com.tellefen.airepairmanage.entity.RepairmanListModel;
import com.tellefen.airepairmanage.entity.RepairmanModel;
import com.tellefen.airepairmanage.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.ui.fragment.task.SendFragment;
import com.tellefen.airepairmanage.util.FlowRadioGroup;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 派单页面指派人员
 */
public class ChoicePeopleActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "ChoicePeopleActivity";
    /**
     * Message what codes that route parsed responses through handler; they only need to be
     * distinct within this activity.
     */
    private static final int QUERY_GROUP_SUCCESS = 1001;
    private static final int QUERY_GROUP_MEMBER_SUCCESS = 1002;

    private CustomProgressDialog progressDialog;

    private String taskId;

    private ImageView iv_back_left;
    private FlowRadioGroup mRadioLayout;
    private FlowRadioGroup fl_rg_member;
    /**
     * Reused for every group button built in initGroup, so once that method has run it refers only
     * to the last group button.
     */
    private RadioButton radioButton;
    private ImageView iv_repairman_head, iv_map_sure_send;
    private TextView tv_repairman_id, tv_repairman_name, tv_accepting, tv_accepted, tv_deadline;
    private RelativeLayout rl_people_info;

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity, and handleMessage runs there. It reads each model back from the message Bundle
     * under the same key the sender used, and it skips the update when the model or its result
     * list is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case QUERY_GROUP_SUCCESS://用户组列表获取成功
                    GroupListModel groupListModel = bundle.getParcelable("groupListModel");
                    if (groupListModel != null) {
                        if (groupListModel.getResult() != null) {
                            initGroup(groupListModel.getResult());
                        }
                    }
                    break;
                case QUERY_GROUP_MEMBER_SUCCESS://获取该用户组下成员列表成功
                    RepairmanListModel repairmanListModel = bundle.getParcelable("repairmanListModel");
                    if (repairmanListModel != null) {
                        if (repairmanListModel.getResult() != null) {
                            initGroupMember(repairmanListModel.getResult());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_people);

        // May be null if the extra is absent; the send button then does nothing, because sendTask
        // is only reached when taskId is non-empty.
        taskId = getIntent().getStringExtra("taskId");
        progressDialog = CustomProgressDialog.createDialog(this);

        // initView must run before initData and addListener, since the request callbacks and the
        // back listener use the views it looks up.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        mRadioLayout = (FlowRadioGroup) findViewById(R.id.rg_people_group);
        fl_rg_member = (FlowRadioGroup) findViewById(R.id.fl_rg_member);

        rl_people_info = (RelativeLayout) findViewById(R.id.rl_people_info);
        iv_repairman_head = (ImageView) findViewById(R.id.iv_repairman_head);
        iv_map_sure_send = (ImageView) findViewById(R.id.iv_map_sure_send);
        tv_repairman_id = (TextView) findViewById(R.id.tv_repairman_id);
        tv_repairman_name = (TextView) findViewById(R.id.tv_repairman_name);
        tv_accepting = (TextView) findViewById(R.id.tv_accepting);
        tv_accepted = (TextView) findViewById(R.id.tv_accepted);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
    }

    private void initData() {
        // The group query runs only when HttpUtil.isOutTime returns false; otherwise the screen
        // stays without any group buttons.
        if (!HttpUtil.isOutTime(this)) {
            //查询用户组
            queryUserGroup();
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
     * Builds one checkable button per group, with the group name as its text and the group id as
     * its tag, then installs a single checked-change listener on the group container. Nothing is
     * removed first, so a second call would append another set of buttons.
     */
    private void initGroup(List<GroupModel> groupModelList) {
        // Fetched once and shared by every button, so their text colour follows the selector for
        // the checked and unchecked states.
        ColorStateList csl = this.getResources().getColorStateList(R.color.rb_text_selector);
        for (int i = 0; i < groupModelList.size(); i++) {

            final GroupModel groupModel = groupModelList.get(i);

            radioButton = new RadioButton(this);
            RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins here and padding below are raw pixel values, not density-independent units.
            params1.setMargins(10, 10, 10, 10);
            radioButton.setText(groupModel.getGroup_name());
            radioButton.setTag(groupModel.getGroup_id());
            if (csl != null) {
                radioButton.setTextColor(csl);
            }
            radioButton.setBackground(this.getResources().getDrawable(R.drawable.rb_selector));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
            radioButton.setSingleLine();
            radioButton.setEllipsize(TextUtils.TruncateAt.END);
            radioButton.setPadding(30, 20, 30, 20);
            radioButton.setLayoutParams(params1);
            mRadioLayout.addView(radioButton);
        }
        mRadioLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the view id of the newly checked button. Its tag holds the group
                // id, and the cast requires that id to be a String.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (!HttpUtil.isOutTime(ChoicePeopleActivity.this)) {
                    // Hides the detail panel so the previous member's details do not stay on
                    // screen while the new group's members load.
                    if (rl_people_info.getVisibility() == View.VISIBLE) {
                        rl_people_info.setVisibility(View.INVISIBLE);
                    }
                    //获取该用户组下成员列表
                    queryUserGroupMember((String) rb.getTag());
                }
            }
        });
    }

    /**
     * Called with each new member list. Removing the existing views first means switching groups
     * replaces the member buttons instead of appending to them.
     */
    private void initGroupMember(List<RepairmanModel> repairmanList) {

        fl_rg_member.removeAllViews();

        ColorStateList csl = this.getResources().getColorStateList(R.color.rb_text_selector);
        for (final RepairmanModel repairmanModel : repairmanList) {
            RadioButton memberButton = new RadioButton(this);
            RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(10, 10, 10, 10);
            memberButton.setText(repairmanModel.getUser_name());
            memberButton.setTag(repairmanModel.getUser_id());
            if (csl != null) {
                memberButton.setTextColor(csl);
            }
            memberButton.setBackground(this.getResources().getDrawable(R.drawable.rb_selector));
            memberButton.setGravity(Gravity.CENTER);
            memberButton.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
            memberButton.setSingleLine();
            memberButton.setEllipsize(TextUtils.TruncateAt.END);
            memberButton.setPadding(30, 20, 30, 20);
            memberButton.setLayoutParams(params1);
            fl_rg_member.addView(memberButton);

            // A plain click listener rather than a checked-change listener, so clicking the member
            // that is already checked still refreshes the panel and rebinds the send button.
            memberButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Shows the panel whether a group change hid it (INVISIBLE) or a successful
                    // send hid it (GONE).
                    if (rl_people_info.getVisibility() == View.INVISIBLE
                            || rl_people_info.getVisibility() == View.GONE) {
                        rl_people_info.setVisibility(View.VISIBLE);
                    }

                    if (null != repairmanModel) {

                        //维修工人头像
                        String url = repairmanModel.getPortrait();
                        // An empty or null portrait URL falls back to the default head image;
                        // otherwise xUtils loads the URL into the view with options built around
                        // that same default image.
                        if (!TextUtils.isEmpty(url)) {
                            x.image().bind(iv_repairman_head, url, HttpUtil.getImageOptions(R.mipmap.default_head_img, true, 0));
                        } else {
                            iv_repairman_head.setImageResource(R.mipmap.default_head_img);
                        }

                        //维修工人ID
                        tv_repairman_id.setText(repairmanModel.getUser_id() + "");
                        //维修工人姓名
                        tv_repairman_name.setText(repairmanModel.getUser_name());
                        //维修工人待接单数
                        tv_accepting.setText(repairmanModel.getAccepting());
                        //维修工人已接单数
                        tv_accepted.setText(repairmanModel.getAccepted());
                        //维修工人要到期单数
                        tv_deadline.setText(repairmanModel.getDeadline());

                        //给维修工人派送任务
                        iv_map_sure_send.setOnClickListener(new View.OnClickListener() {
                            // This listener replaces any earlier one on every member click, so the
                            // send button always dispatches to the most recently clicked member.
                            @Override
                            public void onClick(View v) {
                                // The task id and the member id must both be non-empty, and the
                                // isOutTime check must pass, before the send request is posted.
                                if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(repairmanModel.getUser_id())) {
                                    if (!HttpUtil.isOutTime(ChoicePeopleActivity.this)) {
                                        //发送任务给指定的维修工人
                                        sendTask(taskId, repairmanModel.getUser_id());
                                    }
                                }

                            }
                        });
                    }


                }
            });

        }
    }

    //用户组
    private void queryUserGroup() {

        // Shown before posting and dismissed in onFinished, which the callback reaches on both the
        // success and error paths.
        progressDialog.show();

        RequestParams requestParams = new RequestParams(Constants.USER_GROUP);
        // The stored user id and token go with each request; all three requests in this screen
        // send the same pair.
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    // A response whose code is not the string 200, including a null code, is only
                    // logged, so the screen keeps no group buttons.
                    GroupListModel groupListModel = GsonTools.changeJsonToBean(result, GroupListModel.class);
                    if (groupListModel != null) {
                        if ("200".equals(groupListModel.getCode())) {
                            LogUtil.i(TAG, "用户组列表获取成功:" + result);
                            Message msg = Message.obtain();
                            msg.what = QUERY_GROUP_SUCCESS;
                            Bundle bundle = new Bundle();
                            // The model must be Parcelable to travel in the Bundle, and
                            // handleMessage reads it back under this same key.
                            bundle.putParcelable("groupListModel", groupListModel);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            LogUtil.i(TAG, "用户组列表获取失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors add nothing beyond the base callback; onFinished still closes the dialog.
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

    //获取该用户组下成员列表
    private void queryUserGroupMember(String groupId) {

        progressDialog.show();

        RequestParams requestParams = new RequestParams(Constants.USER_GROUP_MEMBER);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        // The group id comes from the tag of the checked group button.
        requestParams.addBodyParameter("group_id", groupId);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    // Same handling as the group query: only a 200 code reaches handler, and
                    // anything else is logged and leaves the old member buttons in place.
                    RepairmanListModel repairmanListModel = GsonTools.changeJsonToBean(result, RepairmanListModel.class);
                    if (repairmanListModel != null) {
                        if ("200".equals(repairmanListModel.getCode())) {
                            LogUtil.i(TAG, "用户组成员列表获取成功:" + result);
                            Message msg = Message.obtain();
                            msg.what = QUERY_GROUP_MEMBER_SUCCESS;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("repairmanListModel", repairmanListModel);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            LogUtil.i(TAG, "用户组成员列表获取失败:" + result);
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
                progressDialog.dismiss();
            }
        });

    }

    //发送任务给指定的维修工人
    private void sendTask(String taskId, String executorId) {

        progressDialog.show();

        RequestParams requestParams = new RequestParams(Constants.SEND_TASK);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        // The task id is sent as list_id and the chosen member's id as executor_id.
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("executor_id", executorId);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (backResultModel != null) {
                        if ("200".equals(backResultModel.getCode())) {
                            LogUtil.i(TAG, "指派工单成功:" + result);
                            ToastUtil.textToast(ChoicePeopleActivity.this, "派单成功");

                            // Sets the public refresh flags on the three task-list fragments so
                            // that each can tell an assignment has changed.
                            CreateFragment.isRefresh = true;
                            AcceptFragment.isRefresh = true;
                            SendFragment.isRefresh = true;
                            // Hides the panel, then closes the task detail and dispatch screens
                            // through their static instance fields, and finally this screen. Both
                            // fields must be non-null at this point, so this screen has to have
                            // been reached with those two screens open.
                            rl_people_info.setVisibility(View.GONE);

                            //关闭任务详情页面和派单页面
                            TaskDetailActivity.taskDetailActivity.finish();
                            SendTaskActivity.sendTaskActivity.finish();
                            //关闭选择人员页面
                            ChoicePeopleActivity.this.finish();
                        } else {
                            // A code other than 200 shows a failure toast and leaves the screen
                            // open, so another member can be chosen and sent.
                            ToastUtil.textToast(ChoicePeopleActivity.this, "派单失败");
                            LogUtil.i(TAG, "指派工单失败:" + result);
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
                progressDialog.dismiss();
            }
        });
    }

}
