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
 * DAO for table "REMARK", keyed by the record's unique value.
 */
public class RemarkDao extends AbstractDao<Remark, String> {

    public static final String TABLENAME = "REMARK";

    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Remark = new Property(1, String.class, "remark", false, "REMARK");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
    }

    public RemarkDao(DaoConfig config) {
        super(config);
    }

    public RemarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"REMARK\" (" +
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"REMARK\" TEXT," + // 1: remark
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 2: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMARK\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Remark entity) {
        stmt.clearBindings();
        if (entity.key != null) {
            stmt.bindString(1, entity.key);
        }
        if (entity.remark != null) {
            stmt.bindString(2, entity.remark);
        }
        stmt.bindLong(3, entity.timestamp);
    }

    /** Same binding, through the DatabaseStatement overload above. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Remark entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Remark readEntity(Cursor cursor, int offset) {
        Remark entity = new Remark();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Remark entity, int offset) {
        entity.key = cursor.getString(offset + 0);
        entity.remark = cursor.getString(offset + 1);
        entity.timestamp = cursor.getLong(offset + 2);
    }

    @Override
    protected final String updateKeyAfterInsert(Remark entity, long rowId) {
        return entity.key;
    }

    @Override
    public String getKey(Remark entity) {
        return entity != null ? entity.key : null;
    }

    @Override
    public boolean hasKey(Remark entity) {
        return entity.key != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
