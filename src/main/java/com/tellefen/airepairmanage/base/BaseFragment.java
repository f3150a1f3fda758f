/*
 * Base fragment whose layout is inflated early by setLayoutView rather than inside onCreateView. A
 * subclass calls setLayoutView first and can then look up views with findViewById; onCreateView
 * just returns the prepared view. The initView, initData and addListener hooks are declared here,
 * but this class never calls them.
 */
package com.tellefen.airepairmanage.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 类描述：Fragment基类，子类先调用setLayoutView加载布局，onCreateView返回该布局
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private View layoutView;

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 添加事件处理的逻辑
     */
    protected abstract void addListener();

    /**
     * 立即加载布局，之后即可调用findViewById
     */
    protected void setLayoutView(int layoutResId) {
        // getActivity() must be non-null here, so the fragment has to be attached first. Because
        // the root is null, the layout's own root layout parameters are not applied.
        layoutView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
    }

    protected View findViewById(int id) {
        // Throws a NullPointerException if setLayoutView has not run yet.
        return layoutView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null, meaning the fragment has no UI, when setLayoutView was never called.
        return layoutView;
    }

    @Override
    public void onClick(View v) {
    }
}
