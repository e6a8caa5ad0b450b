/*
 * Grid adapter that turns a list of avatar numbers into 56dp square ImageViews. Each view shows
 * the drawable named "header_" plus the number, found through ResourceUtils.getDrawableId. setData
 * replaces the list and refreshes the grid. getView reuses a recycled ImageView and only swaps its
 * image.
 */
package com.torvenix.sdk.adapter.cashflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvenix.sdk.utils.DensityUtils;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * 头像选择网格：每一项是头像编号 n，显示图片 header_n。
 */
public class HeadIconAdapter extends BaseAdapter {

    private Context context;
    private List<String> data;

    public HeadIconAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<String> data) {
        this.data = data;
        // Makes the grid rebuild its items from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs a non-null list and a position below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an avatar when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every recycled view handed back is an ImageView created below.
        ImageView iconView = (ImageView) convertView;
        if (iconView == null) {
            iconView = new ImageView(context);
            // Size and scale are set only when a new view is created; recycled views keep them.
            int size = DensityUtils.dp2px(context, 56);
            iconView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set on every call because a recycled view still shows its old image; e.g. item "3" loads
        // "header_3".
        iconView.setImageResource(ResourceUtils.getDrawableId("header_" + data.get(position)));
        return iconView;
    }
}
