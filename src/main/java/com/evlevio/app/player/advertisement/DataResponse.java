/*
 * Base for responses whose body is a JSON object with a numeric "code" and a "data" payload.
 * Subclasses fill their own fields in parseJsonObject, and parse then records the code as a server
 * response.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataResponse extends Response {
    
    //--------Constants------------
    public static final long serialVersionUID = 27603518542395655L;
    private static final String TAG = DataResponse.class.getSimpleName();
    protected static final String KEY_RESPONSE_CODE = "code";
    protected static final String KEY_DATA = "data";

    //------------APIs-----------

    public interface MoreDataChecker {
        boolean hasMore();
        int getIncreaseNumber();
    }

    public Response parse(String entityString) {
        try {
            JSONObject root = new JSONObject(entityString);
            // The subclass parse runs before the code is read, so a malformed payload throws
            // first; the code is then never recorded, but the partially filled object is still
            // returned.
            parseJsonObject(root);
            int code = root.getInt(KEY_RESPONSE_CODE);
            setResponse(code, RESPONSE_TYPE_SERVER);
        } catch (JSONException e) {
            LogUtils.w(TAG, e.getMessage(), e);
        }
        return this;
    }

    @Override
    protected abstract void parseJsonObject(JSONObject root) throws JSONException;

    public void doDefaultAction(Context context) {
        LogUtils.w(TAG, "doDefaultAction not overridden");
    }
}
