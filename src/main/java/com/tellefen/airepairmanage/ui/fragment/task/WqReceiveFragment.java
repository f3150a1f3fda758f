/*
 * Shows a page-based list of work orders fetched with status "11". It loads page 1 when the view
 * is built, reloads page 1 on pull-down and appends the next page on pull-up. Each request goes
 * through queryTask, whose callback merges the reply into taskList, redraws the shared adapter and
 * reports the list size to the host activity. pageNo is shared by both gestures and the callback:
 * it holds the last requested page and is set to 0 once a load-more returns nothing, which stops
 * further paging until a refresh resets it. No request is sent while HttpUtil.isOutTime reports an
 * expired token, and a static isRefresh flag asks for a full reload on the next onResume.
 */
package com.tellefen.airepairmanage.ui.fragment.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.adapter.CommonRecyclerAdapter;
import com.tellefen.airepairmanage.base.BaseFragment;
import com.tellefen.airepairmanage.base.IChangeTaskCountListener;
import com.tellefen.airepairmanage.entity.TaskListModel;
import com.tellefen.airepairmanage.entity.TaskModel;
import com.tellefen.airepairmanage.model.RecycleHolder;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.view.CustomHintDialog;
import com.tellefen.airepairmanage.view.CustomProgressDialog;
import com.tellefen.airepairmanage.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 外勤已收款工单
 */
public class WqReceiveFragment extends BaseFragment{
    public static String TAG = "WqReceiveFragment";
    /**
     * Page last requested: 1 after a first load or refresh, raised by each load-more, lowered
     * again when that load-more fails, and 0 after a load-more came back empty, which makes later
     * pull-ups finish at once.
     */
    private int pageNo = 1;//页码标示
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView rv_create;
    private CommonRecyclerAdapter adapter;
    private List<TaskModel> taskList;
    private CustomProgressDialog progressDialog;
    /**
     * Static, so one flag is shared by every instance; when it is set, the next onResume rebuilds
     * the list, reloads page 1 and clears it.
     */
    public static boolean isRefresh;

    /**
     * Taken from the host activity in onAttach and told the new list size after each successful
     * load.
     */
    private IChangeTaskCountListener countListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host activity must implement IChangeTaskCountListener, or attaching
        // throws ClassCastException.
        countListener = (IChangeTaskCountListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before initView looks up views in it, and initData and addListener use
        // the views initView found, so these calls must keep this order.
        setLayoutView(R.layout.fragment_create);
        progressDialog = CustomProgressDialog.createDialog(getContext());
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        rv_create = (RecyclerView) findViewById(R.id.rv_create);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_create.setLayoutManager(manager);
        rv_create.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        taskList = new ArrayList<>();
        // A new list and adapter are made on each call, so a reload from onResume starts from an
        // empty list instead of appending to the old one.
        adapter = new CommonRecyclerAdapter<TaskModel>(getContext(), R.layout.task_item ,taskList) {
            @Override
            public void convert(RecycleHolder holder, final TaskModel item, int position) {
                holder.setText(R.id.tv_task_id, item.getId());//任务编号
                holder.setText(R.id.tv_person_name, item.getClient_name());//客户名字
                holder.setText(R.id.tv_machine_name, item.getDevice());
                holder.setText(R.id.tv_task_time, item.getCreate_time());//创建时间
                holder.setText(R.id.tv_task_address, item.getClient_address());//详细地址
                //点击每一个item跳转到详情界面
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen opens when Setting.getIssys() is "1" or when the rules
                        // string contains "Worklist/detail"; an empty or null rules string counts
                        // as no permission.
                        if("1".equals(Setting.getIssys()) || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Worklist/detail"))) {
                            Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                            intent.putExtra("taskId", item.getId());//传递工单id
                            intent.putExtra("taskType", 6);
                            startActivity(intent);
                        }else {
                            CustomHintDialog.showCustomHintDialog(getContext(),"您没有查看工单详情的权限");
                        }
                    }
                });
            }
        };
        rv_create.setAdapter(adapter);
        // When the token has expired, isOutTime starts a token refresh and no first page is asked
        // for, so the list stays empty until the user pulls down.
        if(!HttpUtil.isOutTime(getContext())) {
            pageNo = 1;
            queryTask(pageNo, 0);
        }
    }

    @Override
    protected void addListener() {
        //下拉刷新，和加载更多
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            //下拉刷新
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if(!HttpUtil.isOutTime(getContext())) {
                    //重置pageNo，并且调用网络请求
                    pageNo = 1;
                    queryTask(pageNo, 1);
                } else {
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            //加载更多
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo is 0 only after a load-more returned an empty page, so the indicator is
                // stopped without a request; a pull-down sets it back to 1.
                if(pageNo == 0){
                    refreshLayout.finishRefreshLoadMore();
                }else {
                    if(!HttpUtil.isOutTime(getContext())) {
                        // Example: after pages 1 and 2 are loaded pageNo is 2, so this asks for
                        // page 3; if that request fails, onError puts pageNo back to 2.
                        pageNo++;
                        queryTask(pageNo, 2);
                    } else {
                        // No request goes out while the token is refreshed, so the indicator stops here.
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            }
        });
    }

    /**
     * 获取外勤已收款列表
     * @param pageNum 页码
     * @param queryType 请求类型 0-表示初始请求 1-表示刷新的请求 2-代表加载更多的请求
     */
    private void queryTask(int pageNum, final int queryType) {

        //添加加载对话框
        progressDialog.show();
        // The dialog shown above is closed in onFinished, which xUtils calls once the request has
        // ended, whether it succeeded or failed.
        RequestParams taskParams = new RequestParams(Constants.TASK_LIST);
        taskParams.addBodyParameter("user_id", Setting.getId());
        taskParams.addBodyParameter("token", Setting.getToken());
        //外勤已收款
        taskParams.addBodyParameter("status", "11");
        taskParams.addBodyParameter("page", pageNum + "");
        HttpUtil.post(taskParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                // If the body does not parse, it is handled as a failed request below.
                if(taskListModel != null) {
                    if("200".equals(taskListModel.getCode())) {
                        // Pull-down: the list is replaced by the new page 1, even when that page
                        // is empty.
                        if(queryType == 1) {
                            //下拉刷新请求
                            taskList.clear();
                            if(taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                            if(refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                        }else if(queryType == 2) { //加载更多请求
                            // Load-more: a non-empty page is appended; an empty one sets pageNo to
                            // 0, so later pull-ups stop without a request.
                            if(taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                                adapter.notifyDataSetChanged();
                            }else {
                                pageNo = 0;
                            }
                            if(refreshLayout != null) {
                                refreshLayout.finishRefreshLoadMore();
                            }
                        }else { //数据刷新
                            // Initial load (type 0) replaces the list the same way a refresh does,
                            // but there is no refresh indicator to stop.
                            taskList.clear();
                            if(taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                        }
                        // Every reply with code "200" ends here, whatever its type, so the adapter
                        // is redrawn from taskList in each case.
                        adapter.setList(taskList);
                        adapter.notifyDataSetChanged();
                        if(countListener != null) {
                            LogUtil.i(TAG, "外勤已收款工单" + taskList.size());
                            // The listener gets 5 together with the whole loaded count, e.g. 20
                            // after two pages of 10, not the size of the last page.
                            countListener.changeTaskCount(5, taskList.size());
                        }
                    }else {
                        // A non-200 code keeps the list and is handled as a failed request.
                        onError(null, false);
                        LogUtil.i(TAG, "外勤已收款工单获取失败" + result);
                    }
                } else {
                    // A reply that does not parse is handled as a failed request.
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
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
                // Closes the dialog shown at the start of queryTask, for every outcome of the
                // request.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断是否刷新
        if(isRefresh) {
            //重新刷新数据
            initData();
            // Cleared after the reload has started, so a later resume does not reload again unless
            // other code sets the flag.
            isRefresh = false;
        }
    }
}
