/*
 * Base for SDK dialogs that look up layouts and views by resource name through RUtils. onCreate
 * inflates the layout named by getLayout and then calls initView and initData; onStart calls
 * initListener the first time only. Subclasses override those hooks and getLayout, and get
 * Activity-like helpers such as finish.
 */
package com.melvilia.gamesdk.c.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.melvilia.gamesdk.c.utils.RUtils;

/**
 * SDK 弹窗基类：按名称加载布局，依次调用 initView、initData、initListener
 */
public class BaseDialog extends Dialog {

    private Activity activity;
    private boolean listenerInited;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String layout = getLayout();
        // When getLayout returns null, no layout is set and initView and initData are skipped too,
        // so the subclass handles all of it.
        if (layout != null) {
            setContentView(RUtils.getLayoutId(getContext(), layout));
            initView();
            initData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate 之后只执行一次
        if (!listenerInited) {
            listenerInited = true;
            initListener();
        }
    }

    /**
     * 布局名称，为空时由子类自行设置布局
     */
    public String getLayout() {
        return null;
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    /**
     * 按 id 名称查找控件
     */
    public <T extends View> T findViewById(String idName) {
        // The name is resolved to an int id with RUtils before the normal lookup; the view type is
        // inferred from the caller's assignment.
        return findViewById(RUtils.getId(getContext(), idName));
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public void finish() {
        dismiss();
    }
}
