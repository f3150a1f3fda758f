/*
 * Lists the user's reminders in a paged, pull-to-refresh RecyclerView and marks a reminder as read
 * when it is tapped. queryRemindList posts the page number with the stored user id and token. Its
 * callback merges the rows into remindList in one of three ways, chosen by queryType (first load,
 * pull-down refresh or pull-up load-more), and stops the matching refresh indicator. pageNo is
 * shared between the refresh listener and that callback: it sets which page is asked for next and,
 * at 0, stops load-more. Tapping an unread row sends updateRemindStatus, whose reply flips the row
 * to read and passes the server's have_msgs value to the host activity's listener.
 */
package com.tellefen.airepairmanage.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.adapter.CommonRecyclerAdapter;
import com.tellefen.airepairmanage.base.BaseFragment;
import com.tellefen.airepairmanage.entity.MessageModel;
import com.tellefen.airepairmanage.entity.RemindListModel;
import com.tellefen.airepairmanage.entity.RemindModel;
import com.tellefen.airepairmanage.model.RecycleHolder;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.view.CustomProgressDialog;
import com.tellefen.airepairmanage.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 提醒Fragment
 */
public class RemindFragment extends BaseFragment {
    public static final String TAG = "RemindFragment";
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView rv_remind;                //消息内容显示控件
    private CommonRecyclerAdapter adapter;
    private List<RemindModel> remindList;        //消息列表数据
    /**
     * Next page to request: 1 after a refresh, and 0 once a load-more returns no rows, which
     * blocks further load-more requests until the next refresh.
     */
    private int pageNo = 1;                      //查询下一页页码
    /**
     * Starts at 1, is reset with pageNo on refresh and goes up by one for each load-more page that
     * returns rows.
     */
    private int tempPageNo = 1;                 //记录最后一页的页码
    private ImageOptions options;
    /**
     * Set from the host activity in onAttach; setRemindHintListener can replace it afterwards.
     */
    private OnRemindHintChangeListener remindHintListener;              //是否有消息提示监听器
    private CustomProgressDialog progressDialog;

    public void setRemindHintListener(OnRemindHintChangeListener remindHintListener) {
        this.remindHintListener = remindHintListener;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnRemindHintChangeListener, otherwise the cast below
        // throws ClassCastException when the fragment attaches.
        super.onAttach(activity);

        //将activity强转为是否有消息提示监听器类型
        remindHintListener = (OnRemindHintChangeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setLayoutView comes first so that findViewById in initView works. The progress dialog
        // must exist before initData, whose first query shows it. addListener needs the
        // refreshLayout found in initView.
        setLayoutView(R.layout.fragment_remind);
        progressDialog = CustomProgressDialog.createDialog(getContext());
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        rv_remind = (RecyclerView) findViewById(R.id.rv_remind);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_remind.setLayoutManager(layoutManager);
        rv_remind.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        // Head-image options shared by every row; default_head_img is also set directly when a row
        // has no portrait URL.
        options = HttpUtil.getImageOptions(R.mipmap.default_head_img, true, 0);
        remindList = new ArrayList<>();
        adapter = new CommonRecyclerAdapter<RemindModel>(getContext(), R.layout.remind_item, remindList) {
            @Override
            public void convert(RecycleHolder holder, final RemindModel item, final int position) {
                ImageView iv_remind_item_bg = (ImageView) holder.getView(R.id.iv_remind_item_bg);            //消息背景图片
                if (TextUtils.isEmpty(item.getPortrait())) {
                    iv_remind_item_bg.setImageResource(R.mipmap.default_head_img);
                } else {
                    x.image().bind(iv_remind_item_bg, item.getPortrait(), options);
                }
                // Status "0" marks an unread reminder and shows this hint. Any other status hides
                // it with INVISIBLE, which keeps its space in the row.
                ImageView iv_remind_item_hint = (ImageView) holder.getView(R.id.iv_remind_item_hint);        //消息提醒

                //  1、判断消息提醒是否显示
                if ("0".equalsIgnoreCase(item.getStatus())) {
                    iv_remind_item_hint.setVisibility(View.VISIBLE);
                } else {
                    iv_remind_item_hint.setVisibility(View.INVISIBLE);
                }
                holder.setText(R.id.tv_remind_name, item.getRepairman());
                holder.setText(R.id.tv_remind_time, item.getCreate_time());
                holder.setText(R.id.tv_remind_text, item.getAction_text());
                // item and position are captured when the row is bound, so the click marks that
                // index as read. The detail screen opens on every click. The status update goes
                // out only for an unread row, and only when HttpUtil.isOutTime reports false.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("0".equals(item.getStatus())) {              //消息未读
                            if (!HttpUtil.isOutTime(getContext())) {
                                updateRemindStatus(item.getId(), position);
                            }
                        }

                        //跳转任务详细页面
                        Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                        // The reminder's list_id is passed as the task id for TaskDetailActivity.
                        intent.putExtra("taskId", item.getList_id());
                        startActivity(intent);
                    }
                });
            }
        };
        rv_remind.setAdapter(adapter);
        remindList = new ArrayList<>();

        // The first load uses queryType 0: it replaces the list as a refresh does, but there is no
        // pull indicator to stop.
        if (!HttpUtil.isOutTime(getContext()))
            queryRemindList(pageNo, 0);
    }

    @Override
    protected void addListener() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (!HttpUtil.isOutTime(getContext())) {
                    // Both counters restart, so a later load-more asks for page 2 again.
                    pageNo = 1;
                    tempPageNo = 1;
                    queryRemindList(pageNo, 1);
                } else {
                    // No request goes out while the token is refreshed, so the indicator stops here.
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo 0 means the last load-more returned no rows. For example, if page 3 comes
                // back empty, pageNo becomes 0, and each later pull-up stops at once without a
                // request until a refresh sets it back to 1.
                if (pageNo == 0) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    if (!HttpUtil.isOutTime(getContext())) {
                        // Incremented before sending; onError steps it back if this request fails.
                        pageNo++;
                        queryRemindList(pageNo, 2);
                    } else {
                        // No request goes out while the token is refreshed, so the indicator stops here.
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            }
        });
    }

    /**
     * 查询消息列表
     *
     * @param pageNum   页码
     * @param queryType 查询类型
     */
    private void queryRemindList(int pageNum, final int queryType) {
        // queryType 0 is the first load, 1 a pull-down refresh and 2 a pull-up load-more. It
        // decides how the returned rows join remindList and which indicator is stopped. The dialog
        // shown here is dismissed in onFinished.
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.REMIND_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        requestParams.addBodyParameter("page", pageNum + "");
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.i(TAG, "消息列表查询成功:" + result);
                RemindListModel remindListModel = GsonTools.changeJsonToBean(result, RemindListModel.class);
                // A reply that does not parse gives null and is handled as a failed request,
                // with no change to the list.
                if (remindListModel != null) {
                    if ("200".equals(remindListModel.getCode())) {
                        //下拉刷新
                        if (queryType == 1) {
                            // A refresh replaces all rows, so an empty result leaves an empty
                            // list.
                            remindList.clear();
                            if (remindListModel.getResult() != null && remindListModel.getResult().size() > 0) {
                                remindList.addAll(remindListModel.getResult());
                            }
                            if (refreshLayout != null)
                                refreshLayout.finishRefresh();
                        }
                        //上拉加载更多
                        else if (queryType == 2) {
                            if (remindListModel.getResult() != null && remindListModel.getResult().size() > 0) {
                                // Rows are added after those already loaded; an empty page sets
                                // pageNo to 0 instead, which ends load-more.
                                tempPageNo++;
                                remindList.addAll(remindListModel.getResult());
                            } else {
                                pageNo = 0;
                            }
                            if (refreshLayout != null)
                                refreshLayout.finishRefreshLoadMore();
                        } else {
                            // queryType 0 replaces the rows in the same way as a refresh, with no
                            // indicator to finish.
                            remindList.clear();
                            if (remindListModel.getResult() != null && remindListModel.getResult().size() > 0) {
                                remindList.addAll(remindListModel.getResult());
                            }
                        }
                        // The adapter is given remindList again so that it draws the list the
                        // field now holds, and then every row is redrawn.
                        adapter.setList(remindList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-200 code keeps the list and is handled as a failed request.
                        onError(null, false);
                        LogUtil.i(TAG, "消息列表查询失败" + result);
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
                // Runs after both success and error, so the dialog closes either way.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 修改消息提醒状态
     *
     * @param messageId 消息ID
     * @param position  消息所在位置
     */
    private void updateRemindStatus(String messageId, final int position) {
        // Marks one reminder as read on the server. On code "200" the row at position gets status
        // "1", which hides its hint on redraw, and the reply's have_msgs value goes to
        // remindHintListener so the host can show whether unread reminders remain.
        progressDialog.show();
        RequestParams requestParams = new RequestParams(Constants.UPDATE_REMIND_STATUS);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        requestParams.addBodyParameter("message_id", messageId);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    MessageModel messageModel = GsonTools.changeJsonToBean(result, MessageModel.class);
                    if (messageModel != null) {
                        if ("200".equals(messageModel.getCode())) {
                            LogUtil.i(TAG, "消息状态修改成功:" + result);
                            // position is the index captured when the row was bound; the local row
                            // changes only after the server confirms.
                            remindList.get(position).setStatus("1");
                            adapter.notifyDataSetChanged();

                            //是否有消息提示监听器存在，并且消息体不为空，改变提醒消息事件改变
                            if (remindHintListener != null && messageModel.getResult() != null) {
                                remindHintListener.changeRemindHint(messageModel.getResult().getHave_msgs());
                            }
                        } else {
                            // Any other code is only logged, and the row stays unread.
                            LogUtil.i(TAG, "消息状态修改失败:" + result);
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

    /**
     * 是否有消息提醒监听事件接口
     */
    public interface OnRemindHintChangeListener {
        /**
         * 改变提醒消息
         *
         * @param hint 是否有提醒消息
         */
        void changeRemindHint(String hint);
    }
}
