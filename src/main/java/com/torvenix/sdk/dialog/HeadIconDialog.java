/*
 * Shows a cancelable grid of twelve head icons, reports the position of the tapped cell to an
 * IndexSelectListener and then closes.
 */
package com.torvenix.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvenix.sdk.adapter.cashflow.HeadIconAdapter;
import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择头像
 */
public class HeadIconDialog extends BaseDialog {

    private TextView titleView;
    private MyGridView gridView;
    IndexSelectListener listener;

    public HeadIconDialog(Context context) {
        super(context);
        setContentView(ResourceUtils.getLayoutId("bm_dialog_head_icon_selector"));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(ResourceUtils.getId("id_tv_dialog_headIconSelector_title"));
        gridView = findViewById(ResourceUtils.getId("id_rv_dialog_headIconSelector_headIconContainer"));
    }

    @Override
    protected void initEvents() {
        // The items are the strings "1" to "12"; the adapter gets the list in its constructor and
        // again through setData.
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        HeadIconAdapter adapter = new HeadIconAdapter(context, list);
        adapter.setData(list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    // Passes the 0-based grid position, not the item string: tapping the first
                    // cell passes 0 while its item is "1". The dialog dismisses even when no
                    // listener is set.
                    listener.onItemSelected(position);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Null is ignored, so any earlier listener is kept.
     */
    public void setListener(IndexSelectListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface IndexSelectListener {
        void onItemSelected(int position);
    }
}
