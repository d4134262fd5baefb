/*
 * Upgrades the app's greenDAO SQLite schema step by step from an older stored version. After the
 * base helper's upgrade runs, each block guarded by oldVersion <= N applies whenever the stored
 * version is at most N, so a database at version 2 passes through every later block in order. Most
 * blocks follow one pattern: read all rows of an old table through a raw cursor, skip rows missing
 * required text, map the rest into new entity objects, drop or replace the old table, create the
 * new one, and bulk-insert the entities. JSON text columns are parsed with the shared converter
 * from App.
 */
package com.torrorio.httpcanary.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.github.megatronking.netbare.http.HttpProtocol;
import com.google.gson.reflect.TypeToken;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppOpenHelper extends DaoMaster.OpenHelper {

    /**
     * Matches SQLite's default limit on how many bound parameters a single statement may use.
     */
    public static final int SQLITE_MAX_VARIABLE_NUMBER = 999;

    public AppOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The base upgrade runs first, before any migration step below reads or changes tables.
        super.onUpgrade(db, oldVersion, newVersion);
        // Created with IF NOT EXISTS, so this does nothing when the table is already present.
        if (oldVersion <= 2) {
            CaptureSessionDao.createTable(db, true);
        }
        // Moves rows from the old MOD table into the plugin table. A row becomes a plugin only
        // with a non-empty NAME, TYPE equal to 1, STATUS 0 or 1, and a non-empty DESCRIPTION;
        // every other row is lost when MOD is dropped below.
        if (oldVersion <= 3) {
            PluginDao.createTable(db, true);
            String modOldTableName = "MOD";
            String modModuleColName = "NAME";
            String modStatusColName = "STATUS";
            String modTypeColName = "TYPE";
            String modDescriptionColName = "DESCRIPTION";

            Cursor cursor = db.rawQuery("SELECT * FROM " + modOldTableName + ";", null);
            List<Plugin> plugins = new ArrayList<>();
            // On an empty table the cursor ends up after the last row, so the loop body never runs
            // and nothing is inserted.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(modModuleColName));
                if (!TextUtils.isEmpty(name) &&
                        cursor.getInt(cursor.getColumnIndex(modTypeColName)) == 1) {
                    int status = cursor.getInt(cursor.getColumnIndex(modStatusColName));
                    if (status == 0 || status == 1) {
                        String description = cursor.getString(cursor.getColumnIndex(modDescriptionColName));
                        if (!TextUtils.isEmpty(description)) {
                            Plugin plugin = Plugin.createStaticInjectorPlugin(name, description);
                            // The old status is carried over as is, so it stays 0 or 1 as filtered
                            // above.
                            plugin.setStatus(status);
                            plugins.add(plugin);
                        }
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();

            // insertInTx writes all collected plugins in one transaction; the insert is skipped
            // when nothing was collected.
            if (!CollectionUtils.isEmpty(plugins)) {
                PluginDao pluginDao = new PluginDao(new DaoConfig(db, PluginDao.class));
                pluginDao.insertInTx(plugins);
            }
            // The old table is dropped only after its cursor is closed and its rows are copied; IF
            // EXISTS keeps the statement from failing if the table is already gone.
            db.execSQL("DROP TABLE IF EXISTS " + modOldTableName + ";");
        }
        // The certificate tables are new at this step and start empty.
        if (oldVersion <= 4) {
            SSLCertificateDao.createTable(db, true);
            SSLClientCertificateDao.createTable(db, true);
            SSLServerCertificateDao.createTable(db, true);
        }
        // Copies rows from HTTP_STATIC_INJECT_RULE into the new injector table. A row needs both a
        // non-empty NAME and SCHEMA; the other columns may be null and are copied unchanged.
        if (oldVersion <= 5) {
            HttpStaticInjectorDao.createTable(db, true);
            String httpStaticInjectRuleTableName = "HTTP_STATIC_INJECT_RULE";
            String nameColName = "NAME";
            String schemaColName = "SCHEMA";
            String statusLineColName = "STATUS_LINE";
            String reqBodyFileName = "REQ_BODY_FILE";
            String resBodyFileName = "RES_BODY_FILE";
            String queryParametersColName = "QUERY_PARAMETERS";
            String reqHeadersColName = "REQ_HEADERS";
            String resHeadersColName = "RES_HEADERS";

            Cursor cursor = db.rawQuery("SELECT * FROM " + httpStaticInjectRuleTableName + ";", null);
            List<HttpStaticInjector> httpStaticInjectors = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(nameColName));
                if (!TextUtils.isEmpty(name)) {
                    String schema = cursor.getString(cursor.getColumnIndex(schemaColName));
                    if (!TextUtils.isEmpty(schema)) {
                        String statusLine = cursor.getString(cursor.getColumnIndex(statusLineColName));
                        String reqBodyFile = cursor.getString(cursor.getColumnIndex(reqBodyFileName));
                        String resBodyFile = cursor.getString(cursor.getColumnIndex(resBodyFileName));
                        String queryParameters = cursor.getString(cursor.getColumnIndex(queryParametersColName));
                        String reqHeaders = cursor.getString(cursor.getColumnIndex(reqHeadersColName));
                        String resHeaders = cursor.getString(cursor.getColumnIndex(resHeadersColName));

                        HttpStaticInjector httpStaticInjector = new HttpStaticInjector();
                        httpStaticInjector.setName(name);
                        httpStaticInjector.setSchema(schema);
                        httpStaticInjector.setStatusLine(statusLine);
                        // The three key-value columns hold JSON arrays. A null column stays null
                        // instead of being parsed, and a non-null one becomes a list of
                        // RewriteKeyValue.
                        httpStaticInjector.setQueryParameters(queryParameters == null ? null : App.getSharedState().fromJson(queryParameters, new TypeToken<List<RewriteKeyValue>>() {
                        }.getType()));
                        httpStaticInjector.setReqHeaders(reqHeaders == null ? null : App.getSharedState().fromJson(reqHeaders, new TypeToken<List<RewriteKeyValue>>() {
                        }.getType()));
                        httpStaticInjector.setResHeaders(resHeaders == null ? null : App.getSharedState().fromJson(resHeaders, new TypeToken<List<RewriteKeyValue>>() {
                        }.getType()));
                        httpStaticInjector.setReqBodyFile(reqBodyFile);
                        httpStaticInjector.setResBodyFile(resBodyFile);

                        httpStaticInjectors.add(httpStaticInjector);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();

            if (!CollectionUtils.isEmpty(httpStaticInjectors)) {
                HttpStaticInjectorDao httpStaticInjectorDao = new HttpStaticInjectorDao(new DaoConfig(db, HttpStaticInjectorDao.class));
                httpStaticInjectorDao.insertInTx(httpStaticInjectors);
            }
            db.execSQL("DROP TABLE IF EXISTS " + httpStaticInjectRuleTableName + ";");
        }
        // Rebuilds HTTP_STATIC_INJECTOR with the DAO's current schema, keeping the same fields as
        // the previous step plus SESSION_ID. All rows are read into memory first, because the
        // table is dropped before they are written back.
        if (oldVersion <= 6) {
            String httpStaticInjectorTableName = "HTTP_STATIC_INJECTOR";
            String nameColName = "NAME";
            String sessionIdColName = "SESSION_ID";
            String schemaColName = "SCHEMA";
            String statusLineColName = "STATUS_LINE";
            String reqBodyFileName = "REQ_BODY_FILE";
            String resBodyFileName = "RES_BODY_FILE";
            String queryParametersColName = "QUERY_PARAMETERS";
            String reqHeadersColName = "REQ_HEADERS";
            String resHeadersColName = "RES_HEADERS";

            Cursor cursor = db.rawQuery("SELECT * FROM " + httpStaticInjectorTableName + ";", null);
            List<HttpStaticInjector> httpStaticInjectors = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(nameColName));
                if (!TextUtils.isEmpty(name)) {
                    String schema = cursor.getString(cursor.getColumnIndex(schemaColName));
                    if (!TextUtils.isEmpty(schema)) {
                        String sessionId = cursor.getString(cursor.getColumnIndex(sessionIdColName));
                        String statusLine = cursor.getString(cursor.getColumnIndex(statusLineColName));
                        String reqBodyFile = cursor.getString(cursor.getColumnIndex(reqBodyFileName));
                        String resBodyFile = cursor.getString(cursor.getColumnIndex(resBodyFileName));
                        String queryParameters = cursor.getString(cursor.getColumnIndex(queryParametersColName));
                        String reqHeaders = cursor.getString(cursor.getColumnIndex(reqHeadersColName));
                        String resHeaders = cursor.getString(cursor.getColumnIndex(resHeadersColName));

                        HttpStaticInjector httpStaticInjector = new HttpStaticInjector();
                        httpStaticInjector.setSessionId(sessionId);
                        httpStaticInjector.setName(name);
                        httpStaticInjector.setSchema(schema);
                        httpStaticInjector.setStatusLine(statusLine);
                        httpStaticInjector.setQueryParameters(queryParameters == null ? null : App.getSharedState().fromJson(queryParameters, new TypeToken<List<RewriteKeyValue>>() {
                        }.getType()));
                        httpStaticInjector.setReqHeaders(reqHeaders == null ? null : App.getSharedState().fromJson(reqHeaders, new TypeToken<List<RewriteKeyValue>>() {
                        }.getType()));
                        httpStaticInjector.setResHeaders(resHeaders == null ? null : App.getSharedState().fromJson(resHeaders, new TypeToken<List<RewriteKeyValue>>() {
                        }.getType()));
                        httpStaticInjector.setReqBodyFile(reqBodyFile);
                        httpStaticInjector.setResBodyFile(resBodyFile);

                        httpStaticInjectors.add(httpStaticInjector);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();

            // Dropping and recreating replaces the old column layout with the DAO's current
            // definition; the saved rows are then inserted into the fresh table.
            HttpStaticInjectorDao.dropTable(db, true);
            HttpStaticInjectorDao.createTable(db, true);
            if (!CollectionUtils.isEmpty(httpStaticInjectors)) {
                HttpStaticInjectorDao httpStaticInjectorDao = new HttpStaticInjectorDao(new DaoConfig(db, HttpStaticInjectorDao.class));
                httpStaticInjectorDao.insertInTx(httpStaticInjectors);
            }
            // The regular table is new at this step and starts empty.
            RegularDao.createTable(db, true);
        }
        // Rebuilds FAVORITE with the current schema, keeping only rows with a non-empty SESSION_ID
        // together with their TIMESTAMP.
        if (oldVersion <= 7) {
            String favoriteTableName = "FAVORITE";
            String sessionIdColName = "SESSION_ID";
            String timestampColName = "TIMESTAMP";

            Cursor cursor = db.rawQuery("SELECT * FROM " + favoriteTableName + ";", null);
            List<Favorite> favorites = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sessionId = cursor.getString(cursor.getColumnIndex(sessionIdColName));
                if (!TextUtils.isEmpty(sessionId)) {
                    long timestamp = cursor.getLong(cursor.getColumnIndex(timestampColName));
                    // Each migrated favorite gets 0 as its second constructor value, whatever the
                    // old row held.
                    favorites.add(new Favorite(sessionId, 0, timestamp));
                }
                cursor.moveToNext();
            }
            cursor.close();

            FavoriteDao.dropTable(db, true);
            FavoriteDao.createTable(db, true);
            if (!CollectionUtils.isEmpty(favorites)) {
                FavoriteDao favoriteDao = new FavoriteDao(new DaoConfig(db, FavoriteDao.class));
                favoriteDao.insertInTx(favorites);
            }
            // These three tables are new at this step and are created empty.
            WebSocketCaptureRecordDao.createTable(db,true);
            TransportCaptureRecordDao.createTable(db, true);
            RemarkDao.createTable(db, true);
        }
        if (oldVersion <= 8) {
            SSLHostMappingDao.createTable(db, true);
        }
        if (oldVersion <= 9) {
            // Rebuilds HTTP_CAPTURE_RECORD with the current schema. Most column names come from
            // the DAO's Properties, so each of those names must also exist in the old table for
            // the reads to find it.
            String httpCaptureRecordTableName = "HTTP_CAPTURE_RECORD";
            Cursor cursor = db.rawQuery("SELECT * FROM " + httpCaptureRecordTableName + ";", null);
            List<HttpCaptureRecord> httpCaptureRecords = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sessionId = cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.SessionId.columnName));
                if (!TextUtils.isEmpty(sessionId)) {
                    HttpCaptureRecord httpCaptureRecord = new HttpCaptureRecord();
                    httpCaptureRecord.setSessionId(sessionId);
                    httpCaptureRecord.setStatus(cursor.getInt(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Status.columnName)));
                    httpCaptureRecord.setApp(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.App.columnName)));
                    httpCaptureRecord.setUrl(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Url.columnName)));
                    httpCaptureRecord.setHost(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Host.columnName)));
                    httpCaptureRecord.setRemoteIp(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.RemoteIp.columnName)));
                    httpCaptureRecord.setRemotePort(cursor.getInt(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.RemotePort.columnName)));
                    httpCaptureRecord.setTime(cursor.getLong(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Time.columnName)));
                    httpCaptureRecord.setDuration(cursor.getLong(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Duration.columnName)));
                    httpCaptureRecord.setCode(cursor.getInt(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Code.columnName)));
                    httpCaptureRecord.setMessage(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Message.columnName)));
                    // The flag is stored as an integer, and only the value 1 is read as true.
                    httpCaptureRecord.setInjected(cursor.getShort(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Injected.columnName)) == 1);
                    httpCaptureRecord.setReqHeaders(new HttpCaptureRecord.HttpHeaderConverter().convertToEntityProperty(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.ReqHeaders.columnName))));
                    httpCaptureRecord.setResHeaders(new HttpCaptureRecord.HttpHeaderConverter().convertToEntityProperty(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.ResHeaders.columnName))));
                    httpCaptureRecord.setMethod(new HttpCaptureRecord.HttpMethodConverter().convertToEntityProperty(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.Method.columnName))));
                    // The old table had a single PROTOCOL column, read here by its literal name
                    // because the current DAO has no such property. Its one value fills both the
                    // request and the response protocol.
                    HttpProtocol protocol = new HttpCaptureRecord.HttpProtocolConverter().convertToEntityProperty(cursor.getString(cursor.getColumnIndex("PROTOCOL")));
                    httpCaptureRecord.setReqProtocol(protocol);
                    httpCaptureRecord.setResProtocol(protocol);
                    httpCaptureRecord.setReqBodyOffset(cursor.getInt(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.ReqBodyOffset.columnName)));
                    httpCaptureRecord.setResBodyOffset(cursor.getInt(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.ResBodyOffset.columnName)));
                    httpCaptureRecord.setReqFilePath(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.ReqFilePath.columnName)));
                    httpCaptureRecord.setResFilePath(cursor.getString(cursor.getColumnIndex(HttpCaptureRecordDao.Properties.ResFilePath.columnName)));

                    httpCaptureRecords.add(httpCaptureRecord);
                }
                cursor.moveToNext();
            }
            cursor.close();

            // The table is dropped only after every row has been copied into memory and the cursor
            // is closed.
            HttpCaptureRecordDao.dropTable(db, true);
            HttpCaptureRecordDao.createTable(db, true);
            if (!CollectionUtils.isEmpty(httpCaptureRecords)) {
                HttpCaptureRecordDao httpCaptureRecordDao = new HttpCaptureRecordDao(new DaoConfig(db, HttpCaptureRecordDao.class));
                httpCaptureRecordDao.insertInTx(httpCaptureRecords);
            }
        }
        // Moves saved search labels from SEARCH_LABEL into the filter label table; rows without a
        // name are skipped.
        if (oldVersion <= 10) {
            SearchHistoryDao.createTable(db, true);

            String searchLabelOldTableName = "SEARCH_LABEL";
            String searchLabelNameColName = "NAME";
            String searchLabelTimestampColName = "TIMESTAMP";
            String searchLabelOptionsColName = "OPTIONS";

            Cursor cursor = db.rawQuery("SELECT * FROM " + searchLabelOldTableName + ";", null);
            List<FilterLabel> searchLabels = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(searchLabelNameColName));
                if (!TextUtils.isEmpty(name)) {
                    long timestamp = cursor.getLong(cursor.getColumnIndex(searchLabelTimestampColName));
                    String options = cursor.getString(cursor.getColumnIndex(searchLabelOptionsColName));

                    FilterLabel label = new FilterLabel();
                    label.setName(name);
                    label.setTimestamp(timestamp);
                    // Each migrated label gets protocol 0.
                    label.setProtocol(0);
                    // The same OPTIONS JSON is parsed twice, once as server filter options and
                    // once as HTTP filter options, so each type is filled from the one stored
                    // object.
                    label.setServerFilterOptions(App.getSharedState().fromJson(options, ServerFilterOptions.class));
                    label.setHttpFilterOptions(App.getSharedState().fromJson(options, HttpFilterOptions.class));

                    searchLabels.add(label);
                }
                cursor.moveToNext();
            }
            cursor.close();

            // The new table is created after the old rows are read and before they are inserted.
            FilterLabelDao.createTable(db, true);
            if (!CollectionUtils.isEmpty(searchLabels)) {
                FilterLabelDao filterLabelDao = new FilterLabelDao(new DaoConfig(db, FilterLabelDao.class));
                filterLabelDao.insertInTx(searchLabels);
            }
            db.execSQL("DROP TABLE IF EXISTS " + searchLabelOldTableName + ";");
        }
    }

}
