/*
 * Gathers the seven message-centre DAOs into one greenDAO session. The constructor builds each DAO
 * from a per-session copy of the master's DaoConfig, passing itself as the session. It then
 * registers each DAO under its entity class so that the session's entity-based methods can find
 * it. The getters hand out the same DAO objects for the session's lifetime.
 */
package com.torvenix.core.db;

import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementRefPositionsBean;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementTypeBean;
import com.torvenix.sdk.http.bean.MessageCenter.BamenAppIdBean;
import com.torvenix.sdk.http.bean.MessageCenter.SyncConfigurationBean;
import com.torvenix.sdk.http.bean.MessageCenter.SyncTimeBean;
import com.torvenix.sdk.http.bean.MessageCenter.TerminalPositionsBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAO session of the message-centre database (greenDAO's DaoSession): one DAO per table.
 * Made by {@link DaoMaster#newSession()}; reached through
 * {@link com.torvenix.core.db.provider.DatabaseProvider#getDbManager(android.content.Context)}.
 */
public class DbManager extends AbstractDaoSession {

    /**
     * Final and set once in the constructor, so every call to a getter returns the same DAO and
     * identity scope for this session.
     */
    private final AnnouncementBeanDao announcementBeanDao;
    private final AnnouncementTypeBeanDao announcementTypeBeanDao;
    private final AnnouncementRefPositionsBeanDao announcementRefPositionsBeanDao;
    private final TerminalPositionsBeanDao terminalPositionsBeanDao;
    private final BamenAppIdBeanDao bamenAppIdBeanDao;
    private final SyncConfigurationBeanDao syncConfigurationBeanDao;
    private final SyncTimeBeanDao syncTimeBeanDao;

    /**
     * daoConfigMap comes from DaoMaster and must hold a config for each of the seven DAO classes;
     * type chooses the identity scope each cloned config gets.
     */
    public DbManager(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The DAOs are built before the registerDao calls below, which need the instances.
        announcementBeanDao = new AnnouncementBeanDao(config(daoConfigMap, AnnouncementBeanDao.class, type), this);
        announcementTypeBeanDao = new AnnouncementTypeBeanDao(config(daoConfigMap, AnnouncementTypeBeanDao.class, type), this);
        announcementRefPositionsBeanDao = new AnnouncementRefPositionsBeanDao(config(daoConfigMap, AnnouncementRefPositionsBeanDao.class, type), this);
        terminalPositionsBeanDao = new TerminalPositionsBeanDao(config(daoConfigMap, TerminalPositionsBeanDao.class, type), this);
        bamenAppIdBeanDao = new BamenAppIdBeanDao(config(daoConfigMap, BamenAppIdBeanDao.class, type), this);
        syncConfigurationBeanDao = new SyncConfigurationBeanDao(config(daoConfigMap, SyncConfigurationBeanDao.class, type), this);
        syncTimeBeanDao = new SyncTimeBeanDao(config(daoConfigMap, SyncTimeBeanDao.class, type), this);

        // Keys are entity classes, so the session's entity-based operations look up the matching
        // DAO here; an entity class left out would have no DAO in the session.
        registerDao(AnnouncementBean.class, announcementBeanDao);
        registerDao(AnnouncementTypeBean.class, announcementTypeBeanDao);
        registerDao(AnnouncementRefPositionsBean.class, announcementRefPositionsBeanDao);
        registerDao(TerminalPositionsBean.class, terminalPositionsBeanDao);
        registerDao(BamenAppIdBean.class, bamenAppIdBeanDao);
        registerDao(SyncConfigurationBean.class, syncConfigurationBeanDao);
        registerDao(SyncTimeBean.class, syncTimeBeanDao);
    }

    /** Each session works on its own copy of the master's config, with its own identity scope. */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // get returns null for a DAO class the master never registered, and clone would then
        // throw; DaoMaster's constructor registers all seven used here.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        // IdentityScopeType.Session gives the copy an entity cache, while None leaves it without
        // one.
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public AnnouncementBeanDao getAnnouncementBeanDao() {
        return announcementBeanDao;
    }

    /**
     * Named getAnnouncementTypesDao although it returns announcementTypeBeanDao;
     * getAnnouncementRefPositionsDao below differs from its field in the same way.
     */
    public AnnouncementTypeBeanDao getAnnouncementTypesDao() {
        return announcementTypeBeanDao;
    }

    public AnnouncementRefPositionsBeanDao getAnnouncementRefPositionsDao() {
        return announcementRefPositionsBeanDao;
    }

    public TerminalPositionsBeanDao getTerminalPositionsBeanDao() {
        return terminalPositionsBeanDao;
    }

    public BamenAppIdBeanDao getBamenAppIdBeanDao() {
        return bamenAppIdBeanDao;
    }

    public SyncConfigurationBeanDao getSyncConfigurationBeanDao() {
        return syncConfigurationBeanDao;
    }

    public SyncTimeBeanDao getSyncTimeBeanDao() {
        return syncTimeBeanDao;
    }
}
