/*
 * Holds one row of the data_request_time table: an operation code, a text key and the time of the
 * last request for that pair. It moves between the database and memory through fromCursor and
 * toContentValues, and between components as a Parcelable. ContentHelper's generic writes handle
 * it as an Operable aimed at DataRequestTimeTable.CONTENT_URI. The isUpdate flag lives only in
 * memory and is neither stored nor parceled.
 */
package com.evlevio.app.player.advertisement;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DataRequestTime implements Parcelable, Operable {

    public static final int OPERATION_UNKNOWN = -1;
    public static final int OPERATION_PROMO = 12;

    protected long id;
    protected int operation;
    protected String operationKey;
    protected String requestTime;
    protected boolean isUpdate;

    public DataRequestTime() {
        isUpdate = false;
    }

    public DataRequestTime(int operation, String operationKey) {
        this();
        this.operation = operation;
        this.operationKey = operationKey;
    }

    /**
     * Joins the operation and key with an underscore; 12 and "home" give "12_home", and a null key
     * becomes "null".
     */
    public static String getMapKey(int operation, String operationKey) {
        return new StringBuilder().append(operation).append("_").append(operationKey).toString();
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getMapKey() {
        return getMapKey(operation, operationKey);
    }

    @Override
    public String toString() {
        // Joins id, operation, key and time with underscores; for example, id 3, operation 12 and
        // key home give 3_12_home_ followed by the time.
        return new StringBuilder().append(id).append("_").append(operation).append("_").append(operationKey).append("_").append(requestTime).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads id, operation, key and
        // time in the same sequence.
        dest.writeLong(id);
        dest.writeInt(operation);
        dest.writeString(operationKey);
        dest.writeString(requestTime);
    }

    public static final Parcelable.Creator<DataRequestTime> CREATOR = new Parcelable.Creator<DataRequestTime>() {
        public DataRequestTime createFromParcel(Parcel in) {
            return new DataRequestTime(in);
        }

        public DataRequestTime[] newArray(int size) {
            return new DataRequestTime[size];
        }
    };

    /**
     * Does not read isUpdate, so a restored object reports false.
     */
    private DataRequestTime(Parcel in) {
        id = in.readLong();
        operation = in.readInt();
        operationKey = in.readString();
        requestTime = in.readString();
    }

    /**
     * Reads by fixed column indexes, so the cursor must have the column order of
     * DataRequestTimeTable.PROJECTION, as in ContentHelper.getDataRequestTime.
     */
    public static DataRequestTime fromCursor(Cursor cursor) {
        DataRequestTime dataRequestTime = new DataRequestTime();
        dataRequestTime.setId(cursor.getLong(DataRequestTimeTable.ColumnIndexes.ID));
        dataRequestTime.setOperation(cursor.getInt(DataRequestTimeTable.ColumnIndexes.OPERATION_ID));
        dataRequestTime.setOperationKey(cursor.getString(DataRequestTimeTable.ColumnIndexes.OPERATION_KEY));
        dataRequestTime.setRequestTime(cursor.getString(DataRequestTimeTable.ColumnIndexes.REQUEST_TIME));
        return dataRequestTime;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DataRequestTimeTable.ColumnNames.OPERATION_ID, operation);
        contentValues.put(DataRequestTimeTable.ColumnNames.OPERATION_KEY, operationKey);
        contentValues.put(DataRequestTimeTable.ColumnNames.REQUEST_TIME, requestTime);
        return contentValues;
    }

    @Override
    public Uri getTargetContentUri() {
        return DataRequestTimeTable.CONTENT_URI;
    }
}
