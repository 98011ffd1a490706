/*
 * Defines the promo table's schema in one place: column names, the query projection, the cursor
 * position of each column, the content URI and the CREATE TABLE statement. PROJECTION and
 * ColumnIndexes must list the columns in the same order, because Promo.fromCursor reads by
 * position.
 */
package com.evlevio.app.player.advertisement;

import android.net.Uri;

public class PromoTable
{
    /**
     * The order here fixes each column's cursor position and matches ColumnIndexes, from ID at 0
     * to ORDER at 9.
     */
    public static final String[] PROJECTION = new String[]
    {
        ColumnNames.ID,
        ColumnNames.NAME,
        ColumnNames.DESCRIPTION,
        ColumnNames.TYPE,
        ColumnNames.URL,
        ColumnNames.PATH,
        ColumnNames.OPERATION,
        ColumnNames.OPERATION_KEY,
        ColumnNames.AREA,
        ColumnNames.ORDER
    };
    /**
     * Each constant takes the counter's current value and then increments it, in declaration
     * order, so ID is 0, NAME is 1 and ORDER is 9. Inserting a new constant shifts every one after
     * it.
     */
    public static final class ColumnIndexes
    {
        /**
         * Used only during class initialization; once that finishes it holds 10.
         */
        private static int index = 0;

        public static final int ID = index++;
        public static final int NAME = index++;
        public static final int DESCRIPTION = index++;
        public static final int TYPE = index++;
        public static final int URL = index++;
        public static final int PATH = index++;
        public static final int OPERATION = index++;
        public static final int OPERATION_KEY = index++;
        public static final int AREA = index++;
        public static final int ORDER = index++;
    }

    public static final class ColumnNames
    {
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String PATH = "path";
        public static final String OPERATION = "operation";
        public static final String OPERATION_KEY = "operation_key";
        public static final String AREA = "area";
        /**
         * ORDER is a reserved SQL word, so a column literally named order would need quoting in
         * every statement.
         */
        public static final String ORDER = "order_number";
    }

    public static final String TABLE_NAME = "promo";
    /**
     * Formed by appending TABLE_NAME to the provider authority, so renaming the table also changes
     * the URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.app.inlauncher2.advertisement.contentprovider/" + TABLE_NAME);

    /**
     * type is the only NOT NULL column, so an insert without a type fails; _id is filled
     * automatically.
     */
    public static final String getTableCreateSql()
    {
        StringBuilder builder = new StringBuilder("");
        builder
        .append("CREATE TABLE ").append(TABLE_NAME).append(" (")
        .append(ColumnNames.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(ColumnNames.NAME).append(" TEXT, ")
        .append(ColumnNames.DESCRIPTION).append(" TEXT, ")
        .append(ColumnNames.TYPE).append(" INTEGER NOT NULL, ")
        .append(ColumnNames.URL).append(" TEXT, ")
        .append(ColumnNames.PATH).append(" TEXT, ")
        .append(ColumnNames.OPERATION).append(" INTEGER, ")
        .append(ColumnNames.OPERATION_KEY).append(" TEXT, ")
        .append(ColumnNames.AREA).append(" INTEGER, ")
        .append(ColumnNames.ORDER).append(" INTEGER")
        .append(");");
        return builder.toString();
    }
}
