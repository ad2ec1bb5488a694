package com.tt.travelanddriverbxcx.lance_review.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of CustomAdapter: the adapter calls initView once, right after creating the holder,
 * and onBind for each bean shown in it.
 */
public abstract class CustomViewHolder<T> extends RecyclerView.ViewHolder {

    public CustomViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void initView();

    public abstract void onBind(T data);
}
