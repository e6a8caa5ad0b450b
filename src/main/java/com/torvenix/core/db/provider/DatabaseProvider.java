package com.torvenix.core.db.provider;

import android.content.Context;

import com.torvenix.core.db.DaoMaster;
import com.torvenix.core.db.DbManager;

/**
 * 管理数据库: the one database of the SDK (message centre tables), opened once per process.
 */
public class DatabaseProvider {

    private static final String DB_NAME = "bm_sdk_message.db";

    private static DatabaseProvider instance;

    private DbManager dbManager;

    public static synchronized DatabaseProvider getInstance() {
        if (instance == null) {
            instance = new DatabaseProvider();
        }
        return instance;
    }

    /**
     * Opens the database (creating its tables the first time); later calls keep the open session.
     */
    public synchronized void init(Context context) {
        if (dbManager == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
            dbManager = new DaoMaster(helper.getWritableDb()).newSession();
        }
    }

    /**
     * The DAO session, opening the database first if nothing has called {@link #init(Context)}.
     */
    public synchronized DbManager getDbManager(Context context) {
        init(context);
        return dbManager;
    }
}
