/*
 * Maps SyncConfigurationBean to a table of an _id key and a required INTERVAL integer. Each
 * bindValues overload clears the statement, binds the id only when it is set and always binds
 * interval. readEntity reads both values back, and updateKeyAfterInsert copies the new rowid into
 * the bean.
 */
package com.torvenix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvenix.sdk.http.bean.MessageCenter.SyncConfigurationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYNC_CONFIGURATION_BEAN" (同步配置). Written in the style of greenDAO 3 generated code.
 */
public class SyncConfigurationBeanDao extends AbstractDao<SyncConfigurationBean, Long> {

    public static final String TABLENAME = "SYNC_CONFIGURATION_BEAN";

    /**
     * Properties of entity SyncConfigurationBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * An int property stored in an INTEGER NOT NULL column; bindValues widens it to long with
         * bindLong, and readEntity reads it with getInt.
         */
        public final static Property Interval = new Property(1, int.class, "interval", false, "INTERVAL");
    }

    public SyncConfigurationBeanDao(DaoConfig config, DbManager daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix is empty unless ifNotExists is true, so a plain create fails when the table
        // is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_CONFIGURATION_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INTERVAL\" INTEGER NOT NULL);"); // 1: interval
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncConfigurationBean entity) {
        // Resets bindings so an id-less bean leaves index 1 NULL and SQLite assigns the rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getInterval());
    }

    /**
     * Must stay identical to the overload above, for a raw SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncConfigurationBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getInterval());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SyncConfigurationBean readEntity(Cursor cursor, int offset) {
        SyncConfigurationBean entity = new SyncConfigurationBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SyncConfigurationBean entity, int offset) {
        // A NULL id maps to null; interval at offset + 1 has no null check because its column
        // cannot be NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInterval(cursor.getInt(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SyncConfigurationBean entity, long rowId) {
        // Sets the id from the assigned rowid, for example 3 when the largest existing rowid was
        // 2.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncConfigurationBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SyncConfigurationBean entity) {
        // Dereferences entity, so the caller must pass a non-null bean.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
