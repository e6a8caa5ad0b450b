/*
 * Maps TerminalPositionsBean objects to a single-column SQLite table holding only the Long id key,
 * using greenDAO's AbstractDao. createTable builds the table. bindValues writes the id into insert
 * and update statements, and readKey and readEntity read it back from a cursor. After an insert,
 * updateKeyAfterInsert stores the generated row id in the entity.
 */
package com.torvenix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvenix.sdk.http.bean.MessageCenter.TerminalPositionsBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TERMINAL_POSITIONS_BEAN" (终端位置). Written in the style of greenDAO 3 generated code.
 */
public class TerminalPositionsBeanDao extends AbstractDao<TerminalPositionsBean, Long> {

    /**
     * Must match the table name written in createTable.
     */
    public static final String TABLENAME = "TERMINAL_POSITIONS_BEAN";

    /**
     * Properties of entity TerminalPositionsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only column: ordinal 0, read at cursor offset + 0, bound at index 1, stored as
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    /**
     * The session is passed as the project's DbManager type.
     */
    public TerminalPositionsBeanDao(DaoConfig config, DbManager daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without an id gets one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"TERMINAL_POSITIONS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TerminalPositionsBean entity) {
        // Clearing first matters because a null id is skipped; a reused statement would otherwise
        // keep the previous entity's id.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL so SQLite generates the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /**
     * SQLiteStatement overload; must bind exactly as the DatabaseStatement overload does.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TerminalPositionsBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TerminalPositionsBean readEntity(Cursor cursor, int offset) {
        TerminalPositionsBean entity = new TerminalPositionsBean();
        // Reuses the three-argument overload so the mapping is kept in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TerminalPositionsBean entity, int offset) {
        // offset is the first column of this entity in the row; the id sits at offset + 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(TerminalPositionsBean entity, long rowId) {
        // Copies the inserted row id into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TerminalPositionsBean entity) {
        // Tolerates a null entity, unlike hasKey, which dereferences it.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TerminalPositionsBean entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
