package com.torvenix.sdk.ui.fragment.bmHome;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvenix.core.db.AnnouncementBeanDao;
import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.adapter.AnnouncementAdapter;
import com.torvenix.sdk.event.MessageEvent;
import com.torvenix.sdk.http.api.bmSdkApi.MessageApi;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.fragment.BaseFragment;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息列表: the stored messages that the float's badge counts, newest first. A tap marks one
 * read, here and on the server, and the badge recounts.
 */
public class MessageListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private AnnouncementBeanDao dao;
    private List<AnnouncementBean> messages;
    private AnnouncementAdapter adapter;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResource("bm_fragment_message_list");
    }

    @Override
    protected void initView() {
        dao = DatabaseProvider.getInstance().getDbManager(context).getAnnouncementBeanDao();
        // The badge's filter (WindowService.updateRedDot): isRead true, which means unread here,
        // not expired, and status not "2".
        messages = dao.queryBuilder().where(AnnouncementBeanDao.Properties.IsRead.eq(true),
                AnnouncementBeanDao.Properties.ValidEndTimeNum.ge(System.currentTimeMillis() / 1000),
                AnnouncementBeanDao.Properties.Status.notEq("2")).orderDesc(AnnouncementBeanDao.Properties.PublicationTime).list();
        adapter = new AnnouncementAdapter(context, messages);
        ListView list = rootView.findViewById(ResourceUtils.getIdResource("bm_message_list"));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Marks the message read as AnnouncementActivity does, tells the server and lets the badge
     * recount (MessageEvent -1); the row stays, shown as read.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnnouncementBean message = messages.get(position);
        message.setIsRead(false);
        dao.update(message);
        MessageApi.getInstance().markMessageRead(BmUserPrefs.getUserId(context), message.getId());
        EventBus.getDefault().post(new MessageEvent(-1));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }
}
