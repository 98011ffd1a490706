/*
 * Describes the application_list table of a content provider: its content URI, its column names, a
 * default projection, and the cursor position of each projected column. PROJECTION and
 * ColumnIndexes go together, so a cursor queried with PROJECTION can be read by fixed index.
 */
package com.evlevio.app.player.advertisement;

import android.net.Uri;

public class ApplicationListTable {
    public static final String TABLE_NAME = "application_list";
    public static final Uri CONTENT_URI = Uri.parse("content://com.app.inlauncher2.advertisement.contentprovider/"
            + TABLE_NAME);

    public static class ColumnNames {
        public static final String ID = "_id";

        /**
         * UUID of the application/game.
         */
        public static final String UUID = "uuid";

        /**
         * package name of the application/game.
         */
        public static final String PACKAGE_NAME = "package_name";

        public static final String LIST_TYPE = "list_type";

        /**
         * Order number.
         */
        public static final String ORDER = "order_number";
    }

    public static String[] PROJECTION = {
            ColumnNames.ID,
            ColumnNames.UUID,
            ColumnNames.PACKAGE_NAME,
            ColumnNames.LIST_TYPE,
            ColumnNames.ORDER,
    };

    /**
     * Each index comes from a post-incremented counter in declaration order: ID=0, UUID=1,
     * PACKAGE_NAME=2, LIST_TYPE=3, ORDER=4. This matches PROJECTION only while both lists keep the
     * same order.
     */
    public static class ColumnIndexes {
        private static int index = 0;
        public static final int ID = index++;
        public static final int UUID = index++;
        public static final int PACKAGE_NAME = index++;
        public static final int LIST_TYPE = index++;
        public static final int ORDER = index++;
    }
}
