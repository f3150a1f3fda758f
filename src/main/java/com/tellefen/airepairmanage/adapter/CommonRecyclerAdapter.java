/*
 * Base RecyclerView adapter that inflates one fixed item layout per row. For each row it passes
 * the holder, the item and the position to the subclass's convert. Both the item count and the
 * binding read the current list, so that list must not be null by the time the RecyclerView asks
 * for items.
 */
package com.tellefen.airepairmanage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellefen.airepairmanage.model.RecycleHolder;

import java.util.List;

/**
 * 类描述：通用的RecyclerView适配器，子类在convert中绑定数据。
 * 字段都是私有的：匿名子类直接调用外部类的getContext()、startActivity()等，不能被这里的成员遮住。
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecycleHolder> {
    private final LayoutInflater itemInflater;
    private final int itemLayoutId;
    private List<T> itemList;

    public CommonRecyclerAdapter(Context context, int layoutResId, List<T> list) {
        this.itemInflater = LayoutInflater.from(context);
        this.itemLayoutId = layoutResId;
        // Only the reference is stored, so changes the caller later makes to the same list show up
        // at the next bind.
        this.itemList = list;
    }

    public abstract void convert(RecycleHolder holder, T item, int position);

    /**
     * 替换数据列表
     */
    public void setList(List<T> list) {
        // Only the reference is swapped and no notify call is made here, so the rows on screen
        // change once the adapter is notified.
        this.itemList = list;
    }

    @Override
    public RecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the item root's layout parameters and
        // leaves attaching the view to the RecyclerView.
        View view = itemInflater.inflate(itemLayoutId, parent, false);
        return new RecycleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecycleHolder holder, int position) {
        convert(holder, itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
