/*
 * Keeps all rows in one list that addData appends to and clearData empties, each followed by a
 * full refresh. RecyclerView asks getItemViewType for a position, passes that type to
 * onCreateViewHolder to build the matching holder, then hands the bean at that position to the
 * holder through onBindViewHolder.
 */
package com.tt.travelanddriverbxcx.lance_review.custom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.lance_review.viewholder.HolderStatisticsDay;
import com.tt.travelanddriverbxcx.lance_review.viewholder.HolderStatisticsMonth;
import com.tt.travelanddriverbxcx.lance_review.viewholder.HolderStatisticsWeek;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics list adapter: a row's view type is its bean's holderType (0 day, 1 week, 2 month).
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomViewHolder> {
    /**
     * Owned by the adapter: addData copies the given list's elements in, so later changes to the
     * caller's list show only after another addData.
     */
    private final List<CustomBean> data = new ArrayList<CustomBean>();

    public void addData(List<? extends CustomBean> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).holderType;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CustomViewHolder holder;
        // Any type other than the week or month TYPE, including an unknown one, falls back to the
        // day holder.
        if (viewType == HolderStatisticsWeek.TYPE) {
            holder = new HolderStatisticsWeek(inflater.inflate(R.layout.item_statistics_week, parent, false));
        } else if (viewType == HolderStatisticsMonth.TYPE) {
            holder = new HolderStatisticsMonth(inflater.inflate(R.layout.item_statistics_month, parent, false));
        } else {
            holder = new HolderStatisticsDay(inflater.inflate(R.layout.item_statistics_day, parent, false));
        }
        // initView runs once per holder here, before any onBind on it.
        holder.initView();
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The holder's type argument is not checked, so the bean's class must match what the
        // holder chosen for its holderType expects.
        holder.onBind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
