/*
 * Maps WebSocketCaptureRecord to the WEB_SOCKET_CAPTURE_RECORD SQLite table for greenDAO, with the
 * record's sessionId string as primary key. Each field's ordinal in Properties serves three roles:
 * column position in createTable, bind index minus one in bindValues, and cursor offset in both
 * readEntity overloads, so all of them must change together when a column is added or moved.
 * AbstractDao calls bindValues when writing and readEntity or readKey when loading.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WebSocketCaptureRecordDao extends AbstractDao<WebSocketCaptureRecord, String> {

    public static final String TABLENAME = "WEB_SOCKET_CAPTURE_RECORD";

    /**
     * The first argument is the ordinal; the true flag marks SessionId as the primary key.
     */
    public static class Properties {
        public final static Property SessionId = new Property(0, String.class, "sessionId", true, "SESSION_ID");
        public final static Property HttpId = new Property(1, String.class, "httpId", false, "HTTP_ID");
        public final static Property App = new Property(2, String.class, "app", false, "APP");
        public final static Property Host = new Property(3, String.class, "host", false, "HOST");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property RemoteIp = new Property(5, String.class, "remoteIp", false, "REMOTE_IP");
        public final static Property RemotePort = new Property(6, int.class, "remotePort", false, "REMOTE_PORT");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
        public final static Property CachePath = new Property(8, String.class, "cachePath", false, "CACHE_PATH");
        public final static Property Injected = new Property(9, boolean.class, "injected", false, "INJECTED");
    }

    public WebSocketCaptureRecordDao(DaoConfig config) {
        super(config);
    }

    public WebSocketCaptureRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column order follows the Properties ordinals; the int, long and boolean fields get NOT NULL
     * columns, and string columns other than SESSION_ID accept NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_SOCKET_CAPTURE_RECORD\" (" +
                "\"SESSION_ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"HTTP_ID\" TEXT," +
                "\"APP\" TEXT," +
                "\"HOST\" TEXT," +
                "\"URL\" TEXT," +
                "\"REMOTE_IP\" TEXT," +
                "\"REMOTE_PORT\" INTEGER NOT NULL ," +
                "\"TIME\" INTEGER NOT NULL ," +
                "\"CACHE_PATH\" TEXT," +
                "\"INJECTED\" INTEGER NOT NULL );");
    }

    /**
     * ifExists adds IF EXISTS so dropping a missing table does not fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_SOCKET_CAPTURE_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Overload for greenDAO's Database statement wrapper; its body must stay identical to the
     * SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WebSocketCaptureRecord entity) {
        // A null string is simply left unbound, so without this clear a reused statement would
        // keep the previous entity's value instead of writing NULL.
        stmt.clearBindings();

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(1, sessionId);
        }
 
        String httpId = entity.getHttpId();
        if (httpId != null) {
            stmt.bindString(2, httpId);
        }
 
        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(3, app);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(4, host);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String remoteIp = entity.getRemoteIp();
        if (remoteIp != null) {
            stmt.bindString(6, remoteIp);
        }
        // Primitive fields are always bound; indexes are ordinal plus one, e.g. remotePort with
        // ordinal 6 binds at 7.
        stmt.bindLong(7, entity.getRemotePort());
        stmt.bindLong(8, entity.getTime());
 
        String cachePath = entity.getCachePath();
        if (cachePath != null) {
            stmt.bindString(9, cachePath);
        }
        // Stored as 1 or 0 to fit the NOT NULL INTEGER column.
        stmt.bindLong(10, entity.getInjected() ? 1L : 0L);
    }

    /**
     * Overload for the platform SQLiteStatement, with the same bindings as above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WebSocketCaptureRecord entity) {
        stmt.clearBindings();
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(1, sessionId);
        }
 
        String httpId = entity.getHttpId();
        if (httpId != null) {
            stmt.bindString(2, httpId);
        }
 
        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(3, app);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(4, host);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String remoteIp = entity.getRemoteIp();
        if (remoteIp != null) {
            stmt.bindString(6, remoteIp);
        }
        stmt.bindLong(7, entity.getRemotePort());
        stmt.bindLong(8, entity.getTime());
 
        String cachePath = entity.getCachePath();
        if (cachePath != null) {
            stmt.bindString(9, cachePath);
        }
        stmt.bindLong(10, entity.getInjected() ? 1L: 0L);
    }

    /**
     * The key is the caller-assigned sessionId, not the SQLite rowid, so rowId is ignored and the
     * existing id returned.
     */
    @Override
    protected final String updateKeyAfterInsert(WebSocketCaptureRecord entity, long rowId) {
        return entity.getSessionId();
    }
    
    /**
     * A null entity yields a null key.
     */
    @Override
    public String getKey(WebSocketCaptureRecord entity) {
        if (entity != null) {
            return entity.getSessionId();
        } else {
            return null;
        }
    }

    /**
     * A record with a null sessionId counts as having no key.
     */
    @Override
    public boolean hasKey(WebSocketCaptureRecord entity) {
        return entity.getSessionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds a new record through the full constructor, reading each column at offset plus its
     * ordinal; nullable string columns become null, primitives are read directly, and any non-zero
     * INJECTED value gives true.
     */
    @Override
    public WebSocketCaptureRecord readEntity(Cursor cursor, int offset) {
        WebSocketCaptureRecord entity = new WebSocketCaptureRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sessionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // httpId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // app
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // host
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remoteIp
            cursor.getInt(offset + 6), // remotePort
            cursor.getLong(offset + 7), // time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cachePath
            cursor.getShort(offset + 9) != 0 // injected
        );
        return entity;
    }
     
    /**
     * Refills an existing instance through its setters with the same column mapping as the
     * constructor-based overload, so both must be edited together.
     */
    @Override
    public void readEntity(Cursor cursor, WebSocketCaptureRecord entity, int offset) {
        entity.setSessionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHttpId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHost(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemoteIp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemotePort(cursor.getInt(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setCachePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setInjected(cursor.getShort(offset + 9) != 0);
     }
    
    /**
     * The key is the row's first column, at offset plus 0.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
}
