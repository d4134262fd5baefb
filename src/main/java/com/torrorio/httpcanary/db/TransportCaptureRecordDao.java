package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.github.megatronking.netbare.ip.Protocol;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRANSPORT_CAPTURE_RECORD", keyed by the sessionId string. The protocol is
 * stored by its enum name.
 */
public class TransportCaptureRecordDao extends AbstractDao<TransportCaptureRecord, String> {

    public static final String TABLENAME = "TRANSPORT_CAPTURE_RECORD";

    public static class Properties {
        public final static Property SessionId = new Property(0, String.class, "sessionId", true, "SESSION_ID");
        public final static Property App = new Property(1, String.class, "app", false, "APP");
        public final static Property Host = new Property(2, String.class, "host", false, "HOST");
        public final static Property RemoteIp = new Property(3, String.class, "remoteIp", false, "REMOTE_IP");
        public final static Property RemotePort = new Property(4, int.class, "remotePort", false, "REMOTE_PORT");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property Protocol = new Property(6, String.class, "protocol", false, "PROTOCOL");
        public final static Property CachePath = new Property(7, String.class, "cachePath", false, "CACHE_PATH");
        public final static Property Security = new Property(8, boolean.class, "security", false, "SECURITY");
        public final static Property Injected = new Property(9, boolean.class, "injected", false, "INJECTED");
    }

    public TransportCaptureRecordDao(DaoConfig config) {
        super(config);
    }

    public TransportCaptureRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSPORT_CAPTURE_RECORD\" (" +
                "\"SESSION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: sessionId
                "\"APP\" TEXT," + // 1: app
                "\"HOST\" TEXT," + // 2: host
                "\"REMOTE_IP\" TEXT," + // 3: remoteIp
                "\"REMOTE_PORT\" INTEGER NOT NULL ," + // 4: remotePort
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"PROTOCOL\" TEXT," + // 6: protocol
                "\"CACHE_PATH\" TEXT," + // 7: cachePath
                "\"SECURITY\" INTEGER NOT NULL ," + // 8: security
                "\"INJECTED\" INTEGER NOT NULL );"); // 9: injected
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSPORT_CAPTURE_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TransportCaptureRecord entity) {
        stmt.clearBindings();
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(1, sessionId);
        }
        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(2, app);
        }
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(3, host);
        }
        String remoteIp = entity.getRemoteIp();
        if (remoteIp != null) {
            stmt.bindString(4, remoteIp);
        }
        stmt.bindLong(5, entity.getRemotePort());
        stmt.bindLong(6, entity.getTime());
        Protocol protocol = entity.getProtocol();
        if (protocol != null) {
            stmt.bindString(7, protocol.name());
        }
        String cachePath = entity.getCachePath();
        if (cachePath != null) {
            stmt.bindString(8, cachePath);
        }
        stmt.bindLong(9, entity.getSecurity() ? 1L : 0L);
        stmt.bindLong(10, entity.getInjected() ? 1L : 0L);
    }

    /** Same binding, through the DatabaseStatement overload above. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TransportCaptureRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TransportCaptureRecord readEntity(Cursor cursor, int offset) {
        TransportCaptureRecord entity = new TransportCaptureRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TransportCaptureRecord entity, int offset) {
        entity.setSessionId(cursor.getString(offset + 0));
        entity.setApp(cursor.getString(offset + 1));
        entity.setHost(cursor.getString(offset + 2));
        entity.setRemoteIp(cursor.getString(offset + 3));
        entity.setRemotePort(cursor.getInt(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setProtocol(cursor.isNull(offset + 6) ? null : Protocol.valueOf(cursor.getString(offset + 6)));
        entity.setCachePath(cursor.getString(offset + 7));
        entity.setSecurity(cursor.getShort(offset + 8) != 0);
        entity.setInjected(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(TransportCaptureRecord entity, long rowId) {
        return entity.getSessionId();
    }

    @Override
    public String getKey(TransportCaptureRecord entity) {
        return entity != null ? entity.getSessionId() : null;
    }

    @Override
    public boolean hasKey(TransportCaptureRecord entity) {
        return entity.getSessionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
