/*
 * Lays out an optional header view, the data rows and an optional footer view in one RecyclerView,
 * using view types 0, 1 and 2. getItemCount and getItemViewType define the positions.
 * onCreateViewHolder wraps the single header or footer view, or inflates layoutId for a data row.
 * Binding and clicks both subtract the header slot before they index the data, then hand the row
 * to the subclass's convert or to the listeners held in BaseListAdapter. The header and footer
 * setters send their own change notifications.
 */
package com.fenlavia.qmykl.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends BaseListAdapter<T> {
    /**
     * 用来存储所有被附加到recycleview的viewholder
     */
    public List<CommonViewHolder> viewHolders = new ArrayList<>();


    protected Context context;

    private View headerView;
    private View footerView;

    protected final int layoutId;

    public void setHeaderView(View headerView) {
        View old = this.headerView;
        this.headerView = headerView;
        // Reports the header at position 0 as inserted, removed or changed.
        if (old == null && headerView != null) {
            notifyItemInserted(0);
        } else if (old != null && headerView == null) {
            notifyItemRemoved(0);
        } else if (old != headerView) {
            notifyItemChanged(0);
        }
    }

    public void setFooterView(View footerView) {
        View old = this.footerView;
        this.footerView = footerView;
        // The footer sits after the header slot and every data row. With a header and 3 rows it is
        // at 1 + 3 = 4.
        int position = (headerView == null ? 0 : 1) + (isEmpty() ? 0 : data.size());
        if (old == null && footerView != null) {
            notifyItemInserted(position);
        } else if (old != null && footerView == null) {
            notifyItemRemoved(position);
        } else if (old != footerView) {
            notifyItemChanged(position);
        }
    }

    public HeaderFooterAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0 && headerView != null) {
            return 0;
        }
        // The last position is the footer only when a footer is set. With a header, 2 rows and a
        // footer the count is 4, so position 3 is type 2.
        if (headerView != null && position + 1 == getItemCount() && footerView != null) {
            return 2;
        }
        if (headerView == null && position + 1 == getItemCount() && footerView != null) {
            return 2;
        }
        // Every other position is a data row, including position 0 when there is no header.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the one view passed to their setters.
        if (headerView != null && viewType == 0) {
            return new CommonViewHolder(headerView);
        }
        if (footerView != null && viewType == 2) {
            return new CommonViewHolder(footerView);
        }
        // Rows are inflated against the parent without attaching to it, as RecyclerView requires.
        // Only these rows get click listeners.
        CommonViewHolder h = new CommonViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        setupItemListeners(parent, h, viewType);
        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0 || getItemViewType(position) == 2) {
            return;
        }
        // The data index comes from the holder's layout position minus the header slot, not from
        // the position argument.
        final int adjPosition = getAdjustedPosition(viewHolder);
        CommonViewHolder h = (CommonViewHolder) viewHolder;
        // Each distinct holder is recorded once, on its first data bind.
        if (!viewHolders.contains(h)) {
            viewHolders.add(h);
        }
        convert(h, data.get(adjPosition), adjPosition);
    }

    public int getAdjustedPosition(RecyclerView.ViewHolder viewHolder) {
        int p = viewHolder.getLayoutPosition();
        if (headerView != null) {
            // With a header, layout position 1 is data index 0. Without a header, the position is
            // used as it is.
            p -= 1;
        }
        return p;
    }

    /**
     * 返回item的数量，包括header和footer的数量
     */
    @Override
    public int getItemCount() {
        if (headerView != null && footerView != null) {
            //头部加尾部
            return 2 + (isEmpty() ? 0 : data.size());
        } else if (headerView != null || footerView != null) {//只有头加内容或尾部加内容
            // Adds one slot for whichever of the header or footer is set. A null or empty list
            // adds no rows.
            return 1 + (isEmpty() ? 0 : data.size());
        } else {
            return isEmpty() ? 0 : data.size();
        }
    }

    /**
     * 为item设置点击和长按监听
     */
    protected void setupItemListeners(ViewGroup parent, CommonViewHolder h, int viewType) {
        // viewType is passed from onCreateViewHolder. The listeners and the clickable
        // position are read at click time, so a listener set after the rows exist still reaches
        // them.
        h.getItemView().setOnClickListener(v -> onItemClick(h, v));
        h.getItemView().setOnLongClickListener(v -> onItemLongClick(h, v));
    }

    /**
     * recycleview的子项被点击时执行的动作
     *
     * @param viewHolder 点击的项
     * @param v          点击的view
     */
    private void onItemClick(CommonViewHolder viewHolder, View v) {
        int position = getAdjustedPosition(viewHolder);
        // Negative or out-of-range indices, such as those from a holder that is no longer laid
        // out, are ignored. So are rows the subclass marks as unclickable.
        if (onItemClickListener == null || position < 0 || position >= data.size() || !isPositionClickable(position)) {
            return;
        }
        T item = data.get(position);
        onItemClickListener.onItemClick(v, viewHolder, item, position);
    }

    /**
     * recycleview的子项长按时执行的动作
     *
     * @param viewHolder 长按的项
     * @param v          点击的view
     * @return 长按回调的值
     */
    private boolean onItemLongClick(CommonViewHolder viewHolder, View v) {
        int position = getAdjustedPosition(viewHolder);
        if (onItemLongClickListener == null || position < 0 || position >= data.size() || !isPositionClickable(position)) {
            // Returning false when nothing handles the press leaves the long click unconsumed.
            return false;
        }
        return onItemLongClickListener.onItemLongClick(v, viewHolder, data.get(position), position);
    }

    /**
     * 需要子类实现的抽象方法
     */
    public abstract void convert(CommonViewHolder helper, T item, int position);

    /**
     * Override this method if you want to disable onClick/onLongClick for certain positions (e.g. loading item)
     */
    protected boolean isPositionClickable(int position) {
        // By default every data row responds. Subclasses return false for indices whose taps
        // should be dropped.
        return true;
    }
}
