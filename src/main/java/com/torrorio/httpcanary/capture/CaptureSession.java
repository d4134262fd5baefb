/*
 * Holds one capture session: a nullable database id, start and stop times, and a list of record
 * strings. Android Parcel transfer writes the four fields in a fixed order, and the private Parcel
 * constructor reads them back in that same order. RecordsConverter turns the record list into one
 * JSON string for the DAO's RECORDS column and parses it back when a row is read. Equality and
 * hashing depend on the id alone.
 */
package com.torrorio.httpcanary.capture;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.torrorio.httpcanary.App;

import java.util.List;
import java.util.Objects;

/**
 * A capture session with start and stop times and a list of record strings. It is stored through
 * db.CaptureSessionDao and can be passed as a Parcelable.
 */
public class CaptureSession implements Parcelable {

    /**
     * Boxed so that an unsaved session can have no id; the DAO leaves a null id unbound on insert
     * and then stores the new row id here.
     */
    private Long id;
    public long startTime;
    public long stopTime;

    public List<String> records;

    public CaptureSession() {
    }

    public CaptureSession(Long id, long startTime, long stopTime, List<String> records) {
        this.id = id;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.records = records;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of writeLong because the id may be null, and readValue in the
        // Parcel constructor undoes it. The four writes must stay in the same order as the four
        // reads below, or fields would be read into the wrong members.
        dest.writeValue(this.id);
        dest.writeLong(this.startTime);
        dest.writeLong(this.stopTime);
        dest.writeStringList(this.records);
    }

    private CaptureSession(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.startTime = in.readLong();
        this.stopTime = in.readLong();
        this.records = in.createStringArrayList();
    }

    public static class RecordsConverter {
        /**
         * Parses a stored JSON array with the shared converter from App; a null column value gives
         * a null list instead of being parsed.
         */
        public List<String> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            return App.getSharedState().fromJson(databaseValue, new TypeToken<List<String>>() {
            }.getType());
        }

        public String convertToDatabaseValue(List<String> entityProperty) {
            return App.getSharedState().toJson(entityProperty);
        }

    }

    public static final Creator<CaptureSession> CREATOR = new Creator<CaptureSession>() {
        @Override
        public CaptureSession createFromParcel(Parcel source) {
            return new CaptureSession(source);
        }

        @Override
        public CaptureSession[] newArray(int size) {
            return new CaptureSession[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return this.stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public List<String> getRecords() {
        return this.records;
    }

    public void setRecords(List<String> records) {
        this.records = records;
    }

    /**
     * Compares by id alone, so two sessions with the same id are equal whatever their times or
     * records, and two sessions that both have a null id are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptureSession)) {
            return false;
        }
        CaptureSession that = (CaptureSession) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

}
