/*
 * Parses a validity-check reply by reading the boolean "update" inside the inherited data object.
 * isUpdate stays false until parsing succeeds, and a missing data object or key throws
 * JSONException.
 */
package com.evlevio.app.player.advertisement;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDataValidityResponse extends DataResponse {
	
    protected static final String KEY_UPDATE = "update";

    /**
     * Serial version identifier for this class
     */
    public static final long serialVersionUID = 15501766286779362L;	
	
	private boolean mIsUpdate;
	
    @Override
    protected void parseJsonObject(JSONObject jsonObject) throws JSONException {
        mIsUpdate = jsonObject.getJSONObject(KEY_DATA).getBoolean(KEY_UPDATE);        
    }

    public boolean isUpdate() {
        return mIsUpdate;
    }	

}
