/*
 * A RecyclerView holder that finds child views of its item by id and remembers them, so repeated
 * binds skip the tree search. setText builds on getView for the common case of filling a TextView.
 */
package com.tellefen.airepairmanage.model;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 类描述：通用的RecyclerView ViewHolder，缓存条目中查找过的View
 */
public class RecycleHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecycleHolder(View itemView) {
        super(itemView);
    }

    /**
     * The first call for an id searches itemView and stores the result; later calls return the
     * stored view.
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A null from findViewById is stored too, but SparseArray.get returns null for it, so
            // a missing id is searched again on every call.
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * Casts the found view to TextView, so an id that names another view type throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }
}
