/*
 * Maps SSLHostMapping entities to the SSLHOST_MAPPING table (id, timestamp, host, ip) for
 * greenDAO, which writes rows through bindValues and reads them through readEntity and readKey.
 * Unlike the certificate DAOs, it joins no other table and keeps no session of its own.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class SSLHostMappingDao extends AbstractDao<SSLHostMapping, Long> {

    public static final String TABLENAME = "SSLHOST_MAPPING";

    /**
     * Properties of entity SSLHostMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n in readEntity and bind index n+1 in bindValues. All
         * three must change together with CREATE TABLE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Host = new Property(2, String.class, "host", false, "HOST");
        public final static Property Ip = new Property(3, String.class, "ip", false, "IP");
    }


    public SSLHostMappingDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public SSLHostMappingDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // HOST and IP are nullable TEXT, while TIMESTAMP is NOT NULL, which matches the null
        // checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"SSLHOST_MAPPING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"HOST\" TEXT," + // 2: host
                "\"IP\" TEXT);"); // 3: ip
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SSLHOST_MAPPING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SSLHostMapping entity) {
        // The statement is reused, so clearing first matters: a null host or ip left unbound
        // becomes NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id inserts NULL into the INTEGER PRIMARY KEY, and SQLite picks the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(3, host);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SSLHostMapping entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(3, host);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
    }

    @Override
    public Long getKey(SSLHostMapping entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SSLHostMapping entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public SSLHostMapping readEntity(Cursor cursor, int offset) {
        // offset lets the row start at any cursor column. At offset 0, columns 0 to 3 are id,
        // timestamp, host and ip, and NULL becomes null for the nullable ones.
        SSLHostMapping entity = new SSLHostMapping( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // host
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // ip
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SSLHostMapping entity, int offset) {
        // Refreshes an existing instance in place, using the same column layout as the
        // constructor-based variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setHost(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SSLHostMapping entity, long rowId) {
        // Stores the rowid assigned on insert back into the entity, so later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
