/*
 * Shows the cards usable for a payment as a single-choice list. The selection is kept in each
 * bean's checked flag, not in the adapter. The constructor sets the initial choice, select moves
 * it and redraws, and getView only copies the flags onto each row's checkbox. Because the flags
 * live in the caller's beans, the chosen card can be found afterwards by checking isChecked on the
 * list's beans or through getCard.
 */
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
 * 我的八门卡 card switch list adapter
 */
public class CardSwitchAdapter extends BaseAdapter {

    private Context context;
    private List<CanUseCardVoucherBean.ContentBean.BmbCardBean> cards;

    /**
     * The beans passed in are modified: only the card at selectedIndex is checked, and an
     * out-of-range value such as -1 leaves every card unchecked.
     */
    public CardSwitchAdapter(Context context, List<CanUseCardVoucherBean.ContentBean.BmbCardBean> list, int selectedIndex) {

        this.context = context;
        this.cards = list;

        // For example, with three cards and selectedIndex 1, cards 0 and 2 are unchecked and card
        // 1 is checked.
        for(int i = 0; i < cards.size(); i++){
            if(i == selectedIndex){
                list.get(selectedIndex).setChecked(true);
            }else {
                list.get(i).setChecked(false);
            }
        }
    }

    /**
     * Single selection: checks the card at position and unchecks all others, then redraws.
     */
    public void select(int position){
        // With four cards, select(1) leaves only card 1 checked. Calling updateSelection with
        // false instead would leave all four unchecked.
        updateSelection(position,true);
        notifyDataSetChanged();
    }

    /**
     * Every index other than position is unchecked regardless of the checked flag, so at most one
     * card stays checked.
     */
    private void updateSelection(int position,boolean checked){
        // A position outside the list matches no index, so every card ends up unchecked.
        for(int i = 0 ;i < cards.size() ;i++){
            if(i == position){
                cards.get(position).setChecked(checked);
            }else {
                cards.get(i).setChecked(false);
            }
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    public CanUseCardVoucherBean.ContentBean.BmbCardBean getCard(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CardSwitchHolder holder;

        if (convertView == null) {
            holder = new CardSwitchHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_cashflow_listview_item_switch_card"), null);
            holder.balance = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_card_balance"));
            holder.suitScope = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_card_suitScopeStr"));
            holder.faceValue = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_card_faceValue"));
            holder.checkBox = convertView.findViewById(ResourceUtils.getIdResource("bm_switch_card_radiobutton"));
            convertView.setTag(holder);
        } else {
            holder = (CardSwitchHolder) convertView.getTag();
        }
        holder.faceValue.setText(cards.get(position).faceValueStr + "八门币卡");
        holder.suitScope.setText(cards.get(position).suitScopeStr);
        holder.balance.setText(String.valueOf(cards.get(position).balanceStr));
        // The checkbox is set in both branches on every bind because a recycled row would
        // otherwise keep the previous card's checked state.
        if(cards.get(position).isChecked()){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    static class CardSwitchHolder {
        TextView faceValue;
        TextView suitScope;
        TextView balance;
        CheckBox checkBox;
    }
}
