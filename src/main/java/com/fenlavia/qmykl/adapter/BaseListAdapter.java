/*
 * Base for the list adapters. It holds the data list, the empty check and the click and long-click
 * listener slots that subclasses read when a row is tapped.
 */
package com.fenlavia.qmykl.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> data;

    public boolean isEmpty() {
        // Treats a null list like an empty one, so item counts built on this check never
        // dereference a missing list.
        return data == null || data.size() == 0;
    }

    public List<T> getData() {
        return data;
    }

    protected OnItemClickListener onItemClickListener;

    /**
     * No setter is declared in this class, so this stays null unless a subclass assigns it.
     */
    protected OnItemLongClickListener onItemLongClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {

        /**
         * 选项被点击时的回调
         *
         * @param target     recycleview的view
         * @param holder     这是点击的view关联的holder
         * @param t          这个item对应的数据
         * @param position   这个选项目的位置
         */
        void onItemClick(View target, RecyclerView.ViewHolder holder, T t, int position);

    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View target, RecyclerView.ViewHolder holder, T t, int position);
    }
}
