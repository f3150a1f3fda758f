/*
 * Shows a paged list of work orders that the user can claim, and lets the user claim one.
 * queryRobTask posts the user id, token and page number, and then, depending on queryType, either
 * replaces or extends dataList, which the adapter renders directly. pageNo is shared by the
 * refresh listener, the hint tap and onResume, and a value of 0 marks that no further pages exist.
 * Tapping an item's claim button calls robTask, which on code 200 opens TaskDetailActivity for the
 * returned id. If the static isRefresh flag is true when the screen resumes, the list reloads from
 * page 1 and the flag is cleared.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.adapter.CommonRecyclerAdapter;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.RobResultModel;
import com.tellefen.airepairmanage.entity.RobTaskModel;
import com.tellefen.airepairmanage.model.RecycleHolder;
import com.tellefen.airepairmanage.util.ClickUtils;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 抢单页面
 */
public class RobTaskActivity extends BaseActivity {

    /**
     * TAG
     */
    private String TAG = "RobTaskActivity";

    private ImageView back_left;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView rv_rob_task;

    /**
     * Raw-typed adapter built in initData around the same dataList instance, so changes to that
     * list appear once notifyDataSetChanged is called.
     */
    private CommonRecyclerAdapter adapter;
    /**
     * 数据源
     */
    private List<RobTaskModel.RobTaskBean> dataList;

    /**
     * 加载页数
     */
    private int pageNo = 1;
    /**
     * 进度
     */
    private CustomProgressDialog progressDialog;
    /**
     * 没有剩余工单提示
     */
    private TextView tv_rob_hint;
    /**
     * 是否刷新标识
     */
    public static boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rob_task);
        // The dialog must exist before initData runs, because initData can call queryRobTask,
        // which shows it straight away.
        progressDialog = CustomProgressDialog.createDialog(this);
        // The order matters: initData and addListener both use the views that initView looks up,
        // and they would hit null fields if run first.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        back_left = (ImageView) findViewById(R.id.iv_back_left);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        rv_rob_task = (RecyclerView) findViewById(R.id.rv_rob_task);
        //没有剩余工单显示
        tv_rob_hint = (TextView)findViewById(R.id.tv_rob_hint);
    }

    private void initData() {
        dataList = new ArrayList<>();
        //竖向RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_rob_task.setLayoutManager(manager);

        // convert binds one RobTaskBean to a row, and the claim button's listener captures that
        // row's item, so a tap claims the list id of the item bound at that moment.
        adapter = new CommonRecyclerAdapter<RobTaskModel.RobTaskBean>(this, R.layout.rob_task_item, dataList) {
            @Override
            public void convert(RecycleHolder holder, final RobTaskModel.RobTaskBean item, int position) {
                //设备型号
                holder.setText(R.id.tv_machine_name, item.getDevice());
                //问题简述
                holder.setText(R.id.tv_problem, item.getProblem());
                //工单地址
                holder.setText(R.id.tv_address, item.getAddresses());
                //时间格式
                holder.setText(R.id.tv_task_time, item.getCreate_time());
                //抢单button
                holder.getView(R.id.iv_rob_task).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // robTask is reached only when ClickUtils.isFastClick returns false, so a
                        // tap that it reports as fast sends nothing.
                        if (!ClickUtils.isFastClick()) {
                            robTask(item.getListid());
                        }
                    }
                });


            }
        };
        // The adapter is attached while dataList is still empty, and rows appear only after
        // queryRobTask fills the list and notifies.
        rv_rob_task.setAdapter(adapter);

        // If HttpUtil.isOutTime returns true, no first load is made and the list stays empty until
        // a refresh, a hint tap or a flagged resume.
        if (!HttpUtil.isOutTime(RobTaskActivity.this)) {
            //查询可抢单的工单
            queryRobTask(pageNo, 0);
        }
    }

    /**
     * 注册监听器
     */
    private void addListener() {
        back_left.setOnClickListener(this);
        tv_rob_hint.setOnClickListener(this);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (!HttpUtil.isOutTime(RobTaskActivity.this)) {
                    // Resetting to page 1 also clears the 0 end marker, which re-enables load-more
                    // after the last page was reached.
                    pageNo = 1;
                    queryRobTask(pageNo, 1);
                } else {
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo is 0 only after a load-more returned an empty page, so the indicator is
                // stopped without sending a request.
                if (pageNo == 0) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    if (!HttpUtil.isOutTime(RobTaskActivity.this)) {
                        // pageNo is advanced before the request goes out, so after page 1 a
                        // pull-up asks for page 2, and onError steps it back if that request
                        // fails.
                        pageNo++;
                        queryRobTask(pageNo, 2);
                    } else {
                        // No request goes out while the token is refreshed, so the indicator stops here.
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left:
                finish();
                break;
            case R.id.tv_rob_hint:
                if (!ClickUtils.isFastClick()) {
                    // The hint tap reloads page 1 as a first load (queryType 0), which touches
                    // neither refresh indicator.
                    pageNo = 1;
                    queryRobTask(pageNo, 0);
                }
                break;

        }
    }

    /**
     * 查询可抢的工单
     *
     * @param page      页码
     * @param queryType 0 首次加载，1 下拉刷新，2 上滑加载更多
     */
    private void queryRobTask(int page, final int queryType) {
        // Shown for every request and dismissed in onFinished; a pull gesture and the dialog can
        // therefore run at the same time.
        progressDialog.show();
        RequestParams params = new RequestParams(Constants.ROB_TASK_LIST);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        // The page number is sent as its decimal string, e.g. "2".
        params.addBodyParameter("page", "" + page);

        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // An empty body, or one that GsonTools cannot turn into a model, skips all list
                // handling; only onFinished still dismisses the dialog.
                if (!TextUtils.isEmpty(json)) {
                    RobTaskModel taskModel = GsonTools.changeJsonToBean(json, RobTaskModel.class);
                    if (taskModel != null) {
                        // Success is an int code of 200. Any other code is handled as a failed
                        // request and leaves the list and hint as they were.
                        if (taskModel.getCode() == 200) {//获取可抢工单列表成功
                            // A null result list on a 200 reply leaves the list and the hint as
                            // they were.
                            if (taskModel.getResult() != null) {
                                // A pull-down replaces the whole list with the returned page, even
                                // when that page is empty.
                                if (queryType == 1) {//下拉刷新
                                    //清空数据源
                                    dataList.clear();
                                    if (taskModel.getResult() != null && taskModel.getResult().size() > 0) {
                                        dataList.addAll(taskModel.getResult());
                                    }

                                    if (refreshLayout != null) {
                                        refreshLayout.finishRefresh();
                                    }

                                } else if (queryType == 2) {//上滑加载更多
                                    if (taskModel.getResult() != null && taskModel.getResult().size() > 0) {
                                        dataList.addAll(taskModel.getResult());//加载更多数据
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page marks the end of the list. For example, if
                                        // pages 1 and 2 held items and page 3 is empty, pageNo
                                        // becomes 0 and later pull-ups stop at once until a reset
                                        // to 1.
                                        pageNo = 0;
                                    }
                                    if (refreshLayout != null) {
                                        refreshLayout.finishRefreshLoadMore();
                                    }
                                } else {

                                    // A first load (queryType 0) also replaces the list, just like
                                    // a pull-down, but it has no indicator to stop.
                                    dataList.clear();
                                    if (taskModel.getResult() != null && taskModel.getResult().size() > 0) {
                                        dataList.addAll(taskModel.getResult());
                                    }
                                }
                                // One notification here covers all three query types; a load-more
                                // that added items has already notified once above.
                                adapter.notifyDataSetChanged();

                                // After every successful reply, the hint is visible exactly when
                                // the list is empty, and tapping it reloads page 1.
                                if (dataList.isEmpty()) {
                                    //现在没有可抢工单，点击此处刷新
                                    if (tv_rob_hint.getVisibility() == View.GONE) {
                                        tv_rob_hint.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (tv_rob_hint.getVisibility() == View.VISIBLE) {
                                        tv_rob_hint.setVisibility(View.GONE);
                                    }
                                }
                            }

                        } else {//查询失败
                            // The raw reply becomes the exception message, so the log line in
                            // onError records the server's body, and the queryType branches there
                            // stop the indicator.
                            onError(new Exception(json), false);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(TAG, "抢单列表查询失败" + ex.getMessage());
                // A failed request stops the indicator of its gesture; a failed load-more also
                // steps pageNo back, so the next pull-up asks for the same page again.
                if (queryType == 1) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                } else if (queryType == 2) {
                    pageNo--;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismisses the dialog shown at the start of queryRobTask.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * 抢单
     *
     * @param list_id 工单id
     */
    private void robTask(String list_id) {
        progressDialog.show();
        RequestParams params = new RequestParams(Constants.ROB_TASK);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        // list_id is the clicked item's getListid value.
        params.addBodyParameter("list_id", list_id);
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    RobResultModel robResultModel = GsonTools.changeJsonToBean(json, RobResultModel.class);
                    if (robResultModel != null) {
                        // On success a toast is always shown, but navigation happens only when the
                        // result carries a non-empty id.
                        if (robResultModel.getCode() == 200) {//抢单成功
                            ToastUtil.textToast(RobTaskActivity.this, "恭喜您，已抢到订单！请尽快派单");
                            if (robResultModel.getResult() != null && !TextUtils.isEmpty(robResultModel.getResult().getId())) {
                                Intent intent = new Intent(RobTaskActivity.this, TaskDetailActivity.class);
                                intent.putExtra("taskId", robResultModel.getResult().getId());
                                //我的抢单标识
                                intent.putExtra("taskType", 100);
                                startActivity(intent);
                            }
                        } else {
                            // On any other code the server's msg is shown as the toast; the list
                            // is not reloaded.
                            ToastUtil.textToast(RobTaskActivity.this, robResultModel.getMsg());
                            LogUtil.i(TAG, "抢单失败" + json);
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed claim is only logged; the user sees no message apart from the dialog
                // closing.
                LogUtil.i(TAG, "抢单异常" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isRefresh is static and so shared by every instance; it is cleared before the reload, so
        // one setting of the flag triggers one page-1 reload.
        if (isRefresh) {
            isRefresh = false;
            pageNo = 1;
            queryRobTask(pageNo, 0);
        }
    }
}
