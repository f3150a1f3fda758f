/*
 * Builds the task screen: a ViewPager with nine task-state pages, joined to a TabLayout whose tabs
 * use a custom tab_item view. The pages are added in addAllTab and labelled by index in
 * setTabText, so both lists must stay in the same order. The tab_item text views show the selected
 * look through setSelected, set by hand for tab 0 and then by the tab listener. A rob-task button
 * is shown only for users whose stored rob flag is "1", and it opens RobTaskActivity.
 */
package com.tellefen.airepairmanage.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.adapter.SimplePagerAdapter;
import com.tellefen.airepairmanage.base.BaseFragment;
import com.tellefen.airepairmanage.ui.activity.RobTaskActivity;
import com.tellefen.airepairmanage.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CheckedFragment;
import com.tellefen.airepairmanage.ui.fragment.task.ClosedFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CwReceiveFragment;
import com.tellefen.airepairmanage.ui.fragment.task.JieSuanFragment;
import com.tellefen.airepairmanage.ui.fragment.task.SendFragment;
import com.tellefen.airepairmanage.ui.fragment.task.ServiceFragment;
import com.tellefen.airepairmanage.ui.fragment.task.WqReceiveFragment;
import com.tellefen.airepairmanage.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务Fragment
 */
public class TaskFragment extends BaseFragment {
    private String TAG = "TaskFragment";
    /**
     * Pages in tab order: the page at index i gets the label that setTabText gives position i.
     */
    private List<Fragment> fragmentList;
    private ViewPager viewPager;
    /**
     * Public, so code outside this fragment can reach the tab strip.
     */
    public TabLayout tabLayout;
    private SimplePagerAdapter simplePagerAdapter;
    private ImageView iv_rob_task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutView(R.layout.task_fragment);
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        iv_rob_task = (ImageView) findViewById(R.id.iv_rob_task);
    }

    @Override
    protected void initData() {
        fragmentList = new ArrayList<>();
        addAllTab();
        // addAllTab runs first so the adapter is built with all nine pages; setupWithViewPager
        // then creates the tabs from the adapter.
        simplePagerAdapter = new SimplePagerAdapter(getChildFragmentManager(), getContext(), fragmentList);
        viewPager.setAdapter(simplePagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets the tab_item layout. Tab 0 is marked selected by hand because the
        // selection listener is attached only later, in addListener.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_item);                             //为每一个tab设置item
            View tabView = tab.getCustomView();
            if (i == 0) {
                TextView tv_num = (TextView) tabView.findViewById(R.id.tv_num);
                TextView tv_text = (TextView) tabView.findViewById(R.id.tv_text);
                tv_text.setSelected(true);
                tv_num.setSelected(true);
            }
            setTabText(tabView, i);
        }
        viewPager.setCurrentItem(0);

        //是否有抢单权限
        if ("1".equals(Setting.getHaveRobRoot())) {
            if (iv_rob_task.getVisibility() == View.GONE)
                iv_rob_task.setVisibility(View.VISIBLE);
        } else {
            if (iv_rob_task.getVisibility() == View.VISIBLE)
                iv_rob_task.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        iv_rob_task.setOnClickListener(this);
        // The selected state of tv_text and tv_num sets the look of tab_item; onTabUnselected
        // clears it on the tab that loses selection.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView tv_text = (TextView) tabView.findViewById(R.id.tv_text);
                TextView tv_num = (TextView) tabView.findViewById(R.id.tv_num);
                tv_text.setSelected(true);
                tv_num.setSelected(true);
                // Moves the pager to the page of the tapped tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
                TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                tv_text.setSelected(false);
                tv_num.setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rob_task:
                // RobTaskActivity opens only when ClickUtils.isFastClick reports false, so quick
                // repeated taps do not open it again.
                if (!ClickUtils.isFastClick()) {
                    //抢单事件
                    Intent intent = new Intent(getContext(), RobTaskActivity.class);
                    startActivity(intent);
                }

                break;
            default:

                break;
        }
    }

    /**
     * 添加所有标签页面
     */
    private void addAllTab() {
        // Order matters: index i here must match case i in setTabText. For example, index 4 is
        // JieSuanFragment, labelled 已结算.
        fragmentList.add(new CreateFragment());
        fragmentList.add(new SendFragment());
        fragmentList.add(new AcceptFragment());
        fragmentList.add(new ServiceFragment());
        fragmentList.add(new JieSuanFragment());
        fragmentList.add(new WqReceiveFragment());
        fragmentList.add(new CwReceiveFragment());
        fragmentList.add(new CheckedFragment());
        fragmentList.add(new ClosedFragment());
    }

    /**
     * Sets only tv_text and leaves tv_num untouched; a position outside 0 to 8 leaves the label
     * unchanged.
     */
    public void setTabText(View tabView, int position) {
        TextView tv_text = (TextView) tabView.findViewById(R.id.tv_text);
        switch (position) {
            case 0:
                tv_text.setText("已建立");
                break;
            case 1:
                tv_text.setText("已指派");
                break;
            case 2:
                tv_text.setText("已接受");
                break;
            case 3:
                tv_text.setText("已服务");
                break;
            case 4:
                tv_text.setText("已结算");
                break;
            case 5:
                tv_text.setText("外勤已收款");
                break;
            case 6:
                tv_text.setText("财务已收款");
                break;
            case 7:
                tv_text.setText("已审核");
                break;
            case 8:
                tv_text.setText("已关闭");
                break;
            default:
                break;
        }
    }
}
