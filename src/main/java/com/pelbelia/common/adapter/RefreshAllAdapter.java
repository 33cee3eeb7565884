/*
 * Adds insertList, which appends items exactly as appendData does.
 */
package com.pelbelia.common.adapter;

import android.content.Context;

import java.util.List;

public abstract class RefreshAllAdapter<T> extends RefreshAdapter<T> {

    public RefreshAllAdapter(Context context) {
        super(context);
    }

    public void insertList(List<T> list) {
        appendData(list);
    }
}
