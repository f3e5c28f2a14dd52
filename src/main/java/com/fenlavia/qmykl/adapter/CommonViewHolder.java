/*
 * Wraps one row view and caches child lookups by resource id, so a recycled row that is bound many
 * times calls findViewById once per id.
 */
package com.fenlavia.qmykl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views;
    private View itemView;
    Context context;

    public CommonViewHolder(View itemView) {
        this(itemView, itemView.getContext());
    }

    public CommonViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray<>();
        // Stores the holder in the row's tag, so code that has only the view can get back to its
        // holder.
        this.itemView.setTag(this);
    }

    public <T extends View> T getView(int rId) {
        View retView = views.get(rId);
        if (retView == null) {
            retView = itemView.findViewById(rId);
            views.put(rId, retView);
        }
        // The cast is unchecked, so asking for the wrong view type fails only where the caller
        // assigns the result.
        return (T) retView;
    }

    public View getItemView() {
        return itemView;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
