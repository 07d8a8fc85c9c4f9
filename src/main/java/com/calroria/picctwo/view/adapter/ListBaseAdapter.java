/*
 * RecyclerView adapter base that holds its own item list. Rows are inflated from the subclass's
 * getLayoutId into a SuperViewHolder, binding is handed to onBindItemHolder, and the item count is
 * the list size. setDataList replaces the whole list and redraws every row.
 */
package com.calroria.picctwo.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calroria.picctwo.view.viewholder.SuperViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter base: rows inflated from getLayoutId(), bound by onBindItemHolder.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    private Context mContext;

    /**
     * Protected so subclasses can read the item for a position inside onBindItemHolder.
     */
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's own params apply.
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setDataList(Collection<T> list) {
        mDataList.clear();
        // A null collection leaves the list empty, giving zero rows. Otherwise the items are
        // copied in, so later changes to the caller's collection do not show until the next
        // setDataList.
        if (list != null) {
            mDataList.addAll(list);
        }
        // Rebinds every row without item animations, since no position range is given.
        notifyDataSetChanged();
    }
}
