/*
 * Maps SSLClientCertificate entities to the SSLCLIENT_CERTIFICATE table through greenDAO, which
 * calls bindValues to write rows and readEntity or readKey to read them. A row holds only an id
 * and a timestamp. The certificate is an SSLCertificate that shares the same _id, so deep loads
 * LEFT JOIN SSLCERTIFICATE on _id and fill both objects from one cursor row. The deep methods need
 * the DaoSession constructor, because getSelectDeep and loadCurrentDeep get the SSLCertificate DAO
 * from that session.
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

public class SSLClientCertificateDao extends AbstractDao<SSLClientCertificate, Long> {

    public static final String TABLENAME = "SSLCLIENT_CERTIFICATE";

    /**
     * Properties of entity SSLClientCertificate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 follow the CREATE TABLE column order. They are also the cursor offsets
         * used by readEntity, and plus one they are the bind indexes in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
    }

    /**
     * Set only by the two-argument constructor. It is handed to each attached entity and used to
     * reach the SSLCertificate DAO for joins.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT prefix, built on first use and then reused.
     */
    private String selectDeep;


    public SSLClientCertificateDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public SSLClientCertificateDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is an INTEGER PRIMARY KEY, SQLite fills it with the rowid when an insert
        // leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SSLCLIENT_CERTIFICATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 1: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SSLCLIENT_CERTIFICATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SSLClientCertificate entity) {
        // The statement is reused across entities, so old bindings are cleared first; without
        // this, a null id would keep the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving slot 1 unbound inserts NULL, so SQLite assigns the key that updateKeyAfterInsert
        // copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SSLClientCertificate entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
    }

    @Override
    protected final void attachEntity(SSLClientCertificate entity) {
        super.attachEntity(entity);
        // Gives the entity its session, which its active methods and lazy certificate lookup rely
        // on.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(SSLClientCertificate entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SSLClientCertificate entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns come first under alias T and SSLCERTIFICATE's columns follow
            // under T0, the order loadCurrentDeep reads them in.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getSSLCertificateDao().getAllColumns());
            builder.append(" FROM SSLCLIENT_CERTIFICATE T");
            builder.append(" LEFT JOIN SSLCERTIFICATE T0 ON T.\"_id\"=T0.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append their clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
      
    protected SSLClientCertificate loadCurrentDeep(Cursor cursor, boolean lock) {
        SSLClientCertificate entity = loadCurrent(cursor, 0, lock);
        // There are two own columns (_id and TIMESTAMP), so the offset is 2 and the certificate's
        // first column is read from cursor index 2.
        int offset = getAllColumns().length;

        SSLCertificate certificate = loadCurrentOther(daoSession.getSSLCertificateDao(), cursor, offset);
        entity.setCertificate(certificate);

        return entity;    
    }

    public SSLClientCertificate loadDeep(Long key) {
        // Works only for a single-column primary key. A null key returns null without running a
        // query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder on the key column, which is bound below to
        // the key's decimal string.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. A second row means the key matched more than once and raises
            // IllegalStateException. The finally block closes the cursor on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not already hold the identity scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new SSLClientCertificate objects. */
    public List<SSLClientCertificate> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<SSLClientCertificate> list = new ArrayList<SSLClientCertificate>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count rows, so
            // each row loads with lock false. The finally block releases the lock even if a row
            // fails. An empty cursor returns an empty list and never takes the lock.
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
    
    protected List<SSLClientCertificate> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<SSLClientCertificate> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the join, so it must start with its own keyword, such
        // as WHERE. Its ? placeholders take selectionArg in order, and the helper always closes
        // the cursor.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    @Override
    public SSLClientCertificate readEntity(Cursor cursor, int offset) {
        SSLClientCertificate entity = new SSLClientCertificate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SSLClientCertificate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SSLClientCertificate entity, long rowId) {
        // Copies the rowid of the new row into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
