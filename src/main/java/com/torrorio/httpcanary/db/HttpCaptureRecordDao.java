/*
 * Maps HttpCaptureRecord objects to rows of the HTTP_CAPTURE_RECORD SQLite table through
 * greenDAO's AbstractDao, keyed by the text column SESSION_ID. Column positions are fixed in three
 * places that must agree: the Properties ordinals, the column order in createTable, and the cursor
 * offsets in both readEntity methods. The statement bind indexes in bindValues are those same
 * ordinals plus one. On write, bindValues flattens a record and turns header lists, the HTTP
 * method and the protocols into strings through the converter fields. On read, readEntity sends
 * those strings back through the same converters. Nullable object fields become SQL NULL and come
 * back as null, while Java primitives map to NOT NULL INTEGER columns.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
* DAO for table "HTTP_CAPTURE_RECORD".
*/
public class HttpCaptureRecordDao extends AbstractDao<HttpCaptureRecord, String> {

    /**
     * createTable and dropTable write this table name out inline instead of using the constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "HTTP_CAPTURE_RECORD";

    /**
     * Properties of entity HttpCaptureRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column ordinal. readEntity reads the column
         * at offset plus that ordinal, and bindValues binds it at the ordinal plus one. For
         * example, RemotePort has ordinal 6, so it is read at offset + 6 and bound at index 7.
         * Only SessionId passes true, which makes it the primary key.
         */
        public final static Property SessionId = new Property(0, String.class, "sessionId", true, "SESSION_ID");
        public final static Property Status = new Property(1, int.class, "status", false, "STATUS");
        public final static Property App = new Property(2, String.class, "app", false, "APP");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Host = new Property(4, String.class, "host", false, "HOST");
        public final static Property RemoteIp = new Property(5, String.class, "remoteIp", false, "REMOTE_IP");
        public final static Property RemotePort = new Property(6, int.class, "remotePort", false, "REMOTE_PORT");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
        public final static Property Duration = new Property(8, long.class, "duration", false, "DURATION");
        public final static Property Code = new Property(9, int.class, "code", false, "CODE");
        public final static Property Message = new Property(10, String.class, "message", false, "MESSAGE");
        public final static Property Injected = new Property(11, boolean.class, "injected", false, "INJECTED");
        public final static Property ReqHeaders = new Property(12, String.class, "reqHeaders", false, "REQ_HEADERS");
        public final static Property ResHeaders = new Property(13, String.class, "resHeaders", false, "RES_HEADERS");
        public final static Property Method = new Property(14, String.class, "method", false, "METHOD");
        public final static Property ReqProtocol = new Property(15, String.class, "reqProtocol", false, "REQ_PROTOCOL");
        public final static Property ResProtocol = new Property(16, String.class, "resProtocol", false, "RES_PROTOCOL");
        public final static Property ReqBodyOffset = new Property(17, int.class, "reqBodyOffset", false, "REQ_BODY_OFFSET");
        public final static Property ResBodyOffset = new Property(18, int.class, "resBodyOffset", false, "RES_BODY_OFFSET");
        public final static Property ReqFilePath = new Property(19, String.class, "reqFilePath", false, "REQ_FILE_PATH");
        public final static Property ResFilePath = new Property(20, String.class, "resFilePath", false, "RES_FILE_PATH");
    }

    /**
     * Each header list is stored as one TEXT value made by this converter. Request and response
     * headers each have their own instance of the same converter class.
     */
    private final HttpCaptureRecord.HttpHeaderConverter reqHeadersConverter = new HttpCaptureRecord.HttpHeaderConverter();
    private final HttpCaptureRecord.HttpHeaderConverter resHeadersConverter = new HttpCaptureRecord.HttpHeaderConverter();
    /**
     * Turns the HttpMethod into the METHOD text column on write, and turns that text back into an
     * HttpMethod on read.
     */
    private final HttpCaptureRecord.HttpMethodConverter methodConverter = new HttpCaptureRecord.HttpMethodConverter();
    /**
     * These protocol converters serve REQ_PROTOCOL and RES_PROTOCOL, and both bindValues and
     * readEntity use them.
     */
    private final HttpCaptureRecord.HttpProtocolConverter reqProtocolConverter = new HttpCaptureRecord.HttpProtocolConverter();
    private final HttpCaptureRecord.HttpProtocolConverter resProtocolConverter = new HttpCaptureRecord.HttpProtocolConverter();

    /**
     * The DaoConfig holds the table metadata that the base class works from. The second
     * constructor also links this DAO to a DaoSession.
     */
    public HttpCaptureRecordDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public HttpCaptureRecordDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Property ordinal order. The int, long and boolean fields become
        // NOT NULL INTEGER columns, and the String and converted fields become nullable TEXT.
        // INJECTED holds its boolean as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"HTTP_CAPTURE_RECORD\" (" +
                "\"SESSION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: sessionId
                "\"STATUS\" INTEGER NOT NULL ," + // 1: status
                "\"APP\" TEXT," + // 2: app
                "\"URL\" TEXT," + // 3: url
                "\"HOST\" TEXT," + // 4: host
                "\"REMOTE_IP\" TEXT," + // 5: remoteIp
                "\"REMOTE_PORT\" INTEGER NOT NULL ," + // 6: remotePort
                "\"TIME\" INTEGER NOT NULL ," + // 7: time
                "\"DURATION\" INTEGER NOT NULL ," + // 8: duration
                "\"CODE\" INTEGER NOT NULL ," + // 9: code
                "\"MESSAGE\" TEXT," + // 10: message
                "\"INJECTED\" INTEGER NOT NULL ," + // 11: injected
                "\"REQ_HEADERS\" TEXT," + // 12: reqHeaders
                "\"RES_HEADERS\" TEXT," + // 13: resHeaders
                "\"METHOD\" TEXT," + // 14: method
                "\"REQ_PROTOCOL\" TEXT," + // 15: reqProtocol
                "\"RES_PROTOCOL\" TEXT," + // 16: resProtocol
                "\"REQ_BODY_OFFSET\" INTEGER NOT NULL ," + // 17: reqBodyOffset
                "\"RES_BODY_OFFSET\" INTEGER NOT NULL ," + // 18: resBodyOffset
                "\"REQ_FILE_PATH\" TEXT," + // 19: reqFilePath
                "\"RES_FILE_PATH\" TEXT);"); // 20: resFilePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that does not exist makes execSQL fail instead
        // of being ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HTTP_CAPTURE_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HttpCaptureRecord entity) {
        // Clearing first matters because null fields below are skipped rather than bound. Without
        // it, a reused statement would keep the previous entity's value at that index instead of
        // NULL.
        stmt.clearBindings();
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            // Bind indexes start at 1, so the column with ordinal 0 binds at index 1 and every
            // later column shifts by one.
            stmt.bindString(1, sessionId);
        }
        // Primitive fields are always bound, which matches their NOT NULL columns.
        stmt.bindLong(2, entity.getStatus());
 
        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(3, app);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(5, host);
        }
 
        String remoteIp = entity.getRemoteIp();
        if (remoteIp != null) {
            stmt.bindString(6, remoteIp);
        }
        stmt.bindLong(7, entity.getRemotePort());
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getCode());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }
        // The boolean is stored as 1 or 0, and readEntity reads it back as getShort(...) != 0.
        stmt.bindLong(12, entity.getInjected() ? 1L: 0L);
 
        List<HttpCaptureRecord.Entry> reqHeaders2 = entity.getReqHeaders();
        if (reqHeaders2 != null) {
            // The converted string goes into REQ_HEADERS. A null list leaves index 13 unbound, so
            // the column is NULL, and readEntity turns that back into null without calling the
            // converter.
            stmt.bindString(13, reqHeadersConverter.convertToDatabaseValue(reqHeaders2));
        }
 
        List<HttpCaptureRecord.Entry> resHeaders2 = entity.getResHeaders();
        if (resHeaders2 != null) {
            stmt.bindString(14, resHeadersConverter.convertToDatabaseValue(resHeaders2));
        }
 
        HttpMethod method2 = entity.getMethod();
        if (method2 != null) {
            stmt.bindString(15, methodConverter.convertToDatabaseValue(method2));
        }
 
        HttpProtocol reqProtocol2 = entity.getReqProtocol();
        if (reqProtocol2 != null) {
            stmt.bindString(16, reqProtocolConverter.convertToDatabaseValue(reqProtocol2));
        }
 
        HttpProtocol resProtocol2 = entity.getResProtocol();
        if (resProtocol2 != null) {
            stmt.bindString(17, resProtocolConverter.convertToDatabaseValue(resProtocol2));
        }
        // Both body offsets are plain ints and are bound without a null check, at indexes 18 and
        // 19 for ordinals 17 and 18.
        stmt.bindLong(18, entity.getReqBodyOffset());
        stmt.bindLong(19, entity.getResBodyOffset());
 
        String reqFilePath = entity.getReqFilePath();
        if (reqFilePath != null) {
            stmt.bindString(20, reqFilePath);
        }
 
        String resFilePath = entity.getResFilePath();
        if (resFilePath != null) {
            stmt.bindString(21, resFilePath);
        }
    }

    /**
     * Makes the same bindings as the SQLiteStatement overload, but for greenDAO's
     * DatabaseStatement type. The two overloads must stay identical, or a row's stored values
     * would depend on which statement type was used.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HttpCaptureRecord entity) {
        // Cleared for the same reason as in the other overload: null fields are skipped and must
        // end up as NULL.
        stmt.clearBindings();
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(1, sessionId);
        }
        stmt.bindLong(2, entity.getStatus());
 
        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(3, app);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(5, host);
        }
 
        String remoteIp = entity.getRemoteIp();
        if (remoteIp != null) {
            stmt.bindString(6, remoteIp);
        }
        stmt.bindLong(7, entity.getRemotePort());
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getCode());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }
        stmt.bindLong(12, entity.getInjected() ? 1L: 0L);
 
        List<HttpCaptureRecord.Entry> reqHeaders2 = entity.getReqHeaders();
        if (reqHeaders2 != null) {
            stmt.bindString(13, reqHeadersConverter.convertToDatabaseValue(reqHeaders2));
        }
 
        List<HttpCaptureRecord.Entry> resHeaders2 = entity.getResHeaders();
        if (resHeaders2 != null) {
            stmt.bindString(14, resHeadersConverter.convertToDatabaseValue(resHeaders2));
        }
 
        HttpMethod method2 = entity.getMethod();
        if (method2 != null) {
            stmt.bindString(15, methodConverter.convertToDatabaseValue(method2));
        }
 
        HttpProtocol reqProtocol2 = entity.getReqProtocol();
        if (reqProtocol2 != null) {
            stmt.bindString(16, reqProtocolConverter.convertToDatabaseValue(reqProtocol2));
        }
 
        HttpProtocol resProtocol2 = entity.getResProtocol();
        if (resProtocol2 != null) {
            stmt.bindString(17, resProtocolConverter.convertToDatabaseValue(resProtocol2));
        }
        stmt.bindLong(18, entity.getReqBodyOffset());
        stmt.bindLong(19, entity.getResBodyOffset());
 
        String reqFilePath = entity.getReqFilePath();
        if (reqFilePath != null) {
            stmt.bindString(20, reqFilePath);
        }
 
        String resFilePath = entity.getResFilePath();
        if (resFilePath != null) {
            stmt.bindString(21, resFilePath);
        }
    }

    @Override
    public String getKey(HttpCaptureRecord entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getSessionId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HttpCaptureRecord entity) {
        // A record counts as having a key only when sessionId is non-null. The key is a text
        // column, so there is no rowid-based key to fall back on.
        return entity.getSessionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true because the entity has setters, which lets readEntity(Cursor, entity,
        // offset) refresh an existing instance in place.
        return true;
    }

    @Override
    public HttpCaptureRecord readEntity(Cursor cursor, int offset) {
        // offset is the cursor index where SESSION_ID sits, so the same code can read this
        // entity's columns out of a wider result set. Each column is at offset plus its Property
        // ordinal. Nullable TEXT columns are checked with isNull first, so a converter is never
        // given a NULL. Primitive columns are read directly because they are NOT NULL.
        HttpCaptureRecord entity = new HttpCaptureRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sessionId
            cursor.getInt(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // app
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // host
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remoteIp
            cursor.getInt(offset + 6), // remotePort
            cursor.getLong(offset + 7), // time
            cursor.getLong(offset + 8), // duration
            cursor.getInt(offset + 9), // code
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // message
            cursor.getShort(offset + 11) != 0, // injected
            cursor.isNull(offset + 12) ? null : reqHeadersConverter.convertToEntityProperty(cursor.getString(offset + 12)), // reqHeaders
            cursor.isNull(offset + 13) ? null : resHeadersConverter.convertToEntityProperty(cursor.getString(offset + 13)), // resHeaders
            cursor.isNull(offset + 14) ? null : methodConverter.convertToEntityProperty(cursor.getString(offset + 14)), // method
            cursor.isNull(offset + 15) ? null : reqProtocolConverter.convertToEntityProperty(cursor.getString(offset + 15)), // reqProtocol
            cursor.isNull(offset + 16) ? null : resProtocolConverter.convertToEntityProperty(cursor.getString(offset + 16)), // resProtocol
            cursor.getInt(offset + 17), // reqBodyOffset
            cursor.getInt(offset + 18), // resBodyOffset
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // reqFilePath
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // resFilePath
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HttpCaptureRecord entity, int offset) {
        // Fills an existing instance using the same offsets and conversions as the readEntity that
        // builds a new one. A column added to one of these methods must also be added to the
        // other.
        entity.setSessionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setApp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHost(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemoteIp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemotePort(cursor.getInt(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setDuration(cursor.getLong(offset + 8));
        entity.setCode(cursor.getInt(offset + 9));
        entity.setMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any nonzero stored value reads as true, so 1 becomes true and 0 becomes false.
        entity.setInjected(cursor.getShort(offset + 11) != 0);
        // NULL header text becomes a null list, not an empty one.
        entity.setReqHeaders(cursor.isNull(offset + 12) ? null : reqHeadersConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setResHeaders(cursor.isNull(offset + 13) ? null : resHeadersConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setMethod(cursor.isNull(offset + 14) ? null : methodConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        entity.setReqProtocol(cursor.isNull(offset + 15) ? null : reqProtocolConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setResProtocol(cursor.isNull(offset + 16) ? null : resProtocolConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setReqBodyOffset(cursor.getInt(offset + 17));
        entity.setResBodyOffset(cursor.getInt(offset + 18));
        entity.setReqFilePath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setResFilePath(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }

    @Override
    protected final String updateKeyAfterInsert(HttpCaptureRecord entity, long rowId) {
        // The key is the SESSION_ID text, not SQLite's rowid. So rowId is ignored, and the key the
        // entity already holds is returned.
        return entity.getSessionId();
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the primary key column at offset + 0, and returns null when that column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}
