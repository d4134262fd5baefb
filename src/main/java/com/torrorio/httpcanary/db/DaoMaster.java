/*
 * Sets up the greenDAO schema at version 11 for fifteen entity tables. The static create and drop
 * helpers delegate to each DAO's own static table methods, the open helpers hook them into
 * database creation and upgrade, and the constructor registers the same fifteen DAO classes so
 * sessions can be built from the shared config map. newDevSession chains these steps: it opens a
 * writable database through DevOpenHelper, wraps it in a DaoMaster and returns a session that
 * caches entities per session.
 */
package com.torrorio.httpcanary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torrorio.httpcanary.StringDecryptor;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

  /**
   * Passed both to the open helpers and to AbstractDaoMaster; raising it makes Android run
   * onUpgrade on existing databases, which for DevOpenHelper wipes every table.
   */
  public static final int SCHEMA_VERSION = 11;

  /**
   * With ifNotExists false, CREATE TABLE fails on a table that already exists. A new entity must
   * be added here, in dropAllTables and in the constructor, or its table and DAO config will be
   * missing.
   */
  public static void createAllTables(Database db, boolean ifNotExists) {
    CaptureSessionDao.createTable(db, ifNotExists);
    TransportCaptureRecordDao.createTable(db, ifNotExists);
    FilterLabelDao.createTable(db, ifNotExists);
    SSLClientCertificateDao.createTable(db, ifNotExists);
    FavoriteDao.createTable(db, ifNotExists);
    HttpStaticInjectorDao.createTable(db, ifNotExists);
    SSLHostMappingDao.createTable(db, ifNotExists);
    RegularDao.createTable(db, ifNotExists);
    SSLServerCertificateDao.createTable(db, ifNotExists);
    PluginDao.createTable(db, ifNotExists);
    SearchHistoryDao.createTable(db, ifNotExists);
    RemarkDao.createTable(db, ifNotExists);
    HttpCaptureRecordDao.createTable(db, ifNotExists);
    WebSocketCaptureRecordDao.createTable(db, ifNotExists);
    SSLCertificateDao.createTable(db, ifNotExists);
  }
  
  /**
   * Passing true lets an upgrade go through even when some tables were never created.
   */
  public static void dropAllTables(Database db, boolean ifExists) {
    CaptureSessionDao.dropTable(db, ifExists);
    TransportCaptureRecordDao.dropTable(db, ifExists);
    FilterLabelDao.dropTable(db, ifExists);
    SSLClientCertificateDao.dropTable(db, ifExists);
    FavoriteDao.dropTable(db, ifExists);
    HttpStaticInjectorDao.dropTable(db, ifExists);
    SSLHostMappingDao.dropTable(db, ifExists);
    RegularDao.dropTable(db, ifExists);
    SSLServerCertificateDao.dropTable(db, ifExists);
    PluginDao.dropTable(db, ifExists);
    SearchHistoryDao.dropTable(db, ifExists);
    RemarkDao.dropTable(db, ifExists);
    HttpCaptureRecordDao.dropTable(db, ifExists);
    WebSocketCaptureRecordDao.dropTable(db, ifExists);
    SSLCertificateDao.dropTable(db, ifExists);
  }
  
  /**
   * Left abstract because onUpgrade is up to subclasses; both constructors fix the version to
   * SCHEMA_VERSION.
   */
  public static abstract class OpenHelper extends DatabaseOpenHelper {

    public OpenHelper(Context context, String name) {
      super(context, name, SCHEMA_VERSION);
    }

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
      StringDecryptor.decrypt("");
      StringDecryptor.decrypt("");
      // Passes false because a freshly created database has no tables yet; onUpgrade below also
      // reuses this method right after dropping everything.
      createAllTables(db, false);
    }
  }

  public static class DevOpenHelper extends OpenHelper {
    public DevOpenHelper(Context context, String name) {
      super(context, name);
    }

    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
      StringDecryptor.decrypt("");
      // The upgrade message is built but never used.
      new StringBuilder().append("Upgrading schema from version ").append(oldVersion).append("").append(newVersion)
          .append(" by dropping all tables");
      // Dropping must come first, because onCreate then issues plain CREATE TABLE statements,
      // which would fail on tables still present. Every stored row is lost whatever oldVersion and
      // newVersion are.
      dropAllTables(db, true);
      onCreate(db);
    }
  }

  public DaoMaster(SQLiteDatabase db) {
    // Wraps the raw SQLiteDatabase in greenDAO's StandardDatabase adapter.
    this(new StandardDatabase(db));
  }

  public DaoMaster(Database db) {
    super(db, SCHEMA_VERSION);
    // Each registration puts a DaoConfig for that class into daoConfigMap, which DaoSession looks
    // up by class; a class left out here makes that lookup return null.
    registerDaoClass(CaptureSessionDao.class);
    registerDaoClass(TransportCaptureRecordDao.class);
    registerDaoClass(FilterLabelDao.class);
    registerDaoClass(SSLClientCertificateDao.class);
    registerDaoClass(FavoriteDao.class);
    registerDaoClass(HttpStaticInjectorDao.class);
    registerDaoClass(SSLHostMappingDao.class);
    registerDaoClass(RegularDao.class);
    registerDaoClass(SSLServerCertificateDao.class);
    registerDaoClass(PluginDao.class);
    registerDaoClass(SearchHistoryDao.class);
    registerDaoClass(RemarkDao.class);
    registerDaoClass(HttpCaptureRecordDao.class);
    registerDaoClass(WebSocketCaptureRecordDao.class);
    registerDaoClass(SSLCertificateDao.class);
  }

  @Override
  public DaoSession newSession() {
    // Session scope makes loads within one session return the same cached object for the same key.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

  public static DaoSession newDevSession(Context context, String name) {
    // Each call builds a new helper and master; getting the writable database may trigger onCreate
    // or onUpgrade.
    Database db = new DevOpenHelper(context, name).getWritableDb();
    DaoMaster daoMaster = new DaoMaster(db);
    return daoMaster.newSession();
  }

}
