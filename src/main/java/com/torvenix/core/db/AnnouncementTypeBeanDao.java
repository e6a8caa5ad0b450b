/*
 * Maps AnnouncementTypeBean to a two-column table keyed by TYPE_ID rather than _id, with a
 * nullable ICON text column. Binding and reading follow the column order typeId then icon, and
 * every key operation reads or writes typeId.
 */
package com.torvenix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementTypeBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ANNOUNCEMENT_TYPE_BEAN" (公告类型). Written in the style of greenDAO 3 generated code.
 */
public class AnnouncementTypeBeanDao extends AbstractDao<AnnouncementTypeBean, Long> {

    public static final String TABLENAME = "ANNOUNCEMENT_TYPE_BEAN";

    /**
     * Properties of entity AnnouncementTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is typeId, ordinal 0, mapped to column TYPE_ID; this table has no _id column.
         */
        public final static Property TypeId = new Property(0, Long.class, "typeId", true, "TYPE_ID");
        public final static Property Icon = new Property(1, String.class, "icon", false, "ICON");
    }

    public AnnouncementTypeBeanDao(DaoConfig config, DbManager daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TYPE_ID INTEGER PRIMARY KEY aliases the rowid, so a type inserted without a typeId still
        // gets a number.
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOUNCEMENT_TYPE_BEAN\" (" + //
                "\"TYPE_ID\" INTEGER PRIMARY KEY ," + // 0: typeId
                "\"ICON\" TEXT);"); // 1: icon
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AnnouncementTypeBean entity) {
        // Reset so that a null typeId or icon leaves its index NULL instead of a value from an
        // earlier entity.
        stmt.clearBindings();

        Long typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(1, typeId);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            // icon is ordinal 1, so it binds at index 2.
            stmt.bindString(2, icon);
        }
    }

    /**
     * Keeps the same two bindings for a raw SQLiteStatement; edit both overloads together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AnnouncementTypeBean entity) {
        stmt.clearBindings();

        Long typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(1, typeId);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(2, icon);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AnnouncementTypeBean readEntity(Cursor cursor, int offset) {
        AnnouncementTypeBean entity = new AnnouncementTypeBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AnnouncementTypeBean entity, int offset) {
        // offset + 0 is TYPE_ID and offset + 1 is ICON; either may be NULL and then becomes null.
        entity.setTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIcon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(AnnouncementTypeBean entity, long rowId) {
        // The assigned rowid becomes typeId; inserting a type with a null typeId into an empty
        // table sets typeId to 1.
        entity.setTypeId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AnnouncementTypeBean entity) {
        if (entity != null) {
            // The key returned is typeId, or null for a null entity.
            return entity.getTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AnnouncementTypeBean entity) {
        // Dereferences entity, so the caller must pass a non-null bean.
        return entity.getTypeId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
