/*
 * ListView adapter base that follows the view-holder pattern. getView inflates a row from
 * getLayoutId only when no view can be recycled, builds a holder through createViewHolder and
 * stores it in the row's tag. Recycled rows get their holder back from that tag. bindViewHolder
 * then fills the row with the item at the given position.
 */
package com.talretix.lexuelibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter <T, ViewHolder extends ItemViewHolder> extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * 创建自定义的ViewHolder
     */
    public abstract ViewHolder createViewHolder(View itemView);

    /**
     * 获取对应Item布局文件ID
     */
    public abstract int getLayoutId();

    /**
     * 获取ViewHolder
     * @param convertView Item View
     */
    @SuppressWarnings("unchecked")
    protected ViewHolder getViewHolder(View convertView, Object typeTag) {
        // The base class ignores typeTag and reads the single holder kept in the view tag;
        // subclasses that override this must match setViewHolder.
        return (ViewHolder)convertView.getTag();
    }

    /**
     * 绑定Item数据与ViewHolder
     * @param position item 索引
     * @param itemView Item View
     * @param viewHolder ViewHolder
     * @param item item 数据
     */
    public abstract void bindViewHolder(final int position, final View itemView, final ViewHolder viewHolder, final T item);

    protected void setViewHolder(View convertView, ViewHolder viewHolder, Object typeTag) {
        convertView.setTag(viewHolder);
    }

    /**
     * Keeps the caller's list reference and turns null into an empty list, so getCount and getView
     * never meet null; the list view is then refreshed.
     */
    public void setItems(List<T> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the ID, so IDs follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means nothing can be recycled, so the row is inflated and a new
        // holder is attached; getView always passes null as the type tag.
        if (convertView == null) {
            convertView = getInflater().inflate(getLayoutId(), parent, false);
            viewHolder = createViewHolder(convertView);
            setViewHolder(convertView, viewHolder, null);
        } else {
            viewHolder = getViewHolder(convertView, null);
        }

        bindViewHolder(position, convertView, viewHolder, items.get(position));
        return convertView;
    }
}
