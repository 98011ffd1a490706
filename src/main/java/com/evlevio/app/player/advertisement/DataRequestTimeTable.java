/*
 * Describes the request-time table for a content provider: its name, provider URI, column names,
 * the positions of those columns in the default projection, and the SQL that creates it.
 */
package com.evlevio.app.player.advertisement;

import android.net.Uri;
import android.provider.BaseColumns;

public class DataRequestTimeTable {
	public static final String TABLE_NAME = "data_request_time";
	public static final Uri CONTENT_URI = Uri.parse("content://com.app.inlauncher2.advertisement.contentprovider/data_request_time");
	/**
	 * Its order must match ColumnIndexes, so that a cursor built with this projection can be read
	 * by those fixed positions.
	 */
	public static String[] PROJECTION = {ColumnNames.ID, ColumnNames.OPERATION_ID, ColumnNames.OPERATION_KEY, ColumnNames.REQUEST_TIME};
	
	public static class ColumnNames {
		public static final String ID = BaseColumns._ID;
		public static final String OPERATION_ID = "operation";
		public static final String OPERATION_KEY = "operation_key";
		public static final String REQUEST_TIME = "request_time";
	}
	
	/**
	 * These are positions within PROJECTION, not within the table as created, so reordering either
	 * one breaks cursor reads.
	 */
	public static class ColumnIndexes {
		public static final int ID = 0;
		public static final int OPERATION_ID = 1;
		public static final int OPERATION_KEY = 2;
		public static final int REQUEST_TIME = 3;
	}
	
	/**
	 * Builds the statement from the same constants used elsewhere, so renaming a column here also
	 * changes the schema; _id is generated by AUTOINCREMENT.
	 */
	public static String getTableCreateSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		builder.append(ColumnNames.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(ColumnNames.OPERATION_ID).append(" INTEGER NOT NULL, ");
		builder.append(ColumnNames.OPERATION_KEY).append(" TEXT NOT NULL, ");
		builder.append(ColumnNames.REQUEST_TIME).append(" DATATIME);");
		return builder.toString();
	}
}
