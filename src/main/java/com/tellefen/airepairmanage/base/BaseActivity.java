/*
 * Base activity that hides the title bar and registers every instance with AppManager so that it
 * can be closed together with the others. It also implements an empty click handler for subclasses
 * to override.
 */
package com.tellefen.airepairmanage.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.tellefen.airepairmanage.AppManager;

/**
 * 类描述：Activity基类，无标题栏并提供点击事件监听
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This request only takes effect before any content view is set, so subclasses should call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);//把这个对象加到Activity管理列表里
    }

    /**
     * 与应用编译所用的 SDK 一样返回 View，由调用处强转（如 PopupWindow.showAtLocation 的锚点）
     */
    @Override
    public View findViewById(int id) {
        // Simply defers to the superclass; callers cast the returned View to the type they need.
        return super.findViewById(id);
    }

    protected Activity getCurrentActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
    }
}
