/*
 * RecyclerView adapter base that holds a list of items. onCreateViewHolder inflates
 * getItemLayout(viewType) and passes the view to createViewHolder. onBindViewHolder hands each
 * item to bindItem. The list is never null: the constructors and setItems replace null with an
 * empty list. The insert, append and remove helpers change that list and then notify the
 * RecyclerView.
 */
package com.talretix.lexuelibrary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, ViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<T> items;

    public BaseRecyclerAdapter(Context context) {
        this(context, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which is 0 unless a subclass overrides it, so one
        // layout serves all rows by default.
        return createViewHolder(inflater.inflate(getItemLayout(viewType), parent, false), viewType);
    }

    /**
     * 绑定数据
     */
    public abstract void bindItem(int position, View itemView, ViewHolder holder, T item);

    /**
     * 在指定位置添加新Item
     */
    public void insertItem(int position, T item) {
        if (items == null) {
            return;
        }
        // List.add accepts positions from 0 to size: with 3 items, position 3 appends and position
        // 4 throws IndexOutOfBoundsException.
        items.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * 在指定位置添加新Items
     */
    public void insertItems(int position, List<T> items) {
        // This checks the argument, not the field, so passing null does nothing; positions outside
        // 0..size throw, as in insertItem.
        if (items == null) {
            return;
        }
        this.items.addAll(position, items);
        notifyDataSetChanged();
    }

    /**
     * 绑定Item数据
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T t = items.get(position);
        bindItem(position, holder.itemView, holder, t);
    }

    /**
     * 移除Item
     */
    public void removeItem(T t, int position) {
        if (items == null) {
            return;
        }
        // Removes the first element equal to t, but the notification uses the given position, so
        // the caller must pass the position where t actually was.
        items.remove(t);
        notifyItemRemoved(position);
    }

    /**
     * 设置数据
     */
    public void setItems(List<T> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public abstract ViewHolder createViewHolder(View view, int viewType);

    public abstract int getItemLayout(int viewType);

    public void appendItem(T t) {
        if (items == null) {
            return;
        }
        items.add(t);
        notifyDataSetChanged();
    }

    /**
     * A null argument does nothing; otherwise the items are added to the end of the current list
     * and the whole list is refreshed.
     */
    public void appendItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 获取Item ID
     *
     * @param position item position
     * @return 默认返回position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list, so changes made through it are not shown until the caller notifies
     * the adapter.
     */
    public List<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public Context getContext() {
        return context;
    }
}
