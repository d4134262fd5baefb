package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REGULAR".
 */
public class RegularDao extends AbstractDao<Regular, Long> {

    public static final String TABLENAME = "REGULAR";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Regex = new Property(2, boolean.class, "regex", false, "REGEX");
        public final static Property Match = new Property(3, String.class, "match", false, "MATCH");
        public final static Property Replacement = new Property(4, String.class, "replacement", false, "REPLACEMENT");
    }

    public RegularDao(DaoConfig config) {
        super(config);
    }

    public RegularDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"REGULAR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"REGEX\" INTEGER NOT NULL ," + // 2: regex
                "\"MATCH\" TEXT," + // 3: match
                "\"REPLACEMENT\" TEXT);"); // 4: replacement
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGULAR\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Regular entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        stmt.bindLong(3, entity.regex ? 1L : 0L);
        if (entity.match != null) {
            stmt.bindString(4, entity.match);
        }
        if (entity.replacement != null) {
            stmt.bindString(5, entity.replacement);
        }
    }

    /** Same binding, through the DatabaseStatement overload above. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Regular entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Regular readEntity(Cursor cursor, int offset) {
        Regular entity = new Regular();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Regular entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.regex = cursor.getShort(offset + 2) != 0;
        entity.match = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.replacement = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(Regular entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Regular entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(Regular entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
