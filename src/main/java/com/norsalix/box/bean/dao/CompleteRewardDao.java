/*
 * Reads and writes CompleteReward rows of the COMPLETE_REWARD table through greenDAO. It creates
 * and removes the table, binds the id and picture name to insert or update statements, and builds
 * entities from cursor rows. The SQL, Properties, bindValues and both readEntity methods share the
 * column order _id then PIC_NAME.
 */
package com.norsalix.box.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMPLETE_REWARD", in greenDAO 3's generated form.
 */
public class CompleteRewardDao extends AbstractDao<CompleteReward, Long> {

    public static final String TABLENAME = "COMPLETE_REWARD";

    /**
     * Properties of entity CompleteReward.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Maps the picName field to column PIC_NAME at position 1, for use in QueryBuilder
         * conditions.
         */
        public final static Property PicName = new Property(1, String.class, "picName", false, "PIC_NAME");
    }


    public CompleteRewardDao(DaoConfig config) {
        super(config);
    }

    public CompleteRewardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists fails in SQLite.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PIC_NAME has neither NOT NULL nor UNIQUE, so null is allowed and the same name can be
        // stored more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"COMPLETE_REWARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PIC_NAME\" TEXT );"); // 1: picName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMPLETE_REWARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CompleteReward entity) {
        // Clearing first makes a null id or name bind as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String picName = entity.getPicName();
        // Example: a null picName leaves parameter 2 unbound, and the row stores NULL in PIC_NAME.
        if (picName != null) {
            stmt.bindString(2, picName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CompleteReward entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String picName = entity.getPicName();
        if (picName != null) {
            stmt.bindString(2, picName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column at offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CompleteReward readEntity(Cursor cursor, int offset) {
        // Both columns are null-checked because either may be NULL; a NULL name reads back as
        // null.
        CompleteReward entity = new CompleteReward(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CompleteReward entity, int offset) {
        // Overwrites both fields of a reused entity from the cursor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPicName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(CompleteReward entity, long rowId) {
        // The rowid SQLite returns becomes the id, linking the object to its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CompleteReward entity) {
        // Accepts a null entity and returns null for it.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CompleteReward entity) {
        // Without an id, the entity is treated as never inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows of this entity may be updated after insert.
        return true;
    }

}
