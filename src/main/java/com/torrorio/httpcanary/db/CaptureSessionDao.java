/*
 * Maps CaptureSession objects to rows of the CAPTURE_SESSION table for greenDAO. Property indexes
 * 0 to 3 give both the column order in the CREATE statement and the cursor offsets read back,
 * while statement bindings number the same columns 1 to 4. The record list is stored as one JSON
 * text column through CaptureSession.RecordsConverter, and the row id that SQLite assigns on
 * insert is written back into the entity.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrorio.httpcanary.capture.CaptureSession;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CaptureSessionDao extends AbstractDao<CaptureSession, Long> {

    public static final String TABLENAME = "CAPTURE_SESSION";

    /**
     * One converter instance serves every bind and read made by this DAO.
     */
    private final CaptureSession.RecordsConverter recordsConverter = new CaptureSession.RecordsConverter();

    public static class Properties {
        /**
         * The id property is the primary key and is stored in the column named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property StopTime = new Property(2, long.class, "stopTime", false, "STOP_TIME");
        public final static Property Records = new Property(3, String.class, "records", false, "RECORDS");
    }

    public CaptureSessionDao(DaoConfig config) {
        super(config);
    }

    public CaptureSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing if the table is already there, which
        // lets the upgrade helper call it unconditionally.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAPTURE_SESSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"START_TIME\" INTEGER NOT NULL ," + // 1: startTime
                "\"STOP_TIME\" INTEGER NOT NULL ," + // 2: stopTime
                "\"RECORDS\" TEXT);"); // 3: records
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAPTURE_SESSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CaptureSession entity) {
        // Clearing first makes any column skipped below bind as NULL, instead of keeping a value
        // from the previous entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite's AUTOINCREMENT picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getStopTime());

        List<String> records = entity.getRecords();
        if (records != null) {
            // For example, a list holding "a" and "b" is stored as the text ["a","b"]; a null list
            // leaves RECORDS as NULL.
            stmt.bindString(4, recordsConverter.convertToDatabaseValue(records));
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CaptureSession entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getStopTime());

        List<String> records = entity.getRecords();
        if (records != null) {
            stmt.bindString(4, recordsConverter.convertToDatabaseValue(records));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the id is read at
        // offset and the records at offset + 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CaptureSession readEntity(Cursor cursor, int offset) {
        CaptureSession entity = new CaptureSession(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // startTime
                cursor.getLong(offset + 2), // stopTime
                cursor.isNull(offset + 3) ? null : recordsConverter.convertToEntityProperty(cursor.getString(offset + 3)) // records
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CaptureSession entity, int offset) {
        // Refreshes an existing object in place, with the same null handling as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setStopTime(cursor.getLong(offset + 2));
        entity.setRecords(cursor.isNull(offset + 3) ? null : recordsConverter.convertToEntityProperty(cursor.getString(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(CaptureSession entity, long rowId) {
        // Stores the new row id on the entity, so later updates and deletes of that object find
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CaptureSession entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CaptureSession entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
