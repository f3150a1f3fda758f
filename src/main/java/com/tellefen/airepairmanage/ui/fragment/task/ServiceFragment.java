/*
 * Lists work orders requested from Constants.TASK_LIST with status "4", loads them page by page,
 * and shows them in a RecyclerView through CommonRecyclerAdapter. onCreateView calls initView,
 * initData and addListener in that order, so the views are found before the adapter and the
 * refresh listener use them. The first load, pull-down and pull-up all call queryTask. Its
 * callback updates the shared taskList and pageNo, ends the matching indicator, and passes the
 * list size to the host activity. Opening a row's details depends on permission values read from
 * Setting.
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
 * 已服务工单
 */
public class ServiceFragment extends BaseFragment {
    public static String TAG = "ServiceFragment";

    private RecyclerView rv_create;
    private MaterialRefreshLayout refreshLayout;
    private CommonRecyclerAdapter adapter;
    /**
     * Every row loaded so far. The adapter wraps this same list, and queryTask empties it or
     * appends to it before notifying the adapter.
     */
    private List<TaskModel> taskList;
    /**
     * Last page asked for. It is 1 after a first load or refresh and rises by one on each pull-up.
     * It becomes 0 when a pull-up returns no rows, which stops later pull-ups until a pull-down
     * puts it back to 1.
     */
    private int pageNo = 1;
    private CustomProgressDialog progressDialog;
    private IChangeTaskCountListener countListener;
    /**
     * Static, so all instances of this fragment share it; when true, the next onResume reloads
     * from page 1.
     */
    public static boolean isRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IChangeTaskCountListener; otherwise this cast throws
        // ClassCastException.
        countListener = (IChangeTaskCountListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutView(R.layout.fragment_create);
        progressDialog = CustomProgressDialog.createDialog(getContext());
        // Order matters: initData attaches the adapter to rv_create and addListener uses
        // refreshLayout, and both views are looked up in initView.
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
        //设置RecyclerView 布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_create.setLayoutManager(layoutManager);
        rv_create.addItemDecoration(new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        taskList = new ArrayList<>();
        // A new list and adapter are made on each call, so previously shown rows are discarded.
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
                        // Details open if the system flag is "1", or if the rules string is
                        // non-empty and contains "Worklist/detail"; any other user sees a hint
                        // dialog instead.
                        if ("1".equals(Setting.getIssys())
                                || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Worklist/detail"))) {
                            Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                            intent.putExtra("taskId", item.getId());
                            // The taskType value 4 matches the status "4" requested in queryTask.
                            intent.putExtra("taskType", 4);
                            startActivity(intent);
                        } else {
                            CustomHintDialog.showCustomHintDialog(getContext(), "您没有查看工单详情的权限");
                        }
                    }
                });
            }
        };
        rv_create.setAdapter(adapter);

        // If HttpUtil.isOutTime returns true, the first request is skipped and the list stays
        // empty until a pull-down.
        if (!HttpUtil.isOutTime(getContext())) {
            pageNo = 1;
            queryTask(pageNo, 0);
        }


    }

    @Override
    protected void addListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (!HttpUtil.isOutTime(getContext())) {
                    pageNo = 1;
                    queryTask(pageNo, 1);
                } else {
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // A pageNo of 0 marks that paging ended on an empty page, so the gesture closes
                // with no request. Example: after pages 1 and 2, a pull-up requests page 3, gets
                // nothing, and pageNo turns 0, so the next pull-up returns here.
                if (pageNo == 0) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    if (!HttpUtil.isOutTime(getContext())) {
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
     * 请求已服务工单列表
     *
     * @param pageNum   页码
     * @param queryType 查询类型  0首次加载  1刷新   2加载
     */
    private void queryTask(int pageNum, final int queryType) {
        // Shown for every query type and closed in onFinished.
        progressDialog.show();
        RequestParams params = new RequestParams(Constants.TASK_LIST);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        // "4" is the status that selects this fragment's orders; the page number is sent as a
        // decimal string.
        params.addBodyParameter("status", "4");
        params.addBodyParameter("page", pageNum + "");
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                if (taskListModel != null) {
                    // Success requires the code "200"; queryType then chooses whether taskList is
                    // replaced (0, 1) or extended (2).
                    if ("200".equals(taskListModel.getCode())) {
                        if (queryType == 1) {//刷新
                            // Clearing happens before the result check, so a refresh that returns
                            // no rows shows an empty list.
                            taskList.clear();
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }

                        } else if (queryType == 2) {//加载
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page ends paging; onRefreshLoadMore sees the 0 and
                                // sends nothing more.
                                pageNo = 0;
                            }
                            if (refreshLayout != null)
                                refreshLayout.finishRefreshLoadMore();
                        } else {
                            // The first load replaces the list like a refresh does, but has no
                            // indicator to finish.
                            taskList.clear();
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }

                        }
                        adapter.setList(taskList);
                        adapter.notifyDataSetChanged();
                        if (countListener != null) {
                            LogUtil.i(TAG, "已服务工单" + taskList.size());
                            // This reports the number of rows loaded so far, not a total on the
                            // server: three pages of 10 rows report 30. The key 3 marks this list,
                            // while SendFragment uses 1.
                            countListener.changeTaskCount(3, taskList.size());
                        }
                    } else {
                        // A non-200 code keeps the list and is handled as a failed request.
                        onError(null, false);
                        LogUtil.i(TAG, "已服务工单获取失败" + result);
                    }
                } else {
                    // A reply that does not parse is handled as a failed request.
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed first load (queryType 0) leaves pageNo and the indicators untouched.
                // For a pull-up, a failed request for page 3 sets pageNo back to 2.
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
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is checked only when the fragment resumes, so setting it while the fragment is
        // visible waits for the next resume.
        if (isRefresh) {
            // initData builds a new list and adapter and sends a first-load request for page 1.
            // The flag is then cleared, so this runs once per setting.
            initData();
            isRefresh = false;
        }
    }
}
