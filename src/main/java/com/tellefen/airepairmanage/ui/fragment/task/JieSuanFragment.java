/*
 * Lists tasks for one fixed status filter in a pull-to-refresh RecyclerView, loading them page by
 * page from the server. onCreateView builds the list and adapter, runs a default load of page 1
 * and hooks up the pull-down and pull-up gestures, all of which call queryTask. Its callback
 * clears or extends the shared taskList, refreshes the adapter and reports the list size to the
 * host activity. pageNo links gestures and callback: pull-down sets it to 1, pull-up raises it, an
 * empty page sets it to 0 and a failed load-more lowers it again. A tapped row opens the task's
 * details if the stored user settings allow it.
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

public class JieSuanFragment extends BaseFragment {
    public static String TAG = "JieSuanFragment";
    /**
     * Checked and reset in onResume; while true, the next resume rebuilds the adapter and reloads
     * page 1. It is static, so all instances of this class share one flag.
     */
    public static boolean isRefresh = false;
    private IChangeTaskCountListener countListener;
    private List<TaskModel> taskList;
    private CommonRecyclerAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Last requested page. Starts at 1; 0 marks that a load-more found no rows, which makes later
     * pull-ups return at once until a pull-down sets it back to 1.
     */
    private int pageNo = 1;
    private RecyclerView rv_create;
    private CustomProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting fails with ClassCastException unless the host activity implements
        // IChangeTaskCountListener; it receives the list size after each successful load.
        this.countListener = (IChangeTaskCountListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calls run in this order because initView needs the layout, initData's first query
        // shows the progress dialog and fills rv_create, and addListener uses refreshLayout.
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_create.setLayoutManager(layoutManager);
        rv_create.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        taskList = new ArrayList<>();
        // A new list and adapter are made on every call; the query callback edits this list in
        // place and then notifies the adapter.
        adapter = new CommonRecyclerAdapter<TaskModel>(getContext(), R.layout.task_item, taskList) {
            @Override
            public void convert(RecycleHolder holder, final TaskModel item, int position) {
                holder.setText(R.id.tv_task_id, item.getId());
                holder.setText(R.id.tv_person_name, item.getClient_name());
                holder.setText(R.id.tv_machine_name, item.getDevice());
                holder.setText(R.id.tv_task_time, item.getCreate_time());
                holder.setText(R.id.tv_task_address, item.getClient_address());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens details only when issys is 1 or the non-empty rules string
                        // contains Worklist/detail; otherwise a hint dialog is shown.
                        if ("1".equals(Setting.getIssys()) || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Worklist/detail"))) {
                            Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                            intent.putExtra("taskId", item.getId());
                            // The detail screen gets the task id and the fixed taskType value 5.
                            intent.putExtra("taskType", 5);
                            startActivity(intent);
                        } else {
                            CustomHintDialog.showCustomHintDialog(getContext(), "您没有查看工单详情的权限");
                        }
                    }
                });
            }
        };
        rv_create.setAdapter(adapter);

        // No first load happens while HttpUtil.isOutTime returns true; the list then stays empty
        // until a pull-down or rebuild.
        if (!HttpUtil.isOutTime(getContext())){
            pageNo = 1;
            queryTask(pageNo, 0);
        }
    }

    @Override
    protected void addListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (!HttpUtil.isOutTime(getContext())){
                    pageNo = 1;
                    queryTask(pageNo, 1);
                } else {
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo 0 means an earlier load-more came back empty, so the indicator stops
                // without a request.
                if (pageNo == 0) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    if (!HttpUtil.isOutTime(getContext())){
                        // pageNo is raised before the request; onError lowers it if the request
                        // fails.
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
     * @param queryType 0 默认加载 1 下拉刷新 2 上拉加载更多
     */
    private void queryTask(int pageNum, final int queryType) {
        // Every query shows the progress dialog, whatever started it; it is closed only in
        // onFinished.
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.TASK_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        // The status value 10 is fixed for this list; the page goes as a decimal string, e.g. page
        // 2 as 2.
        requestParams.addBodyParameter("status", "10");
        requestParams.addBodyParameter("page", "" + pageNum);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                if (taskListModel != null) {
                    // Success means a code equal to the string 200; queryType then picks how the
                    // list is updated.
                    if ("200".equals(taskListModel.getCode())) {
                        //下拉刷新
                        if (queryType == 1) {
                            // Pull-down starts over from page 1, discarding any rows added by
                            // earlier load-mores.
                            taskList.clear(); //清除原始数据
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                            //上拉加载更多
                        } else if (queryType == 2) {
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                                adapter.notifyDataSetChanged();
                            } else {
                                // For example, with pages 1 to 3 loaded, an empty page 4 keeps the
                                // 3 pages shown and stops further pull-ups.
                                pageNo = 0;
                            }
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshLoadMore();
                            }
                        } else {    //默认加载数据
                            // Same replacement as a pull-down, but no gesture started it, so there
                            // is no indicator to finish.
                            taskList.clear(); //清除原始数据
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                        }
                        // All successful branches reach this point, so the count is reported even
                        // when a load-more added nothing.
                        adapter.setList(taskList);
                        adapter.notifyDataSetChanged();
                        if (countListener != null) {
                            LogUtil.i(TAG, "已结算工单" + taskList.size());
                            // The count sent is the rows loaded so far: page 1 with 10 rows plus a
                            // load-more with 5 sends 15. The value 4 is passed unchanged to
                            // changeTaskCount.
                            countListener.changeTaskCount(4, taskList.size());
                        }
                    } else {
                        // A non-200 code keeps the list and is handled as a failed request.
                        onError(null, false);
                        LogUtil.i(TAG, "已结算工单获取失败" + result);
                    }
                } else {
                    // A reply that does not parse is handled as a failed request.
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed default load (queryType 0) leaves the list and pageNo unchanged.
                super.onError(ex, isOnCallback);
                // A failed request stops the indicator of its gesture; a failed load-more also
                // steps pageNo back, so the next pull-up asks for the same page again.
                if (queryType == 1) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                } else if (queryType == 2) {
                    // For example, pageNo raised from 3 to 4 for a pull-up that failed goes back
                    // to 3.
                    pageNo--;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs once the request ends, successful or not, which is where the dialog closes.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // Recreates the list and adapter and makes a default load of page 1.
            initData();
            // Clearing the flag after the rebuild means one setting causes one rebuild; if
            // isOutTime is true then, the new list stays empty.
            isRefresh = false;
        }
    }
}
