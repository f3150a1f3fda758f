/*
 * Shows work orders that match filter criteria passed in the launching Intent, paged with
 * pull-down refresh and pull-up load-more. searchTask serializes the ChoiceFilterModel with Gson
 * into the "data" body parameter, together with the user id, token and page. Depending on
 * queryType, the reply replaces or extends taskList, which the adapter renders. pageNo works as an
 * end marker, where 0 means an empty page was reached, and a pull-down resets it to 1. Tapping a
 * row opens TaskDetailActivity only when the user has the system flag or a rule for task details;
 * otherwise a hint dialog appears.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.adapter.CommonRecyclerAdapter;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.ChoiceFilterModel;
import com.tellefen.airepairmanage.entity.TaskListModel;
import com.tellefen.airepairmanage.entity.TaskModel;
import com.tellefen.airepairmanage.model.RecycleHolder;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomHintDialog;
import com.tellefen.airepairmanage.view.CustomProgressDialog;
import com.tellefen.airepairmanage.view.DividerItemDecoration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 筛选结果页面
 */
public class SearchResultActivity extends BaseActivity {

    /**
     * TAG
     */
    private String TAG = "SearchResultActivity";

    /**
     * Pull-down reloads page 1; pull-up asks for the next page of the same search.
     */
    private MaterialRefreshLayout refreshLayout;

    /**
     * 左边返回键
     */
    private ImageView iv_back_left;

    /**
     * 展示结果列表
     */
    private RecyclerView rv_result;

    /**
     * 筛选的工单列表
     */
    private List<TaskModel> taskList;

    /**
     * 搜索工单的适配器
     */
    private CommonRecyclerAdapter resultAdapter;

    /**
     * 进度
     */
    private CustomProgressDialog progressDialog;

    /**
     * 上个页面传递的搜索条件
     */
    private ChoiceFilterModel choiceFilterModel;
    /**
     * 加载页数
     */
    private int pageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        //获取上个页面传递的搜索条件
        choiceFilterModel = getIntent().getParcelableExtra("choiceFilterModel");
        // The dialog must exist before initData, which can start searchTask and show it at once.
        progressDialog = CustomProgressDialog.createDialog(this);
        initView();
        initData();
        addListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        //左边返回键
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        //结果列表
        rv_result = (RecyclerView) findViewById(R.id.rv_result);
        //垂直的LinearLayout
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // initView sets up the layout manager and divider here, while initData attaches the
        // adapter later.
        rv_result.setLayoutManager(layoutManager);
        //分割线（竖向列表）
        rv_result.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        taskList = new ArrayList<>();
        // The adapter wraps taskList itself, and every later setList call passes that same
        // instance back.
        resultAdapter = new CommonRecyclerAdapter<TaskModel>(this, R.layout.search_result_item, taskList) {
            @Override
            public void convert(RecycleHolder holder, final TaskModel item, int position) {
                //工单id
                holder.setText(R.id.tv_task_id, item.getId());
                //客户名字
                holder.setText(R.id.tv_person_name, item.getClient_name());
                //工单状态
                holder.setText(R.id.tv_status, item.getStatus_text());
                //设备型号
                holder.setText(R.id.tv_machine_name, item.getDevice());
                //工单开单时间
                holder.setText(R.id.tv_task_time, item.getCreate_time());
                //工单地址
                holder.setText(R.id.tv_task_address, item.getClient_address());

                //条目点击
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Details open when Setting.getIssys() equals "1", or when the rules
                        // string contains "Worklist/detail" anywhere as a substring.
                        if ("1".equals(Setting.getIssys()) || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Worklist/detail"))) {//工单详情显示权限
                            Intent intent = new Intent(SearchResultActivity.this, TaskDetailActivity.class);
                            intent.putExtra("taskId", item.getId());
                            startActivity(intent);
                        } else {
                            // Users without the permission get a hint dialog and stay on the list.
                            CustomHintDialog.showCustomHintDialog(SearchResultActivity.this,"您没有查看工单详情的权限");
                        }
                    }
                });

            }
        };

        rv_result.setAdapter(resultAdapter);

        // If HttpUtil.isOutTime returns true, no first search is made and the list stays empty
        // until a pull-down.
        if (!HttpUtil.isOutTime(SearchResultActivity.this)) {
            //搜索工单
            searchTask(choiceFilterModel, pageNo, 0);
        }
    }


    /**
     * 注册监听器
     */
    private void addListener() {
        iv_back_left.setOnClickListener(this);
        //下拉刷新与上拉加载
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (!HttpUtil.isOutTime(SearchResultActivity.this)) {
                    // Resetting to 1 also clears the 0 end marker, so load-more works again after
                    // a refresh.
                    pageNo = 1;
                    searchTask(choiceFilterModel, pageNo, 1);
                } else {
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // 0 marks that a previous load-more returned nothing, so the indicator stops
                // without a request.
                if (pageNo == 0) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    if (!HttpUtil.isOutTime(SearchResultActivity.this)) {
                        // Advanced before sending: after page 1 the next pull-up asks for page 2,
                        // and a failure steps pageNo back to 1 in onError.
                        pageNo++;
                        searchTask(choiceFilterModel, pageNo, 2);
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
            case R.id.iv_back_left://左边返回键
                finish();
                break;
        }
    }

    /**
     * 筛选工单
     *
     * @param choiceModel 搜索条件
     * @param pageNum     页码
     * @param queryType   0 首次加载，1 下拉刷新，2 上滑加载更多
     */
    private void searchTask(ChoiceFilterModel choiceModel, int pageNum, final int queryType) {
        progressDialog.show();
        RequestParams params = new RequestParams(Constants.SEARCH_RESULT);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        //用户选择的筛选条件
        String searchJson = new Gson().toJson(choiceModel);
        LogUtil.i(TAG, "搜索条件:" + searchJson);
        params.addBodyParameter("data", searchJson);
        // The page number is sent as a decimal string.
        params.addBodyParameter("page", "" + pageNum);
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "搜索结果:" + result);
                // A reply that cannot be parsed into a model is handled as a failed request.
                TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                if (taskListModel != null) {
                    // The code is compared as the string "200", so a reply whose code is absent
                    // counts as a failure.
                    if ("200".equals(taskListModel.getCode())) {//获取搜索结果成功
                        //下拉刷新
                        if (queryType == 1) {
                            LogUtil.i(TAG, "--queryType1--" + queryType);
                            //清空列表数据
                            taskList.clear();
                            // A pull-down replaces the list even with an empty page, which leaves
                            // the screen blank because this screen has no empty-state hint.
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                            // The list is handed back to the adapter before notifying, so the
                            // adapter redraws from taskList.
                            resultAdapter.setList(taskList);
                            resultAdapter.notifyDataSetChanged();

                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }

                        } else if (queryType == 2) {//上滑加载
                            LogUtil.i(TAG, "--queryType2--" + queryType);
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());//加载更多数据
                                resultAdapter.setList(taskList);
                                resultAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page sets the end marker. For example, if page 3
                                // returns nothing, pageNo becomes 0 and further pull-ups do
                                // nothing until a pull-down.
                                pageNo = 0;
                            }
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshLoadMore();
                            }
                        } else {
                            LogUtil.i(TAG, "--queryType0--" + queryType);
                            // A first load (queryType 0) replaces the list like a pull-down, but
                            // it has no indicator to stop.
                            taskList.clear();
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                            resultAdapter.setList(taskList);
                            resultAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-200 code keeps the list and is handled as a failed request; then the
                        // server's msg is shown.
                        onError(null, false);
                        // The server's msg is shown after the failure handling above has stopped
                        // any running indicator.
                        ToastUtil.textToast(SearchResultActivity.this, taskListModel.getMsg());
                        LogUtil.i(TAG, "搜索工单失败" + result);
                    }
                } else {
                    // A reply that does not parse is handled as a failed request.
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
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
                // Dismisses the dialog shown at the start of searchTask.
                progressDialog.dismiss();
            }
        });
    }

}
