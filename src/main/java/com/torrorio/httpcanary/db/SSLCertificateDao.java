/*
 * Maps SSLCertificate beans to rows of the SSLCERTIFICATE SQLite table for greenDAO, which calls
 * these overrides during inserts, updates and queries. Properties, createTable, both bindValues
 * methods and readEntity share one column order, id through endDate. Cursor columns are numbered
 * from 0 plus an offset, while statement parameters are numbered from 1. A null id lets SQLite
 * choose the row id on insert, and updateKeyAfterInsert then writes it back into the bean.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
* DAO for table "SSLCERTIFICATE".
*/
public class SSLCertificateDao extends AbstractDao<SSLCertificate, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "SSLCERTIFICATE";

    /**
     * Properties of entity SSLCertificate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: readEntity reads it at offset plus ordinal,
         * and bindValues binds it as parameter ordinal plus one. The true flag marks id as the
         * primary key stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Format = new Property(2, String.class, "format", false, "FORMAT");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property Alias = new Property(4, String.class, "alias", false, "ALIAS");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property Host = new Property(6, String.class, "host", false, "HOST");
        public final static Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public final static Property StartDate = new Property(8, long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(9, long.class, "endDate", false, "END_DATE");
    }


    public SSLCertificateDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public SSLCertificateDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When ifNotExists is true, a table that already exists is left as it is, so a changed
        // column list here never reaches databases created earlier.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, assigned automatically when NULL is
        // inserted; primitive fields map to NOT NULL columns and String fields to nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"SSLCERTIFICATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"FORMAT\" TEXT," + // 2: format
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"ALIAS\" TEXT," + // 4: alias
                "\"PATH\" TEXT," + // 5: path
                "\"HOST\" TEXT," + // 6: host
                "\"PASSWORD\" TEXT," + // 7: password
                "\"START_DATE\" INTEGER NOT NULL ," + // 8: startDate
                "\"END_DATE\" INTEGER NOT NULL );"); // 9: endDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SSLCERTIFICATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SSLCertificate entity) {
        // Clears all bindings first, so a parameter skipped below for a null field binds as NULL
        // and does not keep a value from an earlier binding.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving id unbound inserts NULL into _id, so SQLite assigns a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound on every call because their columns are NOT NULL.
        stmt.bindLong(2, entity.getType());

        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(3, format);
        }
        stmt.bindLong(4, entity.getStatus());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(7, host);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        stmt.bindLong(9, entity.getStartDate());
        stmt.bindLong(10, entity.getEndDate());
    }

    /**
     * Same bindings as the SQLiteStatement overload but for greenDAO's own statement type; the two
     * must be changed together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SSLCertificate entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());

        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(3, format);
        }
        stmt.bindLong(4, entity.getStatus());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(7, host);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
        stmt.bindLong(9, entity.getStartDate());
        stmt.bindLong(10, entity.getEndDate());
    }

    @Override
    public Long getKey(SSLCertificate entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SSLCertificate entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that this entity's fields and key can be written in place, which the
        // setter-based readEntity and updateKeyAfterInsert rely on.
        return true;
    }

    @Override
    public SSLCertificate readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so the entity can start partway through
        // a wider row. Nullable columns go through isNull so that SQL NULL becomes Java null,
        // while NOT NULL columns are read directly.
        SSLCertificate entity = new SSLCertificate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // format
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // alias
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // host
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // password
            cursor.getLong(offset + 8), // startDate
            cursor.getLong(offset + 9) // endDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SSLCertificate entity, int offset) {
        // Overwrites every field of an existing bean, using the same ordinals as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setFormat(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setAlias(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHost(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartDate(cursor.getLong(offset + 8));
        entity.setEndDate(cursor.getLong(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(SSLCertificate entity, long rowId) {
        // Copies the row id that SQLite chose into the bean, so later updates or deletes through
        // this bean reach the new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset; returns null when it holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
