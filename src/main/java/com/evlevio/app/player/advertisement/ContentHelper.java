/*
 * Wraps a ContentResolver to read and write rows of the promo and data_request_time tables served
 * by the advertisement ContentProvider. Reads return cursors or model objects built with
 * Promo.fromCursor and DataRequestTime.fromCursor. Writes take Operable values, which supply their
 * own target URI, ContentValues and row id, so one set of methods serves both tables. The resolver
 * is held in a static field that the constructor sets. A ContentHelper must therefore be
 * constructed before any method runs, and each new instance replaces the resolver that every
 * instance uses.
 */
package com.evlevio.app.player.advertisement;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ContentHelper {

    private static final String TAG = ContentHelper.class.getSimpleName();
    private static ContentResolver mContentResolver;
    /**
     * Promos come back in ascending order of the ORDER column.
     */
    private static final String SORT_STRING_LIST_ORDER = PromoTable.ColumnNames.ORDER + " ASC";
    /**
     * Newest row first, so getDataRequestTime can take the first row as the latest record.
     */
    private static final String SORT_STRING_ID_DESC = BaseColumns._ID + " DESC";

    public ContentHelper(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Returns an open cursor over one area's promos sorted by the ORDER column, or null if the
     * resolver returns none; the caller must close it, as getPromos does.
     */
    @Deprecated
    public Cursor findPromos(int area) {
        String where = "area = " + area;
        return mContentResolver.query(PromoTable.CONTENT_URI, PromoTable.PROJECTION, where, null, SORT_STRING_LIST_ORDER);
    }

    /**
     * Turns every row of the area cursor into a Promo and closes the cursor; the result is an
     * empty list, not null, when nothing matches or the query returns null.
     */
    public ArrayList<Promo> getPromos(int area) {
        ArrayList<Promo> result = new ArrayList<Promo>();
        Cursor cursor = findPromos(area);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(Promo.fromCursor(cursor));
            }
            cursor.close();
        }
        return result;
    }

    @Deprecated
    public int getPromoCount() {
        return getCount(PromoTable.CONTENT_URI);
    }

    /**
     * Counts rows by querying the whole table with all columns; gives 0 if the query yields no
     * cursor.
     */
    private int getCount(Uri targetUri) {
        int count = 0;
        Cursor cursor = mContentResolver.query(targetUri, null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Finds the latest stored request time for an operation and key. The query runs only for a
     * nonempty key and a positive operation, and both values are passed as bound arguments.
     * Otherwise, or when no row matches, the method returns a new unsaved instance (id 0) with the
     * same operation and key and a fixed past request time, so callers always get a non-null time
     * string.
     */
    @SuppressLint("SimpleDateFormat")
    public DataRequestTime getDataRequestTime(int operation, String operationKey) {
        DataRequestTime dataRequestTime = null;
        if (!TextUtils.isEmpty(operationKey) && operation > 0) {
            StringBuilder selection = new StringBuilder();
            selection.append(DataRequestTimeTable.ColumnNames.OPERATION_ID).append(" = ?");
            selection.append(" AND ").append(DataRequestTimeTable.ColumnNames.OPERATION_KEY).append(" = ?");
            String[] selectionArgs = {Integer.toString(operation), operationKey};

            Cursor cursor = mContentResolver.query(DataRequestTimeTable.CONTENT_URI,
                    DataRequestTimeTable.PROJECTION,
                    selection.toString(),
                    selectionArgs,
                    SORT_STRING_ID_DESC);
            if (cursor != null) {
                // Only the first row is read, which is the most recently inserted one under the
                // _ID DESC order.
                if (cursor.moveToNext()) {
                    dataRequestTime = DataRequestTime.fromCursor(cursor);
                }
                cursor.close();
            }
        }

        if (dataRequestTime == null) {
            dataRequestTime = new DataRequestTime();
            dataRequestTime.setOperation(operation);
            dataRequestTime.setOperationKey(operationKey);

            // month parameter is zero-based
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.set(1991, 1, 1, 0, 0, 0);
            // Formats in the device's default locale and time zone as yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dataRequestTime.setRequestTime(simpleDateFormat.format(calendarDate.getTime()));
        }
        return dataRequestTime;
    }

    /**
     * Inserts one entry into the table named by its URI and returns the new row id, parsed from
     * the last path segment of the URI the provider returns; a URI ending in /promo/7 gives 7.
     * Returns 0 for a null value.
     */
    public long addEntry(Operable value) {
        long id = 0;
        if (value != null) {
            Uri targetUri = value.getTargetContentUri();
            ContentValues contentValues = value.toContentValues();
            Uri resultUri = mContentResolver.insert(targetUri, contentValues);
            id = Long.parseLong(resultUri.getLastPathSegment());
            LogUtils.d(TAG, "addEntry: ", targetUri, "; ", id);
        }
        return id;
    }

    public int addEntries(ArrayList<? extends Operable> entries) {
        int count = 0;
        if (entries != null) {
            // Groups ContentValues by target URI so that each table gets a single bulkInsert; for
            // example, three promos and one request time give two calls.
            HashMap<Uri, ArrayList<ContentValues>> hashMap = new HashMap<Uri, ArrayList<ContentValues>>();
            for (Operable entry : entries) {
                Uri targetUri = entry.getTargetContentUri();
                if (hashMap.containsKey(targetUri)) {
                    hashMap.get(targetUri).add(entry.toContentValues());
                } else {
                    ArrayList<ContentValues> list = new ArrayList<ContentValues>();
                    list.add(entry.toContentValues());
                    hashMap.put(targetUri, list);
                }
            }

            if (!hashMap.isEmpty()) {
                for (Uri uri : hashMap.keySet()) {
                    ArrayList<ContentValues> list = hashMap.get(uri);
                    // The provider runs each bulkInsert in one transaction and reports 0 if any
                    // row fails, so count adds up only groups that were inserted in full.
                    int counter = mContentResolver.bulkInsert(uri, list.toArray(new ContentValues[list.size()]));
                    LogUtils.d(TAG, "addEntries: ", uri, "; ", counter);
                    count += counter;
                }
            }
        }
        return count;
    }

    public boolean updateEntry(Operable value) {
        return updateEntry(value.getId(), value);
    }

    /**
     * Writes the entry's values over the row with the given _ID, which may differ from
     * value.getId(). Returns true when at least one row changed, and false for a null value or no
     * match.
     */
    public boolean updateEntry(long id, Operable value) {
        boolean result = false;
        if (value != null) {
            String where = BaseColumns._ID + " = " + id;
            int rows = mContentResolver.update(value.getTargetContentUri(), value.toContentValues(),
                    where, null);
            LogUtils.d(TAG, "updateEntry: ", value.getTargetContentUri(), "; ", rows);
            result = rows >= 1;
        }
        return result;
    }

    /**
     * Deletes the row that matches the entry's own id; returns true only if a row was removed.
     */
    public boolean deleteEntry(Operable value) {
        boolean result = false;
        if (value != null) {
            String where = BaseColumns._ID + " = " + value.getId();
            int count = mContentResolver.delete(value.getTargetContentUri(), where, null);
            LogUtils.d(TAG, "deleteEntry: ", value.getTargetContentUri(), "; ", count);
            result = count >= 1;
        }
        return result;
    }

    public int deleteEntries(ArrayList<? extends Operable> entries) {
        int count = 0;
        if (entries != null) {
            // Collects ids per target URI so each table gets one delete; ids 3 and 5 for promo
            // give the selection _id in (3, 5).
            HashMap<Uri, ArrayList<String>> hashMap = new HashMap<Uri, ArrayList<String>>();
            for (Operable entry : entries) {
                Uri targetUri = entry.getTargetContentUri();
                if (hashMap.containsKey(targetUri)) {
                    hashMap.get(targetUri).add(String.valueOf(entry.getId()));
                } else {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(String.valueOf(entry.getId()));
                    hashMap.put(targetUri, list);
                }
            }

            if (!hashMap.isEmpty()) {
                for (Uri uri : hashMap.keySet()) {
                    ArrayList<String> list = hashMap.get(uri);
                    String where = BaseColumns._ID + " in (" + TextUtils.join(", ", list) + ")";
                    int counter = mContentResolver.delete(uri, where, null);
                    LogUtils.d(TAG, "deleteEntries: ", uri, "; ", where, "; ", counter);
                    count += counter;
                }
            }
        }
        return count;
    }

    /**
     * A null selection deletes every row of the table; returns the number removed, or 0 for a null
     * URI.
     */
    private int deleteAll(Uri targetUri) {
        int count = 0;
        if (targetUri != null) {
            count = mContentResolver.delete(targetUri, null, null);
        }
        return count;
    }

    public int deletePromos() {
        return deleteAll(PromoTable.CONTENT_URI);
    }

    /**
     * Removes only the promos whose area column equals the given value, and returns how many were
     * removed.
     */
    public int deletePromos(int area) {
        String where = "area = " + area;
        return mContentResolver.delete(PromoTable.CONTENT_URI, where, null);
    }
}
