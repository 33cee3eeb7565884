/*
 * Base for a tab's content: inflates a layout for a parent container without attaching it, lets
 * subclasses wire views in init and fetch data in loadData, and attaches it when asked.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsMainHomeChildViewHolder {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;

    public AbsMainHomeChildViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        // attachToRoot false applies the parent's layout params without adding the view;
        // addToParent adds it later.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        // Runs inside the base constructor, before subclass field initialisers and constructor
        // bodies, so init can't use values the subclass constructor sets.
        init();
    }

    protected abstract int getLayoutId();

    public abstract void init();

    public abstract void loadData();

    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public View getContentView() {
        return mContentView;
    }

    public void addToParent() {
        // Call once; adding a view that already has a parent throws IllegalStateException.
        mParentView.addView(mContentView);
    }

    public void onDestroy() {
    }
}
