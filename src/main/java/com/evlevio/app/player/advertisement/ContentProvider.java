/*
 * Serves the promo and data_request_time tables of one SQLite database through content URIs whose
 * path is the table name. A static UriMatcher maps each URI to a code, and getTableName and
 * getContentUri turn that code into a table name and a base URI. An unknown URI reads nothing and
 * writes nothing. onCreate opens the database once through the inner SQLiteOpenHelper, and every
 * later call uses that single handle. Successful writes notify observers of the written URI, and
 * query registers the cursor it returns for those notifications.
 */
package com.evlevio.app.player.advertisement;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;

/**
 * Provider for the "promo" and "data_request_time" tables. Every write path rejects callers outside this app's uid.
 * Reads are not checked.
 */
public class ContentProvider extends android.content.ContentProvider {

    public static final String AUTHORITY = "com.app.inlauncher2.advertisement.contentprovider";
    private static final String TAG = ContentProvider.class.getSimpleName();
    private static final String DATABASE_NAME = "inlauncher.db";
    /**
     * Raising this number runs onUpgrade, which drops and recreates both tables, so all stored
     * rows are lost.
     */
    private static final int DATABASE_VERSION = 24;
    /**
     * Matcher codes; they only need to be distinct, since they pass only between sUriMatcher and
     * the two switch helpers.
     */
    private static final int URI_PROMO = 20;
    private static final int URI_DATA_REQUEST_TIME = 21;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Stays null if opening the database fails in onCreate.
     */
    private SQLiteDatabase mDatabase;

    static {
        sUriMatcher.addURI(AUTHORITY, PromoTable.TABLE_NAME, URI_PROMO);
        sUriMatcher.addURI(AUTHORITY, DataRequestTimeTable.TABLE_NAME, URI_DATA_REQUEST_TIME);
    }

    /**
     * Returns false when getWritableDatabase throws, which reports the provider as not loaded; the
     * exception is only logged.
     */
    @Override
    public boolean onCreate() {
        LogUtils.d(TAG, "Provider onCreate");
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        try {
            mDatabase = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return mDatabase != null;
    }

    /**
     * The switch has no cases, so every URI, matched or not, gets a null MIME type.
     */
    @Override
    public String getType(Uri uri) {
        String dataType = null;
        if (uri != null) {
            int codeMatched = sUriMatcher.match(uri);
            switch (codeMatched) {
                default:
                    break;
            }
        }
        return dataType;
    }

    /**
     * Runs the caller's projection, selection and sort order directly against the matched table; a
     * null or unmatched URI yields a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (uri != null) {
            int codeMatched = sUriMatcher.match(uri);
            if (codeMatched != UriMatcher.NO_MATCH) {
                String tableName = getTableName(codeMatched);
                cursor = mDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    // Ties the cursor to the request URI so that the notifyChange calls in the
                    // write methods reach it.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
        }
        return cursor;
    }

    /**
     * No URI is handled here, so every request falls through to the base ContentProvider
     * implementation.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        boolean isHandled = false;
        if (uri != null) {
            int codeMatched = sUriMatcher.match(uri);
            switch (codeMatched) {
                default:
                    isHandled = false;
                    break;
            }
        }
        if (!isHandled) {
            parcelFileDescriptor = super.openFile(uri, mode);
        }
        return parcelFileDescriptor;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Rejects any caller whose uid differs from this process's uid; in-process calls through a
        // ContentResolver carry the app's own uid.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            LogUtils.critical(TAG, "Calling by illegal uid: ", Binder.getCallingUid());
            throw new SecurityException();
        }

        int returnCount = 0;
        if (uri != null) {
            int codeMatched = sUriMatcher.match(uri);
            // An unmatched URI gives a null table name, and the method then returns 0 without
            // touching the database.
            String tableName = getTableName(codeMatched);
            if (!TextUtils.isEmpty(tableName)) {
                // All rows go in one transaction. insertOrThrow turns a failed row into an
                // exception, which skips setTransactionSuccessful, so endTransaction rolls back
                // every row and the count is reset to 0. Observers are notified only after full
                // success.
                mDatabase.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        mDatabase.insertOrThrow(tableName, null, value);
                        returnCount++;
                    }
                    mDatabase.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    returnCount = 0;
                    LogUtils.e(TAG, e.getMessage(), e);
                } finally {
                    mDatabase.endTransaction();
                }
            }
        }
        return returnCount;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            LogUtils.critical(TAG, "Calling by illegal uid: ", Binder.getCallingUid());
            throw new SecurityException();
        }

        Uri returnUri = null;
        long rowId = 0;
        Uri contentUri = null;
        // SQLiteDatabase.insert returns -1 on failure, and rowId stays 0 for an unmatched URI, so
        // the rowId > 0 check leaves returnUri null in both cases. On success the result is the
        // base URI plus the new id, for example /promo/7.
        int codeMatched = sUriMatcher.match(uri);
        if (codeMatched != UriMatcher.NO_MATCH) {
            contentUri = getContentUri(codeMatched);
            String tableName = getTableName(codeMatched);
            rowId = mDatabase.insert(tableName, null, values);
        }
        if (rowId > 0 && contentUri != null) {
            returnUri = ContentUris.withAppendedId(contentUri, rowId);
            ContentResolver contentResolver = getContext().getContentResolver();
            // The false argument asks that this change not be synced to the network.
            contentResolver.notifyChange(uri, null, false);
        }
        return returnUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            LogUtils.critical(TAG, "Calling by illegal uid: ", Binder.getCallingUid());
            throw new SecurityException();
        }

        int rowsAffected = 0;
        int codeMatched = sUriMatcher.match(uri);
        if (codeMatched != UriMatcher.NO_MATCH) {
            String tableName = getTableName(codeMatched);
            rowsAffected = mDatabase.update(tableName, values, selection, args);
        }
        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return rowsAffected;
    }

    /**
     * A null selection deletes all rows, which deletePromos relies on; a notification follows only
     * when something was removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            LogUtils.critical(TAG, "Calling by illegal uid: ", Binder.getCallingUid());
            throw new SecurityException();
        }

        int result = 0;
        int codeMatched = sUriMatcher.match(uri);
        if (codeMatched != UriMatcher.NO_MATCH) {
            String tableName = getTableName(codeMatched);
            result = mDatabase.delete(tableName, selection, selectionArgs);
        }
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return result;
    }

    /**
     * Maps matcher codes to table names; NO_MATCH or any other code gives null, which the callers
     * treat as no table.
     */
    private String getTableName(int codeMatched) {
        String tableName = null;

        switch (codeMatched) {
            case URI_PROMO:
                tableName = PromoTable.TABLE_NAME;
                break;
            case URI_DATA_REQUEST_TIME:
                tableName = DataRequestTimeTable.TABLE_NAME;
                break;
            default:
                break;
        }
        return tableName;
    }

    /**
     * Base URI used to build the URI of an inserted row; null for unknown codes, which keeps
     * insert from returning a URI.
     */
    private Uri getContentUri(int codeMatched) {
        Uri contentUri = null;

        switch (codeMatched) {
            case URI_PROMO:
                contentUri = PromoTable.CONTENT_URI;
                break;
            case URI_DATA_REQUEST_TIME:
                contentUri = DataRequestTimeTable.CONTENT_URI;
                break;
            default:
                break;
        }
        return contentUri;
    }

    /**
     * Opened once by the provider's onCreate. The schema comes from each table class's create SQL,
     * so a table change reaches existing databases only when DATABASE_VERSION is raised.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(PromoTable.getTableCreateSql());
            database.execSQL(DataRequestTimeTable.getTableCreateSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            LogUtils.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            database.execSQL("DROP TABLE IF EXISTS promo");
            database.execSQL("DROP TABLE IF EXISTS " + DataRequestTimeTable.TABLE_NAME);
            // Recreates the tables with the same SQL a fresh install uses, so the schema after an
            // upgrade matches a new database.
            onCreate(database);
        }
    }
}
