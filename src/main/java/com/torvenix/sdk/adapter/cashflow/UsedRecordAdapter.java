/*
 * Shows card usage records, each with a name, order number, creation time and signed amount, and
 * reuses rows through a holder kept in each view's tag. The sign depends only on the record's
 * name: a record whose name equals systemLabel gets a plus, and every other record gets a minus.
 * addRecords appends to the list given to the constructor in place and redraws, which suits
 * loading more pages.
 */
package com.torvenix.sdk.adapter.cashflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.BmbUsedRecordBean;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * <p/>
 * 使用记录适配器
 */
public class UsedRecordAdapter extends BaseAdapter {

    private Context context;
    private List<BmbUsedRecordBean.BmbUsedRecordEntity.ContentEntity> records;

    /**
     * Matched against transName with equals, so only an exact match counts. A null transName is
     * not equal to it and gets the minus sign.
     */
    private String systemLabel = "系统发放";

    public UsedRecordAdapter(Context context, List<BmbUsedRecordBean.BmbUsedRecordEntity.ContentEntity> list) {
        this.context = context;
        this.records = list;
    }

    /**
     * Adds to the caller's list in place, so later records follow the earlier ones in position
     * order.
     */
    public void addRecords(List<BmbUsedRecordBean.BmbUsedRecordEntity.ContentEntity> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public BmbUsedRecordBean.BmbUsedRecordEntity.ContentEntity getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UsedRecordHolder holder;

        // Child views are looked up only when a row is first inflated; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new UsedRecordHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_cashflow_listview_item_usedrecord"), null);
            holder.transName = convertView.findViewById(ResourceUtils.getIdResource("tv_usedrecord_transName"));
            holder.orderNo = convertView.findViewById(ResourceUtils.getIdResource("tv_usedrecord_orderNo"));
            holder.createTime = convertView.findViewById(ResourceUtils.getIdResource("tv_usedrecord_createTime"));
            holder.amount = convertView.findViewById(ResourceUtils.getIdResource("tv_usedrecord_transAmountStr"));
            convertView.setTag(holder);
        } else {
            holder = (UsedRecordHolder) convertView.getTag();
        }

        holder.transName.setText(records.get(position).transName);
        // The order number is shown after a fixed prefix label.
        holder.orderNo.setText("订单编号: " + records.get(position).transNo);
        holder.createTime.setText(records.get(position).createTime);
        // system grants are shown as income, everything else as spending
        if (systemLabel.equals(records.get(position).transName)) {
            // For example, transAmountStr "10.00" shows as "+10.00" when the name matches
            // systemLabel and as "-10.00" for any other name.
            holder.amount.setText("+" + records.get(position).transAmountStr);
        } else {
            holder.amount.setText("-" + records.get(position).transAmountStr);
        }

        return convertView;
    }

    static class UsedRecordHolder {
        TextView transName;
        TextView orderNo;
        TextView createTime;
        TextView amount;
    }
}
