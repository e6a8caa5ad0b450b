package com.torvenix.sdk.adapter.cashflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.CanUseCardVoucherBean;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * 可用代金券 voucher switch list adapter
 */
public class VoucherSwitchAdapter extends BaseAdapter {

    private Context context;
    private List<CanUseCardVoucherBean.ContentBean.VouchersBean> vouchers;

    /**
     * selectedIndex is a list index. The beans passed in are modified: only that index is
     * checked, and an out-of-range value such as -1 leaves every voucher unchecked.
     */
    public VoucherSwitchAdapter(Context context, List<CanUseCardVoucherBean.ContentBean.VouchersBean> list, int selectedIndex) {
        this.context = context;
        this.vouchers = list;
        updateSelection(selectedIndex);
    }

    /**
     * Single selection: checks the voucher at this index and unchecks all others, then redraws.
     */
    public void setSelectedPosition(int position) {
        updateSelection(position);
        notifyDataSetChanged();
    }

    private void updateSelection(int position) {
        for (int i = 0; i < vouchers.size(); i++) {
            vouchers.get(i).setChecked(i == position);
        }
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public Object getItem(int position) {
        return vouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VoucherSwitchHolder holder;

        // Child views are found once per inflated row and reused through the tag.
        if (convertView == null) {
            holder = new VoucherSwitchHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_cashflow_listview_item_switch_voucher"), null);
            holder.faceAmount = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_voucher_faceAmount"));
            holder.name = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_voucher_name"));
            holder.validity = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_voucher_validity"));
            holder.checkBox = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_voucher_radiobutton"));
            convertView.setTag(holder);
        } else {
            holder = (VoucherSwitchHolder) convertView.getTag();
        }
        CanUseCardVoucherBean.ContentBean.VouchersBean voucher = vouchers.get(position);
        holder.faceAmount.setText(voucher.faceAmountStr);
        holder.name.setText(voucher.name);
        holder.validity.setText(voucher.validityStr);
        // Set on every call because rows are recycled.
        holder.checkBox.setChecked(voucher.isChecked());

        return convertView;
    }

    /**
     * Caches the child views of one selectable voucher row.
     */
    static class VoucherSwitchHolder {
        TextView faceAmount;
        TextView name;
        TextView validity;
        CheckBox checkBox;
    }
}
