/*
 * Maps AnnouncementBean objects to the fourteen-column ANNOUNCEMENT_BEAN table for greenDAO.
 * createTable makes the table and the two bindValues overloads write an entity into an insert or
 * update statement. readEntity and readKey turn a cursor row back into an entity, and
 * updateKeyAfterInsert copies the new row id into the entity. Property ordinals, bind indices and
 * cursor offsets follow one column order: ordinal n is cursor column offset + n and bind index n +
 * 1.
 */
package com.torvenix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ANNOUNCEMENT_BEAN" (公告). Written in the style of greenDAO 3 generated code.
 */
public class AnnouncementBeanDao extends AbstractDao<AnnouncementBean, Long> {

    /**
     * greenDAO's DaoConfig reads this field to name the table in its statements, so it must match
     * the quoted name in createTable.
     */
    public static final String TABLENAME = "ANNOUNCEMENT_BEAN";

    /**
     * Properties of entity AnnouncementBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Id is the key, and it maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property TypeId = new Property(4, Long.class, "typeId", false, "TYPE_ID");
        public final static Property Tag = new Property(5, String.class, "tag", false, "TAG");
        public final static Property DisplayWay = new Property(6, String.class, "displayWay", false, "DISPLAY_WAY");
        /**
         * SysFlag, ValidEndTimeNum and IsRead use primitive types, which is why their columns are
         * NOT NULL and they are bound and read without null checks.
         */
        public final static Property SysFlag = new Property(7, int.class, "sysFlag", false, "SYS_FLAG");
        public final static Property Status = new Property(8, String.class, "status", false, "STATUS");
        public final static Property PublicationTime = new Property(9, String.class, "publicationTime", false, "PUBLICATION_TIME");
        public final static Property LastModifiedTime = new Property(10, String.class, "lastModifiedTime", false, "LAST_MODIFIED_TIME");
        public final static Property ValidEndTime = new Property(11, String.class, "validEndTime", false, "VALID_END_TIME");
        public final static Property ValidEndTimeNum = new Property(12, long.class, "validEndTimeNum", false, "VALID_END_TIME_NUM");
        public final static Property IsRead = new Property(13, boolean.class, "isRead", false, "IS_READ");
    }

    public AnnouncementBeanDao(DaoConfig config, DbManager daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has the table makes
        // execSQL fail; DaoMaster.OpenHelper.onCreate passes false because it runs when the
        // database file is first made.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY is SQLite's alias for the rowid, so a row inserted without an id
        // gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOUNCEMENT_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"CONTENT\" TEXT ," + // 2: content
                "\"ICON\" TEXT ," + // 3: icon
                "\"TYPE_ID\" INTEGER ," + // 4: typeId
                "\"TAG\" TEXT ," + // 5: tag
                "\"DISPLAY_WAY\" TEXT ," + // 6: displayWay
                "\"SYS_FLAG\" INTEGER NOT NULL ," + // 7: sysFlag
                "\"STATUS\" TEXT ," + // 8: status
                "\"PUBLICATION_TIME\" TEXT ," + // 9: publicationTime
                "\"LAST_MODIFIED_TIME\" TEXT ," + // 10: lastModifiedTime
                "\"VALID_END_TIME\" TEXT ," + // 11: validEndTime
                "\"VALID_END_TIME_NUM\" INTEGER NOT NULL ," + // 12: validEndTimeNum
                "\"IS_READ\" INTEGER NOT NULL);"); // 13: isRead
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AnnouncementBean entity) {
        // Clearing first turns every index skipped below into NULL; without it a reused statement
        // would keep the previous entity's value for a field that is now null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above the property ordinal: id is ordinal 0 and is
            // bound at 1.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }

        Long typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(5, typeId);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }

        String displayWay = entity.getDisplayWay();
        if (displayWay != null) {
            stmt.bindString(7, displayWay);
        }
        // Primitive int, so there is no null check, and bindLong widens it.
        stmt.bindLong(8, entity.getSysFlag());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }

        String publicationTime = entity.getPublicationTime();
        if (publicationTime != null) {
            stmt.bindString(10, publicationTime);
        }

        String lastModifiedTime = entity.getLastModifiedTime();
        if (lastModifiedTime != null) {
            stmt.bindString(11, lastModifiedTime);
        }

        String validEndTime = entity.getValidEndTime();
        if (validEndTime != null) {
            stmt.bindString(12, validEndTime);
        }
        stmt.bindLong(13, entity.getValidEndTimeNum());
        // The boolean is stored as 1 or 0 and readEntity turns it back with getShort(...) != 0, so
        // true is written as 1 and read back as true.
        stmt.bindLong(14, entity.getIsRead() ? 1L : 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; a column change
     * must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AnnouncementBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }

        Long typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(5, typeId);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }

        String displayWay = entity.getDisplayWay();
        if (displayWay != null) {
            stmt.bindString(7, displayWay);
        }
        stmt.bindLong(8, entity.getSysFlag());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }

        String publicationTime = entity.getPublicationTime();
        if (publicationTime != null) {
            stmt.bindString(10, publicationTime);
        }

        String lastModifiedTime = entity.getLastModifiedTime();
        if (lastModifiedTime != null) {
            stmt.bindString(11, lastModifiedTime);
        }

        String validEndTime = entity.getValidEndTime();
        if (validEndTime != null) {
            stmt.bindString(12, validEndTime);
        }
        stmt.bindLong(13, entity.getValidEndTimeNum());
        stmt.bindLong(14, entity.getIsRead() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read from there;
        // a NULL id comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds an empty bean and fills it through the three-argument readEntity.
     */
    @Override
    public AnnouncementBean readEntity(Cursor cursor, int offset) {
        AnnouncementBean entity = new AnnouncementBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AnnouncementBean entity, int offset) {
        // Nullable columns are checked with isNull so that a NULL id or typeId becomes null rather
        // than 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTypeId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplayWay(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Primitive columns are read directly because their schema forbids NULL.
        entity.setSysFlag(cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPublicationTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastModifiedTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setValidEndTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setValidEndTimeNum(cursor.getLong(offset + 12));
        entity.setIsRead(cursor.getShort(offset + 13) != 0);
    }

    /**
     * Called after an insert with the rowid SQLite assigned, so getKey and hasKey report the
     * stored key afterwards. For example, the first bean inserted with a null id into an empty
     * table gets rowId 1 and id 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(AnnouncementBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity or for one that has no id yet.
     */
    @Override
    public Long getKey(AnnouncementBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey it dereferences entity, so it must not be passed null.
     */
    @Override
    public boolean hasKey(AnnouncementBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO run UPDATE statements for this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
