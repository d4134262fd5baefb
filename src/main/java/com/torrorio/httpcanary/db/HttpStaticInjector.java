/*
 * Holds an injector's settings: a name, schema and status line, rewrite lists for query parameters
 * and request and response headers, request and response body file paths, lists of body Regular
 * patterns, and an id and source code. writeToParcel and the private Parcel constructor handle the
 * fields in one fixed order, and CREATOR uses that constructor to rebuild an instance from a
 * Parcel. Two nested PropertyConverter classes turn the list fields into JSON text and back using
 * the object returned by App.getSharedState(), so each list fits in a single string value.
 */
package com.torrorio.httpcanary.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class HttpStaticInjector implements Parcelable {

    /**
     * This annotation has source retention, so it is not kept in class files and does no checking
     * of the source field at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Source {}

    /**
     * These are the values meant for the source field. Nothing in this class checks that source
     * holds one of them.
     */
    public static final int SOURCE_CREATED = 0;
    public static final int SOURCE_IMPORTED = 1;

    /**
     * id is a boxed Long so it can be null. writeValue and readValue carry that null through a
     * Parcel.
     */
    private Long id;

    private String sessionId;
    private String name;
    private String schema;
    private String statusLine;

    private List<RewriteKeyValue> queryParameters;

    private List<RewriteKeyValue> reqHeaders;

    private List<RewriteKeyValue> resHeaders;

    private String reqBodyFile;
    private String resBodyFile;

    private List<Regular> reqBodyRegulars;

    private List<Regular> resBodyRegulars;

    private int source;

    public static final Parcelable.Creator<HttpStaticInjector> CREATOR
            = new Parcelable.Creator<HttpStaticInjector>() {
        @Override
        public HttpStaticInjector createFromParcel(Parcel source) {
            // Hands the work to the private constructor, which reads fields in the order
            // writeToParcel wrote them.
            return new HttpStaticInjector(source);
        }

        @Override
        public HttpStaticInjector[] newArray(int size) {
            return new HttpStaticInjector[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel wrote them. Swapping two reads of the
     * same type would not fail; it would silently exchange values, such as name and schema.
     */
    private HttpStaticInjector(Parcel in) {
        // readValue returns either null or the Long that writeValue wrote.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.sessionId = in.readString();
        this.name = in.readString();
        this.schema = in.readString();
        this.statusLine = in.readString();
        // A list that writeTypedList wrote as null comes back here as null, not as an empty list.
        this.queryParameters = in.createTypedArrayList(RewriteKeyValue.CREATOR);
        this.reqHeaders = in.createTypedArrayList(RewriteKeyValue.CREATOR);
        this.resHeaders = in.createTypedArrayList(RewriteKeyValue.CREATOR);
        this.reqBodyFile = in.readString();
        this.resBodyFile = in.readString();
        this.reqBodyRegulars = in.createTypedArrayList(Regular.CREATOR);
        this.resBodyRegulars = in.createTypedArrayList(Regular.CREATOR);
        this.source = in.readInt();
    }

    public HttpStaticInjector() {
    }

    public HttpStaticInjector(Long id, String sessionId, String name, String schema,
                              String statusLine, List<RewriteKeyValue> queryParameters, List<RewriteKeyValue> reqHeaders,
                              List<RewriteKeyValue> resHeaders, String reqBodyFile, String resBodyFile,
                              List<Regular> reqBodyRegulars, List<Regular> resBodyRegulars, int source) {
        this.id = id;
        this.sessionId = sessionId;
        this.name = name;
        this.schema = schema;
        this.statusLine = statusLine;
        this.queryParameters = queryParameters;
        this.reqHeaders = reqHeaders;
        this.resHeaders = resHeaders;
        this.reqBodyFile = reqBodyFile;
        this.resBodyFile = resBodyFile;
        this.reqBodyRegulars = reqBodyRegulars;
        this.resBodyRegulars = resBodyRegulars;
        this.source = source;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel, so there are no
        // special contents to report.
        return 0;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RewriteKeyValue> getQueryParameters() {
        return queryParameters;
    }

    public String getReqBodyFile() {
        return reqBodyFile;
    }

    public List<Regular> getReqBodyRegulars() {
        return reqBodyRegulars;
    }

    public List<RewriteKeyValue> getReqHeaders() {
        return reqHeaders;
    }

    public String getResBodyFile() {
        return resBodyFile;
    }

    public List<Regular> getResBodyRegulars() {
        return resBodyRegulars;
    }

    public List<RewriteKeyValue> getResHeaders() {
        return resHeaders;
    }

    public String getSchema() {
        return schema;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSource() {
        return source;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQueryParameters(List<RewriteKeyValue> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public void setReqBodyFile(String reqBodyFile) {
        this.reqBodyFile = reqBodyFile;
    }

    public void setReqBodyRegulars(List<Regular> reqBodyRegulars) {
        this.reqBodyRegulars = reqBodyRegulars;
    }

    public void setReqHeaders(List<RewriteKeyValue> reqHeaders) {
        this.reqHeaders = reqHeaders;
    }

    public void setResBodyFile(String resBodyFile) {
        this.resBodyFile = resBodyFile;
    }

    public void setResBodyRegulars(List<Regular> resBodyRegulars) {
        this.resBodyRegulars = resBodyRegulars;
    }

    public void setResHeaders(List<RewriteKeyValue> resHeaders) {
        this.resHeaders = resHeaders;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatusLine(String statusLine) {
        this.statusLine = statusLine;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the contract with the Parcel constructor, and each write
        // must be mirrored by a read of the same kind there.
        dest.writeValue(this.id);
        dest.writeString(this.sessionId);
        dest.writeString(this.name);
        dest.writeString(this.schema);
        dest.writeString(this.statusLine);
        dest.writeTypedList(this.queryParameters);
        dest.writeTypedList(this.reqHeaders);
        dest.writeTypedList(this.resHeaders);
        dest.writeString(this.reqBodyFile);
        dest.writeString(this.resBodyFile);
        dest.writeTypedList(this.reqBodyRegulars);
        dest.writeTypedList(this.resBodyRegulars);
        dest.writeInt(this.source);
    }

    /**
     * Stores a list of RewriteKeyValue as one JSON string and parses it back when read.
     */
    public static class RewriteKeyValueConverter
            implements PropertyConverter<List<RewriteKeyValue>, String> {

        @Override
        public List<RewriteKeyValue> convertToEntityProperty(String databaseValue) {
            // A NULL stored value returns null without any JSON parsing.
            if (databaseValue == null) {
                return null;
            }
            // The anonymous TypeToken subclass keeps the full generic type List<RewriteKeyValue>,
            // so the elements are built as RewriteKeyValue objects rather than generic maps.
            List<RewriteKeyValue> list = App.getSharedState().fromJson(databaseValue, new TypeToken<List<RewriteKeyValue>>() {}.getType());
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<RewriteKeyValue> entityProperty) {
            // The whole list becomes one JSON array string, built by the same object from
            // App.getSharedState() that does the parsing.
            String json = App.getSharedState().toJson(entityProperty);
            return json;
        }
    }

    /**
     * Uses the same JSON scheme as RewriteKeyValueConverter, but for lists of Regular body
     * patterns.
     */
    public static class BodyPatternConverter
            implements PropertyConverter<List<Regular>, String> {

        @Override
        public List<Regular> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // The TypeToken keeps List<Regular> as the target type, so each element is parsed into
            // a Regular.
            List<Regular> list = App.getSharedState().fromJson(databaseValue, new TypeToken<List<Regular>>() {}.getType());
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<Regular> entityProperty) {
            String json = App.getSharedState().toJson(entityProperty);
            return json;
        }
    }
}
