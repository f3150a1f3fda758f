/*
 * Lists tasks requested from Constants.TASK_LIST with status "5" in a refreshable, pageable view,
 * opens a task's detail screen on tap for permitted users, and tells the host activity how many
 * rows are loaded. onCreateView sets up the dialog and views, initData builds a new list and
 * adapter and loads page 1, and addListener maps pull-down and pull-up to queryTask with query
 * types 1 and 2. Each reply either replaces or extends taskList, stops its indicator and updates
 * pageNo, which all callbacks share. Setting the static isRefresh flag makes the next onResume
 * rebuild the list from page 1.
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

public class CheckedFragment extends BaseFragment {

    public static String TAG = "CheckedFragment";
    /**
     * Static and public, so one value is shared by every instance; onResume acts on it once and
     * resets it to false.
     */
    public static boolean isRefresh = false;
    private CustomProgressDialog progressDialog;

    private IChangeTaskCountListener countListener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IChangeTaskCountListener, or this cast throws
        // ClassCastException.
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
        // The progress dialog and views are created before initData, because initData attaches the
        // adapter to rv_create and immediately runs a query that shows the dialog; addListener
        // comes last since it needs refreshLayout.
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
     * Shared by the adapter and queryTask; initData replaces it with a new empty list, while
     * queryTask clears or appends to it.
     */
    private List<TaskModel> taskList;

    @Override
    protected void initData() {
        taskList = new ArrayList<>();
        // Each task_item row shows id, client name, device, creation time and address, and its
        // click listener captures the item of that row.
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
                        // Tapping a row is allowed when Setting.getIssys() equals "1" or the rules
                        // string holds "Worklist/detail"; isEmpty guards contains against a null
                        // rules value, and users without either see a hint dialog.
                        if("1".equals(Setting.getIssys())||(!TextUtils.isEmpty(Setting.getRules())&&Setting.getRules().contains("Worklist/detail"))) {

                            Intent i = new Intent(getContext(), TaskDetailActivity.class);
                            i.putExtra("taskId", item.getId());
                            // A fixed taskType of 8 is passed with the task id.
                            i.putExtra("taskType", 8);
                            startActivity(i);
                        } else {
                            CustomHintDialog.showCustomHintDialog(getContext(), "您没有查看工单详情的权限");
                        }
                    }
                });
            }
        };
        rv_create.setAdapter(adapter);
        // If HttpUtil.isOutTime reports true, page 1 is not requested here and the list stays
        // empty until the user pulls down.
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
                // pageNo is 0 only after a load-more returned no rows; pull-ups then just stop the
                // indicator until refresh or initial load sets pageNo back to 1. Example: pageNo 1
                // becomes 2 and page 2 is requested.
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
        // Shown for all query types; onFinished dismisses it after success or error.
        progressDialog.show();

        RequestParams params = new RequestParams(Constants.TASK_LIST);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        // Each request sends the user id and token from Setting, this fixed status filter and the
        // page number as a string.
        params.addBodyParameter("status", "5");
        params.addBodyParameter("page", "" + pageNum);
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The dialog closes as soon as a reply arrives, before it is parsed.
                progressDialog.dismiss();
                // A null bean means the reply text did not convert to a TaskListModel.
                TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                if (taskListModel != null) {
                    if ("200".equals(taskListModel.getCode())) {
                        // Query types 1 and 0 both replace the list with the returned page; only
                        // type 1 has a pull-down indicator to stop.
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
                                // No rows on a load-more ends paging: loaded rows stay and pageNo
                                // 0 blocks further pull-ups.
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
                            LogUtil.i(TAG, "已审核工单" + taskList.size());
                            // The count sent is taskList.size(), the rows loaded so far, so it
                            // grows with load-more; pages of 10 and 3 rows give 13.
                            countListener.changeTaskCount(7, taskList.size());
                        }
                    } else {
                        // A non-200 code keeps the list and is handled as a failed request.
                        onError(null, false);
                        LogUtil.i(TAG, "已审核工单获取失败" + result);
                    }
                } else {
                    // A reply that does not parse is handled as a failed request.
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // For an initial load (0) nothing beyond the base handling happens, so the list
                // keeps its previous contents.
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

    /**
     * Page last requested; initial load and refresh set it to 1, load-more raises it, a failed
     * load-more lowers it, and an empty load-more sets it to 0.
     */
    private int pageNo = 1;

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // Replaces the list and adapter, then runs an initial-type query for page 1.
            initData();
            isRefresh = false;
        }
    }
}
