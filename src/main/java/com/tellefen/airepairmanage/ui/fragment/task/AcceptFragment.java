/*
 * Shows a paged list of tasks requested from Constants.TASK_LIST with status "3", lets the user
 * open a task's detail screen, and reports how many rows are loaded to the host activity.
 * onCreateView builds the views, initData creates the list and adapter and asks for page 1, and
 * addListener wires pull-down refresh and pull-up load-more to queryTask. queryTask posts one
 * request and, by its queryType, replaces or extends taskList, stops the matching indicator and
 * moves pageNo. The list, adapter and pageNo are shared by these callbacks, and onResume reruns
 * initData when the static isRefresh flag is set.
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

public class AcceptFragment extends BaseFragment {

    /**
     * Static, so one flag is shared by every instance of this fragment; onResume reloads only when
     * it is true and then clears it.
     */
    public static boolean isRefresh = false;

    public static String TAG = "AcceptFragment";
    private CustomProgressDialog progressDialog;

    private IChangeTaskCountListener countListener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // IChangeTaskCountListener.
        countListener = (IChangeTaskCountListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setLayoutView(R.layout.fragment_create);
        // Order matters here: initView finds rv_create and refreshLayout, which initData and
        // addListener then use, and the dialog must exist before initData's first queryTask calls
        // show().
        progressDialog = CustomProgressDialog.createDialog(getContext());
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView rv_create;

    @Override
    public void initView() {
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        rv_create = (RecyclerView) findViewById(R.id.rv_create);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_create.setLayoutManager(layoutManager);
        rv_create.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    private CommonRecyclerAdapter adapter;
    /**
     * Backing list given to the adapter; each initData call makes a new one, and queryTask clears
     * or appends to it.
     */
    private List<TaskModel> taskList;

    @Override
    protected void initData() {
        taskList = new ArrayList<>();
        // convert binds one TaskModel to a task_item row (id, client name, device, creation time,
        // address) and gives the row a click listener that captures that row's item.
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
                        // The detail screen opens when Setting.getIssys() is "1" or the rules
                        // string contains "Worklist/detail"; the isEmpty check keeps a null rules
                        // value away from contains. Otherwise only a hint dialog appears.
                        if("1".equals(Setting.getIssys())||(!TextUtils.isEmpty(Setting.getRules())&&Setting.getRules().contains("Worklist/detail"))) {

                            Intent i = new Intent(getContext(), TaskDetailActivity.class);
                            i.putExtra("taskId", item.getId());
                            // The detail screen gets the task id and a fixed taskType of 3.
                            i.putExtra("taskType", 3);
                            startActivity(i);
                        } else {
                            CustomHintDialog.showCustomHintDialog(getContext(), "您没有查看工单详情的权限");
                        }
                    }


                });
            }
        };
        rv_create.setAdapter(adapter);
        // When HttpUtil.isOutTime reports true no first page is requested, so the list stays empty
        // until a later pull-down.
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
                // pageNo 0 means an earlier load-more came back empty, so pull-ups only stop the
                // indicator until a refresh or initial load sets pageNo to 1 again. Example: with
                // pageNo 2, a pull-up moves it to 3 and asks for page 3.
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

    // queryType: 0 = initial load, 1 = pull down refresh, 2 = pull up load more
    private void queryTask(final int pageNum, final int queryType) {
        // The dialog is shown for every query type and closed in onFinished.
        progressDialog.show();

        RequestParams params = new RequestParams(Constants.TASK_LIST);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        // Every page request carries the user id and token from Setting, this fixed status filter
        // and the page number as a string.
        params.addBodyParameter("status", "3");
        params.addBodyParameter("page", "" + pageNum);
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A null bean means the reply could not be turned into a TaskListModel.
                TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                if (taskListModel != null) {
                    if ("200".equals(taskListModel.getCode())) {
                        // Refresh (1) and initial load (0) both replace the list with the returned
                        // page; only refresh also stops the pull-down indicator.
                        if (queryType == 1) {
                            taskList.clear();
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                        } else if (queryType == 2) {
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                                adapter.notifyDataSetChanged();
                            } else {
                                // A missing or empty page ends paging: the rows already shown
                                // stay, and pageNo 0 turns later pull-ups into no-ops.
                                pageNo = 0;
                            }
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshLoadMore();
                            }
                        } else {
                            taskList.clear();
                            if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                taskList.addAll(taskListModel.getResult());
                            }
                        }
                        adapter.setList(taskList);
                        adapter.notifyDataSetChanged();
                        if (countListener != null) {
                            LogUtil.i(TAG, "已接受工单" + taskList.size());
                            // The count is taskList.size(), the rows loaded so far rather than a
                            // server total; after page 1 with 10 rows and page 2 with 5 it reports
                            // 15.
                            countListener.changeTaskCount(2, taskList.size());
                        }
                    } else {
                        // A non-200 code keeps the list and is handled as a failed request.
                        onError(null, false);
                        LogUtil.i(TAG, "已接受工单获取失败"+result);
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
                // onFinished follows both success and error, so the dialog shown in queryTask
                // closes on either path.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Last page asked for; set to 1 by initial load and refresh, raised by load-more, lowered
     * again on a failed load-more, and set to 0 when a load-more returns nothing.
     */
    private int pageNo = 1;
    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // Creates a fresh list and adapter, then loads page 1 again as an initial load.
            initData();
            isRefresh = false;
        }
    }
}
