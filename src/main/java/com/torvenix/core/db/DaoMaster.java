package com.torvenix.core.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the message-centre database (schema version {@value SCHEMA_VERSION}): creates the
 * tables and opens {@link DbManager} sessions. Written in the style of greenDAO 3 generated code.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AnnouncementBeanDao.createTable(db, ifNotExists);
        AnnouncementTypeBeanDao.createTable(db, ifNotExists);
        AnnouncementRefPositionsBeanDao.createTable(db, ifNotExists);
        TerminalPositionsBeanDao.createTable(db, ifNotExists);
        BamenAppIdBeanDao.createTable(db, ifNotExists);
        SyncConfigurationBeanDao.createTable(db, ifNotExists);
        SyncTimeBeanDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AnnouncementBeanDao.class);
        registerDaoClass(AnnouncementTypeBeanDao.class);
        registerDaoClass(AnnouncementRefPositionsBeanDao.class);
        registerDaoClass(TerminalPositionsBeanDao.class);
        registerDaoClass(BamenAppIdBeanDao.class);
        registerDaoClass(SyncConfigurationBeanDao.class);
        registerDaoClass(SyncTimeBeanDao.class);
    }

    public DbManager newSession() {
        return new DbManager(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DbManager newSession(IdentityScopeType type) {
        return new DbManager(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is first made.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
