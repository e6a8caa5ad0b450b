/*
 * Maps SyncTimeBean objects to rows of a two-column SQLite table through greenDAO's AbstractDao,
 * keyed by the Long id. createTable builds the table. The bindValues overloads fill insert and
 * update statements from an entity, and readKey and readEntity rebuild keys and entities from
 * cursor rows. After an insert, updateKeyAfterInsert writes the new row id back into the entity.
 * Column order must match across Properties, the CREATE statement, the bind indexes and the cursor
 * offsets: a column's ordinal equals its cursor offset, and its bind index is ordinal + 1.
 */
package com.torvenix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvenix.sdk.http.bean.MessageCenter.SyncTimeBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYNC_TIME_BEAN" (同步时间). Written in the style of greenDAO 3 generated code.
 */
public class SyncTimeBeanDao extends AbstractDao<SyncTimeBean, Long> {

    /**
     * Same name as the literal used in createTable; both must change together.
     */
    public static final String TABLENAME = "SYNC_TIME_BEAN";

    /**
     * Properties of entity SyncTimeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, so it is read at cursor offset + 0 and bound at index 1; stored in the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1, so it is read at offset + 1 and bound at index 2.
         */
        public final static Property SyncTime = new Property(1, String.class, "syncTime", false, "SYNC_TIME");
    }

    /**
     * The session is passed as the project's DbManager type.
     */
    public SyncTimeBeanDao(DaoConfig config, DbManager daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so a row inserted with the id left
        // unbound gets a generated id.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_TIME_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SYNC_TIME\" TEXT);"); // 1: syncTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncTimeBean entity) {
        // Statements are reused, and null fields are skipped below; clearing first keeps a
        // previous entity's values from being written for them.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound (NULL), which lets SQLite assign the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String syncTime = entity.getSyncTime();
        // A null syncTime is stored as NULL.
        if (syncTime != null) {
            stmt.bindString(2, syncTime);
        }
    }

    /**
     * Platform SQLiteStatement variant; its bindings must stay identical to the DatabaseStatement
     * overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncTimeBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String syncTime = entity.getSyncTime();
        if (syncTime != null) {
            stmt.bindString(2, syncTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SyncTimeBean readEntity(Cursor cursor, int offset) {
        SyncTimeBean entity = new SyncTimeBean();
        // Delegates so the column-to-field mapping lives only in the three-argument overload.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SyncTimeBean entity, int offset) {
        // offset is where this entity's columns start in the row; with offset 0, id comes from
        // column 0 and syncTime from column 1.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SyncTimeBean entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so a later update of the same
        // object targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SyncTimeBean entity) {
        // A null entity gives a null key here, while hasKey below requires a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SyncTimeBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the session run updates on existing rows of this entity.
        return true;
    }
}
