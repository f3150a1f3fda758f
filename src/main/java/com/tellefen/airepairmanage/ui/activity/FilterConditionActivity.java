/*
 * Lets the user build a work-order filter: a time period, chosen either by tapping one of five
 * nodes or by swiping a five-page ViewPager, plus at most one choice each for status, creator,
 * dispatcher and executor, loaded from the server. An incoming ChoiceFilterModel from the
 * "sourceFilterModel" extra sets the starting choices. Every tap or swipe writes straight into
 * that model. Submit returns it as the "choiceFilterModel" extra with RESULT_OK, while back and
 * cancel just finish. onCreate must run initView, then initData (which starts the request), then
 * addListener.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.adapter.CommonRecyclerAdapter;
import com.tellefen.airepairmanage.adapter.ViewPagerAdapter;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.ChoiceFilterModel;
import com.tellefen.airepairmanage.entity.FilterModel;
import com.tellefen.airepairmanage.model.RecycleHolder;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomProgressDialog;
import com.tellefen.airepairmanage.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 功能描述：  过滤条件界面
 */
public class FilterConditionActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Log tag for the request and response messages in queryCondition.
     */
    public static final String TAG = "FilterConditionActivity";

    private ImageView iv_back_left, iv_filter;
    private RecyclerView rv_status, rv_creator, rv_dispatcher, rv_executor;
    private View view_node1, view_node2, view_node3, view_node4, view_node5;
    private Button btn_filter_submit, btn_filter_cancel;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private CommonRecyclerAdapter statusAdapter, creatorAdapter, dispatcherAdapter, executorAdapter;
    private CustomProgressDialog progressDialog;

    /**
     * Period string for the selected node, one of "today", "yesterday", "week", "month" or "year".
     * It starts as "today" for a fresh model and is rewritten by changeChoiceTimeNode before being
     * copied into choiceFilterModel.
     */
    private String timeType = "today";
    /**
     * Index 0 to 4 last passed to changeChoiceTimeNode, matching both the highlighted node and the
     * pager page.
     */
    private int currentPageIndex;
    /**
     * Selection state shared by all handlers and returned on submit. A category id of 0 is written
     * when its item is deselected, so 0 stands for no choice in that category.
     */
    private ChoiceFilterModel choiceFilterModel;

    /**
     * Backing lists are created once in initData and handed to the adapters. queryCondition
     * refills them in place with clear/addAll, so the adapters keep seeing the same list objects.
     */
    private List<FilterModel.FilterBean.StatusBean> statusList;
    private List<FilterModel.FilterBean.CreatorIdBean> creatorList;
    private List<FilterModel.FilterBean.DispatcherIdBean> dispatcherList;
    private List<FilterModel.FilterBean.ExecutorIdBean> executorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before initData, because queryCondition shows it straight away.
        setContentView(R.layout.filter_condition);
        progressDialog = CustomProgressDialog.createDialog(this);
        // May be null when the caller passes no previous filter; initView then substitutes a
        // default.
        choiceFilterModel = getIntent().getParcelableExtra("sourceFilterModel");
        // Order matters: initView finds the RecyclerViews that initData configures and guarantees
        // choiceFilterModel is non-null before queryCondition reads it. addListener runs last,
        // once every view field is set.
        initView();
        initData();
        addListener();
    }


    private void initView() {
        // Fallback model whose period is "today", so the rest of the class can read
        // choiceFilterModel without null checks.
        if (choiceFilterModel == null) {
            choiceFilterModel = new ChoiceFilterModel();
            choiceFilterModel.setPeriod(timeType);
        }

        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);

        rv_status = (RecyclerView) findViewById(R.id.rv_status);
        rv_creator = (RecyclerView) findViewById(R.id.rv_creator);
        rv_dispatcher = (RecyclerView) findViewById(R.id.rv_dispatcher);
        rv_executor = (RecyclerView) findViewById(R.id.rv_executor);

        //时间控制的指示点
        view_node1 = findViewById(R.id.view_node1);
        // The five nodes map to indices 0 to 4, the same order used by the pager pages,
        // changeChoiceTimeNode and getTimePosition.
        view_node2 = findViewById(R.id.view_node2);
        view_node3 = findViewById(R.id.view_node3);
        view_node4 = findViewById(R.id.view_node4);
        view_node5 = findViewById(R.id.view_node5);
        btn_filter_submit = (Button) findViewById(R.id.btn_filter_submit);
        btn_filter_cancel = (Button) findViewById(R.id.btn_filter_cancel);

        viewPager = ((ViewPager) findViewById(R.id.guide_view_pager));

        // Five blank pages, one per time node; the pager only supplies the swipe gesture between
        // periods. The page count must stay equal to the five cases in changeChoiceTimeNode.
        List<View> viewsList = new ArrayList<>();
        viewsList.add(new View(this));
        viewsList.add(new View(this));
        viewsList.add(new View(this));
        viewsList.add(new View(this));
        viewsList.add(new View(this));

        viewPagerAdapter = new ViewPagerAdapter(this, viewsList);
        //当时间选项不为空时,保持之前的选项
        int position = getTimePosition(choiceFilterModel.getPeriod());
        // The adapter must be set before setCurrentItem, or the pager has no pages to move to.
        viewPager.setAdapter(viewPagerAdapter);
        // Restores the previous period. For example, a passed-in period of "month" gives position
        // 3, while null or an unrecognised value gives 0.
        viewPager.setCurrentItem(position);
        // Called explicitly because the page listener is added only on the next line, so this
        // initial move does not trigger onPageSelected. It also writes the period back into the
        // model.
        changeChoiceTimeNode(position);
        viewPager.addOnPageChangeListener(this);
    }

    private void initData() {
        statusList = new ArrayList<>();
        creatorList = new ArrayList<>();
        dispatcherList = new ArrayList<>();
        executorList = new ArrayList<>();

        //设置布局管理器
        rv_status.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // All four rows scroll horizontally, and each gets a horizontal divider below.
        rv_creator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_dispatcher.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_executor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //设置分隔线
        rv_status.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        rv_creator.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        rv_dispatcher.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        rv_executor.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));

        //状态选项
        statusAdapter = new CommonRecyclerAdapter<FilterModel.FilterBean.StatusBean>(this, R.layout.filter_view, statusList) {
            // Binds one status chip. The chip is highlighted when its isChoice flag is set and
            // gray otherwise, and a tap toggles it as a single-choice option.
            @Override
            public void convert(RecycleHolder holder, final FilterModel.FilterBean.StatusBean item, final int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_each);
                if (item.getIsChoice()) {
                    textView.setBackgroundColor(getResources().getColor(R.color.attention_text_color));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                }
                holder.setText(R.id.tv_each, item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single-select toggle. The tapped item flips and every other item is
                        // cleared, so at most one is chosen. Example: with A chosen, tapping B
                        // leaves only B chosen; tapping B again leaves none chosen.
                        for (int i = 0; i < statusList.size(); i++) {
                            if (i == position) {
                                statusList.get(position).setIsChoice(!statusList.get(position).getIsChoice());
                            } else {
                                statusList.get(i).setIsChoice(false);
                            }
                        }
                        // Rebinds every row so the background colours follow the new flags.
                        statusAdapter.notifyDataSetChanged();
                        // Stores the chosen item's id, or 0 when the tap has just deselected it.
                        choiceFilterModel.setStatus(statusList.get(position).getIsChoice() ? statusList.get(position).getId() : 0);
                    }
                });
            }
        };

        //创建者选项
        creatorAdapter = new CommonRecyclerAdapter<FilterModel.FilterBean.CreatorIdBean>(this, R.layout.filter_view, creatorList) {
            // Creator chips, with the same toggle and highlight rules as status; the result goes
            // to creator_id.
            @Override
            public void convert(RecycleHolder holder, final FilterModel.FilterBean.CreatorIdBean item, final int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_each);
                if (item.getIsChoice()) {
                    textView.setBackgroundColor(getResources().getColor(R.color.attention_text_color));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                }
                holder.setText(R.id.tv_each, item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < creatorList.size(); i++) {
                            if (i == position) {
                                creatorList.get(position).setIsChoice(!creatorList.get(position).getIsChoice());
                            } else {
                                creatorList.get(i).setIsChoice(false);
                            }
                        }
                        creatorAdapter.notifyDataSetChanged();
                        // Creator id, or 0 when no creator is chosen.
                        choiceFilterModel.setCreator_id(creatorList.get(position).getIsChoice() ? creatorList.get(position).getId() : 0);
                    }
                });
            }
        };

        //调度员选项
        dispatcherAdapter = new CommonRecyclerAdapter<FilterModel.FilterBean.DispatcherIdBean>(this, R.layout.filter_view, dispatcherList) {
            // Dispatcher chips, with the same single-select toggle; the result goes to
            // dispatcher_id.
            @Override
            public void convert(RecycleHolder holder, final FilterModel.FilterBean.DispatcherIdBean item, final int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_each);
                if (item.getIsChoice()) {
                    textView.setBackgroundColor(getResources().getColor(R.color.attention_text_color));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                }
                holder.setText(R.id.tv_each, item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < dispatcherList.size(); i++) {
                            if (i == position) {
                                dispatcherList.get(position).setIsChoice(!dispatcherList.get(position).getIsChoice());
                            } else {
                                dispatcherList.get(i).setIsChoice(false);
                            }
                        }
                        dispatcherAdapter.notifyDataSetChanged();
                        // Dispatcher id, or 0 when the tapped item is now deselected.
                        choiceFilterModel.setDispatcher_id(dispatcherList.get(position).getIsChoice() ? dispatcherList.get(position).getId() : 0);
                    }
                });
            }
        };

        //执行者选项
        executorAdapter = new CommonRecyclerAdapter<FilterModel.FilterBean.ExecutorIdBean>(this, R.layout.filter_view, executorList) {
            // Executor chips, with the same single-select toggle; the result goes to executor_id.
            @Override
            public void convert(RecycleHolder holder, final FilterModel.FilterBean.ExecutorIdBean item, final int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_each);
                if (item.getIsChoice()) {
                    textView.setBackgroundColor(getResources().getColor(R.color.attention_text_color));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                }
                holder.setText(R.id.tv_each, item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < executorList.size(); i++) {
                            if (i == position) {
                                executorList.get(position).setIsChoice(!executorList.get(position).getIsChoice());
                            } else {
                                executorList.get(i).setIsChoice(false);
                            }
                        }
                        executorAdapter.notifyDataSetChanged();
                        // Executor id, or 0 when none is chosen.
                        choiceFilterModel.setExecutor_id(executorList.get(position).getIsChoice() ? executorList.get(position).getId() : 0);
                    }
                });
            }
        };

        //关联适配器
        rv_status.setAdapter(statusAdapter);
        rv_creator.setAdapter(creatorAdapter);
        rv_dispatcher.setAdapter(dispatcherAdapter);
        // The adapters are attached before the request starts, so the notifyDataSetChanged calls
        // in its response reach the visible lists.
        rv_executor.setAdapter(executorAdapter);
        //查询过滤条件
        queryCondition();
    }

    private void addListener() {
        // The back icon, both buttons and all five nodes are routed to onClick.
        iv_back_left.setOnClickListener(this);
        btn_filter_submit.setOnClickListener(this);
        btn_filter_cancel.setOnClickListener(this);
        view_node1.setOnClickListener(this);
        view_node2.setOnClickListener(this);
        view_node3.setOnClickListener(this);
        view_node4.setOnClickListener(this);
        view_node5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left://返回键
                finish();
                break;
            // Cancel and back finish without setResult, so the caller gets the platform default
            // RESULT_CANCELED and none of the edits made here.
            case R.id.btn_filter_cancel://取消按钮
                finish();
                break;
            case R.id.btn_filter_submit://确认过滤按钮
                // Returns the whole model, including the period and all four ids, under a key that
                // differs from the incoming "sourceFilterModel".
                Intent intent = new Intent();
                intent.putExtra("choiceFilterModel", choiceFilterModel);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            // Each node passes its fixed index; changeChoiceTimeNode then moves the pager to
            // match.
            case R.id.view_node1://今天
                changeChoiceTimeNode(0);
                break;
            case R.id.view_node2://昨天
                changeChoiceTimeNode(1);
                break;
            case R.id.view_node3://本周
                changeChoiceTimeNode(2);
                break;
            case R.id.view_node4://本月
                changeChoiceTimeNode(3);
                break;
            case R.id.view_node5://今年
                changeChoiceTimeNode(4);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == currentPageIndex) {
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe goes through the same method as a node tap, so the nodes, pager and period stay
        // in sync whichever control is used.
        changeChoiceTimeNode(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 查询过滤条件
     */
    private void queryCondition() {
        // Shown before the request and dismissed in onFinished.
        progressDialog.show();
        // POSTs the stored user id and token to the filter-condition endpoint.
        RequestParams params = new RequestParams(Constants.FILTER_CONDITION);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(TAG, "查询过滤条件:" + response);
                // An empty response changes nothing and shows no message.
                if (!TextUtils.isEmpty(response)) {
                    FilterModel filterModel = GsonTools.changeJsonToBean(response, FilterModel.class);
                    // Success requires a parsed model whose code is the string "200". A failed
                    // parse (null) or any other code falls to the toast branch.
                    if (filterModel != null && "200".equals(filterModel.getCode())) {
                        LogUtil.i(TAG, "查询过滤条件成功:" + response);
                        if (filterModel.getResult() != null) {
                            //状态
                            if (filterModel.getResult().getStatus() != null) {
                                // Each category is replaced only when the server sent a list for
                                // it; a null list leaves the current contents, which start out
                                // empty.
                                statusList.clear();
                                statusList.addAll(filterModel.getResult().getStatus());
                                //找出已选中的选项
                                for (int i = 0; i < statusList.size(); i++) {
                                    // Marks the item matching the incoming choice and stops at the
                                    // first match. Example: an incoming status 3 with server ids
                                    // 1, 3 and 5 marks the second item.
                                    if (statusList.get(i).getId() == choiceFilterModel.getStatus()) {
                                        statusList.get(i).setIsChoice(true);
                                        break;
                                    }
                                }
                                // The list was changed in place, so the adapter must be told to
                                // redraw.
                                statusAdapter.notifyDataSetChanged();
                            }
                            //创建者
                            if (filterModel.getResult().getCreator_id() != null) {
                                creatorList.clear();
                                // Creator options are refilled and re-marked the same way as
                                // status.
                                creatorList.addAll(filterModel.getResult().getCreator_id());
                                //找出已选中的选项
                                for (int i = 0; i < creatorList.size(); i++) {
                                    // Matches against the creator id carried in from the caller.
                                    if (creatorList.get(i).getId() == choiceFilterModel.getCreator_id()) {
                                        creatorList.get(i).setIsChoice(true);
                                        break;
                                    }
                                }
                                creatorAdapter.notifyDataSetChanged();
                            }
                            //调度员
                            if (filterModel.getResult().getDispatcher_id() != null) {
                                dispatcherList.clear();
                                // Dispatcher options are refilled and re-marked the same way.
                                dispatcherList.addAll(filterModel.getResult().getDispatcher_id());
                                //找出已选中的选项
                                for (int i = 0; i < dispatcherList.size(); i++) {
                                    if (dispatcherList.get(i).getId() == choiceFilterModel.getDispatcher_id()) {
                                        dispatcherList.get(i).setIsChoice(true);
                                        break;
                                    }
                                }
                                dispatcherAdapter.notifyDataSetChanged();
                            }
                            //执行者
                            if (filterModel.getResult().getExecutor_id() != null) {
                                executorList.clear();
                                // Executor options are refilled and re-marked the same way.
                                executorList.addAll(filterModel.getResult().getExecutor_id());
                                //找出已选中的选项
                                for (int i = 0; i < executorList.size(); i++) {
                                    if (executorList.get(i).getId() == choiceFilterModel.getExecutor_id()) {
                                        executorList.get(i).setIsChoice(true);
                                        break;
                                    }
                                }
                                executorAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        LogUtil.i(TAG, "查询过滤条件失败:" + response);
                        // The toast tells the user no filter options are available; the lists keep
                        // whatever they held before.
                        ToastUtil.textToast(FilterConditionActivity.this, "没有可选的过滤条件");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Only the superclass handling runs here; the lists stay as they were.
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismissing here closes the dialog shown at the start of queryCondition.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * 切换选择的时间节点
     */
    private void changeChoiceTimeNode(int position) {
        // Highlights exactly one node with node_bg, sets the other four to node_bg1, and picks the
        // matching period. Example: position 2 highlights the third node and sets "week". A value
        // outside 0 to 4 matches no case, so timeType keeps its previous value.
        switch (position) {
            case 0:
                view_node1.setBackgroundResource(R.drawable.node_bg);
                view_node2.setBackgroundResource(R.drawable.node_bg1);
                view_node3.setBackgroundResource(R.drawable.node_bg1);
                view_node4.setBackgroundResource(R.drawable.node_bg1);
                view_node5.setBackgroundResource(R.drawable.node_bg1);
                timeType = "today";
                break;
            case 1:
                view_node1.setBackgroundResource(R.drawable.node_bg1);
                view_node2.setBackgroundResource(R.drawable.node_bg);
                view_node3.setBackgroundResource(R.drawable.node_bg1);
                view_node4.setBackgroundResource(R.drawable.node_bg1);
                view_node5.setBackgroundResource(R.drawable.node_bg1);
                timeType = "yesterday";
                break;
            case 2:
                view_node1.setBackgroundResource(R.drawable.node_bg1);
                view_node2.setBackgroundResource(R.drawable.node_bg1);
                view_node3.setBackgroundResource(R.drawable.node_bg);
                view_node4.setBackgroundResource(R.drawable.node_bg1);
                view_node5.setBackgroundResource(R.drawable.node_bg1);
                timeType = "week";
                break;
            case 3:
                view_node1.setBackgroundResource(R.drawable.node_bg1);
                view_node2.setBackgroundResource(R.drawable.node_bg1);
                view_node3.setBackgroundResource(R.drawable.node_bg1);
                view_node4.setBackgroundResource(R.drawable.node_bg);
                view_node5.setBackgroundResource(R.drawable.node_bg1);
                timeType = "month";
                break;
            case 4:
                view_node1.setBackgroundResource(R.drawable.node_bg1);
                view_node2.setBackgroundResource(R.drawable.node_bg1);
                view_node3.setBackgroundResource(R.drawable.node_bg1);
                view_node4.setBackgroundResource(R.drawable.node_bg1);
                view_node5.setBackgroundResource(R.drawable.node_bg);
                timeType = "year";
                break;
        }
        // Recorded even when no case matched.
        currentPageIndex = position;
        // Keeps the pager on the same page as the highlighted node when the call comes from a node
        // tap.
        viewPager.setCurrentItem(position);
        // Runs on every call, including the first one from initView, so the model always carries a
        // period when it is submitted.
        choiceFilterModel.setPeriod(timeType);
    }

    /**
     * 获取当前时间的下标
     */
    private int getTimePosition(String timeType) {
        // Inverse of the mapping in changeChoiceTimeNode. The literal-first equals calls make a
        // null timeType fall through safely to 0, which is "today".
        int position = 0;
        if ("yesterday".equals(timeType)) {//昨天
            position = 1;
        } else if ("week".equals(timeType)) {//本周
            position = 2;
        } else if ("month".equals(timeType)) {//本月
            position = 3;
        } else if ("year".equals(timeType)) {//今年
            position = 4;
        }
        return position;
    }
}
