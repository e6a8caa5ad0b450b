/*
 * Binds a list of VouchersBean to list rows, each showing the bean's face amount, name,
 * requirement and validity strings exactly as they arrive, with no formatting done here. getView
 * recycles rows through a VoucherHolder stored in the view tag. addVouchers grows that same list
 * and asks the attached list to redraw, so new rows appear after the existing ones.
 */
package com.torvenix.sdk.adapter.cashflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.VouchersBean;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * <p/>
 * 代金券适配器
 */
public class VoucherAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference from the constructor. It must be non-null because getCount reads its size,
     * and the caller's later edits show on the next redraw.
     */
    private List<VouchersBean> vouchers;

    public VoucherAdapter(Context context, List<VouchersBean> list) {
        this.context = context;
        this.vouchers = list;
    }

    /**
     * Appends to the list passed to the constructor, which is shared with the caller and must be
     * mutable, then refreshes the rows.
     */
    public void addVouchers(List<VouchersBean> vouchers) {
        this.vouchers.addAll(vouchers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public Object getItem(int position) {
        return getVoucher(position);
    }

    public VouchersBean getVoucher(int position) {
        return vouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row index. Appending through addVouchers leaves earlier rows' ids
        // unchanged, but an insertion in the middle would shift them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VoucherHolder holder;

        // Child views are found once per inflated row and reused through the tag.
        if (convertView == null) {
            holder = new VoucherHolder();
            // Inflated without a parent, so the root attributes of the row layout are not resolved
            // against the list view.
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_cashflow_listview_item_voucher"), null);
            holder.faceAmount = convertView.findViewById(ResourceUtils.getIdResource("bm_item_voucher_faceAmount"));
            holder.name = convertView.findViewById(ResourceUtils.getIdResource("bm_item_voucher_name"));
            holder.requirement = convertView.findViewById(ResourceUtils.getIdResource("bm_item_voucher_requirement"));
            holder.validity = convertView.findViewById(ResourceUtils.getIdResource("bm_item_voucher_validity"));
            convertView.setTag(holder);
        } else {
            holder = (VoucherHolder) convertView.getTag();
        }
        // All four texts are set on every call, so a recycled row keeps nothing from the voucher
        // it showed before.
        VouchersBean voucher = vouchers.get(position);
        holder.faceAmount.setText(voucher.faceAmountStr);
        holder.name.setText(voucher.name);
        holder.requirement.setText(voucher.requirementAmountStr);
        holder.validity.setText(voucher.validityStr);

        return convertView;
    }

    /**
     * Caches the child views of one voucher row.
     */
    static class VoucherHolder {
        TextView faceAmount;
        TextView name;
        TextView requirement;
        TextView validity;
    }
}
