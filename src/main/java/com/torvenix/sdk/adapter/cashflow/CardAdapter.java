/*
 * Shows cards with face value, usable scope and balance, and reuses rows through a holder stored
 * in each view's tag. Every row uses the same icon background, chosen by the on flag given at
 * construction. addCards appends to the list passed to the constructor, so the caller's list grows
 * too, and then redraws.
 */
package com.torvenix.sdk.adapter.cashflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.BmbCardsBean;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * <p/>
 * 八门币卡适配器
 */
public class CardAdapter extends BaseAdapter {

    private Context context;
    private List<BmbCardsBean> cards;
    /**
     * Fixed for the adapter's lifetime: true gives every row the bamenka_on background, false
     * gives every row bamenka_off.
     */
    private boolean on;

    public CardAdapter(Context context, List<BmbCardsBean> list, boolean on) {

        this.context = context;
        this.cards = list;
        this.on = on;
    }

    /**
     * Appends in place, so new cards come after the existing ones in position order, as needed
     * when further pages are loaded.
     */
    public void addCards(List<BmbCardsBean> cards) {
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    public BmbCardsBean getCard(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CardHolder holder;

        // Child views are looked up only when a row is first inflated; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new CardHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_cashflow_listview_item_card"), null);
            holder.icon = convertView.findViewById(ResourceUtils.getIdResource("bm_item_card_ib"));
            holder.faceValue = convertView.findViewById(ResourceUtils.getIdResource("bm_item_card_faceValue"));
            holder.suitScope = convertView.findViewById(ResourceUtils.getIdResource("bm_item_card_suitScopeStr"));
            holder.balance = convertView.findViewById(ResourceUtils.getIdResource("bm_item_card_balance"));
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        holder.icon.setBackgroundResource(on ? ResourceUtils.getDrawableResource("bamenka_on") : ResourceUtils.getDrawableResource("bamenka_off"));
        // A fixed label follows the face value; for example, faceValueStr "50" is shown as "50"
        // followed by that label.
        holder.faceValue.setText(cards.get(position).faceValueStr + "八门币卡");
        holder.suitScope.setText(cards.get(position).suitScopeStr);
        holder.balance.setText(cards.get(position).balanceStr);

        return convertView;
    }

    static class CardHolder {
        ImageView icon;
        TextView faceValue;
        TextView suitScope;
        TextView balance;
    }
}
