/*
 * Maps Favorite entities to the FAVORITE table, keyed by a text session id. createTable and
 * dropTable supply the DDL that DaoMaster runs. bindValues writes an entity's three fields to
 * statement parameters 1 to 3 in column order, and the readEntity and readKey methods read them
 * back from cursor columns offset to offset+2. The key is the session id string rather than the
 * SQLite row id, so an insert never changes it.
 */
package com.torrorio.httpcanary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FavoriteDao extends AbstractDao<Favorite, String> {

  public static final String TABLENAME;
  static {
    TABLENAME = "FAVORITE";
  }

  /**
   * Indices 0 to 2 match the column order in the CREATE TABLE statement and the cursor offsets;
   * only SessionId is flagged as the primary key.
   */
  public static class Properties {
    public final static Property SessionId
        = new Property(0, String.class, "sessionId", true, "SESSION_ID");
    public final static Property Type =
        new Property(1, int.class, "type", false, "TYPE");
    public final static Property Timestamp =
        new Property(2, long.class, "timestamp", false, "TIMESTAMP");
  }


  public FavoriteDao(DaoConfig config) {
    super(config);
  }
  
  public FavoriteDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(Database db, boolean ifNotExists) {
    // For example, createTable(db, true) runs CREATE TABLE IF NOT EXISTS "FAVORITE" with the three
    // columns below.
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    db.execSQL("CREATE TABLE " + constraint
        + "\"FAVORITE\" (" + //
        "\"SESSION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: sessionId
        "\"TYPE\" INTEGER NOT NULL ," + // 1: type
        "\"TIMESTAMP\" INTEGER NOT NULL );"); // 2: timestamp
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE\"");
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, Favorite entity) {
    // Statements are reused, so bindings are cleared first; a null sessionId then leaves parameter
    // 1 NULL, which the PRIMARY KEY NOT NULL column rejects.
    stmt.clearBindings();
 
    String sessionId = entity.getSessionId();
    if (sessionId != null) {
      stmt.bindString(1, sessionId);
    }
    // The int type widens to long for binding, and readEntity reads it back with getInt.
    stmt.bindLong(2, entity.getType());
    stmt.bindLong(3, entity.getTimestamp());
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, Favorite entity) {
    stmt.clearBindings();
 
    String sessionId = entity.getSessionId();
    if (sessionId != null) {
      stmt.bindString(1, sessionId);
    }
    stmt.bindLong(2, entity.getType());
    stmt.bindLong(3, entity.getTimestamp());
  }

  @Override
  protected final String updateKeyAfterInsert(Favorite entity, long rowId) {
    // rowId is ignored because the key is the text session id, which the entity already holds.
    return entity.getSessionId();
  }
  
  @Override
  public String getKey(Favorite entity) {
    // A null entity yields a null key rather than an exception.
    if(entity != null) {
      return entity.getSessionId();
    } else {
      return null;
    }
  }

  @Override
  public boolean hasKey(Favorite entity) {
    // Unlike getKey, this dereferences the entity directly; it returns false when no session id
    // has been set.
    return entity.getSessionId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    // Returning true lets greenDAO fill an existing Favorite in place through the three-argument
    // readEntity, for example on refresh.
    return true;
  }
  
  @SuppressWarnings("Duplicates")
  @Override
  public Favorite readEntity(Cursor cursor, int offset) {
    // offset is the cursor column of the first Favorite field; with offset 3, sessionId comes from
    // column 3, type from 4 and timestamp from 5.
    Favorite entity = new Favorite( //
        cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sessionId
        cursor.getInt(offset + 1), // type
        cursor.getLong(offset + 2) // timestamp
    );
    return entity;
  }

  @SuppressWarnings("Duplicates")
  @Override
  public void readEntity(Cursor cursor, Favorite entity, int offset) {
    entity.setSessionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    entity.setType(cursor.getInt(offset + 1));
    entity.setTimestamp(cursor.getLong(offset + 2));
  }

  @Override
  public String readKey(Cursor cursor, int offset) {
    // Reads only the key column, turning SQL NULL into a null key.
    return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
  }

}
