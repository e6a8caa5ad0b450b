/*
 * Maps BamenAppIdBean to a table of an _id key plus a required BAMEN_APP_ID integer. The id is
 * bound only when set and is read back as nullable. bamenAppId, a primitive long, is always bound
 * and read directly. updateKeyAfterInsert records the rowid of each new row.
 */
package com.torvenix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvenix.sdk.http.bean.MessageCenter.BamenAppIdBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BAMEN_APP_ID_BEAN" (平台 appId). Written in the style of greenDAO 3 generated code.
 */
public class BamenAppIdBeanDao extends AbstractDao<BamenAppIdBean, Long> {

    public static final String TABLENAME = "BAMEN_APP_ID_BEAN";

    /**
     * Properties of entity BamenAppIdBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive long, hence NOT NULL in the schema and no null handling in bind or read.
         */
        public final static Property BamenAppId = new Property(1, long.class, "bamenAppId", false, "BAMEN_APP_ID");
    }

    public BamenAppIdBeanDao(DaoConfig config, DbManager daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id may be NULL on insert, which lets SQLite pick the rowid; BAMEN_APP_ID must
        // always be supplied, and bindValues does so.
        db.execSQL("CREATE TABLE " + constraint + "\"BAMEN_APP_ID_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BAMEN_APP_ID\" INTEGER NOT NULL);"); // 1: bamenAppId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BamenAppIdBean entity) {
        // Clearing resets index 1 to NULL for a bean without an id, while index 2 is always
        // rebound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally, so whatever long the bean holds is stored, 0 included.
        stmt.bindLong(2, entity.getBamenAppId());
    }

    /**
     * Same two bindings, for a raw SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BamenAppIdBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBamenAppId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BamenAppIdBean readEntity(Cursor cursor, int offset) {
        BamenAppIdBean entity = new BamenAppIdBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BamenAppIdBean entity, int offset) {
        // The key column may be NULL and then maps to null; column offset + 1 is read as a plain
        // long.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBamenAppId(cursor.getLong(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(BamenAppIdBean entity, long rowId) {
        // Stores the rowid of the insert as the bean's id, so hasKey is true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BamenAppIdBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BamenAppIdBean entity) {
        // Requires a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
