/*
 * Maps HttpStaticInjector entities to rows of the HTTP_STATIC_INJECTOR SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. Both bindValues overloads write an
 * entity's thirteen fields into statement parameters 1 to 13, and the two readEntity methods read
 * them back from a cursor starting at a given offset. List-valued fields are stored as text
 * through converter instances owned by this DAO, and the same converter serves both the write and
 * the read of a column. Column order must agree everywhere: the property with ordinal n is read
 * from cursor column offset+n and bound to parameter n+1.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrorio.httpcanary.ui.action.RewriteKeyValue;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HTTP_STATIC_INJECTOR".
*/
public class HttpStaticInjectorDao extends AbstractDao<HttpStaticInjector, Long> {

    /**
     * Must match the quoted table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "HTTP_STATIC_INJECTOR";

    /**
     * Properties of entity HttpStaticInjector.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark this as the primary key, stored in the "_id" column;
         * the other properties have ordinals 1 to 12 that follow the column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionId = new Property(1, String.class, "sessionId", false, "SESSION_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Schema = new Property(3, String.class, "schema", false, "SCHEMA");
        public final static Property StatusLine = new Property(4, String.class, "statusLine", false, "STATUS_LINE");
        public final static Property QueryParameters = new Property(5, String.class, "queryParameters", false, "QUERY_PARAMETERS");
        public final static Property ReqHeaders = new Property(6, String.class, "reqHeaders", false, "REQ_HEADERS");
        public final static Property ResHeaders = new Property(7, String.class, "resHeaders", false, "RES_HEADERS");
        public final static Property ReqBodyFile = new Property(8, String.class, "reqBodyFile", false, "REQ_BODY_FILE");
        public final static Property ResBodyFile = new Property(9, String.class, "resBodyFile", false, "RES_BODY_FILE");
        public final static Property ReqBodyRegulars = new Property(10, String.class, "reqBodyRegulars", false, "REQ_BODY_REGULARS");
        public final static Property ResBodyRegulars = new Property(11, String.class, "resBodyRegulars", false, "RES_BODY_REGULARS");
        /**
         * Source is a primitive int, so its column is declared NOT NULL and is read without an
         * isNull check.
         */
        public final static Property Source = new Property(12, int.class, "source", false, "SOURCE");
    }

    /**
     * One converter per list column, held per DAO instance; bindValues serializes with it and
     * readEntity parses with the same one, so a value round-trips through its own converter.
     */
    private final HttpStaticInjector.RewriteKeyValueConverter queryParametersConverter = new HttpStaticInjector.RewriteKeyValueConverter();
    private final HttpStaticInjector.RewriteKeyValueConverter reqHeadersConverter = new HttpStaticInjector.RewriteKeyValueConverter();
    private final HttpStaticInjector.RewriteKeyValueConverter resHeadersConverter = new HttpStaticInjector.RewriteKeyValueConverter();
    /**
     * The request and response body regular columns hold List<Regular> values, so they use
     * BodyPatternConverter instead of the key/value converter.
     */
    private final HttpStaticInjector.BodyPatternConverter reqBodyRegularsConverter = new HttpStaticInjector.BodyPatternConverter();
    private final HttpStaticInjector.BodyPatternConverter resBodyRegularsConverter = new HttpStaticInjector.BodyPatternConverter();

    public HttpStaticInjectorDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session overload is the one a DaoSession uses when it wires up its DAOs.
     */
    public HttpStaticInjectorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS
        // \"HTTP_STATIC_INJECTOR\"", so repeating the call on an existing schema is harmless; with
        // false it fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME is UNIQUE, so a second row with the same non-null name fails with a constraint
        // error, while SQLite still accepts several NULL names; AUTOINCREMENT keeps ids of deleted
        // rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"HTTP_STATIC_INJECTOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_ID\" TEXT," + // 1: sessionId
                "\"NAME\" TEXT UNIQUE ," + // 2: name
                "\"SCHEMA\" TEXT," + // 3: schema
                "\"STATUS_LINE\" TEXT," + // 4: statusLine
                "\"QUERY_PARAMETERS\" TEXT," + // 5: queryParameters
                "\"REQ_HEADERS\" TEXT," + // 6: reqHeaders
                "\"RES_HEADERS\" TEXT," + // 7: resHeaders
                "\"REQ_BODY_FILE\" TEXT," + // 8: reqBodyFile
                "\"RES_BODY_FILE\" TEXT," + // 9: resBodyFile
                "\"REQ_BODY_REGULARS\" TEXT," + // 10: reqBodyRegulars
                "\"RES_BODY_REGULARS\" TEXT," + // 11: resBodyRegulars
                "\"SOURCE\" INTEGER NOT NULL );"); // 12: source
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HTTP_STATIC_INJECTOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HttpStaticInjector entity) {
        // The statement is reused between entities and null fields skip their bind call, so
        // clearing first resets every parameter to NULL; without it a previous entity's value
        // would leak into a null field.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving parameter 1 unbound when id is null lets SQLite assign a new rowid on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String schema = entity.getSchema();
        if (schema != null) {
            stmt.bindString(4, schema);
        }
 
        String statusLine = entity.getStatusLine();
        if (statusLine != null) {
            stmt.bindString(5, statusLine);
        }
 
        // A null list stays NULL in the column, while an empty list still goes through the
        // converter and is stored as text.
        List<RewriteKeyValue> queryParameters = entity.getQueryParameters();
        if (queryParameters != null) {
            stmt.bindString(6, queryParametersConverter.convertToDatabaseValue(queryParameters));
        }
 
        List<RewriteKeyValue> reqHeaders = entity.getReqHeaders();
        if (reqHeaders != null) {
            stmt.bindString(7, reqHeadersConverter.convertToDatabaseValue(reqHeaders));
        }
 
        List<RewriteKeyValue> resHeaders = entity.getResHeaders();
        if (resHeaders != null) {
            stmt.bindString(8, resHeadersConverter.convertToDatabaseValue(resHeaders));
        }
 
        String reqBodyFile = entity.getReqBodyFile();
        if (reqBodyFile != null) {
            stmt.bindString(9, reqBodyFile);
        }
 
        String resBodyFile = entity.getResBodyFile();
        if (resBodyFile != null) {
            stmt.bindString(10, resBodyFile);
        }
 
        List<Regular> reqBodyRegulars = entity.getReqBodyRegulars();
        if (reqBodyRegulars != null) {
            stmt.bindString(11, reqBodyRegularsConverter.convertToDatabaseValue(reqBodyRegulars));
        }
 
        List<Regular> resBodyRegulars = entity.getResBodyRegulars();
        if (resBodyRegulars != null) {
            stmt.bindString(12, resBodyRegularsConverter.convertToDatabaseValue(resBodyRegulars));
        }
        // Source is always bound because the column is NOT NULL and the getter returns a
        // primitive.
        stmt.bindLong(13, entity.getSource());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HttpStaticInjector entity) {
        // Same binding as the SQLiteStatement overload, written against greenDAO's
        // DatabaseStatement wrapper; both overloads must stay identical in order and null
        // handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String schema = entity.getSchema();
        if (schema != null) {
            stmt.bindString(4, schema);
        }
 
        String statusLine = entity.getStatusLine();
        if (statusLine != null) {
            stmt.bindString(5, statusLine);
        }
 
        List<RewriteKeyValue> queryParameters = entity.getQueryParameters();
        if (queryParameters != null) {
            stmt.bindString(6, queryParametersConverter.convertToDatabaseValue(queryParameters));
        }
 
        List<RewriteKeyValue> reqHeaders = entity.getReqHeaders();
        if (reqHeaders != null) {
            stmt.bindString(7, reqHeadersConverter.convertToDatabaseValue(reqHeaders));
        }
 
        List<RewriteKeyValue> resHeaders = entity.getResHeaders();
        if (resHeaders != null) {
            stmt.bindString(8, resHeadersConverter.convertToDatabaseValue(resHeaders));
        }
 
        String reqBodyFile = entity.getReqBodyFile();
        if (reqBodyFile != null) {
            stmt.bindString(9, reqBodyFile);
        }
 
        String resBodyFile = entity.getResBodyFile();
        if (resBodyFile != null) {
            stmt.bindString(10, resBodyFile);
        }
 
        List<Regular> reqBodyRegulars = entity.getReqBodyRegulars();
        if (reqBodyRegulars != null) {
            stmt.bindString(11, reqBodyRegularsConverter.convertToDatabaseValue(reqBodyRegulars));
        }
 
        List<Regular> resBodyRegulars = entity.getResBodyRegulars();
        if (resBodyRegulars != null) {
            stmt.bindString(12, resBodyRegularsConverter.convertToDatabaseValue(resBodyRegulars));
        }
        stmt.bindLong(13, entity.getSource());
    }

    @Override
    public Long getKey(HttpStaticInjector entity) {
        // A null entity yields a null key instead of throwing; hasKey below, by contrast, requires
        // a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HttpStaticInjector entity) {
        // An entity that has never been inserted has a null id, so this tells stored rows from new
        // ones.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update calls for this entity type.
        return true;
    }
    
    @Override
    public HttpStaticInjector readEntity(Cursor cursor, int offset) {
        // The offset lets these columns start mid-row, as in a joined query: with offset 3 the id
        // is read from column 3 and source from column 15. Each nullable column is checked with
        // isNull first, so NULL becomes null instead of 0 or a converter call on null.
        HttpStaticInjector entity = new HttpStaticInjector(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // schema
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // statusLine
            cursor.isNull(offset + 5) ? null : queryParametersConverter.convertToEntityProperty(cursor.getString(offset + 5)), // queryParameters
            cursor.isNull(offset + 6) ? null : reqHeadersConverter.convertToEntityProperty(cursor.getString(offset + 6)), // reqHeaders
            cursor.isNull(offset + 7) ? null : resHeadersConverter.convertToEntityProperty(cursor.getString(offset + 7)), // resHeaders
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // reqBodyFile
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resBodyFile
            cursor.isNull(offset + 10) ? null : reqBodyRegularsConverter.convertToEntityProperty(cursor.getString(offset + 10)), // reqBodyRegulars
            cursor.isNull(offset + 11) ? null : resBodyRegularsConverter.convertToEntityProperty(cursor.getString(offset + 11)), // resBodyRegulars
            cursor.getInt(offset + 12) // source
        );
        // The returned entity is new and is not attached to any session cache by this method.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HttpStaticInjector entity, int offset) {
        // Refreshes an existing instance in place; every setter is called, so a NULL column
        // overwrites a previously set field with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSchema(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatusLine(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQueryParameters(cursor.isNull(offset + 5) ? null : queryParametersConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setReqHeaders(cursor.isNull(offset + 6) ? null : reqHeadersConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setResHeaders(cursor.isNull(offset + 7) ? null : resHeadersConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setReqBodyFile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResBodyFile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReqBodyRegulars(cursor.isNull(offset + 10) ? null : reqBodyRegularsConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setResBodyRegulars(cursor.isNull(offset + 11) ? null : resBodyRegularsConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        // Source is read directly with getInt because its column can never be NULL.
        entity.setSource(cursor.getInt(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HttpStaticInjector entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, it equals the SQLite rowid, so copying rowId gives
        // the entity the key that was just assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, which the caller's offset points at.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
