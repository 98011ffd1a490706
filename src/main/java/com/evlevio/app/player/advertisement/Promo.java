/*
 * Models one promotional entry: an image or video item with a display area, a sort order, and an
 * operation code with its key. It maps the entry to and from rows of the promo table. fromCursor
 * reads by the fixed positions in PromoTable.ColumnIndexes, so the cursor must have been queried
 * with PromoTable.PROJECTION. toContentValues writes columns by name for the URI that
 * getTargetContentUri returns.
 */
package com.evlevio.app.player.advertisement;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class Promo implements Operable
{
    /**
     * Values for the type field, which is stored in the table's NOT NULL type column.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    private static final String TAG = Promo.class.getSimpleName();

    /**
     * Values for the operation field; operationKey is stored beside it in its own column.
     */
    public static final int OPERATION_BROWSER = 0;
    public static final int OPERATION_CATEGORY = 1;
    public static final int OPERATION_RANKING = 2;
    public static final int OPERATION_ESSENTIAL = 3;
    public static final int OPERATION_TOPIC = 4;
    public static final int OPERATION_DETAIL = 5;

    /**
     * Value for the area field; only this one area is defined here.
     */
    public static final int AREA_MAIN = 0;

    /**
     * Row id from the _id column; fromCursor fills it, but toContentValues leaves it out.
     */
    protected long id;
    protected String name;
    protected String description;
    protected int type;
    protected String url;
    protected String path;
    protected int operation;
    protected String operationKey;
    protected int area;
    protected int order;

    @Override
    public long getId()
    {
        return this.id;
    }

    /**
     * Although deprecated, fromCursor still calls this to copy the row id.
     */
    @Deprecated
    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public int getOperation()
    {
        return operation;
    }

    public void setOperation(int operation)
    {
        this.operation = operation;
    }

    public String getOperationKey()
    {
        return operationKey;
    }

    public void setOperationKey(String operationKey)
    {
        this.operationKey = operationKey;
    }

    public int getArea()
    {
        return area;
    }

    public void setArea(int area)
    {
        this.area = area;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    /**
     * Builds a Promo from the cursor's current row, so the cursor must already be positioned on a
     * row. Because values are read by position, a projection in any other order would put values
     * into the wrong fields.
     */
    public static Promo fromCursor(Cursor cursor)
    {
        Promo entity = new Promo();

        entity.setId(cursor.getLong(PromoTable.ColumnIndexes.ID));
        entity.setName(cursor.getString(PromoTable.ColumnIndexes.NAME));
        entity.setDescription(cursor.getString(PromoTable.ColumnIndexes.DESCRIPTION));
        entity.setType(cursor.getInt(PromoTable.ColumnIndexes.TYPE));
        entity.setUrl(cursor.getString(PromoTable.ColumnIndexes.URL));
        entity.setPath(cursor.getString(PromoTable.ColumnIndexes.PATH));
        entity.setOperation(cursor.getInt(PromoTable.ColumnIndexes.OPERATION));
        entity.setOperationKey(cursor.getString(PromoTable.ColumnIndexes.OPERATION_KEY));
        entity.setArea(cursor.getInt(PromoTable.ColumnIndexes.AREA));
        entity.setOrder(cursor.getInt(PromoTable.ColumnIndexes.ORDER));

        return entity;
    }

    /**
     * Leaves out the id, so an insert lets the AUTOINCREMENT primary key assign one and an update
     * keeps the existing one. A null string field is put as SQL NULL.
     */
    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(PromoTable.ColumnNames.NAME, name);
        values.put(PromoTable.ColumnNames.DESCRIPTION, description);
        values.put(PromoTable.ColumnNames.TYPE, type);
        values.put(PromoTable.ColumnNames.URL, url);
        values.put(PromoTable.ColumnNames.PATH, path);
        values.put(PromoTable.ColumnNames.OPERATION, operation);
        values.put(PromoTable.ColumnNames.OPERATION_KEY, operationKey);
        values.put(PromoTable.ColumnNames.AREA, area);
        values.put(PromoTable.ColumnNames.ORDER, order);

        return values;
    }

    @Override
    public Uri getTargetContentUri()
    {
        return PromoTable.CONTENT_URI;
    }
}
