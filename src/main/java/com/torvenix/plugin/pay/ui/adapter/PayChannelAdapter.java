/*
 * Turns a list of payment channels into ListView rows. Each row shows an icon chosen from the
 * channel's payment mode, plus the channel's name. Rows reuse inflated views through a ViewHolder
 * kept as the view's tag, so field lookups happen only when a row is first created.
 */
package com.torvenix.plugin.pay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.plugin.pay.http.bean.JokePayChannelBean;
import com.torvenix.plugin.pay.utils.ResourceUtils;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so getCount and getView read the list's current contents.
     */
    private List<JokePayChannelBean.PayChannelBean> payChannels;

    public PayChannelAdapter(Context context, List<JokePayChannelBean.PayChannelBean> payChannels) {
        this.context = context;
        this.payChannels = payChannels;
    }

    @Override
    public int getCount() {
        return payChannels.size();
    }

    public JokePayChannelBean.PayChannelBean getPayChannel(int position) {
        return payChannels.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPayChannel(position);

    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when the ListView offers no recycled view. The tag caches the
        // icon and name views for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("joke_item_paychannel"), null);
            viewHolder.icon = convertView.findViewById(ResourceUtils.getId("joke_item_pay_icon"));
            viewHolder.name = convertView.findViewById(ResourceUtils.getId("joke_item_pay_name"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JokePayChannelBean.PayChannelBean payChannel = payChannels.get(position);
        // Mode strings match exactly and are case-sensitive. For example, "Alipay" gets the Alipay
        // icon while "alipay" falls to the default logo. Every branch sets an icon, which matters
        // because a recycled row still holds the previous row's background.
        switch (payChannel.getPaymentMode()) {
            case "Alipay":
                viewHolder.icon.setBackgroundResource(ResourceUtils.getDrawableId("joke_pay_zhifubao"));
                break;
            case "Unionpay":
                viewHolder.icon.setBackgroundResource(ResourceUtils.getDrawableId("joke_pay_unionpay"));
                break;
            case "WeChatPay":
                viewHolder.icon.setBackgroundResource(ResourceUtils.getDrawableId("joke_pay_weixin"));
                break;
            case "Qpay":
                viewHolder.icon.setBackgroundResource(ResourceUtils.getDrawableId("joke_pay_qq_wallet"));
                break;
            case "Jdpay":
                viewHolder.icon.setBackgroundResource(ResourceUtils.getDrawableId("joke_pay_qq_jd"));
                break;
            default:
                viewHolder.icon.setBackgroundResource(ResourceUtils.getDrawableId("joke_pay_logo"));
                break;
        }
        viewHolder.name.setText(payChannel.getName());
        return convertView;
    }

    /**
     * Holds the views found in one inflated row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
