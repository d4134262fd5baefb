/*
 * Maps FilterLabel objects to rows of the FILTER_LABEL SQLite table for greenDAO. createTable and
 * dropTable manage the schema. The two bindValues overloads write an entity into statement
 * parameters 1 to 6 in column order, and the readEntity overloads read it back from a cursor,
 * starting at a column offset the caller gives. The two filter-option objects are stored as TEXT
 * through converter instances held by this DAO, which both writes and reads go through. After an
 * insert, the SQLite row id becomes the entity's key.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "FILTER_LABEL".
*/
public class FilterLabelDao extends AbstractDao<FilterLabel, Long> {

    public static final String TABLENAME = "FILTER_LABEL";

    /**
     * Properties of entity FilterLabel.
     */
    public static class Properties {
        /**
         * Each ordinal here matches a column position used by bindValues (parameter ordinal+1) and
         * readEntity (offset+ordinal), so adding or reordering a column means changing all of them
         * together; only Id is flagged as primary key, mapped to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Protocol = new Property(3, int.class, "protocol", false, "PROTOCOL");
        public final static Property ServerFilterOptions = new Property(4, String.class, "serverFilterOptions", false, "SERVER_FILTER_OPTIONS");
        public final static Property HttpFilterOptions = new Property(5, String.class, "httpFilterOptions", false, "HTTP_FILTER_OPTIONS");
    }

    /**
     * One converter of each kind is held per DAO and used by both writes and reads, so values
     * round-trip through the same conversion.
     */
    private final FilterLabel.ServerFilterOptionsConverter serverFilterOptionsConverter = new FilterLabel.ServerFilterOptionsConverter();
    private final FilterLabel.HttpFilterOptionsConverter httpFilterOptionsConverter = new FilterLabel.HttpFilterOptionsConverter();

    public FilterLabelDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public FilterLabelDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS", so running it
        // on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the id an alias of the SQLite rowid, and the NOT NULL
        // columns match the primitive long and int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER_LABEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: timestamp
                "\"PROTOCOL\" INTEGER NOT NULL ," + // 3: protocol
                "\"SERVER_FILTER_OPTIONS\" TEXT," + // 4: serverFilterOptions
                "\"HTTP_FILTER_OPTIONS\" TEXT);"); // 5: httpFilterOptions
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILTER_LABEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilterLabel entity) {
        // Null fields below are skipped rather than bound, so clearing first resets every
        // parameter to NULL; without it a reused statement could keep a previous entity's value in
        // a skipped slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, which lets SQLite assign the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Primitive fields are bound unconditionally; parameter indices are 1-based, so Timestamp
        // (ordinal 2) goes to parameter 3.
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getProtocol());
 
        ServerFilterOptions serverFilterOptions = entity.getServerFilterOptions();
        if (serverFilterOptions != null) {
            // Null options leave the column NULL; otherwise the converter's string form is stored.
            stmt.bindString(5, serverFilterOptionsConverter.convertToDatabaseValue(serverFilterOptions));
        }
 
        HttpFilterOptions httpFilterOptions = entity.getHttpFilterOptions();
        if (httpFilterOptions != null) {
            stmt.bindString(6, httpFilterOptionsConverter.convertToDatabaseValue(httpFilterOptions));
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilterLabel entity) {
        // Same binding as the SQLiteStatement overload above, for greenDAO's DatabaseStatement
        // wrapper; both must stay in sync.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getProtocol());
 
        ServerFilterOptions serverFilterOptions = entity.getServerFilterOptions();
        if (serverFilterOptions != null) {
            stmt.bindString(5, serverFilterOptionsConverter.convertToDatabaseValue(serverFilterOptions));
        }
 
        HttpFilterOptions httpFilterOptions = entity.getHttpFilterOptions();
        if (httpFilterOptions != null) {
            stmt.bindString(6, httpFilterOptionsConverter.convertToDatabaseValue(httpFilterOptions));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check is needed because Cursor.getLong returns 0 for NULL, which would look
        // like a real key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FilterLabel readEntity(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a row, e.g. offset 3 reads
        // id from column 3 and httpFilterOptions from column 8.
        FilterLabel entity = new FilterLabel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // timestamp
            cursor.getInt(offset + 3), // protocol
            cursor.isNull(offset + 4) ? null : serverFilterOptionsConverter.convertToEntityProperty(cursor.getString(offset + 4)), // serverFilterOptions
            cursor.isNull(offset + 5) ? null : httpFilterOptionsConverter.convertToEntityProperty(cursor.getString(offset + 5)) // httpFilterOptions
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilterLabel entity, int offset) {
        // Refreshes an existing instance in place using the same column layout as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setProtocol(cursor.getInt(offset + 3));
        entity.setServerFilterOptions(cursor.isNull(offset + 4) ? null : serverFilterOptionsConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setHttpFilterOptions(cursor.isNull(offset + 5) ? null : httpFilterOptionsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FilterLabel entity, long rowId) {
        // Copies the rowid from the insert into the entity, so later updates and deletes can find
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FilterLabel entity) {
        // Returns null for a null entity, while hasKey below requires a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilterLabel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to issue UPDATE statements for FilterLabel rows.
        return true;
    }
    
}
