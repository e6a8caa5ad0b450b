package com.torvenix.sdk.adapter.cashflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.sdk.http.bean.AllVipBean;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.image.ImageLoader;

import java.util.List;

/**
 * <p/>
 * VIP特权九宫格适配器: each cell shows a privilege's icon and name; privileges the user's level
 * does not grant (permissionMark other than 1) are drawn faded.
 */
public class VipPrivilegeAdapter extends BaseAdapter {

    private Context context;
    private List<AllVipBean.ContentBean.UserVipPrivilegeVoBean> privileges;

    public VipPrivilegeAdapter(List<AllVipBean.ContentBean.UserVipPrivilegeVoBean> list, Context context) {
        this.privileges = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return privileges.size();
    }

    @Override
    public Object getItem(int position) {
        return getPrivilege(position);
    }

    public AllVipBean.ContentBean.UserVipPrivilegeVoBean getPrivilege(int position) {
        return privileges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PrivilegeHolder holder;

        // Child views are found once per inflated cell and reused through the tag.
        if (convertView == null) {
            holder = new PrivilegeHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_cashflow_gridview_item_privilege"), null);
            holder.icon = convertView.findViewById(ResourceUtils.getIdResource("bm_item_privilege_icon"));
            holder.name = convertView.findViewById(ResourceUtils.getIdResource("bm_item_privilege_name"));
            convertView.setTag(holder);
        } else {
            holder = (PrivilegeHolder) convertView.getTag();
        }
        AllVipBean.ContentBean.UserVipPrivilegeVoBean privilege = privileges.get(position);
        // A recycled cell must not keep the previous privilege's picture while the new one loads.
        holder.icon.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(privilege.icon, holder.icon, true);
        holder.name.setText(privilege.name);
        convertView.setAlpha(privilege.permissionMark == 1 ? 1f : 0.4f);

        return convertView;
    }

    /**
     * Caches the child views of one privilege cell.
     */
    static class PrivilegeHolder {
        ImageView icon;
        TextView name;
    }
}
