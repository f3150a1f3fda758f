/*
 * Base FragmentActivity for screens without a title bar. onCreate removes the window title and
 * registers the activity with AppManager, and the shared onClick passes each click to an optional
 * OnCommandListener. requestWindowFeature must run before any content is added, so subclasses
 * should call setContentView only after super.onCreate.
 */
package com.tellefen.airepairmanage.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.tellefen.airepairmanage.AppManager;

/**
 * 类描述：FragmentActivity基类，无标题栏并提供点击事件监听
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Receives every click routed through onClick. It stays null until setOnCommandListener is
     * called.
     */
    protected OnCommandListener onCommandListener;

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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);//把这个对象加到Activity管理列表里
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are silently dropped.
        if (onCommandListener != null) {
            onCommandListener.execute(v);
        }
    }

    public void setOnCommandListener(OnCommandListener onCommandListener) {

        this.onCommandListener = onCommandListener;

    }

    public interface OnCommandListener {
         void execute(View v);
    }

}
