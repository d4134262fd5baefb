package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLUGIN". The permissions list is stored as JSON text.
 */
public class PluginDao extends AbstractDao<Plugin, Long> {

    public static final String TABLENAME = "PLUGIN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PluginId = new Property(1, String.class, "pluginId", false, "PLUGIN_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property Audience = new Property(4, int.class, "audience", false, "AUDIENCE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        public final static Property SdkVersion = new Property(7, String.class, "sdkVersion", false, "SDK_VERSION");
        public final static Property Provider = new Property(8, String.class, "provider", false, "PROVIDER");
        public final static Property Description = new Property(9, String.class, "description", false, "DESCRIPTION");
        public final static Property Implementation = new Property(10, String.class, "implementation", false, "IMPLEMENTATION");
        public final static Property Timestamp = new Property(11, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Permissions = new Property(12, String.class, "permissions", false, "PERMISSIONS");
    }

    private final Plugin.PermissionsConverter permissionsConverter = new Plugin.PermissionsConverter();

    public PluginDao(DaoConfig config) {
        super(config);
    }

    public PluginDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLUGIN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PLUGIN_ID\" TEXT," + // 1: pluginId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"AUDIENCE\" INTEGER NOT NULL ," + // 4: audience
                "\"NAME\" TEXT," + // 5: name
                "\"VERSION\" TEXT," + // 6: version
                "\"SDK_VERSION\" TEXT," + // 7: sdkVersion
                "\"PROVIDER\" TEXT," + // 8: provider
                "\"DESCRIPTION\" TEXT," + // 9: description
                "\"IMPLEMENTATION\" TEXT," + // 10: implementation
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 11: timestamp
                "\"PERMISSIONS\" TEXT);"); // 12: permissions
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLUGIN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Plugin entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String pluginId = entity.getPluginId();
        if (pluginId != null) {
            stmt.bindString(2, pluginId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getAudience());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
        String sdkVersion = entity.getSdkVersion();
        if (sdkVersion != null) {
            stmt.bindString(8, sdkVersion);
        }
        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(9, provider);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
        String implementation = entity.getImplementation();
        if (implementation != null) {
            stmt.bindString(11, implementation);
        }
        stmt.bindLong(12, entity.getTimestamp());

        List<String> permissions = entity.getPermissions();
        if (permissions != null) {
            stmt.bindString(13, permissionsConverter.convertToDatabaseValue(permissions));
        }
    }

    /** Same binding, through the DatabaseStatement overload above. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Plugin entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Plugin readEntity(Cursor cursor, int offset) {
        Plugin entity = new Plugin();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Plugin entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPluginId(cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setAudience(cursor.getInt(offset + 4));
        entity.setName(cursor.getString(offset + 5));
        entity.setVersion(cursor.getString(offset + 6));
        entity.setSdkVersion(cursor.getString(offset + 7));
        entity.setProvider(cursor.getString(offset + 8));
        entity.setDescription(cursor.getString(offset + 9));
        entity.setImplementation(cursor.getString(offset + 10));
        entity.setTimestamp(cursor.getLong(offset + 11));
        entity.setPermissions(cursor.isNull(offset + 12) ? null : permissionsConverter.convertToEntityProperty(cursor.getString(offset + 12)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Plugin entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Plugin entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Plugin entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
