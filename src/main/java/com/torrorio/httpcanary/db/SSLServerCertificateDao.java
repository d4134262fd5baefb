/*
 * Maps SSLServerCertificate entities to the SSLSERVER_CERTIFICATE table of id and timestamp for
 * greenDAO, and attaches its session to each loaded entity. The related SSLCertificate is stored
 * under the same _id, so the deep queries LEFT JOIN SSLCERTIFICATE on _id and build both objects
 * from one cursor row. Deep loading and attaching both need the two-argument constructor, since
 * they read daoSession.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.Property;

public class SSLServerCertificateDao extends AbstractDao<SSLServerCertificate, Long> {

    public static final String TABLENAME = "SSLSERVER_CERTIFICATE";

    /**
     * Properties of entity SSLServerCertificate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is _id and ordinal 1 is TIMESTAMP. The cursor offsets in readEntity and, plus
         * one, the bind slots in bindValues follow this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
    }

    /**
     * Remains null with the one-argument constructor; getSelectDeep and loadCurrentDeep
     * dereference it.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and cached for every later deep query.
     */
    private String selectDeep;


    public SSLServerCertificateDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public SSLServerCertificateDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id may be NULL on insert; SQLite then assigns the rowid as the key.
        db.execSQL("CREATE TABLE " + constraint + "\"SSLSERVER_CERTIFICATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 1: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SSLSERVER_CERTIFICATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SSLServerCertificate entity) {
        // Clearing removes the values bound for the previous entity on this reused statement, so
        // an unbound id really is NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the insert gets a fresh rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SSLServerCertificate entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
    }

    @Override
    protected final void attachEntity(SSLServerCertificate entity) {
        super.attachEntity(entity);
        // Without a session, the entity's active methods and getCertificate throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(SSLServerCertificate entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SSLServerCertificate entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T columns precede T0 columns, which is why loadCurrentDeep reads the certificate
            // after this table's column count.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getSSLCertificateDao().getAllColumns());
            builder.append(" FROM SSLSERVER_CERTIFICATE T");
            builder.append(" LEFT JOIN SSLCERTIFICATE T0 ON T.\"_id\"=T0.\"_id\"");
            // Ends with a space so a following WHERE clause joins cleanly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
      
    protected SSLServerCertificate loadCurrentDeep(Cursor cursor, boolean lock) {
        SSLServerCertificate entity = loadCurrent(cursor, 0, lock);
        // Two own columns give offset 2, so SSLCertificate's columns are read from cursor index 2
        // onward.
        int offset = getAllColumns().length;

        SSLCertificate certificate = loadCurrentOther(daoSession.getSSLCertificateDao(), cursor, offset);
        entity.setCertificate(certificate);

        return entity;    
    }

    public SSLServerCertificate loadDeep(Long key) {
        // Requires a single primary-key column, and returns null for a null key before any query
        // runs.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // The key column is compared to a placeholder filled with key.toString().
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Empty result gives null; more than one row raises IllegalStateException. The cursor
            // is closed in every case.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new SSLServerCertificate objects. */
    public List<SSLServerCertificate> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<SSLServerCertificate> list = new ArrayList<SSLServerCertificate>(count);
        
        if (cursor.moveToFirst()) {
            // One lock around the whole loop replaces per-row locking, which is why
            // loadCurrentDeep gets lock false. The unlock sits in finally so a failing row still
            // releases it.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<SSLServerCertificate> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<SSLServerCertificate> queryDeep(String where, String... selectionArg) {
        // The caller's text, including its WHERE keyword, is concatenated after the cached join.
        // Arguments bind to its placeholders in order, and the cursor is closed afterwards.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    @Override
    public SSLServerCertificate readEntity(Cursor cursor, int offset) {
        SSLServerCertificate entity = new SSLServerCertificate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SSLServerCertificate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SSLServerCertificate entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
