/*
 * Binds announcement beans to notice rows and reuses inflated rows through a holder kept in each
 * view's tag. For each row it looks up the announcement's type in the local database for a
 * fallback icon and formats the publication time. It also strips image tags from the HTML content
 * and shows or hides the pinned and read marks. setAnnouncements swaps the backing list but does
 * not redraw, so the caller must call notifyDataSetChanged afterwards.
 */
package com.torvenix.sdk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.core.db.AnnouncementTypeBeanDao;
import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementTypeBean;
import com.torvenix.sdk.utils.DateUtil;
import com.torvenix.sdk.utils.ResourceUtils;
import com.torvenix.sdk.utils.image.ImageLoader;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * <p/>
 * 公告适配器
 */
public class AnnouncementAdapter extends BaseAdapter {

    private List<AnnouncementBean> announcements;
    private Context context;

    public AnnouncementAdapter(Context context, List<AnnouncementBean> list) {
        this.announcements = list;
        this.context = context;
    }

    /**
     * Only replaces the reference; rows already on screen keep the old data until
     * notifyDataSetChanged is called.
     */
    public void setAnnouncements(List<AnnouncementBean> announcements) {
        this.announcements = announcements;
    }

    @Override
    public int getCount() {
        return announcements.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; getView reads beans directly from announcements
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        AnnouncementHolder holder;

        // A row is inflated and given a holder only when nothing is recycled. A recycled row
        // brings its holder in the tag, so each field below is set on every bind to replace the
        // previous announcement's values.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResource("bm_notice_list_item"), null);
            holder = new AnnouncementHolder(view);
            view.setTag(holder);
        } else {
            holder = (AnnouncementHolder) view.getTag();
        }

        AnnouncementBean annbean = announcements.get(position);

        //设置icon
        AnnouncementTypeBean annTypeBean = DatabaseProvider.getInstance().getDbManager(context)
                .getAnnouncementTypesDao().queryBuilder().where(AnnouncementTypeBeanDao.Properties.TypeId.eq(annbean.getTypeId()))
                .unique();
        // The type lookup runs on every bind, even when the announcement has its own icon. It
        // yields the type row whose typeId matches, or null. The announcement's own icon takes
        // precedence, and the type's icon is used only when that is empty and a type row was
        // found.
        if (!TextUtils.isEmpty(annbean.getIcon())) {
            ImageLoader.getInstance().display(annbean.getIcon(), holder.icon, true);
        } else if (annTypeBean != null) {
            ImageLoader.getInstance().display(annTypeBean.getIcon(), holder.icon, true);
        }

        //设置时间
        Date date = null;
        // A publication time that fails to parse is only logged. date then stays null and the time
        // field gets an empty string rather than an old value.
        try {
            date = DateUtil.parseDate(annbean.getPublicationTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String datestr = "";
        if (date != null) {
            datestr = DateUtil.formatDate(date);
        }
        holder.time.setText(datestr);

        //设置标题
        holder.title.setText(annbean.getTitle());

        //设置内容
        String content = annbean.getContent().contains("<img src=") ? annbean.getContent().replaceAll("<img[^>]*>", "") : annbean.getContent();
        // Every <img ...> tag was removed above, so fromHtml receives no image tags to render.
        holder.content.setText(Html.fromHtml(content));

        //标签
        if (annbean.getTag().equals("top") && position <= 1) {
            // The pinned mark shows only when the tag is "top" and the row is one of the first
            // two. For example, a "top" announcement at position 0 or 1 gets the mark, but one at
            // position 2 does not.
            holder.topMark.setVisibility(View.VISIBLE);
        } else {
            holder.topMark.setVisibility(View.GONE);
        }
        //状态
        if (annbean.getIsRead()) {
            // The read mark is hidden explicitly for unread items because a recycled row may still
            // show it from an earlier bind.
            holder.readMark.setVisibility(View.VISIBLE);
        } else {
            holder.readMark.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the six child views, found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static class AnnouncementHolder {
        ImageView icon;
        TextView time;
        TextView title;
        TextView content;
        ImageView topMark;
        ImageView readMark;

        public AnnouncementHolder(View view) {
            icon = view.findViewById(ResourceUtils.getIdResource("notice_list_item_icon"));
            title = view.findViewById(ResourceUtils.getIdResource("notice_list_item_title"));
            content = view.findViewById(ResourceUtils.getIdResource("notice_list_item_content"));
            time = view.findViewById(ResourceUtils.getIdResource("notice_list_item_time"));
            topMark = view.findViewById(ResourceUtils.getIdResource("notice_list_item_msgtop"));
            readMark = view.findViewById(ResourceUtils.getIdResource("notice_list_item_read"));
        }
    }
}
