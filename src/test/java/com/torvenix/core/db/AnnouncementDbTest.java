/*
 * Parses a recorded sync reply with Gson, writes its announcements, announcement types, ref
 * positions, terminal positions and sync configuration twice, and checks that the second pass
 * replaced rows rather than adding them. The private unread query picks rows whose IsRead flag is
 * true, whose ValidEndTimeNum has not passed and whose status is not "2", with the newest
 * publicationTime first. The test then updates a Gson copy of one row with IsRead false, which
 * updateInTx matches to the stored row by key, and checks that the query result shrinks to the
 * other row.
 */
package com.torvenix.core.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;
import com.torvenix.sdk.http.bean.MessageCenter.DataObject;
import com.torvenix.sdk.http.bean.MessageCenter.MsgSyncContentBean;
import com.torvenix.sdk.http.bean.MessageCenter.SyncAnnouncementBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** A sync reply stored as WindowService stores it, counted, then marked read as AnnouncementActivity does. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementDbTest {

    /**
     * Three announcements: the query drops id 2 for its status "2", and id 3 has a later
     * publicationTime than id 1, so it sorts first.
     */
    private static final String REPLY = "{\"status\":1,\"msg\":\"ok\",\"content\":{\"syncTime\":\"2030-01-01 00:00:00\","
            + "\"syncConfiguration\":{\"interval\":5},\"terminalPositions\":[{\"id\":3}],\"syncAnnouncement\":{"
            + "\"announcementTypes\":[{\"typeId\":7,\"icon\":\"t.png\"}],\"announcementRefPositions\":[{\"id\":1}],"
            + "\"announcements\":[{\"id\":1,\"typeId\":7,\"status\":1,\"displayWay\":\"pop\",\"sysFlag\":1,"
            + "\"publicationTime\":\"2030-01-01 10:00:00\"},{\"id\":2,\"status\":\"2\",\"sysFlag\":1},"
            + "{\"id\":3,\"status\":1,\"sysFlag\":1,\"publicationTime\":\"2030-01-02 10:00:00\"}]}}}";

    private List<AnnouncementBean> unread(DbManager db) {
        // In seconds, the same unit the test writes into ValidEndTimeNum, so ge(now) compares like
        // with like.
        long now = System.currentTimeMillis() / 1000;
        return db.getAnnouncementBeanDao().queryBuilder().where(AnnouncementBeanDao.Properties.IsRead.eq(true),
                AnnouncementBeanDao.Properties.ValidEndTimeNum.ge(now), AnnouncementBeanDao.Properties.Status.notEq("2"))
                .orderDesc(AnnouncementBeanDao.Properties.PublicationTime).list();
    }

    @Test
    public void syncedAnnouncementsAreCountedAndMarkedRead() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseProvider.getInstance().init(context);
        DbManager db = DatabaseProvider.getInstance().getDbManager(context);
        DataObject<MsgSyncContentBean> reply = new Gson().fromJson(REPLY,
                new TypeToken<DataObject<MsgSyncContentBean>>() {}.getType());
        SyncAnnouncementBean sync = reply.getContent().getSyncAnnouncement();
        // twice, as two syncs do: rows are replaced by key
        for (int i = 0; i < 2; i++) {
            List<AnnouncementBean> announcements = sync.getAnnouncements();
            for (AnnouncementBean a : announcements) {
                // Every row gets IsRead true, the value the unread query selects, and an end time
                // 3600 seconds ahead, so ge(now) still holds when the query runs.
                a.setValidEndTimeNum(System.currentTimeMillis() / 1000 + 3600);
                a.setIsRead(true);
            }
            db.getAnnouncementBeanDao().insertOrReplaceInTx(announcements);
            db.getAnnouncementTypesDao().insertOrReplaceInTx(sync.getAnnouncementTypes());
            db.getAnnouncementRefPositionsDao().insertOrReplaceInTx(sync.getAnnouncementRefPositions());
            db.getTerminalPositionsBeanDao().insertOrReplaceInTx(reply.getContent().getTerminalPositions());
            // Deleting first leaves exactly one configuration row after both passes, which get(0)
            // in the check below reads.
            db.getSyncConfigurationBeanDao().deleteAll();
            db.getSyncConfigurationBeanDao().insertOrReplace(reply.getContent().getSyncConfiguration());
        }
        // One terminal position after two inserts shows that the second pass replaced by key.
        assertEquals(1, db.getTerminalPositionsBeanDao().queryBuilder().list().size());
        assertEquals(5, db.getSyncConfigurationBeanDao().queryBuilder().list().get(0).getInterval());
        assertEquals("t.png", db.getAnnouncementTypesDao().queryBuilder()
                .where(AnnouncementTypeBeanDao.Properties.TypeId.eq(7L)).unique().getIcon());

        List<AnnouncementBean> unread = unread(db);
        // Ids 1 and 3 remain; the status filter removes id 2.
        assertEquals(2, unread.size());
        assertEquals(Long.valueOf(3), unread.get(0).getId());

        // AnnouncementActivity gets the pop list as copies (Bundle), marks them and updates by key
        AnnouncementBean copy = new Gson().fromJson(new Gson().toJson(unread.get(1)), AnnouncementBean.class);
        // The Gson round trip makes a new object. Setting false takes that announcement out of the
        // query, and updateInTx writes it over the stored row with id 1.
        copy.setIsRead(false);
        DatabaseProvider.getInstance().getDbManager(context).getAnnouncementBeanDao().updateInTx(Collections.singletonList(copy));
        // Only id 3 is left, still first.
        assertEquals(Long.valueOf(3), unread(db).get(0).getId());
        assertEquals(1, unread(db).size());
    }
}
