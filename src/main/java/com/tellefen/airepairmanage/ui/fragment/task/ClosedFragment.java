/*
 * Shows the TASK_LIST results for status "7" one page at a time, in a RecyclerView inside a
 * pull-to-refresh layout. onCreateView builds the views, the list, the adapter and the gesture
 * listeners, and initData sends the first query. Pull-down reloads page 1 and pull-up appends the
 * next page, both through queryTask. Its callback rewrites the shared taskList, redraws the
 * adapter and reports the number of loaded rows to the host activity under key 8. pageNo is shared
 * by the gestures and the callback, and 0 marks that the last pull-up came back empty.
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

public class ClosedFragment extends BaseFragment {
    public static String TAG="ClosedFragment";
    private RecyclerView rv_create;
    private MaterialRefreshLayout refreshLayout;
    private CustomProgressDialog progressDialog;
    private CommonRecyclerAdapter  adapter;
    /**
     * Backing list the adapter is built over; each query clears or extends this same object in
     * place.
     */
    private List<TaskModel> taskList;
    /**
     * Set from the host activity in onAttach; it gets the loaded row count after each successful
     * query.
     */
    private IChangeTaskCountListener countListener;
    /**
     * Page last asked for: 1 after a first load or refresh, and raised by each pull-up. It is 0
     * once a pull-up got no rows, which blocks further pull-ups until a refresh sets it back to 1.
     */
    private int pageNo=1;
    /**
     * Static, so one flag is shared by every ClosedFragment instance. When it is true, the next
     * onResume reloads the list and clears it.
     */
    public static   boolean isRefresh=false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // IChangeTaskCountListener, so this fragment can only be attached to such an activity.
        countListener=(IChangeTaskCountListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout has to be set before initView looks up views. The dialog has to exist before
        // initData, whose first query shows it.
        setLayoutView(R.layout.fragment_create);
        progressDialog= CustomProgressDialog.createDialog(getContext());
        // initView must run first: initData sets the adapter on rv_create, and addListener uses
        // refreshLayout.
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void initView() {
        refreshLayout= (MaterialRefreshLayout) findViewById(R.id.refresh);
        rv_create= (RecyclerView) findViewById(R.id.rv_create);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_create.setLayoutManager(layoutManager);
        rv_create.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }
    @Override
    protected void initData() {
        // A new list on each call, so a reload from onResume starts from an empty list with a new
        // adapter built over it.
        taskList=new ArrayList<>();
        adapter=new CommonRecyclerAdapter<TaskModel>(getContext(),R.layout.task_item,taskList) {
            @Override
            public void convert(RecycleHolder holder, final TaskModel item, int position) {
                holder.setText(R.id.tv_task_id,item.getId());
                holder.setText(R.id.tv_person_name,item.getClient_name());
                holder.setText(R.id.tv_machine_name,item.getDevice());
                holder.setText(R.id.tv_task_time,item.getCreate_time());
                holder.setText(R.id.tv_task_address,item.getClient_address());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detail is allowed when the issys setting is "1", or when the rules
                        // string is non-empty and contains "Worklist/detail". The isEmpty check
                        // keeps contains from running on a null string.
                        if("1".equals(Setting.getIssys())|| (!TextUtils.isEmpty(Setting.getRules())&&Setting.getRules().contains("Worklist/detail"))){
                            Intent intent=new Intent(getContext(),TaskDetailActivity.class);
                            intent.putExtra("taskId",item.getId());
                            // taskType 9 is the value this list passes to TaskDetailActivity;
                            // CreateFragment passes 1 for its list.
                            intent.putExtra("taskType",9);
                            startActivity(intent);
                        }else{
                            CustomHintDialog.showCustomHintDialog(getContext(),"您没有查看工单详情的权限");
                        }
                    }
                });
            }
        };
        rv_create.setAdapter(adapter);
        // When isOutTime reports true, no query is sent and the list stays empty until a later
        // pull-down.
        if(!HttpUtil.isOutTime(getContext())){
            pageNo=1;
            // queryType 0 marks the first load. It replaces the list but has no refresh indicator
            // to stop.
            queryTask(pageNo,0);
        }
    }

    @Override
    protected void addListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if(!HttpUtil.isOutTime(getContext())){
                    pageNo=1;
                    queryTask(pageNo,1);
                }else{
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo 0 means an earlier pull-up returned no rows, so no request is sent and
                // only the indicator stops.
                if(pageNo==0){
                    refreshLayout.finishRefreshLoadMore();
                }else  if(!HttpUtil.isOutTime(getContext())){
                    // pageNo is raised before the request, and onError lowers it again if the
                    // request fails. For example, after page 3 has loaded a pull-up asks for 4; if
                    // that fails, pageNo is back at 3.
                    pageNo++;
                    queryTask(pageNo,2);
        }else{
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }
    /**
     * pageNum is the page to request. queryType picks how the reply changes the list: 0 is the
     * first load, 1 a pull-down refresh and 2 a pull-up load-more.
     */
    private void queryTask(int pageNum, final int queryType) {
        progressDialog.show();
        RequestParams params=new RequestParams(Constants.TASK_LIST);
        params.addBodyParameter("user_id",Setting.getId());
        params.addBodyParameter("token",Setting.getToken());
        // The status filter "7" is what sets this list apart from CreateFragment's, which sends
        // "1" to the same endpoint.
        params.addBodyParameter("status","7");
        // The page number goes out as a decimal string.
        params.addBodyParameter("page",pageNum+"");
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                progressDialog.dismiss();
                TaskListModel taskListModel=GsonTools.changeJsonToBean(result,TaskListModel.class);
                if(taskListModel!=null){
                    if("200".equals(taskListModel.getCode())){
                        // A refresh replaces the whole list with page 1, even when that page is
                        // empty.
                        if(queryType==1){
                            taskList.clear();
                            if(taskListModel.getResult()!=null&&taskListModel.getResult().size()>0){
                                taskList.addAll(taskListModel.getResult());}
                            if(refreshLayout!=null){
                                refreshLayout.finishRefresh();
                            }
                        }else if(queryType==2){
                            // An empty or missing page is taken as the end of the list. pageNo
                            // becomes 0, so later pull-ups stop at once.
                            if(taskListModel.getResult()!=null&&taskListModel.getResult().size()>0) {
                                taskList.addAll(taskListModel.getResult());
                                adapter.notifyDataSetChanged();
                            }else{
                                pageNo=0;
                            }
                            if(refreshLayout!=null){
                                refreshLayout.finishRefreshLoadMore();
                            }
                        }else{
                            taskList.clear();
                            if(taskListModel.getResult()!=null&&taskListModel.getResult().size()>0){
                                taskList.addAll(taskListModel.getResult());}
                        }
                        // setList gets the same list object the adapter was built with. The notify
                        // below redraws for all three query types.
                        adapter.setList(taskList);
                        adapter.notifyDataSetChanged();
                        if(countListener!=null){
                            LogUtil.i(TAG,"已关闭工单"+taskList.size());
                            // The count is the number of rows loaded so far, not a server total.
                            // For example, two full pull-up pages after a 10-row first page report
                            // 30. Key 8 identifies this list to the host.
                            countListener.changeTaskCount(8,taskList.size());
                        }
                    }else{
                        // A non-200 code keeps the list and is handled as a failed request.
                        onError(null, false);
                        LogUtil.i(TAG,"已关闭工单获取失败"+result);
                    }
                }else{
                    // A reply that does not parse is handled as a failed request.
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed request stops the indicator of its gesture; a failed load-more also
                // steps pageNo back, so the next pull-up asks for the same page again.
                if(queryType==1){
                    if(refreshLayout!=null){
                        refreshLayout.finishRefresh();
                    }
                }else if(queryType==2){
                    pageNo--;
                    if(refreshLayout!=null){
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after onSuccess or onError, so the dialog closes on every path. On success
                // this is a second dismiss after the one at the top of onSuccess.
                progressDialog.dismiss();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume. The reload happens once, and then the flag is cleared.
        if(isRefresh) {
            // initData builds a new list and adapter, then queries page 1 again.
            initData();
            isRefresh=false;
        }

    }

}
