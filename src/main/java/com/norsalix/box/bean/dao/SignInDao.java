/*
 * Maps SignIn objects to the SIGN_IN table for greenDAO. createTable and dropTable run the DDL.
 * bindValues writes an entity into an insert or update statement by position, and readKey and
 * readEntity pull the values back from a cursor at a column offset. updateKeyAfterInsert copies
 * the generated row id into the entity. The column order of id, DAY and LAST_SIGN_IN_TIME is
 * shared by Properties, the DDL, the bind slots (which count from 1) and the cursor offsets (which
 * count from 0), so all four must change together.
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
 * DAO for table "SIGN_IN", in greenDAO 3's generated form.
 */
public class SignInDao extends AbstractDao<SignIn, Long> {

    public static final String TABLENAME = "SIGN_IN";

    /**
     * Properties of entity SignIn.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index, and true marks the primary key, which is stored
         * in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Day = new Property(1, int.class, "day", false, "DAY");
        public final static Property LastSignInTime = new Property(2, long.class, "lastSignInTime", false, "LAST_SIGN_IN_TIME");
    }


    public SignInDao(DaoConfig config) {
        super(config);
    }

    public SignInDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite never hands out again the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"SIGN_IN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DAY\" INTEGER NOT NULL ," + // 1: day
                "\"LAST_SIGN_IN_TIME\" INTEGER NOT NULL );"); // 2: lastSignInTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIGN_IN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SignIn entity) {
        // Bindings are cleared first because a statement may be reused; otherwise an id bound for
        // an earlier entity would stay in slot 1 when this entity has none.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so the insert stores NULL there and SQLite assigns the
        // next id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDay());
        stmt.bindLong(3, entity.getLastSignInTime());
    }

    /**
     * Binds exactly as the overload above does, for Android's own statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SignIn entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDay());
        stmt.bindLong(3, entity.getLastSignInTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work when this entity's columns follow other columns in
        // a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SignIn readEntity(Cursor cursor, int offset) {
        // Day and lastSignInTime are NOT NULL, so they are read without isNull checks; only the id
        // may be null.
        SignIn entity = new SignIn(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.getLong(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SignIn entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDay(cursor.getInt(offset + 1));
        entity.setLastSignInTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(SignIn entity, long rowId) {
        // Runs after an insert so the entity carries its new key; a later update or delete on the
        // same object then targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SignIn entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SignIn entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() rewrite an existing row through bindValues.
        return true;
    }

}
